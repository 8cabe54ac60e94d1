/*
 * Fetches report records for an agent and a date range and lists them. onCreate applies the stored
 * language; init then reads the agent id, secret key and dates from the launching intent and picks
 * the toolbar arrow for the language. Only when AppStatus reports a connection does init show the
 * progress dialog and post one Volley request. The response listener turns the "Reports" array
 * into ReturnedReport objects and binds them through adapter_returned_reports to the RecyclerView;
 * every response and error path hides the progress dialog again. The toolbar's navigation button
 * opens Home.
 */
package com.quariro.amany.target.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.quariro.amany.target.adapter.adapter_returned_reports;
import com.quariro.amany.target.model.AppStatus;
import com.quariro.amany.target.model.ReturnedReport;
import com.quariro.amany.target.model.progressDialog;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReturnedReports extends AppCompatActivity {
    Toolbar toolbar;
    RecyclerView recyclerView;
    progressDialog progress;
    String userID, token, datefrom, dateto;
    /**
     * Filled only when the server returns a non-empty array; otherwise it stays null and no
     * adapter is attached.
     */
    ArrayList<ReturnedReport> returnedReportList;
    adapter_returned_reports adapter_returnedReports;
    Locale locale;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate but before setContentView, so the layout is still inflated
        // with the stored locale.
        loadLanguage();
        setContentView(R.layout.activity_returned_reports);
        init();
        onClick();
    }

    private void init() {
        toolbar = findViewById(R.id.toolbar_new_reportss);
        recyclerView = findViewById(R.id.recycle_returned_reports);
        userID = getIntent().getStringExtra("userID");
        token = getIntent().getStringExtra("token");
        dateto = getIntent().getStringExtra("dateto_new");
        // Both dates are passed into the request body unchanged, in whatever string form the
        // caller supplied.
        datefrom = getIntent().getStringExtra("datefrom_new");
        progress = new progressDialog(this);
        // Only the exact code "en" gets the left arrow; "ar" and any other stored code get the
        // right arrow.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);

        } else
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        // When offline, no request is sent and the dialog is never shown; nothing retries later,
        // since init runs only from onCreate.
        if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
            progress.ShowProgressDialog(true);
            getReturnedPosts();
        } else
            Toast.makeText(this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
    }


    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);

        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", MODE_PRIVATE);
        return preferences.getString("key_lang", "ar");
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ReturnedReports.this, Home.class);
                // Back navigation starts Home with clear flags instead of finishing this activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

    }

    private void getReturnedPosts() {
        // Each call creates a new request queue.
        RequestQueue queue = Volley.newRequestQueue(this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AgentId", userID);
            jsonObject.put("SecretKey", token);
            jsonObject.put("From", datefrom);
            jsonObject.put("To", dateto);


        } catch (JSONException e) {
            // A failed put is only logged; the request is still sent with whatever fields were
            // set.
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                "https://www.api-host.example//api/Agents/ReportAllProcessesRetrieved", jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("** response", response.toString());
                        try {
                            // A response without a "Reports" array throws JSONException, which is
                            // caught below, where the progress dialog is hidden and a message
                            // is shown.
                            JSONArray arrayJson = response.getJSONArray("Reports");
                            // An empty array is treated as a valid answer: the no_report message
                            // is shown and the list is left unset.
                            if (arrayJson.length() == 0) {
                                Toast.makeText(ReturnedReports.this, getResources().getString(R.string.no_report), Toast.LENGTH_LONG).show();
                                progress.HideProgressDialog();

                            } else {
                                returnedReportList = new ArrayList<>(arrayJson.length());
                                // Every element must carry all six string fields; a missing one
                                // makes getString throw, which abandons the whole list and jumps
                                // to the catch below.
                                for (int i = 0; i < arrayJson.length(); i++) {
                                    JSONObject json = (JSONObject) arrayJson.get(i);
                                    ReturnedReport returnedReport = new ReturnedReport();
                                    returnedReport.setActionDate(json.getString("ActionDate"));
                                    returnedReport.setAmount(json.getString("Amount"));
                                    returnedReport.setCommission(json.getString("Commission"));
                                    returnedReport.setCustomerName(json.getString("CustomerName"));
                                    returnedReport.setNote(json.getString("Note"));
                                    returnedReport.setStatus(json.getString("Status"));
                                    returnedReportList.add(returnedReport);
                                }
                                // The adapter and layout manager are created only here, after the
                                // full list has been built.
                                adapter_returnedReports = new adapter_returned_reports(returnedReportList, ReturnedReports.this);
                                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ReturnedReports.this, LinearLayoutManager.VERTICAL, false);
                                recyclerView.setLayoutManager(linearLayoutManager);
                                recyclerView.setItemAnimator(new DefaultItemAnimator());
                                recyclerView.setAdapter(adapter_returnedReports);
                                progress.HideProgressDialog();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(ReturnedReports.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                            progress.HideProgressDialog();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** err reports", error.toString());
                // getClass().equals matches only the exact class, so any subclass of TimeoutError
                // or ServerError falls through to the generic try_again message.
                if (error.getClass().equals(TimeoutError.class))
                    Toast.makeText(ReturnedReports.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                else if (error.getClass().equals(ServerError.class))
                    Toast.makeText(ReturnedReports.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(ReturnedReports.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();

                progress.HideProgressDialog();
            }
        });
        // Each attempt times out after 10000 ms. With a retry limit of -1 and a backoff of 0,
        // Volley's retry check fails on the first timeout, so the request is sent once and a
        // timeout goes straight to the error listener as a TimeoutError.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, -1, 0.0f));
        queue.add(jsonObjectRequest);
    }
}
