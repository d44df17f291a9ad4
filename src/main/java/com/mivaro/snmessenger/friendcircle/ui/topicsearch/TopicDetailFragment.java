/*
 * Shows the topics of one classify id as a list, first from the local topic database and then
 * refreshed from the server. The lifecycle sets things up in order. onAttach keeps the host
 * activity weakly, and onCreate reads the arguments and binds the stored topics to the adapter.
 * onCreateView finds the progress bar. onActivityCreated attaches the adapter, chooses between
 * spinner and list, and starts RequestTopicList. Worker threads report back through
 * topicBeanListHandler with the message codes declared here. A tapped row either opens that topic
 * or, in select mode, returns it as the host's result.
 */
package com.mivaro.snmessenger.friendcircle.ui.topicsearch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.database.operation.OperationTopic;
import com.mivaro.snmessenger.friendcircle.request.topic.TopicBean;
import com.mivaro.snmessenger.friendcircle.ui.stateshow.CustomListView;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 根据话题分类显示分类下的话题列表
 */
public class TopicDetailFragment extends ListFragment {
    /**
     * Taken from the index argument, 0 when absent, and returned by getShownIndex.
     */
    private int mIndex = 0;

    String classifyId = null;
    WeakReference<TopicMainActivity> searchTopicActivity = null;
    /**
     * Created with the fragment, so this Handler binds to the Looper of the thread that constructs
     * it; ActivityHandler keeps only a weak reference back.
     */
    final Handler topicBeanListHandler = new ActivityHandler(this);
    TopicDetailsListAdapter adapter;
    /**
     * The server page to request next, recomputed by each new RequestTopicList from the stored
     * topic count.
     */
    int mPage = 1;
    /**
     * Set by a footer pull so RequestTopicList reports its result as GET_TOPIC_FROM_SERVER_PULLUP;
     * the worker clears it again.
     */
    boolean isPullRefresh = false;

    CustomListView lv;
    ProgressBar progressBar;
    public static final int GET_TOPIC_LIST_COMPLETE = 3002;
    public static final int GET_DYNAMIC_FROM_SERVER_PULLUP = 3003;
    public static final int REFRESH_TOPIC_LIST_PIC = 3004; // 重新从数据库中请求话题图片
    public static final int REFRESH_TOPIC_LIST = 3005; // 重新调用接口刷新最新话题列表
    public static final int GET_TOPIC_LIST_FAIL = 3001;
    public static final int GET_TOPIC_FROM_SERVER_PULLUP = 3006; // 重新调用接口获取话题列表

    public static TopicDetailFragment newInstance(Bundle bundle) {
        int index = bundle.getInt("index", 0);
        return newInstance(bundle.getString("classifyId"), index);
    }

    public static TopicDetailFragment newInstance(String classifyId, int index) {
        TopicDetailFragment f = new TopicDetailFragment();
        // Supply index input as an argument.
        Bundle args = new Bundle();
        args.putInt("index", index);
        args.putString("classifyId", classifyId);
        f.setArguments(args);

        return f;
    }

    /**
     * Reread from the database on each call, so every caller sees the topics stored for classifyId
     * at that moment.
     */
    public List<TopicBean> getData2() {
        return OperationTopic.newInstance(SnApp.getAppContext()).getAllTopicOfId(classifyId);
    }


    public int getShownIndex() {
        return mIndex;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        lv = (CustomListView) getListView();
        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        setListAdapter(adapter);

        Runnable imageLoader = new RequestTopicList(this);
        Thread thread = new Thread(imageLoader);
        final TopicMainActivity topicmainActivity = searchTopicActivity.get();
        if (topicmainActivity != null) {
            // With the host present and nothing stored yet, the spinner shows until
            // REFRESH_TOPIC_LIST arrives; otherwise the stored rows show at once while the fetch
            // runs.
            if (getData2() == null || getData2().isEmpty()) {
                progressBar.setVisibility(View.VISIBLE);
                lv.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.GONE);
                lv.setVisibility(View.VISIBLE);
            }
        } else {
            progressBar.setVisibility(View.GONE);
            lv.setVisibility(View.VISIBLE);
        }
        thread.start();

        refreshListener = new RefreshListenerOfList(this);
        lv.setOnRefreshListener(refreshListener);
        lv.onFooterRefreshComplete();
    }

    private RefreshListenerOfList refreshListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host is cast, so attaching to any other activity type throws ClassCastException.
        searchTopicActivity = new WeakReference<TopicMainActivity>((TopicMainActivity) activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mIndex = getArguments().getInt("index", 0);
        classifyId = getArguments().getString("classifyId");

        adapter = new TopicDetailsListAdapter(this);
        // Binding a non-empty stored list here also starts the background picture download.
        adapter.bindData(getData2());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.topic_details, null);
        progressBar = (ProgressBar) v.findViewById(R.id.progress_topic_list);
        return v;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        List<TopicBean> topicBeans = getData2();
        int count = topicBeans.size();
        // The tapped topic comes from a fresh database read, not from the adapter's list.
        TopicBean topicBean = topicBeans.get(position);
        OperationTopic.newInstance(searchTopicActivity.get()).deleteMoreTopicItem();
        final TopicMainActivity topicmainActivity = searchTopicActivity.get();
        // Outside select mode, or with the host gone, the topic opens in TopicListActivity with
        // its id, name, picture and classify id as extras; in select mode it becomes the host's
        // result and the host finishes.
        if (topicmainActivity == null || topicmainActivity.getModeSelectMode() == false) {
            Intent intent = new Intent();
            intent.setClass(SnApp.getAppContext(), TopicListActivity.class);
            intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.MSG_MODE", "mode_one_topic");
            intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_JID", String.valueOf(topicBean.getTopicId()));
            intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_NAME", topicBean.getTopicName());
            intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.PIC_URL", topicBean.getTopicPic());
            intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.CLASSIFY_ID", topicBean.getTopicClassifyId());
            startActivity(intent);
            adapter.notifyDataSetInvalidated();
        } else {
            TopicMainActivity.setResultItem(topicBean);
            topicmainActivity.setResult(Activity.RESULT_OK);
            topicmainActivity.finish();
        }
    }
}
