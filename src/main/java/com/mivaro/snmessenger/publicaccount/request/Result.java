/*
 * Base for the POST requests in this package. A subclass names the endpoint in setServerUrl and
 * the form fields in setPostParameters. Its getResult calls getStringOfJSON, parses the reply and
 * fills the shared code, desc and data fields. The getters then expose whatever the most recent
 * getResult stored.
 */
package com.mivaro.snmessenger.publicaccount.request;

import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.http.HttpResponseGetter;
import com.mivaro.snmessenger.util.LogX;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;

/**  
 * @Title: Result.java
 * @Description: 
 * (抽取请求结果对象公有字段及操作并设为抽象类)
 * */
public abstract class Result<T> {
	protected int code;
	protected String desc;
	protected T data;

	/** @return code 错误码 */
	public int getCode() {
		return code;
	}

	/** @return desc 错误描述 */
	public String getDesc() {
		return desc;
	}

	/** @return data 返回数据 */
	public T getData() {
		return data;
	}

	public abstract T getResult();

	/**
	 * @return JSON 字符串
	 */
	protected String getStringOfJSON() {
		// No request is made before login, and the null returned here makes every subclass's
		// getResult return null.
		if (!SnApp.getApplication().isLoginOK()) {
			return null;
		}
		// Java evaluates the arguments left to right, so setServerUrl runs and logs before
		// setPostParameters.
		HttpResponseGetter hg = HttpResponseGetter.getInstance(setServerUrl(),
				setPostParameters());
		HttpResponse response = hg.getResponse();
		// 当状态码正确时才进行json转换
		String result = null;
		// Any status other than 200 leaves result null, so the body of a non-200 response is never
		// read.
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			String responseData = "";
			try {
				responseData = EntityUtils.toString(response.getEntity());
				LogX.d("response json:", responseData + "");
				result = responseData;
			} catch (ParseException e) {
				LogX.e("response data to json string error", e.toString());
			} catch (NullPointerException e) {
				LogX.e("response data to json string error", e.toString());
			} catch (IOException e) {
				LogX.e("response data to json string error", e.toString());
			}
		}
		return result;
	}

	/**
	 * name value 格式
	 * 
	 * @return 需要向服务端提交的数据集合
	 */
	protected abstract List<NameValuePair> setPostParameters();

	/**
	 * @return 向服务端请求地址
	 */
	protected abstract String setServerUrl();
}
