/*
 * Shared singleton that reports whether a network is connected. getInstance must be called before
 * every check, because it rebinds the shared ConnectivityManager from the context passed in.
 */
package com.quariro.amany.target.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network connection before a screen calls the server.
 */
public class AppStatus {

    private static AppStatus instance = new AppStatus();
    ConnectivityManager connectivityManager;

    public static AppStatus getInstance(Context context) {
        instance.connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return instance;
    }

    public boolean isOnline() {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }
}
