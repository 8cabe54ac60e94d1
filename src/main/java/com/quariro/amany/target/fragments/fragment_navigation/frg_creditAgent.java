package com.quariro.amany.target.fragments.fragment_navigation;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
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

/**
 * Drawer twin of activities.SellerService.CreditAgents: the credit of each sub-agent, loaded once
 * when the view is created.
 */
public class frg_creditAgent extends Fragment {
    Toolbar toolbar;
    RecyclerView recyclerView;
    String userID, token;
    ProgressDialog progressDialog;
    ArrayList<credit_agent> credit_agentArrayList;
    adapter_credit_agent adapter_agent;
    Locale locale;
    SharedPreferences preferences;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        loadLanguage();
        View view = inflater.inflate(R.layout.activity_credit_agents, container, false);
        init(view);
        onclick();
        return view;
    }

    private void init(View view) {
        toolbar = view.findViewById(R.id.toolbar_credit_agent);
        recyclerView = view.findViewById(R.id.recycle_credit_agent);

        assign();
    }

    private void assign() {
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getResources().getString(R.string.wait));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        show_credit(userID, token);
    }

    private void onclick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    private void show_credit(String userID, String token) {
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AgentId", userID);
            jsonObject.put("SecretKey", token);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("** err json 1", e.toString());
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://www.credit-portal.example//api/Agents/GetMyAgentsCredit", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String ResponseKey = response.getString("Response");
                    if (ResponseKey.equals("Done")) {
                        JSONArray myAgentsCredit = response.getJSONArray("MyAgentsCredit");
                        credit_agentArrayList = new ArrayList<>(myAgentsCredit.length());
                        if (myAgentsCredit.length() == 0) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.not_credit), Toast.LENGTH_SHORT).show();
                        } else {
                            for (int i = 0; i < myAgentsCredit.length(); i++) {
                                JSONObject jsonObject1 = myAgentsCredit.getJSONObject(i);

                                credit_agent agent = new credit_agent();
                                agent.setCenterName(jsonObject1.getString("CenterName"));
                                agent.setCenterNumber(jsonObject1.getInt("CenterNumber"));
                                agent.setCreadit(jsonObject1.getInt("creadit"));
                                credit_agentArrayList.add(agent);
                            }

                            adapter_agent = new adapter_credit_agent(getActivity(), credit_agentArrayList);
                            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
                            recyclerView.setLayoutManager(linearLayoutManager);
                            recyclerView.setAdapter(adapter_agent);
                        }
                    } else {
                        Toast.makeText(getActivity(), response.getString("Message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("** err json 2", e.toString());
                }
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
                Log.e("** err", error.toString());
                progressDialog.dismiss();
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, -1, 0.0f));

        requestQueue.add(jsonObjectRequest);
    }

    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences prefs = getActivity().getSharedPreferences("lang", Context.MODE_PRIVATE);
        return prefs.getString("key_lang", "ar");
    }
}
