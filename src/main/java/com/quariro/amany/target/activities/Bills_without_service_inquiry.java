/*
 * Looks up the amount due on a bill for a phone number and, on success, opens
 * BillS_without_service_pay with the result. The title_service extra chosen on the category screen
 * is shown in the toolbar and decides which of three requests the enquiry button sends. One
 * request goes to the renewal endpoint, and two share the Etisalat invoice endpoint, the mobile
 * one sending an empty Gov. Each posts JSON built from the typed fields plus the token and agent
 * id stored in the userinfo preferences. A progress dialog shows while the request runs, and the
 * handled response or error branches hide it.
 */
package com.quariro.amany.target.activities;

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

import org.json.JSONException;
import org.json.JSONObject;

public class Bills_without_service_inquiry extends AppCompatActivity {
    Locale locale;
    Toolbar toolbar;
    TextView title;

    /**
     * Input fields. Requests read their text at click time, not from the copies taken in init.
     */
    EditText phone ,gov;
    Button enquiry;
    SharedPreferences preferences;
    /**
     * Default to "0" when the userinfo preference is missing, and are sent unchanged as SecretKey
     * and AgentId.
     */
    String token, userID;
    progressDialog progress;
    /**
     * txt_title selects the request flow. txt_phone and txt_gov are captured once in init, before
     * the user types anything.
     */
    String txt_phone ,txt_title ,txt_gov;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before inflation so the title comparison below uses strings in the same language
        // as the category screen.
        loadLanguage();
        setContentView(R.layout.activity_bills_without_service_inquiry);
        init();
        onClick();

    }

    private void onClick() {


        // Goes back to the category screen rather than relying on the back stack.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Bills_without_service_inquiry.this, Bills_without_service_category.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        enquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks connectivity first. When offline, only a toast appears and no dialog or
                // request starts.
                AppStatus appStatus = AppStatus.getInstance(getApplicationContext());
                if (appStatus.isOnline()) {


                    // Exact string match against the localized resource. A title that matches none
                    // of the three strings does nothing on click.
                    if (txt_title.equals(getResources().getString(R.string.tedata))){
                        // The dialog is shown before the request is queued. Hiding it is left to
                        // the response and error callbacks.
                        progress.ShowProgressDialog(false);
                        tedateInquiry_renew();
                    } else if (txt_title.equals(getResources().getString(R.string.etisalat))){
                        progress.ShowProgressDialog(false);
                        inquiry_etislat();
                    }else if (txt_title.equals(getResources().getString(R.string.etislat_mobile_bill))){
                        progress.ShowProgressDialog(false);

                        inquiry_mobile_etislat();
                    }

                } else  {
                    Toast.makeText(Bills_without_service_inquiry.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Binds views, loads stored credentials and reads the flow title. It must run after
     * setContentView, because it looks up views by id.
     */
    private void init() {
        title = findViewById(R.id.toolbar_title_service);
        toolbar = findViewById(R.id.toolbar_bill_without_inquiry);
        phone = findViewById(R.id.phone_land_bill_without);
        enquiry = findViewById(R.id.enquiry_land_bill_without);
        gov = findViewById(R.id.code_gov_bill_without);

        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        progress = new progressDialog(Bills_without_service_inquiry.this);


        // Credentials are read once, so a token saved after this screen opens is not picked up
        // until it is recreated.
        token = preferences.getString("usertoken","0");
        userID = preferences.getString("userid","0");

        // The caller must supply title_service; each intent from the category screen sets it.
        txt_title = getIntent().getStringExtra("title_service");
        title.setText(txt_title);

        // Read while the field still holds its initial text. The request methods read phone
        // directly instead.
        txt_phone = phone.getText().toString();
        Log.e("** phone",txt_phone);
        if (getLangCode().equals("en")){
            toolbar.setNavigationIcon(R.drawable.left__arrow);

        }else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);

        }
        // The mobile bill flow needs no Gov value, so the field is hidden and txt_gov is kept
        // empty.
        if (txt_title.equals(getResources().getString(R.string.etislat_mobile_bill))){
            gov.setVisibility(View.GONE);
            txt_gov="";

        }else {
            txt_gov = gov.getText().toString();

        }
    }///tdata enquiry....................................................................................
    /**
     * Posts Gov, Phone, SecretKey, AgentId and an empty Voucher to the renewal endpoint. A "Done"
     * reply carries CustomerDetails, whose name, dates and amount go to the pay screen along with
     * the typed phone and gov.
     */
    private void tedateInquiry_renew() {
        RequestQueue queue = Volley.newRequestQueue(this);
        JSONObject object = new JSONObject();
        try {
            object.put("Gov", gov.getText().toString());
            object.put("SecretKey", token );
            object.put("Phone", phone.getText().toString());
            object.put("AgentId", userID);
            object.put("Voucher", "");

        } catch (JSONException e) {
            e.printStackTrace();
            progress.HideProgressDialog();
            Log.e("** errorJsonObject", e.getMessage());
        }
        // Volley sends this object as the JSON body and parses the reply as a JSONObject. A reply
        // that is not JSON goes to the error listener instead.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                "https://www.billing-portal.example//api/DisterMob/GetRenewInvoice",
                object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // getString throws JSONException when Response is absent, which lands in the
                    // catch below.
                    String Response_accept = response.getString("Response");
                    // Only the exact value "Done" counts as success here; the Etisalat endpoint
                    // uses "Success".
                    if (Response_accept.equals("Done")){
                        //   Customer details............
                        JSONObject customer_details = response.getJSONObject("CustomerDetails");
                        String name_customer = customer_details.getString("Name");
                        String StartDate = customer_details.getString("StartDate");
                        String EndDate = customer_details.getString("EndDate");
                        // The amount is passed on as a String, as in both Etisalat flows.
                        String amount = customer_details.getString("Amount");
                        // The Type extra reuses the tedata title string, so the pay screen can
                        // tell the three flows apart by comparing resource strings.
                        Intent intent = new Intent(Bills_without_service_inquiry.this ,BillS_without_service_pay.class);
                        intent.putExtra("Type",getResources().getString(R.string.tedata));
                        intent.putExtra("Name",name_customer);
                        intent.putExtra("StartDate",StartDate);
                        intent.putExtra("EndDate",EndDate);
                        intent.putExtra("Amount",amount);
                        intent.putExtra("phone",phone.getText().toString());
                        intent.putExtra("gov",gov.getText().toString());
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                        startActivity(intent);
                        progress.HideProgressDialog();
                    } else {
                        // The error text is read under "Messsage", spelled with three s's, unlike
                        // the "Message" key in the Etisalat replies. If the key is absent this
                        // throws, and the catch only hides the dialog.
                        String  msg = response.getString("Messsage");
                        Toast.makeText(Bills_without_service_inquiry.this, msg, Toast.LENGTH_SHORT).show();
                        progress.HideProgressDialog();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    progress.HideProgressDialog();
                    Log.e("** error response", e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The dialog is hidden first so it closes whatever the error type.
                progress.HideProgressDialog();
                Log.e("** error",error.toString());

                // getClass().equals matches the exact class only, so subclasses of TimeoutError or
                // ServerError get the generic try_again message.
                if (error.getClass().equals(TimeoutError.class)){
                    Toast.makeText(Bills_without_service_inquiry.this,getResources().getString(R.string.notConnect),Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)){
                    Toast.makeText(Bills_without_service_inquiry.this,getResources().getString(R.string.err_try),Toast.LENGTH_LONG).show();
                }else {
                    Toast.makeText(Bills_without_service_inquiry.this,getResources().getString(R.string.try_again),Toast.LENGTH_LONG).show();
                }
            }
        });

        // 20000 ms initial timeout with one retry. Volley grows the timeout by itself times the
        // multiplier for the retry: 20000 + 20000 × 1.0 = 40000 ms. A silent server can therefore
        // keep the dialog up for about 60 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                1,
                1.0f));
        // Each click builds a new RequestQueue. Volley runs the request off the main thread and
        // delivers both listeners back on the main thread.
        queue.add(request);

    }

    ////////////////////////////etislat/////////////////////////////////////////////////////////////////////////////////
    private void inquiry_etislat() {
        // Posts Phone, Gov, SecretKey and AgentId to the Etisalat invoice endpoint. On "Success",
        // the Amount and Message are read, the pay screen opens with the Etisalat title, and
        // Message is shown as a toast.
        RequestQueue queue = Volley.newRequestQueue(this);

        JSONObject object = new JSONObject();

        try {

            object.put("Phone", phone.getText().toString());
            object.put("Gov", gov.getText().toString());
            object.put("SecretKey", token);
            object.put("AgentId", userID);


        } catch (JSONException e) {
            e.printStackTrace();
            progress.HideProgressDialog();
            Log.e("** errorJsonObject", e.getMessage());
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                "https://www.billing-portal.example//api/EtisalatMob/GetInvoice",
                object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    String Response_accept = response.getString("Response");
                    // "Success" and "Error" are the two Response values acted on here.
                    if (Response_accept.equals("Success")) {
                        // getString throws if the amount is missing. The catch below then only
                        // hides the dialog.
                        String Amount = response.getString("Amount");
                        String Message = response.getString("Message");
                        Intent intent = new Intent(Bills_without_service_inquiry.this, BillS_without_service_pay.class);
                        intent.putExtra("Type",getResources().getString(R.string.etisalat));
                        // Only Amount is forwarded from the reply; unlike the renewal flow, no
                        // customer name or dates are sent.
                        intent.putExtra("Amount", Amount);
                        intent.putExtra("phone",phone.getText().toString());
                        intent.putExtra("gov",gov.getText().toString());
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP  | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);

                        Toast.makeText(Bills_without_service_inquiry.this, Message, Toast.LENGTH_LONG).show();
                        progress.HideProgressDialog();
                    } else if (Response_accept.equals("Error")) {
                        String message = response.getString("Message");
                        Toast.makeText(Bills_without_service_inquiry.this, message, Toast.LENGTH_LONG).show();
                        progress.HideProgressDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("** error response", e.getMessage());
                    progress.HideProgressDialog();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.HideProgressDialog();

                Log.e("** error",error.toString());

                // Same exact-class classification as the renewal request.
                if (error.getClass().equals(TimeoutError.class)){
                    Toast.makeText(Bills_without_service_inquiry.this,getResources().getString(R.string.notConnect),Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)){
                    Toast.makeText(Bills_without_service_inquiry.this,getResources().getString(R.string.err_try),Toast.LENGTH_LONG).show();
                }else {
                    Toast.makeText(Bills_without_service_inquiry.this,getResources().getString(R.string.try_again),Toast.LENGTH_LONG).show();
                }

            }
        });

        // Same timing as the renewal request: 20000 ms, then a 40000 ms retry.
        request.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                1,
                1.0f));
        queue.add(request);


    }

    ////////////////////////////etislat_mobile/////////////////////////////////////////////////////////////////////////////////
    private void inquiry_mobile_etislat() {
        // Same endpoint and reply handling as inquiry_etislat, except that Gov is sent empty and
        // the pay screen is titled with the mobile bill string.
        RequestQueue queue = Volley.newRequestQueue(this);

        JSONObject object = new JSONObject();

        try {

            object.put("Phone", phone.getText().toString());
            // Sent as an empty literal whatever the hidden field holds, in line with the empty
            // txt_gov set in init.
            object.put("Gov", "");
            object.put("SecretKey", token);
            object.put("AgentId", userID);


        } catch (JSONException e) {
            e.printStackTrace();
            progress.HideProgressDialog();
            Log.e("** errorJsonObject", e.getMessage());
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                "https://www.billing-portal.example//api/EtisalatMob/GetInvoice",
                object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    String Response_accept = response.getString("Response");
                    if (Response_accept.equals("Success")) {
                        String Amount = response.getString("Amount");
                        String Message = response.getString("Message");
                        Intent intent = new Intent(Bills_without_service_inquiry.this, BillS_without_service_pay.class);
                        intent.putExtra("Type",getResources().getString(R.string.etislat_mobile_bill));
                        intent.putExtra("Amount", Amount);
                        intent.putExtra("phone",phone.getText().toString());
                        // Read from the hidden field, so it carries whatever text that view holds.
                        intent.putExtra("gov",gov.getText().toString());

                        // No flags are added here, so this screen stays below the pay screen in
                        // the back stack.
                        startActivity(intent);

                        Toast.makeText(Bills_without_service_inquiry.this, Message, Toast.LENGTH_LONG).show();
                        progress.HideProgressDialog();
                    } else if (Response_accept.equals("Error")) {
                        String message = response.getString("Message");
                        Toast.makeText(Bills_without_service_inquiry.this, message, Toast.LENGTH_LONG).show();
                        progress.HideProgressDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("** error response", e.getMessage());
                    progress.HideProgressDialog();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.HideProgressDialog();

                Log.e("** error",error.toString());

                if (error.getClass().equals(TimeoutError.class)){
                    Toast.makeText(Bills_without_service_inquiry.this,getResources().getString(R.string.notConnect),Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)){
                    Toast.makeText(Bills_without_service_inquiry.this,getResources().getString(R.string.err_try),Toast.LENGTH_LONG).show();
                }else {
                    Toast.makeText(Bills_without_service_inquiry.this,getResources().getString(R.string.try_again),Toast.LENGTH_LONG).show();
                }

            }
        });

        request.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                1,
                1.0f));
        queue.add(request);


    }

    /**
     * Same steps as in the category screen: sets the process default and the resource
     * configuration to the saved code before inflation.
     */
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    /**
     * Shares the "lang" preference with the category screen, so both resolve the title strings in
     * the same language.
     */
    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", MODE_PRIVATE);
        return preferences.getString("key_lang", "ar");
    }
}
