/*
 * Shows the insurance providers the user may pick and opens the inquiry screen for the chosen one.
 * On creation it first applies the saved language, then inflates the layout, binds the views, sets
 * the back icon's direction and hides the Allianz card if the saved privilege list turns it off.
 * It then wires the toolbar back arrow to Home and the card to InquiryInsurances.
 */
package com.quariro.amany.target.activities.Insurances;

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

public class CategoryInsurances  extends AppCompatActivity {
    Locale locale;
    CardView cardAlinaz;
    progressDialog progressDialog;
    Toolbar toolbar;
    String serviceID;
    String Turn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout is inflated with the strings of the chosen
        // locale.
        loadLanguage(); //Load Language
        setContentView(R.layout.activity_category_insurances);
        init();
        onClick();
    }


    private void init() {
        cardAlinaz = findViewById(R.id.InsurancesAllianz);
        toolbar = findViewById(R.id.toolbar_insurances);
        assign();
    }

    private void assign() {

        // Only "en" gets the left arrow; any other code, including the default "ar", gets the
        // right arrow.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);

        } else
        {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        progressDialog =new progressDialog(CategoryInsurances.this);

        // Empty when no privilege set was saved, so the loop below does nothing and the card stays
        // visible.
        ArrayList<String> list = getListFromPreference();

        // Hide the Allianz card when its privilege (service 220) is switched off
        for (int i = 0;i<list.size();i++)
        {
            Turn = progressDialog.getString(list.get(i));
            // Keeps only the digits of the entry, so an entry such as "srv220" yields "220".
            serviceID = list.get(i).replaceAll("[^0-9]", "");
            // Turn must be exactly "false" to hide the card.
            if (serviceID.equals("220") && Turn.equals("false"))
            {
                cardAlinaz.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reads the saved privilege set and copies it into a list, in no set order.
     */
    public ArrayList<String> getListFromPreference() {
        SharedPreferences preferences = getSharedPreferences("pref_privilage", MODE_PRIVATE);
        Set<String> set = preferences.getStringSet("arr_priviliage", null);
        ArrayList<String> list = new ArrayList<>();
        if (set != null) {
            list = new ArrayList<String>(set);

        }
        return list;
    }

    private void onClick() {

        toolbar.setNavigationOnClickListener(view -> {
            Intent i = new Intent(CategoryInsurances.this, Home.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        });
        cardAlinaz.setOnClickListener(view -> {
            Intent intent = new Intent(CategoryInsurances.this, InquiryInsurances.class);
            // The localized provider name becomes the inquiry screen's title and is later passed
            // on as the service name.
            intent.putExtra("InsurancesName", getResources().getString(R.string.InsurancesAllianz));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        });
    }


    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences sharedPref = this.getSharedPreferences("lang", Context.MODE_PRIVATE);
        // Falls back to "ar" when no language has been saved.
        return sharedPref.getString("key_lang", "ar");
    }
}
