/*
 * Stand-in for ZebraPrinterLinkOs of the Zebra printer SDK: a printer that also speaks Link-OS,
 * with the same getCurrentStatus. ZebraPrinterFactory.createLinkOsPrinter returns one only for
 * such a printer; the stand-in's own printer is not one.
 */
package com.zebra.sdk.printer;

public interface ZebraPrinterLinkOs extends ZebraPrinter {
}
