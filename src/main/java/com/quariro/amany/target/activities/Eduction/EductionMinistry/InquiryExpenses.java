/*
 * Takes a 14-character national ID for one education service, posts an inquiry, and on success
 * forwards the returned amounts to a payment screen. onCreate applies the saved language, then
 * init binds the views and assign reads the stored token and user ID plus the serviceID and
 * serviceName extras. For service 370, assign first fetches a list of payment types into the
 * spinner. The inquiry button validates the input, locks the form, picks the chosen payment type
 * for 370 and calls inquiry. inquiry's callbacks open PayExpenses or PayExpenses2, send the user
 * to Login after a rejected key, or show a message. listTypes and PaymentTypeID carry state
 * between the type request, the click handler and inquiry.
 */
package com.quariro.amany.target.activities.Eduction.EductionMinistry;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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
import com.quariro.amany.target.activities.Login;
import com.quariro.amany.target.model.AppStatus;
import com.quariro.amany.target.model.CustomSpinnerAdapter;
import com.quariro.amany.target.model.Electricity;
import com.quariro.amany.target.model.progressDialog;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InquiryExpenses extends AppCompatActivity {

    private Toolbar toolbar;
    private EditText editNationalID;
    private Button btnInquiry;
    private TextView activityName;
    private progressDialog progressDi;
    /**
     * token and userID are loaded from the userinfo preferences in assign and go into both
     * requests. NationalID holds the text that passed validation.
     */
    private String token, userID, NationalID;
    private SharedPreferences preferences;
    private CardView layoutData;
    /**
     * layoutPaymentOrman holds the payment-type spinner and becomes visible only after a
     * successful type fetch. layoutProgress is shown while that fetch runs.
     */
    private LinearLayout layoutPaymentOrman, layoutProgress;

    /**
     * Filled by getOrmanPaymentTypes in the same order as the spinner's names, so a spinner
     * position indexes the matching entry here. It stays null until that fetch succeeds.
     */
    private ArrayList<Electricity> listTypes;
    private CustomSpinnerAdapter adapterPaymentTypes;
    private Spinner spinnerPaymentTypes;
    /**
     * This is the query value for the inquiry URL. It is set only for service 370, from the chosen
     * spinner entry; for other services it keeps this initial value.
     */
    private String PaymentTypeID = "";

    /**
     * ServiceId and ServiceName come from the launching intent. The other four are copied from a
     * successful inquiry reply and passed on as extras.
     */
    private String ServiceId, ServiceName,
            AmountInServiceProvider,Commission,EndUserPay,ServiceCost;
    private Boolean BalancePayable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView so the inflated layout uses the saved language.
        loadLanguage();

        setContentView(R.layout.activity_inquiry_expenses);

        init();
        onClick();

    }

    private void init() {
        toolbar = findViewById(R.id.toolbar_expenses);
        editNationalID = findViewById(R.id.nationalID);
        btnInquiry = findViewById(R.id.show_details_inqExpenses);
        activityName = findViewById(R.id.expensesName);

        layoutPaymentOrman = findViewById(R.id.layoutPaymentOrman);
        layoutProgress = findViewById(R.id.layoutProgress);
        layoutData = findViewById(R.id.layoutData);
        spinnerPaymentTypes = findViewById(R.id.spinnerPaymentType);

        assign();
    }

    private void assign() {
        progressDi = new progressDialog(this);

        // When nothing is stored, the defaults of "0" are used and sent as-is in the requests.
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");

        // These are set by CategoryEductionMinistry's card handlers. ServiceId is compared with
        // "370" and "217" throughout this class, so it must be present.
        ServiceId = getIntent().getStringExtra("serviceID");
        ServiceName = getIntent().getStringExtra("serviceName");

        activityName.setText(ServiceName);

        // check lang code
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }


        // Only service 370 needs a payment type, so only it hides the form and shows progress
        // until the type list arrives. Other services keep the layout's initial visibility.
        if (ServiceId.equals("370")) {

            if (AppStatus.getInstance(this.getApplicationContext()).isOnline()) {
                layoutProgress.setVisibility(View.VISIBLE);
                layoutData.setVisibility(View.GONE);

                getOrmanPaymentTypes();
            } else {
                // When offline, the form and the progress area are both hidden, a toast is shown,
                // and the type list is not requested.
                layoutData.setVisibility(View.GONE);
                layoutProgress.setVisibility(View.GONE);
                Toast.makeText(this,
                        getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void onClick() {

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow opens the category menu in a cleared stack rather than simply
                // finishing.
                Intent intent = new Intent(InquiryExpenses.this, CategoryEductionMinistry.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });


        btnInquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked on every tap, before any input check.
                if (AppStatus.getInstance(InquiryExpenses.this.
                        getApplicationContext()).isOnline()) {

                    // Checks run in this order: an empty ID, then a length other than 14 (13
                    // characters, for example, shows num_14), then, for 370, no spinner selection.
                    // The first failure shows its toast and stops.
                    if (editNationalID.getText().toString().isEmpty()) {

                        Toast.makeText(InquiryExpenses.this,
                                getResources().getText(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                    } else if (editNationalID.getText().toString().length() != 14) {

                        Toast.makeText(InquiryExpenses.this,
                                getResources().getText(R.string.num_14), Toast.LENGTH_SHORT).show();
                    } else if (ServiceId.equals("370")
                            && spinnerPaymentTypes.getSelectedItemPosition() == Spinner.INVALID_POSITION) {

                        Toast.makeText(InquiryExpenses.this,
                                getResources().getText(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                    }else {
                        // Locks the button and the field while the request is pending; inquiry's
                        // callbacks re-enable them in each branch that reaches their unlock lines.
                        progressDi.ShowProgressDialog(true);
                        btnInquiry.setClickable(false);
                        editNationalID.setEnabled(false);
                        NationalID = editNationalID.getText().toString();

                        if (ServiceId.equals("370")){
                            // Turns the spinner's selected item ID into an index into listTypes
                            // and takes that entry's service ID. This relies on listTypes and the
                            // spinner names having been built in the same order.
                            PaymentTypeID = listTypes.get
                                    (Integer.parseInt(""+spinnerPaymentTypes.getSelectedItemId()))
                                    .getServiceId();
                        }

                        inquiry(NationalID);
                    }
                } else {
                    Toast.makeText(InquiryExpenses.this,
                            getResources().getText(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void getOrmanPaymentTypes() {
        // A new request queue is created on each call.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        // A GET request with the token and user ID as path segments. The reply must carry
        // Response, plus List on success or Message otherwise.
        String url = "https://www.payments-portal.example//api/InqueryMobServices/service/370/GetListOfBills/"+token+"/"+userID;

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String Response = response.getString("Response");

                            // Only the exact text "Success" fills the spinner; any other value
                            // hides the form and shows the server's Message.
                            if (Response.equals("Success")) {

                                layoutData.setVisibility(View.VISIBLE);
                                layoutPaymentOrman.setVisibility(View.VISIBLE);
                                layoutProgress.setVisibility(View.GONE);

                                JSONArray jsonArray = response.getJSONArray("List");
                                listTypes = new ArrayList<>();
                                Electricity electricity;
                                JSONObject json;
                                ArrayList<String> list = new ArrayList<>();
                                // Builds listTypes and the name list in one pass, so spinner name
                                // i belongs to listTypes entry i.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    electricity = new Electricity();
                                    json = jsonArray.getJSONObject(i);

                                    electricity.setServiceName(json.getString("ServiceName"));
                                    electricity.setServiceId(json.getString("ServiceId"));

                                    list.add(json.getString("ServiceName"));

                                    listTypes.add(electricity);
                                }
                                layoutData.setVisibility(View.VISIBLE);
                                layoutPaymentOrman.setVisibility(View.VISIBLE);
                                layoutProgress.setVisibility(View.GONE);

                                adapterPaymentTypes = new CustomSpinnerAdapter(InquiryExpenses.this, list);
                                spinnerPaymentTypes.setAdapter(adapterPaymentTypes);


                            } else {
                                layoutData.setVisibility(View.GONE);
                                layoutProgress.setVisibility(View.GONE);
                                Toast.makeText(InquiryExpenses.this, response.getString("Message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // A reply with a missing field or a wrong type is only logged here,
                            // and the views are left unchanged.
                            e.printStackTrace();
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        layoutData.setVisibility(View.GONE);
                        layoutProgress.setVisibility(View.GONE);
                        Log.e("** err types", error.toString());
                        // The error kind is matched by exact class, so subclasses of TimeoutError
                        // or ServerError fall through to the generic try_again message.
                        if (error.getClass().equals(TimeoutError.class)) {
                            Toast.makeText(InquiryExpenses.this,
                                    getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                        } else if (error.getClass().equals(ServerError.class)) {
                            Toast.makeText(InquiryExpenses.this,
                                    getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(InquiryExpenses.this,
                                    getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                        }
                    }
                });
        // Sets a 30-second timeout. Because the retry count is below one, Volley makes a single
        // attempt and the backoff multiplier has no effect.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, -1, 0.0f));
        requestQueue.add(request);
    }
    private void inquiry(final String NationalID) {
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        // The payment type goes in the query string; for services other than 370 it is
        // PaymentTypeID's initial value.
        String url = "https://www.payments-portal.example//api/v2/InqueryMobServices/GetInvoce?shhipping_val="+
                PaymentTypeID;
        JSONObject inquiryBody = new JSONObject();
        try {
            // The national ID is sent under the key Phone and the stored token under SecretKey,
            // alongside the service and user IDs.
            inquiryBody.put("Phone", NationalID);
            inquiryBody.put("SecretKey", token);
            inquiryBody.put("ServiceId", ServiceId);
            inquiryBody.put("AgentId", userID);

        } catch (JSONException e) {
            // A failed put is only logged, and the request is still sent with whatever keys were
            // added before it.
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                url,
                inquiryBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Both fields are read before branching, so a reply lacking either one
                            // goes straight to the catch below, skipping every unlock step.
                            String Response = response.getString("Response");
                            String Message = response.getString("Message");


                            if (Response.equals("Success")) {

                                // The form is unlocked before the amount fields are read, so a
                                // missing amount still leaves it usable.
                                progressDi.HideProgressDialog();
                                btnInquiry.setClickable(true);
                                editNationalID.setEnabled(true);

                                AmountInServiceProvider = response.getString("AmountInServiceProvider");
                                Commission = response.getString("Commission");
                                EndUserPay = response.getString("EndUserPay");
                                ServiceCost = response.getString("ServiceCost");
                                // BalancePayable must be a JSON boolean, while the four amounts
                                // are read as strings.
                                BalancePayable = response.getBoolean("BalancePayable");

                                Intent intent;

                                // Service 217 goes to PayExpenses with the InvoiceDetails array
                                // serialized to a string. Every other service goes to PayExpenses2
                                // without it.
                                if (ServiceId.equals("217")){
                                    intent = new Intent(InquiryExpenses.this,PayExpenses.class);
                                    intent.putExtra("InvoiceDetails",response.getJSONArray("InvoiceDetails").toString());
                                }else {
                                    intent = new Intent(InquiryExpenses.this,PayExpenses2.class);
                                }
                                // These extras are common to both payment screens.
                                intent.putExtra("AmountInServiceProvider",AmountInServiceProvider);
                                intent.putExtra("Commission",Commission);
                                intent.putExtra("EndUserPay",EndUserPay);
                                intent.putExtra("ServiceCost",ServiceCost);
                                intent.putExtra("BalancePayable",BalancePayable);
                                intent.putExtra("NationalID", NationalID);
                                intent.putExtra("serviceID", ServiceId);
                                intent.putExtra("serviceName", ServiceName);



                                // Only service 370 carries the chosen payment type forward.
                                if (ServiceId.equals("370")){
                                    intent.putExtra("PaymentType", PaymentTypeID);
                                }

                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);

                            } else if (Response.equals("Error")) {
                                progressDi.HideProgressDialog();
                                btnInquiry.setClickable(true);
                                editNationalID.setEnabled(true);

                                // This is an exact match, including the trailing space. On a
                                // match, the stored token and user ID are overwritten with "x" and
                                // the credit with "0", then Login opens in a new, cleared task.
                                if (Message.equals("Invalied SecretKey ")) {
                                    preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                                    preferences.edit().putString("usertoken", "x").apply();
                                    preferences.edit().putString("userid", "x").apply();
                                    preferences.edit().putString("credit", "0").apply();
                                    Intent intent = new Intent(InquiryExpenses.this, Login.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                            | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                } else {

                                    // Any other Error message is shown as-is.
                                    Toast.makeText(InquiryExpenses.this, Message, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // Responses other than Success or Error also unlock the form and
                                // show Message.
                                progressDi.HideProgressDialog();
                                btnInquiry.setClickable(true);
                                editNationalID.setEnabled(true);
                                Toast.makeText(InquiryExpenses.this, Message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures always unlock the form first, then pick a message by
                        // the exact error class.
                        progressDi.HideProgressDialog();
                        btnInquiry.setClickable(true);
                        editNationalID.setEnabled(true);
                        Log.e("** err inquiry", error.toString());
                        if (error.getClass().equals(TimeoutError.class)) {
                            Toast.makeText(InquiryExpenses.this,
                                    getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                        } else if (error.getClass().equals(ServerError.class)) {
                            Toast.makeText(InquiryExpenses.this,
                                    getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(InquiryExpenses.this,
                                    getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                        }
                    }
                });
        // Uses the same single-attempt, 30-second policy as the type request.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, -1, 0.0f));
        requestQueue.add(request);
    }

    private void loadLanguage() {
        // The default locale and the resource configuration both follow the saved code, as in
        // CategoryEductionMinistry.
        Locale locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    /**
     * Returns the saved language code, or "ar" when none is stored; assign also uses it to pick
     * the toolbar arrow.
     */
    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", MODE_PRIVATE);
        return preferences.getString("key_lang", "ar");
    }
}
