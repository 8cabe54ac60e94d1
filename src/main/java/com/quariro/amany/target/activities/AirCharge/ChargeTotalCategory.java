/*
 * Shows a screen of three charge-total options and opens AirChargeTotal with a fixed ServiceID for
 * the one tapped. onCreate applies the saved language before inflating the layout, then init finds
 * the views, assign hides options, and onClick wires the listeners. The privilege list is read
 * from the "pref_privilage" string set. Each entry goes through the dialog's getString and getInt,
 * and an option is hidden when its service ID pairs with the text "false".
 */
package com.quariro.amany.target.activities.AirCharge;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.quariro.amany.target.R;
import com.quariro.amany.target.model.progressDialog;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

/**
 * Each of the three TextViews acts as a card mapped to one ServiceID: vod to "26", orange to "40"
 * and etislat to "41".
 */
public class ChargeTotalCategory extends AppCompatActivity {
    TextView cardVod,cardOrange ,cardEtislat;
    Toolbar toolbar;
    progressDialog dialog;
    /**
     * These hold the values for the privilege entry last checked in assign's loop; they are not
     * read anywhere else here.
     */
    String turn;
    String ServiceID;
    Locale locale;

    /**
     * loadLanguage must run before setContentView so the layout is inflated with the chosen
     * locale's resources.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_charge_total_category);
        init();
        onClick();

    }

    /**
     * Called after setContentView, because findViewById returns views only from the inflated
     * layout.
     */
    private void init(){
        cardEtislat = (TextView) findViewById(R.id.card_charge_etislat);
        cardVod = (TextView) findViewById(R.id.card_charge_vod);
        cardOrange = (TextView) findViewById(R.id.card_charge_orange);
        toolbar = findViewById(R.id.toolbar_total_air_charging);
        assign();
    }

    /**
     * The navigation arrow follows the text direction. "en" gets the left arrow, and any other
     * code, including the default "ar", gets the right arrow.
     */
    private void assign(){
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        dialog = new progressDialog(ChargeTotalCategory.this);
        final ArrayList<String> arrayPrefs = getListFromPreference();
        // Visibility only ever goes to GONE, never back. For example, an entry giving ServiceID
        // "40" and turn "false" hides the orange card, while "40" with "true" leaves it shown. An
        // empty list hides nothing.
        for (int i = 0; i < arrayPrefs.size(); i++) {
            turn = dialog.getString(arrayPrefs.get(i));
            ServiceID = dialog.getInt(arrayPrefs.get(i));
            if (ServiceID.equals("26") && turn.equals("false")) {
                cardVod.setVisibility(View.GONE);
            } else if (ServiceID.equals("40") && turn.equals("false")) {
                cardOrange.setVisibility(View.GONE);
            } else if (ServiceID.equals("41") && turn.equals("false")) {
                cardEtislat.setVisibility(View.GONE);
            }
        }
    }

    private void onClick(){
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CLEAR_TASK together with NEW_TASK would reset the task; as written, the category
                // screen is simply started.
                Intent intent = new Intent(ChargeTotalCategory.this, category_airCharge.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        cardVod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChargeTotalCategory.this, AirChargeTotal.class);
                // "26" is the same ID that assign checks for hiding this card, so the shown card
                // and the extra stay in step.
                intent.putExtra("ServiceID", "26");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        cardOrange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChargeTotalCategory.this, AirChargeTotal.class);
                intent.putExtra("ServiceID", "40");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        cardEtislat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChargeTotalCategory.this, AirChargeTotal.class);
                intent.putExtra("ServiceID", "41");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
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
     * Copies the stored set into a list. A missing set gives an empty list, and entries follow the
     * set's iteration order, which is unspecified.
     */
    public ArrayList<String> getListFromPreference() {
        final SharedPreferences prefs = getSharedPreferences("pref_privilage", Context.MODE_PRIVATE);
        Set<String> mySet = prefs.getStringSet("arr_priviliage", null);
        ArrayList<String> resultArray = new ArrayList<>();
        if (mySet != null) {
            resultArray = new ArrayList<String>(mySet);
        }
        return resultArray;
    }
}
