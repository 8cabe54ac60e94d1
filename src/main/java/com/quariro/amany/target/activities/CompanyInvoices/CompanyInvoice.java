/*
 * Lets an agent look up a company invoice by phone number and, on success, hands the returned
 * amounts to CompanyInvoicesPay. onCreate applies the saved language. It then calls init, which
 * binds the views, loads the agent id and key from "userinfo" and swaps the lookup card for a
 * not-available layout when the privilege list disables this service. onClick then wires the
 * toolbar and the enquiry button. The button sends a JSON POST through a Volley queue, locking the
 * phone field and showing a progress dialog until a reply or error comes back. A reply reporting
 * an invalid key logs the agent out.
 */
package com.quariro.amany.target.activities.CompanyInvoices;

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
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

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
import com.quariro.amany.target.activities.Home;
import com.quariro.amany.target.activities.Login;
import com.quariro.amany.target.model.AppStatus;
import com.quariro.amany.target.model.progressDialog;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class CompanyInvoice extends AppCompatActivity {

    Toolbar toolbar;
    EditText phone;
    Button enquiry;
    /**
     * Shared with getInovoice, which writes the reset credentials through it.
     */
    SharedPreferences preferences;
    progressDialog progressDialog;
    RequestQueue requestQueue;
    Locale locale;
    /**
     * Both default to "0" when nothing is stored and are sent unchanged as AgentId and SecretKey.
     */
    String token,userID;
    String serviceID;
    String Turn;
    CardView cardInvoicesCompany;
    LinearLayout layoutNotAvaialable;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_company_invoice);
        // init must come first because onClick attaches listeners to the views it binds.
        init();
        onClick();
    }

    private void init() {
        toolbar=(Toolbar)findViewById(R.id.toolbar_companyInvoices);
        phone=(EditText) findViewById(R.id.phone_company);
        enquiry=(Button)findViewById(R.id.enquiry_invoice);
        layoutNotAvaialable=(LinearLayout)findViewById(R.id.layoutNotAvaialable);
        cardInvoicesCompany=(CardView)findViewById(R.id.cardInvoicesCompany);
        preferences=getSharedPreferences("userinfo", MODE_PRIVATE);
        progressDialog=new progressDialog(CompanyInvoice.this);
        requestQueue= Volley.newRequestQueue(CompanyInvoice.this);
        token=preferences.getString("usertoken","0");
        userID=preferences.getString("userid","0");
        // Only "en" and "ar" set an icon, and any other stored code leaves the toolbar without one
        // here; each getLangCode call reads and logs the preference again, so a non-"en" code is
        // read twice.
        if(getLangCode().equals("en")){
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        }else if(getLangCode().equals("ar")) {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        // show the "not available" layout when the agent lacks this service's privilege
        ArrayList<String> privilegeList = getListFromPreference();
        for (int i = 0; i < privilegeList.size(); i++) {
            // Relies on progressDialog having been created a few lines above.
            Turn = progressDialog.getString(privilegeList.get(i));
            serviceID= privilegeList.get(i).replaceAll("[^0-9]","");

            // Only service "76" with the exact value "false" hides the card and shows the
            // not-available layout; otherwise the card stays visible.
            if (serviceID.equals("76") && Turn.equals("false")) {
                cardInvoicesCompany.setVisibility(View.GONE);
                layoutNotAvaialable.setVisibility(View.VISIBLE);
            }

        }
    }
    private void loadLanguage(){
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config =new Configuration();
        config.locale =locale;
        getResources().updateConfiguration(config,getResources().getDisplayMetrics());
    }

    private String getLangCode(){
        SharedPreferences preferences=getSharedPreferences("lang", Context.MODE_PRIVATE);
        String code=preferences.getString("key_lang","ar");
        Log.e("**code",code);
        return code;

    }
    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent= new Intent(CompanyInvoice.this, Home.class);
                sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(sendIntent);
            }
        });

        enquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, no request is made and the phone field stays editable.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()){
                    // Only an empty field is rejected; text made only of spaces still gets sent.
                    if (phone.getText().toString().isEmpty()){
                        Toast.makeText(CompanyInvoice.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                    }else {
                        // The field is locked before the request. The error path and the
                        // non-success branches unlock it, but the success branch leaves it locked
                        // as it moves to the payment screen.
                        phone.setEnabled(false);
                        progressDialog.ShowProgressDialog(false);
                        getInovoice(phone.getText().toString());
                    }

                }else {
                    Toast.makeText(CompanyInvoice.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }

            }
        });


    }

    private void getInovoice(final String txt_phone) {

        JSONObject json=new JSONObject();
        try {
            json.put("AgentId",userID);
            json.put("SecretKey",token);
            json.put("Phone",txt_phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.POST, "https://www.portal-host.example//api/CompanyInvoices/get", json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("** repsonse",response.toString());
                try {
                    // "Response" is read first; on anything other than "Success", "Message" is
                    // read as well, and a missing key drops into the JSONException catch, which
                    // hides the dialog and unlocks the field.
                    if (response.getString("Response").equals("Success")) {

                        // Each getString throws JSONException when its key is absent, so a success
                        // reply missing any of these seven keys ends in the catch below and does
                        // not open the payment screen.
                        String amountPrices = response.getString("AmountInServiceProvider");
                        String amountInvoice = response.getString("ServiceCost");
                        String amountComesions = response.getString("Commission");
                        String amountTotal = response.getString("EndUserPay");
                        response.getString("WillBeDeducted");
                        response.getString("BalancePayable");
                        response.getString("LasttCredit");

                        // Passes the four amounts as strings, plus the phone number that was
                        // looked up.
                        Intent sendIntent = new Intent(CompanyInvoice.this, CompanyInvoicesPay.class);
                        sendIntent.putExtra("AmountInServiceProvider", amountPrices);
                        sendIntent.putExtra("ServiceCost", amountInvoice);
                        sendIntent.putExtra("Commission", amountComesions);
                        sendIntent.putExtra("EndUserPay", amountTotal);
                        sendIntent.putExtra("phone", txt_phone);
                        startActivity(sendIntent);

                        progressDialog.HideProgressDialog();
                    }else if (response.getString("Message").equals("Invalied SecretKey")){
                        progressDialog.HideProgressDialog();
                        // Credentials are overwritten with "x" rather than removed, so later reads
                        // get "x" and not the "0" default, and the stored credit becomes "0".
                        preferences=getSharedPreferences("userinfo", MODE_PRIVATE);
                        preferences.edit().putString("usertoken","x").apply();
                        preferences.edit().putString("userid","x").apply();
                        preferences.edit().putString("credit","0").apply();
                        Intent intent = new Intent(CompanyInvoice.this, Login.class);
                        // NEW_TASK together with CLEAR_TASK empties the task, so Login becomes its
                        // only activity and Back cannot return here.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);

                    }else {
                        progressDialog.HideProgressDialog();
                        phone.setEnabled(true);
                        // Shows the server's own Message text to the user.
                        Toast.makeText(CompanyInvoice.this, response.getString("Message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.HideProgressDialog();
                    phone.setEnabled(true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every network failure unlocks the field and hides the dialog before a toast
                // picks the message.
                phone.setEnabled(true);
                Log.e("** err api",error.toString());
                progressDialog.HideProgressDialog();
                // Compares exact classes, so a subclass of TimeoutError or ServerError gets the
                // generic try-again message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(CompanyInvoice.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(CompanyInvoice.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(CompanyInvoice.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // Sets a 30000 ms timeout. With a negative retry count, Volley's DefaultRetryPolicy allows
        // no retries, so a slow request fails once after 30 seconds and the 0.0 backoff never
        // applies.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, 0.0f));
        requestQueue.add(jsonObjectRequest);
    }

    public ArrayList<String> getListFromPreference(){
        SharedPreferences settings =  getSharedPreferences("pref_privilage",MODE_PRIVATE);
        Set<String> tempSet = settings.getStringSet("arr_priviliage", null);

        ArrayList<String> list = new ArrayList<String>();
        // With no stored set the list stays empty, init's privilege loop does nothing and the
        // invoice card stays visible.
        if(tempSet != null)
            list = new ArrayList<String>(tempSet);

        return list;

    }



}
