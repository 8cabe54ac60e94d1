/*
 * Carrier picker that opens the line-buying screen. Each of the four cards starts BuyLines with a
 * different fixed "key_card" string, which BuyLines uses as the carrier segment of its list URL.
 * The toolbar's back action returns to Home. The stored language is applied before the layout is
 * inflated, and the same setting picks the direction of the back arrow.
 */
package com.quariro.amany.target.activities.BuyLines;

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

public class CategoryBuyLines extends AppCompatActivity {
    private Toolbar toolbar ;
    private CardView card_vod , card_orange , card_etislat , card_we ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView so the layout is inflated with resources for the saved
        // language.
        loadLanguage();
        setContentView(R.layout.activity_category_buy_lines);
        init();
        onClick();
    }

    private void init() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_buyLines);
        card_vod = findViewById(R.id.card_vod);
        card_orange = findViewById(R.id.card_orange);
        card_etislat = findViewById(R.id.card_etislat);
        card_we = findViewById(R.id.card_we);
        assign();
    }

    private void assign() {
        // "en" gets the left arrow; every other code, including the default "ar", gets the right
        // one.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);

        }
    }
    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back opens Home with the clear-top and clear-task flags instead of just
                // finishing this screen.
                Intent intent = new Intent(CategoryBuyLines.this, Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        // The string put under "key_card" is passed unchanged into BuyLines' request URL, so it
        // must match what the server expects.
        card_vod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryBuyLines.this, BuyLines.class);
                intent.putExtra("key_card","vodafone");
                startActivity(intent);
            }
        });
        card_orange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryBuyLines.this, BuyLines.class);
                intent.putExtra("key_card","orange");
                startActivity(intent);
            }
        });
        card_etislat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryBuyLines.this, BuyLines.class);
                intent.putExtra("key_card","etisalat");
                startActivity(intent);
            }
        });
        card_we.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryBuyLines.this, BuyLines.class);
                intent.putExtra("key_card","we");
                startActivity(intent);

            }
        });
    }
    private void loadLanguage() {
        // Sets the JVM default locale and replaces the resources configuration with one holding
        // only this locale.
        Locale locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", MODE_PRIVATE);
        // Reads the "key_lang" value from the "lang" preferences and falls back to "ar" when none
        // is saved.
        return preferences.getString("key_lang", "ar");
    }
}
