/*
 * Logs a user in to one of two passport servers and, on success, persists the session cookies so
 * later HttpTemplate requests can send them. login stores the chosen LoginType first, because
 * getServerUrl and setParameters, which the inherited getResponse calls, both switch on it. The
 * reply's "res_message" decides the outcome. On failure, the server's error code becomes a
 * localized message and, for two codes, a flag asking for a verify code. getErrorMessage() and
 * needVerifyCode() describe the latest login call, which resets both before sending.
 */
package com.mivaro.snmessenger.http;

import android.os.RemoteException;
import android.text.TextUtils;

import com.mivaro.imengine.IMConstants;
import com.mivaro.imengine.PersistentCookieStore;
import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.util.LogX;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpPassportLogin extends HttpTemplate {
	private static final String JSON_KEY_ERROR_DESCRIPTION = "error_description";
	private static final String JSON_KEY_ERROR_CODE = "errorCode";
	private static final String JSON_KEY_RES_MESSAGE = "res_message";
	private static final String TAG = "HttpPassportLogin";
	public enum LoginType{DOUYA, SUNINGYUN}
	
	/**
	 * The constructor overwrites these defaults with its arguments, so they may be null; mCode and
	 * mUuid are tested with TextUtils.isEmpty, which treats null as empty.
	 */
	private String mUserName = "";
	private String mPassword = "";
	private String mCode = "";
	private String mUuid = "";

	/**
	 * Null until login sets it; switching on a null enum throws NullPointerException, so
	 * getServerUrl and setParameters must not run before login.
	 */
	private LoginType mLoginType;
	private String mErrorMessage = "";
	private boolean mNeedVerifyCode = false;
	
	public HttpPassportLogin(String username, String password, String code, String uuid){
		mUserName = username;
		mPassword = password;
		mCode = code;
		mUuid = uuid;
	}
	
	/**
	 * Maps a server error code to a string resource by exact, case-sensitive match, falling back
	 * to internal_server_error for any unlisted code. For example, "lockedBySystem" gives
	 * passport_error_lockedBySystem while "LockedBySystem" gives the fallback. Only
	 * "badVerifyCode" and "needVerifyCode" also set mNeedVerifyCode. A null code throws
	 * NullPointerException, which login catches.
	 */
	private String getErrorMessage(String errorCode) {
		int errorMsg = R.string.internal_server_error;
	
		if(errorCode.equals("E4700A40"))
			errorMsg = R.string.passport_error_E4700A40;
		else if(errorCode.equals("E4700440"))
			errorMsg = R.string.passport_error_E4700440;
		else if(errorCode.equals("E4700451"))
			errorMsg = R.string.passport_error_E4700451;
		else if(errorCode.equals("E4700A37"))
			errorMsg = R.string.passport_error_E4700A37;
		else if(errorCode.equals("E4700464"))
			errorMsg = R.string.passport_error_E4700464;
		else if(errorCode.equals("E4700480"))
			errorMsg = R.string.passport_error_E4700480;
		else if(errorCode.equals("E4700000"))
			errorMsg = R.string.passport_error_E4700000;
		else if(errorCode.equals("E4700013"))
			errorMsg = R.string.passport_error_E4700013;
		else if(errorCode.equals("E4700450"))
			errorMsg = R.string.passport_error_E4700450;
		else if(errorCode.equals("E4700456"))
			errorMsg = R.string.passport_error_E4700456;
		else if(errorCode.equals("E4700443"))
			errorMsg = R.string.passport_error_E4700443;
		else if(errorCode.equals("E4700B02"))
			errorMsg = R.string.passport_error_E4700B02;
		else if(errorCode.equals("serviceNotAvailable"))
			errorMsg = R.string.passport_error_serviceNotAvailable;
		else if(errorCode.equals("badPassword.msg1"))
			errorMsg = R.string.passport_error_badPassword_msg1;
		else if(errorCode.equals("badPassword.msg2"))
			errorMsg = R.string.passport_error_badPassword_msg2;
		else if(errorCode.equals("badVerifyCode")){
			mNeedVerifyCode = true;
			errorMsg = R.string.passport_error_badVerifyCode;
		}
		else if(errorCode.equals("lockedByManual"))
			errorMsg = R.string.passport_error_lockedByManual;
		else if(errorCode.equals("lockedBySystem"))
			errorMsg = R.string.passport_error_lockedBySystem;
		else if(errorCode.equals("needVerifyCode")){
			mNeedVerifyCode = true;
			errorMsg = R.string.passport_error_needVerifyCode;
		}
		else if(errorCode.equals("unsupportedCredentials"))
			errorMsg = R.string.passport_error_unsupportedCredentials;
		else if(errorCode.equals("uncategorized"))
			errorMsg = R.string.passport_error_uncategorized;
        else if(errorCode.equals("badPwdOfNotBindingMemberCard.msg1"))
            errorMsg = R.string.passport_error_badPwdOfNotBindingMemberCard_msg1;
        else if(errorCode.equals("badPwdOfNotBindingMemberCard.msg2"))
            errorMsg = R.string.passport_error_badPwdOfNotBindingMemberCard_msg2;
        else if(errorCode.equals("maliciousRegister"))
            errorMsg = R.string.passport_error_maliciousRegister;
        else if(errorCode.equals("highRiskAccount"))
            errorMsg = R.string.passport_error_highRiskAccount;
        else if(errorCode.equals("notOnlineMember"))
            errorMsg = R.string.passport_error_notOnlineMember;
        //密码强度验证
        else if(errorCode.equals("weakPassword"))
            errorMsg = R.string.err_weak_password;
        else if (errorCode.equals("unknownUserid")) {
            errorMsg = R.string.unknown_user_id;
        } else if (errorCode.equals("app status is invalid")) {
            errorMsg = R.string.app_status_invalid;
        } else if (errorCode.equals("redirect_url is not match the register uri")) {
            errorMsg = R.string.redirect_url_error;
        } else if (errorCode.equals("client_Id is inValid")) {
            errorMsg = R.string.client_id_invalid;
        }

		return SnApp.getAppContext().getString(errorMsg);
	}
	
	/**
	 * The verify code and uuid go only as a pair: if either is null or empty, neither field is
	 * added and the POST carries just viewType, the credentials, rememberMe and service.
	 */
	private List<NameValuePair> setDouyaParameters() {
		List<NameValuePair> postParams = new ArrayList<NameValuePair>();

		postParams.add(new BasicNameValuePair("viewType", "json"));

		postParams.add(new BasicNameValuePair("username", mUserName));
		postParams.add(new BasicNameValuePair("password", mPassword));

		if (!TextUtils.isEmpty(mCode) && !TextUtils.isEmpty(mUuid)) {
			postParams.add(new BasicNameValuePair("verifyCode", mCode));
			postParams.add(new BasicNameValuePair("uuid", mUuid));
		}
		postParams.add(new BasicNameValuePair("rememberMe", "true"));
		
		postParams.add(new BasicNameValuePair("service", IMConstants.URL_DOUYA_AUTH));
		
		return postParams;
	}
	
	/**
	 * Same credential and verify-code rules as setDouyaParameters, but this server takes
	 * loginTheme and jsonViewType instead of viewType, and its own service URL.
	 */
	private List<NameValuePair> setSuningYunParameters() {
		List<NameValuePair> postParams = new ArrayList<NameValuePair>();

		postParams.add(new BasicNameValuePair("username", mUserName));
		postParams.add(new BasicNameValuePair("password", mPassword));
		postParams.add(new BasicNameValuePair("loginTheme", "mpcp"));
		postParams.add(new BasicNameValuePair("jsonViewType", "true"));
		if (!TextUtils.isEmpty(mCode) && !TextUtils.isEmpty(mUuid)) {
			postParams.add(new BasicNameValuePair("verifyCode", mCode));
			postParams.add(new BasicNameValuePair("uuid", mUuid));
		}
		postParams.add(new BasicNameValuePair("rememberMe", "true"));
		
		postParams.add(new BasicNameValuePair("service", IMConstants.URL_SUNING_YUN_AUTH));
		return postParams;
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}

	@Override
	protected String getServerUrl() {
		String serverUrl = null;
		
		switch (mLoginType) {
		case DOUYA:
			serverUrl = IMConstants.URL_DOUYA_PASSPORT;
			break;
		case SUNINGYUN:
			serverUrl = IMConstants.URL_SUNING_YUN_PASSPORT;
			break;
		}
		
		return serverUrl;
	}
	
	/**
	 * 登录Passport服务器，成功后保存Cookie
	 * @param loginType 登录类型
	 * @return 是否登录成功
	 */
	public boolean login(LoginType loginType) {
		boolean result = false;
		mLoginType = loginType;
		
		try {
			mErrorMessage = "";
			mNeedVerifyCode = false;
			// 不使用cookie，也不检查登录状态，直接去登录
			String response = getResponse(getServerUrl(), false, false);
			
			if (!TextUtils.isEmpty(response)) {
				JSONObject object = new JSONObject(response);
				// A reply without "res_message" throws JSONException, reported as
				// login_passport_exception.
				String resMessage = (String) object.get(JSON_KEY_RES_MESSAGE);
				if (resMessage.equalsIgnoreCase("success")) {
					result = true;
					// Saved under "PassportCookie", the same name HttpTemplate opens when
					// useCookie is true.
					PersistentCookieStore persistentCookieStore = new PersistentCookieStore(SnApp.getAppContext(), "PassportCookie");
					persistentCookieStore.saveCookieStore(getCookieStore());
				} else {
					// Prefers "errorCode" and falls back to "error_description"; if neither key
					// exists, get throws JSONException.
					String errorCode = (String) (object
							.has(JSON_KEY_ERROR_CODE) ? object.get(
							JSON_KEY_ERROR_CODE)
							: object.get(JSON_KEY_ERROR_DESCRIPTION));

				    LogX.w(TAG, "login error, error code:" + errorCode);

					mErrorMessage = getErrorMessage(errorCode);
				}
			} else {
				// 没有返回结果，视为网络错误
				mErrorMessage = SnApp.getAppContext().getString(R.string.network_error);
			}
		} catch (JSONException e) {
			// result is set to true before the cookie store is saved, so an exception from that
			// save must turn it back to false; each catch does the same.
			result = false;
			mErrorMessage = SnApp.getAppContext().getString(R.string.login_passport_exception);
			e.printStackTrace();
		} catch (RemoteException e) {
			result = false;
			mErrorMessage = SnApp.getAppContext().getString(R.string.login_passport_exception);
			e.printStackTrace();
		} catch (NullPointerException e) {
			result = false;
			mErrorMessage = SnApp.getAppContext().getString(R.string.login_passport_failed);
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			result = false;
			mErrorMessage = SnApp.getAppContext().getString(R.string.login_passport_failed);
			e.printStackTrace();
		} catch (IOException e) {
			result = false;
			mErrorMessage = SnApp.getAppContext().getString(R.string.login_passport_failed);
			e.printStackTrace();
		}		

		return result;
	}

	/**
	 * True only when the latest login failed with "badVerifyCode" or "needVerifyCode".
	 */
	public boolean needVerifyCode() {
		return mNeedVerifyCode;
	}
	
	@Override
	protected List<NameValuePair> setParameters() {
		List<NameValuePair> postParams = null;
		
		switch (mLoginType) {
		case DOUYA:
			postParams = setDouyaParameters();
			break;
		case SUNINGYUN:
			postParams = setSuningYunParameters();
			break;
		}
		
		return postParams;
	}
}
