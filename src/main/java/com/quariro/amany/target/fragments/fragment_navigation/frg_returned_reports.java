/*
 * A date-range picker for returned reports: both pickers start at today's date, and when the
 * button is pressed and the device is online, the dates are formatted as month-day-year text and
 * sent with the stored user id and token to the ReturnedReports activity. The saved language is
 * applied before inflation, and it also sets the toolbar arrow direction. Toolbar navigation
 * returns to Home.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.quariro.amany.target.R;
import com.quariro.amany.target.activities.Home;
import com.quariro.amany.target.activities.ReturnedReports;
import com.quariro.amany.target.model.AppStatus;

import java.util.Calendar;
import java.util.Locale;

/**
 * onCreateView applies the language, then init finds the views, and only then does onClick attach
 * listeners to them.
 */
public class frg_returned_reports extends Fragment {

    Toolbar toolbar;
    SharedPreferences preferences;
    String  token , userID ;
    DatePicker from  , to;
    Button   show_report;
    /**
     * Rebuilt on every button press from the current picker values.
     */
    String datefrom , dateto;
    Locale locale;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must precede inflation so the layout and the toasts use the stored language.
        loadLanguage();

        View view = inflater.inflate(R.layout.frg_returned_reports , container , false);
        init(view);
        onClick();
        return view ;
    }

    private void init(View vi) {
        toolbar = vi.findViewById(R.id.toolbar_newReport);

        show_report = (Button)vi.findViewById(R.id.Show_reports);
        from = (DatePicker)vi.findViewById(R.id.from);
        to = (DatePicker)vi.findViewById(R.id.to);

        // Missing credentials default to "0" and are forwarded as they are.
        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");

        // "en" gets a left arrow; any other stored code, not only "ar", gets a right arrow.
        if (getLangCode().equals("en")){
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        }else{
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        // Both pickers start at the current date with no change listener.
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

        }

    private void onClick(){
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent done = new Intent(getActivity(), Home.class);
                done.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(done);

            }
        });

        // Dates are read only here, so any range the user picks is sent as is, including one where
        // the start date falls after the end date.
        show_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {

                    Integer fyear = from.getYear();
                    Integer fmonth = from.getMonth();
                    Integer fdayOfMonth = from.getDayOfMonth();
                    // The month index is zero-based. Index 11, day 3 gives "12-3-" followed by the
                    // year, with no zero padding.
                    datefrom = String.valueOf((fmonth + 1) + "-" + fdayOfMonth + "-" + fyear);

                    Integer toyear = to.getYear();
                    Integer tomonth = to.getMonth();
                    Integer todayOfMonth = to.getDayOfMonth();
                    dateto = String.valueOf((tomonth + 1) + "-" + todayOfMonth + "-" + toyear);
                    // Uses the "dateto_new" and "datefrom_new" keys rather than the "dateto" and
                    // "datefrom" keys used by the other report screen.
                    Intent done = new Intent(getActivity(), ReturnedReports.class);
                    done.putExtra("userID", userID);
                    done.putExtra("token", token);
                    done.putExtra("dateto_new", dateto);
                    done.putExtra("datefrom_new", datefrom);
                    startActivity(done);
                }else{
                    // No activity is started while offline.
                    Toast.makeText(getActivity() , getResources().getString(R.string.notConnect) , Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * Changes the default locale for the whole process, not just this screen.
     */
    private void loadLanguage() {
        //change language
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

    }

    //get language user select recently
    private String getLangCode() {
        SharedPreferences languagePrefs = getActivity().getSharedPreferences("lang", Context.MODE_PRIVATE);
        // Returns "ar" when no language has been stored.
        return languagePrefs.getString("key_lang", "ar");
    }
}
