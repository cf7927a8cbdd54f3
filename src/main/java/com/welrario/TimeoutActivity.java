package com.welrario;

import android.os.Handler;
import android.support.v4.app.FragmentActivity;

/**
 * Ends the session when the screen has had no user interaction for DISCONNECT_TIMEOUT
 * milliseconds. Every touch and every resume starts the wait again. The session ends through
 * Main.doLogout, the same path as the logout button.
 */
public class TimeoutActivity extends FragmentActivity {

    /**
     * Login sets this from the user's SessionTimeOut minutes. The admin sign-in never sets it, so
     * it keeps this default of 5 minutes.
     */
    public static long DISCONNECT_TIMEOUT = 5 * 60 * 1000;

    private final Handler disconnectHandler = new Handler();

    private final Runnable disconnectCallback = new Runnable() {
        @Override
        public void run() {
            Main.doLogout();
        }
    };

    /**
     * Drops the pending logout, if any, and schedules a new one DISCONNECT_TIMEOUT from now.
     */
    public void resetDisconnectTimer() {
        disconnectHandler.removeCallbacks(disconnectCallback);
        disconnectHandler.postDelayed(disconnectCallback, DISCONNECT_TIMEOUT);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        resetDisconnectTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        resetDisconnectTimer();
    }

    /**
     * A finished screen must not log out later, so its pending logout is dropped.
     */
    @Override
    protected void onDestroy() {
        disconnectHandler.removeCallbacks(disconnectCallback);
        super.onDestroy();
    }
}
