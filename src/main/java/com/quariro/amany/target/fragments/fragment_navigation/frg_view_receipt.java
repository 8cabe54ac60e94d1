/*
 * Shows the agent's uploaded deposit receipts as a vertical list. onCreateView first applies the
 * saved language, then wires the toolbar. When the device is online it shows a progress dialog and
 * posts the stored user id and token to the deposits endpoint. The response listener does one of
 * three things: it reports that there are no receipts, logs the user out when the server rejects
 * the token, or maps each JSON object to a receipts model and hands the list to adapter_receipts.
 * Volley errors are sorted by their exact class into one of three toasts.
 */
package com.quariro.amany.target.fragments.fragment_navigation;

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

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quariro.amany.target.R;
import com.quariro.amany.target.activities.Home;
import com.quariro.amany.target.activities.Login;
import com.quariro.amany.target.adapter.adapter_receipts;
import com.quariro.amany.target.model.AppStatus;
import com.quariro.amany.target.model.progressDialog;
import com.quariro.amany.target.model.receipts;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the deposit receipts the agent uploaded (frg_upload_receipt / SaveDeposite), from the same
 * servicesapi family: body [{Id, tooken}], answer an array of {Name, Value, OrderNo, AgentId, Photo}.
 */
public class frg_view_receipt extends Fragment {
    Toolbar toolbar;
    RecyclerView recyclerView;
    SharedPreferences preferences;
    progressDialog progressDialog;
    /**
     * Both are read once in init from userinfo, fall back to "0" when the key is missing, and are
     * sent to the server unchanged.
     */
    String token, userID;
    Locale locale;
    /**
     * Rebuilt on every non-empty, valid reply; it stays null after an empty reply, a logout or a
     * parse failure.
     */
    ArrayList<receipts> arr_receipts;
    adapter_receipts adapterReceipts;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must run before inflate so that the strings in the layout resolve in the saved language.
        loadLanguage();
        View view = inflater.inflate(R.layout.frg_view_receipt, container, false);
        init(view);
        onClick();

        // When offline, no request is made and nothing retries; the list stays empty until this
        // view is created again.
        if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
            // The dialog is hidden in both the success and the error listener, so every outcome of
            // the request closes it.
            progressDialog.ShowProgressDialog(true);
            getReceipts();
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
        }
        return view;
    }

    private void init(View view) {
        toolbar = view.findViewById(R.id.toolbar_view_receipt);
        recyclerView = view.findViewById(R.id.recycle_receipts);

        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        progressDialog = new progressDialog(getActivity());
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");

        // Any language code other than "en" gets the right-pointing arrow, and that includes the
        // default "ar".
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    /**
     * Sends a one-element JSON array holding the id and token; Volley delivers the reply to the
     * two listeners on the main thread.
     */
    private void getReceipts() {
        // A new RequestQueue is created on every call rather than shared.
        RequestQueue queue = Volley.newRequestQueue(getActivity());

        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Id", userID);
            jsonObject.put("tooken", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        jsonArray.put(jsonObject);

        JsonArrayRequest arrayRequest = new JsonArrayRequest(Request.Method.POST, "https://www.provider.example//api/servicesapi/GetDeposites", jsonArray, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                progressDialog.HideProgressDialog();
                try {
                    // An empty array only shows a toast; no adapter is set, so the list stays
                    // blank.
                    if (response.length() == 0) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.no_receipts), Toast.LENGTH_SHORT).show();
                    } else if (response.getString(0).equals("tookeen not found")) {
                        // The token, id and credit are overwritten rather than removed, and each
                        // edit is applied on its own.
                        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                        preferences.edit().putString("usertoken", "x").apply();
                        preferences.edit().putString("userid", "x").apply();
                        preferences.edit().putString("credit", "0").apply();
                        Intent intent = new Intent(getActivity(), Login.class);
                        // NEW_TASK together with CLEAR_TASK clears the current task, so back from
                        // Login cannot return to this screen.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        // model.receipts has getters only: Gson fills its fields from the
                        // capitalised keys (Name -> name, OrderNo -> orderNo, ...).
                        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();
                        arr_receipts = new ArrayList<>(response.length());
                        for (int i = 0; i < response.length(); i++) {
                            // Each element is turned back into text and parsed by Gson; a key
                            // missing from the JSON leaves that model field null.
                            arr_receipts.add(gson.fromJson(response.getJSONObject(i).toString(), receipts.class));
                        }
                        // The layout manager and adapter are set only here, so a new adapter
                        // replaces the old one on each successful reply.
                        adapterReceipts = new adapter_receipts(getActivity(), arr_receipts);
                        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
                        recyclerView.setAdapter(adapterReceipts);
                    }
                } catch (JSONException e) {
                    // A malformed element stops the loop, and the partly filled list is never
                    // shown.
                    e.printStackTrace();
                    Log.e("** err json", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** err", error.toString());
                progressDialog.HideProgressDialog();
                // getClass().equals matches the exact class only, so a subclass such as Volley's
                // ClientError, which extends ServerError, falls to the last branch.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        queue.add(arrayRequest);
    }

    private void loadLanguage() {
        // Locale.setDefault changes the default for the whole process, not only for this fragment.
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences preferences = getActivity().getSharedPreferences("lang", Context.MODE_PRIVATE);
        // Returns "ar" when no language has been saved, so Arabic is the default.
        return preferences.getString("key_lang", "ar");
    }
}
