/*
 * Shows the bill-category menu with electricity, water and gas cards, hides each card the stored
 * privileges deny, and opens the company list for the tapped category. onCreate applies the saved
 * language before inflating the layout. init then binds the views, and assign sets the toolbar
 * arrow and the card visibility. onClick wires the listeners last because it needs the bound
 * views. The tapped card's category ID and localized name travel to the companies screen as
 * extras.
 */
package com.quariro.amany.target.activities.GeneralFacilities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.quariro.amany.target.R;
import com.quariro.amany.target.activities.Home;
import com.quariro.amany.target.model.progressDialog;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

public class GeneralFacilitiesCategory extends AppCompatActivity {

    private CardView cardElectricity;
    private CardView cardGas;
    private CardView cardWater;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale must be set before setContentView so the layout inflates with the strings and
        // resources of the saved language.
        loadLanguage();
        setContentView(R.layout.activity_general_facilities_category);
        init();
        onClick();
    }

    private void init() {
        cardElectricity = findViewById(R.id.electricityBills);
        cardGas = findViewById(R.id.gasBills);
        cardWater = findViewById(R.id.waterBills);
        toolbar = findViewById(R.id.toolbar_generalFacilities);
        assign();
    }

    private void assign() {
        // Only "en" gets the left-pointing back arrow; any other code, including the default "ar",
        // gets the right-pointing one.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        progressDialog p = new progressDialog(this);

        // Hide the bill categories the user has no privilege for
        ArrayList<String> arr_drawer;
        // Empty when no privilege set is stored, in which case every card stays visible.
        arr_drawer = getListFromPreference();
        for (int i = 0; i < arr_drawer.size(); i++) {
            // The flag is looked up under the full entry as stored, while the ID check below uses
            // only the entry's digits.
            String check = p.getString(arr_drawer.get(i));
            String CheckPhoneID = arr_drawer.get(i);
            // Strips every non-digit, so an entry such as "priv25" becomes "25". A card is hidden
            // only when its ID matches and the flag is exactly "false"; cards with no matching
            // entry stay shown.
            CheckPhoneID = CheckPhoneID.replaceAll("[^0-9]", "");

            if (CheckPhoneID.equals("25") && check.equals("false")) {
                cardElectricity.setVisibility(View.GONE);
            }
            if (CheckPhoneID.equals("234") && check.equals("false")) {
                cardWater.setVisibility(View.GONE);
            }
            if (CheckPhoneID.equals("232") && check.equals("false")) {
                cardGas.setVisibility(View.GONE);
            }
        }

    }

    private void onClick() {

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GeneralFacilitiesCategory.this, Home.class);
                // Clear-top closes any activities above an existing Home instance in this task, so
                // Back does not return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        cardElectricity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GeneralFacilitiesCategory.this, GeneralFacilitiesCompanies.class);
                // This category ID must match one the companies screen checks to pick its
                // endpoint: 25, 232 or 234.
                intent.putExtra("billsID", "25");
                intent.putExtra("billsName", getResources().getString(R.string.electricity_Bills));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        cardWater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GeneralFacilitiesCategory.this, GeneralFacilitiesCompanies.class);
                intent.putExtra("billsID", "234");
                intent.putExtra("billsName", getResources().getString(R.string.waterBills));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        cardGas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(GeneralFacilitiesCategory.this, GeneralFacilitiesCompanies.class);
                intent.putExtra("billsID", "232");
                intent.putExtra("billsName", getResources().getString(R.string.gasBills));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

    }

    private void loadLanguage() {
        String language = getLangCode();
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    /**
     * Falls back to "ar" when no language has been saved.
     */
    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", MODE_PRIVATE);
        return preferences.getString("key_lang", "ar");
    }

    /**
     * Copies the stored set into a list, or returns an empty list when nothing is stored. Set
     * order is not fixed, which does not matter because the caller checks each entry on its own.
     */
    public ArrayList<String> getListFromPreference() {
        SharedPreferences preferences = getSharedPreferences("pref_privilage", MODE_PRIVATE);
        Set<String> set = preferences.getStringSet("arr_priviliage", null);
        ArrayList<String> editTextList = new ArrayList<>();
        if (set != null) {
            return new ArrayList<>(set);
        }
        return editTextList;
    }
}
