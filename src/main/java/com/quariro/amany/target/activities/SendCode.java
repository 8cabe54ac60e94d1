/*
 * Confirms a login by code: the typed code is posted with the center id, IP record and push token
 * saved earlier in the "userinfo" preferences. A Success reply stores the returned secret key, id,
 * name and cash code, then opens Home. A second button asks the server to resend the code and
 * saves the IP record and center id it returns. A login link clears the pending values and returns
 * to Login. Resources are switched to the saved language before the layout is inflated, and each
 * button is locked while its request runs.
 */
package com.quariro.amany.target.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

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
import com.quariro.amany.target.model.AppStatus;
import com.quariro.amany.target.model.DataBaseHelper;
import com.quariro.amany.target.model.progressDialog;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in these fields; the click listeners and the Volley callbacks all run on the
 * main thread and share them.
 */
public class SendCode extends AppCompatActivity {

    Button btnSend, btnResend;
    EditText editTextCode;
    SharedPreferences preferences;
    /**
     * Read once in assign from the "userinfo" preferences, each defaulting to an empty string when
     * its key is absent; both requests take their ids from these fields.
     */
    String IpRecord, CenterId,FireBaseToken;
    /**
     * One dialog serves both buttons: it is shown before a request is queued and hidden by the
     * response and error paths that make a button clickable again.
     */
    progressDialog progressDialog;
    RequestQueue requestQueue;
    DataBaseHelper dataBaseHelper;
    LinearLayout lin_login;
    Locale locale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView so the layout and its strings are inflated with the
        // chosen locale; called later, the first screen would keep the previous language.
        loadLanguage();

        setContentView(R.layout.activity_send_code);

