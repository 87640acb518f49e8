// A stand-in for Firebase messaging, which this machine lacks: only the members the app calls.
package com.google.firebase.messaging;

import java.util.Map;

/** A received push message: its key-value data. */
public class RemoteMessage {
    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
