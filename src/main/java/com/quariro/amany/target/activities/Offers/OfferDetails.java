/*
 * Shows one offer's image, title and details, taken from the "ImageUrl", "Title" and "Details"
 * extras that Offers.Click sets. init finds the views. assign then reads the extras, sets the back
 * arrow direction from the stored language, wires the toolbar and fills the views. Back navigation
 * opens Offers, which fetches the list again in its own onCreate.
 */
package com.quariro.amany.target.activities.Offers;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.quariro.amany.target.R;
import com.squareup.picasso.Picasso;

import java.util.Locale;

public class OfferDetails extends AppCompatActivity {
    String ImageUrl, Title, Details;
    ImageView ImageOffer;
    TextView TitleOffer, detailsOffer,TitleTx;
    Toolbar toolbar;
    private Locale locale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer_details);
        init();
    }

    private void init() {
        ImageOffer = findViewById(R.id.Offer_Image);
        TitleOffer = findViewById(R.id.Title_Offer);
        detailsOffer = findViewById(R.id.DetailsOffer);
        toolbar = findViewById(R.id.toolbar_home);
        assign();
    }

    private void assign() {
        ImageUrl = getIntent().getStringExtra("ImageUrl");
        Title = getIntent().getStringExtra("Title");
        Details = getIntent().getStringExtra("Details");
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        // Both calls run after the extras are read and the views found, since setData uses the
        // fields assigned above.
        OnClick();
        setData();
    }

    private void OnClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OfferDetails.this, Offers.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    private void setData() {
        // This line only logs; Picasso below loads ImageUrl exactly as received, without this
        // prefix.
        Log.e("** ImageMe", "https://www.isp-portal.example//DepositsPhoto/" + ImageUrl);
        // Picasso fetches the image asynchronously and sets it into ImageOffer when it arrives.
        Picasso.with(this)
                .load(ImageUrl)
                .into(ImageOffer);
        TitleOffer.setText(Title);
        detailsOffer.setText(Details);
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
}