        //init
        init();
        //onClick
        onClick();
    }

    /**
     * Looks up the views, then fills the non-view fields; onClick runs after this because it
     * attaches listeners to the buttons found here.
     */
    private void init() {
        btnSend = findViewById(R.id.send);
        btnResend = findViewById(R.id.resend);
        editTextCode = findViewById(R.id.code);
        lin_login = findViewById(R.id.login);
        assign();
    }

    /**
     * Creates the database helper, the single request queue and the dialog, and loads the three
     * request values from "userinfo".
     */
    private void assign() {
        dataBaseHelper = new DataBaseHelper(this);
        requestQueue = Volley.newRequestQueue(this);
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        IpRecord = preferences.getString("IpRecord", "");
        CenterId = preferences.getString("CenterId", "");
        FireBaseToken = preferences.getString("FireBaseToken", "");
        progressDialog = new progressDialog(SendCode.this);
    }

    private void onClick() {
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A request is made only when AppStatus reports the device online; otherwise a
                // toast is shown and nothing is sent.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    // Only a completely empty field is rejected; the text is not trimmed, so a
                    // single space passes and is posted as the code.
                    if (editTextCode.getText().toString().isEmpty()) {
                        Toast.makeText(SendCode.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                    } else {
                        //send request
                        btnSend.setClickable(false);
                        // Locking the button and showing the dialog before queueing stops a second
                        // tap from posting the code again while the first request is in flight;
                        // the Error and failure paths in confirmCode undo both.
                        progressDialog.ShowProgressDialog(false);
                        confirmCode(editTextCode.getText().toString(), CenterId, IpRecord, FireBaseToken);
                    }
                } else {
                    Toast.makeText(SendCode.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    // Stays unclickable until reSendCode's response or error listener sets it
                    // clickable again.
                    btnResend.setClickable(false);
                    progressDialog.ShowProgressDialog(false);
                    reSendCode(CenterId);
                } else {
                    Toast.makeText(SendCode.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });

        lin_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blanks receivedMessage, IpRecord and CenterId so the login flow starts from
                // empty values, then opens Login.
                preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                preferences.edit().putString("receivedMessage", "").apply();
                preferences.edit().putString("IpRecord", "").apply();
                preferences.edit().putString("CenterId", "").apply();

                Intent intent = new Intent(SendCode.this, Login.class);
                intent.addFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK
                );
                startActivity(intent);
            }
        });
    }

    /**
     * Posts the typed code with the saved center id, IP record and push token as one JSON object;
     * the two listeners below decide what the screen does next.
     */
    private void confirmCode(String code, String CenterId, String IpRecord, String FireBaseToken) {

        String url="https://www.isp-portal.example//api/servicesapi/LoginConfirmation";
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Code", code);
            jsonObject.put("CenterId", CenterId);
            jsonObject.put("IpRecord", IpRecord);
            jsonObject.put("FireBaseToken",FireBaseToken);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The response listener handles replies that parse as JSON; transport failures and non-2xx
        // status codes go to the error listener instead.
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                url,
                jsonObject,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        Log.e("** respone", "" + jsonObject.toString());
                        try {
                            // Status drives the outcome: "Success" saves the session and moves to
                            // Home, "Error" unlocks the button and shows a message, and any other
                            // value changes nothing on screen.
                            String status = jsonObject.getString("Status");
                            if (status.equals("Success")) {
                                // All four keys are read with getString; a missing one throws
                                // JSONException, which the catch below only logs.
                                String centerId = jsonObject.getString("CenterId");
                                String SecretKey = jsonObject.getString("SecretKey");
                                String Name = jsonObject.getString("Name");
                                String CashCode = jsonObject.getString("CashCode");

                                // Saved before Home starts so that screen can read the new token
                                // and id; SharedPreferences apply updates the in-memory values at
                                // once and writes to disk later.
                                createShared(SecretKey, centerId, Name, CashCode);
                                Intent intent = new Intent(SendCode.this, Home.class);
                                startActivity(intent);
                            } else if (status.equals("Error")) {
                                btnSend.setClickable(true);
                                progressDialog.HideProgressDialog();

                                String message = jsonObject.getString("Message");
                                // Two known server messages map to localized strings; any other
                                // message text is shown exactly as the server sent it.
                                if (message.equals("Account Not Found")) {
                                    Toast.makeText(SendCode.this, R.string.usernotfound, Toast.LENGTH_LONG).show();
                                } else if (message.equals("Suspended Account")) {
                                    Toast.makeText(SendCode.this, R.string.user_bloked, Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(SendCode.this, message, Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("** err catch", e.toString());

                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("** err confirm", error.toString());
                        btnSend.setClickable(true);
                        progressDialog.HideProgressDialog();
                        // Matching uses the exact class, so a subclass of TimeoutError or
                        // ServerError falls through to the generic try-again message.
                        if (error.getClass().equals(TimeoutError.class)) {
                            Toast.makeText(SendCode.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                        } else if (error.getClass().equals(ServerError.class)) {
                            Toast.makeText(SendCode.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(SendCode.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                        }
                    }
                }
        );
        // 20-second timeout with backoff multiplier 0; a retry count of -1 leaves no attempt
        // remaining after the first, so the confirmation is posted only once.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, -1, 0.0f));
        requestQueue.add(request);
    }

    private void reSendCode(String CenterId) {
        // CenterId travels in the URL path and the request has no body; no retry policy is set, so
        // Volley's default applies.
        String url = "https://www.isp-portal.example//api/servicesapi/ReSendingTheActivationCode/" + CenterId;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        Log.e("** response resend", jsonObject.toString());
                        try {
                            String status = jsonObject.getString("Status");
                            // On success the server's IP record and center id replace the stored
                            // ones and receivedMessage becomes "No"; these locals shadow the
                            // fields of the same names.
                            if (status.equals("Success")) {
                                String IpRecord = jsonObject.getString("IpRecord");
                                String CenterId = jsonObject.getString("CenterId");
                                preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                                preferences.edit().putString("receivedMessage", "No").apply();
                                preferences.edit().putString("IpRecord", IpRecord).apply();
                                preferences.edit().putString("CenterId", CenterId).apply();
                                // Dialog and button are restored on both the Success and Error
                                // branches; a JSON parse failure only prints the stack trace.
                                progressDialog.HideProgressDialog();
                                btnResend.setClickable(true);
                                Toast.makeText(SendCode.this, getResources().getString(R.string.doneSend), Toast.LENGTH_LONG).show();
                            } else if (status.equals("Error")) {
                                progressDialog.HideProgressDialog();
                                btnResend.setClickable(true);
                                String message = jsonObject.getString("Message");
                                if (message.equals("Account Not Found")) {
                                    Toast.makeText(SendCode.this, R.string.usernotfound, Toast.LENGTH_LONG).show();
                                } else if (message.equals("Suspended Account")) {
                                    Toast.makeText(SendCode.this, R.string.user_bloked, Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(SendCode.this, message, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("** err resend", error.toString());
                        btnResend.setClickable(true);
                        progressDialog.HideProgressDialog();
                        if (error.getClass().equals(TimeoutError.class)) {
                            Toast.makeText(SendCode.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                        } else if (error.getClass().equals(ServerError.class)) {
                            Toast.makeText(SendCode.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(SendCode.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                        }
                    }
                }
        );
        requestQueue.add(request);
    }

    /**
     * Builds the locale from the stored code, makes it the JVM default and pushes it into the
     * resource configuration, so later getString calls resolve against it.
     */
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }
    /**
     * Reads key_lang from the "lang" preferences; when none has been saved the code is "ar", so a
     * first run uses the Arabic resources.
     */
    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", Context.MODE_PRIVATE);
        return preferences.getString("key_lang", "ar");
    }

    /**
     * Parameters map to preference keys: TOKEN to usertoken, USER_CODE to userid, userName to
     * userName; receivedMessage is set to "Yes" and the id, flag and code go to insertUser.
     * location_nearest later reads usertoken and userid from here.
     */
    private void createShared(String TOKEN, String USER_CODE, String userName,String code) {
        preferences.edit().putString("usertoken", TOKEN).apply();
        preferences.edit().putString("userid", USER_CODE).apply();
        preferences.edit().putString("userName", userName).apply();
        preferences.edit().putString("receivedMessage", "Yes").apply();
        dataBaseHelper.insertUser(USER_CODE,"Yes",code);

    }
}
