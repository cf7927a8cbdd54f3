/*
 * Stand-in for BluetoothConnection of the Zebra printer SDK (com.zebra.sdk.comm): an RFCOMM
 * socket, serial port profile (UUID 00001101-0000-1000-8000-00805F9B34FB), to the printer with the
 * given Bluetooth address, opened through Android's Bluetooth API.
 */
package com.zebra.sdk.comm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

public class BluetoothConnection implements Connection {
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final int POLL_MILLIS = 20;

    private final String macAddress;
    private BluetoothSocket socket;
    private InputStream input;
    private OutputStream output;

    public BluetoothConnection(String macAddress) {
        this.macAddress = macAddress;
    }

    @Override
    public void open() throws ConnectionException {
        if (isConnected()) {
            return;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            throw new ConnectionException("This device has no Bluetooth");
        }
        try {
            socket = adapter.getRemoteDevice(macAddress).createRfcommSocketToServiceRecord(SERIAL_PORT);
            socket.connect();
            input = socket.getInputStream();
            output = socket.getOutputStream();
        } catch (IOException | IllegalArgumentException | SecurityException e) {
            closeSocket();
            throw new ConnectionException("Cannot connect to " + macAddress + ": " + e.getMessage());
        }
    }

    @Override
    public void close() throws ConnectionException {
        if (socket == null) {
            return;
        }
        try {
            socket.close();
        } catch (IOException e) {
            throw new ConnectionException(e.getMessage());
        } finally {
            socket = null;
            input = null;
            output = null;
        }
    }

    @Override
    public boolean isConnected() {
        return socket != null && socket.isConnected();
    }

    @Override
    public void write(byte[] data) throws ConnectionException {
        if (!isConnected()) {
            throw new ConnectionException("The connection is not open");
        }
        try {
            output.write(data);
            output.flush();
        } catch (IOException e) {
            throw new ConnectionException(e.getMessage());
        }
    }

    @Override
    public byte[] read(int timeoutMillis) throws ConnectionException {
        if (!isConnected()) {
            throw new ConnectionException("The connection is not open");
        }
        try {
            long deadline = System.currentTimeMillis() + timeoutMillis;
            int available = input.available();
            while (available == 0 && System.currentTimeMillis() < deadline) {
                Thread.sleep(POLL_MILLIS);
                available = input.available();
            }
            if (available == 0) {
                return new byte[0];
            }
            byte[] data = new byte[available];
            int count = input.read(data);
            return Arrays.copyOf(data, Math.max(count, 0));
        } catch (IOException e) {
            throw new ConnectionException(e.getMessage());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new ConnectionException("Interrupted while waiting for the printer");
        }
    }

    private void closeSocket() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
                // The open has failed already; that is what gets reported.
            }
            socket = null;
        }
    }
}
