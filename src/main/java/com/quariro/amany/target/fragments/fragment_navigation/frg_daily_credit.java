/*
 * Shows an agent's transaction report for a date range picked on two date pickers. onCreateView
 * first applies the saved language, then inflates the layout, binds the views and fills shared
 * state (request queue, stored user ID and token, pickers set to today), and then wires the click
 * handlers. Tapping the result button while online turns both picker values into month-day-year
 * strings, shows them, and posts them with the stored credentials. A reply whose Response is Done
 * fills six text views and swaps the picker area for the report, while any other reply or a
 * network error ends in a toast. The toolbar button goes back to Home.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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

public class frg_daily_credit extends Fragment {
    TextView textView_retrived,textView_convert,textView_consumer,textView_addBalance,
            textView_transformer,textView_profit,fromPeriod,toperiod;
    Toolbar toolbar;
    RelativeLayout layoutDaily;
    LinearLayout linDaily,linPeroid;
    ProgressBar progressBar;
    Button show_result;
    DatePicker from,to;
    RequestQueue requestQueue;
    SharedPreferences preferences;
    progressDialog progressDialog;
    /**
     * datefrom and dateto are set by the result button and read by getDailyCreit, so each request
     * carries the range from the most recent tap.
     */
    String userID,token,datefrom,dateto;
    Locale locale;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstance) {
        // Runs before inflate so that the layout's strings resolve in the saved language; it
        // changes the process-wide default Locale as well as this fragment's resources.
        loadLanguage();
        View viewDailyCredit = inflater.inflate(R.layout.frg_daily_credit,container,false);
        // init binds every view and then calls assign, which uses the toolbar and both pickers;
        // onClick must come after this, since it attaches listeners to those same views.
        init(viewDailyCredit);
        onClick();
        return viewDailyCredit;
    }

    private void init(View view) {
        textView_consumer = (TextView)view.findViewById(R.id.daily_consumer);
        textView_addBalance = (TextView)view.findViewById(R.id.daily_balance);
        textView_convert = (TextView)view.findViewById(R.id.daily_convert);
        textView_profit = (TextView)view.findViewById(R.id.daily_profit);
        textView_retrived = (TextView)view.findViewById(R.id.daily_retrive);
        textView_transformer = (TextView)view.findViewById(R.id.daily_transformer);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar_daily);
        layoutDaily = (RelativeLayout)view.findViewById(R.id.layoutDaily);
        progressBar = (ProgressBar) view.findViewById(R.id.progressDaily);
        show_result =(Button) view.findViewById(R.id.showResult);
        from =(DatePicker) view.findViewById(R.id.from);
        to =(DatePicker) view.findViewById(R.id.to);
        linDaily = (LinearLayout)view.findViewById(R.id.lin_daily);
        linPeroid = (LinearLayout)view.findViewById(R.id.lin_peroid);
        fromPeriod = (TextView)view.findViewById(R.id.fromPeriod);
        toperiod = (TextView)view.findViewById(R.id.toPeriod);
        assign();
    }

    private void assign() {
        // A new Volley queue is made each time the view is created, and getDailyCreit adds its
        // request to this queue.
        requestQueue = Volley.newRequestQueue(getActivity());
        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        progressDialog=new progressDialog(getActivity());
        // Missing credentials fall back to the string "0", which is then sent unchanged in the
        // request body.
        token = preferences.getString("usertoken","0");
        userID = preferences.getString("userid","0");

        // Only en and ar set an icon; any other stored code leaves the toolbar without a
        // navigation icon, although the back click listener is still attached.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else if (getLangCode().equals("ar")){
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        // Both pickers start at today's date; subtracting 0 keeps Calendar's zero-based month,
        // which is also the form DatePicker.init expects.
        Calendar calendar1 = Calendar.getInstance();
        int year = calendar1.get(Calendar.YEAR);
        int month = calendar1.get(Calendar.MONTH)-0;
        int day = calendar1.get(Calendar.DAY_OF_MONTH);
        from.init(year,month,day,null);


        Calendar calendar = Calendar.getInstance();
        int year2 = calendar.get(Calendar.YEAR);
        int month2 = calendar.get(Calendar.MONTH)-0;
        int day2 = calendar.get(Calendar.DAY_OF_MONTH);
        to.init(year2,month2,day2,null);
    }

    private void onClick() {
        show_result.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, no dialog appears and no request is sent; only the toast is shown.
                if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
                    progressDialog.ShowProgressDialog(false);
                    // The picker getters fill these variables crosswise: day_from gets the year
                    // and year_from gets the day of month, so the string built below reads
                    // month-day-year.
                    Integer day_from = from.getYear();
                    Integer mon_from = from.getMonth();
                    Integer year_from = from.getDayOfMonth();
                    // mon_from + 1 is added as numbers before the first string join, turning
                    // DatePicker's zero-based month into 1 to 12; for example, month index 0 with
                    // day 7 gives a string starting "1-7-".
                    datefrom = String.valueOf(mon_from + 1 + "-" + year_from + "-" + day_from);

                    Integer day_to = to.getYear();
                    Integer mon_to = to.getMonth();
                    Integer year_to = to.getDayOfMonth();

                    // Uses the same month-day-year layout as datefrom with no zero padding, so
                    // single-digit months and days stay one character long.
                    dateto = String.valueOf(mon_to + 1) + "-" + year_to + "-" + day_to;
                    Log.e("** dateto", dateto);
                    Log.e("** datefrom", datefrom);
                    // The chosen range is shown before the request is made, so it stays on screen
                    // even if the request fails.
                    fromPeriod.setText(datefrom);
                    toperiod.setText(dateto);

                    getDailyCreit();
                }else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_SHORT).show();
                }
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to Home with flags that clear the activities above it, rather than
                // popping this fragment off a back stack.
                Intent intent = new Intent(getActivity(),Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    private void loadLanguage(){
        // Falls back to Arabic when no language has been saved, because getLangCode defaults to
        // "ar".
        locale=new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale=locale;
        getResources().updateConfiguration(config,getResources().getDisplayMetrics());
    }

    /**
     * Reads the preference on every call, so it reflects whatever frg_language last stored under
     * key_lang.
     */
    private String getLangCode(){
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("lang", Context.MODE_PRIVATE);
        String code = sharedPreferences.getString("key_lang","ar");
        Log.e("** code",code);
        return code;
    }

    private void getDailyCreit(){
        // The body fields come from state set in assign and by the last button tap; if a
        // JSONException occurs here, the dialog is hidden but the request is still built and sent.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AgentId",userID);
            jsonObject.put("SecretKey", token);
            jsonObject.put("From",datefrom);
            jsonObject.put("To",dateto);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("** err json",e.toString());
            progressDialog.HideProgressDialog();
        }
        final JsonObjectRequest jsonObjectRequest =
                new JsonObjectRequest(Request.Method.POST, "https://www.backend.example//api/Agents/GetDailyTransaction", jsonObject,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // The screen may have been left while the request was pending.
                                if (!isAdded()) return;
                                Log.e("** response", response.toString());
                                try {
                                    // Message is read before the outcome is checked, so a reply
                                    // without it goes to the catch block even when Response is
                                    // Done. The same happens with a Done reply whose Report lacks
                                    // any of the six fields.
                                    String res = response.getString("Response");
                                    String message = response.getString("Message");
                                    if (res.equals("Done")){
                                        JSONObject json = response.getJSONObject("Report");
                                        String consumer = json.getString("Consumer");
                                        String theRedux = json.getString("TheRedux");
                                        String addedBalance = json.getString("AddedBalance");
                                        String transferFrom = json.getString("TransferFrom");
                                        String transferTo = json.getString("TransferTo");
                                        String profitReturn = json.getString("ProfitReturn");

                                        textView_consumer.setText(consumer);
                                        textView_addBalance.setText(addedBalance);
                                        // The mapping does not follow the view names: the convert
                                        // view shows TransferFrom, the retrived view shows
                                        // TheRedux, and the transformer view shows TransferTo.
                                        textView_convert.setText(transferFrom);
                                        textView_retrived.setText(theRedux);
                                        textView_profit.setText(profitReturn);
                                        textView_transformer.setText(transferTo);
                                        // On success, the picker area and the period line are
                                        // hidden and the report block is shown in their place.
                                        layoutDaily.setVisibility(View.GONE);
                                        linPeroid.setVisibility(View.GONE);
                                        linDaily.setVisibility(View.VISIBLE);
                                        progressDialog.HideProgressDialog();
                                    }else {
                                        // Failure replies show the server's own Message text
                                        // rather than a local string.
                                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                                        progressBar.setVisibility(View.GONE);
                                        progressDialog.HideProgressDialog();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Log.e("** err json",e.toString());
                                    progressDialog.HideProgressDialog();

                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isAdded()) return;
                        progressDialog.HideProgressDialog();
                        progressBar.setVisibility(View.GONE);
                        Log.e("** err", error.toString());
                        // Classes are matched exactly with getClass, so any subclass of
                        // TimeoutError or ServerError falls through to the generic message.
                        if (error.getClass().equals(TimeoutError.class)) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                        } else if (error.getClass().equals(ServerError.class)) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                        }
                    }
                });
        // The arguments are a 30 second initial timeout, -1 retries and no backoff multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, 0.0f));
        requestQueue.add(jsonObjectRequest);

    }
}
