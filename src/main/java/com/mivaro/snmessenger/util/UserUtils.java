/*
 * Reads the logged-in user's identity from the OperationUser singleton and pushes single profile
 * edits to the server. Each modify method starts an AsyncTask that calls syncUserInfoToServer on a
 * background thread. That task saves the value locally through OperationUser only when the server
 * reports success, then sends MSG_MODI_SUCCESS or MSG_MODI_FAILURE to the supplied Handler. The
 * TYPE_MODI constants choose which EmployeeData field carries the value.
 */
package com.mivaro.snmessenger.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.database.operation.OperationUser;
import com.mivaro.snmessenger.http.UpdateVCard;
import com.mivaro.snmessenger.obj.EmployeeData;
import com.mivaro.snmessenger.selfInfor.UIChangeHandler;

/**
 * 当前类说明: 用户信息类(辅助操作类)
 */
public final class UserUtils {

	private static final String TAG = "UserUtils";
	
	private UserUtils(){}
	
	/**
	 * 返回当前在线(已登录)jid.
	 * @return
	 */
	public static String currentUserJID(){
		// An empty or null JID from storage is replaced by the fixed literal below, so callers
		// never receive an empty string.
		String jid =  OperationUser.getOperationUserInstance(SnApp.getAppContext()).getCurrentUserJID();
		if(TextUtils.isEmpty(jid)){
			return "sn00000000@server.com";
		}else{
			return jid;
		}
	}
	
	public static String currentUserName(){
		return OperationUser.getOperationUserInstance(SnApp.getAppContext()).getCurrentUserName();
	}
	
	public static String currentLoginName(){
		return OperationUser.getOperationUserInstance(SnApp.getAppContext()).getCurrentLoginName();
	}
	
	/**
	 * 返回当前在线(已登录)用户id.
	 * @return
	 */
	public static int currentUserID(){
		return OperationUser.getOperationUserInstance(SnApp.getAppContext()).getCurrentUserId();
	}
	
	/**
	 * 重新从数据库读取当前用户id.
	 * @return
	 */
	public static int reGetCurrentUserID(){
		// Calls getCurrentUserSetting first, discarding its result, and then reads the id from the
		// same instance; currentUserID skips that call.
		OperationUser ou = OperationUser.getOperationUserInstance(SnApp.getAppContext());
		ou.getCurrentUserSetting();
		return ou.getCurrentUserId();
	}
	
	/**
	 * 返回当前用户类型: true-员工 false-供应商
	 * @return
	 */
	public static boolean isCurrentSuningUser(){
		// Always returns true; no stored user data is consulted.
		return true;
	}

	/**
	 * Field selectors for syncUserInfoToServer; TYPE_MODI_PHOTO has no case there, so passing it
	 * sends an EmployeeData with no field set.
	 */
	public static final int TYPE_MODI_NICKNAME = 1;
	public static final int TYPE_MODI_SEX = 2;
	public static final int TYPE_MODI_AREA = 3;
	public static final int TYPE_MODI_SIGNATURE = 4;
	public static final int TYPE_MODI_PHOTO = 5;
	public static final int TYPE_MODI_WORKPLACE = 6;
	public static final int TYPE_MODI_MOBILE = 7;

	/**
	 * Sent by every modify task to its Handler as the what value of an empty message.
	 */
	public static final int MSG_MODI_SUCCESS = 3001;
	public static final int MSG_MODI_FAILURE = 3002;

	/**
	 * Blocks on the network, so it is only called from the doInBackground of the tasks below.
	 * Returns false without contacting the server when login is not complete. It also returns
	 * false when UpdateVCard throws, since the exception is only logged.
	 */
	static boolean syncUserInfoToServer(int type, String value) {
		boolean isSuccess = false;
		if (SnApp.getApplication().isLoginOK()) {
			// A fresh EmployeeData carries only the one field chosen by type.
			EmployeeData suningEmployee = new EmployeeData();
			switch (type) {
			case TYPE_MODI_AREA:
				suningEmployee.setAddress(value);
				break;
			case TYPE_MODI_NICKNAME:
				suningEmployee.setNickName(value);
				break;
			case TYPE_MODI_SEX:
				suningEmployee.setSex(value);
				break;
			case TYPE_MODI_SIGNATURE:
				suningEmployee.setSign(value);
				break;
			case TYPE_MODI_MOBILE:
				suningEmployee.setUserMobile(value);
				break;
			case TYPE_MODI_WORKPLACE:
				suningEmployee.setUserWorkPlace(value);
				break;
			}
			try {
				isSuccess = new UpdateVCard(UserUtils.currentUserJID(),
						suningEmployee).getResult();
			} catch (Exception e) {
				LogX.e(TAG, "" + e.toString());
			}
		}
		return isSuccess;
	}

