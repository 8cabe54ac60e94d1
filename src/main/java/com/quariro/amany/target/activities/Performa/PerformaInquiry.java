/*
 * Checks the two input fields, posts an inquiry for gov-phone with the agent's saved id and secret
 * key, and passes the server's quote on to PerformaPay as intent extras. The button stays
 * unclickable for the life of the request. Every response path (success, server refusal,
 * unreadable JSON or network error) hides the dialog and makes the button clickable again. A
 * refusal saying the secret key is invalid signs the agent out by overwriting the saved
 * credentials and reopening Login in a fresh task.
 */
package com.quariro.amany.target.activities.Performa;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.quariro.amany.target.R;
import com.quariro.amany.target.Utils.SID;
import com.quariro.amany.target.activities.Home;
import com.quariro.amany.target.activities.Login;
import com.quariro.amany.target.model.AppStatus;
import com.quariro.amany.target.model.progressDialog;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Looks up the pending TE Data proforma of a landline (governorate code and number) with the bill
 * inquiry on service 60 and hands the quote and the proforma's package, number and date to
 * PerformaPay.
 */
public class PerformaInquiry extends AppCompatActivity {

    Toolbar toolbar;
    EditText editGov, editPhone;
    Button btnInquiry;
    SharedPreferences preferences;
    /**
     * token and userID are read once in assign; gov and phone hold the values of the tap being
     * answered, so edits made to the fields while the request runs do not change what the response
     * is paired with.
     */
    String token, userID, gov, phone;
    progressDialog progressDialog;
    /**
     * Created once in assign and reused for every inquiry from this screen.
     */
    RequestQueue requestQueue;
    Locale locale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_performa_inquiry);
        init();
        onClick();
    }

    private void init() {
        toolbar = findViewById(R.id.toolbarPerformaInquiry);
        editGov = findViewById(R.id.gov_performa);
        editPhone = findViewById(R.id.phone_performa);
        btnInquiry = findViewById(R.id.inquiry_performa);
        assign();
    }

    private void assign() {
        progressDialog = new progressDialog(this);
        requestQueue = Volley.newRequestQueue(this);
        preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        // The test is for en, so Arabic, the default, and any unknown code all get the right arrow
        // here.
        if (getLangCode().equals("en"))
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        else
            toolbar.setNavigationIcon(R.drawable.right__arrow);
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back always goes to Home, not to the previous screen.
                Intent intent = new Intent(PerformaInquiry.this, Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        btnInquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked before the fields, so a tap while offline shows the
                // no-connection message even when the fields are empty.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    if (editGov.getText().toString().isEmpty() || editPhone.getText().toString().isEmpty()) {
                        Toast.makeText(PerformaInquiry.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                    } else {
                        // Unclickable until the answer arrives, so one tap sends one inquiry.
                        btnInquiry.setClickable(false);
                        progressDialog.ShowProgressDialog(false);
                        gov = editGov.getText().toString();
                        phone = editPhone.getText().toString();
                        inquiry();
                    }
                } else
                    Toast.makeText(PerformaInquiry.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void inquiry() {
        JSONObject jsonObject = new JSONObject();
        try {
            // With nothing saved, both id and secret key are sent as 0.
            jsonObject.put("AgentId", userID);
            jsonObject.put("SecretKey", token);
            jsonObject.put("ServiceId", SID.Performa);
            // Example: governorate 2 and number 12345678 are sent as 2-12345678; CustomerPhone
            // stays empty.
            jsonObject.put("Phone", gov + "-" + phone);
            jsonObject.put("CustomerPhone", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://www.billing-gateway.example//api/v2/InqueryMobServices/GetInvoce", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.e("** response performa", response.toString());
                    // Both fields are read before the check, so a reply missing either goes to the
                    // catch block, which only resets the dialog and the button.
                    String Response = response.getString("Response");
                    String Message = response.getString("Message");
                    if (Response.equals("Success")) {
                        Intent intent = new Intent(PerformaInquiry.this, PerformaPay.class);
                        intent.putExtra("phone", phone);
                        intent.putExtra("gov", gov);
                        // Amounts are passed on as the strings the server sent; only
                        // BalancePayable is read as a boolean, so a value that is neither a
                        // boolean nor the text true or false sends the whole success to the catch
                        // block.
                        intent.putExtra("AmountInServiceProvider", response.getString("AmountInServiceProvider"));
                        intent.putExtra("ServiceCost", response.getString("ServiceCost"));
                        intent.putExtra("Commission", response.getString("Commission"));
                        intent.putExtra("EndUserPay", response.getString("EndUserPay"));
                        intent.putExtra("BalancePayable", response.getBoolean("BalancePayable"));
                        // Response keys are renamed on the way: PackageNumber becomes packadgeid,
                        // PerformaNumber becomes proformanumber and PerformaDate becomes
                        // proformadate.
                        intent.putExtra("packagenetamount", response.getString("PackageNetAmount"));
                        intent.putExtra("packadgename", response.getString("PackageName"));
                        intent.putExtra("packadgeid", response.getString("PackageNumber"));
                        intent.putExtra("proformanumber", response.getString("PerformaNumber"));
                        intent.putExtra("proformadate", response.getString("PerformaDate"));
                        // The dialog is hidden and the button restored before leaving, so the
                        // screen is usable when the agent comes back to it.
                        progressDialog.HideProgressDialog();
                        btnInquiry.setClickable(true);
                        startActivity(intent);
                    } else {
                        // The comparison is exact, including the trailing space; any other wording
                        // is simply shown as a toast.
                        if (Message.equals("Invalied SecretKey ")) {
                            preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                            // x marks the session as ended, which Login checks to keep the user on
                            // the login form; the credit is reset to 0 as well.
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent intent = new Intent(PerformaInquiry.this, Login.class);
                            // NEW_TASK with CLEAR_TASK starts Login in a fresh task with every
                            // earlier screen removed, so back cannot return here.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } else {
                            Toast.makeText(PerformaInquiry.this, Message, Toast.LENGTH_LONG).show();
                        }
                        // Runs for both kinds of refusal, after the redirect or the toast.
                        progressDialog.HideProgressDialog();
                        btnInquiry.setClickable(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.HideProgressDialog();
                    btnInquiry.setClickable(true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Reset first so the screen is usable whatever the error type.
                progressDialog.HideProgressDialog();
                btnInquiry.setClickable(true);
                Log.e("** err performa", error.toString());
                // Exact class match, as in Login: subclasses get the generic message.
                if (error.getClass().equals(TimeoutError.class))
                    Toast.makeText(PerformaInquiry.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                else if (error.getClass().equals(ServerError.class))
                    Toast.makeText(PerformaInquiry.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(PerformaInquiry.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
            }
        });
        // No retry: the inquiry is sent once per tap.
        request.setRetryPolicy(new DefaultRetryPolicy(40000, -1, 0.0F));
        requestQueue.add(request);
    }

    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // Updating this activity's resources is what makes the layout inflated next use the chosen
        // language.
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", Context.MODE_PRIVATE);
        return preferences.getString("key_lang", "ar");
    }
}
