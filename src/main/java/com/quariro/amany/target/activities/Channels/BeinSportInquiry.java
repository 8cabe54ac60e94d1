/*
 * Lets an agent look up a subscription invoice by phone number and, when the server answers with
 * the amounts, passes them to BeinSportPay. onCreate applies the stored language, inflates the
 * layout, then init finds the views and assign loads the agent id, key and channel title before
 * onClick wires the listeners. A click checks connectivity and input, disables the button and
 * calls inquiry. The Volley callbacks of inquiry hide the dialog and re-enable the button on
 * failure. On success they open the payment screen, and for a rejected key they wipe the stored
 * login and go to Login.
 */
package com.quariro.amany.target.activities.Channels;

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

public class BeinSportInquiry extends AppCompatActivity {
Locale locale;
    Toolbar toolbar;
    EditText textView_phone;
    Button btn_inquiry;
    SharedPreferences preferences;
    /**
     * Read once in assign from the userinfo preferences, defaulting to "0" when absent; inquiry
     * sends them as AgentId and SecretKey, so a later change to those preferences is not seen
     * until the activity is created again.
     */
    String token, userID;
    progressDialog progressDialog;
    RequestQueue requestQueue;
    TextView channel_name;
    /**
     * Channel title passed in by the caller under "channel_name"; shown in the header and
     * forwarded to the payment screen as "title".
     */
    String titles;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale has to be set before setContentView so the inflated layout and its strings
        // use the chosen language; doing it after inflation would leave this screen in the
        // previous language.
        loadLanguage();
        setContentView(R.layout.activity_bein_sport_inquiry);
        // init must run before onClick because the listeners are attached to the views that init
        // looks up.
        init();
        onClick();

    }
    private void init(){
        toolbar=findViewById(R.id.toolbar_internet_bill);
        textView_phone=findViewById(R.id.phoneNum_Bein);
        btn_inquiry=findViewById(R.id.show_res_Bein);
        channel_name=findViewById(R.id.channel_name);
        assign();
    }

    private void assign() {
        progressDialog=new progressDialog(this);
        requestQueue = Volley.newRequestQueue(this);
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        token=preferences.getString("usertoken","0");
        userID=preferences.getString("userid","0");
        // Any language other than "en", including the default "ar", gets the right-pointing back
        // arrow.
        if (getLangCode().equals("en"))
           toolbar.setNavigationIcon(R.drawable.left__arrow);
        else
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        // getStringExtra returns null when the extra is missing, and setText then shows an empty
        // header.
        titles=getIntent().getStringExtra("channel_name");
        channel_name.setText(titles);
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back returns to ChanelCategory; CLEAR_TOP with SINGLE_TOP reuses an existing
                // instance in the task and removes the activities above it, this one included.
                Intent intent=new Intent(BeinSportInquiry.this, ChanelCategory.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
        btn_inquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppStatus.getInstance(getApplicationContext()).isOnline())
                {
                    // Only emptiness is checked; any non-empty text, spaces included, is sent to
                    // the server as typed.
                    if (textView_phone.getText().toString().isEmpty()){
                        Toast.makeText(BeinSportInquiry.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                    }else {
                        progressDialog.ShowProgressDialog(false);
                        // Disabling the button stops a second request while one is in flight; the
                        // Error branch, the JSON catch and the error listener in inquiry make it
                        // clickable again.
                        btn_inquiry.setClickable(false);
                        // "127" is the same id ChanelCategory checks to decide whether the row
                        // that opens this screen is shown.
                        inquiry("127");
                    }
                }else
                    Toast.makeText(BeinSportInquiry.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();

            }
        });
    }
    private void loadLanguage() {
        String languale = getLangCode();
        locale = new Locale(languale);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }
    /**
     * Reads the language code stored under key_lang, falling back to "ar" when none has been
     * saved.
     */
    private String getLangCode() {
        SharedPreferences sharedPreferences = getSharedPreferences("lang", MODE_PRIVATE);
        return sharedPreferences.getString("key_lang", "ar");
    }
    private void inquiry(String serviceID) {
        RequestQueue queue = Volley.newRequestQueue(this);
        // Request body: agent id and key from preferences, the service id and the typed phone;
        // CustomerPhone is always sent empty.
        JSONObject jsonOrder = new JSONObject();
        try {
            jsonOrder.put("AgentId", userID);
            jsonOrder.put("SecretKey", token);
            jsonOrder.put("ServiceId", serviceID);
            jsonOrder.put("Phone", textView_phone.getText().toString());
            jsonOrder.put("CustomerPhone", "");
        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.HideProgressDialog();
            Log.e("** err Json", e.toString());
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://www.billing-portal.example//api/v2/InqueryMobServices/GetInvoce", jsonOrder,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A missing Response or Message key throws JSONException and lands in
                            // the catch below, which shows the try-again toast.
                            String Response=response.getString("Response");
                            String Message=response.getString("Message");
                            // Only "Success" and "Error" are handled; any other Response value
                            // leaves the dialog shown and the button disabled.
                            if (Response.equals("Success")) {
                                String AmountInServiceProvider=response.getString("AmountInServiceProvider");
                                String ServiceCost=response.getString("ServiceCost");
                                String Commission=response.getString("Commission");
                                String EndUserPay=response.getString("EndUserPay");
                                String WillBeDeducted=response.getString("WillBeDeducted");
                                String BalanceString=response.getString("LasttCredit");
                                // getBoolean also accepts the strings "true" and "false"; any
                                // other value throws and goes to the catch.
                                Boolean isPayable=response.getBoolean("BalancePayable");
                                String ServiceType=response.getString("ServiceType");
                                String ProgramName=response.getString("ProgramName");
                                String Description=response.getString("Description");
                                // Every amount is passed on as the string the server sent; mobNum,
                                // To and From are set to empty strings for this service.
                                Intent in=new Intent(BeinSportInquiry.this,BeinSportPay.class);
                                in.putExtra("Amount",AmountInServiceProvider);
                                in.putExtra("ServiceCost",ServiceCost);
                                in.putExtra("Commission",Commission);
                                in.putExtra("EndUserPay",EndUserPay);
                                in.putExtra("EndUserPay",EndUserPay);
                                in.putExtra("WillBeDeducted",WillBeDeducted);
                                in.putExtra("LasttCredit",BalanceString);
                                in.putExtra("phone",textView_phone.getText().toString());
                                in.putExtra("serviceID",serviceID);
                                in.putExtra("title",titles);
                                in.putExtra("BalancePayable",isPayable);
                                in.putExtra("mobNum","");
                                in.putExtra("To","");
                                in.putExtra("From","");
                                in.putExtra("ServiceType",ServiceType);
                                in.putExtra("ProgramName",ProgramName);
                                in.putExtra("Description",Description);
                                in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(in);
                                progressDialog.HideProgressDialog();

                            }else if (Response.equals("Error")){
                                // This exact server text, typo and trailing space included (the
                                // same GetInvoce answer the other inquiries test), marks an
                                // expired or revoked key and triggers a logout.
                                if (Message.equals("Invalied SecretKey "))
                                {
                                    // The key and id are overwritten with "x" and credit with "0",
                                    // so later reads of these preferences no longer yield the old
                                    // credentials.
                                    preferences=getSharedPreferences("userinfo", MODE_PRIVATE);
                                    preferences.edit().putString("usertoken","x").apply();
                                    preferences.edit().putString("userid","x").apply();
                                    preferences.edit().putString("credit","0").apply();
                                    Intent in = new Intent(BeinSportInquiry.this, Login.class);
                                    in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(in);
                                }else{
                                    Toast.makeText(BeinSportInquiry.this, Message, Toast.LENGTH_LONG).show();}
                                // Runs for both Error branches, so the dialog is hidden and the
                                // button re-enabled whether the user is sent to Login or shown the
                                // server message.
                                progressDialog.HideProgressDialog();
                                btn_inquiry.setClickable(true);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.HideProgressDialog();
                            btn_inquiry.setClickable(true);
                            Toast.makeText(BeinSportInquiry.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                            Log.e("** err Json", e.toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Transport failures: the dialog is dismissed and the button re-enabled
                        // before a message is chosen.
                        progressDialog.HideProgressDialog();
                        btn_inquiry.setClickable(true);
                        Log.e("** err inquiry", error.toString());
                        // getClass().equals is an exact class match, so a subclass of TimeoutError
                        // or ServerError falls through to the generic try-again message.
                        if (error.getClass().equals(TimeoutError.class))
                            Toast.makeText(BeinSportInquiry.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                        else if (error.getClass().equals(ServerError.class))
                            Toast.makeText(BeinSportInquiry.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                        else
                            Toast.makeText(BeinSportInquiry.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                    }
                });
        // 30000 ms initial timeout with a backoff multiplier of 0; with a retry count below zero
        // Volley gives up after the first attempt instead of resending the POST.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                -1,
                0.0F));
        queue.add(jsonObjectRequest);
    }
}
