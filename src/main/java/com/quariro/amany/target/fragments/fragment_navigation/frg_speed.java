/*
 * Fetches the service packages for one provider and shows them as a vertical list, or signs the
 * agent out when the server rejects the stored credentials. onCreateView applies the saved
 * language, binds views and credentials in init, wires the toolbar, and then requests data only
 * when the device is online. Gson parses the reply into Speed, and its Data array becomes the
 * adapter's list. Row actions go to the host through adapter_speed, and the back arrow goes to
 * whichever Interface_BackSpeed the host registered through setListener.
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
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.quariro.amany.target.R;
import com.quariro.amany.target.activities.Login;
import com.quariro.amany.target.adapter.adapter_speed;
import com.quariro.amany.target.model.AppStatus;
import com.quariro.amany.target.model.Speed.Data;
import com.quariro.amany.target.model.Speed.Speed;
import com.quariro.amany.target.model.progressDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Lists the speed packages of the provider passed in the "id_sub" argument. A row's next icon
 * goes through adapter_speed to the host's click_item; the toolbar goes back to the provider list.
 */
public class frg_speed extends Fragment {
    SharedPreferences preferences;
    RecyclerView recyclerView;
    adapter_speed adapterSpeed;
    progressDialog progressDialog;
    Toolbar toolbar;
    String token, userID, id_sub;
    Locale locale;
    /**
     * Set by the host via setListener; while it is null, the toolbar back arrow does nothing.
     */
    Interface_BackSpeed backSpeed;

    /**
     * Callback the host implements to react to the toolbar back arrow.
     */
    public interface Interface_BackSpeed {
        void backSpeed();
    }

    public void setListener(Interface_BackSpeed backSpeed) {
        this.backSpeed = backSpeed;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        loadLanguage();
        View view = inflater.inflate(R.layout.frg_speed, container, false);

        init(view);
        onClick();

        // Offline, only a toast appears and the list stays empty; nothing retries later.
        if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
            progressDialog.ShowProgressDialog(true);
            getSpeed();
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
        }

        return view;
    }

    /**
     * Same family as GetServicesProvider: provider id, agent id and token in the path, answer
     * {Response, Message, Data[{Id, Notes, Price, ServicePackageName}]} read into model.Speed.
     */
    private void getSpeed() {
        // A fresh queue is created on every call, local to this method.
        final RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        // The provider id, agent id and key are concatenated raw into the path; a missing id_sub
        // argument leaves an empty path segment.
        String url = "https://www.service-portal.example//api/GetServicePackages/" + id_sub + "/" + userID + "/" + token;
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progressDialog.HideProgressDialog();
                try {
                    Speed speed = new Gson().fromJson(response.toString(), Speed.class);
                    // Constant-first equals, so a reply without Response counts as a failure
                    // instead of throwing.
                    if ("Success".equals(speed.getResponse())) {
                        ArrayList<Data> dataArrayList = new ArrayList<>();
                        // A null Data array is treated like an empty one and ends in the no_speed
                        // toast.
                        if (speed.getData() != null) {
                            dataArrayList.addAll(Arrays.asList(speed.getData()));
                        }
                        if (dataArrayList.size() == 0) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.no_speed), Toast.LENGTH_SHORT).show();
                        } else {
                            // adapter_speed casts this context to Click_Speed (AddSupscription).
                            adapterSpeed = new adapter_speed(getActivity(), dataArrayList, id_sub);
                            // The layout manager and animator are set only when there is data,
                            // just before the adapter is attached.
                            RecyclerView.LayoutManager manager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
                            recyclerView.setLayoutManager(manager);
                            recyclerView.setItemAnimator(new DefaultItemAnimator());
                            recyclerView.setAdapter(adapterSpeed);
                        }
                    } else {
                        String now = speed.getMessage();
                        // Only these two exact messages, trailing spaces included, count as
                        // rejected credentials; any other message is just toasted.
                        if ("Agent Not Found ".equals(now) || "Invalied Secret Key , Try Again Later ".equals(now)) {
                            preferences = getActivity().getSharedPreferences("userinfo", getActivity().MODE_PRIVATE);
                            // Each value is a separate edit and apply, replacing the stored id and
                            // key with x and credit with 0 before Login opens.
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();

                            Intent intent = new Intent(getActivity(), Login.class);
                            // NEW_TASK together with CLEAR_TASK starts Login in a fresh task,
                            // dropping this activity and everything beneath it.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } else {
                            Toast.makeText(getActivity(), now, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    // A reply Gson cannot map shows the parser's own message as the toast.
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** err api", error.toString());
                progressDialog.HideProgressDialog();
                // Exact class comparison, so subclasses of these errors fall through to try_again.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        requestQueue.add(objectRequest);
    }

    private void init(View view) {
        toolbar = view.findViewById(R.id.toolbar_speed);
        recyclerView = view.findViewById(R.id.recycle_speed);

        preferences = getActivity().getSharedPreferences("userinfo", getActivity().MODE_PRIVATE);
        progressDialog = new progressDialog(getActivity());

        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        // Missing arguments and a missing key both give an empty id_sub.
        id_sub = getArguments() != null ? getArguments().getString("id_sub", "") : "";

        // en gets the left arrow; every other code, including the default ar, gets the right
        // arrow.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
    }

    /**
     * Must run before inflation; it sets the process default locale and updates the shared
     * resources' configuration.
     */
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences preferences = getActivity().getSharedPreferences("lang", getActivity().MODE_PRIVATE);
        return preferences.getString("key_lang", "ar");
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a registered listener the tap is silently ignored.
                if (backSpeed != null) {
                    backSpeed.backSpeed();
                }
            }
        });
    }
}
