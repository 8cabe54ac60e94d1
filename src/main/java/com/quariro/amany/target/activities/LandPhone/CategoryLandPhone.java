/*
 * Shows the land-phone category screen with two cards, one opening the bill page and one opening
 * the new-line page, and hides either card when the stored privilege list turns its service off.
 * The language saved in the "lang" preferences is applied to resources before the layout is
 * inflated. init then reads the privilege set and adjusts visibility, and onClick wires
 * navigation, so that each card and the toolbar back arrow start a new activity.
 */
package com.quariro.amany.target.activities.LandPhone;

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

public class CategoryLandPhone extends AppCompatActivity {
    Locale locale;
    Toolbar toolbar;
    progressDialog p;
    String Turn, serviceID;
    /**
     * These cards are only ever hidden here and never shown again, so each keeps its layout
     * visibility unless a privilege entry turns it off.
     */
    CardView lin_newLine, line_landPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the inflated layout picks up strings and resources for the
        // stored language.
        loadLanguage();
        setContentView(R.layout.activity_category_land_phone);
        init();
        onClick();
    }

    private void init() {
        toolbar = findViewById(R.id.toolbar_cat_landPhone);
        lin_newLine = findViewById(R.id.newLine);
        line_landPhone = findViewById(R.id.LandPhoneBill);
        // Only "en" gets the left arrow; every other code, including the default "ar", gets the
        // right arrow for right-to-left reading.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        p = new progressDialog(this);
        ArrayList<String> Arraypref = getListFromPreference();
        for (int i = 0; i < Arraypref.size(); i++) {
            Turn = p.getString(Arraypref.get(i));
            // Keeps only the digits of the key, so a key like "srv_78" yields "78" and is matched
            // to the new-line card, while a key that yields "12" matches neither branch.
            serviceID = Arraypref.get(i).replaceAll("[^0-9]", "");
            // A card is hidden only when its entry's value is exactly the string "false"; any
            // other value leaves it visible.
            if (serviceID.equals("1") && Turn.equals("false")) {
                line_landPhone.setVisibility(View.GONE);
            } else if (serviceID.equals("78") && Turn.equals("false")) {
                lin_newLine.setVisibility(View.GONE);
            }
        }
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryLandPhone.this, Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        line_landPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryLandPhone.this, Land_phone_bill.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        lin_newLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryLandPhone.this, NewLineLand.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", MODE_PRIVATE);

        return preferences.getString("key_lang", "ar");

    }

    public ArrayList<String> getListFromPreference() {
        SharedPreferences pref = CategoryLandPhone.this
                .getSharedPreferences("pref_privilage", MODE_PRIVATE);
        // Returns the privilege keys saved as a string set. When none is stored the list stays
        // empty, so no card is hidden. The order follows the set's iteration, which does not
        // matter because each key is judged on its own.
        Set<String> set = pref.getStringSet("arr_priviliage",  null);
        ArrayList<String> arr = new ArrayList<String>();
        if(set != null) arr = new ArrayList<String>(set);
        return arr;
    }
}
