/*
 * Shows the list of service providers for the signed-in agent. When the view is created, it
 * applies the saved language, binds the views and reads the agent id and token from the "userinfo"
 * preferences. If the device is online, it then shows a progress dialog and fetches the providers
 * with a GET whose path carries the id and token. A successful reply fills the RecyclerView
 * through adapter_subscription. An error reply that rejects the agent or key wipes the saved login
 * and sends the user to Login, while other failures show a toast, and the toolbar's back icon
 * returns to Home.
 */
package com.quariro.amany.target.fragments.fragment_navigation;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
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
import com.quariro.amany.target.activities.Home;
import com.quariro.amany.target.activities.Login;
import com.quariro.amany.target.adapter.adapter_subscription;
import com.quariro.amany.target.model.AppStatus;
import com.quariro.amany.target.model.progressDialog;
import com.quariro.amany.target.model.subscription.Data;
import com.quariro.amany.target.model.subscription.Subscription;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class frg_Add_subscription extends Fragment {
    SharedPreferences preferences;
    RecyclerView recyclerView;
    adapter_subscription adapterSubscription;
    progressDialog progressDialog;
    Subscription subscription;
    Toolbar toolbar;
    /**
     * Filled once in init and read by getSubscribe, so init must run before the request is built.
     */
    String token,userID;
    frg_speed frgSpeed;
    Locale locale;
    TextView text_title1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The locale is changed before inflating, so the layout and the strings fetched later
        // resolve against the saved language rather than the device default.
        loadLanguage();
        View view = inflater.inflate(R.layout.frg_add_subscription, container, false);

        // init must come before onClick and the fetch, because both use the toolbar, dialog and
        // credentials that init sets.
        init(view);
        onClick();

        // When offline, no request is made and no dialog is shown, so the list stays empty until
        // the fragment's view is created again.
        if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
            progressDialog.ShowProgressDialog(true);
            getSubscribe();
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
        }

        return view;
    }

    private void getSubscribe() {
        // A new queue is created on every call instead of being kept in a field.
        final RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        // With no saved login, both path segments hold the "0" fallback from init, and the
        // server's reply decides what happens next.
        String url = "https://www.service-portal.example//api/GetServicesProvider/" + userID + "/" + token;
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The "Response" field picks the branch, and only the exact values "Success"
                    // and "Error" are handled.
                    if (response.getString("Response").equals("Success")) {
                        JSONArray jsonArray = response.getJSONArray("Data");
                        ArrayList<Data> dataArrayList = new ArrayList<>();
                        // Every array element must carry Id, Name and Notes; a missing key throws
                        // JSONException, which sends the whole reply to the catch block, so no
                        // partial list is shown.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Data data = new Data();
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            data.setId(jsonObject.getString("Id"));
                            data.setName(jsonObject.getString("Name"));
                            data.setNotes(jsonObject.getString("Notes"));
                            dataArrayList.add(data);
                        }
                        // An empty Data array counts as having no providers: no adapter is
                        // attached and text_title1 keeps whatever visibility the layout gave it.
                        if (dataArrayList.size() == 0) {
                            progressDialog.HideProgressDialog();
                            Toast.makeText(getActivity(), getResources().getString(R.string.no_provider), Toast.LENGTH_SHORT).show();
                        } else {
                            adapterSubscription = new adapter_subscription(getActivity(), dataArrayList);
                            // The layout manager, animator and adapter are attached here, on a
                            // successful reply with at least one item, not in init.
                            RecyclerView.LayoutManager manager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
                            recyclerView.setLayoutManager(manager);
                            recyclerView.setItemAnimator(new DefaultItemAnimator());
                            recyclerView.setAdapter(adapterSubscription);
                            text_title1.setVisibility(View.VISIBLE);
                            progressDialog.HideProgressDialog();
                        }
                    } else if (response.getString("Response").equals("Error")) {

                        String now = response.getString("Message");
                        // Both messages are matched exactly, trailing space included; any other
                        // text falls to the toast branch below.
                        if (now.equals("Agent Not Found ") || now.equals("Invalied Secret Key , Try Again Later ")) {
                            preferences = getActivity().getSharedPreferences("userinfo", getActivity().MODE_PRIVATE);
                            // The credentials are overwritten with "x" rather than removed, and
                            // credit is reset to "0"; each value is written in its own apply.
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();

                            Intent intent = new Intent(getActivity(), Login.class);
                            // NEW_TASK with CLEAR_TASK starts Login in a fresh task and drops the
                            // current activities, so Back cannot return here.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            progressDialog.HideProgressDialog();
                        } else {
                            // Any other error message from the server is shown to the user word
                            // for word.
                            Toast.makeText(getActivity(), now, Toast.LENGTH_SHORT).show();
                            progressDialog.HideProgressDialog();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** err api", error.toString());
                progressDialog.HideProgressDialog();
                // Error classes are compared exactly, so subclasses of TimeoutError or ServerError
                // land in the generic branch; for example, a plain timeout shows notConnect, while
                // anything unmatched shows try_again.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                }else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        requestQueue.add(objectRequest);
    }

    private void init(View view) {
        toolbar = view.findViewById(R.id.toolbar_subscription);
        recyclerView = view.findViewById(R.id.recycle_subscription);
        text_title1 = view.findViewById(R.id.text_title1);

        preferences = getActivity().getSharedPreferences("userinfo", getActivity().MODE_PRIVATE);
        progressDialog = new progressDialog(getActivity());

        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");

        // The back arrow points left for English and right for Arabic; for any other saved code no
        // icon is set, although the listener in onClick is still attached.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else if (getLangCode().equals("ar")) {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        frgSpeed = new frg_speed();
    }

    private void loadLanguage() {
        // Locale.setDefault changes the default for the whole process, not just for this fragment.
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        // The shared Resources get a fresh Configuration whose only explicit setting is this
        // locale.
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        //for load language
        SharedPreferences preferences = getActivity().getSharedPreferences("lang", getActivity().MODE_PRIVATE);
        // Arabic is used when no language has been saved; this reads the preferences again on
        // every call, up to three times per view creation.
        String code = preferences.getString("key_lang", "ar");
        Log.e("**code", code);
        return code;
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back opens Home through a new intent instead of popping a fragment back stack.
                Intent intent = new Intent(getActivity(), Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }
}
