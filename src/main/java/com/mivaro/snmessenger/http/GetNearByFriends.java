/*
 * Sends the given longitude and latitude to the server and reads the reply as success or failure.
 * When the reply includes an interval, the calling thread is held for that many seconds before
 * success is returned.
 */
package com.mivaro.snmessenger.http;

import android.os.RemoteException;

import com.mivaro.snmessenger.ServerInterface;
import com.mivaro.snmessenger.util.LogX;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GetNearByFriends extends HttpTemplate {
	private String mLontitude;
	private String mLatitude;
	public GetNearByFriends(String lon,String lat){
		mLontitude = lon;
		mLatitude = lat;
	}
	/**
	 * Returns false on a non-success reply or on any caught exception.
	 */
	public boolean getNearByFriends(){
		boolean result = false;
		try {
			String response = getResponse(getServerUrl());
			
			result = parseResult(response);
		} catch (RemoteException e) {
			LogX.e(TAG, "" + e.toString(), e);
		} catch (NullPointerException e) {
			LogX.e(TAG, "" + e.toString(), e);
		} catch (ClientProtocolException e) {
			LogX.e(TAG, "" + e.toString(), e);
		} catch (IOException e) {
			LogX.e(TAG, "" + e.toString(), e);
		} catch (JSONException e) {
			LogX.e(TAG, "" + e.toString(), e);
		}
		return result;
	}
	
	private boolean parseResult(String response) throws JSONException{
		boolean result = false;
		JSONObject jsonRoot = new JSONObject(response);
		// The reply is judged by how many keys it has. With one key, only code is present, and "0"
		// means success.
		if(1 == jsonRoot.length()){
			String one = jsonRoot.getString("code");
			if("0".equals(one)){
				result = true;
			}
		}
		// With two keys, the reply holds code plus interval in seconds. For code "0" and interval
		// "5", the thread sleeps 5000 ms and then reports success. Any other key count returns
		// false.
		if(2 == jsonRoot.length()){
			String one = jsonRoot.getString("code");
			String two = jsonRoot.getString("interval");
			
			if("0".equals(one)){
				long time = Integer.parseInt(two) * 1000;
				try {
					Thread.sleep(time);
				} catch (InterruptedException e) {
					// propagate the interruption without declaring it
					throw GetNearByFriends.<RuntimeException>sneakyThrow(e);
				}
				result = true;
			}
		}
		
		return result;
	}
	
	protected List<NameValuePair> setParameters() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("lon", mLontitude));
		params.add(new BasicNameValuePair("lat", mLatitude));

		return params;
	}

	@Override
	protected String getServerUrl() {
		return ServerInterface.SEND_USER_LOCATION;
	}

	/**
	 * Casts through the type parameter so a checked exception can be thrown without being
	 * declared. It never returns normally; the return type only lets callers write throw.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
}
