/*
 * Takes a bill number for one company, asks the server for its invoice and opens the payment
 * screen with the returned amounts. assign reads the company title, the service ID and the
 * category extras from the intent, and the user's token and ID from preferences. onClick then
 * wires back navigation and the enquiry button. The button checks connectivity and input, locks
 * the form, shows a progress dialog and has getInvoice send a single POST request. The reply then
 * moves on to GeneralFacilitiesPay, logs the user out to Login when the server rejects the secret
 * key, or shows the server's message and unlocks the form.
 */
package com.quariro.amany.target.activities.GeneralFacilities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.quariro.amany.target.R;
import com.quariro.amany.target.activities.Login;
import com.quariro.amany.target.model.AppStatus;
import com.quariro.amany.target.model.progressDialog;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GeneralFacilitiesEnquiry extends AppCompatActivity {
    Toolbar toolbar;
    EditText edit_num;
    Button btn_enquiry;
    TextView textView_title;
    String token, userID;
    String serviceName;
    RequestQueue requestQueue;
    progressDialog progressDialog;
    SharedPreferences preferences;
    /**
     * Company service ID from the companies screen, sent in the query string of the invoice
     * request.
     */
    String serviceId = "";
    /**
     * Category ID and name, passed back to the companies screen on navigation and forward to the
     * payment screen.
     */
    private String billsID = "";
    private String billsName = "";
    Locale locale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_general_facilities_enquiry);
        init();
        onClick();
    }

    private void init() {
        toolbar = findViewById(R.id.toolbar_electricityBills_enquiry);
        edit_num = findViewById(R.id.num_elect);
        btn_enquiry = findViewById(R.id.enquiry_elect);
        textView_title = findViewById(R.id.title_elct);
        assign();
    }

    private void assign() {
        // One queue per activity, created before the button can send any request.
        requestQueue = Volley.newRequestQueue(this);

        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        progressDialog = new progressDialog(this);
        serviceName = getIntent().getStringExtra("title");
        serviceId = getIntent().getStringExtra("serviceID");
        textView_title.setText(serviceName);

        billsID = getIntent().getStringExtra("billsID");
        billsName = getIntent().getStringExtra("billsName");
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        // Both default to "0" when not stored; they become AgentId and SecretKey in the request
        // body.
        userID = preferences.getString("userid", "0");
    }

    private void onClick() {

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The category extras are passed back so the companies screen can request the same
                // list again.
                Intent intent = new Intent(GeneralFacilitiesEnquiry.this, GeneralFacilitiesCompanies.class);
                intent.putExtra("billsID", billsID);
                intent.putExtra("billsName", billsName);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        btn_enquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    // The number is sent as typed; only an empty field is rejected.
                    if (edit_num.getText().toString().isEmpty()) {
                        Toast.makeText(GeneralFacilitiesEnquiry.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                    } else {
                        // Field and button stay locked while the request is in flight, so repeated
                        // taps send nothing more. The success path, the error listener and each
                        // message branch below unlock them again.
                        edit_num.setEnabled(false);
                        btn_enquiry.setClickable(false);
                        progressDialog.ShowProgressDialog(true);
                        getInvoice(edit_num.getText().toString(), serviceId);
                    }
                } else {
                    Toast.makeText(GeneralFacilitiesEnquiry.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void loadLanguage() {
        String language = getLangCode();
        locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", MODE_PRIVATE);
        return preferences.getString("key_lang", "ar");
    }

    /**
     * The body's ServiceId carries the category ID (billsID), while the company's serviceID
     * travels as the shhipping_val query parameter.
     */
    private void getInvoice(String number, String serviceID) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("AgentId", userID);
            jsonObject.put("SecretKey", token);
            jsonObject.put("ServiceId", billsID);
            jsonObject.put("Phone", number);
        } catch (JSONException e) {
            // A failed put is only logged, and the request is still sent with whatever fields were
            // added.
            e.printStackTrace();
        }

        String url = "https://www.billing-portal.example//api/v2/InqueryMobServices/GetInvoce?shhipping_val=" + serviceID;
        // Method code 1 is Volley's POST, so the JSON object above goes out as the request body.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(1, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String reeponse2 = response.getString("Response");
                    // Message is read before the branch, so any reply without it, even a
                    // successful one, ends in the catch below.
                    String message2 = response.getString("Message");

                    if (reeponse2.equals("Success")) {
                        // All six fields must be present. getString and getBoolean throw on a
                        // missing key, so a partial success reply reaches the catch instead of the
                        // payment screen.
                        String AmountInServiceProvider2 = response.getString("AmountInServiceProvider");
                        String Commission2 = response.getString("Commission");
                        String EndUserPay2 = response.getString("EndUserPay");
                        String CustomerName2 = response.getString("CustomerName");
                        String ServiceCost2 = response.getString("ServiceCost");
                        Boolean BalancePayable2 = response.getBoolean("BalancePayable");

                        Intent intent = new Intent(GeneralFacilitiesEnquiry.this, GeneralFacilitiesPay.class);
                        intent.putExtra("AmountInServiceProvider", AmountInServiceProvider2);
                        intent.putExtra("Commission", Commission2);
                        intent.putExtra("EndUserPay", EndUserPay2);
                        intent.putExtra("CustomerName", CustomerName2);
                        intent.putExtra("ServiceCost", ServiceCost2);
                        intent.putExtra("BalancePayable", BalancePayable2);
                        // The typed number, company title and service ID go along with the
                        // amounts, so the payment screen has every value this request used.
                        intent.putExtra("number", number);
                        intent.putExtra("title", serviceName);
                        intent.putExtra("serviceId", serviceID);
                        intent.putExtra("billsID", billsID);
                        intent.putExtra("billsName", billsName);
                        startActivity(intent);
                        // The dialog is hidden and the form unlocked after the payment screen
                        // starts, so coming back here finds the form usable.
                        progressDialog.HideProgressDialog();
                        edit_num.setEnabled(true);
                        btn_enquiry.setClickable(true);

                    } else if (reeponse2.equals("Error")) {

                        // An invalid secret key means the session expired: log the user out
                        String check2 = "Invalied SecretKey ";
                        // The comparison is exact, including the trailing space, so any other
                        // wording is shown as an ordinary error message.
                        if (message2.equals(check2)) {
                            preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                            // Token and user ID are overwritten with "x" and credit with "0", and
                            // then Login opens. The form is not unlocked on this path.
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent intent = new Intent(GeneralFacilitiesEnquiry.this, Login.class);
                            startActivity(intent);
                            progressDialog.HideProgressDialog();
                        } else {
                            Toast.makeText(GeneralFacilitiesEnquiry.this, message2, Toast.LENGTH_LONG).show();
                            progressDialog.HideProgressDialog();
                            edit_num.setEnabled(true);
                            btn_enquiry.setClickable(true);
                        }

                    } else {
                        // A Response value other than Success or Error only shows the server's
                        // message and unlocks the form.
                        Toast.makeText(GeneralFacilitiesEnquiry.this, message2, Toast.LENGTH_LONG).show();
                        progressDialog.HideProgressDialog();
                        edit_num.setEnabled(true);
                        btn_enquiry.setClickable(true);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("** err json", e.toString());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** err", error.toString());
                edit_num.setEnabled(true);
                btn_enquiry.setClickable(true);
                progressDialog.HideProgressDialog();
                // Classes are matched exactly, as in the companies screen, so subclasses get the
                // generic try-again text.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(GeneralFacilitiesEnquiry.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(GeneralFacilitiesEnquiry.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(GeneralFacilitiesEnquiry.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // Same policy as the list request: a 30-second timeout with no backoff and no retries, so
        // the POST is never resent automatically.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000, -1, 0.0f));

        requestQueue.add(jsonObjectRequest);
    }
}
