/*
 * Looks up report entries for a number the user types. The entered number, together with the
 * stored user id and token, is sent as path segments of a Volley GET request. A "Success" response
 * has its "Report" array turned into Report objects shown in a RecyclerView; an empty array gives
 * a toast. An "Error" response with one of two specific messages resets the stored credentials and
 * opens Login, while any other message is shown as a toast. A progress dialog is shown before the
 * request and hidden on the success, empty, error-message and network-failure paths. Both response
 * callbacks return early once the fragment is no longer attached.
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
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.quariro.amany.target.adapter.adapter_reportDay;
import com.quariro.amany.target.model.AppStatus;
import com.quariro.amany.target.model.progressDialog;
import com.quariro.amany.target.model.report_day.Report;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inflates the frg_report_day layout. init must run before onClick, because onClick attaches
 * listeners to the views that init finds.
 */
public class frg_reports_number extends Fragment {
    Toolbar toolbar;
    EditText number ;
    Button getReports ;
    SharedPreferences preferences;
    String userID, token;
    /**
     * Created in init with the host activity and shown or hidden around each request through its
     * ShowProgressDialog and HideProgressDialog methods.
     */
    progressDialog progressDialog ;
    /**
     * Visible until the first non-empty result arrives, then hidden when the list is shown.
     */
    LinearLayout lin_data ;

