/*
 * Runs the organization fuzzy search over HTTP and turns the JSON reply into result lists.
 * search() and search2() both call parseResponse(), which contacts the server only when the
 * application reports a completed login. It fetches the response through HttpResponseGetter, using
 * the parameters a subclass supplies in setParameters(), and reads the body as text. That text
 * goes either to parseResult(), which yields an employee list and an organization list, or to
 * parseResult2(), which yields one flat list of SearchBean items. Any exception on the way is
 * logged and turns into a null result.
 */
package com.mivaro.snmessenger.search;

import com.mivaro.snmessenger.ServerInterface;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.http.HttpResponseGetter;
import com.mivaro.snmessenger.search.Entitys.OstEntity;
import com.mivaro.snmessenger.search.Entitys.SearchBean;
import com.mivaro.snmessenger.util.LogX;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.StatusLine;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取http结果抽象
 * 
 * 
 */
abstract class AbsHttpResponse {
	private final String tag = "AbsHttpResponse";

	/**
	 * Sends the subclass's parameters to the fuzzy-search endpoint; parseResponse treats a null
	 * reply as no response.
	 */
	private org.apache.http.HttpResponse getResponse() {
		List<NameValuePair> parameters = setParameters();
		HttpResponseGetter getter = HttpResponseGetter.getInstance(
				ServerInterface.FUZZY_SEARCH_ORG, parameters);
		org.apache.http.HttpResponse httpResponse = getter.getResponse();
		return httpResponse;
	}

	/**
	 * 填写请求参数
	 * 
	 * @return 请求的参数
	 */
	protected abstract List<NameValuePair> setParameters();

	private String parseResponse() throws ParseException, IOException {
		String response = null;
		// Without a completed login no request is made, and the null response is handed on to the
		// caller's parse step.
		if (SnApp.getApplication().isLoginOK()) {
			org.apache.http.HttpResponse httpResponse = getResponse();
			if (httpResponse != null) {
				LogX.d(tag, "SearchSuningUser.search(): end execute");

				final StatusLine statusLine = httpResponse.getStatusLine();
				final int statusCode = statusLine.getStatusCode();
				LogX.d(tag, "HTTP get a " + statusLine.toString());
				LogX.d(tag, "HTTP code " + statusCode);
				LogX.d(tag, statusLine.toString());

				// The status code is only logged and does not gate this read; whatever body
				// arrives is returned as text for parsing.
				response = EntityUtils.toString(httpResponse.getEntity());
				LogX.d(tag, "response data is: " + response);
			}
		}
		return response;
	}

	/**
	 * 解析结果
	 * 
	 * @param data
	 *            json格式的返回结果
	 * @return 人员和组织结构
	 * @throws JSONException
	 */
	private List<List<OstEntity>> parseResult(String data)
			throws JSONException {

		// Always holds exactly two lists, employees at index 0 and organizations at index 1, even
		// when both are empty.
		List<List<OstEntity>> result = new ArrayList<List<OstEntity>>();
		List<OstEntity> emps = new ArrayList<OstEntity>();
		List<OstEntity> orgs = new ArrayList<OstEntity>();
		JSONObject json = new JSONObject(data);
		JSONObject dataJson = json.getJSONObject("data");

		JSONArray arr;
		JSONObject tmp;
		// 获取人员
		if (!dataJson.isNull("empList")) {
			// A missing or JSON-null key leaves that list empty instead of failing; a present key
			// that is not an array throws JSONException.
			arr = dataJson.getJSONArray("empList");
			for (int i = 0; i < arr.length(); i++) {
				tmp = (JSONObject) arr.get(i);
				OstEntity ostEntity = new OstEntity(tmp, OstEntity.TYPE_EMP);
				emps.add(ostEntity);
			}
		}

		// 获取组织机构
		if (!dataJson.isNull("orgList")) {
			arr = dataJson.getJSONArray("orgList");
			for (int i = 0; i < arr.length(); i++) {
				tmp = (JSONObject) arr.get(i);
				OstEntity ostEntity = new OstEntity(tmp,
						OstEntity.TYPE_ORG);
				orgs.add(ostEntity);
			}
		}

		result.add(emps);
		result.add(orgs);
		return result;
	}

	/**
	 * Reads the same reply shape as parseResult but flattens it into one list: all employee beans
	 * first, then organization beans, each in server order.
	 */
	private List<SearchBean> parseResult2(String data)
			throws JSONException {

		List<SearchBean> result = new ArrayList<SearchBean>();
		JSONObject json = new JSONObject(data);
		JSONObject dataJson = json.getJSONObject("data");

		JSONArray arr;
		JSONObject tmp;
		// 获取人员
		if (!dataJson.isNull("empList")) {
			arr = dataJson.getJSONArray("empList");
			for (int i = 0; i < arr.length(); i++) {
				tmp = (JSONObject) arr.get(i);
				// SearchBean may re-type each employee as a common, uncommon or unused contact,
				// depending on friendship and imUser.
				SearchBean searchBean = new SearchBean(
						SearchBean.TYPE_CONTACT, tmp);
				result.add(searchBean);
			}
		}

		// 获取组织机构
		if (!dataJson.isNull("orgList")) {
			arr = dataJson.getJSONArray("orgList");
			for (int i = 0; i < arr.length(); i++) {
				tmp = (JSONObject) arr.get(i);
				SearchBean searchBean = new SearchBean(
						SearchBean.TYPE_ORGANIZE_STRUCTURE, tmp);
				result.add(searchBean);
			}
		}

		return result;
	}

	public List<List<OstEntity>> search() {
		try {
			String response = parseResponse();
			List<List<OstEntity>> data = parseResult(response);
			return data;
		} catch (ParseException e) {
			LogX.e(tag, e.toString());
		} catch (JSONException e) {
			LogX.e(tag, e.toString());
		} catch (Exception e) {
			LogX.e(tag, e.toString());
		}
		// Reached only after an exception was logged, so null signals failure while an empty list
		// means no matches.
		return null;
	}

	/**
	 * 第三方组件搜索集成
	 */
	public List<SearchBean> search2() {
		// Same flow as search(), but the text is parsed by parseResult2 into the flat SearchBean
		// list.
		try {
			String response = parseResponse();
			List<SearchBean> data = parseResult2(response);
			return data;
		} catch (ParseException e) {
			LogX.e(tag, e.toString());
		} catch (JSONException e) {
			LogX.e(tag, e.toString());
		} catch (Exception e) {
			LogX.e(tag, e.toString());
		}
		return null;
	}
}
