/*
 * Two bitmap helpers: scaling to a size, and writing a bitmap to a JPEG file after creating its
 * folder.
 */
package com.evdalin.app.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageTools {

    /**
     * The bitmap scaled to width by height.
     */
    public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
        // createScaledBitmap throws on a zero or negative size, so each side is clamped to at
        // least 1 pixel.
        return Bitmap.createScaledBitmap(bitmap, Math.max(width, 1), Math.max(height, 1), true);
    }

    /**
     * Writes the bitmap as a JPEG file of that name in the folder.
     */
    public static void savePhotoToSDCard(Bitmap bitmap, String folder, String name) {
        File dir = new File(folder);
        // The result of mkdirs is not checked; if the folder can't be made, opening the stream
        // fails and is logged below.
        dir.mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(dir, name));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            Log.e("ImageTools", "save failed", e);
        } finally {
            // out stays null when the file could not be opened, so there is nothing to close.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e("ImageTools", "close failed", e);
                }
            }
        }
    }
}
