/*
 * Lets a signed-in user move credit to another agent in three server round trips. The confirm
 * button looks up the agent by the typed center id and stores its name and numeric id. The check
 * button then parses the amount and asks the server whether the balance covers it. A "Done" reply
 * reveals the pay button, which posts the transfer with the stored agent id, the amount and the
 * notes. The token and user id are read from the "userinfo" preferences in init and sent with
 * every request, and a token-not-found reply wipes them and opens Login.
 */
package com.quariro.amany.target.fragments.fragment_navigation;

import android.app.Activity;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quariro.amany.target.R;
import com.quariro.amany.target.activities.Home;
import com.quariro.amany.target.activities.Login;
import com.quariro.amany.target.model.agents;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class frg_move_credit extends Fragment {

    EditText value, notes, txt_centerName;
    TextView status, agentName, enter;
    Button checkCredit, pay, confirm;
    Toolbar toolbar;

    SharedPreferences preferences;
    String token, userID;
    /**
     * Parsed from the value field by the check button and read by both check() and pay(); null
     * until the first valid parse.
     */
    Double amount;
    /**
     * progressDialog is built once in init and shared by the check and pay flows; progressDialog2
     * is rebuilt on every confirm tap and dismissed by confirm()'s callbacks.
     */
    ProgressDialog progressDialog, progressDialog2;

    String Tag = "frg transfer credit";
    /**
     * Agent id from the lookup's AgentData. It stays 0 until a lookup succeeds, and pay() sends
     * whatever value it holds.
     */
    int resselerid;
    String name;
    ArrayList<agents> agents;
    /**
     * Notes captured when the check button passes validation. pay() reads the notes field again
     * rather than this copy, so edits made after checking are what get sent.
     */
    String txt_notes;
    Locale locale;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs before inflation so the layout's strings resolve in the saved language.
        loadLanguage();
        View view = inflater.inflate(R.layout.frg_move_credit,container,false);

        init(view);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Returns to Home with CLEAR_TOP, which finishes activities above an existing Home
                // instance in the task.
                Intent intent = new Intent(getActivity(),Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        checkCredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both amount and notes must be non-empty before parsing; text made only of spaces
                // still counts as filled.
                if (!value.getText().toString().isEmpty() &&
                        !notes.getText().toString().isEmpty()) {

                    try {
                        // A value such as "12.5" becomes 12.5, while "abc" throws and the handler
                        // returns before any dialog appears, so nothing is sent.
                        amount = Double.parseDouble(value.getText().toString());
                    } catch (NumberFormatException e) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.enterValidAmount), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    txt_notes = notes.getText().toString();

                    // The dialog cannot be dismissed by the user while check() is in flight; each
                    // branch of check()'s response and error callbacks dismisses it.
                    progressDialog.setMessage(getResources().getString(R.string.wait));
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();

                    check();

                } else {

                    Toast.makeText(getActivity(), getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                }
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty center id stops here; any other text is sent exactly as typed, without
                // trimming.
                if(txt_centerName.getText().toString().equals("")){
                    Toast.makeText(getActivity(), getResources().getString(R.string.enter_centerName), Toast.LENGTH_SHORT).show();
                }else {
                    // Created fresh on each tap and stored in the field that confirm()'s callbacks
                    // dismiss; unlike the shared dialog, it keeps the default cancelable setting.
                    progressDialog2 = new ProgressDialog(getActivity());
                    progressDialog2.setMessage(getResources().getString(R.string.wait));
                    progressDialog2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog2.show();
                    confirm();
                }
            }
        });

        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks double taps so the transfer is not sent twice. The error path and
                // unrecognised replies make the button clickable again.
                pay.setClickable(false);
                // Same non-cancelable setup as the check flow; pay()'s response handler and error
                // handler each dismiss it.
                progressDialog.setMessage(getResources().getString(R.string.wait));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                pay();
            }
        });
        return view;
    }

    /**
     * Posts the center id with the token and user id as a JSON body to the agent lookup endpoint.
     * The request is only queued here, so its callbacks run on the main thread after this method
     * returns.
     */
    private void confirm() {
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("CenterId",txt_centerName.getText().toString());
            jsonObject.put("SecretKey",token);
            jsonObject.put("userid",userID);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("**err1",e.toString());
            progressDialog2.dismiss();

        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://www.netprovider.example//api/Agents/Get", jsonObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            // Only the exact value "Success" moves the screen forward. Any other
                            // value, not only an expired token, is handled below as a lost
                            // session, and a missing field goes to the catch.
                            if (response.getString("Response").equals("Success")) {

                                JSONObject jsonObject1 = new JSONObject();
                                // getJSONObject throws if AgentData is missing, which lands in the
                                // catch; the screen then stays as it was apart from the dismissed
                                // dialog.
                                jsonObject1 = response.getJSONObject("AgentData");

                                name = jsonObject1.getString("FullName");
                                // This id is what pay() later sends as resselerid, so a successful
                                // lookup must come before a transfer that targets the right agent.
                                resselerid = jsonObject1.getInt("Id");
                                agentName.setText(name);
                                // Swaps the center-id input and confirm button for the agent name
                                // and the check button, moving the screen to the amount step. The
                                // label is set to a fixed Arabic string whatever language is
                                // saved.
                                checkCredit.setVisibility(View.VISIBLE);
                                txt_centerName.setVisibility(View.GONE);
                                confirm.setVisibility(View.GONE);
                                agentName.setVisibility(View.VISIBLE);
                                enter.setText("الوكيل : ");
                                progressDialog2.dismiss();

                            }
                            else {
                                // Wipes the session: token and user id become "x" and credit
                                // becomes "0", each through its own apply(). Then Login opens;
                                // progressDialog2 is not dismissed on this path.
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
                                // NEW_TASK with CLEAR_TASK makes Login the root of a fresh task,
                                // so Back cannot return to this screen.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }


                        } catch (JSONException e) {
                            progressDialog2.dismiss();
                            Log.e("**err2",e.toString());
                        }

                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog2.dismiss();
                Log.e("**err2",error.toString());
                // getClass().equals matches the exact class only, so subclasses of these error
                // types fall through to the generic try_again message.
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

        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Binds the views, builds the shared dialog, picks the toolbar arrow for the language and
     * loads the session values. It relies on getActivity() being non-null, which holds during
     * onCreateView.
     */
    private void init(View view) {

        value = (EditText)view.findViewById(R.id.value_agent);
        checkCredit = (Button) view.findViewById(R.id.check_transfer);
        pay = (Button) view.findViewById(R.id.pay_transfer);
        status = (TextView) view.findViewById(R.id.status_transfer);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar_creditTransfer);
        notes = (EditText)view.findViewById(R.id.notes_agent);
        agentName = view.findViewById(R.id.agentName);
        txt_centerName = view.findViewById(R.id.centerNum);
        confirm = view.findViewById(R.id.confirm);
        enter = view.findViewById(R.id.enter);

        progressDialog = new ProgressDialog(getActivity());

        // English gets a left arrow and Arabic a right arrow; any other saved code sets no icon
        // here.
        if(getLangCode().equals("en")){
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        }else if(getLangCode().equals("ar")){
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        preferences =  getActivity().getSharedPreferences("userinfo", getActivity().MODE_PRIVATE);

        // Missing entries default to "0"; after a session wipe these hold "x".
        token = preferences.getString("usertoken","0");
        userID = preferences.getString("userid","0");

        Log.e("***id***",userID);

    }

    /**
     * Asks the server whether the user's balance covers amount. The token travels in the URL path,
     * and the user id and amount go as form fields from getParams(), so amount must be set before
     * this runs.
     */
    private void check() {

        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());

        String url = "https://www.netprovider.example//api/servicesapi/getCridet/" + token;

        StringRequest stringRequest = new StringRequest(Request.Method.POST,url , new Response.Listener<String>() {


            @Override
            public void onResponse(String response) {

                // the server answers with a quoted JSON string
                if(response.equals("\"Done\"")){

                 // Reveals the status text and the pay button and hides check, so pay() later
                 // sends the amount that was parsed for this check.
                 Log.e(Tag,response);
                    status.setVisibility(View.VISIBLE);
                    pay.setVisibility(View.VISIBLE);
                    status.setText(getResources().getString(R.string.enough_credit));
                    checkCredit.setVisibility(View.GONE);
                    progressDialog.dismiss();

                } else if (response.equals("\"tookeen not found\"")){

                    // Same session wipe as in confirm(); here the shared dialog is dismissed after
                    // Login is started.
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
                    progressDialog.dismiss();
                }else {

                    // Any other reply, including an unexpected one, is reported as insufficient
                    // credit. Check stays visible, so the user can change the amount and try
                    // again.
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_enough_credit), Toast.LENGTH_SHORT).show();
                    status.setVisibility(View.VISIBLE);
                    status.setText(getResources().getString(R.string.no_enough_credit));
                    progressDialog.dismiss();

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e(Tag,error.toString());

                Log.e(Tag,error.toString());
                if(error.getClass().equals(TimeoutError.class)){
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                }else if(error.getClass().equals(ServerError.class)){
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
                progressDialog.dismiss();
            }
        }){

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<>();

                params.put("UserId",userID);
                // Volley sends these as URL-encoded form fields in the POST body. An amount of 50
                // goes out as "50.0", because string concatenation uses Double.toString.
                params.put("Amount",amount+"");

                return params;
            }
        };

        requestQueue.add(stringRequest);

    }

    private void loadLanguage() {
        // Makes the saved language the JVM default and pushes it into the Resources from
        // getResources(), so later getString calls and inflated layouts use it.
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    // get saved language from shared preferences
    private String getLangCode() {
        // Reads the "lang" preference file; "ar" is returned when no language has been saved.
        SharedPreferences preferences = getActivity().getSharedPreferences("lang", Context.MODE_PRIVATE);
        return preferences.getString("key_lang", "ar");
    }

    /**
     * Sends the transfer as a JSON body: the user id, the token, the amount parsed during the
     * check, the notes field as it reads now, and the agent id from confirm().
     */
    private void pay(){

        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("Id",userID);
            jsonObject.put("tooken",token);
            // amount is put as a Double, so it goes out as a JSON number rather than as text.
            jsonObject.put("amount",amount);
            jsonObject.put("notes",notes.getText().toString());
            jsonObject.put("resselerid",resselerid);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(Tag,e.toString());
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://www.netprovider.example//api/servicesapi/transformationCredit", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    // The status text is compared as an exact string. Any other value is shown
                    // to the user and makes pay clickable again.
                    String statue = response.getString("status");

                    // On success the app returns to Home without making pay clickable again, so
                    // the button stays blocked for the rest of this screen's life.
                    if (statue.equals("Done Transformation")) {
                        Toast.makeText(getActivity(), statue, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(getActivity(),Home.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    } else if (statue.equals("tookeen not found")){

                        // Same session wipe as in check(), but Login starts without clear flags,
                        // so this screen stays on the back stack beneath it.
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
                        startActivity(intent);
                    } else {
                        Toast.makeText(getActivity(), statue, Toast.LENGTH_LONG).show();
                        pay.setClickable(true);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(Tag,e.toString());
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                    pay.setClickable(true);
                }
                // Runs after every outcome of the response, including the parse failure.
                progressDialog.dismiss();
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e(Tag,error.toString());
                if(error.getClass().equals(TimeoutError.class)){
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                }else if(error.getClass().equals(ServerError.class)){
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
                pay.setClickable(true);
                progressDialog.dismiss();
            }
        });
        jsonObjectRequest.setShouldCache(false);
        // Caching is off, and the retry policy sets a 120000 ms timeout, a negative retry count
        // and no backoff. A negative count leaves Volley no retry, so the transfer is sent once
        // and gets a long wait instead of a resend.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(120000,-1,0.0f));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Shows each agents entry by its getNamen() text in a row inflated from groupid; the id
     * argument goes to ArrayAdapter as its resource.
     */
    public class SpinnerAdapter extends ArrayAdapter<agents> {
        Activity context;
        ArrayList<agents> list;
        int groupid;
        LayoutInflater inflater;

        public SpinnerAdapter(Activity context, int groupid, int id, ArrayList<agents> list){
            super(context,id,list);
            this.list=list;
            inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.groupid=groupid;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored, so no rows are
            // recycled.
            View itemView=inflater.inflate(groupid,parent,false); // groupid is the id of the item layout
            TextView t=(TextView)itemView.findViewById(R.id.textSpinner);

            t.setText(list.get(position).getNamen());

            return itemView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Dropdown rows reuse getView, so the open list and the closed spinner render the same
            // way.
            return getView(position, convertView, parent);
        }
    }
}
