/*
 * Decides at launch whether the saved session can skip the login form; otherwise it posts the user
 * name and password and acts on the answer. A session counts as confirmed only when
 * receivedMessage is Yes and usertoken is neither the unset default 0 nor x, the value
 * PerformaInquiry writes when the server rejects the secret key. A successful login resets
 * receivedMessage to No, stores the centre data and a fresh privilege set, and hands over to
 * SendCode. Failures become toasts. The saved language is applied before anything is shown.
 */
package com.quariro.amany.target.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.quariro.amany.target.Notification.FCMRegistrationService;
import com.quariro.amany.target.R;
import com.quariro.amany.target.activities.SellerService.CreateNewCenter;
import com.quariro.amany.target.model.AppStatus;
import com.quariro.amany.target.model.progressDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

/**
 * The app's start: a confirmed session goes straight to Home; otherwise the agent logs in and
 * SendCode confirms the SMS code the server sends.
 */
public class Login extends AppCompatActivity {

    EditText userName, password;
    Button login;
    SharedPreferences preferences;
    progressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        String token = preferences.getString("usertoken", "0");
        if (preferences.getString("receivedMessage", "").equals("Yes") && !token.equals("0") && !token.equals("x")) {
            startActivity(new Intent(this, Home.class));
            // finish and return keep Login out of the back stack and stop the rest of onCreate, so
            // no layout is set and no service is started.
            finish();
            return;
        }
        setContentView(R.layout.activity_login);
        // the push token the service stores is sent with the code confirmation
        startService(new Intent(this, FCMRegistrationService.class));
        userName = findViewById(R.id.userName_login);
        password = findViewById(R.id.password_login);
        login = findViewById(R.id.btn_login);
        progressDialog = new progressDialog(this);

        // self-registration of a new centre
        findViewById(R.id.newCenter_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Login.this, CreateNewCenter.class).putExtra("typeOp", "outSystem"));
            }
        });
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: empty fields first, then connectivity. The dialog is shown
                // and the request sent only when both pass, so one of the two response callbacks
                // always hides it.
                if (userName.getText().toString().isEmpty() || password.getText().toString().isEmpty()) {
                    Toast.makeText(Login.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                } else if (!AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    Toast.makeText(Login.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                } else {
                    progressDialog.ShowProgressDialog(false);
                    login(userName.getText().toString(), password.getText().toString());
                }
            }
        });
    }

    /**
     * On "Success" keeps what SendCode sends back with the code (CenterId, IpRecord, push token)
     * and the agent's service privileges, then opens SendCode; on "Error" shows the message.
     */
    private void login(String user, String pass) {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("UserName", user);
            jsonBody.put("Password", pass);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                "https://www.isp-portal.example//api/servicesapi/Login", jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Hidden first so it closes on every outcome, including a reply that fails to
                // parse below.
                progressDialog.HideProgressDialog();
                try {
                    if (response.getString("Status").equals("Success")) {
                        // receivedMessage goes to No so a restart before the code is confirmed
                        // shows this form again instead of Home; FireBaseToken is stored as an
                        // empty string when sharedToken holds no token yet.
                        preferences.edit().putString("CenterId", response.getString("CenterId"))
                                .putString("IpRecord", response.getString("IpRecord"))
                                .putString("FireBaseToken", getSharedPreferences("sharedToken", MODE_PRIVATE).getString("token", ""))
                                .putString("receivedMessage", "No").apply();
                        // If Privileges is missing or malformed, the JSONException skips SendCode,
                        // even though the centre values above have already been applied.
                        savePrivileges(response.getJSONObject("Privileges"));
                        startActivity(new Intent(Login.this, SendCode.class));
                        finish();
                    } else {
                        String message = response.getString("Message");
                        // Only these two known server messages are replaced with localized text;
                        // any other message is shown as the server sent it.
                        if (message.equals("Account Not Found")) {
                            message = getResources().getString(R.string.usernotfound);
                        } else if (message.equals("Suspended Account")) {
                            message = getResources().getString(R.string.user_bloked);
                        }
                        Toast.makeText(Login.this, message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.HideProgressDialog();
                // The comparison is by exact class, so subclasses of these errors fall through to
                // the generic message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(Login.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(Login.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(Login.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // 30-second timeout; with -1 retries Volley makes a single attempt, so a slow login is
        // never posted twice.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, -1, 0f));
        // A new queue per request; this activity keeps none between taps.
        Volley.newRequestQueue(this).add(request);
    }

    // The screens read the entries from "arr_priviliage" and each entry's state through progressDialog.getString.
    private void savePrivileges(JSONObject privileges) throws JSONException {
        // clear() wipes the previous agent's privileges so a right missing from this login does
        // not survive; the editor applies the clear before the puts.
        SharedPreferences.Editor editor = getSharedPreferences("pref_privilage", MODE_PRIVATE).edit().clear();
        Set<String> entries = new HashSet<>();
        // Example: {"A":"yes","B":false} stores A as "yes", B as "false" (getString turns
        // non-strings into text), and the set {A, B}.
        for (Iterator<String> keys = privileges.keys(); keys.hasNext(); ) {
            String entry = keys.next();
            entries.add(entry);
            editor.putString(entry, privileges.getString(entry));
        }
        // The set goes into the same edit as the values, so the entry names and their states are
        // applied together.
        editor.putStringSet("arr_priviliage", entries).apply();
    }

    private void loadLanguage() {
        // Arabic when no language is saved; this runs before the session check, so the redirect to
        // Home already uses it.
        Locale locale = new Locale(getSharedPreferences("lang", Context.MODE_PRIVATE).getString("key_lang", "ar"));
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }
}
