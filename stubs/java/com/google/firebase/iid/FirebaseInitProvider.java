/*
 * Stand-in for the Firebase client's start-up provider: how a library gets the application
 * context without being handed one or using hidden API. Android creates it when the process starts,
 * before Application.onCreate, and it passes the context to FirebaseInstanceId. It answers no
 * queries. The manifest must declare it:
 *   <provider android:name="com.google.firebase.iid.FirebaseInitProvider"
 *       android:authorities="com.welrario.firebaseinitprovider" android:exported="false" />
 */
package com.google.firebase.iid;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public class FirebaseInitProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        FirebaseInstanceId.attach(getContext());
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
