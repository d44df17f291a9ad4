/*
 * Helpers for editing the current user's own profile. asyncPhoto2Server uploads a local photo,
 * writes the returned URL into the user's vCard and moves the file to the local photo path.
 * storeInSD overwrites that same path after saving a ".jpe" copy, and restoreCurrentUserPhotoFile
 * copies that copy back, so a restore has something to use only after a store. The remaining
 * methods are standalone text, intent and JSON-resource helpers.
 */
package com.mivaro.snmessenger.selfInfor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.database.operation.OperationUser;
import com.mivaro.snmessenger.http.UpdateVCard;
import com.mivaro.snmessenger.obj.EmployeeData;
import com.mivaro.snmessenger.util.FileUtil;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.SnCloudDiskUtil2;
import com.mivaro.snmessenger.util.UserUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该类提供一些用户个人信息操作的工具类
 */
public final class Utils {
	private static final String TAG = Utils.class.getName();

	/**
	 * @param photo 本地的头像路径
	 * @return 是否成功修改头像
	 */
	static boolean asyncPhoto2Server(String photo) {
		LogX.d(TAG, "asyncPhoto2Server");
		boolean ok = false;
		if(LogX.isLoggable()){
			LogX.d(TAG, "asyncPhoto2Server: photo = " + photo);
		}
		// When not logged in, nothing is uploaded and false is returned. A true result needs both
		// a non-empty upload result and a successful vCard update.
		if (SnApp.getApplication().isLoginOK()) {
			String user = UserUtils.currentUserJID();
			Uri photoUri = Uri.parse("file://" + photo);
			String path2 = SnCloudDiskUtil2.doPhotoRestPut(
					SnApp.getAppContext(), 
					FileUtil.getFileFromUri(photoUri), 
					user, null);
			if(LogX.isLoggable()){
				LogX.d(TAG, "asyncPhoto2Server: server return = " + path2);
			}
			if (!TextUtils.isEmpty(path2)) {
				EmployeeData employeeData = new EmployeeData();
				employeeData.setSysPhoto(false);
				employeeData.setPhotoUrl(path2);
				ok = new UpdateVCard(user, employeeData).getResult();
				if(ok){
					OperationUser instance = OperationUser.getOperationUserInstance(SnApp.getAppContext());
					String localPath = instance.saveUserPhoto(instance.getCurrentUserJID(), path2);
					try {
						// Only an absolute local path (leading "/") triggers moving the uploaded
						// file there; a failed move is logged and does not change the returned
						// result.
						if(localPath.startsWith("/")){
							FileUtil.getFileFromUri(photoUri).renameTo(FileUtil.getFileFromUri(Uri.parse("file://" + localPath)));
						}
					} catch (Exception e) {
						LogX.e(TAG, "" + e.toString(), e);
					}
				}
			}
		}
		return ok;
	}

	private static String backupCurrentUserPhotoFile() {
		String currentUserPhotoFile = OperationUser
				.formatLocalPhotoPath(OperationUser.getOperationUserInstance(
						SnApp.getAppContext()).getCurrentUserJID(), "");
		FileUtil.copyFile(currentUserPhotoFile, currentUserPhotoFile
				+ ".jpe");
		return currentUserPhotoFile;
	}

	/**
	 * Counts width in whole-character units: characters 0x01 to 0x7F weigh 1, everything else
	 * (including char 0) weighs 2, and the half-unit total is rounded up. Example: "ab中" gives
	 * 1+1+2=4, then (4+1)/2=2; "abc" gives 3, then (3+1)/2=2.
	 */
	public static int calculateLength(CharSequence str) {
		int length = 0;
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if ((c > 0x0000) && (c <= 0x007F)) {// 英文半角字符
				length++;
			} else {// 中文字符和全角字符
				length += 2;
			}
		}
		return (length + 1) / 2;
	}

	/** 转换字符串 */
	static List<Map<String, String>> format(String key, List<String> list) {
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		Map<String, String> tmp = null;
		// Each string becomes its own single-entry map under the same key, in list order: key
		// "name" with ["a","b"] gives [{name=a},{name=b}].
		for (int i = 0; i < list.size(); i++) {
			tmp = new HashMap<String, String>();
			tmp.put(key, list.get(i));
			result.add(tmp);
		}
		return result;
	}

	static List<String> getList(Context context, String key) {
		return getList(getString(context), key);
	}

	/**
	 * @param json 要解析json字符串
	 */
	private static List<String> getList(String json, String key) {
		List<String> list = new ArrayList<String>();

		JSONObject jsonObject = null;
		JSONArray listArray = null;
		try {
			jsonObject = new JSONObject(json);
			// Malformed JSON, a missing key or a non-array value throws here; the error is logged
			// and whatever was collected so far is returned.
			listArray = jsonObject.getJSONArray(key);
			for (int index = 0; index < listArray.length(); index++) {
				list.add(listArray.getString(index));
			}
		} catch (JSONException e) {
			LogX.e(TAG, e.toString());
		}

		return list;
	}

	private static String getString(Context context) {
		InputStream inputStream = context.getResources().openRawResource(
				R.raw.china_sorted);
		String jsonString = "";
		try {
			jsonString = IOUtils.toString(inputStream, "UTF-8");
			inputStream.close();
		} catch (IOException e) {
			LogX.e(TAG, e.toString());
		}
		return jsonString;
	}

	/**
	 * Copies the ".jpe" backup made by backupCurrentUserPhotoFile back over the current photo path
	 * and returns copyFile's result.
	 */
	static boolean restoreCurrentUserPhotoFile() {
		String currentUserPhotoFile = OperationUser
				.formatLocalPhotoPath(OperationUser.getOperationUserInstance(
						SnApp.getAppContext()).getCurrentUserJID(), "");
		return FileUtil.copyFile(currentUserPhotoFile + ".jpe",
				currentUserPhotoFile);
	}

	static Intent startPhotoZoom(Uri uri) {

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);
		return intent;
	}

	static String storeInSD(Bitmap bitmap) {
		// 保存图片到本地, 作为缓存
		FileOutputStream osd = null;
		// 先把原来的文件备份, 以防无法保存文件
		String photoPath = backupCurrentUserPhotoFile();
		File file = new File(photoPath);
		try {

			file.createNewFile();
			osd = new FileOutputStream(file);
			// Exceptions while writing are swallowed; the absolute path is returned whether or not
			// the JPEG was written.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, osd);
			osd.flush();

		} catch (FileNotFoundException e) {
		} catch (Exception e) {
		} finally {
			if (null != osd) {
				try {
					osd.close();
				} catch (IOException e) {
				}
			}
		}
		return file.getAbsolutePath();
	}

	static String toDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// The ideographic space U+3000 (12288) becomes an ordinary space, and full-width forms
			// 65281 to 65374 shift down by 65248 into 33 to 126; for example, full-width A (65313)
			// becomes 65.
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}
}
