/*
 * Static helper that packs a Bitmap into 1-bit rows for monochrome printing, working one row of
 * pixels at a time.
 */
package com.quariro.amany.target.model;

import android.graphics.Bitmap;

public class Utils {

    /**
     * Converts a bitmap into a monochrome raster: one bit per pixel, rows padded to whole bytes
     * ((width + 7) / 8 bytes per row), rows top to bottom, the most significant bit is the
     * leftmost pixel and 1 means black. A pixel is black when it is mostly opaque (alpha >= 128)
     * and dark (luminance < 128), so transparent areas print white.
     */
    public static byte[] decodeBitmap(Bitmap bmp) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        // For example, a width of 10 gives (10 + 7) / 8 = 2 bytes per row; the last 6 bits are
        // padding and stay 0, which is white.
        int rowBytes = (width + 7) / 8;
        byte[] data = new byte[rowBytes * height];
        // One row buffer is reused for every y, so the whole bitmap is never copied into a single
        // int array.
        int[] row = new int[width];
        for (int y = 0; y < height; y++) {
            bmp.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                int c = row[x];
                int alpha = (c >>> 24) & 0xFF;
                int red = (c >> 16) & 0xFF;
                int green = (c >> 8) & 0xFF;
                int blue = c & 0xFF;
                // The weights sum to 1000, so white gives 255, while pure red gives 255 * 299 /
                // 1000 = 76 and so prints black.
                int luminance = (red * 299 + green * 587 + blue * 114) / 1000;
                if (alpha >= 128 && luminance < 128) {
                    // For x = 10 the bit goes into byte y * rowBytes + 1 with mask 0x80 >> 2 =
                    // 0x20.
                    data[y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return data;
    }
}
