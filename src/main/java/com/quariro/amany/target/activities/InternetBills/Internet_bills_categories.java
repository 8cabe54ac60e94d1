/*
 * Shows the internet-bill service menu and sends each tap to the screen that handles that service.
 * onCreate applies the saved language, inflates the layout, and calls init. init binds every view,
 * reads the stored user id and token, and asks obj_api for the current credit. Next, a privilege
 * set is read from preferences and each service view whose entry is marked "false" is hidden; only
 * after that are the click handlers wired. Most handlers open Internet_bills_inquire and pass the
 * tapped view's own text under "title", so the next screen's heading follows the current language;
 * a few services open their own screens instead.
 */
package com.quariro.amany.target.activities.InternetBills;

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
import com.quariro.amany.target.activities.Home;
import com.quariro.amany.target.activities.InternetBills.UpDown.UpDownStep1;
import com.quariro.amany.target.model.api;
import com.quariro.amany.target.model.progressDialog;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

public class Internet_bills_categories extends AppCompatActivity {

    /**
     * These views are the service entries of the menu; the loop in onCreate may hide each one and
     * onclick gives each a destination.
     */
    TextView etisalat, etislat_kh, tedata_dis, tedata;
    TextView norDsl, vodDsl, disNorDsl;
    TextView newWe;
    TextView upDown, alfagr;
    /**
     * t_credit shows the user's credit; the other three are service entries like the fields above.
     */
    TextView t_credit, dis_rangeDsl, link, manualNewWe;
    Toolbar toolbar;
    Locale locale;
    progressDialog progressDialog;
    /**
     * serviceID and Turn are scratch values rewritten for each privilege entry in onCreate's loop;
     * nothing else reads them.
     */
    String serviceID;
    String Turn;
    SharedPreferences preferences;
    /**
     * Read from the "userinfo" preferences in init, each defaulting to "0" when nothing is stored;
     * credit is then replaced by what obj_api.getCredit returns.
     */
    String userID, token, credit;
    api obj_api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The locale has to be set before setContentView so the inflated layout, and therefore
        // each view's text later sent as "title", comes out in the saved language.
        loadLanguage();
        setContentView(R.layout.activity_internet_bills);
        // init must run before the loop below, because the loop uses progressDialog and the
        // service views that init assigns.
        init();
        // Hide every service whose privilege entry is switched off
        ArrayList<String> listFromPreference= getListFromPreference();
        // Entries whose value is anything but "false", and services with no entry at all, keep
        // their view as the layout set it; an empty list hides nothing.
        for (int i=0 ; i<listFromPreference.size() ; i++){
            // Turn is whatever progressDialog.getString returns for the full entry string, not
            // just its digits.
            Turn = progressDialog.getString(listFromPreference.get(i));
            // Only the digits of the entry are kept and joined, so an entry "ab3c6" becomes "36"
            // and selects the first branch; an entry with no digits becomes "" and matches no
            // branch.
            serviceID = listFromPreference.get(i).replaceAll("[^0-9]", "");
            // Each id maps to one view; two entries that reduce to the same digits both act on
            // that view, and either one being "false" hides it.
            if(serviceID.equals("36") && Turn.equals("false")){
                etisalat.setVisibility(View.GONE);
            }else if(serviceID.equals("8") && Turn.equals("false")){
                link.setVisibility(View.GONE);
            }else if(serviceID.equals("3") && Turn.equals("false")){
                tedata.setVisibility(View.GONE);
            }else if(serviceID.equals("2") && Turn.equals("false")){
                etislat_kh.setVisibility(View.GONE);
            }else if(serviceID.equals("33") && Turn.equals("false")){
                tedata_dis.setVisibility(View.GONE);
            }else if(serviceID.equals("31") && Turn.equals("false")){
                dis_rangeDsl.setVisibility(View.GONE);
            }else if(serviceID.equals("125") && Turn.equals("false")){
                disNorDsl.setVisibility(View.GONE);

            }else if(serviceID.equals("126") && Turn.equals("false")){
                norDsl.setVisibility(View.GONE);
            }else if(serviceID.equals("129") && Turn.equals("false")){
                vodDsl.setVisibility(View.GONE);
            }else if(serviceID.equals("34") && Turn.equals("false")){
                upDown.setVisibility(View.GONE);
            }else if(serviceID.equals("195") && Turn.equals("false")){
                newWe.setVisibility(View.GONE);
            } else if(serviceID.equals("211") && Turn.equals("false")){
                alfagr.setVisibility(View.GONE);
            }else if(serviceID.equals("196") && Turn.equals("false")){
                manualNewWe.setVisibility(View.GONE);
            }

        }


