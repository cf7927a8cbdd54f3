/*
 * Stand-in for ZebraPrinterLanguageUnknownException of the Zebra printer SDK: the device on the
 * connection did not answer as a ZPL printer (see ZebraPrinterFactory).
 */
package com.zebra.sdk.printer;

public class ZebraPrinterLanguageUnknownException extends Exception {

    public ZebraPrinterLanguageUnknownException(String message) {
        super(message);
    }
}
