/*
 * Screen where a signed-in agent submits a new service with a name and a description. onCreate
 * applies the stored language before the layout is inflated. init finds the views and calls
 * assign, which builds the Volley queue, reads the saved agent id and token, and picks the toolbar
 * arrow. onclick then wires the buttons: the submit button checks connectivity and non-empty
 * fields before addService posts a JSON body, and both Volley listeners hide the progress dialog,
 * returning to Home on success.
 */
package com.quariro.amany.target.activities.SellerService;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.quariro.amany.target.activities.Home;
import com.quariro.amany.target.model.AppStatus;
import com.quariro.amany.target.model.progressDialog;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AddService extends AppCompatActivity {

    Toolbar toolbar ;
    EditText edit_serviceName  ,edit_serviceDes;
    Button addService ;

    Locale locale;
    /**
     * Created once in assign and reused for every submission from this screen.
     */
    RequestQueue requestQueue ;
    /**
     * Read once in assign from the "userinfo" preferences; each falls back to "0" when nothing is
     * stored, and they are sent as AgentId and SecretKey.
     */
    String token ,userID ;
    SharedPreferences preferences;
    progressDialog progress ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView so the layout and its strings inflate in the stored
        // language; after it, the screen would keep the previous locale until recreated.
        loadLanguage();

        setContentView(R.layout.activity_add_service);

        init();

        onclick();

    }

    private void init() {

        //Cast
        toolbar = findViewById(R.id.toolbar_newTicket);
        edit_serviceName = findViewById(R.id.serviceName);
        edit_serviceDes = findViewById(R.id.serviceDes);
        addService = findViewById(R.id.addService);


        // assign sets the navigation icon on the toolbar, so the views must already be found here.
        assign();


    }

    private void assign() {


        //Assign
        requestQueue = Volley.newRequestQueue(this);
        preferences = getSharedPreferences("userinfo",MODE_PRIVATE);
        token = preferences.getString("usertoken" , "0");
        userID = preferences.getString("userid" ,"0");
        progress = new progressDialog(this);


        // Only "en" gets the left arrow; any other code, including the "ar" default, gets the
        // right arrow used for right-to-left layouts.
        if (getLangCode().equals("en")){
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        }else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
    }

    private void onclick() {

        addService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Connectivity is checked first, so an offline tap shows notConnect and never
                // reaches field validation.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()){

                    // isEmpty rejects only zero-length text, so a name made of spaces still
                    // passes.
                    if (edit_serviceName.getText().toString().isEmpty() ||
                            edit_serviceDes.getText().toString().isEmpty()){
                        Toast.makeText(AddService.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_LONG).show();
                    }
                    else
                        addService();
                }else {
                    Toast.makeText(AddService.this , getResources().getString(R.string.notConnect) ,Toast.LENGTH_LONG).show();
                }
            }
        });


        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(AddService.this, Home.class);
                // With CLEAR_TOP plus SINGLE_TOP, if a Home instance is already in the back stack,
                // the screens above it (this one included) are finished and that instance receives
                // the intent instead of a new Home being created.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);

            }
        });

    }

    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        String lang_code;
        SharedPreferences sharedpreferences = getSharedPreferences("lang", MODE_PRIVATE);
        // With no saved choice this returns "ar", so a fresh install starts in Arabic.
        lang_code = sharedpreferences.getString("key_lang", "ar");
        return lang_code;
    }

    private void addService() {

        // Shown before the body is built; each listener below hides it again.
        progress.ShowProgressDialog(true);

        JSONObject object = new JSONObject();
        try {
            object.put("AgentId",userID);
            object.put("SecretKey", token);
            object.put("ServiceName", edit_serviceName.getText().toString());
            object.put("ServiceDescription", edit_serviceDes.getText().toString());

        } catch (JSONException e) {
            e.printStackTrace();
            progress.HideProgressDialog();
        }


        // "Success" shows sendreqadd and returns to Home; "Error" shows the server's Message text
        // as is. Any other Response value shows nothing and only hides the dialog, and a missing
        // key throws JSONException, which is caught.
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST,
                "https://www.isp-service.example//api/Agents/AddServices", object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    Log.e("** response" , response.toString());

                    String res = response.getString("Response");
                    if (res.equals("Success")){
                        progress.HideProgressDialog();
                        Toast.makeText(AddService.this, getResources().getString(R.string.sendreqadd), Toast.LENGTH_SHORT).show();

                        Intent intent = new Intent(AddService.this, Home.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);

                    }else if (res.equals("Error")){
                        String msg = response.getString("Message");
                        Toast.makeText(AddService.this, msg, Toast.LENGTH_SHORT).show();
                        progress.HideProgressDialog();

                    }

                    progress.HideProgressDialog();

                } catch (JSONException e) {
                    e.printStackTrace();
                    progress.HideProgressDialog();

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** err" , error.toString());
                progress.HideProgressDialog();

                // Classes are compared exactly, so only a plain TimeoutError gets notConnect, only
                // a plain ServerError gets err_try, and every other error class gets try_again.
                if(error.getClass().equals(TimeoutError.class) ){
                    Toast.makeText(AddService.this , getResources().getString(R.string.notConnect) ,Toast.LENGTH_LONG).show();
                }
                else if (error.getClass().equals(ServerError.class)){
                    Toast.makeText(AddService.this , getResources().getString(R.string.err_try) ,Toast.LENGTH_LONG).show();
                }
                else
                    Toast.makeText(AddService.this , getResources().getString(R.string.try_again) ,Toast.LENGTH_LONG).show();


            }
        });

        // Caching is turned off so each submission is sent to the server.
        objectRequest.setShouldCache(false);
        // A 20000 ms timeout with max retries -1: Volley's retry check (attempt count 1 <= -1)
        // fails at the first timeout, so the POST is never resent automatically.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, -1, 0));
        requestQueue.add(objectRequest);

    }



}
