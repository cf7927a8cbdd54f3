/*
 * Scans for nearby Bluetooth devices and shows each one once in a RecyclerView. onCreate builds
 * the list over the devices field, registers the receiver, then starts a fresh discovery. The
 * receiver adds each new address to that list and tells the adapter which row appeared. onDestroy
 * stops discovery and unregisters the receiver.
 */
package com.welrario;

import adapter.BluetoothDiscoveryAdapter;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import entity.Device;

import java.util.ArrayList;

/**
 * Scans for Bluetooth printers and lists each device found once. Tapping a row (in
 * BluetoothDiscoveryAdapter) returns its address as the "MacAddress" extra with RESULT_OK.
 */
public class BluetoothDiscovery extends Activity {

    private BluetoothAdapter mBtAdapter;
    /**
     * The adapter is given this same list, so the receiver's additions become rows once
     * notifyItemInserted is called.
     */
    private final ArrayList<Device> devices = new ArrayList<Device>();
    private BluetoothDiscoveryAdapter adapter;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                BluetoothDevice found = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (found == null) {
                    return;
                }
                // Devices are matched by address, so a device reported again during the scan adds
                // no second row.
                for (Device device : devices) {
                    if (device.getAddress().equals(found.getAddress())) {
                        return;
                    }
                }
                Device device = new Device();
                device.setName(found.getName());
                device.setAddress(found.getAddress());
                devices.add(device);
                // With two devices already listed, the new one sits at index 2, which is size 3
                // minus 1.
                adapter.notifyItemInserted(devices.size() - 1);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BluetoothDiscoveryAdapter(devices, this);
        list.setAdapter(adapter);
        setContentView(list);

        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        // Registered before startDiscovery, so ACTION_FOUND broadcasts from this scan reach the
        // receiver.
        registerReceiver(mReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        // A scan already running is cancelled so startDiscovery begins a new one.
        if (mBtAdapter.isDiscovering()) {
            mBtAdapter.cancelDiscovery();
        }
        mBtAdapter.startDiscovery();
    }

    @Override
    protected void onDestroy() {
        // Without this, discovery would go on after the screen closes; unregistering pairs with
        // the registration in onCreate.
        mBtAdapter.cancelDiscovery();
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }
}
