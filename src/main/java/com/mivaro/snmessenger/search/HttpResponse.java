/*
 * Supplies the fuzzy-search request for one query string, fixed at construction, plus the constant
 * values isMainPanel 1, page 1 and count 20.
 */
package com.mivaro.snmessenger.search;

import com.mivaro.snmessenger.util.LogX;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

final class HttpResponse extends AbsHttpResponse {
	private final String inputContent;

	public HttpResponse(String inputContent) {
		this.inputContent = inputContent;
	}

	@Override
	protected final List<NameValuePair> setParameters() {
		// A new list is built per call, so each request gets its own parameters; the values are
		// also logged under a debug tag.
		final List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("inputContent", inputContent));
		parameters.add(new BasicNameValuePair("isMainPanel", "1"));
		parameters.add(new BasicNameValuePair("page", "1"));
		parameters.add(new BasicNameValuePair("count", "20"));

		LogX.d("搜索参数", "inputContent:" + inputContent);
		LogX.d("搜索参数", "isMainPanel:" + "1");
		LogX.d("搜索参数", "page:" + "1");
		LogX.d("搜索参数", "count:" + "20");
		return parameters;
	}
}
