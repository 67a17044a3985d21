/*
 * Crops a bitmap around its center to the aspect ratio Glide asks for, then paints that crop
 * through a shader as a rounded rectangle into a pooled ARGB_8888 bitmap. The constructor sets the
 * radius in pixels. Each transform call rescales the radius from output pixels to crop pixels
 * before drawing. Corners flagged with setCorners are painted square again on top, so the flags
 * should be set before the transformation is given to Glide.
 */
package com.zentaria.common.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import java.security.MessageDigest;

public class CornerTransform implements Transformation<Bitmap> {
	public BitmapPool mBitmapPool;
	public float mRadius;
	/**
	 * A true flag paints a radius-sized square over that rounded corner, which makes the corner
	 * sharp; with all four false, every corner stays rounded.
	 */
	public boolean mCornerTopLeft, mCornerTopRight, mCornerBottomLeft, mCornerBottomRight;

	public CornerTransform(Context context, float radius) {
		mBitmapPool = Glide.get(context).getBitmapPool();
		mRadius = radius;
	}

	public void setCorners(boolean topLeft, boolean topRight, boolean bottomLeft, boolean bottomRight) {
		mCornerTopLeft = topLeft;
		mCornerTopRight = topRight;
		mCornerBottomLeft = bottomLeft;
		mCornerBottomRight = bottomRight;
	}

	/**
	 * Adding 0.5 before truncating rounds to the nearest pixel, e.g. 8dp at density 2.75 gives
	 * 22.0 + 0.5, which becomes 22.
	 */
	public static int dpToPx(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}

	@Override
	public Resource<Bitmap> transform(Context context, Resource<Bitmap> resource, int outWidth, int outHeight) {
		Bitmap source = resource.get();
		int sourceWidth = source.getWidth();
		int sourceHeight = source.getHeight();

		int cropWidth;
		int cropHeight;
		// For a landscape target, the crop first takes the full source width and the matching
		// height; if that is taller than the source, it takes the full height instead. E.g. a
		// 1000x800 source with a 300x100 target gives a 1000x333 crop, and a 1000x200 source gives
		// 600x200.
		if (outWidth > outHeight) {
			cropWidth = source.getWidth();
			cropHeight = (int) ((outHeight / (float) outWidth) * source.getWidth());
			if (cropHeight > source.getHeight()) {
				cropHeight = source.getHeight();
				cropWidth = (int) ((outWidth / (float) outHeight) * source.getHeight());
			}
		} else if (outWidth < outHeight) {
			cropWidth = (int) ((outWidth / (float) outHeight) * source.getHeight());
			cropHeight = source.getHeight();
			if (cropWidth > source.getWidth()) {
				cropWidth = source.getWidth();
				cropHeight = (int) ((outHeight / (float) outWidth) * source.getWidth());
			}
		} else {
			// A square target takes the largest square that fits inside the source.
			cropWidth = Math.min(source.getWidth(), source.getHeight());
			cropHeight = cropWidth;
		}
		float radius = mRadius;
		// Converts the radius from output pixels to crop pixels, e.g. with cropHeight 333 and
		// outHeight 100 it grows about 3.33 times; the drawing below reads the field, so the
		// scaled value is stored there.
		mRadius = radius * ((float) cropHeight / outHeight);

		// Reuses a pooled bitmap of the crop size when one is available, otherwise allocates one.
		Bitmap result = mBitmapPool.get(cropWidth, cropHeight, Bitmap.Config.ARGB_8888);
		if (result == null) {
			result = Bitmap.createBitmap(cropWidth, cropHeight, Bitmap.Config.ARGB_8888);
		}
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint();
		BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		// Half the trimmed margin on each axis centers the crop, e.g. a 1000x200 source cropped to
		// 600x200 gives dx 200 and dy 0.
		int dx = (sourceWidth - cropWidth) / 2;
		int dy = (sourceHeight - cropHeight) / 2;
		// When the crop equals the source size, no shift is needed, so the shader keeps its
		// identity matrix.
		if (dx != 0 || dy != 0) {
			Matrix matrix = new Matrix();
			matrix.setTranslate(-dx, -dy);
			shader.setLocalMatrix(matrix);
		}
		paint.setShader(shader);
		paint.setAntiAlias(true);

		RectF rectF = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
		canvas.drawRoundRect(rectF, mRadius, mRadius, paint);
		if (mCornerTopLeft) {
			canvas.drawRect(0, 0, mRadius, mRadius, paint);
		}

		if (mCornerTopRight) {
			canvas.drawRect(canvas.getWidth() - mRadius, 0, canvas.getWidth(), mRadius, paint);
		}

		if (mCornerBottomLeft) {
			canvas.drawRect(0, canvas.getHeight() - mRadius, mRadius, canvas.getHeight(), paint);
		}

		if (mCornerBottomRight) {
			canvas.drawRect(canvas.getWidth() - mRadius, canvas.getHeight() - mRadius, canvas.getWidth(), canvas.getHeight(), paint);
		}
		// Wrapping with the pool lets Glide return the bitmap to the same pool when the resource
		// is released.
		return BitmapResource.obtain(result, mBitmapPool);
	}

	@Override
	public void updateDiskCacheKey(MessageDigest messageDigest) {
	}
}
