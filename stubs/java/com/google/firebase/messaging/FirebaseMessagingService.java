// Stand-in for firebase-messaging's FirebaseMessagingService (no registry here serves that
// library): a plain Service whose onMessageReceived the push host calls; here a test or run
// delivers the message itself.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Unlike the library's service, nothing here calls onMessageReceived for incoming pushes.
 */
public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
