/*
 * Looks up a bill amount for an area code and phone number so the agent can review it before
 * paying. onCreate applies the saved language, inflates the layout, binds the views, loads the
 * stored agent id, token and credit, and then attaches the listeners. A tap on the button checks
 * connectivity and that all three fields are filled, locks the button and calls inquiry with a
 * fixed service id and the typed amount. inquiry posts the credentials and phone to the invoice
 * endpoint. On success it hands the quoted figures to Internet_bills_pay; on an error it either
 * signs the agent out or shows the server message.
 */
package com.quariro.amany.target.activities.InternetBills;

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
import com.android.volley.Request;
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

public class InquiryOrangeDSL extends AppCompatActivity {
    EditText textView_gov, textView_phone, textView_amount;
    Button btn_inquiry;
    progressDialog progressDialog;

    Locale locale;
    Toolbar toolbar;
    TextView t_credit;
    /**
     * Filled by assign from the "userinfo" preferences, each defaulting to "0" when no value is
     * stored; token and userID are later sent as SecretKey and AgentId, and credit is only
     * displayed.
     */
    String token, userID, credit = "";
    RequestQueue requestQueue;
    SharedPreferences preferences;
    TextView title;
    /**
     * The "title" extra of the launching intent, which is null if the caller sent none; it is
     * shown in the toolbar and forwarded unchanged as "Title" to the pay screen.
     */
    String titles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_internet_orange_dsl);
        init();
        onClick();
    }

    private void init() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_internet_bill);
        t_credit = findViewById(R.id.creditUser_I);
        title = findViewById(R.id.toolbar_title);
        textView_gov = findViewById(R.id.govern_code);
        textView_phone = findViewById(R.id.tel_num);
        textView_amount = findViewById(R.id.amountOrange);
        btn_inquiry = findViewById(R.id.show_res);
        // assign writes into t_credit, toolbar and title, so it can only run after those views are
        // found above.
        assign();
    }

    private void assign() {
        progressDialog = new com.quariro.amany.target.model.progressDialog(this);
        requestQueue = Volley.newRequestQueue(this);
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        credit = preferences.getString("credit", "0");
        t_credit.setText(credit);
        // The arrow follows reading direction: left for "en", and right for any other code,
        // including the "ar" default.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        titles = getIntent().getStringExtra("title");
        title.setText(titles);
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(InquiryOrangeDSL.this, Internet_bills_categories.class);
                // Back navigation starts a new categories screen with these flags instead of
                // finishing this activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        btn_inquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked before the field contents, so an offline tap shows the
                // connection message even when fields are empty.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    if (!textView_amount.getText().toString().isEmpty() && !textView_gov.getText().toString().isEmpty() && !textView_phone.getText().toString().isEmpty()) {
                        progressDialog.ShowProgressDialog(false);
                        // Locking the button keeps repeated taps from sending duplicate inquiries.
                        // The Error branch and the error listener unlock it, while the success
                        // path leaves it locked because the screen is being replaced.
                        btn_inquiry.setClickable(false);
                        // The amount is passed as typed with no numeric check; it only has to be
                        // non-empty.
                        inquiry("31", textView_amount.getText().toString());
                    } else {
                        Toast.makeText(InquiryOrangeDSL.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(InquiryOrangeDSL.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void loadLanguage() {
        // Sets both the JVM default locale and the resources configuration, so later getString
        // calls and default formatting follow the stored language.
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", MODE_PRIVATE);
        // "ar" is returned when no language has been saved yet.
        return preferences.getString("key_lang", "ar");
    }

    /**
     * shhipping_val is the amount, which travels in the URL while the credentials and phone travel
     * in the JSON body; the response listener reads the text fields again, so their contents at
     * response time are what gets forwarded.
     */
    private void inquiry(String serviceID, String shhipping_val) {
        RequestQueue queue = Volley.newRequestQueue(this);
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("AgentId", userID);
            jsonBody.put("SecretKey", token);
            jsonBody.put("ServiceId", serviceID);
            // Area code and number are joined with a hyphen, so "02" and "1234567" are sent as
            // "02-1234567".
            jsonBody.put("Phone", textView_gov.getText().toString() + "-" + textView_phone.getText().toString());
            jsonBody.put("CustomerPhone", "");
        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.HideProgressDialog();
            Log.e("** err Json", e.toString());
        }
        // The amount is appended to the query string exactly as entered, e.g. "150" gives
        // "...GetInvoce?shhipping_val=150".
        String url = "https://www.payments.example//api/v2/InqueryMobServices/GetInvoce?shhipping_val=" + shhipping_val;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // getString throws JSONException when a key is absent, so a reply without
                    // Response or Message goes straight to the catch below.
                    String Response = response.getString("Response");
                    String message = response.getString("Message");
                    if (Response.equals("Success")) {

                        String Amount = response.getString("AmountInServiceProvider");
                        String ServiceCost = response.getString("ServiceCost");
                        String Commission = response.getString("Commission");
                        String EndUserPay = response.getString("EndUserPay");
                        String WillBeDeducted = response.getString("WillBeDeducted");
                        String LasttCredit = response.getString("LasttCredit");
                        // getBoolean accepts a JSON boolean or the strings "true" and "false" in
                        // any case; anything else throws and lands in the catch.
                        Boolean BalancePayable = response.getBoolean("BalancePayable");
                        Intent i = new Intent(InquiryOrangeDSL.this, Internet_bills_pay.class);
                        i.putExtra("Amount", Amount);
                        i.putExtra("ServiceCost", ServiceCost);
                        i.putExtra("Commission", Commission);
                        i.putExtra("EndUserPay", EndUserPay);
                        i.putExtra("EndUserPay", EndUserPay);
                        i.putExtra("WillBeDeducted", WillBeDeducted);
                        i.putExtra("LasttCredit", LasttCredit);
                        i.putExtra("Name", "");
                        i.putExtra("phone", textView_phone.getText().toString());
                        i.putExtra("gov", textView_gov.getText().toString());
                        i.putExtra("serviceID", serviceID);
                        i.putExtra("Title", titles);
                        i.putExtra("BalancePayable", BalancePayable);
                        i.putExtra("mobNum", "");
                        i.putExtra("To", "");
                        i.putExtra("From", "");
                        // The pay screen receives empty Name, mobNum, To and From because this
                        // inquiry only collects area code and phone.
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                        progressDialog.HideProgressDialog();
                    } else if (Response.equals("Error")) {
                        // A rejected key overwrites the stored token and id with "x" and the
                        // credit with "0" before opening Login in a fresh task, so the next screen
                        // starts with no usable session.
                        if (message.equals("Invalied SecretKey")) {
                            preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent intent = new Intent(InquiryOrangeDSL.this, Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);

                        } else {
                            Toast.makeText(InquiryOrangeDSL.this, message, Toast.LENGTH_LONG).show();
                        }
                        // Both Error outcomes fall through to here, so the dialog is hidden and
                        // the button unlocked whether or not the agent was sent to Login.
                        progressDialog.HideProgressDialog();
                        btn_inquiry.setClickable(true);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    progressDialog.HideProgressDialog();
                    Log.e("** err Json", ex.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.HideProgressDialog();
                btn_inquiry.setClickable(true);
                Log.e("** err inquiry", error.toString());
                // Errors are matched by exact class, so any other VolleyError type, including
                // subclasses of these two, gets the generic try-again message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(InquiryOrangeDSL.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(InquiryOrangeDSL.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(InquiryOrangeDSL.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // With Volley's DefaultRetryPolicy, each attempt waits up to 30000 ms, and a retry count
        // of -1 means a failed attempt is not repeated, so one timeout goes straight to the error
        // listener.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, 0f));
        // The request goes on the queue created at the top of this method, not on the requestQueue
        // field built in assign.
        queue.add(jsonObjectRequest);
    }
}
