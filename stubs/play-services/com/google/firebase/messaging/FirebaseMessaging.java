// A stand-in for Firebase messaging, which this machine lacks: only the members the app calls.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.UUID;

/**
 * Hands out this process's push token: a random UUID made when the class is first used and kept until the process
 * ends or the token is deleted, as Firebase keeps one token per installation.
 */
public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private String token = UUID.randomUUID().toString();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /** A task already completed with the token. */
    public synchronized Task<String> getToken() {
        return Tasks.forResult(token);
    }

    /** Drops the token; the next one asked for is new, as Firebase makes a new token after a deletion. */
    public synchronized Task<Void> deleteToken() {
        token = UUID.randomUUID().toString();
        return Tasks.forResult(null);
    }
}
