/*
 * Offers three bill types as tappable text views. Each tap opens Bills_without_service_inquiry and
 * passes the localized name of that bill type as the title_service extra. The next screen both
 * shows that name and uses it to choose which request to send. The saved language is applied
 * before the layout is inflated, and the toolbar arrow returns to Home.
 */
package com.quariro.amany.target.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.quariro.amany.target.R;

import java.util.Locale;

public class Bills_without_service_category extends AppCompatActivity {
    Locale locale;
    Toolbar toolbar;
    TextView tedate ,etislat_internet,etislat_mobile;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView so the layout and every string read later resolve in the
        // saved language.
        loadLanguage();

        setContentView(R.layout.activity_bills_without_service_category);
    init();
    onClick();
    }



    private void onClick() {
        tedate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent  = new Intent(Bills_without_service_category.this ,Bills_without_service_inquiry.class);
                // The inquiry screen compares this exact string with its own resource lookup to
                // pick a request. This only matches because both screens apply the same saved
                // "lang" preference before reading resources.
                intent.putExtra("title_service" ,getResources().getString(R.string.tedata));
                // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing instance of
                // the target in the task.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                startActivity(intent);
            }
        });

        etislat_internet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent  = new Intent(Bills_without_service_category.this ,Bills_without_service_inquiry.class);
                intent.putExtra("title_service" ,getResources().getString(R.string.etisalat));

                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                startActivity(intent);
            }
        });
        etislat_mobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent  = new Intent(Bills_without_service_category.this ,Bills_without_service_inquiry.class);
                intent.putExtra("title_service" ,getResources().getString(R.string.etislat_mobile_bill));

                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                startActivity(intent);
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Bills_without_service_category.this, Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    private void init() {
        toolbar = findViewById(R.id.toolbar_bill_without);
        tedate = findViewById(R.id.tedata_without_service);
        etislat_internet = findViewById(R.id.etisalat_without_service);
        etislat_mobile = findViewById(R.id.etisalat_mobile_without_service);

        // Any code other than "en", including the default "ar", gets the right-pointing arrow.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

    }

    private void loadLanguage(){
        // Builds a Locale from the stored code and writes it into the resource configuration.
        // Locale.setDefault also changes the process-wide default.
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        // Reads key_lang from the private "lang" preferences file and falls back to "ar" when
        // nothing has been saved.
        SharedPreferences preferences = getSharedPreferences("lang", MODE_PRIVATE);
        return preferences.getString("key_lang","ar");
    }
}
