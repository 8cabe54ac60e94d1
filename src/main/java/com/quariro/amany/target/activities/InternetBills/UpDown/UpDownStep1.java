/*
 * Collects a code and a number, joins them into one phone string and posts it with the stored
 * agent id and token to the server. init binds the views and assign loads the request queue, api
 * and credentials that getStep1 later reads, so both have to run before the button is used. A
 * reply whose Message is "Success" forwards the customer name, account number, phone and promotion
 * list to UpDownStep2. A RequestState of "503" overwrites the stored credentials and opens Login.
 * Any other reply, a parse failure or a network error shows a message and re-enables the button.
 */
package com.quariro.amany.target.activities.InternetBills.UpDown;

import android.content.Context;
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
import com.quariro.amany.target.activities.InternetBills.Internet_bills_categories;
import com.quariro.amany.target.activities.Login;
import com.quariro.amany.target.model.AppStatus;
import com.quariro.amany.target.model.api;
import com.quariro.amany.target.model.progressDialog;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpDownStep1 extends AppCompatActivity {

    RequestQueue requestQueue;
    progressDialog progressDialog;
    Button btn_showRes;
    TextView textView_credit;
    EditText editText_gov, editText_tele;
    /**
     * valuePhone holds the joined input; the same string is passed to getStep1 and forwarded to
     * the next screen as "CustomerPhone".
     */
    String valueGov, valueTele, valuePhone;
    Toolbar toolbar;
    SharedPreferences preferences;
    api api;
    /**
     * Read once in assign with "0" as the default; getStep1 sends them as AgentId and Secretkey.
     */
    String token, userID;
    Locale locale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView so the layout inflates with the saved language.
        loadLanguage();
        setContentView(R.layout.activity_up_down_step1);
        init();
        onClick();
    }

    private void init() {
        toolbar = (Toolbar) findViewById(R.id.toolbarUp);
        editText_gov = (EditText) findViewById(R.id.govern_codeUp);
        editText_tele = (EditText) findViewById(R.id.tel_numUp);
        btn_showRes = (Button) findViewById(R.id.show_resUp);
        textView_credit = (TextView) findViewById(R.id.creditUser_I);
        assign();
    }

    private void assign() {
        progressDialog = new progressDialog(this);
        requestQueue = Volley.newRequestQueue(this);
        api = new api(this);
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        // Credit is requested only when AppStatus reports a connection; offline, textView_credit
        // keeps its layout text.
        if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
            api.getCredit(userID, token, textView_credit);
        }
        // Here "ar" selects the right-pointing arrow and any other code the left-pointing one; the
        // categories screen tests "en" instead, so for other codes the two screens choose
        // differently.
        if (getLangCode().equals("ar"))
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        else
            toolbar.setNavigationIcon(R.drawable.left__arrow);


    }

    private void onClick() {
        btn_showRes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked before the fields, so offline the user sees the
                // connection message even when the fields are empty.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    if (!editText_gov.getText().toString().isEmpty() && !editText_tele.getText().toString().isEmpty()) {
                        // Disabled before the request so repeated taps cannot queue duplicates;
                        // every failure path in getStep1 re-enables it, while success leaves it
                        // disabled because the screen is replaced.
                        btn_showRes.setClickable(false);
                        progressDialog.ShowProgressDialog(false);
                        valueGov = editText_gov.getText().toString();
                        valueTele = editText_tele.getText().toString();
                        // For code "2" and number "12345" the value sent is "2-12345"; input is
                        // not trimmed or checked beyond being non-empty.
                        valuePhone = valueGov + "-" + valueTele;
                        getStep1(valuePhone);
                    } else {
                        Toast.makeText(UpDownStep1.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(UpDownStep1.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_LONG).show();

                }

            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back starts the categories screen instead of finishing, with CLEAR_TOP removing
                // anything above an existing instance.
                Intent i = new Intent(UpDownStep1.this, Internet_bills_categories.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });


    }

    private void getStep1(String valuePhone) {
        JSONObject jsonObject = new JSONObject();
        try {
            // If a put threw, the catch only logs it and the request is still sent with whatever
            // keys were added before the failure.
            jsonObject.put("CustomerPhone", valuePhone);
            jsonObject.put("AgentId", userID);
            jsonObject.put("Secretkey", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Volley performs the request off the main thread and delivers both listeners on the main
        // thread, which is why they can touch views and start activities directly.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                "https://www.billing-portal.example//api/UpgradDowngrad/GetStep1",
                jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("** response step1", response.toString());

                        try {
                            // Success is judged from the nested "Response" object; a missing
                            // "Response", "RequestState" or "Message" key throws and lands in the
                            // catch below.
                            JSONObject jsonObject1 = response.getJSONObject("Response");
                            final String RequestState = jsonObject1.getString("RequestState");
                            final String Message = jsonObject1.getString("Message");
                            // Message is tested before RequestState, so a reply with Message
                            // "Success" goes forward whatever its state; the customer fields are
                            // read from the top level of the reply, not from "Response".
                            if (Message.equals("Success")) {
                                String CustomerName = response.getString("CustomerName");
                                String AccountNumber = response.getString("AccountNumber");
                                JSONArray Promotions = response.getJSONArray("Promotions");
                                Intent IntentStep1 = new Intent(UpDownStep1.this, UpDownStep2.class);
                                IntentStep1.putExtra("CustomerName", CustomerName);
                                IntentStep1.putExtra("CustomerPhone", valuePhone);
                                IntentStep1.putExtra("AccountNumber", AccountNumber);
                                // The promotions array travels as its JSON text because an Intent
                                // extra cannot hold a JSONArray; UpDownStep2 has to parse it back.
                                IntentStep1.putExtra("ArraySpeeds", Promotions.toString());
                                IntentStep1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(IntentStep1);
                                progressDialog.HideProgressDialog();
                            } else if (RequestState.equals("503")) {
                                // Session expired: clear the stored credentials and go back to login
                                preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                                // Token and id are overwritten with "x" instead of being removed,
                                // so later reads with a "0" default get "x".
                                preferences.edit().putString("usertoken", "x").apply();
                                preferences.edit().putString("userid", "x").apply();
                                preferences.edit().putString("credit", "0").apply();

                                Intent reLogin = new Intent(UpDownStep1.this, Login.class);
                                // NEW_TASK together with CLEAR_TASK starts Login in a fresh task,
                                // dropping the activities of the old one.
                                reLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK |
                                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(reLogin);
                            } else {
                                Toast.makeText(UpDownStep1.this, Message, Toast.LENGTH_SHORT).show();
                                progressDialog.HideProgressDialog();
                                btn_showRes.setClickable(true);
                            }

                        } catch (JSONException e) {
                            // Any reply missing an expected field ends here, including a "Success"
                            // reply without CustomerName, AccountNumber or Promotions, since those
                            // are read before the next screen starts.
                            e.printStackTrace();
                            progressDialog.HideProgressDialog();
                            btn_showRes.setClickable(true);
                            Toast.makeText(UpDownStep1.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.HideProgressDialog();
                        btn_showRes.setClickable(true);
                        Log.e("** err inquiry", error.toString());
                        // Classes are compared exactly: only a TimeoutError gets the connection
                        // message and only a ServerError the server message, while every other
                        // error, subclasses included, gets the generic one.
                        if (error.getClass().equals(TimeoutError.class)) {
                            Toast.makeText(UpDownStep1.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                        } else if (error.getClass().equals(ServerError.class)) {
                            Toast.makeText(UpDownStep1.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(UpDownStep1.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                        }
                    }
                });
        // Each attempt gets 40000 ms; DefaultRetryPolicy's retry check fails at once with a
        // maximum of -1, so a timeout goes straight to the error listener without a resend, and
        // the 0 backoff keeps the timeout from growing.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                40000,
                -1,
                0.0F
        ));
        requestQueue.add(jsonObjectRequest);
    }


    /**
     * Sets both the JVM default locale and the resources configuration from the saved code, so
     * string lookups and formatting agree.
     */
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    /**
     * Returns "ar" when no language has been saved, which also decides the toolbar arrow in
     * assign.
     */
    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", Context.MODE_PRIVATE);
        return preferences.getString("key_lang", "ar");
    }

}
