/*
 * Static helpers for files in app-specific external storage. A static initializer computes the
 * cache and media directory paths once, when the class first loads, and creates the cache
 * directory. saveBitmap writes JPEG files into that cache. deleteRecursively and its two wrappers
 * empty or remove directory trees. The remaining methods classify names by extension and format
 * byte counts. The path fields are public and non-final, so saveBitmap uses whatever value
 * cachePath holds at call time.
 */
package com.zentaria.common.utils.files;

import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import com.zentaria.baselib.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;

public class FileUtils {

	public static String cachePath;
	public static String juhuiPath;
	public static String videoPath;
	public static String photoPath;
	public static String rootPath;
	public static String decodeTempDir;

	static {
		String sdPath = Environment.getExternalStorageDirectory() + "/JUHUI";

		cachePath = AppUtils.getContext().getExternalFilesDir("JUHUI").getPath() + "/cache/";

		juhuiPath = AppUtils.getContext().getExternalFilesDir("JUHUI").getPath() + "/";
		rootPath = juhuiPath;
		decodeTempDir = cachePath;
		// decodeTempDir is the same path as cachePath, so this creates the cache directory at
		// class load.
		new File(decodeTempDir).mkdirs();

		videoPath = AppUtils.getContext().getExternalFilesDir("wfc").getPath()+ "/video";

		String audioPath = AppUtils.getContext().getExternalFilesDir("wfc").getPath() + "/audio";

		photoPath = AppUtils.getContext().getExternalFilesDir("wfc").getPath() + "/photo";

		String filePath = AppUtils.getContext().getExternalFilesDir("wfc").getPath() + "/file";

		String jsonPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/json/";
	}

	/**
	 * 将Bitmap以jpg格式写入缓存目录中的一个文件中,并返回该文件的绝对路径
	 *
	 * @param bm 要保存的图片
	 * @param picName 文件名(不含扩展名)
	 * @return 文件的绝对路径
	 */
	public static String saveBitmap(Bitmap bm, String picName) {
		// Stays empty only when an exception is thrown before the absolute path is assigned; a
		// failure while writing still returns the path.
		String fileStr = "";
		try {

			File dirPath = new File(cachePath);
			if (!dirPath.exists()) {
				dirPath.mkdirs();
			}

			File f = new File(cachePath,picName + ".jpg");
			// Removing an existing file with the same name makes the new JPEG replace it.
			if (f.exists()) {
				f.delete();
			}
			fileStr = f.getAbsolutePath();
			FileOutputStream out = new FileOutputStream(f);
			// Quality 90 on the 0–100 JPEG scale.
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileStr;
	}

	public static void clearDirectory(String path) {
		deleteRecursively(path, false);
	}

	public static void deleteDirectory(String path) {
		deleteRecursively(path, true);
	}

	/**
	 * Returns quietly when the path is missing or is not a directory. Files are deleted directly,
	 * while subdirectories go through deleteDirectory, which re-enters here with deleteItSelf
	 * true. Nested directories are therefore always removed, and the top directory is removed only
	 * when deleteItSelf is set.
	 */
	public static void deleteRecursively(String path, boolean deleteItSelf) {
		File fileOrDirectory = new File(path);

		if(!fileOrDirectory.exists() || !fileOrDirectory.isDirectory()) {
			return;
		}

		File[] fileList = fileOrDirectory.listFiles();
		// listFiles returns null when the directory cannot be read.
		if(fileList == null)
		{
			return;
		}
		for (File child : fileList) {
			if(child.isFile()){
				child.delete();
			}else if(child.isDirectory()) {
				deleteDirectory(child.getAbsolutePath());
			}
		}

		if(deleteItSelf)
		{
			fileOrDirectory.delete();
		}
	}

	/**
	 * 根据url获取文件名
	 */
	public static String getFileName(String path) {
		String newPath = path;
		if (newPath != null && newPath.length() > 0) {
			int start = newPath.lastIndexOf('/');
			// "a/b.png" gives "b.png". With a trailing slash, as in "a/b/", or with no slash, the
			// input is returned unchanged, and null is returned as null.
			if (start > -1 && start < newPath.length() - 1) {
				newPath = newPath.substring(start + 1);
			}
		}
		return newPath;
	}

	/**
	 * 判断图片
	 */
	public static boolean isImageFile(String name) {
		boolean isFlag = false;
		if (!TextUtils.isEmpty(name)) {
			try {
				// The second dot-separated segment is tested. "x.png" gives "png", giving true.
				// "my.photo.png" gives "photo", giving false. A name with no dot makes str[1]
				// throw, which is caught, and false is returned.
				String[] str = name.split("\\.");
				String zhz = str[1];
				if (zhz.contains("jpg") || zhz.contains("jpeg")
						|| zhz.contains("gif") || zhz.contains("ico")
						|| zhz.contains("png") || zhz.contains("bmp")
						|| zhz.contains("tif") || zhz.contains("tiff")) {
					isFlag = true;
				}else {
					isFlag = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isFlag;
	}

	/**
	 * 判断是否是视频
	 */
	public static boolean isVideoFile(String url) {
		// Case-insensitive substring match anywhere, so "clip.MP4?x=1" counts as a video. A null
		// url throws.
		if (url.toLowerCase().contains(".mp4")
				|| url.toLowerCase().contains(".avi")
				|| url.toLowerCase().contains(".3gp")
				|| url.toLowerCase().contains(".mov")) {
			return true;
		}
		return false;
	}

	/**
	 * 格式化文件大小
	 */
	public static String formatFileSize(int size) {
		String strSize = "";
		// Thresholds are strictly greater: exactly 1024 gives "1024.00b", and 1536 gives 1.5,
		// giving "1.50kb". Rounding mode 4 is ROUND_HALF_UP.
		if (size > 1024 * 1024 * 1024) {
			strSize = new BigDecimal(size / (len_1G * 1d)).setScale(2, 4) + "G";
		} else if (size > 1024 * 1024) {
			strSize = new BigDecimal(size / (len_1M * 1d)).setScale(2, 4) + "M";
		} else if (size > 1024) {
			strSize = new BigDecimal(size / (len_1K * 1d)).setScale(2, 4) + "kb";
		} else {
			strSize = new BigDecimal(size).setScale(2, 4) + "b";
		}

		return strSize;
	}

	/**
	 * Compile-time constants, so declaring them after formatFileSize does not affect their values
	 * there.
	 */
	private final static long len_1K = 1024;

	private final static long len_1M = 1024 * 1024;

	private final static long len_1G = 1024 * 1024 * 1024;

}
