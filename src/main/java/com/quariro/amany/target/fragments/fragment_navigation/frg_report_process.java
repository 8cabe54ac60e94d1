/*
 * A report-filter screen: the user picks an operation type from a spinner and a date range from
 * two date pickers. When the button is pressed and the device is online, the stored user id and
 * token, the two dates as month-day-year text and a numeric type code are packed into an Intent
 * that opens showReports. The saved language is applied before the layout is inflated, so the
 * spinner labels and the later string comparisons use the same localized text. The back image
 * returns to Home.
 */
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.quariro.amany.target.R;
import com.quariro.amany.target.activities.Home;
import com.quariro.amany.target.activities.showReports;
import com.quariro.amany.target.model.AppStatus;
import com.quariro.amany.target.model.CustomSpinnerAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class frg_report_process extends Fragment implements AdapterView.OnItemSelectedListener {
    /**
     * Set by loadLanguage from the stored language code and also made the JVM default locale.
     */
    Locale locale;
    Toolbar toolbar;
    ImageView back;
    SharedPreferences preferences;
    /**
     * Read in init from the "userinfo" preferences, defaulting to "0" when nothing is stored, and
     * forwarded unchanged as Intent extras.
     */
    String token , userID;
    String[] type_arrayList;
    ArrayList<String> res_arrayList;
    ArrayList<String> res_id  , arr ;
    DatePicker from  , to;
    Button   show_det ;
    String datefrom , dateto;
    /**
     * Holds whatever callback was passed to setListener.
     */
    ClickItem listener;

    /**
     * Set at click time from the spinner text: 3 for subtract, 2 for add, 1 for all. If the
     * selected text matches none of them, the value from the previous click is sent, which is 0 on
     * the first click.
     */
    int type_id ;
    ProgressDialog progressDialog ;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must run before inflate and before any getString call, so that the labels and the
        // comparisons in the click handler resolve in the same locale.
        loadLanguage();
        View view = inflater.inflate(R.layout.frg_report_process, container, false);
        init(view);
        // The order of this list fixes the spinner order: subtract, add, all.
        arr = new ArrayList<>();
        arr.add(getResources().getString(R.string.subtract));
        arr.add(getResources().getString(R.string.add));
        arr.add(getResources().getString(R.string.all));
        type_arrayList = new String[]{
                getResources().getString(R.string.subtract),
                getResources().getString(R.string.add) ,
                getResources().getString(R.string.all)
        };
        final Spinner spin = (Spinner) view.findViewById(R.id.type_spin);
        // Both selection callbacks below are empty; the type is read from the spinner's selected
        // item only when the button is pressed.
        spin.setOnItemSelectedListener((AdapterView.OnItemSelectedListener) this);
        spin.setAdapter(new CustomSpinnerAdapter(getActivity(), arr));

        res_arrayList = new ArrayList<>();
        res_id = new ArrayList<>();
        from = (DatePicker)view.findViewById(R.id.from);
        to = (DatePicker)view.findViewById(R.id.to);
        show_det = (Button)view.findViewById(R.id.Show_det);
        // Both pickers start at today's date and have no change listener, so their values are read
        // only inside the click handler.
        Calendar calendar = Calendar.getInstance();
        int fromYear = calendar.get(Calendar.YEAR);
        int fromMonth = calendar.get(Calendar.MONTH);
        int fromDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        from.init(fromYear, fromMonth, fromDayOfMonth, null);
        Calendar calendartwo = Calendar.getInstance();
        int toYear = calendartwo.get(Calendar.YEAR);
        int toMonth = calendartwo.get(Calendar.MONTH);
        int toDayOfMonth = calendartwo.get(Calendar.DAY_OF_MONTH);
        to.init(toYear, toMonth, toDayOfMonth, null);

        show_det.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When offline, no Intent is built and only a toast is shown.
                if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()){
                    Log.e("***type" , ""+type_id);
                    Integer fyear = from.getYear();
                    Integer fmonth = from.getMonth();
                    Integer fdayOfMonth = from.getDayOfMonth();
                    // DatePicker months are zero-based, hence the +1. Month index 2, day 5 gives
                    // "3-5-" followed by the year, with no zero padding.
                    datefrom = String.valueOf((fmonth+1)+"-"+fdayOfMonth+"-"+fyear);
                    // Compares against the same localized strings that filled the spinner. This
                    // only matches because loadLanguage set the locale before both were read.
                    if (spin.getSelectedItem().equals(getResources().getString(R.string.subtract))) {
                        type_id = 3;
                    } else if (spin.getSelectedItem().equals(getResources().getString(R.string.add))) {
                        type_id = 2;
                    } else if (spin.getSelectedItem().equals(getResources().getString(R.string.all))) {
                        type_id = 1;
                    }
                    Log.e("**type" , ""+type_id);

                    Integer toyear = to.getYear();
                    Integer tomonth = to.getMonth();
                    Integer todayOfMonth = to.getDayOfMonth();
                    dateto = String.valueOf((tomonth + 1) + "-" + todayOfMonth + "-" + toyear);
                    // Each value goes under a fixed extra key. "resid" repeats userID as a string
                    // alongside "userID".
                    Intent done = new Intent(getActivity(), showReports.class);
                    done.putExtra("userID", userID);
                    done.putExtra("token", token);
                    done.putExtra("dateto", dateto);
                    done.putExtra("datefrom", datefrom);
                    done.putExtra("typeID", type_id);
                    done.putExtra("resid", ""+userID);
                    // Runs only on the online branch, after both dates and the type code have been
                    // recomputed from the current widget state.
                    startActivity(done);
                }else{
                    Toast.makeText(getActivity() , getResources().getString(R.string.notConnect) , Toast.LENGTH_SHORT).show();
                }}
        });
        return  view ;
    }
    private void loadLanguage() {
        //change language
        locale = new Locale(getLangCode());
        // Changes the process-wide default locale, not just this fragment's.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // Updates the configuration of the Resources object returned by getResources, so text
        // looked up afterwards follows the stored language.
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

    }

    //get language user select recently
    private String getLangCode() {
        SharedPreferences languagePrefs = getActivity().getSharedPreferences("lang", Context.MODE_PRIVATE);
        // Falls back to "ar" when no language has been saved.
        String code = languagePrefs.getString("key_lang", "ar");
        Log.e("**code", code);
        return code;
    }
    private void init(View vi) {

        toolbar = (Toolbar) vi.findViewById(R.id.reporttoolbar);
        back = (ImageView) vi.findViewById(R.id.back_process);

        // Credentials come from the same "userinfo" preferences that the other report screens
        // read.
        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        progressDialog = new ProgressDialog(getActivity());
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent done = new Intent(getActivity(), Home.class);
                // Opens Home with the clear-top and clear-task flags rather than popping this
                // fragment.
                done.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(done);
            }
        });
    }
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
    /**
     * Stores the callback; the field is replaced on each call.
     */
    public void setListener(ClickItem listener) {
        this.listener = listener;
    }
    /**
     * A single no-argument callback for a host that wants to be told about report clicks.
     */
    public interface ClickItem {
        void clickreports();
    }
}
