/*
 * Stand-in for Connection of the Zebra printer SDK (com.zebra.sdk.comm): a byte link to a printer.
 * open, close and isConnected are what the app calls; write and read carry the printer's traffic
 * (see ZebraPrinterFactory for what goes over it).
 */
package com.zebra.sdk.comm;

public interface Connection {

    void open() throws ConnectionException;

    void close() throws ConnectionException;

    boolean isConnected();

    void write(byte[] data) throws ConnectionException;

    /** Waits up to timeoutMillis for data and returns what has arrived (empty when nothing has). */
    byte[] read(int timeoutMillis) throws ConnectionException;
}
