/*
 * Lets a signed-in user file a support ticket with a title and a description. onCreateView applies
 * the saved language, inflates the layout and hands off to init, which wires the back arrow, loads
 * the token and user id from the "userinfo" preferences and sets up the add button. Only when
 * AppStatus reports the device online and both fields are filled does addTicket post the ticket.
 * Its reply leads to Home, to a session wipe and Login, or to a failure toast.
 */
package com.quariro.amany.target.fragments.fragment_navigation;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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
import com.quariro.amany.target.activities.Login;
import com.quariro.amany.target.model.AppStatus;
import com.quariro.amany.target.model.progressDialog;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class frg_newTicket extends Fragment {

    Toolbar toolbar;
    EditText address,description;
    Button add;

    SharedPreferences preferences;
    String token,userID;
    /**
     * Dialog wrapper from the model package; addTicket shows it before sending, and each response
     * and error path hides it.
     */
    progressDialog progress;
    Locale locale;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs before inflation so the layout picks up the saved language.
        loadLanguage();
        View view = inflater.inflate(R.layout.frg_new_ticket,container,false);

        init(view);

        return view;
    }

    private void init(View view) {

        toolbar = (Toolbar) view.findViewById(R.id.toolbar_newTicket);
        progress = new progressDialog(getActivity());

        // English gets the left arrow; every other code, including the "ar" default, gets the
        // right arrow.
        if(getLangCode().equals("en")){
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        }else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Back returns to Home with CLEAR_TOP, which finishes activities above an existing
                // Home in the task.
                Intent intent = new Intent(getActivity(),Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        preferences =  getActivity().getSharedPreferences("userinfo", getActivity().MODE_PRIVATE);

        // Missing values default to "0"; an earlier session wipe leaves "x" here.
        token = preferences.getString("usertoken","0");
        userID = preferences.getString("userid","0");

        address = (EditText)view.findViewById(R.id.title_ticket);
        description = (EditText)view.findViewById(R.id.details_ticket);
        add = (Button)view.findViewById(R.id.addTicket);

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked first, so an offline tap shows notConnect even when the
                // fields are empty.
                if(AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {

                    // Both fields must be non-empty; text made only of spaces still counts as
                    // filled.
                    if(!address.getText().toString().isEmpty() && !description.getText().toString().isEmpty()){
                        addTicket();
                    }else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.fill_all_f), Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();

                }


            }
        });
    }

    private void loadLanguage() {
        // Sets the saved language as the default locale and updates the resources, so strings and
        // layouts inflated afterwards follow it.
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    // get saved language from shared preferences
    private String getLangCode() {
        // Returns "ar" when no language has been saved.
        SharedPreferences preferences = getActivity().getSharedPreferences("lang", Context.MODE_PRIVATE);
        return preferences.getString("key_lang", "ar");
    }


    /**
     * Shows the progress dialog, then posts the user id, token, title and description as a JSON
     * body. The dialog stays up until a reply or an error arrives.
     */
    private void addTicket(){

        progress.ShowProgressDialog(true);

        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("usid",userID);
            jsonObject.put("tooken",token);
            jsonObject.put("Title",address.getText().toString());
            jsonObject.put("Des",description.getText().toString());

        } catch (JSONException e) {
            e.printStackTrace();
            progress.HideProgressDialog();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://www.netprovider.example//api/servicesapi/addTicket", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {

                    String statue = response.getString("status");

                    // Both "saved" and "Saved" count as success; any other status apart from the
                    // token case falls to the failure toast.
                    if (statue.equals("saved") || statue.equals("Saved")) {

                        progress.HideProgressDialog();
                        Toast.makeText(getActivity(), getResources().getString(R.string.addTicket), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(getActivity(),Home.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);

                    } else if(statue.equals("tookeen not found")){
                        // Wipes the session: token and user id become "x" and credit becomes "0".
                        // Login then starts as the root of a fresh task through NEW_TASK with
                        // CLEAR_TASK, so Back cannot reach this screen.
                        preferences = getActivity().getSharedPreferences("userinfo",getActivity().MODE_PRIVATE);
                        preferences.edit()
                                .putString("usertoken", "x")
                                .apply();
                        preferences.edit()
                                .putString("userid", "x")
                                .apply();
                        preferences.edit()
                                .putString("credit", "0")
                                .apply();
                        Intent intent = new Intent(getActivity(), Login.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        progress.HideProgressDialog();
                    }else {

                        Toast.makeText(getActivity(), getResources().getString(R.string.failAdd), Toast.LENGTH_SHORT).show();
                        progress.HideProgressDialog();
                    }

                } catch (JSONException e) {
                    // A reply without a status field lands here; only the dialog is hidden, and no
                    // message is shown.
                    e.printStackTrace();
                    progress.HideProgressDialog();
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                progress.HideProgressDialog();
                // Exact class match: subclasses of TimeoutError or ServerError get the generic
                // try_again message.
                if(error.getClass().equals(TimeoutError.class)){
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                }else if(error.getClass().equals(ServerError.class)){
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();

                }

            }
        });
        // Caching is off, with a 20000 ms timeout and a negative retry count, so Volley sends the
        // ticket once and does not repeat it after a timeout.
        jsonObjectRequest.setShouldCache(false);
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000,-1,0.0f));
        requestQueue.add(jsonObjectRequest);
    }
}