        // Handlers are attached even to views hidden above; a GONE view receives no taps, so its
        // handler stays idle.
        onclick();
    }

    /**
     * Assigns every field that the onCreate loop and onclick depend on, so it must complete before
     * either runs.
     */
    private void init() {
        obj_api = new api(this);
        toolbar = findViewById(R.id.inter_billstoolbar);
        progressDialog = new progressDialog(this);
        // Only "en" gets the left-pointing arrow; "ar", the default, and any other code get the
        // right-pointing one.
        if (getLangCode().equals("en"))
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        else
            toolbar.setNavigationIcon(R.drawable.right__arrow);

        etisalat = findViewById(R.id.etisalat);
        tedata = findViewById(R.id.tedata);
        link = findViewById(R.id.link);
        etislat_kh = findViewById(R.id.etisalat_kh);
        tedata_dis = findViewById(R.id.tedata_dis);
        dis_rangeDsl = findViewById(R.id.disOrangeDsl);
        norDsl = findViewById(R.id.norDsl);
        disNorDsl = findViewById(R.id.disNorDsl);
        upDown = findViewById(R.id.upgradeDown);
        vodDsl = findViewById(R.id.vodDsl);
        newWe = findViewById(R.id.newWe);
        alfagr = findViewById(R.id.alfagr);
        t_credit = findViewById(R.id.creditUser_c);
        manualNewWe = findViewById(R.id.manualNewWe);

        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        credit = preferences.getString("credit", "0");

        // The "credit" value read just above is overwritten by the result of getCredit, which is
        // also handed t_credit; what appears in that view is decided inside api.
        credit = obj_api.getCredit(userID, token, t_credit);

    }

    /**
     * Gives every service view and the toolbar's back arrow a handler; it must be called after
     * init, otherwise the view fields are still null.
     */
    public void onclick() {

        etisalat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view's displayed text, not a fixed id, is sent as "title", so the target
                // screen receives the localized label.
                Intent home2inquiry_Intent = new Intent(Internet_bills_categories.this, Internet_bills_inquire.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", etisalat.getText().toString());
                home2inquiry_Intent.putExtras(bundle);
                startActivity(home2inquiry_Intent);
            }
        });

        tedata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent home2inquiry_Intent = new Intent(Internet_bills_categories.this, Internet_bills_inquire.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", tedata.getText().toString());
                home2inquiry_Intent.putExtras(bundle);
                startActivity(home2inquiry_Intent);
            }
        });

        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent home2inquiry_Intent = new Intent(Internet_bills_categories.this, Internet_bills_inquire.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", link.getText().toString());
                home2inquiry_Intent.putExtras(bundle);
                startActivity(home2inquiry_Intent);
            }
        });
        etislat_kh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent home2inquiry_Intent = new Intent(Internet_bills_categories.this, Internet_bills_inquire.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", etislat_kh.getText().toString());
                home2inquiry_Intent.putExtras(bundle);
                startActivity(home2inquiry_Intent);
            }
        });
        tedata_dis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent home2inquiry_Intent = new Intent(Internet_bills_categories.this, Internet_bills_inquire.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", tedata_dis.getText().toString());
                home2inquiry_Intent.putExtras(bundle);
                startActivity(home2inquiry_Intent);
            }
        });
        dis_rangeDsl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This service opens a separate inquiry screen, with CLEAR_TOP removing anything
                // above an existing instance, and sets "title" directly on the Intent instead of
                // through a Bundle; the key the receiver reads is the same.
                Intent home2inquiry_Intent = new Intent(Internet_bills_categories.this, InquiryOrangeDSL.class);
                home2inquiry_Intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                home2inquiry_Intent.putExtra("title", dis_rangeDsl.getText().toString());
                startActivity(home2inquiry_Intent);
            }
        });
        norDsl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent home2inquiry_Intent = new Intent(Internet_bills_categories.this, Internet_bills_inquire.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", norDsl.getText().toString());
                home2inquiry_Intent.putExtras(bundle);
                startActivity(home2inquiry_Intent);
            }
        });
        disNorDsl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent home2inquiry_Intent = new Intent(Internet_bills_categories.this, Internet_bills_inquire.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", disNorDsl.getText().toString());
                home2inquiry_Intent.putExtras(bundle);
                startActivity(home2inquiry_Intent);
            }
        });
        upDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // UpDownStep1 is opened without any extras; it collects its own input and returns
                // here through its toolbar.
                Intent home2inquiry_Intent = new Intent(Internet_bills_categories.this, UpDownStep1.class);
                startActivity(home2inquiry_Intent);

            }
        });
        vodDsl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes "title" the same way as the default services, but to a different inquiry
                // screen.
                Intent home2inquiry_Intent = new Intent(Internet_bills_categories.this, InquiryVodafoneDsl.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", vodDsl.getText().toString());
                home2inquiry_Intent.putExtras(bundle);
                startActivity(home2inquiry_Intent);
            }
        });


        newWe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent home2inquiry_Intent = new Intent(Internet_bills_categories.this, Internet_bills_inquire.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", newWe.getText().toString());
                home2inquiry_Intent.putExtras(bundle);
                startActivity(home2inquiry_Intent);
            }
        });

        manualNewWe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent home2inquiry_Intent = new Intent(Internet_bills_categories.this, Internet_bills_inquire.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", manualNewWe.getText().toString());
                home2inquiry_Intent.putExtras(bundle);
                startActivity(home2inquiry_Intent);
            }
        });

        alfagr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent home2inquiry_Intent = new Intent(Internet_bills_categories.this, Internet_bills_inquire.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", alfagr.getText().toString());
                home2inquiry_Intent.putExtras(bundle);
                startActivity(home2inquiry_Intent);
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back starts Home instead of finishing this screen, with CLEAR_TOP removing
                // activities above an existing Home instance.
                Intent i = new Intent(Internet_bills_categories.this, Home.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });
    }

    /**
     * Sets both the JVM default locale and the resources configuration from the saved code, so
     * string lookups and Locale-sensitive formatting agree.
     */
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    /**
     * Returns "ar" when no language has been saved, so a first run uses that locale and the
     * right-pointing arrow.
     */
    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", Context.MODE_PRIVATE);
        return preferences.getString("key_lang", "ar");
    }

    /**
     * Returns an empty list when no set is stored, so the caller never gets null; the order
     * follows the set's iteration, which the loop does not depend on since each entry is handled
     * on its own.
     */
    public ArrayList<String> getListFromPreference() {
        SharedPreferences prefs = getSharedPreferences("pref_privilage", MODE_PRIVATE);
        Set<String> set = prefs.getStringSet("arr_priviliage", null);
        ArrayList<String> list = new ArrayList<>();
        if (set != null) {
            list = new ArrayList<>(set);
        }
        return list;
    }



}
