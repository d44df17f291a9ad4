/*
 * Sends one form-encoded POST per call through a new DefaultHttpClient, and turns connection
 * failures and non-200 statuses into IMException codes. Cookies carry over between calls only
 * through a store given to setCookieStore before post. The last HttpResponse is kept so callers
 * can read its headers after post returns.
 */
package com.mivaro.imengine;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * Form POSTs for the engine's member auth, with an optional cookie store; the last response is
 * kept for its headers.
 */
public class MyHttpFactory {
	/**
	 * Null until setCookieStore is called; while null, each call's client has its own store, so
	 * cookies are not carried from one call to the next.
	 */
	private CookieStore mCookieStore;
	/**
	 * Replaced only after execute returns, so a connection failure leaves the previous response
	 * here; its entity has already been read by post.
	 */
	private HttpResponse mHttpResponse;

	public void setCookieStore(CookieStore cookieStore) {
		mCookieStore = cookieStore;
	}

	public HttpResponse getHttpResponse() {
		return mHttpResponse;
	}

	/**
	 * POSTs params as a UTF-8 form, with the given headers, and returns the body. A failed
	 * connection throws ACCOUNT_SERVER_UNREACHABLE, a status other than 200
	 * ACCOUNT_SERVER_ERROR_MESSAGE.
	 */
	public String post(String url, Map<String, String> headers, Map<String, String> params, Context context)
			throws IMException {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), IMConstants.HTTP_TIMEOUT_VALUE);
		HttpConnectionParams.setSoTimeout(client.getParams(), IMConstants.HTTP_TIMEOUT_VALUE);
		if (mCookieStore != null) {
			client.setCookieStore(mCookieStore);
		}
		HttpPost post = new HttpPost(url);
		try {
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					post.addHeader(header.getKey(), header.getValue());
				}
			}
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			if (params != null) {
				for (Map.Entry<String, String> param : params.entrySet()) {
					pairs.add(new BasicNameValuePair(param.getKey(), param.getValue()));
				}
			}
			// When params is null the pair list stays empty and the form body is empty.
			post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
			mHttpResponse = client.execute(post);
			int status = mHttpResponse.getStatusLine().getStatusCode();
			// The body is read before the status check, so the entity is consumed even when the
			// status leads to an error.
			String body = EntityUtils.toString(mHttpResponse.getEntity(), "UTF-8");
			if (status != HttpStatus.SC_OK) {
				throw new IMException(context.getString(R.string.account_server_http_error) + " " + status,
						IMConstants.ACCOUNT_SERVER_ERROR_MESSAGE);
			}
			return body;
		} catch (IOException e) {
			throw new IMException(context.getString(R.string.account_server_unreachable),
					IMConstants.ACCOUNT_SERVER_UNREACHABLE);
		} finally {
			// Runs on every path, including the IMException thrown for a bad status, so no
			// connection outlives the call.
			client.getConnectionManager().shutdown();
		}
	}
}
