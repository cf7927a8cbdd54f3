/*
 * Stand-in for PrinterStatus of the Zebra printer SDK: the flags of one status reply, read from
 * the ZPL host status (~HS) reply as ZebraPrinterFactory describes.
 */
package com.zebra.sdk.printer;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class PrinterStatus {
    public final boolean isReadyToPrint;
    public final boolean isHeadOpen;
    public final boolean isPaused;
    public final boolean isPaperOut;

    private PrinterStatus(boolean isPaperOut, boolean isPaused, boolean isHeadOpen) {
        this.isPaperOut = isPaperOut;
        this.isPaused = isPaused;
        this.isHeadOpen = isHeadOpen;
        this.isReadyToPrint = !isPaperOut && !isPaused && !isHeadOpen;
    }

    /**
     * Reads a ~HS reply: the text between each STX (0x02) and ETX (0x03) is one string of
     * comma-separated fields. String 1 field 2 is the paper out flag and field 3 the pause flag;
     * string 2 field 3 is the head up flag; "1" sets a flag. Returns null when the reply does not
     * hold two such strings of at least three fields.
     */
    static PrinterStatus fromHostStatus(byte[] reply) {
        String text = new String(reply, Charset.forName("US-ASCII"));
        List<String[]> strings = new ArrayList<String[]>();
        int start = text.indexOf('\u0002');
        while (start >= 0) {
            int end = text.indexOf('\u0003', start);
            if (end < 0) {
                break;
            }
            strings.add(text.substring(start + 1, end).split(","));
            start = text.indexOf('\u0002', end);
        }
        if (strings.size() < 2 || strings.get(0).length < 3 || strings.get(1).length < 3) {
            return null;
        }
        return new PrinterStatus(isSet(strings.get(0)[1]), isSet(strings.get(0)[2]), isSet(strings.get(1)[2]));
    }

    private static boolean isSet(String field) {
        return field.trim().equals("1");
    }
}
