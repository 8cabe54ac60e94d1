/*
 * Lets the user pick a start date and an end date, then opens the showTickets activity with those
 * dates and the stored credentials. onCreateView applies the saved language, init sets up the
 * toolbar and reads the token and user id, and Setdate binds both date pickers and the button and
 * sets both pickers to today. A click formats each picker's date as month-day-year and passes it,
 * along with the token and user id, as intent extras.
 */
package com.quariro.amany.target.fragments.fragment_navigation;

import android.app.ProgressDialog;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.quariro.amany.target.R;
import com.quariro.amany.target.activities.Home;
import com.quariro.amany.target.activities.showTickets;

import java.util.Calendar;
import java.util.Locale;

public class frg_showTickets extends Fragment {
     /**
      * datefrom and dateto are rebuilt from the pickers on every click.
      */
     String token, userID,datefrom,dateto;
    SharedPreferences preferences;
    Locale locale;
    DatePicker from, to;
    Button show_det;
    Toolbar toolbar;
    ProgressDialog progressDialog;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        loadLanguage();
        View view= inflater.inflate(R.layout.frg_showtickets, container, false);
        init(view);
        // Must run before the listener is attached, because Setdate is where show_det is assigned.
        Setdate(view);
        show_det.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressDialog.setMessage(getResources().getString(R.string.wait));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                // Unlike the send screen this dialog stays cancelable. It is dismissed once the
                // next activity has been started.
                progressDialog.show();
                Integer dYear = from .getYear();
                // DatePicker months are zero-based, hence the +1 below.
                Integer dMonth    = from .getMonth();
                Integer dDay  = from .getDayOfMonth();
                // The Integer additions are evaluated before the string joins, so month index 0,
                // day 9 gives "1-9-" followed by the year.
                datefrom = String.valueOf(dMonth + 1 + "-" + dDay + "-" + dYear);
                Integer dYear1 = to .getYear();
                Integer dMonth1    = to .getMonth();
                Integer dDay1  = to .getDayOfMonth();
                // Same month-day-year format as datefrom, with the +1 done inside String.valueOf.
                dateto = String.valueOf(dMonth1 + 1) + "-" + dDay1 + "-" + dYear1;
                Intent intent=new Intent(getActivity(),showTickets.class);
                intent.putExtra("token",token);
                intent.putExtra("userID",userID);
                intent.putExtra("dateto",dateto);
                intent.putExtra("datefrom",datefrom);
                startActivity(intent);
                // startActivity returns at once, so the dialog is dismissed almost as soon as it
                // appears.
                progressDialog.dismiss();
            }
        });
        return view;
    }

    private void init(View view) {
        toolbar = view.findViewById(R.id.toolbar_show_tickets);
        progressDialog=new ProgressDialog(getActivity());
        // Any code other than "en", including the "ar" default, gets the right arrow.
        if (getLangCode().equals("en")){
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        }else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getActivity(),Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        // Missing keys default to "0"; the values are only forwarded as extras.
        preferences=getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        token=preferences.getString("usertoken","0");
        userID=preferences.getString("userid","0");
    }
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

    }
    private String getLangCode() {
        SharedPreferences Share = getActivity().getSharedPreferences("lang", Context.MODE_PRIVATE);
        return Share.getString("key_lang", "ar");
    }

    /**
     * Also binds the button, so it must run before show_det is used.
     */
    public void Setdate(View view){
        from = view.findViewById(R.id.from);
        to = view.findViewById(R.id.to);
        show_det = view.findViewById(R.id.Show_det);
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        // Both pickers start on the current date with no change listener; their values are read
        // only on click.
        from.init(year, month, day, null);
        Calendar c2 = Calendar.getInstance();
        int year2 = c2.get(Calendar.YEAR);
        int month2 = c2.get(Calendar.MONTH);
        int day2 = c2.get(Calendar.DAY_OF_MONTH);
        to.init(year2, month2, day2, null);
    }
}
