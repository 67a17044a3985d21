/*
 * Copies an input stream into a file under a given directory, creating the directory when needed.
 * saveFile is a plain alias.
 */
package com.zentaria.baselib;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

    public static File saveFile(String path, String fileName, InputStream stream) {
        return saveStream(path, fileName, stream);
    }

    /**
     * 将二进制流的数据保存到指定文件
     *
     * @param path          保存的文件路径
     * @param fileName      保存到文件的名字
     * @param stream        二进制流
     */
    public static File saveStream(String path, String fileName, InputStream stream) {
        // A null stream returns null before any directory or file is touched.
        if (stream == null) {
            return null;
        }

        File file = null;
        File fileDir = new File(path);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        file = new File(fileDir, fileName);

        // The caller's stream is closed here along with the output, and an existing file of that
        // name is overwritten.
        try (FileOutputStream fileOutputStream = new FileOutputStream(file);
             InputStream inputStream = stream) {
            byte[] buffer = new byte[1024];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, len);
            }
            fileOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The File is returned even after an IOException, so it may be missing or only partly
        // written.
        return file;
    }
}
