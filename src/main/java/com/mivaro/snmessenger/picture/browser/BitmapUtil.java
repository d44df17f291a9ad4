/*
 * Image helpers for the picture browser. getImageThumbnail decodes a file at reduced size in two
 * passes: it first reads only the bounds, then decodes with a sample size from computeScale.
 * getRotateDegree reads the EXIF orientation tag and returns it as degrees.
 */
package com.mivaro.snmessenger.picture.browser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.text.TextUtils;

import com.mivaro.snmessenger.util.LogX;

public final class BitmapUtil {
	private BitmapUtil() {
	}

	/**
	 * Returns 1 when w is 0 or the image already fits; otherwise it returns the smaller of the
	 * rounded width and height ratios, both taken against w. Example: a 2000x1000 image with w 500
	 * gives round(4.0)=4 and round(2.0)=2, so the result is 2.
	 */
	private static int computeScale(BitmapFactory.Options options, int w, int h) {
		int initScale = 1;
		if (w == 0) {
			return initScale;
		}

		final int outW = options.outWidth;
		final int outH = options.outHeight;
		if (outW <= w && outH <= w) {
			return initScale;
		}

		int w2 = Math.round((float) outW / (float) w);
		int h2 = Math.round((float) outH / (float) w);

		return w2 < h2 ? w2 : h2;
	}

	public static Bitmap getImageThumbnail(String imagePath, int width,
			int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This bounds-only pass fills outWidth and outHeight without allocating pixels, which
		// computeScale needs before the real decode.
		options.inJustDecodeBounds = true;
		options.inSampleSize = 1;
		BitmapFactory.decodeFile(imagePath, options);

		options.inSampleSize = computeScale(options, width, height);

		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
		return bitmap;
	}

	/**
	 * Returns 0 for an empty path, for a file whose EXIF cannot be read, or for any orientation
	 * other than the three plain rotations, including mirrored ones.
	 */
	public static int getRotateDegree(String imagePath) {
		ExifInterface mExifInterface = null;
		if (TextUtils.isEmpty(imagePath)) {
			return 0;
		}
		try {
			mExifInterface = new ExifInterface(imagePath);
		} catch (Exception e) {
			LogX.e("getRatateDegree  error: " + e.toString());
		}

		int degrees = 0;
		if (null != mExifInterface) {
			int rotation = mExifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_UNDEFINED);
			if (rotation == ExifInterface.ORIENTATION_ROTATE_90) {
				degrees = 90;
			} else if (rotation == ExifInterface.ORIENTATION_ROTATE_180) {
				degrees = 180;
			} else if (rotation == ExifInterface.ORIENTATION_ROTATE_270) {
				degrees = 270;
			}
		}

		return degrees;
	}
}
