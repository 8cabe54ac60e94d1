/*
 * Shows the commission an agent collected over a date range. Both pickers start on today. When the
 * device is online, the show button formats the two dates, posts them with the stored agent id and
 * key to GetDailyTransaction, and writes the reply's ProfitReturn into the text view. onCreateView
 * applies the saved language before inflating, then init binds the views and loads the
 * credentials, then onClick wires the show button and the toolbar. datefrom and dateto are fields
 * that the click handler writes just before calling getCommission, which reads them, so that order
 * must hold.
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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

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
import com.quariro.amany.target.model.AppStatus;
import com.quariro.amany.target.model.progressDialog;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The commission the agent collected over a chosen period: the ProfitReturn of the daily
 * transaction summary (GetDailyTransaction, as frg_daily_credit) for the dates picked.
 */
public class frg_collected_commission extends Fragment {
    Toolbar toolbar;
    DatePicker from, to;
    Button show;
    TextView commission;
    RequestQueue requestQueue;
    SharedPreferences preferences;
    progressDialog progressDialog;
    /**
     * The id and key default to "0" when absent from userinfo and are sent unchanged; datefrom and
     * dateto stay null until the first show click.
     */
    String userID, token, datefrom, dateto;
    Locale locale;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs before inflate so the layout's strings resolve in the saved language rather than
        // the previous one.
        loadLanguage();
        View view = inflater.inflate(R.layout.frg_collected_commission, container, false);
        // init must run before onClick, because onClick attaches listeners to the views that init
        // looks up.
        init(view);
        onClick();
        return view;
    }

    private void init(View view) {
        toolbar = (Toolbar) view.findViewById(R.id.toolbar_commission);
        from = (DatePicker) view.findViewById(R.id.from_commission);
        to = (DatePicker) view.findViewById(R.id.to_commission);
        show = (Button) view.findViewById(R.id.show_commission);
        commission = (TextView) view.findViewById(R.id.value_commission);
        // both pickers start on today, as on the other reports
        Calendar today = Calendar.getInstance();
        // A null change listener means picking a date triggers nothing; the pickers are only read
        // when show is tapped.
        from.init(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), null);
        to.init(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), null);

        // One queue is created per view creation, kept in a field, and reused by every show click.
        requestQueue = Volley.newRequestQueue(getActivity());
        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        progressDialog = new progressDialog(getActivity());
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");

        // en gets the left arrow; any other code, including the default ar, gets the right arrow.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
    }

    private void onClick() {
        show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline taps only toast; no dialog is shown and no request is sent.
                if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
                    progressDialog.ShowProgressDialog(false);
                    // M-d-yyyy, as the other Agents reports.
                    datefrom = (from.getMonth() + 1) + "-" + from.getDayOfMonth() + "-" + from.getYear();
                    dateto = (to.getMonth() + 1) + "-" + to.getDayOfMonth() + "-" + to.getYear();
                    getCommission();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Home.class);
                // Goes back to Home with the activity stack cleared instead of popping this
                // fragment.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    /**
     * Builds the body from the fields set by init and the click handler; a JSONException while
     * putting is only printed, and the request is still sent with whatever keys were added.
     */
    private void getCommission() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AgentId", userID);
            jsonObject.put("SecretKey", token);
            jsonObject.put("From", datefrom);
            jsonObject.put("To", dateto);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://www.backend.example//api/Agents/GetDailyTransaction", jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The dialog is hidden first, so it closes whether the reply succeeds,
                        // reports failure or fails to parse.
                        progressDialog.HideProgressDialog();
                        try {
                            // Success is the exact string Done; any other value toasts the
                            // server's Message, which is empty when Message is missing because
                            // optString falls back to an empty string.
                            if (response.getString("Response").equals("Done")) {
                                // ProfitReturn is shown as the raw string from Report; a missing
                                // Report or field throws, is only logged, and leaves the previous
                                // value on screen.
                                commission.setText(response.getJSONObject("Report").getString("ProfitReturn"));
                            } else {
                                Toast.makeText(getActivity(), response.optString("Message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("** err json", e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.HideProgressDialog();
                Log.e("** err", error.toString());
                // Exact class comparison: a subclass of TimeoutError or ServerError falls through
                // to the generic try_again message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // 30 second timeout; the negative retry count leaves Volley no retry attempt, so a timeout
        // is reported at once, and the 0 multiplier means no backoff.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, 0.0f));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Changes the process-wide default locale and updates the shared resources' configuration, so
     * the change reaches later screens as well.
     */
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    /**
     * Reads key_lang from the lang preferences and falls back to ar when it was never set.
     */
    private String getLangCode() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("lang", Context.MODE_PRIVATE);
        return sharedPreferences.getString("key_lang", "ar");
    }
}
