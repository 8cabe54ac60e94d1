// Stand-in for firebase-messaging's RemoteMessage (no registry here serves that library):
// a push message holding its data map.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    /**
     * Takes the data map itself, whereas the library's public constructor takes a Bundle.
     */
    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
