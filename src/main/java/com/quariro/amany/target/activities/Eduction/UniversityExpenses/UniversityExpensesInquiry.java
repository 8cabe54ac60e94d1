/*
 * Takes a national ID for the chosen university service, asks the server for the matching invoice
 * and passes the result to the payment screen. onCreate sets the locale and inflates the layout.
 * init binds the views, and assign reads the ServiceID and ServiceName extras and the agent id and
 * token from the userinfo preferences. The inquiry button checks connectivity and a 14-character
 * entry, disables itself, shows progressDialog and calls enquiry, which POSTs the agent
 * credentials and the ID. Both response paths hide the dialog and re-enable the button. On
 * "Success", the invoice fields go as extras to UniversityExpensesPay.
 */
package com.quariro.amany.target.activities.Eduction.UniversityExpenses;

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
import com.quariro.amany.target.model.progressDialog;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UniversityExpensesInquiry extends AppCompatActivity {

    private Toolbar toolbar;
    private TextView textToolbar;
    private Button enq;
    private EditText txtNationalID;
    /**
     * ServiceID and ServiceName come from the launching intent and are forwarded to the pay
     * screen. NationalID is set only after the entered text passes validation.
     */
    private String ServiceID,NationalID,token,userID,ServiceName;
    private progressDialog progressDialog;
    private SharedPreferences preferences;
    /**
     * These fields are filled only from a successful response and are copied straight into the
     * intent for UniversityExpensesPay.
     */
    private  String AmountInServiceProvider,Commission,EndUserPay,ServiceCost;
    private  Boolean BalancePayable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_university_expenses_inquiry);
        init();
        onClick();
    }

    private void init(){
        toolbar = findViewById(R.id.toolbar_expenses);
        textToolbar = findViewById(R.id.serviceName);
        enq = findViewById(R.id.enquiry);
        txtNationalID = findViewById(R.id.nationalID);
        assign();
    }

    private void assign(){

        // These are the extras written by UniversityExpensesCategory.move under the same keys.
        ServiceName = getIntent().getStringExtra("ServiceName");
        ServiceID = getIntent().getStringExtra("ServiceID");
        textToolbar.setText(ServiceName);

        if(getLangCode().equals("en")){
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        }else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        // "0" is the fallback when no token or user id is stored. These values are sent in the
        // request body as SecretKey and AgentId.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");

        // A single dialog instance is created here and reused for every inquiry.
        progressDialog = new progressDialog(this);

    }

    private void onClick(){
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UniversityExpensesInquiry.this, UniversityExpensesCategory.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        enq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    // The checks run in order. An empty entry shows fill_all_f, exactly 14
                    // characters sends the request, and any other length shows num_14; for
                    // example, a 13-digit entry gets num_14. Only the length is checked here.
                    if (txtNationalID.getText().toString().isEmpty()) {
                        Toast.makeText(UniversityExpensesInquiry.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                    } else if (txtNationalID.getText().toString().length() == 14) {
                        // The button is disabled and the dialog shown before the request goes out,
                        // so a second tap cannot send a duplicate. Both response listeners undo
                        // this.
                        enq.setClickable(false);
                        progressDialog.ShowProgressDialog(false);
                        NationalID = txtNationalID.getText().toString();
                        enquiry(ServiceID);
                    } else {
                        Toast.makeText(UniversityExpensesInquiry.this, getResources().getString(R.string.num_14), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(UniversityExpensesInquiry.this, getResources().getString(R.string.internet_bills), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void enquiry(String serviceID){
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        // The serviceID argument becomes the last path segment of the request URL.
        String url = "https://www.agent-portal.example//api/v2/InqueryMobServices/GetInvoce/"+serviceID;

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AgentId",userID);
            jsonObject.put("SecretKey",token);
            jsonObject.put("ServiceId","293");
             // The national ID is sent under the Phone key, and CustomerPhone is sent as an empty
             // string.
             jsonObject.put("Phone",NationalID);
            jsonObject.put("CustomerPhone","");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url,
                jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("** res", response.toString());

                // The dialog is hidden and the button re-enabled before parsing, so the user can
                // retry even when parsing fails.
                progressDialog.HideProgressDialog();
                enq.setClickable(true);
                try {

                    // Response and Message are required. If either is missing, JSONException is
                    // thrown and only logged, with no toast shown.
                    String Response = response.getString("Response");
                    String Message = response.getString("Message");

                    // The match is exact and case-sensitive; any other Response value shows the
                    // server's Message as a toast.
                    if(Response.equals("Success")){

                        // Every success field is read with a throwing getter, so one missing field
                        // stops navigation and only logs the error.
                        AmountInServiceProvider = response.getString("AmountInServiceProvider");
                        Commission = response.getString("Commission");
                        EndUserPay = response.getString("EndUserPay");
                        ServiceCost = response.getString("ServiceCost");
                        // BalancePayable goes into the intent as a Boolean extra; the other
                        // amounts go as strings.
                        BalancePayable = response.getBoolean("BalancePayable");
                        String Notes = response.getString("Notes");
                        JSONArray jsonArray = response.getJSONArray("InvoiceDetails");

                        Intent intent = new Intent(UniversityExpensesInquiry.this, UniversityExpensesPay.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("AmountInServiceProvider",AmountInServiceProvider);
                        intent.putExtra("Commission",Commission);
                        intent.putExtra("EndUserPay",EndUserPay);
                        intent.putExtra("ServiceCost",ServiceCost);
                        intent.putExtra("BalancePayable",BalancePayable);
                        // The InvoiceDetails array is passed as its JSON text, so the receiver
                        // gets it as a String.
                        intent.putExtra("InvoiceDetails", jsonArray.toString());
                        intent.putExtra("NationalID", NationalID);
                        intent.putExtra("ServiceID", ServiceID);
                        intent.putExtra("ServiceName",ServiceName);
                        // Notes is passed under the lowercase key "note".
                        intent.putExtra("note", Notes);
                        startActivity(intent);

                    }else {
                        Toast.makeText(UniversityExpensesInquiry.this, Message, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("** er",e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.HideProgressDialog();
                enq.setClickable(true);

                Log.e("** err",error.toString());

                // As in the category screen, errors are matched by exact class, so subclasses fall
                // through to the try_again message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(UniversityExpensesInquiry.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(UniversityExpensesInquiry.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(UniversityExpensesInquiry.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });

        requestQueue.add(jsonObjectRequest);
    }

    private void loadLanguage() {
        Locale locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    private String getLangCode(){
        SharedPreferences sharedPreferences = getSharedPreferences("lang", MODE_PRIVATE);
        // Falls back to "ar" when no language has been saved, which matches the category screen's
        // choice.
        return sharedPreferences.getString("key_lang", "ar");
    }
}
