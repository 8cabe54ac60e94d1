/*
 * Lets the user pick a date range and opens the report screen for it. onCreateView applies the
 * stored language before inflating. init then binds the views, reads the saved token and user ID,
 * and presets both pickers to today. When the device is online, tapping the show button formats
 * each picker as month-day-year and passes both strings with the credentials to new_reports;
 * offline it only shows a toast. The toolbar's navigation icon starts Home instead of popping this
 * fragment.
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
import android.widget.DatePicker;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.quariro.amany.target.R;
import com.quariro.amany.target.activities.Home;
import com.quariro.amany.target.activities.new_reports;
import com.quariro.amany.target.model.AppStatus;

import java.util.Calendar;
import java.util.Locale;

public class frg_new_report extends Fragment
{
    Toolbar toolbar;
    RecyclerView recyclerView;
    Button show_report;
    DatePicker from,to;
    String datefrom,dateto;
    SharedPreferences preferences;
    String token,userID;
    Locale locale;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Must run before inflate so the inflated layout and its strings resolve against the
        // chosen locale.
        loadLanguage();
        View view = inflater.inflate(R.layout.frg_new_report,container,false);
        init(view);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity() , Home.class);
                // Home is started as a new activity with clear-top and clear-task flags, not
                // reached by popping this fragment.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });
        show_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // Dates are read only when online; an offline tap shows the notConnect toast and
            // starts nothing.
            if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline())
            {
                Integer year = from.getYear();
                Integer month = from.getMonth();
                Integer date = from.getDayOfMonth();
                // DatePicker months are zero-based, hence the + 1. Evaluation goes left to right,
                // so month + 1 is added as ints before the first "-" joins. Month index 0 and day
                // 7 therefore give "1-7-" followed by the year. Neither number is zero-padded.
                datefrom = String.valueOf(month + 1 + "-" + date + "-" + year);
                Integer year1 = to.getYear();
                Integer month1 = to.getMonth();
                Integer date1 = to.getDayOfMonth();
                dateto = String.valueOf(month1 + 1) + "-" + date1 + "-" + year1;

                // The extra keys must match what new_reports reads; dateto_new and datefrom_new
                // carry the strings built above.
                Intent i = new Intent(getActivity(), new_reports.class);
                i.putExtra("userID", userID);
                i.putExtra("token", token);
                i.putExtra("dateto_new", dateto);
                i.putExtra("datefrom_new", datefrom);
                startActivity(i);
            } else Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_SHORT).show();
            }
        });
        return view;
    }
    private void init(View view)
    {
        toolbar = (Toolbar)view.findViewById(R.id.toolbar_newReport);
        show_report = (Button)view.findViewById(R.id.Show_reports);
        from=(DatePicker)view.findViewById(R.id.from);
        to=(DatePicker)view.findViewById(R.id.to);
        // A missing token or user ID falls back to "0", and that value is passed on unchanged in
        // the intent extras.
        preferences = getActivity().getSharedPreferences("userinfo" , Context.MODE_PRIVATE);
        token = preferences.getString("usertoken" , "0");
        userID = preferences.getString("userid" , "0");
        //resources
        if(getLangCode().equals("en")){toolbar.setNavigationIcon(R.drawable.left__arrow);}
        else {toolbar.setNavigationIcon(R.drawable.right__arrow);}
        // Both pickers start on the current date. Passing a null listener means there are no
        // change callbacks, so the values are read only when the button is tapped.
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        from.init(year, month, day, null);
        Calendar cal1 = Calendar.getInstance();
        int year1 = cal1.get(Calendar.YEAR);
        int month1 = cal1.get(Calendar.MONTH);
        int day1 = cal1.get(Calendar.DAY_OF_MONTH);
        to.init(year1, month1, day1, null);
    }
    private void loadLanguage() {
        // Replaces the JVM default locale and pushes a fresh Configuration holding only this
        // locale into the fragment's resources.
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }
    private String getLangCode() {
        // Returns "ar" when no language has been saved. init gives only "en" the left arrow; every
        // other code gets the right arrow.
        SharedPreferences prefs = getActivity().getSharedPreferences("lang", Context.MODE_PRIVATE);
        return prefs.getString("key_lang", "ar");
    }
}
