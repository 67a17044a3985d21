package com.zentaria.ipebg.meet.startup;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FoxAppFaceDetectUtils {

    /**
     * Checks existence only; a partial or empty file still counts as present.
     */
    public static boolean hasFile(String cacheDir, String file) {
        File propFile = new File(cacheDir + "/" + file);
        return propFile.exists();
    }

    /**
     * Copy the given asset into the destination file
     * if the file does not exist yet or override is set.
     *
     * @param context  The application context.
     * @param srcPath  The name of the asset to be copied.
     * @param dstFile  The destination file.
     * @param override Whether an existing file is overwritten.
     */
    public static void copyAssetToFile(Context context, String srcPath, File dstFile, boolean override) {
        // The asset is copied into a temporary file that is renamed to the destination only after
        // a complete copy, so a failed or interrupted copy leaves no destination file behind.
        if (!dstFile.exists() || override) {
            File tmpFile = new File(dstFile.getPath() + ".tmp");
            try {
                tmpFile.createNewFile();
                copyStreamToFile(context.getAssets().open(srcPath), tmpFile);
                if (!tmpFile.renameTo(dstFile)) {
                    throw new IOException("rename failed: " + tmpFile);
                }
            } catch (IOException e) {
                e.printStackTrace();
                tmpFile.delete();
            }
        }
    }

    /**
     * Copy the InputStream into the given File.
     *
     * @param inputStream The data InputStream.
     * @param outFile     The output File where the InputStream should be copied.
     * @throws IOException if any error occurs during copy.
     */
    public static void copyStreamToFile(InputStream inputStream, File outFile) throws IOException {
        // Both streams are closed only when the copy succeeds; an exception skips the closes.
        FileOutputStream outputStream = new FileOutputStream(outFile);
        copyStream(inputStream, outputStream);
        inputStream.close();
        outputStream.flush();
        outputStream.close();
    }

    public static void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[1024];
        int count;
        // Only the count actually read is written, so the final short chunk is not padded with old
        // buffer bytes.
        while ((count = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, count);
        }
    }

    public static File getFaceDetectDir() {
        // Lives under external storage, so creating it depends on storage access.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/FaceDetect";
        File file = new File(path);
        if (!file.exists()) {
            boolean result = file.mkdirs();
            // A mkdirs failure is only logged; the File is still returned and later writes into it
            // will fail.
            if (!result) {
                Log.e("getInternalDirectory", "getInternalDirectory fail ,the reason is make directory fail !");
            }
        }
        return file;
    }
}
