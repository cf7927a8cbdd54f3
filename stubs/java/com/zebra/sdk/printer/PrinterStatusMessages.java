/*
 * Stand-in for PrinterStatusMessages of the Zebra printer SDK: one message per problem that a
 * PrinterStatus reports. Callers join them with nothing between, so each ends in ". ".
 */
package com.zebra.sdk.printer;

import java.util.ArrayList;
import java.util.List;

public class PrinterStatusMessages {
    private final PrinterStatus status;

    public PrinterStatusMessages(PrinterStatus status) {
        this.status = status;
    }

    public String[] getStatusMessage() {
        List<String> messages = new ArrayList<String>();
        if (status.isHeadOpen) {
            messages.add("Head open. ");
        }
        if (status.isPaperOut) {
            messages.add("Media out. ");
        }
        if (status.isPaused) {
            messages.add("Paused. ");
        }
        return messages.toArray(new String[0]);
    }
}
