/*
 * Stand-in for ZebraPrinter of the Zebra printer SDK: a printer on an open Connection, made by
 * ZebraPrinterFactory.getInstance (which describes what goes over the connection).
 */
package com.zebra.sdk.printer;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.graphics.internal.ZebraImageAndroid;

public interface ZebraPrinter {

    Connection getConnection();

    PrinterStatus getCurrentStatus() throws ConnectionException;

    /**
     * Prints the image at (x, y), scaled to width by height dots. insideFormat true means the
     * caller has opened a label format already, so no ^XA/^XZ is added.
     */
    void printImage(ZebraImageAndroid image, int x, int y, int width, int height, boolean insideFormat)
            throws ConnectionException;
}
