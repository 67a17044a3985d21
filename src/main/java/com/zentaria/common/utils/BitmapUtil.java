/*
 * Decodes bitmaps from byte arrays or files. For files, it first reads only the image bounds and
 * derives a downsampling factor against a fixed 320 by 240 target. It then decodes the file at
 * that reduced size.
 */
package com.zentaria.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil {

    /**
     * Alias of decodeBitmap.
     */
    public static Bitmap bytesToBitmap(byte[] data) {
        return decodeBitmap(data);
    }

    public static Bitmap decodeBitmap(byte[] data) {
        Bitmap bitmap = null;
        // An empty array yields null without calling the decoder; decoding asks for ARGB_8888.
        if (data.length != 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length,
                    options);
        }
        return bitmap;
    }

    public static Bitmap decodeSampledFile(String filePath) {

        int reqHeight = 240;
        int reqWidth = 320;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // read only the image size first
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth,
                reqHeight);
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(filePath, options);
    }

    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {

        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Images within both limits keep factor 1. Otherwise the larger rounded ratio wins: 1920
        // by 1080 against 320 by 240 gives a width ratio of 6 and a height ratio of round(4.5) =
        // 5, so the factor is 6.
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height
                    / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio > widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }
}
