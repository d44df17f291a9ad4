/*
 * Holds one XMPP account's credentials and server settings. `parse` builds an account from a JSON
 * login response and throws an `IMException` with a localized message when the response code is
 * not 0. As a side effect, `parse` also pushes the file-storage token and folder ids into
 * `PanAccountConfig`. The static getters read saved credentials from the "exmpp_accountinfo"
 * preferences file, falling back to other stored keys or "". Only the identity fields travel
 * through a `Parcel`, so a copy rebuilt from one takes its server settings from the instance
 * initializer.
 */
package com.mivaro.imengine.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.mivaro.imengine.IMConstants;
import com.mivaro.imengine.IMException;
import com.mivaro.imengine.R;
import com.mivaro.imengine.util.PanAccountConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class XMPPAccount implements Parcelable {
	private static final String TAG = "AccountInfo";
	private String uid;
	private String pwd;
	private String oftoken;
	private String jid;
	private String deviceDes;
	private String deviceID;
	private String custNum;
	private String custPwd;
	private String cmdomain;
	private int cmport;
	/**
	 * Starts as "" and changes only through `setErrorCode`; `parse` never fills it.
	 */
	private String errorCode = "";
	private boolean panactive;

	/** XMPP 资源名 */
	public static final String mResource = "mobile";
	/** xmpp服务地址 */
	private String openfireip;
	/** xmpp服务端口 */
	private int port;
	private String openfiredomain;
	/** http端口 */
	private int httpport;

	{
		// The instance initializer runs before either constructor body, so both constructors start
		// from these defaults. The `Parcel` constructor then overwrites the identity fields, and
		// `parse` overwrites whatever the response supplies.
		cmdomain = "10.19.90.154";

		cmport = 5222;
		uid = "";
		pwd = "";
		oftoken = "";
		jid = "";
		openfireip = "";
		port = 5222;
		openfiredomain = "sitopenfireserver02";
		httpport = 9090;

	}

	/**
	 * Reads values in exactly the order `writeToParcel` writes them, with `panactive` stored as
	 * byte 1 or 0. Changing the order on one side only would shift every later value into the
	 * wrong field. Reached through `CREATOR`.
	 */
	XMPPAccount(Parcel parcel) {
		uid = parcel.readString();
		pwd = parcel.readString();
		oftoken = parcel.readString();
		jid = parcel.readString();
		custNum = parcel.readString();
		custPwd = parcel.readString();
		panactive = parcel.readByte() == 1;
		deviceID = parcel.readString();
		deviceDes = parcel.readString();
	}

	public XMPPAccount() {
	}

	/**
	 * When no "custPwd" is stored, this returns the stored "pwd", which is itself "" when absent.
	 * `getCustUid` follows the same pattern with "custNum" falling back to "uid".
	 */
	public static String getCustPwd(Context pContext) {

		return pContext.getSharedPreferences("exmpp_accountinfo", Context.MODE_PRIVATE).getString("custPwd", getPwd(pContext));
	}

	public static String getCustUid(Context pContext) {

		return pContext.getSharedPreferences("exmpp_accountinfo", Context.MODE_PRIVATE).getString("custNum", getUid(pContext));
	}

	public static String getJid(Context pContext) {

		return pContext.getSharedPreferences("exmpp_accountinfo", Context.MODE_PRIVATE).getString("jid", getPwd(pContext));
	}

	public static String getOftoken(Context pContext) {

		return pContext.getSharedPreferences("exmpp_accountinfo", Context.MODE_PRIVATE).getString("oftoken", "");
	}

	public static String getPwd(Context pContext) {

		return pContext.getSharedPreferences("exmpp_accountinfo", Context.MODE_PRIVATE).getString("pwd", "");
	}

	public static String getUid(Context pContext) {

		return pContext.getSharedPreferences("exmpp_accountinfo", Context.MODE_PRIVATE).getString("uid", "");
	}

	/**
	 * Returns `null` for a `null` result. It throws `JSONException` for text that is not a JSON
	 * object, and `IMException` for any non-zero code. For example, {"code":2001} throws
	 * `IMException` carrying the `account_server_error_code_2001` string and code 2001.
	 */
	public static XMPPAccount parse(final String result, final Context context) throws IMException, JSONException {
		XMPPAccount lAccount = null;
		if (result == null) {
			return null;
		}
		String lStringData = result;
		JSONObject jsonObject = new JSONObject(lStringData);
		// `getInt` throws `JSONException` when "code" is missing or not numeric, so such a body
		// never reaches the switch.
		if (jsonObject.getInt("code") != 0) {
			int errCode = jsonObject.optInt("code");
			String errInfo;
			switch (errCode) {
				case 9000:
					errInfo = context.getString(R.string.account_server_error_code_9000);
					break;
				case 2000:
					errInfo = context.getString(R.string.account_server_error_code_2000);
					break;
				case 2001:
					errInfo = context.getString(R.string.account_server_error_code_2001);
					break;
				case 2010:
					errInfo = context.getString(R.string.account_server_error_code_2010);
					break;
				case 2020:
					errInfo = context.getString(R.string.account_server_error_code_2020);
					break;
				case 2030:
					errInfo = context.getString(R.string.account_server_error_code_2030);
					break;
				case 2031:
					errInfo = context.getString(R.string.account_server_error_code_2031);
					break;
				case 2110:
					errInfo = context.getString(R.string.account_server_error_code_2110);
					break;
				case 2111:
					errInfo = context.getString(R.string.account_server_error_code_2111);
					break;
				case 2300:
					errInfo = context.getString(R.string.account_server_error_code_2300);
					break;
				case 5350:
					errInfo = context.getString(R.string.account_server_error_code_5350);
					break;
				case 7001:
					errInfo = context.getString(R.string.account_server_error_code_7001);
					break;
				case 10000:
					errInfo = context.getString(R.string.account_server_error_code_10000);
					// 登录信息有变，清空本地密码及账户信息
					SharedPreferences.Editor editor = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit();
					editor.putString("userPassword", null);
					editor.apply();
					context.getSharedPreferences("exmpp_accountinfo", Context.MODE_PRIVATE).edit().clear().apply();
                    // `Toast` needs a thread with a `Looper`, so a short-lived thread prepares
                    // one, shows the message and quits. This lets the toast be requested from
                    // whatever thread `parse` runs on.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Looper.prepare();
                            Toast.makeText(context.getApplicationContext(),
                                    context.getString(R.string.account_server_error_code_10000),
                                    Toast.LENGTH_SHORT).show();
                            Looper.myLooper().quit();
                        }
                    });
                    thread.start();
					break;
				case 10002:
					errInfo = context.getString(R.string.account_server_error_code_10002);
					break;
				case 10003:
					errInfo = context.getString(R.string.account_server_error_code_10003);
					break;
				case 10004:
					errInfo = context.getString(R.string.account_server_error_code_10004);
					break;
				case 10005:
					errInfo = context.getString(R.string.account_server_error_code_10005);
					break;
				case 10006:
					errInfo = context.getString(R.string.account_server_error_code_10006);
					break;
				case 10007:
					errInfo = context.getString(R.string.account_server_error_code_10007);
					break;
				case 10008:
					errInfo = context.getString(R.string.account_server_error_code_10008);
					break;
				case 10009:
					errInfo = context.getString(R.string.account_server_error_code_10009);
					break;
				// Any code not listed, including negative ones, gets the generic response-error
				// text; the exception still carries the original code.
				default:
					errInfo = context.getString(R.string.account_server_response_error);
					break;
			}
			throw new IMException(errInfo, errCode);
		}
		lAccount = new XMPPAccount();
		// `cmport` and `port` keep their initializer defaults unless the key is present. A present
		// but non-numeric value makes `getInt` throw `JSONException`.
		if (jsonObject.has("cmport")) {
			lAccount.setCmport(jsonObject.getInt("cmport"));
		}

		if (jsonObject.has("port")) {
			lAccount.setPort(jsonObject.getInt("port"));
		}
		// True only when "panactive" exists and equals integer 1; an absent key yields -1 and so
		// `false`.
		lAccount.setPanactive((jsonObject.has("panactive") ? jsonObject.getInt("panactive") : -1) == 1);
		// `optString` returns "" for missing keys, so these fields become "" rather than keeping a
		// default. For example, a response without "cmdomain" replaces the initializer value with
		// "".
		lAccount.setCmdomain(jsonObject.optString("cmdomain"));
		lAccount.private_setUid(jsonObject.optString("uid"));
		lAccount.private_setPwd(jsonObject.optString("pwd"));
		lAccount.private_setOftoken(jsonObject.optString("oftoken"));
		lAccount.setOpenfireip(jsonObject.optString("openfireip"));
		lAccount.private_setUid(jsonObject.optString("uid"));
		lAccount.private_setCustNum(jsonObject.optString("custNum"));
		lAccount.private_setCustPwd(jsonObject.optString("custPwd"));
		lAccount.setJid(jsonObject.optString("jid"));
		lAccount.setDeviceID(jsonObject.optString("deviceID"));
		lAccount.setDeviceDes(jsonObject.optString("deviceDes"));

		// These values are stored in `PanAccountConfig` before the version check below, so they
		// remain set even when `parse` then throws.
		String token = jsonObject.optString("token");
		String rootId = jsonObject.optString("rootId");
		String imFolderId = jsonObject.optString("imFolderId");
		String userId = jsonObject.optString("userId");
		PanAccountConfig.setToken(token);
		PanAccountConfig.setRootId(rootId);
		PanAccountConfig.setImFolderId(imFolderId);
		PanAccountConfig.setUserId(userId);
		Log.d(TAG, "Found the User of " + lAccount.private_getUid() + " cmdomain = " + lAccount.getCmdomain()
				+ " cmport = " + lAccount.getCmport() + " panactive = " + lAccount.isPanactive() + " custNum = "
				+ lAccount.private_getCustNum() + " deviceID = " + lAccount.getDeviceID() + " deviceDes = "
				+ lAccount.getDeviceDes() + " rootId = " + rootId + " imFolderId = "
				+ imFolderId + " userId = " + userId);
		// Only the exact, case-sensitive value "Y" triggers this. The account has already been
		// fully built, but it is discarded and an exception with `CONNECT_STATUS_VERSION_LOW` is
		// thrown after the toast is requested.
		if (TextUtils.equals(jsonObject.optString("isupdate"), "Y")) {
			final String errorInfo = context.getString(R.string.login_server_client_version_too_low);
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    Toast.makeText(context, errorInfo, Toast.LENGTH_LONG).show();
                    Looper.myLooper().quit();
                }
            });
            thread.start();
			throw new IMException(errorInfo, IMConstants.CONNECT_STATUS_VERSION_LOW);
		}
		return lAccount;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getCmdomain() {
		return cmdomain;
	}

	public int getCmport() {
		return cmport;
	}

	public String getDeviceDes() {
		return deviceDes;
	}

	public String getDeviceID() {
		return deviceID;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public int getHttpport() {
		return httpport;
	}

	public String getJid() {
		return jid;
	}

	public String getOpenfiredomain() {
		return openfiredomain;
	}

	public String getOpenfireip() {
		return openfireip;
	}

	public int getPort() {
		return port;
	}

	public boolean isPanactive() {
		return panactive;
	}

	public String private_getCustNum() {
		return custNum;
	}

	public String private_getCustPwd() {
		return custPwd;
	}

	public String private_getOftoken() {
		return oftoken;
	}

	public String private_getPwd() {
		return pwd;
	}

	public String private_getUid() {
		return uid;
	}

	public void private_setCustNum(String pCustNum) {
		custNum = pCustNum;
	}

	public void private_setCustPwd(String pCustPwd) {
		custPwd = pCustPwd;
	}

	public void private_setOftoken(String oftoken) {
		this.oftoken = oftoken;
	}

	public void private_setPwd(String pwd) {
		this.pwd = pwd;
	}

	public void private_setUid(String uid) {
		this.uid = uid;
	}

	public void setCmdomain(String cmdomain) {
		this.cmdomain = cmdomain;
	}

	public void setCmport(int cmport) {
		this.cmport = cmport;
	}

	public void setDeviceDes(String deviceDes) {
		this.deviceDes = deviceDes;
	}

	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public void setHttpport(int httpport) {
		this.httpport = httpport;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public void setOpenfiredomain(String openfiredomain) {
		this.openfiredomain = openfiredomain;
	}

	public void setOpenfireip(String openfireip) {
		this.openfireip = openfireip;
	}

	public void setPanactive(boolean panactive) {
		this.panactive = panactive;
	}

	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * Writes nine values in the order the `Parcel` constructor reads them. `cmdomain`, `cmport`,
	 * `openfireip`, `port`, `openfiredomain`, `httpport` and `errorCode` are not written, so the
	 * rebuilt copy holds the initializer values for them instead of what `parse` set.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uid);
		dest.writeString(pwd);
		dest.writeString(oftoken);
		dest.writeString(jid);
		dest.writeString(custNum);
		dest.writeString(custPwd);
		dest.writeByte((byte) (panactive ? 1 : 0));
		dest.writeString(deviceID);
		dest.writeString(deviceDes);
	}

	/**
	 * Required by the `Parcelable` contract; it delegates to the package-private `Parcel`
	 * constructor.
	 */
	public static final Creator<XMPPAccount> CREATOR = new Creator<XMPPAccount>() {

		@Override
		public XMPPAccount createFromParcel(Parcel source) {
			return new XMPPAccount(source);
		}

		@Override
		public XMPPAccount[] newArray(int size) {
			return new XMPPAccount[size];
		}
	};
}
