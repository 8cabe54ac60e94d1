/*
 * Background worker that fetches the current Firebase instance token and saves it in the private
 * preferences file sharedToken under the key token. If the starting intent carries refreshed set
 * to true, the token_sent flag is first reset to false.
 */
package com.quariro.amany.target.Notification;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.firebase.iid.FirebaseInstanceId;

public class FCMRegistrationService extends IntentService {

    public FCMRegistrationService() {
        super("theka");
    }

    public FCMRegistrationService(String name) {
        super(name);
    }
    SharedPreferences preferences;
    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        preferences = getSharedPreferences("sharedToken", MODE_PRIVATE);
        String token = FirebaseInstanceId.getInstance().getToken();
        Log.d("** firebase token", "" + token);
        // getExtras returns null when the intent carries no extras, so this check must run before
        // the refreshed lookup.
        if (intent.getExtras() != null)
        {
            if (intent.getExtras().getBoolean("refreshed"))
            {
                preferences.edit().putBoolean( "token_sent", false).apply();
            }
        }

        boolean token_sent = preferences.getBoolean("token_sent", false);
        preferences.edit().putString("token", token).apply();
    }
}
