/*
 * Stand-in for FirebaseInstanceId of the Firebase client (firebase-iid), which no registry
 * serves in a version that still has FirebaseInstanceIdService. Only what the app calls:
 * getInstance() and getToken().
 *
 * The token is made once per install: a random UUID, kept in the app's SharedPreferences file
 * "com.google.firebase.iid" under "token". getInstance() takes no Context, so the application
 * context reaches this class the way the real client gets it: FirebaseInitProvider (declared in
 * the manifest) hands it over when the process starts, and FirebaseInstanceIdService does too when
 * it is created. Until some context has arrived (Robolectric, for one, creates no manifest
 * providers by default), the token lives only as long as the process. When a token is first made
 * and stored, the app's FirebaseInstanceIdService is started, so its onTokenRefresh runs.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final String PREFERENCES = "com.google.firebase.iid";
    private static final String KEY_TOKEN = "token";
    static final String ACTION_TOKEN_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private Context context;
    private String token;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** Keeps the first application context offered; later ones are the same application. */
    static void attach(Context context) {
        synchronized (INSTANCE) {
            if (INSTANCE.context == null) {
                INSTANCE.context = context.getApplicationContext();
            }
        }
    }

    public synchronized String getToken() {
        if (token != null) {
            return token;
        }
        if (context == null) {
            token = UUID.randomUUID().toString();
            return token;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        token = preferences.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_TOKEN, token).commit();
            try {
                context.startService(new Intent(ACTION_TOKEN_EVENT).setPackage(context.getPackageName()));
            } catch (RuntimeException e) {
                // Android refuses to start a service from the background; the token is stored anyway.
            }
        }
        return token;
    }
}
