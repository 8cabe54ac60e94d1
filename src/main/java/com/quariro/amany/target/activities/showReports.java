/*
 * Shows an agent's report entries for a date range, fetched from a web service. onCreate applies
 * the saved language, sets up the toolbar and a blocking spinner, then reads the user id, token,
 * date range, type and resid from the launching Intent and hands them to show_details.
 * show_details posts them with Volley. The response listener either clears the stored session and
 * opens Login, shows a "no report" message, or fills the RecyclerView through rep_adapter. The
 * error listener picks a message from the error's class.
 */
package com.quariro.amany.target.activities;

import android.app.ProgressDialog;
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
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.quariro.amany.target.R;
import com.quariro.amany.target.adapter.rep_adapter;
import com.quariro.amany.target.model.reportModel;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class showReports extends AppCompatActivity {
    SharedPreferences preferences;
    Toolbar toolbar;
    ProgressDialog progressDialog;
    /**
     * Filled from the launching Intent in onCreate; a string stays null when the launcher did not
     * supply that extra.
     */
    String userID, token, dateto, datefrom, resid;
    int typeid;
    Locale locale;
   RequestQueue requestQueue;

    com.quariro.amany.target.adapter.rep_adapter rep_adapter;
   ArrayList<reportModel> report_array;
    RecyclerView report_rec;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView so the layout and the strings read below
        // use the stored locale.
        loadLanguage();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_reports);
        init();

        // A missing string extra comes back null, and JSONObject.put with a null value drops the
        // key, so the request body then simply lacks that field.
        userID=getIntent().getStringExtra("userID");
        token= getIntent().getStringExtra("token");
        dateto= getIntent().getStringExtra("dateto");
        datefrom= getIntent().getStringExtra("datefrom");
        // Falls back to 0 when no "typeID" extra was supplied.
        typeid= getIntent().getIntExtra("typeID", 0);
        resid=getIntent().getStringExtra("resid");

        /////////show progress///
        progressDialog.setMessage(getResources().getString(R.string.wait));progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The spinner cannot be cancelled by the user; only the response and error listeners
        // dismiss it, so the screen stays blocked until the request ends.
        progressDialog.setCancelable(false);progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
//////////////////////////////////////////////showlist////////////////////////////////////
        show_details( userID,token, datefrom, dateto, typeid,resid);


    }

    /**
     * Must run after setContentView because it looks up the toolbar in the inflated layout; it
     * also creates the ProgressDialog that onCreate configures next.
     */
    private void init(){
        toolbar=(Toolbar) findViewById(R.id.toolbar_showRe);
        progressDialog=new ProgressDialog(this);
        // Only "en" gets the left arrow; any other code, including the default "ar", gets the
        // right arrow for a right-to-left layout.
        if(getLangCode().equals("en")){toolbar.setNavigationIcon(R.drawable.left__arrow);}
        else {toolbar.setNavigationIcon(R.drawable.right__arrow);}
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CLEAR_TOP removes any activities above an existing Home instead of stacking a
                // new Home on top.
                Intent intent=new Intent(showReports.this, Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });


    }
    /////////////////////load lang///
    private void loadLanguage() {
        // Makes the stored code the JVM default locale and pushes it into the resources
        // configuration, so later getString calls and inflated layouts use that language.
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }
    private String getLangCode() {
        // Reads "key_lang" from the private "lang" preferences, giving "ar" when it was never set.
        return getSharedPreferences("lang", MODE_PRIVATE).getString("key_lang", "ar");
    }
    /////////////////////show reports
    public void show_details(final String userID, final String tooken, final String from, final String to, final int tybe
            , final String resid){

        requestQueue = Volley.newRequestQueue(this);

        // The service is sent a JSON array holding one object, not a bare object; the keys, such
        // as "tooken" and "tybe", go out exactly as spelled here.
        JSONArray jarray =new JSONArray();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Id", userID);
            jsonObject.put("tooken", tooken);
            jsonObject.put("from", from);
            jsonObject.put("to", to);
            jsonObject.put("tybe", tybe);
            jsonObject.put("resid", resid);
            jarray.put(jsonObject);
        } catch (JSONException e) {Toast.makeText(this, "1"+e.toString(), Toast.LENGTH_LONG).show();}

        // POSTs the array as a JSON body and parses the reply as a JSONArray; Volley then calls
        // one of the two listeners below on the main thread.
        JsonArrayRequest arrayRequest = new JsonArrayRequest(Request.Method.POST, "https://www.isp-portal.example//api/servicesapi/AgentsReport",
                jarray, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    // An empty array means no entries for the range, so only the no_report message
                    // is shown.
                    if(response.length()==0){Toast.makeText(showReports.this,
                            getResources().getString(R.string.no_report), Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();}
                    else{
                        // A first element equal to the literal "tookeen not found" marks a
                        // rejected token. The stored token and id become "x" and credit becomes
                        // "0", then Login opens with NEW_TASK and CLEAR_TASK so the old back stack
                        // is dropped.
                        if (response.getString(0).equals("tookeen not found")){
                            preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            progressDialog.dismiss();
                            Intent intent=new Intent(showReports.this, Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);

                        }else {
                        // Each element must be an object with string fields Notes, Amount, Time
                        // and Net. An element missing any of them throws in the inner try and is
                        // left out. For example, three elements where the second lacks "Net" give
                        // two rows.
                        report_array=new ArrayList<reportModel>(response.length());
                        for (int i=0; i<response.length(); i++){
                            try{
                                reportModel model =new reportModel();
                                JSONObject jsonObject=response.getJSONObject(i);
                                model.setNotes(jsonObject.getString("Notes"));
                                model.setValue(jsonObject.getString("Amount"));
                                model.setDate(jsonObject.getString("Time"));
                                model.setNet(jsonObject.getString("Net"));

                                report_array.add(model);
                                progressDialog.dismiss();
                            }catch (JSONException e){progressDialog.dismiss();
                               }
                        }
                        // The list is bound only after the whole array is read; a new adapter and
                        // a vertical LinearLayoutManager replace whatever was shown before.
                        report_rec =(RecyclerView) findViewById(R.id.report_rec);
                        rep_adapter=new rep_adapter(showReports.this,report_array);
                        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(showReports.this, LinearLayoutManager.VERTICAL, false);
                        report_rec.setLayoutManager(layoutManager);
                        report_rec.setItemAnimator(new DefaultItemAnimator());
                        report_rec.setAdapter(rep_adapter);
                         }
                    }
                } catch (JSONException e) {
                    // Reached when element 0 cannot be read as a string.
                    e.printStackTrace();progressDialog.dismiss();}

            }
        },  new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** err reports", error.toString());
                // The match is on the exact class: TimeoutError shows notConnect and ServerError
                // shows err_try. Subclasses such as ClientError, and every other error, show
                // try_again.
                if(error.getClass().equals(TimeoutError.class)){
                    Toast.makeText(showReports.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                }else if (error.getClass().equals(ServerError.class)){
                    Toast.makeText(showReports.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(showReports.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }progressDialog.dismiss();
            }
        });

        // 20-second timeout, a maximum of -1 retries and no backoff. DefaultRetryPolicy retries
        // only while its count is at most the maximum, so after one timeout the count of 1 exceeds
        // -1 and the error listener fires at once.
        arrayRequest.setRetryPolicy(new DefaultRetryPolicy(20000, -1, 0.0F));
        requestQueue.add(arrayRequest);




    }
}
