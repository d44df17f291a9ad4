/*
 * Asks the update server whether a newer build exists for the given version code and returns the
 * answer as a map of strings keyed by the public constants. getVersionCheck sends a GET to the
 * address built by getServerUrl, then parseResult reads the fields. When a newer version is
 * offered, parseResult probes for a patch file named by makePatchUrl. If the patch exists, its url
 * and size replace the full package's, and the map records how much download it saves.
 */
package com.mivaro.snmessenger.http;

import android.os.RemoteException;
import android.text.TextUtils;

import com.mivaro.snmessenger.ServerInterface;
import com.mivaro.snmessenger.tools.NetworkTool;
import com.mivaro.snmessenger.util.LogX;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckVersion extends HttpTemplate {
	private static final String TAG = CheckVersion.class.getSimpleName();
	
	private static final String PLATFROM_NAME = "Android";
	private static final String PRODUCT_NAME = "MOBILE";
	
	private static final String MSG = "msg";
	
	public static final String CHANGE_LOG = "changelog";
	public static final String CODE = "code";
	public static final String IS_UPDATE = "isupdate";
	public static final String NEWEST_VERSION_CODE = "newestversionno";
	public static final String VERSION_SIZE = "versionsize";
	public static final String URL = "url";
	/**
	 * SAVE_SIZE and FULL_UPDATE are not read from the server; parseResult computes them.
	 */
	public static final String SAVE_SIZE = "save_size";
	public static final String FULL_UPDATE = "fullPackage";
	
	private int mVersionCode;
	
	public CheckVersion(int versionCode) {
		mVersionCode = versionCode;
	}
	
	/**
	 * Keeps the url up to its last '/' and appends "<current>-<newest>.apk". For version 12,
	 * newest "15" and url "a/b/app.apk" it gives "a/b/12-15.apk". A url with no '/' yields just
	 * "12-15.apk", since lastIndexOf returns -1.
	 */
	private String makePatchUrl(String url, String newestVersionCode) {
	    StringBuffer sb = new StringBuffer();
	    sb.append(mVersionCode);
	    sb.append('-');
	    sb.append(newestVersionCode);
	    sb.append(".apk");
	    int lpos = url.lastIndexOf('/');
	    return new StringBuilder(url.substring(0, lpos + 1))
	            .append(sb.toString()).toString();
	}
	
	private HashMap<String, String> parseResult(String response) throws JSONException {
		JSONObject jsonObject = new JSONObject(response);
		// getString throws JSONException when a key is absent, so all seven keys must be present
		// or the whole check yields null.
		String changeLog = jsonObject.getString(CHANGE_LOG);
		String code = jsonObject.getString(CODE);
		String isUpdate = jsonObject.getString(IS_UPDATE);
		String msg = jsonObject.getString(MSG);
		String newestVersionCode = jsonObject.getString(NEWEST_VERSION_CODE);
		String versionSize = jsonObject.getString(VERSION_SIZE);
		String url = jsonObject.getString(URL);
		// The defaults describe a full download: fullUpdate "1" and nothing saved.
		String fullUpdate = "1";
		
		long saveSize = 0;
		// The patch is tried only for a non-empty url and a newest version that differs, compared
		// as text, from the current code.
		if ( !TextUtils.isEmpty(url) && !TextUtils.equals(newestVersionCode, String.valueOf(mVersionCode))) {
		    String patchUrl = makePatchUrl(url, newestVersionCode);
		    long patchSize = NetworkTool.checkServerFileLength(patchUrl);
	        // Only a positive probed length switches to the patch. Example: a full size of
	        // "5000000" and a patch of 1200000 give saveSize 3800000 and versionSize "1200000".
	        if (patchSize > 0) {
	            fullUpdate = "0";
	            url = patchUrl;
	            saveSize = Long.parseLong(versionSize) - patchSize;
	            versionSize = String.valueOf(patchSize);
	        }
		}
		
		
		HashMap<String, String> mMap = new HashMap<String, String>();
		mMap.put(SAVE_SIZE, String.valueOf(saveSize));
		mMap.put(CHANGE_LOG, changeLog);
		mMap.put(CODE, code);
		mMap.put(IS_UPDATE, isUpdate);
		mMap.put(MSG, msg);
		mMap.put(NEWEST_VERSION_CODE, newestVersionCode);
		mMap.put(VERSION_SIZE, versionSize);
		mMap.put(URL, url);
		mMap.put(FULL_UPDATE, fullUpdate);
		return mMap;
	}

	@Override
	protected String getServerUrl() {
		StringBuilder sb = new StringBuilder();
		sb.append(ServerInterface.IP);
		sb.append("?platformname=");
		sb.append(PLATFROM_NAME);
		sb.append("&productname=");
		sb.append(PRODUCT_NAME);
		sb.append("&versionno=");
		sb.append(mVersionCode);
		String url = sb.toString();
		LogX.d(TAG, "OnCheck url is: " + url);
		return url;
	}



	/**
	 * No form pairs are supplied; all request data travels in the query string from getServerUrl.
	 */
	@Override
	protected List<NameValuePair> setParameters() {
		return null;
	}

	/**
	 * Returns null when the status is not 200 or the answer cannot be read; a network failure is
	 * thrown to the caller, which reports it.
	 */
	public HashMap<String, String> getVersionCheck() throws IOException {
		HashMap<String, String> map = null;
		try {
			String response = getHttpGetResponse(getServerUrl(), false, false);
			if (getStatusCode() == 200) {
			    LogX.d(TAG, "response--> " + response);
			    map = parseResult(response);
			}
		} catch (RemoteException e) {
		    LogX.e(TAG, e.toString(), e);
		} catch (NullPointerException e) {
		    LogX.e(TAG, e.toString(), e);
		} catch (JSONException e) {
		    LogX.e(TAG, e.toString(), e);
		}
		return map;
	}
}
