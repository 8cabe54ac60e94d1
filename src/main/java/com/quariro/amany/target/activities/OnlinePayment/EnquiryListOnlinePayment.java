/*
 * Takes a number typed by the user for a service chosen earlier and posts it, with the stored
 * agent ID and secret key, to the invoice-enquiry endpoint. The returned invoice figures are then
 * handed to PaymentListOnlinePayment. onCreate applies the saved language before inflating the
 * layout. It then calls init, which binds the views, and assign, which reads the intent extras and
 * the "userinfo" preferences that getInvoice later sends. Before the request the enquiry button is
 * disabled and a progress dialog shown; every reply and error path hides the dialog, and all but
 * the secret-key rejection re-enable the button.
 */
package com.quariro.amany.target.activities.OnlinePayment;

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

public class EnquiryListOnlinePayment extends AppCompatActivity {

    private Toolbar toolbar;
    private TextView txtToolbar;
    private EditText editTextNum;
    private Button btnEnquiry;
    /**
     * ServiceID, ServiceName, Key and Value come from the launching intent and Number from the
     * click handler. All five are forwarded to the payment screen on success, and Value is also
     * sent in the request's query string.
     */
    private String ServiceName, Number, ServiceID, Key, Value;

    SharedPreferences preferences;
    /**
     * Both default to "0" when the preference is missing, and that value is then sent as-is.
     */
    String token, userID;
    private progressDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView so the inflated layout and later getString calls use the
        // saved locale.
        loadLanguage();
        setContentView(R.layout.activity_enquiry_list_online_payment);

