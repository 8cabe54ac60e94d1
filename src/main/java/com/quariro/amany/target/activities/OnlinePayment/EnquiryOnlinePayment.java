/*
 * Runs an invoice enquiry for one service: it shapes the input field by service ID, posts the
 * entered value with the stored agent ID and secret key, and opens PaymentOnlinePayment with the
 * returned figures. onCreate loads the saved language, then init binds the views and calls assign,
 * which reads the intent extras and credentials and calls setView. The button handler checks
 * connectivity and input, disables itself, shows a progress dialog and calls getInvoice. Unlike
 * the error path, onResponse restores the button and dialog before parsing, so every server reply
 * leaves the screen usable again.
 */
package com.quariro.amany.target.activities.OnlinePayment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

public class EnquiryOnlinePayment extends AppCompatActivity {

    private Toolbar toolbar;
    private TextView textToolbar, textName;
    private EditText txtNum, txtNationalID;

    private LinearLayout layoutNationalID;

    private Button show_res;
    /**
     * NationalID starts empty and is overwritten only for service "364", so other services never
     * send it.
     */
    private String ServiceName, Phone, ServiceID, NationalID="";

    private SharedPreferences preferences;
    /**
     * Read in assign with "0" as the default when missing.
     */
    private String token, userID;
    private progressDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_enquiry_online_payment);

        init();
        onClick();
    }


    private void init() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_onlinePay);
        textToolbar = (TextView) findViewById(R.id.serviceName);
        textName = (TextView) findViewById(R.id.textName);
        show_res = (Button) findViewById(R.id.show_res);
        txtNum = (EditText) findViewById(R.id.txtNum);
        txtNationalID = (EditText) findViewById(R.id.nationalID);
        layoutNationalID = (LinearLayout) findViewById(R.id.layoutNationalID);

        assign();
    }

    private void assign() {
        progressDialog = new progressDialog(this);

        ServiceID = getIntent().getStringExtra("serviceID");
        ServiceName = getIntent().getStringExtra("serviceName");

        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        textToolbar.setText(ServiceName);

        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");

        // Needs ServiceID already read from the intent, since setView switches on it.
        setView();

    }

    private void setView() {

        // ServiceID must be non-null here, because a switch on a null String throws
        // NullPointerException.
        switch (ServiceID) {
            // Services "237", "239" and "238" get a label and a numeric keyboard. "248" and "247"
            // change only the label and keep the layout's input type. "364" reveals the
            // national-ID row, and any other ID keeps the layout defaults.
            case "237": {

                textName.setText(getResources().getString(R.string.mobile_num));
                txtNum.setInputType(InputType.TYPE_CLASS_NUMBER);


            }
            break;


            case "239": {

                textName.setText(getResources().getString(R.string.registrationNumber));
                txtNum.setInputType(InputType.TYPE_CLASS_NUMBER);


            }
            break;


            case "238": {

                textName.setText(getResources().getString(R.string.fawryCode));
                txtNum.setInputType(InputType.TYPE_CLASS_NUMBER);


            }
            break;

            case "248": {

                textName.setText(getResources().getString(R.string.payNum));


            }
            break;

            case "247": {

                textName.setText(getResources().getString(R.string.orderNum));


            }
            break;

            case "364": {

                layoutNationalID.setVisibility(View.VISIBLE);

            }
            break;
        }
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Returns to the category screen without extras.
                Intent intent = new Intent(EnquiryOnlinePayment.this, CategoryOnlinePayment.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });


        show_res.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {

                    if (txtNum.getText().toString().isEmpty()) {
                        Toast.makeText(EnquiryOnlinePayment.this,
                                getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                    } else {

                        // The national ID is read only for service "364" and is not checked for
                        // emptiness.
                        if (ServiceID.equals("364")) {
                            NationalID = txtNationalID.getText().toString();
                        }

                        show_res.setClickable(false);
                        progressDialog.ShowProgressDialog(false);

                        // Stored in a field so the success handler can forward it as "Number".
                        Phone = txtNum.getText().toString();

                        getInvoice();
                    }


                } else {
                    Toast.makeText(EnquiryOnlinePayment.this,
                            getResources().getString(R.string.notConnect_internet)
                            , Toast.LENGTH_SHORT).show();

                }
            }
        });


    }


    private void getInvoice() {
        RequestQueue queue = Volley.newRequestQueue(EnquiryOnlinePayment.this);
        JSONObject jsonObject = new JSONObject();

        try {

            jsonObject.put("AgentId", userID);
            jsonObject.put("SecretKey", token);
            jsonObject.put("ServiceId", ServiceID);
            jsonObject.put("Phone", Phone);

            // For service "364", the national ID is sent under the key "CustomerPhone", alongside
            // the entered value under "Phone".
            if (ServiceID.equals("364")) {
                jsonObject.put("CustomerPhone", NationalID);
            }


        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.HideProgressDialog();
            show_res.setClickable(true);

        }
        String urlGetInvoice = "https://www.api-host.example//api/v2/InqueryMobServices/GetInvoce";


        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, urlGetInvoice, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // Restoring the UI first means a parse failure below still leaves the button
                // clickable and the dialog closed.
                show_res.setClickable(true);
                progressDialog.HideProgressDialog();

                try {
                    Log.e("** response", response.toString());

                    // Only Response is read up front; Message is read just in the Error branch, so
                    // a successful reply need not carry it.
                    String message, str_response = response.getString("Response");

                    // Replies other than "Success" or "Error" do nothing beyond the UI reset
                    // above.
                    if (str_response.equals("Success")) {

                        String str_AmountInServiceProvider = response.getString("AmountInServiceProvider");
                        String str_ServiceCost = response.getString("ServiceCost");
                        String str_Commission = response.getString("Commission");
                        String str_EndUserPay = response.getString("EndUserPay");
                        Boolean BalancePayable = response.getBoolean("BalancePayable");
                        String str_CustomerName = response.getString("CustomerName");


                        Intent intent = new Intent(EnquiryOnlinePayment.this, PaymentOnlinePayment.class);
                        intent.putExtra("AmountInServiceProvider", str_AmountInServiceProvider);
                        intent.putExtra("ServiceCost", str_ServiceCost);
                        intent.putExtra("Commission", str_Commission);
                        intent.putExtra("EndUserPay", str_EndUserPay);
                        // The payment screen receives the customer name as "Name" and the entered
                        // value as "Number".
                        intent.putExtra("Name", str_CustomerName);
                        intent.putExtra("BalancePayable", BalancePayable);
                        intent.putExtra("serviceID", ServiceID);
                        intent.putExtra("serviceName", ServiceName);
                        intent.putExtra("Number", Phone);

                        if (ServiceID.equals("364")) {
                            intent.putExtra("NationalID", NationalID);
                        }

                        // Starts the payment screen with the clear flags so the back stack holds
                        // no stale enquiry.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);

                    } else if (str_response.equals("Error")) {
                        message = response.getString("Message");

                        // Exact match including the trailing space; other error messages are shown
                        // as a short toast.
                        if (message.equals("Invalied SecretKey ")) {

                            // Overwrites the stored credentials with "x" and the credit with "0"
                            // before sending the user to Login.
                            preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();

                            Intent intent = new Intent(EnquiryOnlinePayment.this, Login.class);
                            startActivity(intent);
                        } else {
                            Toast.makeText(EnquiryOnlinePayment.this, message, Toast.LENGTH_SHORT).show();
                        }

                    }
                } catch (JSONException e) {
                    // Parse failures are only printed; the UI was already restored at the top of
                    // onResponse.
                    e.printStackTrace();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.HideProgressDialog();
                show_res.setClickable(true);

                // Exact class comparison, so only TimeoutError itself gets the connection message.
                if (error.getClass().equals(TimeoutError.class)) {

                    Toast.makeText(EnquiryOnlinePayment.this,
                            getResources().getString(R.string.notConnect)
                            , Toast.LENGTH_LONG).show();

                } else if (error.getClass().equals(ServerError.class)) {

                    Toast.makeText(EnquiryOnlinePayment.this,
                            getResources().getString(R.string.err_try)
                            , Toast.LENGTH_LONG).show();
                } else {

                    Toast.makeText(EnquiryOnlinePayment.this,
                            getResources().getString(R.string.try_again)
                            , Toast.LENGTH_LONG).show();
                }

            }
        });


        // 20-second timeout, and the -1 retry count leaves Volley no further attempt.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, -1, 0.0F));

        queue.add(jsonObjectRequest);

    }

    private void loadLanguage() {
        // Locale comes from the stored code, falling back to "ar" when none is saved.
        Locale locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", MODE_PRIVATE);
        return preferences.getString("key_lang", "ar");
    }


}
