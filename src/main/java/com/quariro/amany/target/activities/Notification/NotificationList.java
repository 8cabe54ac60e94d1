/*
 * Lists the notifications stored locally for the signed-in user and opens NotificationDescription
 * for a tapped entry. assign reads the user id from the "userinfo" preferences and queries
 * DateBaseNotification. It then either shows the RecyclerView and its card with an adapter_notfy,
 * or shows the empty-state layout instead. Taps come back through moveNextPage, which this
 * activity implements, and the toolbar back arrow returns to Home.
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
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quariro.amany.target.Notification.DateBaseNotification;
import com.quariro.amany.target.R;
import com.quariro.amany.target.activities.Home;
import com.quariro.amany.target.adapter.adapter_notfy;

import java.util.Locale;

public class NotificationList extends AppCompatActivity implements adapter_notfy.interfaceNotification {
    Locale locale;
    Toolbar toolbar;
    RecyclerView recyclerNotification;
    adapter_notfy adapter_notfy;
    RelativeLayout layNoNotify, layProgress;
    CardView cardNotfy;
    SharedPreferences preferences;
    String userID;
    DateBaseNotification dateBaseNotification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_notification_list);
        init();
        onClick();
    }

    private void init() {
        toolbar = findViewById(R.id.toolbarNotify);
        recyclerNotification = findViewById(R.id.recycleNotification);
        layNoNotify = findViewById(R.id.layNoNotify);
        layProgress = findViewById(R.id.layProgressNotify);
        cardNotfy = findViewById(R.id.cardnotfy);
        assign();
    }

    private void assign() {
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        // Without a stored id, the query runs for "0".
        userID = preferences.getString("userid", "0");

        dateBaseNotification = new DateBaseNotification(this);
        // A non-empty result shows the list and its card and hides the empty-state layout; an
        // empty one does the reverse.
        if (dateBaseNotification.getNotifications(userID).size() > 0) {
            // The activity passes itself here, and it implements
            // adapter_notfy.interfaceNotification, whose moveNextPage opens the detail screen.
            adapter_notfy = new adapter_notfy(dateBaseNotification.getNotifications(userID), this);
            recyclerNotification.setAdapter(adapter_notfy);
            recyclerNotification.setLayoutManager(new LinearLayoutManager(this));

            recyclerNotification.setVisibility(View.VISIBLE);
            layNoNotify.setVisibility(View.GONE);
            cardNotfy.setVisibility(View.VISIBLE);
        } else {
            recyclerNotification.setVisibility(View.GONE);
            layNoNotify.setVisibility(View.VISIBLE);
            cardNotfy.setVisibility(View.GONE);
        }
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NotificationList.this, Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    private void loadLanguage() {
        locale = new Locale(getLangCode());
        // Sets the JVM default locale and also pushes it into the resource configuration, so later
        // getString calls in this process use it too.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", MODE_PRIVATE);

        return preferences.getString("key_lang", "ar");

    }

    /**
     * Receives the tapped notification's title and body and puts them under the exact keys
     * NotificationDescription.assign reads, so renaming either side breaks the hand-off. With
     * CLEAR_TOP, if a NotificationDescription is already in the task, the activities above it are
     * finished instead of stacking a new copy.
     */
    @Override
    public void moveNextPage(String title, String desc) {
        Intent  intent = new Intent(this, NotificationDescription.class);
        intent.putExtra("titleNotification",title);
        intent.putExtra("descNotification",desc);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

    }
}
