/*
 * Shows the notification screen layout with a toolbar whose back arrow returns to Home; no data is
 * loaded or bound here. The saved language from the "lang" preferences is applied to resources
 * before the layout is inflated, and the arrow direction follows it.
 */
package com.quariro.amany.target.activities.Notification;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.quariro.amany.target.R;
import com.quariro.amany.target.activities.Home;

import java.util.Locale;

public class Notifications extends AppCompatActivity {
    Locale locale;
    Toolbar toolbar;
    RecyclerView recyclerNotification;
    RelativeLayout layNoNotify, layProgress;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_notification);
        init();
        onClick();
    }

    private void init() {
        toolbar = findViewById(R.id.toolbarNotify);
        recyclerNotification = findViewById(R.id.recycleNotification);
        layNoNotify = findViewById(R.id.layNoNotify);
        layProgress = findViewById(R.id.layProgressNotify);

        // Needs the toolbar found above, since assign sets its icon.
        assign();
    }

    private void assign() {
        // Only "en" gets the left arrow; the default "ar" and any other code get the right arrow.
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
                Intent intent = new Intent(Notifications.this, Home.class);
                // Because of CLEAR_TOP, an existing Home in this task is brought forward and the
                // activities above it are finished.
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

        // Reads "key_lang" and returns "ar" when nothing is stored.
        return preferences.getString("key_lang", "ar");

    }
}
