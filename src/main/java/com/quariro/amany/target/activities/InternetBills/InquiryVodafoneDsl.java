/*
 * Looks up a bill for a customer's mobile number and name before payment, and only accepts amounts
 * that are whole multiples of five. onCreate sets the stored language, inflates the layout, binds
 * the amount, name and mobile fields, and loads the agent id, token and credit from preferences. A
 * button tap checks connectivity, non-empty fields and the amount rule, then locks the button and
 * calls inquiry with ServiceID. inquiry posts the credentials and mobile number, with the amount
 * in the URL, on the requestQueue field. On success the quoted figures, together with the entered
 * name and number, go to Internet_bills_pay; an Error reply either ends the session or is shown as
 * a toast.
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

public class InquiryVodafoneDsl extends AppCompatActivity {
    EditText textView_phone, textView_amount, textView_name;
    Button btn_inquiry;
    progressDialog progressDialog;

    Locale locale;
    Toolbar toolbar;
    TextView t_credit;
    /**
     * Loaded in assign from "userinfo", defaulting to "0"; token and userID become SecretKey and
     * AgentId in every inquiry body, while credit is only shown in t_credit.
     */
    String token, userID, credit = "";
    RequestQueue requestQueue;
    SharedPreferences preferences;
    TextView title;
    String titles;
    /**
     * Fixed service id sent as ServiceId and also forwarded as "serviceID" to the pay screen.
     */
    String ServiceID = "129";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Language has to be applied before setContentView, and views found before listeners are
        // attached, so these four calls depend on this order.
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_inquiry_vodafone_dsl);
        init();
        onclick();
    }

    private void init() {
        toolbar = (Toolbar)findViewById(R.id.toolbar_internet_bill);
        t_credit=findViewById(R.id.creditUser_I);
        title=findViewById(R.id.toolbar_title);
        textView_amount =(EditText)findViewById(R.id.amountDsl);
        textView_name =(EditText)findViewById(R.id.clientName);
        textView_phone=(EditText)findViewById(R.id.mobileNum);
        btn_inquiry =(Button)findViewById(R.id.show_res);
        // Runs last in init because it fills t_credit, toolbar and title.
        assign();
    }

    private void assign() {
        progressDialog = new com.quariro.amany.target.model.progressDialog(this);
        // This queue is the one inquiry uses, so it must exist before the first button tap.
        requestQueue = Volley.newRequestQueue(this);
        preferences=getSharedPreferences("userinfo", MODE_PRIVATE);
        token=preferences.getString("usertoken","0");
        userID=preferences.getString("userid","0");
        credit= preferences.getString("credit","0");
        t_credit.setText(credit);
        // "en" gets the left arrow; every other code, including the "ar" default, gets the right
        // one.
        if(getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        }else{
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        // May be null when the launching intent carries no "title"; the same value is passed on as
        // "Title".
        titles=getIntent().getStringExtra("title");
        title.setText(titles);
    }

    private void onclick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               Intent intent = new Intent(InquiryVodafoneDsl.this, Internet_bills_categories.class);
                // Back navigation opens a new categories screen with these flags rather than
                // finishing this activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        btn_inquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order: connectivity, then the three fields being non-empty,
                // then the amount rule, and each failure shows its own toast.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    if(!textView_amount.getText().toString().isEmpty()&&!textView_name.getText().toString().isEmpty()&&!textView_phone.getText().toString().isEmpty()){

                          // Amounts must be multiples of 5, e.g. 25 passes and 27 is rejected.
                          // Non-digit text or values past int range are rejected the same way.
                          if(!isMultipleOfFive(textView_amount.getText().toString())){
                              Toast.makeText(InquiryVodafoneDsl.this,getResources().getString(R.string.enterValidAmount),Toast.LENGTH_LONG).show();
                          }else{
                              // Locked before the request to stop duplicate inquiries; only the
                              // Error branch and the error listener unlock it, since success
                              // leaves this screen.
                              btn_inquiry.setClickable(false);
                              progressDialog.ShowProgressDialog(false);
                              // The mobile number goes to the server exactly as typed, with no
                              // area code prefix.
                              inquiry(ServiceID,textView_amount.getText().toString(),textView_phone.getText().toString());
                          }


                    }
                    else{
                        Toast.makeText(InquiryVodafoneDsl.this,getResources().getString(R.string.fill_all_f),Toast.LENGTH_LONG).show();

                    }

                } else {
                    Toast.makeText(InquiryVodafoneDsl.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_LONG).show();
                }
            }
        });
    }
    private void loadLanguage() {
        // Updates the JVM default locale and the resources configuration together, so strings and
        // default formatting both follow the stored language.
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", MODE_PRIVATE);
        // "ar" is used when no language has been chosen.
        return preferences.getString("key_lang", "ar");
    }

    /**
     * Integer.parseInt takes an optional sign, so "-10" and "0" both pass the modulo test, while
     * "12.5", " 25" or "" throw NumberFormatException and return false.
     */
    private boolean isMultipleOfFive(String amount) {
        try {
            return Integer.parseInt(amount) % 5 == 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * shhipping_val carries the amount into the query string, and mobNum becomes Phone in the
     * body; the customer name is not sent and is read from its field only once the response
     * arrives.
     */
    private void inquiry(String serviceID, String shhipping_val, String mobNum) {

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("AgentId", userID);
            jsonBody.put("SecretKey", token);
            jsonBody.put("ServiceId", serviceID);
            jsonBody.put("Phone", mobNum);
            jsonBody.put("CustomerPhone", "");
        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.HideProgressDialog();
            Log.e("** err Json",e.toString());
        }
        // The amount is appended unchanged, e.g. "25" gives "...GetInvoce?shhipping_val=25".
        String url = "https://www.payments.example//api/v2/InqueryMobServices/GetInvoce?shhipping_val=" + shhipping_val;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The full reply is logged at error level before parsing, so it appears in the
                    // log whatever the outcome.
                    Log.e("** response inquiry", response.toString());
                    // A missing Response or Message key makes getString throw, sending control to
                    // the catch below.
                    String Response = response.getString("Response");
                    String message = response.getString("Message");
                    // The name is read when the reply arrives, so edits made while waiting are
                    // what the pay screen receives.
                    String name = textView_name.getText().toString();
                    if(Response.equals("Success")){

                        String Amount = response.getString("AmountInServiceProvider");
                        String ServiceCost = response.getString("ServiceCost");
                        String Commission = response.getString("Commission");
                        String EndUserPay = response.getString("EndUserPay");
                        String WillBeDeducted = response.getString("WillBeDeducted");
                        String LasttCredit = response.getString("LasttCredit");
                        // getBoolean takes a JSON boolean or a "true"/"false" string; any other
                        // value throws JSONException.
                        Boolean BalancePayable = response.getBoolean("BalancePayable");
                        Intent i = new Intent(InquiryVodafoneDsl.this, Internet_bills_pay.class);
                        i.putExtra("Amount", Amount);
                        i.putExtra("ServiceCost", ServiceCost);
                        i.putExtra("Commission", Commission);
                        i.putExtra("EndUserPay", EndUserPay);
                        i.putExtra("EndUserPay", EndUserPay);
                        i.putExtra("WillBeDeducted", WillBeDeducted);
                        i.putExtra("LasttCredit", LasttCredit);
                        i.putExtra("Name", name);
                        i.putExtra("phone", mobNum);
                        // gov is empty here because this inquiry has no area code field; the pay
                        // screen gets the name and number instead.
                        i.putExtra("gov", "");
                        i.putExtra("serviceID",serviceID);
                        i.putExtra("Title", titles);
                        i.putExtra("BalancePayable", BalancePayable);
                        i.putExtra("mobNum", "");
                        i.putExtra("To", "");
                        i.putExtra("From", "");
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                        progressDialog.HideProgressDialog();
                    } else if (Response.equals("Error")) {
                        // An invalid key replaces the stored token and id with "x" and the credit
                        // with "0", then opens Login as a new task, so the session is discarded.
                        if(message.equals("Invalied SecretKey")){
                            preferences=getSharedPreferences("userinfo", MODE_PRIVATE);
                            preferences.edit().putString("usertoken","x").apply();
                            preferences.edit().putString("userid","x").apply();
                            preferences.edit().putString("credit","0").apply();
                            Intent intent=new Intent(InquiryVodafoneDsl.this, Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);

                        }
                        else{
                            Toast.makeText(InquiryVodafoneDsl.this,message,Toast.LENGTH_LONG).show();
                        }
                        // Reached after either Error outcome, so the dialog closes and the button
                        // is unlocked in both cases.
                        progressDialog.HideProgressDialog();
                        btn_inquiry.setClickable(true);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.HideProgressDialog();
                    Log.e("** err Json",e.toString());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.HideProgressDialog();
                btn_inquiry.setClickable(true);
                Log.e("** err inquiry",error.toString());
                // Exact class comparison means only TimeoutError and ServerError get specific
                // messages; every other error type shows try_again.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(InquiryVodafoneDsl.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(InquiryVodafoneDsl.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(InquiryVodafoneDsl.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }

            }
        });
        // Volley waits up to 30000 ms per attempt, and a -1 retry count leaves no retries, so the
        // first failure reaches the error listener.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, 0f));
        // Uses the queue built in assign; a new queue is not created per request.
        requestQueue.add(jsonObjectRequest);
    }
}
