/*
 * Stand-in for FirebaseMessagingService of the Firebase client (firebase-messaging). A Service
 * that hands each start Intent to handleIntent on one worker thread, in order, and stops when the
 * last one is done. The base handleIntent turns the Intent's extras into a RemoteMessage (each
 * non-null value as text) and passes it to onMessageReceived; an Intent without extras is
 * dropped. Both are overridable.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseMessagingService extends Service {
    private ExecutorService worker;

    @Override
    public void onCreate() {
        super.onCreate();
        worker = Executors.newSingleThreadExecutor();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (intent != null) {
                        handleIntent(intent);
                    }
                } finally {
                    // Stops the service only if no later start has come in meanwhile.
                    stopSelf(startId);
                }
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        worker.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void handleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        RemoteMessage.Builder builder = new RemoteMessage.Builder(getPackageName());
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value != null) {
                builder.addData(key, value.toString());
            }
        }
        onMessageReceived(builder.build());
    }

    /** Called on the worker thread with each message; subclasses act on it. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
