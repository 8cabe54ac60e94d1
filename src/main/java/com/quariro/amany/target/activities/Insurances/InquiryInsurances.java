/*
 * Looks up the amount owed on an insurance number and hands the result to the payment screen.
 * onCreate applies the saved language, inflates the layout and reads the saved token, user id and
 * provider name into fields. A button tap checks connectivity and input, locks the button and
 * field, shows the progress dialog and calls inquiry(). inquiry() posts the number, token, service
 * id and agent id as JSON. Every response and error path hides the dialog and unlocks the UI, then
 * opens PayInsurances, opens Login or shows a toast.
 */
package com.quariro.amany.target.activities.Insurances;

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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.quariro.amany.target.R;
import com.quariro.amany.target.activities.Login;
import com.quariro.amany.target.model.AppStatus;
import com.quariro.amany.target.model.progressDialog;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class InquiryInsurances extends AppCompatActivity {
    String userID, token, centerName;
    SharedPreferences preferences;
    progressDialog progressDi;

    Locale locale;
    String InsurancesName;
    Boolean BalancePayable;
    /**
     * Fixed at "220", the same service number CategoryInsurances checks to show the Allianz card.
     */
    String InsuranceNumber, ServiceId = "220";
    String AmountInServiceProvider, Commission, CustomerName, EndUserPay, ServiceCost;

    Toolbar toolbar;
    Button btnInquiry;
    TextView titleName;
    EditText editInsuranceNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_inquiry_insurances);
        init();
        onClick();
    }

    private void init() {
        toolbar = findViewById(R.id.toolbar_insurances);
        editInsuranceNumber = findViewById(R.id.insuranceNumber);
        btnInquiry = findViewById(R.id.show_details_inqInsurances);
        titleName = findViewById(R.id.titleName);
        assign();
    }

    private void assign() {
        progressDi = new progressDialog(InquiryInsurances.this);
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        // Each value defaults to "0" when nothing is saved, and that value is then sent in the
        // request as is.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName = preferences.getString("userName", "0");
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);

        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        // The provider name comes from CategoryInsurances and is reused later as the "ServiceName"
        // extra.
        InsurancesName = getIntent().getStringExtra("InsurancesName");
        titleName.setText(InsurancesName);

    }


    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(InquiryInsurances.this, CategoryInsurances.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });


        btnInquiry.setOnClickListener(view -> {


            // Connectivity is checked before the field, so an offline tap only shows the
            // no-connection toast.
            if (AppStatus.getInstance(getApplicationContext()).isOnline())
            {
                // Only an empty string is rejected; input made only of spaces passes and is sent.
                if (editInsuranceNumber.getText().toString().isEmpty()) {
                    Toast.makeText(InquiryInsurances.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                }
                else
                    {
                        InsuranceNumber = editInsuranceNumber.getText().toString();
                        // Locking the button and field stops a second tap from sending a duplicate
                        // request while one is pending; each callback path in inquiry() unlocks
                        // them again.
                        btnInquiry.setClickable(false);
                        editInsuranceNumber.setEnabled(false);
                        progressDi.ShowProgressDialog(false);
                        inquiry();
                }
            }
            else
            {
                Toast.makeText(InquiryInsurances.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void inquiry() {

        // A new request queue is created on each inquiry.
        RequestQueue rq = Volley.newRequestQueue(InquiryInsurances.this);
        JSONObject jsonObject = new JSONObject();
        try {
            // The insurance number is sent under the key "Phone".
            jsonObject.put("Phone", InsuranceNumber);
            jsonObject.put("SecretKey", token);
            jsonObject.put("ServiceId", ServiceId);
            jsonObject.put("AgentId", userID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest strreq = new JsonObjectRequest(Request.Method.POST,
                "https://www.service-host.example//api/v2/InqueryMobServices/GetInvoce", jsonObject,
                response -> {

                    Log.e("** res", response.toString());
                    try {
                        // A missing "Response" or "Message" key ends in the catch below, which
                        // hides the dialog, unlocks the button and field and shows an error.
                        String status = response.getString("Response");
                        String message = response.getString("Message");
                        // There are three branches: "Success" goes on to payment, "Error" may log
                        // the user out, and any other status only shows the server message.
                        if (status.equals("Success")) {
                            progressDi.HideProgressDialog();
                            btnInquiry.setClickable(true);
                            editInsuranceNumber.setEnabled(true);
                            // If any of these keys is missing, the JSONException is caught below,
                            // which shows the retry toast and opens no screen.
                            AmountInServiceProvider = response.getString("AmountInServiceProvider");
                            Commission = response.getString("Commission");
                            EndUserPay = response.getString("EndUserPay");
                            ServiceCost = response.getString("ServiceCost");
                            BalancePayable = response.getBoolean("BalancePayable");
                            CustomerName = response.getString("CustomerName");


                            // Everything PayInsurances needs is passed as extras, so it makes no
                            // second request.
                            Intent intent = new Intent(InquiryInsurances.this, PayInsurances.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                            intent.putExtra("AmountInServiceProvider", AmountInServiceProvider);
                            intent.putExtra("Commission", Commission);
                            intent.putExtra("EndUserPay", EndUserPay);
                            intent.putExtra("ServiceCost", ServiceCost);
                            intent.putExtra("BalancePayable", BalancePayable);
                            intent.putExtra("CustomerName", CustomerName);
                            // The number and service name come from this screen, not from the
                            // response.
                            intent.putExtra("InsuranceNumber", InsuranceNumber);

                            intent.putExtra("ServiceName", InsurancesName);
                            startActivity(intent);


                        } else if (status.equals("Error")) {
                            progressDi.HideProgressDialog();
                            btnInquiry.setClickable(true);
                            editInsuranceNumber.setEnabled(true);
                            // An invalid token logs the user out
                            if (message.equals("Invalied SecretKey ")) {
                                preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                                // The token and user id are overwritten with "x" and credit with
                                // "0". Login then opens in a new, cleared task, so the back button
                                // cannot return to this screen.
                                preferences.edit().putString("usertoken", "x").apply();
                                preferences.edit().putString("userid", "x").apply();
                                preferences.edit().putString("credit", "0").apply();
                                Intent i = new Intent(InquiryInsurances.this, Login.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(i);
                            } else {
                                Toast.makeText(InquiryInsurances.this, message, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            progressDi.HideProgressDialog();
                            btnInquiry.setClickable(true);
                            editInsuranceNumber.setEnabled(true);
                            Toast.makeText(InquiryInsurances.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        progressDi.HideProgressDialog();
                        btnInquiry.setClickable(true);
                        editInsuranceNumber.setEnabled(true);
                        Toast.makeText(InquiryInsurances.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                    }
                },
                error -> {
                    progressDi.HideProgressDialog();
                    btnInquiry.setClickable(true);
                    editInsuranceNumber.setEnabled(true);
                    Log.e("** err inquiry", error.toString());

                    // Exact class comparison, so a subclass of TimeoutError or ServerError gets
                    // the generic retry message.
                    if (error.getClass().equals(TimeoutError.class)) {

                        Toast.makeText(InquiryInsurances.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                    } else if (error.getClass().equals(ServerError.class)) {

                        Toast.makeText(InquiryInsurances.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(InquiryInsurances.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                    }

                });

        // No retries
        strreq.setRetryPolicy(new DefaultRetryPolicy(10000, -1, 0.0F));

        rq.add(strreq);


    }
    /**
     * Same locale setup as CategoryInsurances, run before setContentView so the layout uses the
     * chosen language.
     */
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences sharedPref = this.getSharedPreferences("lang", Context.MODE_PRIVATE);
        // "ar" is used when no language has been saved.
        return sharedPref.getString("key_lang", "ar");
    }

}