    RecyclerView recyclerView ;
    adapter_reportDay adapter_report ;
    /**
     * Replaced with a fresh array on each successful, non-empty response, sized to the JSON array
     * length.
     */
    Report[] reports;
    Locale locale;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Applied before inflation so resources and the language checks in init agree.
        loadLanguage();
        View view = inflater.inflate(R.layout.frg_report_day , container, false);
        init(view);
        onClick();
        return view;
    }

    private void init(View vi) {
        toolbar = vi.findViewById(R.id.toolbar_report_day);
        recyclerView = (RecyclerView) vi.findViewById(R.id.recycle_report_day);

        number = (EditText) vi.findViewById(R.id.text_day);
        getReports = (Button) vi.findViewById(R.id.button_report_day);
        lin_data = vi.findViewById(R.id.lin_data);

        // Picks the back arrow direction from the language: left for "en", right for "ar". Any
        // other code leaves no navigation icon set.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else if (getLangCode().equals("ar")) {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        progressDialog = new progressDialog(getActivity());
        if (getLangCode().equals("en")){
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        }else if (getLangCode().equals("ar")){
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        // A missing token or id becomes "0" and is still sent in the request URL.
        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");


    }

    private void onClick(){
        // The toolbar navigation opens Home with clear-top and clear-task flags.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent done = new Intent(getActivity(), Home.class);
                done.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(done);
            }
        });

        getReports.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The connectivity check comes before the empty-input check, so an offline device
                // gets the no-internet toast even when the field is empty.
                if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()){
                    if (number.getText().toString().isEmpty()){
                        Toast.makeText(getActivity(),getResources().getString(R.string.fill_all_f) , Toast.LENGTH_SHORT).show();
                    }else{
                        // Hides any earlier results before the new request, so an old list is not
                        // shown while loading or after an empty or error response.
                        recyclerView.setVisibility(View.GONE);
                        getReport(number.getText().toString());
                    }
                }else{
                    Toast.makeText(getActivity() , getResources().getString(R.string.notConnect_internet) , Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    private void getReport(String number) {
        // Builds a new request queue on every call instead of sharing one across requests.
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        progressDialog.ShowProgressDialog(true);
        JSONObject jsonBody = new JSONObject();

        // Path order is user id, token, then the number exactly as typed. For user id 7, token t
        // and number 123 the path ends "/7/t/123".
        String url = "https://www.agent-portal.example//api/Agents/NumberReports/" + "" + userID + "/" + token+"/"+number;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The screen may have been left while the request was pending.
                        if (!isAdded()) return;
                        Log.e("** response", response.toString());
                        try {
                            // Only "Success" and "Error" are handled; any other value leaves the
                            // dialog as it is and changes nothing.
                            if (response.getString("Response").equals("Success")){
                                JSONArray array = response.getJSONArray("Report");
                                // An empty array hides the dialog and shows a toast; the list
                                // stays hidden from the earlier click.
                                if (array.length() == 0 ){
                                    progressDialog.HideProgressDialog();
                                    Toast.makeText(getActivity() , getResources().getString(R.string.no_reprt_day) , Toast.LENGTH_SHORT).show();
                                }else {
                                    // Every element must carry all six keys. A missing key makes
                                    // getString throw, which jumps to the catch block partway
                                    // through the loop.
                                    reports = new Report[array.length()];
                                    for (int i=0 ; i<array.length();i++){
                                        JSONObject object = (JSONObject) array.get(i);
                                        Report report = new Report();
                                        report.setAmount(object.getString("Amount"));
                                        report.setNet(object.getString("Net"));
                                        report.setNotes(object.getString("Notes"));
                                        report.setRecordId(object.getString("RecordId"));
                                        report.setTime(object.getString("Time"));
                                        report.setType(object.getString("Type"));
                                        reports[i] = report ;
                                    }
                                    // Swaps the placeholder layout for the list only after every
                                    // element has parsed.
                                    lin_data.setVisibility(View.GONE);
                                    adapter_report = new adapter_reportDay(getActivity(), reports);
                                    // The layout manager, animator and adapter are attached anew
                                    // on every successful lookup.
                                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                                    recyclerView.setLayoutManager(linearLayoutManager);
                                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                                    recyclerView.setAdapter(adapter_report);
                                    recyclerView.setVisibility(View.VISIBLE);
                                    progressDialog.HideProgressDialog();


                                }

                            }else if (response.getString("Response").equals("Error")){
                                String msg = response.getString("Message");
                                // These are exact string matches, trailing spaces included, so any
                                // other wording falls through to the plain toast.
                                if (msg.equals("Agent Not Found ") || msg.equals("Invalied Secret Key , Try Again Later ")) {
                                    preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                                    // The stored token and id are overwritten with "x" and the
                                    // credit with "0", so later requests from this screen would no
                                    // longer carry the old credentials.
                                    preferences.edit().putString("usertoken", "x").apply();
                                    preferences.edit().putString("userid", "x").apply();
                                    preferences.edit().putString("credit", "0").apply();
                                    Intent done = new Intent(getActivity(), Login.class);
                                    // Adding NEW_TASK lets CLEAR_TASK take effect, so Login
                                    // becomes the root of a fresh task with the earlier screens
                                    // removed.
                                    done.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(done);
                                    progressDialog.HideProgressDialog();

                                }else {
                                    Toast.makeText(getActivity() , msg , Toast.LENGTH_SHORT).show();
                                    progressDialog.HideProgressDialog();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isAdded()) return;
                        Log.e("** err api", error.toString());
                        progressDialog.HideProgressDialog();
                        // Compares exact classes, so a subclass of TimeoutError or ServerError
                        // falls through to the generic "try again" toast.
                        if (error.getClass().equals(TimeoutError.class)) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                        }  else if (error.getClass().equals(ServerError.class)) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                        }
                    }
                }
                );
        requestQueue.add(jsonObjectRequest);
    }

    private void loadLanguage() {
        //change language
        locale = new Locale(getLangCode());
        // Sets the process-wide default locale and the configuration of the resources used to
        // inflate this screen.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

    }

    //get language user select recently
    private String getLangCode() {
        SharedPreferences languagePrefs = getActivity().getSharedPreferences("lang", Context.MODE_PRIVATE);
        // Uses "ar" when no language has been saved. init calls this several times, re-reading
        // preferences each time.
        String code = languagePrefs.getString("key_lang", "ar");
        Log.e("**code", code);
        return code;
    }
}