	public static void modifyNickName(final Context context, String nick,Handler handler) {
		// Arguments travel through execute as Object params in the order context, value, handler,
		// and are cast back by index; changing the execute call order breaks these casts.
		AsyncTask<Object, Void, Void> task = new AsyncTask<Object, Void, Void>() {
			@Override
			protected Void doInBackground(Object... params) {
				Context context = (Context) params[0];
				String value = (String) params[1];
				Handler handler = (Handler) params[2];
				boolean isSuccess = UserUtils.syncUserInfoToServer(
						UserUtils.TYPE_MODI_NICKNAME, value);
				if (isSuccess) {
					// The local copy is written only after the server accepted the change, so a
					// failure leaves the stored nickname untouched.
					OperationUser.getOperationUserInstance(context).saveUserNickName(value);
					// sendEmptyMessage makes the Handler's code run on the thread that owns it,
					// not on this background thread.
					handler.sendEmptyMessage(MSG_MODI_SUCCESS);
				} else {
					handler.sendEmptyMessage(MSG_MODI_FAILURE);
				}
				return null;
			}
		};
		task.execute(context, nick,handler);
	}

	public static void modifyArea(final Context context, String area, Handler handler) {
		AsyncTask<Object, Void, Void> task = new AsyncTask<Object, Void, Void>() {
			@Override
			protected Void doInBackground(Object... params) {
				Context context = (Context) params[0];
				String value = (String) params[1];
				Handler handler = (Handler) params[2];
				boolean isSuccess = UserUtils.syncUserInfoToServer(
						UserUtils.TYPE_MODI_AREA, value);
				if (isSuccess) {
					OperationUser.getOperationUserInstance(context).saveUserArea(value);
					handler.sendEmptyMessage(MSG_MODI_SUCCESS);
				} else {
					handler.sendEmptyMessage(MSG_MODI_FAILURE);
				}
				return null;
			}
		};
		task.execute(context, area,handler);
	}

	public static void modifySignature(final Context context, String signature, Handler handler) {
		AsyncTask<Object, Void, Void> task = new AsyncTask<Object, Void, Void>() {
			@Override
			protected Void doInBackground(Object... params) {
				Context context = (Context) params[0];
				String value = (String) params[1];
				Handler handler = (Handler) params[2];
				boolean isSuccess = UserUtils.syncUserInfoToServer(
						UserUtils.TYPE_MODI_SIGNATURE, value);
				if (isSuccess) {
					OperationUser.getOperationUserInstance(context).saveUserSignature(value);
					handler.sendEmptyMessage(MSG_MODI_SUCCESS);
				} else {
					handler.sendEmptyMessage(MSG_MODI_FAILURE);
				}
				return null;
			}
		};
		task.execute(context, signature,handler);
	}

	public static void modifySex(final Context context, final boolean hasManlliness, Handler handler) {
		AsyncTask<Object, Void, Void> task = new AsyncTask<Object, Void, Void>() {
			@Override
			protected Void doInBackground(Object... params) {
				Context context = (Context) params[0];
				boolean hasManlliness = (Boolean) params[1];
				Handler handler = (Handler) params[2];
				boolean isSuccess = UserUtils.syncUserInfoToServer(
						UserUtils.TYPE_MODI_SEX, String.valueOf(!hasManlliness ? 1 : 0));
				if (isSuccess) {
					// 存数据库
					OperationUser.getOperationUserInstance(context).saveUserSex(hasManlliness);
					handler.sendEmptyMessage(MSG_MODI_SUCCESS);
				} else {
					handler.sendEmptyMessage(MSG_MODI_FAILURE);
				}
				return null;
			}
		};
		task.execute(context, hasManlliness, handler);
	}

	public static void modifyMoblie(String mobile, UIChangeHandler handler) {
		AsyncTask<Object, Void, Void> task = new AsyncTask<Object, Void, Void>() {
			@Override
			protected Void doInBackground(Object... params) {
				// The context is the application context taken at execute time, since this method
				// has no Context parameter.
				Context context = (Context) params[0];
				String value = (String) params[1];
				Handler handler = (Handler) params[2];
				boolean isSuccess = UserUtils.syncUserInfoToServer(
						UserUtils.TYPE_MODI_MOBILE, value);
				if (isSuccess) {
					OperationUser.getOperationUserInstance(
							context).saveUserMobile(value);
					handler.sendEmptyMessage(MSG_MODI_SUCCESS);
				} else {
					handler.sendEmptyMessage(MSG_MODI_FAILURE);
				}
				return null;
			}
		};
		task.execute(SnApp.getAppContext(), mobile, handler);
	}

	public static void modifyWorkPlace(String workPlace, UIChangeHandler handler) {
		AsyncTask<Object, Void, Void> task = new AsyncTask<Object, Void, Void>() {
			@Override
			protected Void doInBackground(Object... params) {
				Context context = (Context) params[0];
				String value = (String) params[1];
				Handler handler = (Handler) params[2];
				boolean isSuccess = UserUtils.syncUserInfoToServer(
						UserUtils.TYPE_MODI_WORKPLACE, value);
				if (isSuccess) {
					OperationUser.getOperationUserInstance(context).saveUserWorkPlace(value);
					handler.sendEmptyMessage(MSG_MODI_SUCCESS);
				} else {
					handler.sendEmptyMessage(MSG_MODI_FAILURE);
				}
				return null;
			}
		};
		task.execute(SnApp.getAppContext(), workPlace,handler);
	}
}
