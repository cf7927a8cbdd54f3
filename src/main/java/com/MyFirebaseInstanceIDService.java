/*
 * On each token refresh, fetches the current Firebase instance ID token and logs that it was
 * refreshed; the token value itself is neither kept nor logged.
 */
package com;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "token";

    @Override
    public void onTokenRefresh() {

        FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token");


    }

}
