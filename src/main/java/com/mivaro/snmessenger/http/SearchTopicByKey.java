/*
 * Searches topics by keyword. setParameters sends the key with the page size and page number,
 * topicDetialsListRequest runs the request, and parseResult turns a reply with code 0 into
 * TopicBean objects. A permission-denied code shows a toast instead of building a list.
 */
package com.mivaro.snmessenger.http;

import android.os.RemoteException;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.ServerInterface;
import com.mivaro.snmessenger.friendcircle.request.topic.TopicBean;
import com.mivaro.snmessenger.util.LogX;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据关键字搜索话题
 * @ClassName: SearchTopicByKey
 *
 */
public class SearchTopicByKey extends HttpTemplate {

	private String key = "";
    private String count = "";
    private String page = "";
    private final String tag = "SearchTopicByKey";
	
    public SearchTopicByKey(String key, int count, String page) {
        this.key = key;
        // count arrives as an int but is stored as text, like every other request field; page is
        // passed through as given.
        this.count = String.valueOf(count);
        this.page = page;
    }
	
	@Override
	protected String getServerUrl() {
		return ServerInterface.SEARCH_TOPPIC;
	}

	@Override
	protected List<NameValuePair> setParameters() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("keys", key));
        params.add(new BasicNameValuePair("count", count));//每页请求的个数
        params.add(new BasicNameValuePair("page", page));//从第几页开始
        return params;
	}
	
	/**
	 * Returns null when the response is null or any caught exception occurs. The status code is
	 * not checked, so any non-null body goes to parseResult.
	 */
	public List<TopicBean> topicDetialsListRequest() {
        List<TopicBean> nList = null;
        try {
        	String result = getResponse(getServerUrl());
            if (result != null) {
            	nList = parseResult(result);
            }
			
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return nList; 
	}
	/**
     * 解析话题搜索结果
     * @param result 网络请求得到的数据
     */
    public List<TopicBean> parseResult(String result) {
    	List<TopicBean> nList = null;
		try {
			JSONObject js = new JSONObject(result);
			// A missing or non-integer code throws JSONException, which is logged, and null is
			// returned.
			int code = js.getInt("code");
			switch (code) {
			case 0:
				// Each TopicBean gets id, name, topicPic, avatar and partakeNum, with null in its
				// first and last constructor slots. Example: topicCount 2 builds two beans from
				// items[0] and items[1]. Because nList is assigned before the loop, a
				// JSONException partway through returns the beans built so far.
				nList = new ArrayList<TopicBean>();
				JSONObject jsonObject = js.getJSONObject("data");
				JSONArray items = jsonObject.getJSONArray("topics");
				int keyCount = jsonObject.getInt("topicCount");
				// The loop count comes from topicCount, not from the length of the topics array.
				for(int i=0; i<keyCount; i++) {
					JSONObject obj = items.getJSONObject(i);
					String topicId = obj.getString("id");
					String name = obj.getString("name");
					String bgPic = obj.getString("topicPic");
					String bgAvatar = obj.getString("avatar");
					String partakeNum = obj.getString("partakeNum");
					nList.add(new TopicBean(null, topicId, name, bgPic, bgAvatar, partakeNum, null));
				}
				break;
			// Shows the permission-denied string through toastOnMainLooper and returns null; any
			// other code also returns null.
			case FUNCION_PERMISSION_DENIED:						//错误码
				toastOnMainLooper(R.string.funcion_permission_denied);
				break;
			}
		} catch (JSONException e) {
			LogX.e(tag, e.getMessage() + "");
		}
		return nList; 
    }

}