        init();
        onClick();
    }


    private void init() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_onlinePay);
        txtToolbar = (TextView) findViewById(R.id.serviceName);
        btnEnquiry = (Button) findViewById(R.id.show_res);
        editTextNum = (EditText) findViewById(R.id.txtNum);

        // Runs after the view lookups because it writes into toolbar and txtToolbar.
        assign();
    }

    private void assign() {
        progressDialog = new progressDialog(this);

        // Only "en" gets the left arrow; any other code, including the default "ar", gets the
        // right arrow.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        }
        else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        ServiceID = getIntent().getStringExtra("serviceID");
        ServiceName = getIntent().getStringExtra("serviceName");
        Key = getIntent().getStringExtra("Key");
        Value = getIntent().getStringExtra("Value");

        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");

        txtToolbar.setText(ServiceName);
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Passes back the service ID and name so the category screen can show the same
                // service again.
                Intent intent = new Intent(EnquiryListOnlinePayment.this, CategoryListOnlinePayment.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("serviceID",ServiceID);
                intent.putExtra("serviceName",ServiceName);
                startActivity(intent);
            }
        });


        btnEnquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Offline devices get a toast and no request is sent.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {

                    // Only emptiness is checked, so a value of spaces is accepted and sent.
                    if (editTextNum.getText().toString().isEmpty()) {
                        Toast.makeText(EnquiryListOnlinePayment.this,
                                getResources().getString(R.string.fill_all_f)
                                , Toast.LENGTH_SHORT).show();
                    }
                    else {

                        // Blocks repeat taps while the request is in flight; the handlers in
                        // getInvoice make it clickable again.
                        btnEnquiry.setClickable(false);
                        progressDialog.ShowProgressDialog(false);

                        // Kept in a field so onResponse can forward the same number to the payment
                        // screen.
                        Number = editTextNum.getText().toString();
                        getInvoice();
                    }


                }
                else
                {
                    Toast.makeText(EnquiryListOnlinePayment.this,
                            getResources().getString(R.string.notConnect_internet)
                            , Toast.LENGTH_SHORT).show();

                }
            }
        });


    }


    private void getInvoice() {
        // A new queue is created for each enquiry.
        RequestQueue queue = Volley.newRequestQueue(this);
        JSONObject jsonObject = new JSONObject();

        try {

            jsonObject.put("AgentId", userID);
            jsonObject.put("SecretKey", token);
            jsonObject.put("ServiceId", ServiceID);
            jsonObject.put("Phone", Number);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Value is concatenated without encoding; if the "Value" extra was absent, Java string
        // concatenation appends the text "null".
        String urlGetInvoice =  "https://www.api-host.example//api/v2/InqueryMobServices/GetInvoce?shhipping_val="+Value;


        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, urlGetInvoice, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {


                Log.e("** response", response.toString());
                try {

                    // Both fields are read before branching, so a reply missing either one goes to
                    // the JSONException handler below.
                    String str_response = response.getString("Response");
                    String str_message = response.getString("Message");

                    // Three outcomes: "Success" opens the payment screen, "Error" is checked for a
                    // rejected key, and any other value shows the message.
                    if (str_response.equals("Success")) {

                        String str_AmountInServiceProvider = response.getString("AmountInServiceProvider");
                        String str_Commission = response.getString("Commission");
                        String str_EndUserPay = response.getString("EndUserPay");
                        String str_CustomerName = response.getString("CustomerName");
                        String str_ServiceCost = response.getString("ServiceCost");
                        // org.json's getBoolean accepts a JSON boolean or the strings
                        // "true"/"false"; anything else throws into the catch.
                        Boolean bool_BalancePayable = response.getBoolean("BalancePayable");

                        // Besides the invoice figures, it forwards Key, Value and the service so
                        // the payment screen has everything without another lookup.
                        Intent intent = new Intent(EnquiryListOnlinePayment.this, PaymentListOnlinePayment.class);
                        intent.putExtra("AmountInServiceProvider",str_AmountInServiceProvider);
                        intent.putExtra("Commission",str_Commission );
                        intent.putExtra("EndUserPay",str_EndUserPay );
                        intent.putExtra("CustomerName",str_CustomerName);
                        intent.putExtra("ServiceCost",str_ServiceCost );
                        intent.putExtra("BalancePayable",bool_BalancePayable );
                        intent.putExtra("number",Number );
                        intent.putExtra("Key",Key );
                        intent.putExtra("Value",Value );
                        intent.putExtra("serviceID",ServiceID );
                        intent.putExtra("serviceName",ServiceName );

                        startActivity(intent);

                        // The dialog is hidden only after the next screen is started.
                        progressDialog.HideProgressDialog();
                        btnEnquiry.setClickable(true);
                    }

                    else if (str_response.equals("Error")) {

                        // Compared exactly, trailing space included; any other message falls
                        // through to the toast branch.
                        if (str_message.equals("Invalied SecretKey ")) {

                            // Overwrites the stored token and ID with "x" and the credit with "0",
                            // then opens Login; the enquiry button stays disabled on this path.
                            preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();

                            Intent intent = new Intent(EnquiryListOnlinePayment.this, Login.class);
                            startActivity(intent);
                            progressDialog.HideProgressDialog();

                        } else {

                            Toast.makeText(EnquiryListOnlinePayment.this, str_message, Toast.LENGTH_LONG).show();
                            progressDialog.HideProgressDialog();
                            btnEnquiry.setClickable(true);
                        }

                    } else {
                        Toast.makeText(EnquiryListOnlinePayment.this, str_message, Toast.LENGTH_LONG).show();
                        progressDialog.HideProgressDialog();
                        btnEnquiry.setClickable(true);
                    }
                } catch (JSONException e) {
                    // Reached when a field is missing or has the wrong type: restores the UI and
                    // shows the generic try-again text.
                    e.printStackTrace();
                    Log.e("** err json", e.toString());
                    progressDialog.HideProgressDialog();
                    btnEnquiry.setClickable(true);
                    Toast.makeText(EnquiryListOnlinePayment.this,
                            getResources().getString(R.string.try_again)
                            , Toast.LENGTH_LONG).show();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("** err", error.toString());
                btnEnquiry.setClickable(true);
                progressDialog.HideProgressDialog();

                // The exact class is compared, so subclasses of TimeoutError or ServerError fall
                // to the generic message.
                if (error.getClass().equals(TimeoutError.class)) {

                    Toast.makeText(EnquiryListOnlinePayment.this,
                            getResources().getString(R.string.notConnect)
                            , Toast.LENGTH_LONG).show();

                } else if (error.getClass().equals(ServerError.class)) {

                    Toast.makeText(EnquiryListOnlinePayment.this,
                            getResources().getString(R.string.err_try)
                            , Toast.LENGTH_LONG).show();
                } else {

                    Toast.makeText(EnquiryListOnlinePayment.this,
                            getResources().getString(R.string.try_again)
                            , Toast.LENGTH_LONG).show();
                }

            }
        });

        // 60-second timeout; with a retry count of -1, Volley has no attempt remaining after the
        // first failure, so nothing is retried.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, -1, 0.0F));

        queue.add(jsonObjectRequest);

    }

    private void loadLanguage() {
        // Builds the locale from the stored code, e.g. "en" gives English resources and the
        // default "ar" gives Arabic.
        Locale locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", MODE_PRIVATE);
        // Returns "ar" when no language has been saved.
        return preferences.getString("key_lang", "ar");
    }
}
