/*
 * Decodes an image Uri into a BitmapDrawable sized to fit limits taken from the screen. It opens
 * the image through the ContentResolver or as a plain file and reads only its bounds. Large images
 * then get a power-of-two inSampleSize, while others get a matrix scale factor. The source is
 * reopened for the real decode. Screen limits are computed once and cached in static fields, and
 * any failure, including OutOfMemoryError, is logged and returns null.
 */
package com.mivaro.snmessenger.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.util.DensityUtils;
import com.mivaro.snmessenger.util.LogX;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class SizeBitmap
{

	private static final String TAG = "SizeBitmap";

	/**
	 * Width limit: the smaller of screen width minus 200dp and two-thirds of the screen width. The
	 * height limit is three-fifths of the screen height, e.g. 1920 * 3 / 5 = 1152.
	 */
	private static Integer dwLimit = null;
	private static Integer dhLimit = null;
	private static DisplayMetrics dm;

	public static BitmapDrawable backSizeBitmap(Uri backUri)
	{
		BitmapDrawable back = null;

		if (backUri == null)
		{
			return null;
		}
		// Limits are computed only on the first call, from the application's display metrics.
		if (dwLimit == null)
		{
			dm = SnApp.getAppContext().getResources().getDisplayMetrics();
			dwLimit = Math.min(dm.widthPixels - DensityUtils.dip2px(200.0F), dm.widthPixels * 2 / 3);
			dhLimit = dm.heightPixels * 3 / 5;
		}

		// Uri.getPath() normally carries no scheme, so this is usually false and the
		// ContentResolver is tried first.
		boolean readByfile = backUri.getPath().startsWith("file://");
		InputStream is = null;

		try
		{
			if (!readByfile)
			{
				is = SnApp.getAppContext().getContentResolver().openInputStream(backUri);

			}
		}
		catch (Exception e) // 有时，uri.getPath() 无法获取正确的路径(file://)，则通过 ContentResolver 来获取
		{

			LogX.e(TAG, e.toString());
		}

		// Fallback is to treat the path as a file; success sets readByfile, so the second open
		// below also uses the file.
		if (is == null)
		{
			try
			{
				is = new FileInputStream(new File(backUri.getPath()));
				readByfile = true;
			}
			catch (Exception e) //空间不足，可能不能读取该路径文件，导致FileNotFound
			{
				LogX.e(TAG, e.toString());
			}
		}

		if (is == null)
		{
			return null;
		}

		try
		{
			BitmapFactory.Options op = new BitmapFactory.Options();
			op.inJustDecodeBounds = true; // 先检测图片的尺寸

			int dw = 0;
			int dh = 0;
			float sh = 0.0f;
			float dss = 1.0f;
			boolean need = false;
			// The bounds pass fills outWidth and outHeight without allocating pixels.
			BitmapFactory.decodeStream(is, null, op);

			// The bounds pass has consumed the stream, so it is closed here and reopened for the
			// full decode.
			if (is != null)
			{
				is.close();
				is = null;
			}
			// Sampling applies only when both sides exceed their limits. For example, a 4000 px
			// tall, 3000 px wide image with limits 1152 and 480 gives ceil(3.47 + 0.5) = 4 and
			// ceil(6.25 + 0.5) = 7, so max is 7.
			if (op.outHeight > dhLimit && op.outWidth > dwLimit)
			{
				op.inSampleSize = Math.max((int) Math.ceil(Double.valueOf(op.outHeight).doubleValue() / dhLimit.intValue() + 0.5), (int) Math.ceil(Double.valueOf(op.outWidth).doubleValue() / dwLimit.intValue() + 0.5));
				// Values above 2 are rounded up to the next power of two, e.g. 7 becomes 8; a
				// value of 2 is kept.
				if (op.inSampleSize > 2)
				{
					int t = 1;
					do
					{
						t *= 2;
					}
					while (t < op.inSampleSize);
					op.inSampleSize = t;
				}
			}
			else
			{

				dw = op.outWidth;
				dh = op.outHeight;

				// sh starts as the height limit over the image height. It becomes 1 for heights
				// between 60 and 1136 px and 0.5 for taller images. Images 60 px or shorter are
				// enlarged by the ratio, capped at 4.
				sh = Float.valueOf(dhLimit) / dh;
				float sw = Float.valueOf(dwLimit) / dw;

				if (1 <= sh && sh <= 4)
				{
					sh = (dh > 60 && dh < 1136) ? 1.0f : (dh < 1136 ? sh : 0.5f);
				}
				else if (sh > 4)
				{
					sh = (dh > 60 && dh < 1136) ? 1.0f : (dh < 1136 ? 4.0f : 0.5f);
				}
				else
				{
					if (sh > 0.5f)
					{
						sh = 0.5f;
					}

				}

				// need means the matrix scale must be applied after decoding.
				need = true;
				if (1 <= sw && sw <= 4)
				{
					// The width factor follows the same rule, with dwLimit as the upper bound
					// instead of 1136.
					dss = (dw > 60 && dw < dwLimit) ? 1.0f : (dw < dwLimit ? sw : 0.5f);
				}
				else if (sw > 4)
				{
					dss = (dw > 60 && dw < dwLimit) ? 1.0f : (dw < dwLimit ? 4.0f : 0.5f);
				}
				else
				{
					// When the image is wider than the limit, the factor is the ratio if that is
					// 0.5 or less, otherwise 0.5.
					if (sw < 0.5f)
					{
						dss = sw;
					}
					else
					{
						dss = 0.5f;
					}
				}
			}

			is = readByfile ? new FileInputStream(new File(backUri.getPath())) : SnApp.getAppContext().getContentResolver().openInputStream(backUri);
			op.inJustDecodeBounds = false;

			// RGB_565 stores 2 bytes per pixel instead of 4, which halves memory but drops alpha.
			op.inPreferredConfig = Bitmap.Config.RGB_565;

			op.inPurgeable = true;
			op.inInputShareable = true;
			Bitmap bitmap = BitmapFactory.decodeStream(is, null, op);
			if (bitmap == null)
			{
				return null;
			}
			if (need)
			{

				Matrix matrix = new Matrix();
				// The smaller factor is used so that both rules hold, e.g. sh 1.0 and dss 0.5 give
				// 0.5.
				if (dss > sh)
				{
					matrix.postScale(sh, sh);
				}
				else
				{
					matrix.postScale(dss, dss);
				}

				// No inSampleSize is set on this path, so the decoded bitmap is exactly dw by dh
				// and the whole image is scaled.
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, dw, dh, matrix, true);
			}
			back = new BitmapDrawable(SnApp.getAppContext().getResources(), bitmap);
		}
		catch (OutOfMemoryError e)
		{
			LogX.e(TAG, e.toString());
		}
		catch (Exception e)
		{
			LogX.e(TAG, e.toString());
		}
		finally
		{
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (Exception e)
				{
					LogX.e(TAG, e.toString());
				}
			}
		}

		return back;
	}
}
