package fragment;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * Keeps one RFCOMM link to a Bluetooth printer (serial port profile). connect returns at once and
 * opens the link on its own thread; a second thread then reads the printer's replies. Results go
 * to the handler with the codes OfflineSales and Reprint define: 1 connected (the device name
 * under "device_name"), 2 connection failed or lost (the text under "toast"), 3 bytes read from
 * the printer, as a byte[] in obj with their count in arg1.
 */
public class BluetoothPrintService {

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private static final int MESSAGE_DEVICE_NAME = 1;
    private static final int MESSAGE_TOAST = 2;
    private static final int MESSAGE_READ = 3;
    private static final String DEVICE_NAME = "device_name";
    private static final String TOAST = "toast";

    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    private final Handler mHandler;
    private ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;
    private int mState;

    public BluetoothPrintService(Handler handler) {
        mState = STATE_NONE;
        mHandler = handler;
    }

    public synchronized int getState() {
        return mState;
    }

    /**
     * Makes the service idle and ready for connect: any attempt or link still open is dropped.
     */
    public synchronized void start() {
        cancelThreads();
        mState = STATE_NONE;
    }

    /**
     * Drops any attempt or link, then opens a link to the device on a new thread. secure chooses
     * an authenticated socket, otherwise an insecure one.
     */
    public synchronized void connect(BluetoothDevice device, boolean secure) {
        cancelThreads();
        mConnectThread = new ConnectThread(device, secure);
        mConnectThread.start();
        mState = STATE_CONNECTING;
    }

    /**
     * Writes on the calling thread. Does nothing unless connected.
     */
    public void write(byte[] out) {
        ConnectedThread r;
        synchronized (this) {
            if (mState != STATE_CONNECTED) {
                return;
            }
            r = mConnectedThread;
        }
        r.write(out);
    }

    public synchronized void stop() {
        cancelThreads();
        mState = STATE_NONE;
    }

    private void cancelThreads() {
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
    }

    private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
        mConnectThread = null;
        mConnectedThread = new ConnectedThread(socket);
        mConnectedThread.start();
        mState = STATE_CONNECTED;

        Message msg = mHandler.obtainMessage(MESSAGE_DEVICE_NAME);
        Bundle bundle = new Bundle();
        bundle.putString(DEVICE_NAME, device.getName());
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    private synchronized void connectionFailed(String text) {
        mState = STATE_NONE;
        Message msg = mHandler.obtainMessage(MESSAGE_TOAST);
        Bundle bundle = new Bundle();
        bundle.putString(TOAST, text);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    private class ConnectThread extends Thread {
        private final BluetoothDevice mmDevice;
        private final BluetoothSocket mmSocket;
        private volatile boolean mmCanceled;

        ConnectThread(BluetoothDevice device, boolean secure) {
            mmDevice = device;
            BluetoothSocket tmp = null;
            try {
                if (secure) {
                    tmp = device.createRfcommSocketToServiceRecord(SPP_UUID);
                } else {
                    tmp = device.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            mmSocket = tmp;
        }

        @Override
        public void run() {
            if (mmSocket == null) {
                connectionFailed("Unable to connect device");
                return;
            }
            try {
                mmSocket.connect();
            } catch (IOException e) {
                closeSocket(mmSocket);
                synchronized (BluetoothPrintService.this) {
                    if (!mmCanceled) {
                        connectionFailed("Unable to connect device");
                    }
                }
                return;
            }
            synchronized (BluetoothPrintService.this) {
                // stop or a newer connect may have come while the socket was opening.
                if (mmCanceled) {
                    closeSocket(mmSocket);
                    return;
                }
                connected(mmSocket, mmDevice);
            }
        }

        void cancel() {
            mmCanceled = true;
            if (mmSocket != null) {
                closeSocket(mmSocket);
            }
        }
    }

    private class ConnectedThread extends Thread {
        private final BluetoothSocket mmSocket;
        private final InputStream mmInStream;
        private final OutputStream mmOutStream;
        private volatile boolean mmCanceled;

        ConnectedThread(BluetoothSocket socket) {
            mmSocket = socket;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;
            try {
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mmInStream = tmpIn;
            mmOutStream = tmpOut;
        }

        /**
         * Passes each reply from the printer to the handler until the link closes. A link that
         * closes without stop or a new connect is reported as lost.
         */
        @Override
        public void run() {
            byte[] buffer = new byte[1024];
            while (true) {
                try {
                    int bytes = mmInStream.read(buffer);
                    if (bytes < 0) {
                        throw new IOException("end of stream");
                    }
                    mHandler.obtainMessage(MESSAGE_READ, bytes, -1, Arrays.copyOf(buffer, bytes)).sendToTarget();
                } catch (Exception e) {
                    synchronized (BluetoothPrintService.this) {
                        if (!mmCanceled) {
                            closeSocket(mmSocket);
                            connectionFailed("Device connection was lost");
                        }
                    }
                    break;
                }
            }
        }

        void write(byte[] buffer) {
            try {
                mmOutStream.write(buffer);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        void cancel() {
            mmCanceled = true;
            closeSocket(mmSocket);
        }
    }

    private static void closeSocket(BluetoothSocket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
