/*
 * Lets the user pick a duration, a limitation and a speed from JSON arrays passed in the launching
 * intent, then posts those choices with the stored agent id and token to a GetStep3 endpoint. On
 * success it opens PayUpDown with the returned dates and invoice figures. onCreate applies the
 * saved language, inflates the layout, then runs init, assign, getIntentData and setSpinnerData in
 * that chain before onClick wires the listeners. Intent values and preference values sit in fields
 * that the click handler, getStep3 and its Volley listeners all read. The click handler fills the
 * selected* fields, which the request body and the next intent both use.
 */
package com.quariro.amany.target.activities.InternetBills.UpDown;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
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
import com.quariro.amany.target.model.CustomSpinnerAdapter;
import com.quariro.amany.target.model.SpeedModel;
import com.quariro.amany.target.model.api;
import com.quariro.amany.target.model.progressDialog;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpDownStep3 extends AppCompatActivity {
    Toolbar toolbar;
    Spinner spinnerDuration,spinnerLimitation,spinnerSpeed;
    Button btnDetails;
    TextView textViewPromotion;
    /**
     * The first six come from intent extras. userID and token come from the "userinfo"
     * preferences. The selected* values are SpeedModel values fixed when the details button is
     * clicked.
     */
    String CustomerPhone,CustomerName,keyPromotion,valuePromotion,AccountNumber,
            speedValue,userID,token,selectedDuration,selectedSpeed,selectedLimit;
    RequestQueue requestQueue;
    progressDialog progressDialog;
    SharedPreferences preferences;
    api api;
    /**
     * The string lists hold the Keys shown in each spinner. The SpeedModel lists are built in the
     * same loop, so index i in both refers to the same JSON item.
     */
    ArrayList<String>arraytDuration,arrayLimit,arraySpeed;
     ArrayList<SpeedModel>arrayListDuration,arrayListLimit,arrayListSpeed;
    Locale locale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout inflates with resources for the saved language.
        loadLanguage();
        setContentView(R.layout.activity_up_down_step3);
        init();
        onClick();
    }

    private void init(){
        toolbar=findViewById(R.id.toolbar_upDown);
        spinnerDuration=findViewById(R.id.spiner_duration);
        spinnerLimitation=findViewById(R.id.spiner_limit);
        spinnerSpeed=findViewById(R.id.spiner_speed);
        btnDetails=findViewById(R.id.details_step);

        textViewPromotion=findViewById(R.id.valuePromotion);

        assign();

    }

    private void assign(){

        progressDialog=new progressDialog(this);
        requestQueue= Volley.newRequestQueue(this);
        api=new api(this);
        preferences=getSharedPreferences("userinfo",MODE_PRIVATE);
        // A missing entry yields "0" for both token and user id, and that value is sent as is.
        token=preferences.getString("usertoken","0");
        userID=preferences.getString("userid","0");


        // Arabic, which is also the default language code, gets the right-pointing back arrow.
        // Every other language gets the left-pointing one.
        if(getLangCode().equals("ar")){
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }else {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        }
getIntentData();

    }

    private void getIntentData() {
        CustomerPhone=getIntent().getStringExtra("CustomerPhone");
        CustomerName=getIntent().getStringExtra("CustomerName");
        keyPromotion=getIntent().getStringExtra("keyPromotion");
        valuePromotion=getIntent().getStringExtra("valuePromotion");
        AccountNumber=getIntent().getStringExtra("AccountNumber");
        speedValue=getIntent().getStringExtra("speedValue");
        Log.e("*** pre",keyPromotion);
        Log.e("*** speedV",speedValue);
        // The promotion key is shown, while valuePromotion is the one later sent to the server.
        textViewPromotion.setText(keyPromotion);
        setSpinnerData();
    }

    /**
     * Repeats one pattern for speed, limitation and duration. Each pattern parses an extra into
     * the two parallel lists and then binds the key list to its spinner. For example,
     * [{"Key":"A","Value":"1"},{"Key":"B","Value":"2"}] shows A and B, and the SpeedModel list
     * keeps values 1 and 2 at the same positions.
     */
    private void setSpinnerData() {

        try {
            String data_speed = getIntent().getStringExtra("Adsl_Speed");
            JSONArray jsonArray1 = new JSONArray(data_speed);
            Log.e("** Adsl_Speed", jsonArray1.toString());

            arrayListSpeed = new ArrayList<>(jsonArray1.length());
            arraySpeed = new ArrayList<>(jsonArray1.length());

            // An object that lacks "Key" or "Value" ends the loop through the catch. Items read
            // before it stay, and the failing item is added to neither list, so both lists keep
            // the same length.
            for (int i = 0; i < jsonArray1.length(); i++) {
                SpeedModel response = new SpeedModel();
                JSONObject jsonObject1 = (JSONObject) jsonArray1.get(i);
                response.setKey(jsonObject1.getString("Key"));
                response.setValue(jsonObject1.getString("Value"));

                arrayListSpeed.add(response);
                arraySpeed.add(jsonObject1.getString("Key"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("** err", e.toString());
        }

        // The adapter is built even when parsing failed, using whatever the key list holds at that
        // point.
        CustomSpinnerAdapter customSpinnerAdapter = new CustomSpinnerAdapter(this, arraySpeed);
        spinnerSpeed.setAdapter(customSpinnerAdapter);

        try {
            String data_Limit = getIntent().getStringExtra("Adsl_Limitation");
            JSONArray jsonArray1 = new JSONArray(data_Limit);

            arrayListLimit = new ArrayList<>(jsonArray1.length());
            arrayLimit = new ArrayList<>(jsonArray1.length());

            for (int i = 0; i < jsonArray1.length(); i++) {
                SpeedModel response = new SpeedModel();
                JSONObject jsonObject1 = (JSONObject) jsonArray1.get(i);
                response.setKey(jsonObject1.getString("Key"));
                response.setValue(jsonObject1.getString("Value"));

                arrayListLimit.add(response);
                arrayLimit.add(jsonObject1.getString("Key"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        CustomSpinnerAdapter customSpinnerAdapter1 = new CustomSpinnerAdapter(this, arrayLimit);
        spinnerLimitation.setAdapter(customSpinnerAdapter1);


        try {
            String data_Duration = getIntent().getStringExtra("Adsl_Duration");
            JSONArray jsonArray2 = new JSONArray(data_Duration);

            arrayListDuration = new ArrayList<>(jsonArray2.length());
            arraytDuration = new ArrayList<>(jsonArray2.length());

            for (int i = 0; i < jsonArray2.length(); i++) {
                SpeedModel response = new SpeedModel();
                JSONObject jsonObject = (JSONObject) jsonArray2.get(i);
                response.setKey(jsonObject.getString("Key"));
                response.setValue(jsonObject.getString("Value"));

                arrayListDuration.add(response);
                arraytDuration.add(jsonObject.getString("Key"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        CustomSpinnerAdapter customSpinnerAdapter2 = new CustomSpinnerAdapter(this, arraytDuration);
        spinnerDuration.setAdapter(customSpinnerAdapter2);



        Log.e("** Adsl_Speed", arraySpeed.toString());
        Log.e("** Adsl_Limitation", arrayLimit.toString());
        Log.e("** Adsl_Duration", arraytDuration.toString());




    }

    private void onClick(){

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(UpDownStep3.this, Internet_bills_categories.class);
                // Returns to the categories screen with the flags asking for the existing activity
                // stack to be cleared.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        btnDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The connectivity check runs first, so offline clicks only show a toast and never
                // touch the spinners.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {


                    // Treats the spinner's selected item id as an index into the matching
                    // SpeedModel list, which assumes the adapter's item ids equal positions. A
                    // negative id means nothing is selected and becomes the "-1" marker. The long
                    // id goes through a string so Integer.parseInt can turn it into an int index.
                    selectedDuration=spinnerDuration.getSelectedItemId()<0?"-1":arrayListDuration.get(Integer.parseInt(spinnerDuration.getSelectedItemId()+"")).getValue();
                    selectedLimit=spinnerLimitation.getSelectedItemId()<0?"-1":arrayListLimit.get(Integer.parseInt(spinnerLimitation.getSelectedItemId()+"")).getValue();
                    selectedSpeed=spinnerSpeed.getSelectedItemId()<0?"-1":arrayListSpeed.get(Integer.parseInt(spinnerSpeed.getSelectedItemId()+"")).getValue();

                    // Checks run in the order duration, limit, speed, so only the first missing
                    // choice is reported. A server Value that is literally "-1" is treated the
                    // same as no selection.
                    if(selectedDuration.equals("-1")){
                        Toast.makeText(UpDownStep3.this,getResources().getString(R.string.NoSelectedDuration),Toast.LENGTH_LONG).show();
                    }else if(selectedLimit.equals("-1")){
                        Toast.makeText(UpDownStep3.this,getResources().getString(R.string.NoSelectedLimit),Toast.LENGTH_LONG).show();
                    }else if(selectedSpeed.equals("-1")){
                        Toast.makeText(UpDownStep3.this,getResources().getString(R.string.NoSelectedSpeed),Toast.LENGTH_LONG).show();
                    }else {
                        // The dialog is shown before the request is queued. It is hidden by the
                        // error listener, before the payment screen opens, by the other message
                        // branch or on a parse error.
                        progressDialog.ShowProgressDialog(false);
                        getStep3();
                    }


                } else {
                    Toast.makeText(UpDownStep3.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_LONG).show();
                }

            }
        });


    }


    private void loadLanguage() {
        // Sets both the JVM default locale and the resource configuration. The Configuration is
        // new, so only its locale is set before it replaces the current one.
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }
    private String getLangCode(){
        SharedPreferences prefs =getSharedPreferences("lang",MODE_PRIVATE);
        // Falls back to "ar" when no language has been saved.
        return prefs.getString("key_lang", "ar");

    }

    private void getStep3(){
        // Every value is put as a string. A JSONException here is only printed, and the request
        // still goes out with whatever fields were added before it.
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("CustomerPhone",CustomerPhone);
            jsonObject.put("AgentId",userID);
            jsonObject.put("Secretkey",token);
            jsonObject.put("SpeedValue",speedValue);
            jsonObject.put("PromotionValue",valuePromotion);
            jsonObject.put("Adsl_Duration",selectedDuration);
            jsonObject.put("Adsl_Limitation",selectedLimit);
            jsonObject.put("Adsl_Speed",selectedSpeed);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://www.isp-portal.example//api/UpgradDowngrad/GetStep3", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("** response",response.toString());
                try {
                    // The status lives in a nested "Response" object. The dates and invoice data
                    // are read from the top level of the same reply.
                    JSONObject jsonObject1=response.getJSONObject("Response");

                    String RequestState=jsonObject1.getString("RequestState");
                    String Message=jsonObject1.getString("Message");
                    // Message is tested before RequestState, so the "503" branch is reached only
                    // when Message is not "Success".
                    if(Message.equals("Success")) {
                         // Any missing key from here on throws JSONException before the intent is
                         // started. The catch below then hides the dialog without telling the
                         // user.
                         String StartDate=response.getString("StartDate");
                         String EndDate=response.getString("EndDate");

                         JSONObject jsonObject2=response.getJSONObject("InvoiceDetails");
                            String ServiceCost=jsonObject2.getString("ServiceCost");
                            String Commission=jsonObject2.getString("Commission");
                            String EndUserPay=jsonObject2.getString("EndUserPay");
                            String AmountInServiceProvider=jsonObject2.getString("AmountInServiceProvider");
                            // getBoolean also accepts the strings "true" and "false", and the
                            // result is passed on as a boolean extra.
                            Boolean BalancePayable=jsonObject2.getBoolean("BalancePayable");


                            Intent intent = new Intent(UpDownStep3.this, PayUpDown.class);
                            intent.putExtra("StartDate",StartDate);
                            intent.putExtra("EndDate",EndDate);
                            intent.putExtra("ServiceCost",ServiceCost);
                            intent.putExtra("Commission",Commission);
                            intent.putExtra("EndUserPay",EndUserPay);
                            intent.putExtra("AmountInServiceProvider",AmountInServiceProvider);
                            intent.putExtra("BalancePayable",BalancePayable);
                            intent.putExtra("CustomerName",CustomerName);
                            intent.putExtra("CustomerPhone",CustomerPhone);
                            intent.putExtra("AccountNumber",AccountNumber);
                            intent.putExtra("valuePromotion",valuePromotion);
                            // The chosen speed Value goes as valueSpeed. The speedValue received
                            // from the previous step is forwarded separately under its own name.
                            intent.putExtra("valueSpeed",selectedSpeed);
                            intent.putExtra("valueDuration",selectedDuration);
                            intent.putExtra("valueLimit",selectedLimit);
                            intent.putExtra("speedValue",speedValue);
                            // Back from the payment screen returns here, so the dialog is hidden
                            // first.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            progressDialog.HideProgressDialog();
                            startActivity(intent);


                    }else if(RequestState.equals("503")){
                        // session rejected: clear stored credentials and go back to login
                        preferences=getSharedPreferences("userinfo",MODE_PRIVATE);
                        // Each preference change is committed through its own editor. Setting "x"
                        // rather than removing the entries means getString later returns "x", not
                        // the "0" default.
                        preferences.edit().putString("usertoken","x").apply();
                        preferences.edit().putString("userid","x").apply();
                        preferences.edit().putString("credit","0").apply();
                        Intent intent=new Intent(UpDownStep3.this,Login.class);
                        // NEW_TASK is combined with CLEAR_TASK so the login screen starts in a
                        // fresh task with the old screens removed.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {

                            Toast.makeText(UpDownStep3.this,Message,Toast.LENGTH_SHORT).show();

                        // The 503 branch leaves the screen without hiding the dialog.
                        progressDialog.HideProgressDialog();
                    }
                } catch (JSONException e) {
                    // Covers a missing "Response", "RequestState" or "Message" as well as failures
                    // in the success branch. In each case the dialog is hidden and nothing else
                    // happens.
                    e.printStackTrace();
                    progressDialog.HideProgressDialog();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.HideProgressDialog();
                Log.e("** err step3",error.toString());
                // Compares exact classes, so subclasses of these errors fall through to the final
                // branch. For example, a NoConnectionError shows try_again rather than notConnect.
                if(error.getClass().equals(TimeoutError.class)){
                    Toast.makeText(UpDownStep3.this,getResources().getString(R.string.notConnect),Toast.LENGTH_LONG).show();
                }else if(error.getClass().equals(ServerError.class)){
                    Toast.makeText(UpDownStep3.this,getResources().getString(R.string.err_try),Toast.LENGTH_LONG).show();
                }else {
                    Toast.makeText(UpDownStep3.this,getResources().getString(R.string.try_again),Toast.LENGTH_LONG).show();
                }
            }
        });

        // Uses a 50000 ms timeout. With a maximum retry count of -1, the first retry check already
        // exceeds the limit, so a timed-out request is never resent and goes straight to the error
        // listener.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, -1, 0.0f));
        requestQueue.add(jsonObjectRequest);
    }

}
