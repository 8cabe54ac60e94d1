/*
 * Shows the broker menu, which has two options, and each option opens Broker_announcement with an
 * integer extra key_broker set to 1 or 2. The saved language is applied before the layout is
 * inflated, and the toolbar arrow is picked to match the language. After that, privilege entries
 * stored in shared preferences are scanned, and an option is hidden when its service number, 23 or
 * 24, is paired with the value "false".
 */
package com.quariro.amany.target.activities.Advertisment;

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
import com.quariro.amany.target.model.progressDialog;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

public class Broker extends AppCompatActivity {
    Locale locale;
    progressDialog p;
    TextView broker_announcement;
    TextView broker_alex_only;
    Toolbar toolbar;
    String Turn;
    String serviceID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout inflates with the chosen locale's strings.
        loadLanguage();

        setContentView(R.layout.activity_broker);
        toolbar = findViewById(R.id.inter_billstoolbar);
        toolbar.setNavigationIcon(R.drawable.left__arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Broker.this,Home.class);
                // Clearing the task leaves the newly started Home as the only activity, so the
                // back button will not return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        // Overrides the icon set above: "en" gets the left arrow, and any other code, including
        // the default "ar", gets the right arrow.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);

        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        broker_announcement=(TextView)findViewById(R.id.announcement);
        broker_alex_only=(TextView)findViewById(R.id.broker_alex_only);
        broker_alex_only.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Broker.this,Broker_announcement.class);
                intent.putExtra("key_broker",1);
                startActivity(intent);

            }
        });
        broker_announcement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Broker.this,Broker_announcement.class);
                intent.putExtra("key_broker",2);
                startActivity(intent);

            }
        });
        p = new progressDialog(this);
        ArrayList<String> Model = getListFromPreference();
        // hide the entries whose privilege (service 23 / 24) is turned off
        for(int i=0;i<Model.size();i++){
             Turn = p.getString(Model.get(i));
             // Keeps only the digits of the entry, so "priv_23" gives "23"; an entry holding no
             // digits gives "" and matches neither case.
             serviceID = Model.get(i).replaceAll("[^0-9]", "");
            // Only the exact string "false" hides an option; any other stored value leaves it
            // visible.
            if(serviceID.equals("23")&& Turn.equals("false")){
                broker_alex_only.setVisibility(View.GONE);
            }else if(serviceID.equals("24")&& Turn.equals("false")){
                broker_announcement.setVisibility(View.GONE);
            }
        }
    }

    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences pref = getSharedPreferences("lang", MODE_PRIVATE);
        // Falls back to "ar" when no language has been saved.
        return pref.getString("key_lang", "ar");
    }
    public ArrayList<String> getListFromPreference() {
        SharedPreferences pref = getSharedPreferences("pref_privilage", MODE_PRIVATE);
        // Returns an empty list when the set is missing; the order from the Set is unspecified,
        // which is harmless because each entry is checked on its own.
        Set<String> value = pref.getStringSet("arr_priviliage", null);
        ArrayList<String> temp = new ArrayList<>();
        if (value != null) {
            temp = new ArrayList<>(value);
        }
        return temp;
    }
}
