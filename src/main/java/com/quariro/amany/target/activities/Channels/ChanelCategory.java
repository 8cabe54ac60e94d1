/*
 * Shows the encrypted-channel menu with two rows, one opening BeinSportInquiry and one opening
 * SendSignal, and hides either row according to privilege entries saved in preferences. For each
 * saved entry, init extracts the service id and looks up its flag through
 * progressDialog.getString. A "false" flag for id 127 hides the first row, and one for 216 hides
 * the second. The language is applied before inflation, and the toolbar goes back to Home.
 */
package com.quariro.amany.target.activities.Channels;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.quariro.amany.target.R;
import com.quariro.amany.target.activities.Home;
import com.quariro.amany.target.model.progressDialog;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

public class ChanelCategory extends AppCompatActivity {

    LinearLayout lin_bein,lin_sendSignal;
    Toolbar toolbar;
    progressDialog progressDialog;
    /**
     * Working values for the loop in init; afterwards they hold the last entry processed and are
     * not read elsewhere.
     */
    String serviceID,Turn;
    Locale locale;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_chanel_category);
        init();
        onClick();
    }

    private void init() {
        toolbar=findViewById(R.id.toolbar_encryptedChannel);
        lin_bein=findViewById(R.id.beinsport);
        lin_sendSignal=findViewById(R.id.sendSignal);
        if (getLangCode().equals("en"))
        toolbar.setNavigationIcon(R.drawable.left__arrow);
        else
            toolbar.setNavigationIcon(R.drawable.right__arrow);

        // Hide services by user privilege
        progressDialog=new progressDialog(this);
        // With no saved set the list is empty, the loop does nothing and both rows stay visible.
        ArrayList<String> Array_privilage=getListFromPreference();
        for (int i=0;i<Array_privilage.size();i++){
            // The flag is looked up by the whole entry while the id below is derived from it; only
            // the exact string "false" hides a row, any other value leaves it shown.
            Turn=progressDialog.getString(Array_privilage.get(i));
            // Keeps only the digits, e.g. an entry "srv_127" gives "127"; digits anywhere in the
            // entry are joined, so "a1b27" also gives "127".
            serviceID=Array_privilage.get(i).replaceAll("[^0-9]", "");
            // Ids other than 127 and 216 are ignored; a row hidden here is not shown again by a
            // later entry.
            if (serviceID.equals("127")&&Turn.equals("false")) //encryptedChannel
                lin_bein.setVisibility(View.GONE);
            else if (serviceID.equals("216")&&Turn.equals("false"))
                lin_sendSignal.setVisibility(View.GONE);
        }
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(ChanelCategory.this, Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
        lin_bein.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(ChanelCategory.this, BeinSportInquiry.class);
                // BeinSportInquiry takes the title it shows from this extra.
                intent.putExtra("channel_name",getResources().getString(R.string.beinSport));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
               startActivity(intent);            }
        });
        lin_sendSignal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(ChanelCategory.this, SendSignal.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
    }
    private void loadLanguage() {
        String languale = getLangCode();
        locale = new Locale(languale);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

     private String getLangCode() {
        SharedPreferences sharedPreferences = getSharedPreferences("lang", MODE_PRIVATE);
        return sharedPreferences.getString("key_lang", "ar");
    }
    public ArrayList<String> getListFromPreference(){
        SharedPreferences myPref = getSharedPreferences("pref_privilage", MODE_PRIVATE);
        // A null default marks a missing set; copying into an ArrayList gives an indexable list
        // whose order follows the set's iteration and is not guaranteed.
        Set<String> listServices = myPref.getStringSet("arr_priviliage", null);
        ArrayList<String> Services = new ArrayList<>();
        Services = listServices != null ? new ArrayList<String>(listServices) :Services;
        return Services;
    }

}
