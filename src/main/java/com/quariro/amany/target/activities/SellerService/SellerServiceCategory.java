/*
 * A menu screen that applies the saved language before it builds its layout, then links the
 * toolbar's back arrow and five cards to other screens. The language code comes from the "lang"
 * preferences under "key_lang" and defaults to "ar". The same code sets the app locale and picks
 * which way the back arrow points. Every launch from this screen adds the CLEAR_TOP and CLEAR_TASK
 * flags to its intent.
 */
package com.quariro.amany.target.activities.SellerService;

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

import java.util.Locale;

public class SellerServiceCategory extends AppCompatActivity {

    CardView cardView_newCenter, cardView_creditAgent, cardView_contactUs, cardView_AddService, cardUpload;
    Toolbar toolbar;
    Locale locale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // loadLanguage has to run before setContentView so that the inflated layout and its
        // strings use the chosen locale. If the order were swapped, the layout would be built with
        // the previous locale.
        loadLanguage();
        setContentView(R.layout.activity_seller_service);
        init();
        onclick();
    }

    private void init() {

        cardView_creditAgent = (CardView) findViewById(R.id.agentCredit);
        cardView_newCenter = (CardView) findViewById(R.id.newCenter);
        toolbar = (Toolbar) findViewById(R.id.toolbar_cat_seller);
        cardView_AddService = (CardView) findViewById(R.id.cardAddService);
        cardUpload = (CardView) findViewById(R.id.uploadReceipt);
        cardView_contactUs = (CardView) findViewById(R.id.contactUs);

        // assign reads the toolbar field, so it can only run after findViewById has filled that
        // field above.
        assign();

    }

    private void assign() {

        // Only the exact code "en" gets the left arrow. Any other value, including the "ar"
        // default, gets the right arrow, which suits a right-to-left layout.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);

        }
    }

    private void onclick() {

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(SellerServiceCategory.this, Home.class);
                // CLEAR_TOP finishes any activities above an existing Home instance in the task
                // instead of stacking a second Home on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        cardView_creditAgent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SellerServiceCategory.this, CreditAgents.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        cardView_newCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "typeOp" extra with value "inSystem" is passed along for CreateNewCenter to
                // read.
                Intent intent = new Intent(SellerServiceCategory.this, CreateNewCenter.class).putExtra("typeOp", "inSystem");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        cardView_contactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SellerServiceCategory.this, AddTicket.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        cardUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SellerServiceCategory.this,UploadReciept.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        cardView_AddService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SellerServiceCategory.this,AddService.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    private void loadLanguage() {
        // load Language
        locale = new Locale(getLangCode());
        // Locale.setDefault changes the default for the whole process, so number and date
        // formatting elsewhere in the app follows this language too.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // This pushes the new locale into this activity's Resources, so later getString and layout
        // lookups resolve against it.
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {


        SharedPreferences preferences = getSharedPreferences("lang", Context.MODE_PRIVATE);
        return preferences.getString("key_lang", "ar");
    }
}
