/*
 * Shows a menu of five education service cards, hides any card whose service is switched off in
 * the stored privileges, and opens InquiryExpenses for the card tapped. onCreate applies the saved
 * language before inflating the layout. init then binds the views and calls assign, which sets the
 * toolbar arrow and filters the cards. onClick wires the toolbar back to Home and each card to
 * InquiryExpenses with its service ID and localized name. getLangCode feeds both the locale and
 * the arrow choice, and getListFromPreference supplies the privilege keys that assign walks.
 */
package com.quariro.amany.target.activities.Eduction.EductionMinistry;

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

public class CategoryEductionMinistry extends AppCompatActivity {

    /**
     * There is one card per service, each tied to a fixed service ID (217, 322, 360, 361, 370).
     * That ID is used both for hiding the card in assign and as the serviceID extra in onClick.
     */
    CardView scholasticExpenses,exhaustionAbsence,feeEnrollmentParticipationTeachers,
            japaneseSchoolAchievement,payingOrmanSchoolfees;
    Toolbar toolbar;
    progressDialog progressDialog;
    Locale locale;
    /**
     * These hold scratch values for the current privilege key in assign's loop. After the loop
     * they keep the last key's values and are not read anywhere else in this class.
     */
    String Turn,serviceID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView so the layout's strings and resources are resolved
        // under the saved locale.
        loadLanguage();

        setContentView(R.layout.activity_category_scholastic_expenses);

        init();
        onClick();
    }

    private void init() {
        scholasticExpenses = findViewById(R.id.scholasticExpenses);
        exhaustionAbsence = findViewById(R.id.exhaustionAbsence);
        feeEnrollmentParticipationTeachers = findViewById(R.id.feeEnrollmentParticipationTeachers);
        japaneseSchoolAchievement = findViewById(R.id.japaneseSchoolAchievement);
        payingOrmanSchoolfees = findViewById(R.id.payingOrmanSchoolfees);

        toolbar = findViewById(R.id.toolbar_expenses);

        // assign is called only after every findViewById, because it touches the toolbar and all
        // five cards.
        assign();
    }

    private void assign() {
        // check lang code
        if (getLangCode().equals("en")){
            // Only the exact code "en" gets the left arrow; the default "ar" and any other stored
            // code get the right arrow.
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        }else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        progressDialog = new progressDialog(this);

        // An empty list, which is what comes back when no set is stored, leaves every card
        // visible.
        ArrayList<String> list = getListFromPreference();

        for (int i = 0 ; i<list.size() ; i++ ){

            // The full key is looked up through progressDialog.getString. Only the exact text
            // "false" hides a card; any other value keeps it shown.
            Turn = progressDialog.getString(list.get(i));

            // This keeps only the digits of the key, so "a217" yields "217". Digits from several
            // places join together, so "a1b217" yields "1217" and matches no card.
            serviceID = list.get(i).replaceAll("[^0-9]", "");



            // Each key hides at most one card. Keys whose digits match none of the five IDs are
            // ignored, and two keys with the same digits just hide the same card twice.
            if (serviceID.equals("217") && Turn.equals("false")){
                scholasticExpenses.setVisibility(View.GONE);

            }else if(serviceID.equals("322") && Turn.equals("false")){
                exhaustionAbsence.setVisibility(View.GONE);

            }else if(serviceID.equals("360") && Turn.equals("false")){
                feeEnrollmentParticipationTeachers.setVisibility(View.GONE);

            }else if(serviceID.equals("361") && Turn.equals("false")){
                japaneseSchoolAchievement.setVisibility(View.GONE);

            }else if(serviceID.equals("370") && Turn.equals("false")){
                payingOrmanSchoolfees.setVisibility(View.GONE);

            }
        }

    }
    /**
     * Copies the stored privilege string set into a list, returning an empty list when nothing is
     * stored under the key. Set order is not defined, which does not matter because assign handles
     * each key on its own.
     */
    public ArrayList<String> getListFromPreference() {

        Set<String> setFromPreference =
                getSharedPreferences("pref_privilage", Context.MODE_PRIVATE)
                        .getStringSet("arr_priviliage", null);

        ArrayList<String> list = new ArrayList<>();

        if(setFromPreference != null) {
            list = new ArrayList<>(setFromPreference);
        }
        return list;
    }
    private void onClick() {
        // The back arrow returns to Home, clearing the activities above it.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryEductionMinistry.this, Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                startActivity(intent);
            }
        });
        // Each card handler sends the two extras that InquiryExpenses.assign reads. serviceID
        // chooses that screen's request flow, and serviceName becomes its title.
        scholasticExpenses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryEductionMinistry.this, InquiryExpenses.class);
                intent.putExtra("serviceID","217");
                intent.putExtra("serviceName",getResources().getString(R.string.ScholasticExpenses));

                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        exhaustionAbsence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryEductionMinistry.this, InquiryExpenses.class);
                intent.putExtra("serviceID","322");
                intent.putExtra("serviceName",getResources().getString(R.string.exhaustionAbsence));

                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        feeEnrollmentParticipationTeachers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryEductionMinistry.this, InquiryExpenses.class);
                intent.putExtra("serviceID","360");
                intent.putExtra("serviceName",getResources().getString(R.string.feeEnrollmentParticipationTeachers));

                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        japaneseSchoolAchievement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryEductionMinistry.this, InquiryExpenses.class);
                intent.putExtra("serviceID","361");
                intent.putExtra("serviceName",getResources().getString(R.string.japaneseSchoolAchievement));

                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        payingOrmanSchoolfees.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryEductionMinistry.this, InquiryExpenses.class);
                intent.putExtra("serviceID","370");
                intent.putExtra("serviceName",getResources().getString(R.string.payingOrmanSchoolfees));

                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    private void loadLanguage() {
        // Sets both the JVM default locale and the resource configuration, so later
        // getResources().getString calls return text in the saved language.
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration , getResources().getDisplayMetrics());
    }

    /**
     * Reads the saved language code, falling back to "ar" when none is stored; both loadLanguage
     * and assign use it.
     */
    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang" , MODE_PRIVATE);
        return preferences.getString("key_lang" , "ar");
    }
}
