/*
 * Lets an agent pick a new mobile line for the carrier named by the "key_card" extra, confirm its
 * cost and order it. On start, getLines asks the server for the free numbers and price figures; it
 * fills the spinner and stores the figures in fields. A tap on the request button records the
 * chosen line's Id and opens detailsDialog, which shows those stored figures. Confirming calls
 * requestLine, which POSTs the order with the form fields and the stored login. The language must
 * be applied before the layout is inflated, and the list must have loaded before a line can be
 * requested.
 */
package com.quariro.amany.target.activities.BuyLines;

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
import android.widget.Spinner;
import android.widget.TextView;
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
import com.quariro.amany.target.model.AppStatus;
import com.quariro.amany.target.model.CustomSpinnerAdapter;
import com.quariro.amany.target.model.LineData;
import com.quariro.amany.target.model.progressDialog;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyLines extends AppCompatActivity {

    Toolbar toolbar;
    Spinner spinnerLines;
    Button btnReqLine, btnCancel, btnDone;
    EditText editClientName, editNationalNum, editSerial;
    ArrayList<LineData> arrListLineData;
    ArrayList<String> arrayStingLineData;
    RequestQueue requestQueue;
    SharedPreferences preferences;
    CustomSpinnerAdapter customSpinnerAdapter;
    /**
     * Read from the "userinfo" preferences in assign(); they fall back to "0" when nothing is
     * stored and are sent as-is in both requests.
     */
    String token, userID;
    /**
     * Carrier key from the launching intent, used as the last path segment of the line-list URL.
     */
    private String company;
    /**
     * Id of the line chosen in the spinner, set when the request button is tapped and sent as
     * NumberId by requestLine.
     */
    String selectedNumberID = "";
    /**
     * Filled by a successful getLines response and shown unparsed as text in the confirmation
     * dialog.
     */
    String EndUserPay, Price, Commission, ServiceCost;
    TextView textEndPay, textPrice, txtCommission, textServiceCost;
    /**
     * Taken from the list response; when false the request button is hidden, so no order can
     * start.
     */
    Boolean BalancePayable;
    progressDialog progressDialog;
    CardView cardLines;
    Dialog dialog;
    LinearLayout linProgress;
    Locale locale;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView so the layout and its strings are inflated in the stored
        // language.
        loadLanguage();
        setContentView(R.layout.activity_buy_lines);
        init();
        onClick();
    }

    private void init() {
        editClientName = findViewById(R.id.clientName);
        editNationalNum = findViewById(R.id.nationalID);
        editSerial = findViewById(R.id.serial);
        spinnerLines = findViewById(R.id.spinnerLines);
        btnReqLine = findViewById(R.id.btnReqLine);
        toolbar = findViewById(R.id.toolbar_buyLines);
        linProgress = findViewById(R.id.linProgress);
        cardLines = findViewById(R.id.cardLines);
        assign();
    }

    private void assign() {
        // "en" gets the left arrow; any other code, including the default "ar", gets the right
        // one.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        company = getIntent().getStringExtra("key_card");
        requestQueue = Volley.newRequestQueue(this);
        progressDialog = new progressDialog(this);

        // When offline, no request is made and only a toast is shown; the screen keeps its
        // layout's initial state.
        if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
            getLines();
        } else {
            Toast.makeText(this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_LONG).show();
        }

    }

    private void onClick() {
        btnReqLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    // All three fields must be non-empty; the text is not trimmed, so a field
                    // holding only spaces passes.
                    if (!editClientName.getText().toString().isEmpty() && !editNationalNum.getText().toString().isEmpty() && !editSerial.getText().toString().isEmpty()) {
                        // The spinner's selected item id is used as an index into arrListLineData,
                        // which holds the lines in the same order as the spinner's strings; the
                        // long id is turned into an int by way of a string.
                        selectedNumberID = arrListLineData.get(Integer.parseInt(spinnerLines.getSelectedItemId() + "")).getId();
                        detailsDialog();
                    } else {
                        Toast.makeText(BuyLines.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(BuyLines.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_LONG).show();
                }
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation starts the carrier list again instead of just finishing this
                // screen.
                Intent intent = new Intent(BuyLines.this, CategoryBuyLines.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    private void getLines() {
        // The user id, token and carrier key are joined into the path without encoding.
        String url_lines = "https://www.service-host.example//api/InqueryMobServices/GetNewLineMobileNumbers/" + userID + "/" + token + "/" + company;
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.GET, url_lines, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.e("** res", response.toString());
                    String Response, Message;
                    Response = response.getString("Response");
                    Message = response.getString("Message");
                    // Only the exact string "Success" counts; any other value goes to the Message
                    // branch.
                    if (Response.equals("Success")) {
                        // The price fields are read before the Data array, so a missing key throws
                        // and lands in the catch below, which only logs and leaves the progress
                        // view showing.
                        Price = response.getString("Price");
                        Commission = response.getString("Commission");
                        EndUserPay = response.getString("EndUserPay");
                        BalancePayable = response.getBoolean("BalancePayable");
                        ServiceCost = response.getString("ServiceCost");

                        JSONArray jsonArray = response.getJSONArray("Data");
                        // Both lists are rebuilt on every response and grow in step, so index i in
                        // one matches index i in the other.
                        arrayStingLineData = new ArrayList<>();
                        arrListLineData = new ArrayList<>();
                        // No free numbers: the form card and the progress view are hidden and a
                        // toast explains why.
                        if (jsonArray.length() == 0) {
                            cardLines.setVisibility(View.GONE);
                            linProgress.setVisibility(View.GONE);
                            Toast.makeText(BuyLines.this, getResources().getString(R.string.noLines), Toast.LENGTH_LONG).show();
                        } else {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                LineData lineData = new LineData();
                                lineData.setId(jsonObject.getString("Id"));
                                lineData.setCompanyType(jsonObject.getString("CompanyType"));
                                lineData.setNumber(jsonObject.getString("Number"));
                                arrListLineData.add(lineData);
                                arrayStingLineData.add(jsonObject.getString("Number"));
                            }
                            customSpinnerAdapter = new CustomSpinnerAdapter(BuyLines.this, arrayStingLineData);
                            spinnerLines.setAdapter(customSpinnerAdapter);
                            // The button is first shown, then hidden again when BalancePayable is
                            // false, so the order of these steps matters.
                            btnReqLine.setVisibility(View.VISIBLE);
                            linProgress.setVisibility(View.GONE);
                            if (!BalancePayable){
                                btnReqLine.setVisibility(View.GONE);
                            }
                        }

                    } else {
                        // Session is no longer valid: clear the stored credentials
                        if (Message.contains("Invalied SecretKey")) {
                            // In this branch no toast appears; the stored token and user id become
                            // "x" and the credit becomes "0", so later requests send "x".
                            linProgress.setVisibility(View.GONE);
                            preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                        } else {
                            linProgress.setVisibility(View.GONE);
                        Toast.makeText(BuyLines.this, response.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("** err try", response.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** err", error.toString());
                linProgress.setVisibility(View.GONE);
                cardLines.setVisibility(View.GONE);
                // The error's exact class is compared, so a timeout gets the connection message, a
                // server error its own message, and every other error, subclasses included, the
                // generic one.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(BuyLines.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(BuyLines.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(BuyLines.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // 10000 ms timeout, a retry count of -1 and a backoff multiplier of 0, so Volley makes a
        // single attempt and does not resend.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, -1, 0));
        requestQueue.add(objectRequest);
    }

    private void loadLanguage() {
        // Sets the JVM default locale and pushes a new Configuration holding only this locale into
        // the app resources, which later getString calls use.
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", MODE_PRIVATE);
        // Falls back to "ar" when no language has been saved.
        return preferences.getString("key_lang", "ar");
    }

    private void detailsDialog() {
        // A fresh dialog is built on every request tap, and the button and text fields are
        // reassigned to its views.
        dialog = new Dialog(BuyLines.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.diaolg_aircharge);

        textEndPay = dialog.findViewById(R.id.passport_totalCost);
        textPrice = dialog.findViewById(R.id.passport_bill);
        txtCommission = dialog.findViewById(R.id.passport_commision);
        textServiceCost = dialog.findViewById(R.id.passport_serviceCost);
        btnDone = dialog.findViewById(R.id.yes);
        btnCancel = dialog.findViewById(R.id.no);
        // The figures come straight from the last successful getLines response.
        textPrice.setText(Price);
        textEndPay.setText(EndUserPay);
        textServiceCost.setText(ServiceCost);
        txtCommission.setText(Commission);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    // The progress dialog stays up until requestLine hides it; each of its
                    // response and error paths does so.
                    progressDialog.ShowProgressDialog(false);
                    requestLine();
                } else {
                    Toast.makeText(BuyLines.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_LONG).show();
                }
            }
        });

        dialog.show();
    }

    private void requestLine() {
        String request_url = "https://www.service-host.example//api/PaymentMobServices/OrderMobileNumber";
        // The body carries the chosen line, the agent's stored login and the three form fields.
        JSONObject jsonRequestBody = new JSONObject();

        try {
            jsonRequestBody.put("NumberId", selectedNumberID);
            jsonRequestBody.put("AgentId", userID);
            jsonRequestBody.put("SecretKey", token);
            jsonRequestBody.put("CustomerName", editClientName.getText().toString());
            jsonRequestBody.put("NationalNumber", editNationalNum.getText().toString());
            jsonRequestBody.put("SerialNumber", editSerial.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, request_url, jsonRequestBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String Response, Message;
                try {
                    Log.e("** res", response.toString());
                    Response = response.getString("Response");
                    Message = response.getString("Message");
                    if (Response.equals("Success")) {
                        // On success the user goes to Home with the task cleared, and only then is
                        // the progress dialog hidden.
                        Toast.makeText(BuyLines.this, getResources().getString(R.string.paiddone), Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(BuyLines.this, Home.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        progressDialog.HideProgressDialog();
                    } else {
                        // Same handling of an invalid key as in getLines: the stored login is
                        // overwritten and no message is shown.
                        if (Message.contains("Invalied SecretKey")) {
                            linProgress.setVisibility(View.GONE);
                            preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                        } else {
                            linProgress.setVisibility(View.GONE);
                            Toast.makeText(BuyLines.this, Message, Toast.LENGTH_LONG).show();
                        }progressDialog.HideProgressDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.HideProgressDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** err ", error.toString());
                progressDialog.HideProgressDialog();
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(BuyLines.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(BuyLines.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(BuyLines.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // Same single-attempt policy as the list request, but with a 20000 ms timeout.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, -1, 0));
        requestQueue.add(objectRequest);
    }

}
