/*
 * Moves credit from the signed-in user to another agent in three steps. confirm posts the entered
 * center id and, on "Success", stores the agent's name and numeric id, shows the name and makes
 * the check button visible. The check button validates the amount and notes, and check then asks
 * the server whether the user has enough credit; on "Done" it shows the pay button. The pay button
 * calls convertCredit through Retrofit with the user id, token, amount, notes and stored agent id.
 * The fields amount, resselerid, token and userID carry data between these steps, and
 * progressDialog is shared by check and pay while confirm uses its own progressDialog2.
 */
package com.quariro.amany.target.activities.SellerService;

import android.app.ProgressDialog;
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

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quariro.amany.target.Network.Service;
import com.quariro.amany.target.R;
import com.quariro.amany.target.activities.Home;
import com.quariro.amany.target.activities.Login;
import com.quariro.amany.target.model.ModelConvertCredit;
import com.quariro.amany.target.model.agents;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class CreditTransfer extends AppCompatActivity {
    /**
     * Log tag used by check().
     */
    String Tag = "frg transfer credit" ;
    EditText value,notes , txt_centerName ;
    TextView status , agentName,enter;
    String token , userID ;
    Button checkCredit , pay,confirm;
    Toolbar toolbar ;
    /**
     * Set by the check button's listener and read again by check and convertCredit.
     */
    Double amount;
    String txt_notes;
    /**
     * progressDialog is created once in init and reused by check and pay; progressDialog2 is
     * created fresh for each confirm press.
     */
    ProgressDialog progressDialog , progressDialog2;
    SharedPreferences preferences;
    Locale locale;
    ArrayList<agents>agents ;
    String name;
    /**
     * The agent's numeric Id from the confirm reply; it stays 0 until a "Success" reply sets it,
     * and convertCredit sends it as text.
     */
    int resselerid ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView so the layout inflates with the stored locale; init must
        // precede onclick because the listeners are attached to views that init looks up.
        loadLanguage();
        setContentView(R.layout.activity_credit_transfer);
        init();
        onclick();

    }

    private void onclick (){
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CreditTransfer.this , Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        checkCredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both the amount and the notes are required; a field holding only spaces counts
                // as filled.
                if (value.getText().toString().isEmpty() || notes.getText().toString().isEmpty())
                {
                    Toast.makeText(CreditTransfer.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();

                }
                else {
                    // parseDouble throws NumberFormatException on input it cannot read, such as
                    // "." or "-". Such input shows a message and no check is sent.
                    try {
                        amount = Double.parseDouble(value.getText().toString());
                    } catch (NumberFormatException e) {
                        Toast.makeText(CreditTransfer.this, getResources().getString(R.string.enterValidAmount), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    txt_notes = notes.getText().toString();
                    progressDialog.setMessage(getResources().getString(R.string.wait));
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    // Neither the back key nor an outside touch can cancel the dialog, so it stays
                    // until a handler in check dismisses it.
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                    check();

                }
                }

        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an exactly empty center field is rejected; any other text, spaces included,
                // is sent as it is.
                if (txt_centerName.getText().toString().equals("")){
                    Toast.makeText(CreditTransfer.this, getResources().getString(R.string.enter_centerName), Toast.LENGTH_SHORT).show();
                }
               else {
                    // A new dialog is made for each press, and confirm's handlers dismiss
                    // whichever dialog this field holds when the reply arrives.
                    progressDialog2 = new ProgressDialog(CreditTransfer.this);
                    progressDialog2.setMessage(getResources().getString(R.string.wait));
                    progressDialog2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog2.show();
                    confirm();
                }
            }
        });

        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pay stays unclickable until convertCredit's response or failure handler enables
                // it again, so a second press cannot send another transfer while one is pending.
                pay.setClickable(false);
                progressDialog.setMessage(getResources().getString(R.string.wait));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                convertCredit();
            }
        });
    }
    /**
     * Posts {"CenterId", "SecretKey", "userid"} as JSON, with CenterId taken from the raw center
     * field text.
     */
    private void confirm (){
        RequestQueue requestQueue = Volley.newRequestQueue(CreditTransfer.this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("CenterId", txt_centerName.getText().toString());
            jsonObject.put("SecretKey", token);
            jsonObject.put("userid", userID);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("**err1", e.toString());
            progressDialog2.dismiss();

        }
        com.android.volley.toolbox.JsonObjectRequest jsonObjectRequest = new com.android.volley.toolbox.JsonObjectRequest(Request.Method.POST, "https://www.credit-portal.example//api/Agents/Get", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("** response", response.toString());
                try {
                    // Only the exact value "Success" is accepted; any other Response value, not
                    // only a token error, takes the logout branch below.
                    String resposeKey = response.getString("Response");

                    if (resposeKey.equals("Success")) {
                        JSONObject data = new JSONObject();
                        // AgentData must hold a string FullName and an int-readable Id; a missing
                        // key throws, and the catch only dismisses the dialog and logs.
                        data = response.getJSONObject("AgentData") ;
                        name = data.getString("FullName");
                        resselerid= data.getInt("Id");
                        agentName.setText(name);
                        // Swaps the center entry for the agent's name and shows the check button;
                        // nothing in this class makes the center field or confirm button visible
                        // again.
                        checkCredit.setVisibility(View.VISIBLE);
                        txt_centerName.setVisibility(View.GONE);
                        confirm.setVisibility(View.GONE);
                        agentName.setVisibility(View.VISIBLE);
                        // The label is a literal, not a string resource, so it stays the same
                        // whichever language is loaded.
                        enter.setText("الوكيل : ");
                        progressDialog2.dismiss();

                    } else {
                        // Overwrites the stored token and user id with "x" and the credit with
                        // "0", so later reads get "x" rather than the "0" default; each value is
                        // applied in its own edit.
                        preferences = CreditTransfer.this.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                        preferences.edit().putString("usertoken","x").apply();
                        preferences.edit().putString("userid","x").apply();
                        preferences.edit().putString("credit","0").apply();
                        Intent intent = new Intent(CreditTransfer.this, Login.class);
                        // NEW_TASK together with CLEAR_TASK starts Login in a fresh task and
                        // removes this activity and the rest of the back stack.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    progressDialog2.dismiss();
                    Log.e("**err2", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog2.dismiss();
                Log.e("**err2", error.toString());
                // The classes are compared exactly, so subclasses of TimeoutError or ServerError
                // get the generic try_again text.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(CreditTransfer.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                }
                else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(CreditTransfer.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(CreditTransfer.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }



            }
        });
        requestQueue.add(jsonObjectRequest);
    }
    private void init (){
        value = findViewById(R.id.value_agent);
        checkCredit = findViewById(R.id.check_transfer);
        pay = findViewById(R.id.pay_transfer);
        status = findViewById(R.id.status_transfer);
        toolbar= findViewById(R.id.toolbar_creditTransfer);
        notes = findViewById(R.id.notes_agent);
        agentName = findViewById(R.id.agentName);
        txt_centerName = findViewById(R.id.centerNum);
        confirm = findViewById(R.id.confirm);
        enter = findViewById(R.id.enter);

        // Created once here and reused by check and pay, each of which sets its message and style
        // before showing it.
        progressDialog = new ProgressDialog(CreditTransfer.this);
        if(getLangCode().equals("en")){
            toolbar.setNavigationIcon(R.drawable.left__arrow);}
        else if (getLangCode().equals("ar"))
        { toolbar.setNavigationIcon(R.drawable.right__arrow);}
        // Missing values default to "0"; after any logout branch they read "x".
        preferences = this.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        token = preferences.getString("usertoken","0");
        userID = preferences.getString("userid","0");
        Log.e("***id***",userID);

    }

    private void check (){
        RequestQueue requestQueue = Volley.newRequestQueue(CreditTransfer.this);
        // The token goes in the URL path, while the user id and amount go in the form body that
        // getParams builds.
        String urlCheck = "https://www.credit-portal.example//api/servicesapi/getCridet/" + token ;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlCheck, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
               // The body is compared together with its surrounding double quote characters, so
               // the server must send Done wrapped in quotes; a bare Done, or any text other than
               // the two matched replies, falls to the not-enough-credit branch.
               if (response.equals("\"Done\"")) {
                    Log.e(Tag,response);
                    status.setVisibility(View.VISIBLE);
                    pay.setVisibility(View.VISIBLE);
                    status.setText(getResources().getString(R.string.enough_credit));
                    // Replacing the check button with pay fixes amount from this point; editing
                    // the value field afterwards does not change what pay sends, although the
                    // notes field is read again at pay time.
                    checkCredit.setVisibility(View.GONE);
                    progressDialog.dismiss();


                }
                else if (response.equals("\"tookeen not found\"")){
                   preferences = CreditTransfer.this.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                   preferences.edit().putString("usertoken","x").apply();
                   preferences.edit().putString("userid","x").apply();
                   preferences.edit().putString("credit","0").apply();
                   Intent intent = new Intent(CreditTransfer.this,Login.class);
                   intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                   startActivity(intent);
                   progressDialog.dismiss();
                }
                else {
                   // Any other reply counts as not enough credit, and the check button stays
                   // visible so the user can try again.
                   Toast.makeText(CreditTransfer.this, R.string.no_enough_credit, Toast.LENGTH_SHORT).show();
                   status.setVisibility(View.VISIBLE);
                   status.setText(getResources().getString(R.string.no_enough_credit));
                   progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(Tag,error.toString());
                Log.e(Tag,error.toString());
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(CreditTransfer.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                }
                else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(CreditTransfer.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(CreditTransfer.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley sends these as a form-encoded POST body.
                HashMap<String, String> hashMap = new HashMap<>();

                hashMap.put("UserId", userID);
                // amount is a Double, so an entry of 50 is sent as "50.0" and 12.5 as "12.5".
                hashMap.put("Amount", amount +"");
                return hashMap;
            }
        };

        requestQueue.add(stringRequest);

    }

    private void loadLanguage() {
        locale = new Locale(getLangCode());
        locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences prefs = getSharedPreferences("lang", Context.MODE_PRIVATE);
        return prefs.getString("key_lang", "ar");
    }

    private void convertCredit(){
        // All five arguments are strings; resselerid is sent as its decimal text, and the notes
        // are read from the field at this moment.
        Service.getService().creatRetrofite().convertCredit(userID,token,amount+"",notes.getText().toString(),resselerid+"")
                .enqueue(new retrofit2.Callback<ModelConvertCredit>() {
                    @Override
                    public void onResponse(Call<ModelConvertCredit> call, retrofit2.Response<ModelConvertCredit> response) {
                        Log.e("** res con",String.valueOf(response.body()));
                         // The dialog is dismissed and pay made clickable again at the start, so
                         // the later dismiss calls in the error branches repeat it.
                         progressDialog.dismiss();
                         pay.setClickable(true);

                        // A non-2xx reply, or a 2xx reply with no body or no status, shows
                        // pleaseTryagain.
                        if (response.isSuccessful()) {
                            if (response.body() != null && response.body().getStatus() != null) {
                                String message = response.body().getStatus();
                                // The status text is compared exactly. A successful status other
                                // than "Done Transformation" or "tookeen not found" is shown.
                                if (message.equals("Done Transformation")) {
                                    Toast.makeText(CreditTransfer.this, message, Toast.LENGTH_SHORT).show();
                                    // On success the user goes to Home with the same flags as the
                                    // toolbar button.
                                    Intent intent = new Intent(CreditTransfer.this, Home.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);

                                }
                                else if (message.equals("tookeen not found")){
                                    preferences = CreditTransfer.this.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                                    preferences.edit().putString("usertoken","x").apply();
                                    preferences.edit().putString("userid","x").apply();
                                    preferences.edit().putString("credit","0").apply();
                                    Intent intent = new Intent(CreditTransfer.this,Login.class);
                                    // This Login start adds no task flags, unlike the logouts in
                                    // check and confirm, so this activity stays on the back stack
                                    // beneath Login.
                                    startActivity(intent);
                                }
                                else {
                                    Toast.makeText(CreditTransfer.this, message, Toast.LENGTH_LONG).show();
                                }

                            } else {
                                progressDialog.dismiss();
                                Toast.makeText(CreditTransfer.this, getResources().getString(R.string.pleaseTryagain), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            progressDialog.dismiss();
                            Toast.makeText(CreditTransfer.this, getResources().getString(R.string.pleaseTryagain), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ModelConvertCredit> call, Throwable t) {
                        Log.e("** err pay", t.toString());
                        progressDialog.dismiss();
                        pay.setClickable(true);
                        // A socket timeout shows the notConnect message.
                        if (t instanceof SocketTimeoutException) {
                            Toast.makeText(CreditTransfer.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                        } else if (t instanceof ServerError) {
                            Toast.makeText(CreditTransfer.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(CreditTransfer.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }


}
