/*
 * Builds the government-services menu in the saved language and attaches one shared click listener
 * to all twelve rows. The listener dispatches by view id to the Click_adminstrative host. The menu
 * then hides rows whose service id has a stored privilege of "false". rows and serviceIDs are
 * parallel, so index r pairs a row with its service id; for example, rows[7], adm_id_alex, goes
 * with "22".
 */
package com.quariro.amany.target.fragments.fragment_administrative_services;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.quariro.amany.target.R;
import com.quariro.amany.target.activities.Home;
import com.quariro.amany.target.model.progressDialog;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

/**
 * Menu of the government services; each row forwards its click to the Click_adminstrative
 * listener, and rows the stored privileges switch off are hidden.
 */
public class frg_administrative_services extends Fragment {

    /**
     * Implemented by the host screen; exactly one method runs per tap.
     */
    public interface Click_adminstrative {
        void click_TravelPermit();

        void click_family_restrication();

        void click_extract_success_report();

        void click_commerical_reg_extract();

        void click_nationaID();

        void click_firstBirth();

        void click_Death_certificate();

        void click_ID_Alex();

        void click_marriage();

        void click_mechnicalBirth();

        void click_divorce();

        void external_doc();
    }

    /**
     * Stays null until setListener is called, and a tap on any row before that throws
     * NullPointerException.
     */
    Click_adminstrative itemClick;

    public void setListener(Click_adminstrative listener) {
        itemClick = listener;
    }

    /**
     * The menu rows and, at the same index, the service id whose privilege shows or hides the row.
     */
    final int[] rows = {R.id.adm_passport, R.id.adm_family, R.id.adm_extract_success, R.id.adm_commercial_reg,
            R.id.adm_national_id, R.id.adm_first_birth, R.id.adm_death, R.id.adm_id_alex, R.id.adm_marriage,
            R.id.adm_mech_birth, R.id.adm_divorce, R.id.adm_external_doc};
    /**
     * Must keep the length and order of rows. The ids are not in row order; for example,
     * adm_family is "17" and adm_death is "13".
     */
    final String[] serviceIDs = {"11", "17", "16", "12", "21", "18", "13", "22", "19", "20", "14", "15"};

    Toolbar toolbar;
    Locale locale;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Runs before inflate so the layout's strings resolve in the saved locale.
        loadLanguage();
        View view = inflater.inflate(R.layout.frg_administrative_services, container, false);
        toolbar = view.findViewById(R.id.toolbar_adminServices);
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If Home is already in the task, CLEAR_TOP closes the activities above it rather
                // than adding another Home.
                Intent intent = new Intent(getActivity(), Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        // One listener serves every row and branches on the tapped view's id. A row added to rows
        // without a matching branch here would do nothing when tapped.
        View.OnClickListener open = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.adm_passport) itemClick.click_TravelPermit();
                else if (id == R.id.adm_family) itemClick.click_family_restrication();
                else if (id == R.id.adm_extract_success) itemClick.click_extract_success_report();
                else if (id == R.id.adm_commercial_reg) itemClick.click_commerical_reg_extract();
                else if (id == R.id.adm_national_id) itemClick.click_nationaID();
                else if (id == R.id.adm_first_birth) itemClick.click_firstBirth();
                else if (id == R.id.adm_death) itemClick.click_Death_certificate();
                else if (id == R.id.adm_id_alex) itemClick.click_ID_Alex();
                else if (id == R.id.adm_marriage) itemClick.click_marriage();
                else if (id == R.id.adm_mech_birth) itemClick.click_mechnicalBirth();
                else if (id == R.id.adm_divorce) itemClick.click_divorce();
                else if (id == R.id.adm_external_doc) itemClick.external_doc();
            }
        };
        // Every id in rows must exist in the layout; otherwise findViewById returns null and this
        // line throws.
        for (int row : rows) {
            view.findViewById(row).setOnClickListener(open);
        }

        // hide option if user permission not exist
        progressDialog progressDialog = new progressDialog(getActivity());
        // The list is empty when no privileges were saved, and then all twelve rows stay visible.
        ArrayList<String> arrPrivilege = getListFromPreference();
        for (int i = 0; i < arrPrivilege.size(); i++) {
            // Turn is the text progressDialog.getString returns for this stored entry.
            String Turn = progressDialog.getString(arrPrivilege.get(i));
            // Strips everything but digits, so "x22" becomes "22", and an entry without digits
            // matches no row.
            String serviceID = arrPrivilege.get(i).replaceAll("[^0-9]", "");
            // Only the exact text "false" hides a row; rows without an entry stay shown.
            for (int r = 0; r < rows.length; r++) {
                // Each entry is compared with every row; for example, "22" whose Turn is "false"
                // hides adm_id_alex.
                if (serviceIDs[r].equals(serviceID) && Turn.equals("false")) {
                    view.findViewById(rows[r]).setVisibility(View.GONE);
                }
            }
        }
        return view;
    }

    /**
     * Changes the shared Resources configuration and the default Locale for the whole process, not
     * only this fragment.
     */
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    /**
     * Falls back to "ar" when nothing was saved; it needs an attached activity.
     */
    private String getLangCode() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("lang", Context.MODE_PRIVATE);
        return sharedPreferences.getString("key_lang", "ar");
    }

    /**
     * Returns an empty list, never null, when no privilege set has been saved.
     */
    public ArrayList<String> getListFromPreference() {
        // Copies the saved set into a new list; set order is undefined, but each entry is applied
        // independently.
        SharedPreferences mPrefs = getActivity().getSharedPreferences("pref_privilage", Context.MODE_PRIVATE);
        Set<String> set = mPrefs.getStringSet("arr_priviliage", null);
        ArrayList<String> list = new ArrayList<>();
        if (set != null) {
            list = new ArrayList<>(set);
        }
        return list;
    }
}
