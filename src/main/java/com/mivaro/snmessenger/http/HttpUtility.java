/*
 * Static helpers for requests to the messaging server, with no instance state. One builds a Basic
 * Authorization value from the account uid and a hex MD5 of its password. One fetches an
 * organisation's child organisations and employees as a raw response string, but only after login
 * has succeeded. One reads a true/false login flag from a response header.
 */
package com.mivaro.snmessenger.http;

import android.text.TextUtils;
import android.util.Base64;

import com.mivaro.imengine.aidl.IXmppConnectionWrapper;
import com.mivaro.imengine.entity.XMPPAccount;
import com.mivaro.snmessenger.ServerInterface;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.util.LogX;
import android.os.RemoteException;
import com.mivaro.snmessenger.util.MessageUtils;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.StatusLine;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public final class HttpUtility {
    private HttpUtility() {
    }

    /**
     * Stored account values are read first, and the XMPP connection fills in only the ones that
     * are empty. A RemoteException is logged and the values found so far are kept.
     */
    private static String calcAuthorization() {
        String uid = XMPPAccount.getUid(SnApp.getAppContext());
        String password = XMPPAccount.getPwd(SnApp.getAppContext());
        IXmppConnectionWrapper conn = SnApp.getApplication().getXmppConnection();
        try {
            if (TextUtils.isEmpty(uid)) {
                uid = conn.getUID();
            }
            if (TextUtils.isEmpty(password)) {
                password = conn.getIMServerPwd();
            }
        } catch (RemoteException e) {
            LogX.e("", "calcAuthorization, engine not reachable", e);
        }

        String auth = "";
        MessageDigest md;
        try {
            // A null password is hashed as an empty string so the digest still runs.
            String pwd = (password == null) ? "" : password;
            md = MessageDigest.getInstance("MD5");
            md.update(pwd.getBytes());
            String cred = uid + ":" + MessageUtils.encodeHexString(md.digest());
            // For uid u1 the credential is u1, a colon and 32 hex characters, Base64-encoded with
            // NO_WRAP so the header value has no line breaks. If the digest fails, the empty
            // string is returned.
            auth = "Basic " + Base64.encodeToString(cred.getBytes(), Base64.NO_WRAP);
        } catch (Exception e) {
            LogX.e("", "calcAuthorization, Cannot get MD5 Digest", e);
        }
        return auth;
    }
    
    /**
     * 获取指定机构下的所有子机构和员工
     * @param orgId 机构id
     * @return String
     */
    public static String getOrgAndEmp(String orgId) {
    	String tag = "getOrgAndEmp";
    	String serverUrl = ServerInterface.GET_ORG_AND_EMP;
		boolean isLoginOk = SnApp.getApplication().isLoginOK();
		String jsonDatas = null;
		// Without a successful login no request is sent and null is returned.
		if (isLoginOk) {
			LogX.d(tag, "开始查询。。。");
			LogX.d(tag, "查询地址：" + serverUrl);
			LogX.d(tag, "参数：orgId = " + orgId);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("orgId", orgId));
			HttpResponse response = HttpResponseGetter.getInstance(serverUrl, params).getResponse();
			try {
				// If reading the body fails, jsonDatas stays null but the status line is still
				// logged.
				jsonDatas = EntityUtils.toString(response.getEntity());
			} catch (ParseException e) {
				LogX.e(tag, e.toString());
			} catch (IOException e) {
				LogX.e(tag, e.toString());
			}

			StatusLine status = response.getStatusLine();
			LogX.d(tag, "HTTP get a " + status.toString());
			LogX.d(tag, "HTTP code " + status.getStatusCode());
			LogX.d(tag, "返回的数据：" + jsonDatas);
		} else {
			LogX.d(tag, "查询失败，原因：未成功登录");
		}
		return jsonDatas;
    }
    /**
     * 获取header中标示是否是即信账号登录或令牌登录的标识
     */
    public static boolean getPassportLoginFlag(HttpResponse response) {
        boolean isOrg = false;
        if (response != null) {
            final Header headerPassport = response.getFirstHeader("passport.login.flag");
            // The value is compared ignoring case, so TRUE also counts; a null response or a
            // missing header gives false.
            if (headerPassport != null && headerPassport.getValue().equalsIgnoreCase("true")) {
                isOrg = true;
            }
        }
        return isOrg;
    }
}
