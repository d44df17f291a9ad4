/*
 * Reports the outcome of publishing a dynamic post as short toasts through the application
 * context. Codes 5001 to 5004 map to failure, success, picture upload failure and insufficient
 * feature permission. Any other code is ignored, and Handler.handleMessage is not called.
 */
package com.mivaro.snmessenger.friendcircle.request;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;

/**
 * 发布动态请求处理<br>
 *
 */
public class SendStateDynamicHandler extends Handler{

	/**
	 * 发送失败
	 */
	public static final int SEND_FAILURE = 5001;

	/**
	 * 发送成功
	 */
	public static final int SEND_SUCCESS = 5002;
	
	/**
	 * 图片上传失败
	 */
	public static final int SEND_PIC_FAIL = 5003;

    /**
     * 功能权限不足
     */
    public static final int FUNCION_PERMISSION_DENIED = 5004;

	@Override
	public void handleMessage(Message msg) {
		Context context = SnApp.getAppContext();
		switch (msg.what) {
		case SEND_FAILURE:
			Toast.makeText(context, "发送失败", Toast.LENGTH_SHORT).show();
			break;

		case SEND_SUCCESS:
			Toast.makeText(context, "发送成功！", Toast.LENGTH_SHORT).show();
			break;
		case SEND_PIC_FAIL:
			Toast.makeText(context, "图片上传失败！", Toast.LENGTH_SHORT).show();
			break;
		case FUNCION_PERMISSION_DENIED:
			// Uses the string-resource overload, so the text comes from
			// R.string.funcion_permission_denied.
			Toast.makeText(context, R.string.funcion_permission_denied, Toast.LENGTH_SHORT).show();
            break;
		}
	}

}
