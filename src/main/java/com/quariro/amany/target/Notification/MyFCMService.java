/*
 * Handles Firebase data messages. The message entry is parsed from JSON into a Notification, its
 * title and description are saved under the current user id in DateBaseNotification, and a system
 * notification is shown that opens NotificationDescription. assign must run first in each message,
 * because it creates the Gson instance and database helper and reads the user id.
 */
package com.quariro.amany.target.Notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.quariro.amany.target.R;
import com.quariro.amany.target.activities.Notification.NotificationDescription;
import com.quariro.amany.target.model.Notification;

public class MyFCMService extends FirebaseMessagingService {
    Gson gson;
    DateBaseNotification dateBaseNotification;
    SharedPreferences preferences;
    String userID;
    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        // Reads the user id from the preferences again for each message, so the latest saved id is
        // used. When no id is saved, rows are stored under "0".
        assign();
        Log.e("** message", "" + message.getData().get("message"));

        String json = message.getData().get("message");

        Notification notification = gson.fromJson(json, Notification.class);
        // The title arrives in the model's address field, matching how DateBaseNotification maps
        // its title column.
        String title = notification.getAddress();
        String desc = notification.getDescription();
        dateBaseNotification.addNotification(userID,title,desc);

        sendNotification(title, desc);
    }

    private void sendNotification(String notificationTitle, String notificationDesc) {
        Intent intent = new Intent(this, NotificationDescription.class);
        intent.putExtra("titleNotification",notificationTitle);
        intent.putExtra("descNotification",notificationDesc);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
        // with the newest title and description. FLAG_ONE_SHOT lets it fire once. A mutability
        // flag is required on Android 12 and later.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The channel id Default must match the channel created below. The visible text is only
        // the title, with the app name as heading; the description reaches the user only through
        // the intent extras.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "Default")
                .setSmallIcon(R.drawable.target)
                .setContentText(notificationTitle)
                .setAutoCancel(true)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels exist only from API 26. Creating a channel with an id that
            // already exists does not reset the settings the user changed.
            notificationManager.createNotificationChannel(new NotificationChannel("Default", "Default channel", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Every notification uses the fixed id 10, so each new one replaces the one still showing.
        notificationManager.notify(10, notificationBuilder.build());
    }
    private void assign() {
        gson = new Gson();
        dateBaseNotification = new DateBaseNotification(this);
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        userID = preferences.getString("userid", "0");
    }
}
