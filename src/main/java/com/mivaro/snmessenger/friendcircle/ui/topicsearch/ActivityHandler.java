/*
 * Receives the results of the background topic-loading threads on the fragment's handler and
 * applies them to the list view. The message's what code picks one of four cases, each a
 * TopicDetailFragment constant. A failure shows a network toast and ends any pending refresh. A
 * finished picture download rebinds the rows. A fetched list gets bound to the adapter. A finished
 * pull-up load rebinds from the local database.
 */
package com.mivaro.snmessenger.friendcircle.ui.topicsearch;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.database.operation.OperationTopic;
import com.mivaro.snmessenger.friendcircle.request.topic.TopicBean;

import java.lang.ref.WeakReference;
import java.util.List;

class ActivityHandler extends Handler {
    /**
     * Held weakly so queued messages do not keep a destroyed fragment alive; handleMessage drops
     * every message once the fragment has been collected.
     */
    protected final WeakReference<TopicDetailFragment> mActivity;


    ActivityHandler(TopicDetailFragment activity) {
        mActivity = new WeakReference<TopicDetailFragment>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        TopicDetailFragment topicDetailFragment = mActivity.get();
        if (topicDetailFragment == null) {
            return;
        }
        List<TopicBean> temp;
        switch (msg.what) {
            case TopicDetailFragment.GET_TOPIC_LIST_FAIL:
                Toast.makeText(topicDetailFragment.getActivity(), "亲~请检查网络连接！", Toast.LENGTH_SHORT).show();
                topicDetailFragment.lv.onFooterRefreshComplete();
                topicDetailFragment.lv.onHeaderRefreshComplete();
                break;
            case TopicDetailFragment.REFRESH_TOPIC_LIST_PIC:
                // The pictures' local paths are now stored per topic, so the rows are reread from
                // the database and bound with false, which keeps the adapter from starting another
                // picture download.
                com.mivaro.snmessenger.database.operation.OperationTopic mOo = com.mivaro.snmessenger.database.operation.OperationTopic
                        .newInstance(SnApp.getAppContext());
                temp = mOo.getAllTopicOfId(topicDetailFragment.classifyId);
                topicDetailFragment.adapter.bindData(temp, false);
                topicDetailFragment.adapter.notifyDataSetChanged();
                break;

            case TopicDetailFragment.REFRESH_TOPIC_LIST:
                temp = (List<TopicBean>) msg.obj;
                // A null list falls back to the topics already stored for classifyId; in both
                // branches the progress bar then gives way to the list.
                if (temp != null) {
                    topicDetailFragment.adapter.bindData(temp);
                    topicDetailFragment.adapter.notifyDataSetChanged();
                } else {
                    topicDetailFragment.adapter.bindData(topicDetailFragment.getData2());
                    topicDetailFragment.adapter.notifyDataSetChanged();
                }
                topicDetailFragment.progressBar.setVisibility(View.GONE);
                topicDetailFragment.lv.setVisibility(View.VISIBLE);

                break;
            case TopicDetailFragment.GET_TOPIC_FROM_SERVER_PULLUP:
                topicDetailFragment.lv.onFooterRefreshComplete();
                topicDetailFragment.lv.onHeaderRefreshComplete();

                // Ignores msg.obj and rebinds from the local database after both refresh
                // indicators are stopped.
                topicDetailFragment.adapter.bindData(OperationTopic.newInstance(SnApp.getAppContext())
                        .getAllTopicOfId(topicDetailFragment.classifyId));
                topicDetailFragment.adapter.notifyDataSetChanged();

                break;
        }

    }

}
