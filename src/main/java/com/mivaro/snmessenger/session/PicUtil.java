/*
 * Static helpers that open picture sources for a screen: the system camera, told to write its shot
 * to a timestamped JPEG in the public Pictures directory, and the in-app image picker, with or
 * without two extras. Each launches with startActivityForResult, so the result returns to the
 * calling activity's onActivityResult with request code 6 for the camera and 2 for the picker.
 */
package com.mivaro.snmessenger.session;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.widget.Toast;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.picture.browser.ImageSelectActivity;
import com.mivaro.snmessenger.tools.Utility;
import com.mivaro.snmessenger.util.FileUtil;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

/**
 * Holds only static methods; the private constructor blocks instances.
 */
public final class PicUtil {
	
	private PicUtil() {
	}
	
	/**
	 * 跳转到拍照界面
	 */
	public static void toCameraCaptureActivity(Activity activity) {
	    // Without mounted external storage only a toast is shown and nothing is launched.
	    if (FileUtil.isSDCARDMounted()) {
            try {
                // The name is the current time in the pattern yyyyMMdd_hhmmss plus .jpg, where hh
                // is the 12-hour hour. The file is not created here; its URI is only handed to the
                // camera as the output target.
                File file = new File(
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                        DateFormat.format("yyyyMMdd_hhmmss",
                                Calendar.getInstance(Locale.CHINA)) + ".jpg");
                // 摄像头不可用
                if (!Utility.isCameraCanUse()) {
                    // The camera check comes after the path is built, and a failed check returns
                    // without starting anything.
                    Toast.makeText(activity, "获取摄像头失败", Toast.LENGTH_LONG)
                            .show();
                    return;
                }
                Intent intentFromCapture = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE, null);
                intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(file));
                activity.startActivityForResult(intentFromCapture, 6);
            } catch (Exception e) {
                // Any exception while building the path or launching is reported with a toast
                // instead of propagating.
                Toast.makeText(SnApp.getAppContext(), "没有照片", Toast.LENGTH_LONG).show();
            }

        } else {Toast.makeText(SnApp.getAppContext(), R.string.no_sd_card,
                        Toast.LENGTH_LONG).show();
        }
    }
	
	/**
	 * 跳转到下一个界面选择照片.
	 * 
	 * @param activity 当前界面
	 */
	public static void toGetPicActivity(Activity activity) {
        Intent intent = new Intent(activity, ImageSelectActivity.class);
        activity.startActivityForResult(intent, 2);
    }
	
	/**
	 * Same picker launch as above, plus a boolean origin flag and the count of pictures already
	 * selected, passed as intent extras.
	 */
	public static void toGetPicActivity(Activity activity, boolean isFromDynamic, int currentSelectPicNum) {
      Intent intent = new Intent(activity, ImageSelectActivity.class);
      intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.IS_FROM_DYNAMIC", isFromDynamic);
      intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.SELECTED_DYNAMIC_PICTURE_COUNT", currentSelectPicNum);
      activity.startActivityForResult(intent, 2);
  }
}
