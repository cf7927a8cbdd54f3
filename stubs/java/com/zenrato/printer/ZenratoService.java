/*
 * Stand-in for ZenratoService of the Zenrato printer SDK. The app only constructs it with its
 * printer Handler (all printer traffic goes through the app's own BluetoothPrintService), so the
 * stand-in just keeps that Handler.
 */
package com.zenrato.printer;

import android.os.Handler;

public class ZenratoService {
    private final Handler handler;

    public ZenratoService(Handler handler) {
        this.handler = handler;
    }
}
