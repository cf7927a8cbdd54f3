/*
 * Stand-in for FirebaseInstanceIdService of the Firebase client (firebase-iid). A Service that,
 * on each start (FirebaseInstanceId starts it with com.google.firebase.INSTANCE_ID_EVENT when it
 * makes the install's token), runs onTokenRefresh on a worker thread and then stops. Creating it
 * also gives FirebaseInstanceId the application context.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseInstanceId.attach(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    onTokenRefresh();
                } finally {
                    stopSelf(startId);
                }
            }
        }).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Called when the token has been made; subclasses read it with getToken(). */
    public void onTokenRefresh() {
    }
}
