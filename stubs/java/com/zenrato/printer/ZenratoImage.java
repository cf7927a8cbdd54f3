/*
 * Stand-in for ZenratoImage of the Zenrato printer SDK: a bitmap as ESC/POS raster bytes. The
 * position goes first (ESC $ horizontal, GS $ vertical, which counts in page mode), then GS v 0
 * with the width in bytes, the height in dots and one bit per dot, left to right, most
 * significant bit first; an opaque pixel darker than mid-grey is a black dot.
 */
package com.zenrato.printer;

import android.graphics.Bitmap;

public class ZenratoImage {

    /** The width by height dots from the bitmap's top left corner; dots outside it are white. */
    public static byte[] fastPrintBitmap(int x, int y, int width, int height, Bitmap bitmap) {
        int bytesPerRow = (width + 7) / 8;
        byte[] out = new byte[8 + 8 + bytesPerRow * height];
        int i = 0;
        out[i++] = 0x1B;
        out[i++] = 0x24;
        out[i++] = (byte) (x & 0xFF);
        out[i++] = (byte) ((x >> 8) & 0xFF);
        out[i++] = 0x1D;
        out[i++] = 0x24;
        out[i++] = (byte) (y & 0xFF);
        out[i++] = (byte) ((y >> 8) & 0xFF);
        out[i++] = 0x1D;
        out[i++] = 0x76;
        out[i++] = 0x30;
        out[i++] = 0x00;
        out[i++] = (byte) (bytesPerRow & 0xFF);
        out[i++] = (byte) ((bytesPerRow >> 8) & 0xFF);
        out[i++] = (byte) (height & 0xFF);
        out[i++] = (byte) ((height >> 8) & 0xFF);

        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int[] pixels = new int[bitmapWidth * bitmapHeight];
        bitmap.getPixels(pixels, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
        for (int row = 0; row < height; row++) {
            for (int column = 0; column < bytesPerRow; column++) {
                int bits = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int px = column * 8 + bit;
                    if (px < width && px < bitmapWidth && row < bitmapHeight
                            && isBlack(pixels[row * bitmapWidth + px])) {
                        bits |= 0x80 >> bit;
                    }
                }
                out[i++] = (byte) bits;
            }
        }
        return out;
    }

    private static boolean isBlack(int argb) {
        int alpha = (argb >>> 24) & 0xFF;
        int red = (argb >> 16) & 0xFF;
        int green = (argb >> 8) & 0xFF;
        int blue = argb & 0xFF;
        return alpha >= 128 && (red * 299 + green * 587 + blue * 114) / 1000 < 128;
    }
}
