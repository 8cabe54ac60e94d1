/*
 * Shows four charge-card provider cards, hides any that the stored privilege list switches off,
 * and opens charge_cards_retrofit with a number for the tapped card. onCreate applies the saved
 * language before inflating the layout. It then calls init, which binds the views and creates the
 * progressDialog helper that the privilege loop reads, so init must run before that loop. The
 * toolbar's navigation button goes back to Home.
 */
package com.quariro.amany.target.activities.ChargeCards;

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

public class category_chargeCard extends AppCompatActivity {
    Toolbar toolbar;
    CardView card_vod,card_orange,card_etislat,card_we;
    progressDialog progressDialog;
    Locale locale;
    /**
     * Turn and serviceID only hold the values from the latest loop pass; each iteration overwrites
     * both.
     */
    String Turn;
    String serviceID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView so the layout and its strings are inflated under the
        // saved locale.
        loadLanguage();
        setContentView(R.layout.activity_category_charge_card);
        init();
        // hide the cards of services the agent has no privilege for
        ArrayList<String> privilegeList = getListFromPreference();
        // When no set was stored the list is empty, the loop does nothing and all four cards stay
        // visible; set order does not matter because each entry can hide at most one card.
        for (int i = 0; i < privilegeList.size(); i++) {
            Turn = progressDialog.getString(privilegeList.get(i));
            // Removes every non-digit character and joins the digits that remain, so "abc42" gives
            // "42" and so does "a4b2".
            serviceID= privilegeList.get(i).replaceAll("[^0-9]","");

            // Only the exact text "false" hides a card, and only for these four IDs; any other
            // value or ID leaves the cards as they are.
            if (serviceID.equals("10") && Turn.equals("false")) {
                card_vod.setVisibility(View.GONE);
            } else if(serviceID.equals("42") && Turn.equals("false")){
                card_orange.setVisibility(View.GONE);
            }else if(serviceID.equals("43") && Turn.equals("false")){
                card_etislat.setVisibility(View.GONE);
            }else if(serviceID.equals("44") && Turn.equals("false")){
                card_we.setVisibility(View.GONE);
            }

        }

        card_vod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The four listeners differ only in the key_card extra (1 here, then 2, 3 and 4),
                // which is the one thing that sets the launches apart.
                Intent sendIntent= new Intent(category_chargeCard.this, charge_cards_retrofit.class);
                sendIntent.putExtra("key_card",1);
                startActivity(sendIntent);
            }
        });

        card_orange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent= new Intent(category_chargeCard.this, charge_cards_retrofit.class);
                sendIntent.putExtra("key_card",2);
                startActivity(sendIntent);
            }
        });
        card_etislat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent= new Intent(category_chargeCard.this, charge_cards_retrofit.class);
                sendIntent.putExtra("key_card",3);
                startActivity(sendIntent);
            }
        });
        card_we.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent= new Intent(category_chargeCard.this, charge_cards_retrofit.class);
                sendIntent.putExtra("key_card",4);
                startActivity(sendIntent);
            }
        });

    }
    private void init() {
        toolbar=(Toolbar)findViewById(R.id.toolbar_cat_card_charging);
        card_vod=(CardView)findViewById(R.id.card_vod);
        card_orange=(CardView)findViewById(R.id.card_orange);
        card_we=(CardView)findViewById(R.id.card_we);
        card_etislat=(CardView)findViewById(R.id.card_etislat);
        // Any code other than "en", including the default "ar", gets the right-pointing arrow.
        if(getLangCode().equals("en")){
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        }else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent= new Intent(category_chargeCard.this, Home.class);
                sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(sendIntent);
            }
        });

        // Created at the end of init but still before onCreate's privilege loop, which calls
        // getString on it.
        progressDialog=new progressDialog(category_chargeCard.this);


    }
    private void loadLanguage(){
        // Locale.setDefault changes the default for the whole process, not just for this
        // activity's resources.
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config =new Configuration();
        config.locale =locale;
        getResources().updateConfiguration(config,getResources().getDisplayMetrics());
    }

    private String getLangCode(){
        // Falls back to "ar" when no language has been saved.
        SharedPreferences preferences=getSharedPreferences("lang", Context.MODE_PRIVATE);
        return preferences.getString("key_lang","ar");

    }

    public ArrayList<String> getListFromPreference(){
        SharedPreferences settings =  getSharedPreferences("pref_privilage",MODE_PRIVATE);
        // Returns null when nothing is stored under "arr_priviliage", which the check below turns
        // into an empty list.
        Set<String> tempSet = settings.getStringSet("arr_priviliage", null);

        ArrayList<String> list = new ArrayList<String>();
        if(tempSet != null)
            list = new ArrayList<String>(tempSet);

        return list;

    }
}
