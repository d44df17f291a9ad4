/*
 * Shows the outcome of a picture upload for a dynamic post. Both 3001 (failure) and 3002 (success)
 * toast the sender's text taken from the message bundle's "desc" key. Other codes show nothing.
 */
package com.mivaro.snmessenger.friendcircle.request;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.mivaro.snmessenger.SnApp;

/**
 * 发送动态图片上传请求处理<br>
 *
 */
public class UploadPicOfSendStateHandler extends Handler{
	
	/**
	 * 上传失败
	 */
	public static final int UPLOAD_PIC_FAILURE = 3001;
	
	/**
	 * 上传成功
	 */
	public static final int UPLOAD_PIC_SUCCESS = 3002;
	
	@Override
	public void handleMessage(Message msg) {
		// Read before the switch, so the bundle lookup runs for every code, including the ones
		// that are ignored.
		Bundle bundle = msg.getData();
		String desc = bundle.getString("desc");
		Context context = SnApp.getAppContext();
		switch (msg.what) {
		case UPLOAD_PIC_FAILURE:
			Toast.makeText(context, desc, Toast.LENGTH_SHORT).show();
			break;

		case UPLOAD_PIC_SUCCESS:
			Toast.makeText(context, desc, Toast.LENGTH_SHORT).show();
			break;
		}
	}

}
