/*
 * Builds the donation menu in the saved language, wires each row to the ClickItem listener, and
 * then hides rows using the stored privilege set. The three special rows call their own listener
 * methods. The fourteen charity rows share one loop that reads the parallel arrays charityRows,
 * charityIDs and charityNames by index. That loop passes the id, the localized name and a sub-type
 * flag to clickDonationTotal. The privilege pass runs after the wiring, so a hidden row keeps its
 * listener but cannot be tapped.
 */
package com.quariro.amany.target.fragments.Donations;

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
 * Menu of the donation services. The food bank, Tahya Misr and Beit El-Zakah rows open their own
 * screens; every charity row opens frg_donation_total with its service id, its name and whether
 * it has sub-types. Rows the stored privileges switch off are hidden.
 */
public class frg_donations extends Fragment {

    /**
     * Implemented by the host; each tap on a row calls exactly one of these methods.
     */
    public interface ClickItem {
        void clickFoodBank();

        void clickLiveEgypt();

        void BeitZakah();

        /**
         * ServiceName is the row's string resource, resolved in the current locale at the moment
         * of the tap.
         */
        void clickDonationTotal(String ServiceID, String ServiceName, Boolean hasChildren);
    }

    /**
     * Stays null until setListener is called; a tap on any row before that throws
     * NullPointerException.
     */
    ClickItem itemClick;

    public void setListener(ClickItem listener) {
        itemClick = listener;
    }

    /**
     * Charity rows, and at the same index their service id and name. Only 178, 179, 180 and 181
     * have sub-types (frg_donation_total lists them).
     */
    final int[] charityRows = {R.id.don_169, R.id.don_170, R.id.don_171, R.id.don_172, R.id.don_173, R.id.don_174,
            R.id.don_175, R.id.don_176, R.id.don_177, R.id.don_178, R.id.don_179, R.id.don_180, R.id.don_181, R.id.don_182};
    /**
     * Must keep the same length and order as charityRows and charityNames, because the loop
     * indexes all three with the same i. A shorter array throws ArrayIndexOutOfBoundsException,
     * and a reordered one sends a row the wrong id or name.
     */
    final String[] charityIDs = {"169", "170", "171", "172", "173", "174", "175", "176", "177", "178", "179", "180", "181", "182"};
    final int[] charityNames = {R.string.menu_don_169, R.string.menu_don_170, R.string.menu_don_171, R.string.menu_don_172,
            R.string.menu_don_173, R.string.menu_don_174, R.string.menu_don_175, R.string.menu_don_176, R.string.menu_don_177,
            R.string.menu_don_178, R.string.menu_don_179, R.string.menu_don_180, R.string.menu_don_181, R.string.menu_don_182};

    Toolbar toolbar;
    Locale locale;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Must run before inflate so that the layout's strings resolve in the saved language.
        loadLanguage();
        View view = inflater.inflate(R.layout.frg_donations, container, false);
        toolbar = view.findViewById(R.id.toolbar_donations);
        // Only "en" gets the left arrow; the default "ar" and any other code get the right arrow.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If Home is already in the task, CLEAR_TOP closes the activities above it instead
                // of stacking a new one.
                Intent intent = new Intent(getActivity(), Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        view.findViewById(R.id.don_food_bank).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClick.clickFoodBank();
            }
        });
        view.findViewById(R.id.don_live_egypt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClick.clickLiveEgypt();
            }
        });
        view.findViewById(R.id.don_beit_zakah).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClick.BeitZakah();
            }
        });
        for (int i = 0; i < charityRows.length; i++) {
            // Copied into finals on each pass so that every listener keeps its own row's id and
            // name resource.
            final String serviceID = charityIDs[i];
            final int nameRes = charityNames[i];
            view.findViewById(charityRows[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For example, row don_178 sends "178" with true, while row don_182 sends
                    // "182" with false.
                    boolean hasChildren = serviceID.equals("178") || serviceID.equals("179")
                            || serviceID.equals("180") || serviceID.equals("181");
                    itemClick.clickDonationTotal(serviceID, getResources().getString(nameRes), hasChildren);
                }
            });
        }

        // hide option if user permission not exist
        progressDialog progressDialog = new progressDialog(getActivity());
        // The list is empty when nothing was saved, and then every row stays visible.
        ArrayList<String> arrPrivilege = getListFromPreference();
        for (int i = 0; i < arrPrivilege.size(); i++) {
            // Turn is whatever progressDialog.getString returns for the stored entry. Only the
            // exact text "false" hides anything; every other value skips to the next entry.
            String Turn = progressDialog.getString(arrPrivilege.get(i));
            // Keeps only the digits of the entry, so an entry like "x28" gives "28". An entry with
            // no digits gives an empty id, which matches no row.
            String serviceID = arrPrivilege.get(i).replaceAll("[^0-9]", "");
            if (!Turn.equals("false"))
                continue;
            // Ids 28, 29 and 30 hide the food bank, Tahya Misr and Beit El-Zakah rows. The charity
            // loop below still runs but matches none of these ids.
            if (serviceID.equals("28"))
                view.findViewById(R.id.don_food_bank).setVisibility(View.GONE);
            else if (serviceID.equals("29"))
                view.findViewById(R.id.don_live_egypt).setVisibility(View.GONE);
            else if (serviceID.equals("30"))
                view.findViewById(R.id.don_beit_zakah).setVisibility(View.GONE);
            // Charity ids 169 to 182 are matched against the same extracted id; for example, "175"
            // set to "false" hides don_175.
            for (int r = 0; r < charityRows.length; r++) {
                if (charityIDs[r].equals(serviceID))
                    view.findViewById(charityRows[r]).setVisibility(View.GONE);
            }
        }
        return view;
    }

    /**
     * Updates the activity's shared Resources configuration and the process default Locale. The
     * change therefore also reaches other screens that read these resources.
     */
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    /**
     * Falls back to "ar" when no language was saved. It needs the fragment to be attached, since
     * it calls getActivity().
     */
    private String getLangCode() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("lang", Context.MODE_PRIVATE);
        return sharedPreferences.getString("key_lang", "ar");
    }

    /**
     * Returns an empty list, never null, when no privilege set has been saved.
     */
    public ArrayList<String> getListFromPreference() {
        // The saved set is copied into a new ArrayList. Set order is not defined, so privileges
        // are applied in no particular order; each entry is handled on its own, so the order does
        // not matter.
        SharedPreferences mPrefs = getActivity().getSharedPreferences("pref_privilage", Context.MODE_PRIVATE);
        Set<String> set = mPrefs.getStringSet("arr_priviliage", null);
        ArrayList<String> list = new ArrayList<>();
        if (set != null) {
            list = new ArrayList<>(set);
        }
        return list;
    }
}
