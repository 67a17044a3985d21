/*
 * Static helpers that load images into ImageViews through Glide, plus a file pipeline that
 * prepares photos for upload. Most view loaders cast the context to Activity and return early when
 * isActivityGone reports it finishing or destroyed, so a non-Activity context throws
 * ClassCastException. Profile pictures come from a URL built by Constants.host, requested with an
 * Authorization header read from SPUtils, either into a view or as a blocking Bitmap fetch. Base64
 * strings are decoded to bytes and can be rounded with CornerTransform. compressAndGetInfo reads
 * EXIF rotation, subsamples, rotates, shrinks the JPEG toward 100 KB with compressBitmap and
 * writes it into the cache directory.
 */
package com.zentaria.common.utils.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.zentaria.baselib.AppUtils;
import com.zentaria.baselib.GlobalesAppUtil;
import com.zentaria.baselib.SPUtils;
import com.zentaria.baselib.config.Constants;
import com.zentaria.common.R;
import com.zentaria.common.utils.files.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 处理图片异步加载的工类
 */
public class ImageUtils {
	/**默认使用工程启动图标*/
	public static int defaultPlaceholder = R.mipmap.ic_launcher;
	
	
	/**
	 * Returns comma-joined text: with isGetImageInfo true, "width,height,imagePath" of the
	 * original; otherwise "width,height,newPath" of the rotated, compressed copy written to
	 * imageCacheDir.
	 */
	public static String compressAndGetInfo(boolean isGetImageInfo,String imagePath) {
		 String infoAndpath=null;
		if (isGetImageInfo) {
			Bitmap bit = BitmapFactory.decodeFile(imagePath);
			infoAndpath = bit.getWidth() + "," + bit.getHeight() + "," + imagePath;
			if (!bit.isRecycled())
				bit.recycle();
		}else{
			// The angle stays 0 when EXIF cannot be read or reports any orientation other than the
			// three rotations, so the image is not turned.
			int angle  = 0;

			try {
				ExifInterface exifInterface = new ExifInterface(imagePath);
				int attribute = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				if (attribute == ExifInterface.ORIENTATION_ROTATE_90) {
					angle = 90;
				} else if (attribute == ExifInterface.ORIENTATION_ROTATE_180) {
					angle = 180;
				} else if (attribute == ExifInterface.ORIENTATION_ROTATE_270) {
					angle = 270;
				} else {
					angle = 0;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// A bounds-only decode fills outWidth and outHeight without allocating pixels.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagePath, options);
			int width = options.outWidth;
			int height = options.outHeight;
			int maxWidth = 480;
			int maxHeight = 800;
			int sampleSize = 1;
			// sampleSize doubles while both halved dimensions, divided by it, stay at least 800
			// and 480. E.g. 4000 wide and 3000 high gives ratios 2000 and 1500; at sample 2 the
			// height ratio becomes 750 < 800, so the decode is 2000x1500.
			if (height > maxHeight || width > maxWidth) {
				int heightRatio = (int) (height / 2);
				int widthRatio = (int) (width / 2);
				while ((heightRatio / sampleSize) >= maxHeight && (widthRatio / sampleSize) >= maxWidth) {
					sampleSize *= 2;
				}
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sampleSize;
			Bitmap bit = BitmapFactory.decodeFile(imagePath, options);

			Matrix matrix = new Matrix();
			matrix.postRotate(angle); 
			// Applies the EXIF rotation; for angle 0 the matrix is identity.
			Bitmap rotated = Bitmap.createBitmap(bit, 0, 0, bit.getWidth(), bit.getHeight(), matrix, false);
			// The result is re-decoded from JPEG bytes, so its size matches the rotated bitmap and
			// only its encoded quality drops.
			Bitmap compressed = compressBitmap(rotated);
			infoAndpath = compressed.getWidth() + "," + compressed.getHeight();

			File dir = new File(imageCacheDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// The prefix is the current thread's CPU time in milliseconds, followed by the name
			// FileUtils.getFileName returns for the source path.
			String name = SystemClock.currentThreadTimeMillis()+ FileUtils.getFileName(imagePath);
			File pictureFile = new File(dir, name);

			FileOutputStream fos = null;
			try {
				pictureFile.createNewFile();
				fos = new FileOutputStream(pictureFile);
				// The written file is re-encoded once more at quality 70 from the already
				// compressed bitmap.
				compressed.compress(Bitmap.CompressFormat.JPEG, 70, fos);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// The finally block recycles the decoded and compressed bitmaps whether or not the
				// write succeeded.
				bit.recycle();
				compressed.recycle();
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// The absolute path of the written file becomes the third field.
			infoAndpath = infoAndpath + "," + pictureFile.getAbsolutePath();
		}
		return infoAndpath;
	}

	public static String getImageInfo(boolean isGetImageInfo, String imagePath) {
		return compressAndGetInfo(isGetImageInfo, imagePath);
	}

	/**
	 * Same as loadBase64 with an 8dp corner radius.
	 */
	public static void loadRoundedBase64(Context context, ImageView iv, final String uri, int imagePlaceholder) {
		loadBase64(context, iv, uri, imagePlaceholder, 8);
	}

	/**
	 * Re-encodes as JPEG until the bytes, counted in whole KB by integer division, are at most
	 * 100. Quality runs 90, 78, 66, 54, 42, 30, 18, 6; the next step goes below zero and is
	 * clamped to 1, which is the last try, so at most nine encodes happen.
	 */
	public static Bitmap compressBitmap(Bitmap bitmap) {
		 ByteArrayOutputStream baos = new ByteArrayOutputStream();  
		 int quality=90;
         bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos); 
         while (baos.toByteArray().length / 1024 > 100) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩 
        	 baos.reset(); // 重置baos即清空baos 
             quality -= 12; // 每次都减少12 
             if (quality <= 0) { 
            	 quality = 1;
             } 
             bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos); 
             Log.e("ll", "baos.toByteArray().length===    "+baos.toByteArray().length);
             // Once quality reaches 1, the loop stops even if the output is still over 100 KB.
             if (quality==1) { //限制压缩的次数
				break;
			}
         }
         ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray()); // 把压缩后的数据baos存放到ByteArrayInputStream中 
	        // The returned bitmap is a new decode of the final bytes; the input bitmap is left to
	        // the caller.
	        Bitmap bit = BitmapFactory.decodeStream(isBm, null, null); // 把ByteArrayInputStream数据生成图片 
		return bit;
	}

	/**
	 * Evaluated when the class is first loaded, so the application returned by AppUtils.getApp()
	 * must exist by then.
	 */
	public static final String imageCacheDir = AppUtils.getApp().getCacheDir().getAbsolutePath();

	/**
	 * obj may be any model Glide accepts. A nonzero placeholder is used only as the error image;
	 * zero shows the launcher icon as the loading placeholder and sets no error image.
	 */
	public static void loadImage(Context context, Object obj, ImageView iv, int imagePlaceholder) {
		if (isActivityGone((Activity) context)) {
			return;
		}
		if (imagePlaceholder!=0) {
			Glide.with(context).load(obj)
					.error(imagePlaceholder)
					.into(iv);
		}else{
			Glide.with(context).load(obj).placeholder(defaultPlaceholder).into(iv);
		}
	
	}

	public static void loadImage(Context context, ImageView iv, String url, int imagePlaceholder) {
		loadImage(context, url, iv, imagePlaceholder);
	}

	public static void loadImage(Context context, ImageView iv, int resource) {
		loadResource(context, iv, resource);
	}

	public static void loadImage(Context context, Object obj, int width, int height, ImageView iv, int imagePlaceholder) {
		loadImageSized(context, obj, width, height, iv, imagePlaceholder);
	}

	public static void loadResizedImage(Context context, Object obj, int width, int height, ImageView iv, int imagePlaceholder) {
		loadImageSized(context, obj, width, height, iv, imagePlaceholder);
	}

	/**
	 * isDestroyed exists only from API 17, so it is called only on those versions; && binds
	 * tighter than ||, so the version check guards just that call.
	 */
	public static boolean isActivityGone(Activity activity) {
		return activity == null || activity.isFinishing() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed();
	}

	/**
	 * override makes Glide decode to width by height instead of the view's measured size.
	 */
	public static void loadImageSized(Context context, Object obj, int width, int height, ImageView iv, int imagePlaceholder) {
		if (isActivityGone((Activity) context)) {
			return;
		}
		if (imagePlaceholder!=0) {
			Glide.with(context).load(obj).override(width, height).error(imagePlaceholder).into(iv);
		}else{
			Glide.with(context).load(obj).override(width, height).placeholder(defaultPlaceholder).into(iv);
		}
	}

	public static void loadUserProfile(Context context, String userName, ImageView iv, int imagePlaceholder) {
		if (isActivityGone((Activity) context)) {
			return;
		}
		SPUtils.getInstance(GlobalesAppUtil.appContext).getInt("innerNet", Context.MODE_PRIVATE);
		SPUtils spUtils = SPUtils.getInstance(AppUtils.getApp());
		// The token defaults to an empty string when none is stored, and it is sent as the
		// Authorization header value.
		String accessToken = spUtils.getString("Authorization", "");
		// userName is appended to the URL as is.
		String glUrl= Constants.host("http://203.0.113.10:7070/juhuiapi/fileTransfer/getUserProfile?sysCode=juhui&username=")
		+ userName ;
		LazyHeaders.Builder builder = new LazyHeaders.Builder();
		builder.addHeader("Authorization", accessToken);
		LazyHeaders headers = builder.build();
		GlideUrl glideUrl = new GlideUrl(glUrl, headers);
		// A nonzero placeholder serves as both the loading and the error image; zero leaves
		// loading blank and shows the launcher icon on error.
		if (imagePlaceholder!=0) {
			Glide.with(context)
			.load(glideUrl)
			.placeholder(imagePlaceholder)
			.error(imagePlaceholder)
			.into(iv);
		}else{
			Glide.with(context)
			.load(glideUrl)
			.error(defaultPlaceholder)
			.into(iv);
		}
		
	}

	/**
	 * 获取用户头像
	 * @return 用户头像，失败时为 null
	 */
	public static Bitmap fetchUserProfileBitmap(Context context, String userName) {
		Bitmap bitmap = null;
		try {
			SPUtils.getInstance(GlobalesAppUtil.appContext).getInt("innerNet", Context.MODE_PRIVATE);
			SPUtils spUtils = SPUtils.getInstance(AppUtils.getApp());
			String accessToken = spUtils.getString("Authorization", "");
			String glUrl= Constants.host("http://203.0.113.10:7070/juhuiapi/fileTransfer/getUserProfile?sysCode=juhui&username=")
			+ userName ;
			LazyHeaders.Builder builder = new LazyHeaders.Builder();
			builder.addHeader("Authorization", accessToken);
			LazyHeaders headers = builder.build();
			
			GlideUrl glideUrl = new GlideUrl(glUrl, headers);
			RequestBuilder<Bitmap> requeBuilder = Glide.with(context).asBitmap();
			requeBuilder.load(glideUrl);
			// submit(100, 100).get() blocks until Glide finishes, so this must run off the main
			// thread; any exception, including an interrupted wait, leaves the result null.
			bitmap = requeBuilder.submit(100, 100).get();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	/**
	 * This and the following user-name overloads delegate unchanged to loadUserProfile or
	 * fetchUserProfileBitmap.
	 */
	public static void loadAvatar(Context context, String userName, ImageView iv, int imagePlaceholder) {
		loadUserProfile(context, userName, iv, imagePlaceholder);
	}

	public static void loadHeadImage(Context context, String userName, ImageView iv, int imagePlaceholder) {
		loadUserProfile(context, userName, iv, imagePlaceholder);
	}

	public static void loadHead(Context context, String userName, ImageView iv, int imagePlaceholder) {
		loadUserProfile(context, userName, iv, imagePlaceholder);
	}

	public static void loadUserAvatar(Context context, String userName, ImageView iv, int imagePlaceholder) {
		loadUserProfile(context, userName, iv, imagePlaceholder);
	}

	public static void loadUrl(Context context, String userName, ImageView iv, int imagePlaceholder) {
		loadUserProfile(context, userName, iv, imagePlaceholder);
	}

	public static Bitmap loadBitmap(Context context, String userName) {
		return fetchUserProfileBitmap(context, userName);
	}

	public static Bitmap getAvatar(Context context, String userName) {
		return fetchUserProfileBitmap(context, userName);
	}

	public static void loadUri(Context context, Uri uri, ImageView iv, int imagePlaceholder) {
		if (isActivityGone((Activity) context)) {
			return;
		}
		// Same placeholder rules as loadUserProfile, applied to a content or file Uri.
		if (imagePlaceholder!=0) {
			Glide.with(context).load(uri)
					.placeholder(imagePlaceholder)
					.error(imagePlaceholder)
					.into(iv);
		}else{
			Glide.with(context).load(uri)
					.error(defaultPlaceholder)
					.into(iv);
		}
		
	}

	public static void loadStringSized(Context context, String uri, int width, int height, ImageView iv, int imagePlaceholder) {
		if (isActivityGone((Activity) context)) {
			return;
		}
		if (imagePlaceholder!=0) {
			// dontAnimate shows the result without Glide's default transition.
			Glide.with(context).load(uri).error(imagePlaceholder).override(width, height).dontAnimate().into(iv);
		}else{
			Glide.with(context).load(uri).error(defaultPlaceholder).override(width, height).dontAnimate().into(iv);
		}
	}

	public static void loadBitmapSized(Context context, Bitmap bitmap, int width, int height, ImageView iv, int imagePlaceholder) {
		if (isActivityGone((Activity) context)) {
			return;
		}
		// The placeholder is passed straight to error, with no zero check.
		Glide.with(context).load(bitmap).override(width, height).error(imagePlaceholder).into(iv);
	}

	public static void loadBitmap(Context context, Bitmap bitmap, ImageView iv, int imagePlaceholder) {
		if (isActivityGone((Activity) context)) {
			return;
		}
		Glide.with(context).load(bitmap).error(imagePlaceholder).into(iv);
	}

	public static void loadResource(Context context, ImageView iv, int resource) {
		if (isActivityGone((Activity) context)) {
			return;
		}
		Glide.with(context).load(resource).into(iv);
	}

	/**
	 * An empty or null string leaves bytes null, which Glide treats as a failed load and answers
	 * with the error drawable; malformed Base64 makes Base64.decode throw.
	 */
	public static void loadBase64(Context context, ImageView iv, final String uri, int imagePlaceholder, int radiusDp) {
		if (isActivityGone((Activity) context)) {
			return;
		}
		byte[] bytes = null;
		if (!TextUtils.isEmpty(uri)) {
			bytes = Base64.decode(uri, Base64.DEFAULT);
		}
		DrawableCrossFadeFactory factory = (new DrawableCrossFadeFactory.Builder()).setCrossFadeEnabled(true).build();
		// A positive radius is converted from dp to pixels; all corner flags are false, so all
		// four corners are rounded.
		if (radiusDp > 0) {
			CornerTransform transformation = new CornerTransform(context, CornerTransform.dpToPx(context, radiusDp));
			transformation.setCorners(false, false, false, false);
			Glide.with(context).load(bytes).dontAnimate().skipMemoryCache(false).placeholder(imagePlaceholder).error(imagePlaceholder).transform(transformation).into(iv);
		} else {
			Glide.with(context).load(bytes).dontAnimate().skipMemoryCache(false).placeholder(imagePlaceholder).error(imagePlaceholder).into(iv);
		}
	}

	/**
	 * Radius 0 loads the decoded bytes without rounding.
	 */
	public static void loadBase64(Context context, ImageView iv, final String uri, int placeHolder) {
		loadBase64(context, iv, uri, placeHolder, 0);
	}

}
