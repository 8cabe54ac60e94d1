/*
 * Displays one notification's title and body, taken from the extras "titleNotification" and
 * "descNotification" that NotificationList.moveNextPage puts on its intent, and sends the user to
 * Home from the toolbar back arrow. The stored language is applied before the layout is inflated
 * so resources match it.
 */
package com.quariro.amany.target.activities.Notification;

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

import java.util.Locale;

public class NotificationDescription extends AppCompatActivity {
    Locale locale;
    TextView textView_title, textView_desc;
    Toolbar toolbar;
    String title, desc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_notification_description);
        init();
        onClick();
    }

    private void init() {
        textView_desc = findViewById(R.id.descNotification);
        textView_title = findViewById(R.id.titleNotification);
        toolbar = findViewById(R.id.toolbarNotification);
        // Runs only after the views are found, since assign writes into them.
        assign();
    }

    private void assign() {
        // getStringExtra returns null when the extra is missing from the launching intent.
        title = getIntent().getStringExtra("titleNotification");
        desc = getIntent().getStringExtra("descNotification");

        textView_title.setText(title);
        textView_desc.setText(desc);

        // Any language other than "en", including the default "ar", gets the right-pointing arrow.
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
                Intent intent = new Intent(NotificationDescription.this, Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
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

        // Falls back to "ar" when no language has been saved.
        return preferences.getString("key_lang", "ar");

    }
}
