/*
 * Resolves image file paths. It decides whether a path should be decrypted, strips the
 * _IMAGEPrefix marker to pick the small image, and decrypts encrypted files into a destination
 * file supplied by the caller. decodeToFile and decodeToPath both funnel into decodeFile, which
 * returns either the decrypted path, the untouched source path, or null.
 */
package com.zentaria.business.utils;

import android.os.Environment;
import android.text.TextUtils;

import com.zentaria.baselib.CLogUtil;
import com.zentaria.common.utils.TextUtil;
import com.zentaria.common.utils.algoithm.AESOperatorUtil;

import java.io.File;

//人员画像判断是否需要解码
public class FileDecodeUtils {
    /**
     * A path counts as decodable only when it is non-empty and contains none of "cache", "wfc" or
     * the public DCIM directory path; for example, any file under DCIM returns false.
     */
    public static boolean isDecodable(String path) {
        String picPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
        return !TextUtil.isEmpty(path) && !path.contains("cache") && !path.contains("wfc") && !path.contains(picPath);
    }


    /**
     * 得到真实路径 非加密文件传这个
     *
     * @param mLarge 取大图
     * @return 路径对应的文件，路径为空时返回null
     */
    public static File getFileFromPath(String str, boolean mLarge) {
        String path = getPathFromString(str, mLarge);
        if (TextUtils.isEmpty(path)) {
            return null;
        } else {
            return new File(path);
        }
    }

    /**
     * 构建真实的路径
     *
     * @param mLarge 是否取大图
     */
    public static String getPathFromString(String str, boolean mLarge) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        // When mLarge is true the string is returned as given. Otherwise every _IMAGEPrefix is
        // removed and the result is trimmed, so "a_IMAGEPrefix.jpg" becomes "a.jpg".
        String string = mLarge ? str : str.contains("_IMAGEPrefix") ? str.replace("_IMAGEPrefix", "").trim() : str;
        return string;
    }

    /**
     * 去掉路径中的_IMAGEPrefix，mLarge不参与判断
     *
     * @return 处理后的路径，为空时返回null
     */
    public static String stripImagePrefix(String str, boolean mLarge) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        // Unlike getPathFromString, this removes the marker whatever mLarge is.
        String string = str.contains("_IMAGEPrefix") ? str.replace("_IMAGEPrefix", "").trim() : str;
        return string;
    }

    //加密文件传过来
    public static File decodeToFile(String src, File futureStudioIconFile) {
        String path = decodeToPath(src, futureStudioIconFile);
        if (TextUtils.isEmpty(path)) {
            return null;
        } else {
            return new File(path);
        }
    }

    //加密文件传过来
    public static String decodeToPath(String src, File futureStudioIconFile) {
        if (TextUtils.isEmpty(src)) {
            return null;
        } else {
            return decodeFile(new File(src), futureStudioIconFile);
        }
    }

    /**
     * 完整的解码图片放回地址
     *
     * @param bitmapFile 加密文件
     * @return 图片解密 返回图片本路径
     */
    public static String decodeFile(File bitmapFile, File futureStudioIconFile) {
        CLogUtil.log("decodeFile", bitmapFile.getAbsolutePath() + "======" + futureStudioIconFile.getAbsolutePath());

        String path = null;
        if (bitmapFile != null && bitmapFile.exists()) {
            path = bitmapFile.getAbsolutePath();
            // Files under these folders are returned by their own path without decryption. A
            // missing file, or a decryption failure, yields null.
            if (!path.contains("/JUHUI/cache/") && !path.contains("/wfc") && !path.contains("/audio")) {
                try {
                    AESOperatorUtil.getInstance().decryptFile(bitmapFile, futureStudioIconFile);
                    return futureStudioIconFile.getAbsolutePath();
                } catch (Exception e) {
                    e.printStackTrace();
                    path = null;
                }
            }
        }
        return path;
    }
}
