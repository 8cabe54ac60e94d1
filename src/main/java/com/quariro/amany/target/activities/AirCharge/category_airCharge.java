/*
 * Shows the air-charge menu with four operator cards and a total-charge card, hiding operators
 * according to stored privileges. Privilege entries from "pref_privilage" go through the dialog's
 * getString and getInt. A card is hidden when its service ID (7, 37, 39 or 38) pairs with "false".
 * Operator cards open air_charge with key 1 to 4, the total card opens ChargeTotalCategory, and
 * back goes to Home. onCreate must run init before the privilege loop, because the loop uses the
 * dialog and card fields that init assigns.
 */
package com.quariro.amany.target.activities.AirCharge;

import android.content.Context;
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

/**
 * charge_total is never hidden by the privilege loop; only the four operator cards can be.
 */
public class category_airCharge extends AppCompatActivity {

    CardView card_vod, card_orange, card_etislat, card_we, charge_total;
    Toolbar toolbar;
    progressDialog dialog;
    Locale locale;

    /**
     * turn and serviceID hold the values for the entry last checked in onCreate's loop.
     */
    String turn;
    String serviceID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_category_air_charge);
        init();

        // For example, an entry giving serviceID "38" and turn "false" hides the we card, while an
        // unknown ID or any turn other than "false" changes nothing. An empty list leaves every
        // card visible.
        final ArrayList<String> arrayPrefs = getListFromPreference();
        for (int i = 0; i < arrayPrefs.size(); i++) {
            turn = dialog.getString(arrayPrefs.get(i));
            serviceID = dialog.getInt(arrayPrefs.get(i));
            if (serviceID.equals("7") && turn.equals("false")) {
                card_vod.setVisibility(View.GONE);
            } else if (serviceID.equals("37") && turn.equals("false")) {
                card_orange.setVisibility(View.GONE);
            } else if (serviceID.equals("39") && turn.equals("false")) {
                card_etislat.setVisibility(View.GONE);
            } else if (serviceID.equals("38") && turn.equals("false")) {
                card_we.setVisibility(View.GONE);
            }
        }

        // The key values 1 to 4 are received by air_charge and later handed back to it by
        // add_contact.
        card_vod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(category_airCharge.this, air_charge.class);
                intent.putExtra("key", 1);
                startActivity(intent);
            }
        });
        card_orange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(category_airCharge.this, air_charge.class);
                intent.putExtra("key", 2);
                startActivity(intent);
            }
        });
        card_etislat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(category_airCharge.this, air_charge.class);
                intent.putExtra("key", 3);
                startActivity(intent);
            }
        });
        card_we.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(category_airCharge.this, air_charge.class);
                intent.putExtra("key", 4);
                startActivity(intent);
            }
        });
    }

    /**
     * Creates dialog as well as the views, so it has to be called after setContentView and before
     * the privilege loop.
     */
    public void init() {
        toolbar = findViewById(R.id.toolbar_cat_air_charging);
        card_vod = findViewById(R.id.charge_vod);
        card_orange = findViewById(R.id.charge_orange);
        card_we = findViewById(R.id.charge_we);
        card_etislat = findViewById(R.id.charge_etislat);
        charge_total = findViewById(R.id.card_charge_Total);
        dialog = new progressDialog(category_airCharge.this);
        // The navigation arrow follows the text direction. "en" gets the left arrow, and any other
        // code, including the default "ar", gets the right arrow.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(category_airCharge.this, Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        // No flags are set here, so pressing back from ChargeTotalCategory returns to this screen.
        charge_total.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(category_airCharge.this, ChargeTotalCategory.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Sets both the JVM default locale and the resources configuration, so later string lookups
     * use the saved language.
     */
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    /**
     * Falls back to "ar" when no language has been saved.
     */
    private String getLangCode() {
        SharedPreferences sharedPreferences = getSharedPreferences("lang", Context.MODE_PRIVATE);
        return sharedPreferences.getString("key_lang", "ar");
    }

    /**
     * A missing set gives an empty list; otherwise the entries are copied in the set's unspecified
     * iteration order.
     */
    public ArrayList<String> getListFromPreference() {
        final SharedPreferences prefs = getSharedPreferences("pref_privilage", Context.MODE_PRIVATE);
        Set<String> mSet = prefs.getStringSet("arr_priviliage", null);
        ArrayList<String> resultArray = new ArrayList<>();
        if (mSet != null) {
            resultArray = new ArrayList<String>(mSet);
        }
        return resultArray;
    }
}
