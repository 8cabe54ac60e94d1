/*
 * Lets the user choose between two education sections, the ministry category and university
 * expenses, each opened as its own activity, and offers a toolbar link back to Home. The saved
 * language is applied before the layout is inflated. The views are then bound and a stored
 * privilege list is checked, and a "false" flag for ID 293 hides the university expenses card.
 */
package com.quariro.amany.target.activities.Eduction;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.quariro.amany.target.R;
import com.quariro.amany.target.activities.Eduction.EductionMinistry.CategoryEductionMinistry;
import com.quariro.amany.target.activities.Eduction.UniversityExpenses.UniversityExpensesCategory;
import com.quariro.amany.target.activities.Home;
import com.quariro.amany.target.model.progressDialog;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

public class CategoryEduction extends AppCompatActivity {


    /**
     * These are the two entry cards; the privilege check in assign() may hide
     * cardUniversityExpenses.
     */
    CardView cardEductionMinistry , cardUniversityExpenses;
    Toolbar toolbar;

    Locale locale;
    progressDialog progressDialog;
    String Turn;
    String serviceID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_category_eduction);
        init();
        onClick();


    }
    private void init() {
        cardEductionMinistry = (CardView) findViewById(R.id.TheMinistryofEducation);
        cardUniversityExpenses = (CardView) findViewById(R.id.UniversityExpenses);
        toolbar = (Toolbar) findViewById(R.id.toolbar_expenses);
        assign();
    }
    private void assign() {
        // Only "en" gets the left arrow; the default "ar" and any other code get the right arrow.
        if(getLangCode().equals("en")){
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        }else{
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        progressDialog = new progressDialog(this);
        // Each entry's digits form its ID, so "s293" becomes "293", and
        // progressDialog.getString(entry) gives its flag. Only ID 293 with the exact string
        // "false" hides the card, and no entry shows it again.
        ArrayList<String> turnprivile = getListFromPreference();
        int forsize = turnprivile.size();
        for(int i=0;i<forsize;i++){
            Turn = progressDialog.getString(turnprivile.get(i));
            serviceID = turnprivile.get(i).replaceAll("[^0-9]", "");
            if (serviceID.equals("293")) {
                if (Turn.equals("false")) {
                    cardUniversityExpenses.setVisibility(View.GONE);
                }
            }
        }
    }
    /**
     * Copies the stored arr_priviliage set into a list, or returns an empty list when the set is
     * absent, so the loop in assign() then runs zero times.
     */
    public ArrayList<String> getListFromPreference() {
        ArrayList<String> listFromPreference = new ArrayList<>();
        SharedPreferences mPrefs = getSharedPreferences("pref_privilage", MODE_PRIVATE);
        Set<String> listOfServicesSharedPref = mPrefs.getStringSet("arr_priviliage", null);
        listFromPreference.clear();
        if (listOfServicesSharedPref != null) {
            listFromPreference = new ArrayList<>(listOfServicesSharedPref);
        }
        return listFromPreference;
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryEduction.this, Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        // Both cards open their section activity with the same CLEAR_TOP and CLEAR_TASK flags as
        // the toolbar link.
        cardEductionMinistry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryEduction.this, CategoryEductionMinistry.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        cardUniversityExpenses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(CategoryEduction.this, UniversityExpensesCategory.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

            }
        });

    }

    /**
     * Replaces the default locale and the resource configuration. It runs before setContentView in
     * onCreate so the layout loads in that language.
     */
    private void loadLanguage() {

        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences sharedPreferences = getSharedPreferences("lang", MODE_PRIVATE);
        return sharedPreferences.getString("key_lang", "ar");
    }

}
