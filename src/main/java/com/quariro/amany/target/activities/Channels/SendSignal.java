/*
 * Runs a two-step payment for one fixed service: the user enters a number, the activity asks the
 * server for an invoice quote, shows the amounts in a confirmation dialog, and on confirmation
 * posts a payment built from those same amounts. onCreate applies the stored language before
 * inflating the layout, then binds views and reads the stored agent id and token that both
 * requests send. getInvoice fills the shared amount fields from its response and pay reads them
 * back, so pay relies on a successful quote having run first. In both steps, an invalid-key reply
 * wipes the stored credentials and opens Login.
 */
package com.quariro.amany.target.activities.Channels;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.quariro.amany.target.activities.Home;
import com.quariro.amany.target.activities.Login;
import com.quariro.amany.target.model.AppStatus;
import com.quariro.amany.target.model.progressDialog;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SendSignal extends AppCompatActivity {


    Toolbar toolbar;

    Dialog myDialog;
    Button no, yes,btnInq;
    LinearLayout linBill;
    /**
     * Filled only by a successful quote in getInvoice and sent unchanged by pay; they stay null
     * until the first quote succeeds.
     */
    String valueCharge, ServiceCost, Commision, TotalAmount;
    LinearLayout lin_phone;
    SharedPreferences preferences;
    /**
     * token and userID come from the "userinfo" preferences and are put into both request bodies;
     * operationID receives the InvoiceId of a successful payment.
     */
    String  token, userID, operationID;
    progressDialog progressDialog;
    EditText cardNumber;
    /**
     * Sent as ServiceId in both the quote and the payment, so the two requests refer to the same
     * service.
     */
    String ServiceID = "216";
    Locale locale;

    TextView txt_bill, txt_serviceCost, txt_commision, txt_totalCost, txt_phone;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // loadLanguage runs before setContentView so the inflated layout already uses the chosen
        // locale's strings; init must precede onClick because the listeners attach to views that
        // init looks up.
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_send_signal);

        init();
        onClick();
    }

    private void init() {
        toolbar = findViewById(R.id.toolbar_encryptedChannel);
        btnInq = findViewById(R.id.enquirySend);
        cardNumber = findViewById(R.id.cardNumber);


        // assign reads the toolbar found just above, so it must run after the findViewById calls.
        assign();
    }


    private void assign() {

        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        // Missing entries come back as "0" and are still sent as-is in the request bodies.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");

        // Only the "en" code gets the left arrow; every other code, including the default "ar",
        // gets the right arrow.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        // Created once here; every later show and hide call from the listeners and request
        // callbacks goes through this instance.
        progressDialog = new progressDialog(this);
    }

    private void onClick() {

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SendSignal.this, ChanelCategory.class);
                // CLEAR_TOP with CLEAR_TASK asks the system to drop the activities above the
                // category screen instead of stacking a new copy on top.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });
        btnInq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Connectivity is checked before anything else; when offline only a toast appears
                // and no request is made.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {

                    // Only emptiness is checked here; any other text is accepted and later sent as
                    // the customer's number.
                    if (cardNumber.getText().toString().isEmpty()) {

                        Toast.makeText(SendSignal.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();

                    } else {
                        // The spinner stays up until a getInvoice callback hides it, either on an
                        // error path or as soon as a quote succeeds.
                        progressDialog.ShowProgressDialog(true);
                        getInvoice();

                    }


                }else
                    Toast.makeText(SendSignal.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_LONG).show();


            }
        });


    }



    private void getInvoice() {
        // A new request queue is created for every quote rather than shared across calls.
        RequestQueue queue = Volley.newRequestQueue(this);

        JSONObject jsonBody = new JSONObject();
        try {

            jsonBody.put("AgentId", userID);
            jsonBody.put("SecretKey", token);
            jsonBody.put("ServiceId", ServiceID);


        } catch (JSONException e) {
            e.printStackTrace();

            progressDialog.HideProgressDialog();
            btnInq.setClickable(true);
            cardNumber.setEnabled(true);

        }
        // The quote body carries only agent id, key and service id; the entered number first
        // leaves the device in pay.
        final JsonObjectRequest jsonObjectRequest3 = new JsonObjectRequest(Request.Method.POST, "https://www.payhub.example//api/v2/InqueryMobServices/GetInvoce", jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The top-level "Response" string selects the branch: "Success" opens the
                    // confirmation dialog and "Error" reads the accompanying message.
                    String res=response.getString("Response");

                    if (res.equals("Success")) {

                        progressDialog.HideProgressDialog();
                       // Amounts are kept as the exact strings the server returned, so pay echoes
                       // them back without reformatting.
                       valueCharge = response.getString("AmountInServiceProvider");
                        ServiceCost = response.getString("ServiceCost");
                        Commision = response.getString("Commission");
                        TotalAmount = response.getString("EndUserPay");

                        // Payment is allowed only when the credit is strictly greater than
                        // EndUserPay; for example credit 100 and total 100 gives false, and the
                        // confirm button is hidden.
                        Boolean isNotNull = (Double.valueOf(response.getDouble("LasttCredit")) > Double.parseDouble(TotalAmount) ? true : false);


                        // A fresh dialog is built for each successful quote, and the yes and no
                        // fields are rebound to its buttons.
                        myDialog = new Dialog(SendSignal.this);
                        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        myDialog.setContentView(R.layout.diaolg_aircharge);

                        txt_bill = myDialog.findViewById(R.id.passport_bill);
                        txt_commision = myDialog.findViewById(R.id.passport_commision);
                        txt_serviceCost = myDialog.findViewById(R.id.passport_serviceCost);
                        txt_totalCost = myDialog.findViewById(R.id.passport_totalCost);
                        txt_phone = myDialog.findViewById(R.id.phone_number_air);

                        lin_phone = myDialog.findViewById(R.id.lin_phone);
                        // The phone row of this shared layout is hidden, leaving only the amount
                        // rows visible.
                        lin_phone.setVisibility(View.GONE);

                        yes = myDialog.findViewById(R.id.yes);
                        no = myDialog.findViewById(R.id.no);

                        linBill=myDialog.findViewById(R.id.linBill);


                        txt_bill.setText(valueCharge);
                        txt_commision.setText(Commision);
                        txt_serviceCost.setText(ServiceCost);
                        txt_totalCost.setText(TotalAmount);
                        txt_phone.setVisibility(View.VISIBLE);


                        // The dialog is shown first and then adjusted, so on low credit the
                        // confirm button disappears from an already visible dialog.
                        myDialog.show();

                        // With too little credit the only way out is the relabelled cancel button;
                        // the form is re-enabled so another number can be quoted.
                        if (isNotNull == false) {
                            yes.setVisibility(View.GONE);
                            no.setText(getResources().getString(R.string.notenough_credit));

                            btnInq.setClickable(true);
                            cardNumber.setEnabled(true);
                            progressDialog.HideProgressDialog();
                        }


                        yes.setOnClickListener(new View.OnClickListener() {
                            @Override

                            public void onClick(View v) {


                                // Connectivity is checked again because the user may confirm long
                                // after the quote arrived.
                                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {

                                    progressDialog.ShowProgressDialog(false);

                                    // The field is read at tap time, so the number sent is
                                    // whatever it holds at that moment, not necessarily the one
                                    // typed before the quote.
                                    pay(cardNumber.getText().toString());

                                } else
                                    Toast.makeText(SendSignal.this,
                                            getResources().getString(R.string.notConnect_internet)
                                            , Toast.LENGTH_SHORT).show();

                            }
                        });


                        no.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Cancel closes the dialog and re-enables the form without
                                // contacting the server.
                                myDialog.dismiss();

                                btnInq.setClickable(true);
                                cardNumber.setEnabled(true);
                            }
                        });


                    } else if (res.equals("Error")) {

                        String msg = response.getString("Message");


                        // The message is compared exactly, including the trailing space, so any
                        // other wording is shown as an ordinary toast.
                        if (msg.equals("Invalied SecretKey ")) {

                            // Session no longer valid: clear stored credentials and go back to login
                            preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                            // Each credential is overwritten with a marker value through three
                            // separate apply calls instead of being removed.
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();

                            // Here Login is started without clearing flags, so this screen stays
                            // on the back stack below it.
                            Intent intent = new Intent(SendSignal.this, Login.class);
                            startActivity(intent);
                        } else {
                            Toast.makeText(SendSignal.this, msg, Toast.LENGTH_SHORT).show();
                            progressDialog.HideProgressDialog();

                            btnInq.setClickable(true);
                            cardNumber.setEnabled(true);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                    progressDialog.HideProgressDialog();
                    btnInq.setClickable(true);
                    cardNumber.setEnabled(true);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                progressDialog.HideProgressDialog();
                btnInq.setClickable(true);
                cardNumber.setEnabled(true);

                // Error classes are compared exactly, so subclasses of these types fall through to
                // the generic try-again message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(SendSignal.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(SendSignal.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(SendSignal.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }


            }
        });

        // Each attempt waits up to 20000 ms with a backoff multiplier of zero.
        jsonObjectRequest3.setRetryPolicy(new DefaultRetryPolicy(20000,
                -1,
                0.0f));
        queue.add(jsonObjectRequest3);
    }


    /**
     * Sends the quoted amounts together with the given number; success shows a confirmation and
     * returns to Home with the task cleared.
     */
    public void pay(String cardNo) {

        RequestQueue queue = Volley.newRequestQueue(this);
        JSONObject jsonBody = new JSONObject();
        try {


            jsonBody.put("AgentId", userID);
            jsonBody.put("SecretKey", token);
            jsonBody.put("ServiceId", ServiceID);
            // The same entered number fills Phone, CustomerPhone and CustomerName.
            jsonBody.put("Phone", cardNo);
            jsonBody.put("CustomerPhone", cardNo);
            jsonBody.put("AmountInServiceProvider", valueCharge);
            // ActualAmount carries the end-user total from the quote, while
            // AmountInServiceProvider carries the provider amount.
            jsonBody.put("ActualAmount", TotalAmount);
            jsonBody.put("Commission", Commision);
            jsonBody.put("CustomerName", cardNo);

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("** err json", e.toString());
            progressDialog.HideProgressDialog();
        }
        final JsonObjectRequest jsonObjectRequest4 = new JsonObjectRequest(Request.Method.POST, "https://www.payhub.example//api/PaymentMobServices/PayInvoice", jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    String res = response.getString("Response");

                    if (res.equals("Success")) {

                        operationID = response.getString("InvoiceId");


                        progressDialog.HideProgressDialog();
                        Toast.makeText(SendSignal.this, R.string.paiddone, Toast.LENGTH_LONG).show();


                        // Clearing flags make Home the new base screen once the payment succeeds.
                        Intent intent = new Intent(SendSignal.this, Home.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);


                    } else if (res.equals("Error")) {

                        String msg = response.getString("Message");

                        if (msg.equals("Invalied SecretKey ")) {

                            // Session no longer valid: clear stored credentials and go back to login
                            preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();

                            Intent intent = new Intent(SendSignal.this, Login.class);
                            // NEW_TASK is added here alongside CLEAR_TASK, which the platform
                            // applies only together with NEW_TASK, so the stack is emptied before
                            // Login opens.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } else {
                            // Other server errors are shown verbatim and only the spinner is
                            // hidden, leaving the confirmation dialog open.
                            Toast.makeText(SendSignal.this, msg, Toast.LENGTH_SHORT).show();
                            progressDialog.HideProgressDialog();
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("** err json", e.toString());
                    progressDialog.HideProgressDialog();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // The error listener hides the spinner and logs the error before choosing a
                // message by error type.
                progressDialog.HideProgressDialog();

                Log.e("** err pay", error.toString());
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(SendSignal.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(SendSignal.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(SendSignal.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });

        // Payment gets a longer per-attempt timeout of 50000 ms, with the same zero backoff
        // multiplier as the quote.
        jsonObjectRequest4.setRetryPolicy(new DefaultRetryPolicy(50000,
                -1,
                0.0f));
        queue.add(jsonObjectRequest4);

    }


    /**
     * The stored code becomes both the JVM default locale and this activity's resource
     * configuration, so later string lookups use it.
     */
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    /**
     * The language lives in its own "lang" preferences file under "key_lang", and defaults to "ar"
     * when it has never been set.
     */
    private String getLangCode() {
        SharedPreferences sp = getSharedPreferences("lang", MODE_PRIVATE);
        return sp.getString("key_lang", "ar");
    }
}
