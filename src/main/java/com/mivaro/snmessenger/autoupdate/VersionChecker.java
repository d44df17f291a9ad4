/*
 * Checks on a background thread whether a newer app version exists and reports the outcome to a
 * caller-supplied Handler. check starts the worker thread, which asks CheckVersion for a result
 * map, keeps it in mResultMap and passes it to sendMessage. Any exception thrown along the way
 * becomes RESPONSE_ERROR. sendMessage maps the result to one of the AutoUpdate message codes and,
 * in the version-comparison cases, records the outcome under NEED_UPDATE in the "newestversionno"
 * shared preferences.
 */
package com.mivaro.snmessenger.autoupdate;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.http.CheckVersion;
import com.mivaro.snmessenger.util.LogX;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

public class VersionChecker{
	final int mVersionCode;
	private final String tag = "VersionChecker";
	public static final String NEED_UPDATE = "needupdate";
	HashMap<String, String> mResultMap = null;
	Handler mHandler;
	/**
	 * The thread object is created once per instance, so check can be called only once; a second
	 * Thread.start throws IllegalThreadStateException.
	 */
	private final Thread mThread = new Thread() {
		@Override
		public void run() {
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			try {
				LogX.d(tag, "enter OnCheck");
				CheckVersion request = new CheckVersion(mVersionCode);
				mResultMap = request.getVersionCheck();
				sendMessage(mResultMap, mHandler);
			} catch (HttpHostConnectException e) {
				LogX.e(tag, e.toString());
				mHandler.sendEmptyMessage(AutoUpdate.RESPONSE_ERROR);
			} catch (SocketTimeoutException e) {
				LogX.e(tag, e.toString());
				mHandler.sendEmptyMessage(AutoUpdate.RESPONSE_ERROR);
			} catch (ConnectTimeoutException e) {
				LogX.e(tag, e.toString());
				mHandler.sendEmptyMessage(AutoUpdate.RESPONSE_ERROR);
			} catch (ClientProtocolException e) {
				LogX.e(tag, e.toString());
				mHandler.sendEmptyMessage(AutoUpdate.RESPONSE_ERROR);
			} catch (IOException e) {
				LogX.e(tag, e.toString());
				mHandler.sendEmptyMessage(AutoUpdate.RESPONSE_ERROR);
			} catch (Exception e) {
				LogX.e(tag, e.toString());
				mHandler.sendEmptyMessage(AutoUpdate.RESPONSE_ERROR);
			}
		}

	};
	public VersionChecker(int versionCode, Handler handler, Context context){
		mVersionCode = versionCode;
		mHandler = handler;
	}

	/**
	 * Branches are tested in order: null map, then server code "1", then isupdate "Y"
	 * (MUST_UPDATE, preference left as is), then a numeric comparison. With mVersionCode 12 and
	 * newestversionno "15" the result is NEED_UPDATE and the flag is stored true; with "12" it is
	 * DONT_NEED_UPDATE and the flag is stored false. A missing or non-numeric newestversionno
	 * makes parseInt throw, which reaches the catch in run and yields RESPONSE_ERROR.
	 */
	final void sendMessage(HashMap<String, String> result, Handler handler) {
		if (handler != null) {
			SharedPreferences sp = SnApp.getAppContext().getSharedPreferences("newestversionno", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			Message msg = handler.obtainMessage();
			if (result == null) {
				msg.what = AutoUpdate.RESPONSE_ERROR;
				LogX.d(tag, "OnCheck-repsonse error, return null");
			} else if (TextUtils.equals(result.get("code"), "1")) {
				msg.what = AutoUpdate.RESPONSE_ERROR;
				LogX.d(tag, "OnCheck-response error, code is 1");
			} else if (TextUtils.equals(result.get("isupdate"), "Y")) {
				msg.what = AutoUpdate.MUST_UPDATE;
				LogX.d(tag, "OnCheck-must update");
			} else if (mVersionCode < Integer.parseInt(result.get("newestversionno"))) {
				msg.what = AutoUpdate.NEED_UPDATE;
				editor.putBoolean(NEED_UPDATE, true);
				editor.apply();
				LogX.d(tag, "OnCheck-need update");
			} else {
				msg.what = AutoUpdate.DONT_NEED_UPDATE;
				editor.putBoolean(NEED_UPDATE, false);
				editor.commit();
				LogX.d(tag, "OnCheck-dont need update");
			}
			if (handler != null) {
				handler.sendMessage(msg);
				LogX.d(tag, "OnCheck-send message");
			}
		}
	}
	public void check(){
		mThread.start();
	}
	/**
	 * Null until the worker thread has stored a response, and it stays null when the request
	 * throws.
	 */
	public HashMap<String, String> getResultMap(){
		return mResultMap;
	}
}
