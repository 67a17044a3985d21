package com.zentaria.baselib.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public class FileRecordUtil {

    /**
     * Appends one line to the file at path, creating the file and its folders when missing.
     */
    public static synchronized void logToFile(String path, String text) {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        // The file is opened in append mode and written as UTF-8. Because the method is
        // synchronized, lines written from different threads in this process never interleave.
        // Write errors are printed and then dropped.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
            writer.write(text);
            writer.write("\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
