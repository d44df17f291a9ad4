/*
 * Sends one UTF-8 form POST to a fixed URL and returns the raw HttpResponse, or null. Unlike
 * HttpTemplate, it builds a new client for each call, adds no headers or cookie store, and leaves
 * reading the entity to the caller.
 */
package com.mivaro.snmessenger.http;

import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.tools.NetworkTool;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.statistics.tools.SNInstrumentation;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Each getInstance call returns a new instance holding its own URL and parameters, which its
 * getResponse uses.
 */
public final class HttpResponseGetter {
	
	private final String TAG = HttpResponseGetter.class.getSimpleName();
	private String mServerUrl;					// 服务器接口URL
	private List<NameValuePair> mPostParameters;	// POST到服务器的消息体，即参数列表

	/** 每次调用返回新实例 */
	public static HttpResponseGetter getInstance(String serverUrl, List<NameValuePair> postParameters){
		HttpResponseGetter getter = new HttpResponseGetter();
		getter.mServerUrl = serverUrl;
		getter.mPostParameters = postParameters;
		return getter;
	}
	
	private HttpResponseGetter(){
		
	}
	
	/** 设置POST 消息体. */
	private void initBody(HttpPost httppost) {
		// If UTF-8 encoding fails, the error is only logged and the POST goes out with no body.
		try {
			httppost.setEntity(new UrlEncodedFormEntity(mPostParameters, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			LogX.e(TAG, "initBody():UnsupportedEncodingException:" + e.toString());
		}
	}
	
	/** 获取HttpResponse实例 */
	public final HttpResponse getResponse() {
		HttpResponse resp = null;
		// Returns null without any network call when the user is not logged in. It also returns
		// null when execute throws, since that exception is logged and swallowed.
		if (SnApp.getApplication().isLoginOK()) {
			HttpPost httppost = new HttpPost(mServerUrl);
			initBody(httppost);
			BasicHttpParams params = new BasicHttpParams();
			// Both values are milliseconds: 30 seconds to connect and 30 seconds of socket
			// inactivity while reading.
			HttpConnectionParams.setConnectionTimeout(params, 30000);
			HttpConnectionParams.setSoTimeout(params, 30000);

			DefaultHttpClient client = new DefaultHttpClient(params);

			// 设置重试机制
			client.setHttpRequestRetryHandler(NetworkTool.requestRetryHandler);
			LogX.d(TAG, "getResponse(): before execute...");

			try {
				resp = SNInstrumentation.execute(client, httppost);
			} catch (Exception e) {
				LogX.e(TAG, e.toString());
			}

			if (resp != null) {
				HttpEntity entity = resp.getEntity();
				entity.getContentLength();
			}

		}

		return resp;
	}
	
}
