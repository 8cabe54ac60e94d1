/*
 * Shows a list of credit entries fetched from a server for the signed-in agent. onCreate applies
 * the stored language before inflating the layout. init then finds the views, and assign reads the
 * stored user id and token, opens a spinner dialog and calls show_credit. show_credit posts both
 * values as JSON with Volley; on a "Done" reply it turns each element of MyAgentsCredit into a
 * credit_agent and binds the list to the RecyclerView. The toolbar's navigation button opens Home
 * with the task-clearing flags set.
 */
package com.quariro.amany.target.activities.SellerService;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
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
import com.quariro.amany.target.activities.Home;
import com.quariro.amany.target.adapter.adapter_credit_agent;
import com.quariro.amany.target.model.credit_agent;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreditAgents extends AppCompatActivity {
    Toolbar toolbar;
    RecyclerView recyclerView;
    /**
     * Read from the "userinfo" preferences in assign; both fall back to "0" when no value is
     * stored.
     */
    String userID , token;
    ProgressDialog progressDialog;
    /**
     * Rebuilt on each successful "Done" reply, with its capacity set to the reply's array length,
     * and then handed to the adapter.
     */
    ArrayList<credit_agent> credit_agentArrayList;
    adapter_credit_agent adapter_agent;
    Locale locale;
    SharedPreferences preferences;
    /**
     * loadLanguage must run before setContentView so the layout is inflated with the stored
     * locale; init starts the request, and onclick attaches the back listener while that request
     * is still pending.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_credit_agents);

        init();
        onclick();
    }

    @Override
    protected void onDestroy() {
        // The dialog is built with this activity as its context, so it is dismissed here before
        // the activity goes away; the null check covers a destroy that happens before assign has
        // run.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    private void init (){
        toolbar = findViewById(R.id.toolbar_credit_agent);
        recyclerView = findViewById(R.id.recycle_credit_agent);

        assign();
    }

    private void assign (){
        // Only "en" and "ar" set a navigation icon; any other stored code leaves the icon as the
        // layout defines it.
        if(getLangCode().equals("en")){
            toolbar.setNavigationIcon(R.drawable.left__arrow);}
        else if (getLangCode().equals("ar"))
        { toolbar.setNavigationIcon(R.drawable.right__arrow);}

        preferences = getSharedPreferences("userinfo" , Context.MODE_PRIVATE);
        token = preferences.getString("usertoken" , "0");
        userID = preferences.getString("userid" , "0");
        // The dialog shown here is dismissed by the response or error handlers in show_credit.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.wait));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        show_credit(userID , token);
    }

    private void onclick (){
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CreditAgents.this , Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    /**
     * The request runs asynchronously on a new RequestQueue, so this method returns before any
     * reply arrives and all UI work happens in the listeners.
     */
    private void show_credit (String userID , String token){
        RequestQueue requestQueue = Volley.newRequestQueue(CreditAgents.this);

        JSONObject jsonObject = new JSONObject();
        // The body is {"AgentId": userID, "SecretKey": token}; with the defaults from assign both
        // values are the string "0".
        try {
            jsonObject.put("AgentId" , userID);
            jsonObject.put("SecretKey" , token);
        } catch (JSONException e) {
            e.printStackTrace();
           progressDialog.dismiss();
            Log.e("** err json 1", e.toString());
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://www.credit-portal.example//api/Agents/GetMyAgentsCredit", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // getString throws JSONException when "Response" is absent, and the catch
                    // below turns that into a log line and a dismissed dialog.
                    String ResponseKey = response.getString("Response");
                    if (ResponseKey.equals("Done"))
                    {

                        // The empty array created here is replaced at once by the reply's array;
                        // getJSONArray throws if MyAgentsCredit is missing.
                        JSONArray myAgentsCredit = new JSONArray();
                        myAgentsCredit = response.getJSONArray("MyAgentsCredit");
                        Log.e("** user", "" + myAgentsCredit);
                        credit_agentArrayList = new ArrayList<>(myAgentsCredit.length());
                        // An empty array shows the not_credit message and leaves the RecyclerView
                        // without an adapter.
                        if (myAgentsCredit.length() == 0)
                        {

                           Toast.makeText(CreditAgents.this, getResources().getString(R.string.not_credit), Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                        }
                        else {
                            Log.e("** response","enter");
                            // Each element must be an object with a string CenterName and with
                            // CenterNumber and creadit readable as ints; one bad element throws,
                            // stops the loop, and nothing is bound.
                            for (int i = 0; i < myAgentsCredit.length(); i++) {
                                JSONObject jsonObject1 = (JSONObject) myAgentsCredit.get(i);

                                credit_agent agent = new credit_agent();
                                agent.setCenterName(jsonObject1.getString("CenterName"));
                                agent.setCenterNumber(jsonObject1.getInt("CenterNumber"));
                                agent.setCreadit(jsonObject1.getInt("creadit"));
                                credit_agentArrayList.add(agent);

                            }

                            // A new adapter and layout manager are set on each successful reply,
                            // so a later reply replaces the list rather than adding to it.
                            adapter_agent = new adapter_credit_agent(CreditAgents.this,credit_agentArrayList);
                            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(CreditAgents.this, RecyclerView.VERTICAL, false);
                            recyclerView.setLayoutManager(linearLayoutManager);
                            recyclerView.setAdapter(adapter_agent);

                            progressDialog.dismiss();
                        }}
                    else if (ResponseKey.equals("Error"))
                    {
                        // The server's own Message text is shown as it is, not a local string.
                        Toast.makeText(CreditAgents.this, response.getString("Message"), Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    Log.e("** err json 2", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // The classes are compared exactly, so a subclass of TimeoutError or ServerError
                // falls through to the generic try_again message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(CreditAgents.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                }
                else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(CreditAgents.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(CreditAgents.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
                Log.e("** err", error.toString());
                progressDialog.dismiss();
            }
        });
        // A 50-second socket timeout; with a maximum retry count of -1 Volley makes no retry, and
        // the backoff multiplier of 0 leaves the timeout unchanged.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, -1, 0.0f));

        requestQueue.add(jsonObjectRequest);

    }




    private void loadLanguage() {
        // Locale.setDefault is static and changes the default locale for the whole process;
        // updateConfiguration then applies the locale to the resources returned by getResources.
        locale = new Locale(getLangCode());
        locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences prefs = getSharedPreferences("lang", Context.MODE_PRIVATE);
        // "ar" is used when no language has been stored, and the value is logged on every call.
        String languagePrefs = prefs.getString("key_lang", "ar");
        Log.e("**code", languagePrefs);
        return languagePrefs;
    }




}
