package com.welrario;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores the default printer address where every reader looks for it: preferences file
 * "OurSavedAddress", key "ZEBRA_DEMO_BLUETOOTH_ADDRESS".
 */
public class SettingsHelper {

    private static final String PREFS_NAME = "OurSavedAddress";
    private static final String bluetoothAddressKey = "ZEBRA_DEMO_BLUETOOTH_ADDRESS";

    private SettingsHelper() {
    }

    public static void saveBluetoothAddress(Context context, String address) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        settings.edit().putString(bluetoothAddressKey, address).apply();
    }
}
