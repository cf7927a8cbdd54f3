/*
 * Stand-in for ZenratoCmd of the Zenrato printer SDK: the command bytes the app sends to the
 * Zenrato printer, as ESC/POS sequences.
 *
 * queryStatus is ESC v; the printer answers one ASCII digit, '0' plus 1 when paper is out plus 2
 * when the cover is open: '0' ready, '1' no paper, '2' cover open, '3' both (as OfflineSales and
 * Reprint read it).
 */
package com.zenrato.printer;

public class ZenratoCmd {
    private static final byte ESC = 0x1B;
    private static final byte GS = 0x1D;

    public static byte[] queryStatus() {
        return new byte[] {ESC, 0x76};
    }

    /** ESC @: clears the buffer and resets every setting. */
    public static byte[] initPrinter() {
        return new byte[] {ESC, 0x40};
    }

    /**
     * ESC E (bold), ESC - (underline), GS B (white on black) and GS ! (character size, each scale
     * from 1 to 8, values outside taken as the nearest).
     */
    public static byte[] setTextStyle(boolean bold, boolean underline, boolean invert, int widthScale, int heightScale) {
        int width = Math.min(Math.max(widthScale, 1), 8) - 1;
        int height = Math.min(Math.max(heightScale, 1), 8) - 1;
        return new byte[] {
                ESC, 0x45, (byte) (bold ? 1 : 0),
                ESC, 0x2D, (byte) (underline ? 1 : 0),
                GS, 0x42, (byte) (invert ? 1 : 0),
                GS, 0x21, (byte) ((width << 4) | height)
        };
    }

    /** ESC a: 0 left, 1 centre, 2 right. */
    public static byte[] setTextAlign(int align) {
        return new byte[] {ESC, 0x61, (byte) align};
    }

    /** LF: prints the line in the buffer and feeds one line. */
    public static byte[] printData() {
        return new byte[] {0x0A};
    }

    /** ESC L: page mode, where ZenratoImage's positions apply. */
    public static byte[] setPageMode() {
        return new byte[] {ESC, 0x4C};
    }

    /**
     * FF: in page mode, prints the page and goes back to standard mode (ESC S would go back
     * without printing, losing the image).
     */
    public static byte[] PM_setStdMode() {
        return new byte[] {0x0C};
    }
}
