/*
 * Fetches one page of topics for the fragment's classify id from the server on a background
 * thread, with a page size of 20, and posts the list to the fragment's handler. A pull-up load
 * gets GET_TOPIC_FROM_SERVER_PULLUP and resets isPullRefresh; other loads get REFRESH_TOPIC_LIST.
 * A failed request is only printed and posts nothing. In both cases the host activity's dialog is
 * dismissed if one is present.
 */
package com.mivaro.snmessenger.friendcircle.ui.topicsearch;

import android.os.Message;

import com.mivaro.snmessenger.friendcircle.request.topic.TopicBean;
import com.mivaro.snmessenger.http.TopicListRequestById;

import java.lang.ref.WeakReference;
import java.util.List;


/**
 * 向web端请求topic话题列表
 */
public class RequestTopicList implements Runnable {

    private TopicListRequestById topicListRequest = null;
    private final WeakReference<TopicDetailFragment> mContext;
    private TopicDetailFragment topicDetailFragment;

    public RequestTopicList(TopicDetailFragment fragment) {
        super();
        this.mContext = new WeakReference<TopicDetailFragment>(fragment);
        // Runs on the calling thread and picks the page after the stored topics: 45 stored topics
        // give 45 / 20 + 1 = page 3.
        fragment.mPage = fragment.getData2().size() / 20 + 1;

    }

    public void run() {
        List<TopicBean> topicBeans = null;
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        topicDetailFragment = mContext.get();
        topicListRequest = new TopicListRequestById(topicDetailFragment.classifyId, 20, topicDetailFragment.mPage);
        try {
            topicBeans = topicListRequest.getTopicListById();
            Message msg = topicDetailFragment.topicBeanListHandler.obtainMessage();
            msg.obj = topicBeans;
            if (topicDetailFragment.isPullRefresh) {
                msg.what = TopicDetailFragment.GET_TOPIC_FROM_SERVER_PULLUP;
                topicDetailFragment.isPullRefresh = false;
            } else {
                msg.what = TopicDetailFragment.REFRESH_TOPIC_LIST;
            }
            topicDetailFragment.topicBeanListHandler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final TopicMainActivity topicmainActivity = topicDetailFragment.searchTopicActivity.get();
        if (topicmainActivity != null) {
            if (topicmainActivity.mDialog != null) {
                topicmainActivity.mDialog.dismiss();
            }

        }
    }
}
