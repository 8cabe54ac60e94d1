/*
 * Collects an account number, a phone number and one of five fixed prices, asks the server for the
 * invoice of that purchase, and on success passes the returned figures to OneCardPay. onCreate
 * applies the saved language. init then finds the views, and assign loads the stored agent id,
 * token, credit and name, fills the price spinner and picks the back arrow. The inquiry button
 * checks connectivity and both fields, disables itself, shows the progress dialog and calls
 * inquiry_OneCard. Only that request's response and error handlers re-enable the button. A
 * rejected secret key wipes the stored credentials and sends the user to Login.
 */
package com.quariro.amany.target.activities.FinancialTransaction;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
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
import com.quariro.amany.target.activities.Login;
import com.quariro.amany.target.model.AppStatus;
import com.quariro.amany.target.model.CustomSpinnerAdapter;
import com.quariro.amany.target.model.progressDialog;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class OneCardInquiry extends AppCompatActivity {
    Toolbar toolbar;
    Spinner spinner_amount;
    CustomSpinnerAdapter customSpinnerAdapter;
    ArrayList<String> arr_amount;
    String centerName = "";
    EditText edit_num, edit_phone;
    Locale locale;
    RequestQueue requestQueue;
    progressDialog progressDialog;
    /**
     * These are filled from the "userinfo" preferences in assign, each defaulting to "0" when
     * unset. amount is set by the inquiry button just before each request.
     */
    String userID , token ,credit,amount;
    SharedPreferences preferences ;
    Button inq;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView so the layout uses the saved locale's resources.
        loadLanguage();
        setContentView(R.layout.activity_one_card_inquiry);
        init();
        onClick();
    }
    private void init(){
        toolbar =(Toolbar)findViewById(R.id.toolbar_onecard);
        spinner_amount=(Spinner)findViewById(R.id.spinner_amount);
        edit_num =(EditText)findViewById(R.id.edit_num);
        edit_phone =(EditText)findViewById(R.id.edit_phone);
        inq=(Button)findViewById(R.id.inq_oneCard);

        assign();
    }
    private void assign(){
        requestQueue = Volley.newRequestQueue(this);
        preferences = getSharedPreferences("userinfo",Context.MODE_PRIVATE);
        token=preferences.getString("usertoken","0");
        userID=preferences.getString("userid","0");
        credit=preferences.getString("credit","0");
        centerName=preferences.getString("userName","0");
        progressDialog = new progressDialog(OneCardInquiry.this);
        // Only "en" and "ar" set an arrow; any other stored code leaves the toolbar without a
        // navigation icon.
        if(getLangCode().equals("en")){
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        }else if(getLangCode().equals("ar")){
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        // setAmount must run before the adapter is built, because the adapter is constructed from
        // arr_amount.
        setAmount();
        customSpinnerAdapter = new CustomSpinnerAdapter(this,arr_amount);
        spinner_amount.setAdapter(customSpinnerAdapter);

    }
    private void onClick(){

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(OneCardInquiry.this,Home.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });
        inq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    // Both fields must be non-empty; nothing else about their content is checked
                    // before sending.
                    if (!edit_num.getText().toString().isEmpty()
                            && !edit_phone.getText().toString().isEmpty()) {
                        progressDialog.ShowProgressDialog(false);
                        // The button stays unclickable until a response or error handler
                        // re-enables it, which blocks repeated taps while a request is pending.
                        inq.setClickable(false);
                        // The selected item id is turned into a price through its string form.
                        // Only ids 0 to 4 assign one; with ids equal to positions, id 2 gives
                        // "550", matching the third label of setAmount.
                        String pos = spinner_amount.getSelectedItemId() + "";
                        int position = Integer.parseInt(pos);
                        if (position ==0)
                            amount = "90";
                        else if (position ==1)
                            amount = "175";
                        else if (position ==2)
                            amount = "550";
                        else if (position ==3)
                            amount = "875";
                        else if (position ==4)
                            amount = "1200";

                        // Service id "27" is fixed for this screen. The arguments go phone first,
                        // then account number, matching the parameter order of inquiry_OneCard.
                        inquiry_OneCard("27", edit_phone.getText().toString(), edit_num.getText().toString() ,amount);
                    }
                    else {
                        Toast.makeText(OneCardInquiry.this,getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(OneCardInquiry.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }
  
    private void  loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }
    private String  getLangCode(){

        SharedPreferences preferences =getSharedPreferences("lang",Context.MODE_PRIVATE);
        String l = preferences.getString("key_lang","ar");
        Log.e("**code", l);
        return l;
    }
    /**
     * Sends a POST whose body holds the stored AgentId and SecretKey with the given ServiceId. The
     * price goes as the shhipping_val query parameter.
     */
    private void inquiry_OneCard(final String serviceID, final String phone, final String num_acc,String shippingValue) {
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        final JSONObject postData = new JSONObject();
        try {
            postData.put("AgentId",userID);
            postData.put("SecretKey",token);
            postData.put("ServiceId",serviceID);
        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.HideProgressDialog();
        }

        String url = "https://www.api-host.example//api/v2/InqueryMobServices/GetInvoce?shhipping_val="+shippingValue;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, postData, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A missing Response or Message key throws JSONException, which the catch
                    // below handles by re-enabling the button and hiding the dialog.
                    String Response = response.getString("Response");
                    String Message = response.getString("Message");
                    // On success the dialog is hidden and the button re-enabled before OneCardPay
                    // opens, so this screen is usable again when the user returns to it.
                    if (Response.equals("Success")) {
                        // getString and getBoolean throw on any missing key, so OneCardPay opens
                        // only when all five fields are present. The provider amount is passed
                        // twice, as Amount and as AmountInServiceProvider.
                        String amountInServiceProvider =response.getString("AmountInServiceProvider");
                        String  serviceCost =response.getString("ServiceCost");
                        String  Commission =response.getString("Commission");
                        String endUserPay=response.getString("EndUserPay");
                        boolean  BalancePayable =response.getBoolean("BalancePayable");
                        Intent intent = new Intent(OneCardInquiry.this , OneCardPay.class);
                        intent.putExtra("Amount",amountInServiceProvider);
                        intent.putExtra("ServiceCost",serviceCost);
                        intent.putExtra("Commission",Commission);
                        intent.putExtra("EndUserPay",endUserPay);
                        intent.putExtra("AmountInServiceProvider",amountInServiceProvider);
                        intent.putExtra("phone",phone);
                        intent.putExtra("serviceID",serviceID);
                        intent.putExtra("BalancePayable",BalancePayable);
                        intent.putExtra("num_acc",num_acc);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        inq.setClickable(true);
                        progressDialog.HideProgressDialog();
                        startActivity(intent);
                    }else if (Response.equals("Error")){
                        // On this exact message, the stored token and id are set to "x" and credit
                        // to "0", then Login opens in a new, cleared task. Any other error message
                        // is shown as a long toast.
                        if(Message.equals("Invalied SecretKey")){
                            preferences = getSharedPreferences("userinfo",Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken","x").apply();
                            preferences.edit().putString("userid","x").apply();
                            preferences.edit().putString("credit","0").apply();
                            Intent i = new Intent(OneCardInquiry.this ,Login.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        }else {
                            Toast.makeText(OneCardInquiry.this,Message,Toast.LENGTH_LONG).show();
                        }
                        // Runs after either error branch, so the button and dialog are reset
                        // whichever way the error was handled.
                        inq.setClickable(true);
                        progressDialog.HideProgressDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    inq.setClickable(true);
                    progressDialog.HideProgressDialog();
                    Log.e("** err Json",e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                inq.setClickable(true);
                progressDialog.HideProgressDialog();
                Log.e("** err inquiry",error.toString());
                // The message is chosen by exact class equality, not instanceof. So only
                // TimeoutError and ServerError themselves get their own text; every other failure,
                // subclasses included, gets the generic try-again text.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(OneCardInquiry.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(OneCardInquiry.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(OneCardInquiry.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // Sets a 30-second timeout with a backoff multiplier of zero; the negative retry count
        // leaves no retry attempts, so the request is sent once.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                -1,
                0.0f));
        requestQueue.add(jsonObjectRequest);
    }
    /**
     * The label order must match the price branches of the inquiry listener, from index 0 for "90"
     * to index 4 for "1200". Adding or reordering labels means changing both places.
     */
    private void setAmount(){
        arr_amount= new ArrayList<>();
        arr_amount.add("OneCard-70 Points - 90 LE");
        arr_amount.add("OneCard-140 Points - 175 LE");
        arr_amount.add("OneCard-440 Points - 550 LE");
        arr_amount.add("OneCard-700 Points - 875 LE");
        arr_amount.add("OneCard-950 Points - 1200 LE");

    }

}
