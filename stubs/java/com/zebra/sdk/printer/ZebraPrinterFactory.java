/*
 * Stand-in for ZebraPrinterFactory of the Zebra printer SDK (a device library that no registry
 * serves). With the other com.zebra.sdk stand-ins it drives a ZPL printer over Bluetooth:
 *
 * - Link: BluetoothConnection, an RFCOMM socket (serial port profile) to the printer's address.
 * - Status: the stand-in sends the ZPL host status query "~HS". The printer answers three strings,
 *   each <STX>fields<ETX><CR><LF> with comma-separated fields. Read are string 1 field 2 (paper
 *   out), string 1 field 3 (paused) and string 2 field 3 (head up, i.e. open); "1" means set, and
 *   the printer is ready to print when none is set. The whole reply must come within 3 seconds,
 *   else getCurrentStatus throws ConnectionException.
 * - Image: printImage scales the bitmap to width by height dots, prints each opaque pixel darker
 *   than mid-grey as a black dot, and sends it as a ZPL graphic field:
 *   ^XA^LL<y+height>^FO<x>,<y>^GFA,<n>,<n>,<bytes per row>,<n bytes as hex>^FS^XZ
 *   (only the ^FO..^FS part when insideFormat is true).
 *
 * getInstance asks for the host status once: a device that does not answer it as above is of
 * unknown language. The stand-in's printer knows no Link-OS, so createLinkOsPrinter gives null
 * for it and callers use the printer's own getCurrentStatus.
 */
package com.zebra.sdk.printer;

import android.graphics.Bitmap;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.graphics.internal.ZebraImageAndroid;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

public class ZebraPrinterFactory {

    public static ZebraPrinter getInstance(Connection connection)
            throws ConnectionException, ZebraPrinterLanguageUnknownException {
        if (!connection.isConnected()) {
            throw new ConnectionException("The connection is not open");
        }
        ZplPrinter printer = new ZplPrinter(connection);
        if (PrinterStatus.fromHostStatus(printer.queryHostStatus()) == null) {
            throw new ZebraPrinterLanguageUnknownException("The printer does not answer the ZPL host status query");
        }
        return printer;
    }

    public static ZebraPrinterLinkOs createLinkOsPrinter(ZebraPrinter printer) {
        return (printer instanceof ZebraPrinterLinkOs) ? (ZebraPrinterLinkOs) printer : null;
    }

    private static class ZplPrinter implements ZebraPrinter {
        private static final Charset ASCII = Charset.forName("US-ASCII");
        private static final byte[] HOST_STATUS_QUERY = "~HS".getBytes(ASCII);
        private static final int STATUS_TIMEOUT_MILLIS = 3000;
        private static final char[] HEX = "0123456789ABCDEF".toCharArray();

        private final Connection connection;

        ZplPrinter(Connection connection) {
            this.connection = connection;
        }

        @Override
        public Connection getConnection() {
            return connection;
        }

        @Override
        public PrinterStatus getCurrentStatus() throws ConnectionException {
            PrinterStatus status = PrinterStatus.fromHostStatus(queryHostStatus());
            if (status == null) {
                throw new ConnectionException("No status reply from the printer");
            }
            return status;
        }

        /** Sends ~HS and collects the reply until its third ETX or the time limit. */
        byte[] queryHostStatus() throws ConnectionException {
            connection.read(0); // drops whatever an earlier, late reply left behind
            connection.write(HOST_STATUS_QUERY);
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            long deadline = System.currentTimeMillis() + STATUS_TIMEOUT_MILLIS;
            int strings = 0;
            while (strings < 3) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    break;
                }
                byte[] chunk = connection.read((int) left);
                for (byte b : chunk) {
                    if (b == 0x03) {
                        strings++;
                    }
                }
                reply.write(chunk, 0, chunk.length);
            }
            return reply.toByteArray();
        }

        @Override
        public void printImage(ZebraImageAndroid image, int x, int y, int width, int height, boolean insideFormat)
                throws ConnectionException {
            Bitmap bitmap = Bitmap.createScaledBitmap(image.getBitmap(), width, height, true);
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

            int bytesPerRow = (width + 7) / 8;
            int total = bytesPerRow * height;
            StringBuilder hex = new StringBuilder(total * 2);
            for (int row = 0; row < height; row++) {
                for (int column = 0; column < bytesPerRow; column++) {
                    int bits = 0;
                    for (int bit = 0; bit < 8; bit++) {
                        int px = column * 8 + bit;
                        if (px < width && isBlack(pixels[row * width + px])) {
                            bits |= 0x80 >> bit;
                        }
                    }
                    hex.append(HEX[bits >> 4]).append(HEX[bits & 0x0F]);
                }
            }

            String field = "^FO" + x + "," + y + "^GFA," + total + "," + total + "," + bytesPerRow + "," + hex + "^FS";
            String zpl = insideFormat ? field : "^XA^LL" + (y + height) + field + "^XZ";
            connection.write(zpl.getBytes(ASCII));
        }

        private static boolean isBlack(int argb) {
            int alpha = (argb >>> 24) & 0xFF;
            int red = (argb >> 16) & 0xFF;
            int green = (argb >> 8) & 0xFF;
            int blue = argb & 0xFF;
            return alpha >= 128 && (red * 299 + green * 587 + blue * 114) / 1000 < 128;
        }
    }
}
