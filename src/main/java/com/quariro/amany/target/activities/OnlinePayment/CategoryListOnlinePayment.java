/*
 * Shows the sub-options of one online-payment service. It reads the service ID and name from the
 * launching intent, fetches the option list with a Volley GET, and fills a RecyclerView with
 * Key/Value rows. onCreate applies the stored language before inflating the layout. init then
 * finds the views, assign sends the request only when AppStatus reports a connection, and onClick
 * wires the toolbar back button. A tapped row reaches moveOnlinePay, which opens the enquiry
 * screen with the service fields plus that row's key and value.
 */
package com.quariro.amany.target.activities.OnlinePayment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.quariro.amany.target.R;
import com.quariro.amany.target.adapter.adapter_online_payment;
import com.quariro.amany.target.model.AppStatus;
import com.quariro.amany.target.model.OnlinePayModel;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements adapter_online_payment.clickItem, so row taps arrive in moveOnlinePay.
 */
public class CategoryListOnlinePayment extends AppCompatActivity implements adapter_online_payment.clickItem {
    private Toolbar toolbar;
    private TextView txtServiceName;
    private RecyclerView recycleServices;
    /**
     * Rebuilt as a new list on each successful response, so a repeated request replaces the rows
     * rather than appending to them.
     */
    private ArrayList<OnlinePayModel> arrayListOnlinePayment;
    private adapter_online_payment adapter_online_payment;
    private LinearLayout linProgressOnlinePay;
    /**
     * Both come from the intent extras "serviceID" and "serviceName". ServiceID is appended to the
     * request URL, and moveOnlinePay passes both on unchanged.
     */
    private String ServiceID, ServiceName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView so the inflated layout and its strings use the stored
        // locale.
        loadLanguage();

        setContentView(R.layout.activity_category_list_online_payment);
        init();
        onClick();
    }

    private void init() {
        toolbar = findViewById(R.id.toolbar_onlinePay);
        txtServiceName = findViewById(R.id.serviceName);
        recycleServices = findViewById(R.id.recycleServices);
        linProgressOnlinePay = findViewById(R.id.linProgressOnlinePay);
        assign();
    }

    private void assign() {
        // English gets a left-pointing back arrow. Any other code, including the default "ar",
        // gets the right-pointing one for a right-to-left layout.
        if (getLangCode().equals("en"))
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        else
            toolbar.setNavigationIcon(R.drawable.right__arrow);

        ServiceID = getIntent().getStringExtra("serviceID");
        ServiceName = getIntent().getStringExtra("serviceName");
        txtServiceName.setText(ServiceName);

        // With no connection the request is never sent, so the list stays empty and only the toast
        // is shown.
        if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
            getServicesList();
        } else {
            Toast.makeText(this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
        }

    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryListOnlinePayment.this, CategoryOnlinePayment.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    private void loadLanguage() {
        String lang = getLangCode();
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config,
                getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences sp = getSharedPreferences("lang", Context.MODE_PRIVATE);
        // Returns "ar" when no language has been saved, so Arabic is the default.
        return sp.getString("key_lang", "ar");
    }

    private void getServicesList() {
        // A new queue is created for each call. Volley runs the request off the main thread and
        // calls both listeners back on the main thread, so they may touch views directly.
        RequestQueue queue = Volley.newRequestQueue(this);
        String url = "https://www.backend-service.example//api/InqueryMobServices/GetOnlinePaymentsServicesList/" + ServiceID;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("res", response.toString());

                try {
                    // Expects a top-level "ServiceList" array whose objects each hold string "Key"
                    // and "Value". If any field is missing, a JSONException skips the adapter
                    // setup below, so no partial list is ever shown.
                    JSONArray jsonArray = response.getJSONArray("ServiceList");
                    arrayListOnlinePayment = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        OnlinePayModel model = new OnlinePayModel();
                        JSONObject object = jsonArray.getJSONObject(i);
                        model.setKey(object.getString("Key"));
                        model.setValue(object.getString("Value"));

                        arrayListOnlinePayment.add(model);

                    }
                    adapter_online_payment = new adapter_online_payment(CategoryListOnlinePayment.this, arrayListOnlinePayment);
                    // The layout manager and adapter are attached only here, after data arrives.
                    // An empty array gives an empty list with the progress view hidden.
                    recycleServices.setLayoutManager(new LinearLayoutManager(CategoryListOnlinePayment.this));
                    recycleServices.setAdapter(adapter_online_payment);


                    linProgressOnlinePay.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Hides the progress view before choosing a message, so every failure ends with
                // the spinner gone.
                linProgressOnlinePay.setVisibility(View.GONE);
                Log.e("** err types", error.toString());
                Class err = error.getClass();

                // Compares exact classes. TimeoutError maps to the no-connection text and
                // ServerError to the error-retry text. Any other error, including a subclass of
                // either, gets the generic try-again text.
                if (err.equals(TimeoutError.class)) {
                    Toast.makeText(CategoryListOnlinePayment.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (err.equals(ServerError.class))
                    Toast.makeText(CategoryListOnlinePayment.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(CategoryListOnlinePayment.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();


            }
        });
        queue.add(request);
    }


    @Override
    public void moveOnlinePay(String key, String value) {
        Intent intent = new Intent(CategoryListOnlinePayment.this, EnquiryListOnlinePayment.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("serviceID", ServiceID);
        intent.putExtra("serviceName", ServiceName);
        intent.putExtra("Key", key);
        intent.putExtra("Value", value);
        startActivity(intent);
    }
}
