/*
 * Loads one page of topics for a classification and keeps the local topic table in step.
 * getTopicListById requests the page and passes the reply to parseResult, which builds TopicBean
 * objects from data.topics. Page 1 replaces the stored topics of the classification in one call,
 * while later pages insert rows one by one except in classifications "1" and "2". A classification
 * whose topicCount rounds to zero pages has its stored rows deleted. A list is returned only for a
 * code-0 reply with a topics array; every other outcome gives null.
 */
package com.mivaro.snmessenger.http;

import android.text.TextUtils;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.ServerInterface;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.database.operation.OperationTopic;
import com.mivaro.snmessenger.friendcircle.request.topic.TopicBean;
import com.mivaro.snmessenger.util.LogX;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据分类获取话题列表
 * 
 */
public class TopicListRequestById extends HttpTemplate {
    /**
     * count and page are kept as text so they can be sent as form values and compared against "1"
     * in parseResult.
     */
    private String classifyId, count, page;

    public TopicListRequestById(String classifyId, int count, int page) {
        this.classifyId = classifyId;
        this.count = String.valueOf(count);
        this.page =  String.valueOf(page); 
    }

    @Override
    protected String getServerUrl() {
        return ServerInterface.GET_TOPIC_LIST_BY_ID;
    }

    public List<TopicBean> getTopicListById() {

        try {
            String responseData = getResponse(getServerUrl());
            // A null reply returns null without parsing, and any exception, checked or not, is
            // logged and also gives null.
            if (responseData != null) {
                List<TopicBean> topics = parseResult(responseData);
                return topics;
            }
        } catch (Exception e) {
            LogX.e("", "", e);
        }
        return null;
    }

    public List<TopicBean> parseResult(String result) {
        JSONObject datajsonObject = new JSONObject();
		List<TopicBean> topics = new ArrayList<TopicBean>();
        try {
            JSONObject mainjsonObject = new JSONObject(result);
            int code = mainjsonObject.getInt("code");
            if (code == 0) {

                datajsonObject = mainjsonObject.getJSONObject("data");
                int topicsCount = datajsonObject.getInt("topicCount");//需要显示话题的总个数..etc.105->6页
                // Ceiling division by a page size of 20: 40 gives 59 / 20 = 2, 41 gives 3, and 0
                // gives 0. maxPage is only used to detect a classification with no topics.
                int maxPage = (topicsCount + 19 )/20;
                String datastr = datajsonObject.getString("topics");
                // getString turns a JSON null into the text "null", so this branch handles a reply
                // without a topics array. Stored topics are deleted only when maxPage is also 0;
                // otherwise nothing changes and null is returned.
                if (TextUtils.equals(datastr, "null")) {				   
					if (maxPage == 0) {//分类下没有话题了
						OperationTopic.newInstance(SnApp.getAppContext()).deleteAllTopicItem(classifyId);
	                }
                } else {
                	JSONArray array = datajsonObject.getJSONArray("topics");
                    int arrayLeng = array.length();
					for (int i = 0; i < arrayLeng; i++) {
                        JSONObject topicJsonObject = array.getJSONObject(i);
                        String id = topicJsonObject.getString("id");
                        String name = topicJsonObject.getString("name");
                        String topicPic = topicJsonObject.getString("topicPic");
                        String avatar = topicJsonObject.getString("avatar");
                        String partakeNum = topicJsonObject.getString("partakeNum");
                        TopicBean topicBean = new TopicBean(classifyId, id, name, topicPic, avatar, partakeNum, null);
                        // Per-row inserts run only on pages after the first and outside
                        // classifications "1" and "2". The position passed is the index plus 20,
                        // so the third topic on page 2 gets 22.
                        if (!TextUtils.equals(page, "1") && !TextUtils.equals(classifyId, "1") && !TextUtils.equals(classifyId, "2")) {
                        	OperationTopic.newInstance(SnApp.getAppContext()).insertTopicItem(topicBean, classifyId, i + 20);// INSERT_TOPIC                     	
						}
                        topics.add(topicBean);
                    }
                    // Page 1 writes all its topics in one updateInsertTopic call after the loop,
                    // and only when the page had at least one topic, so an empty first page leaves
                    // stored rows untouched.
                    if (topics.size() != 0 && TextUtils.equals(page, "1")) {//1全量更新
						OperationTopic.newInstance(SnApp.getAppContext()).updateInsertTopic(topics, classifyId);
                    }
                    return topics;
                    
                }
            } else if (code == 490) {
                // A 490 code shows the permission-denied toast and falls through to the null
                // return.
                toastOnMainLooper(R.string.funcion_permission_denied);
            }
        } catch (JSONException e) {
            LogX.e(TAG, "" + e.getMessage());
        }
        return null;
    }

    @Override
    protected List<NameValuePair> setParameters() {
        List<NameValuePair> result = new ArrayList<NameValuePair>();
        result.add(new BasicNameValuePair("classifyId", classifyId));
        result.add(new BasicNameValuePair("count", count));
        result.add(new BasicNameValuePair("page", page)); // 页数
        return result;
    }
}
