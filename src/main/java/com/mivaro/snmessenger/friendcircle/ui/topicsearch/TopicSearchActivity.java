/*
 * Searches topics by a typed key and shows the matches in a list. The search button starts a
 * background thread that asks for up to 20 topics. The result returns through SearchHandler on the
 * main thread, which refills mResults, redraws TopicAdapter and shows the empty view when nothing
 * came back. Tapping a row either hands the topic back to TopicMainActivity in selection mode,
 * which the launching intent sets, or opens that topic's feed in TopicListActivity. mResults is
 * shared by the handler, the adapter and the click handler, and all three run on the main thread.
 */
package com.mivaro.snmessenger.friendcircle.ui.topicsearch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SNBaseActivity;
import com.mivaro.snmessenger.friendcircle.request.topic.TopicBean;
import com.mivaro.snmessenger.http.SearchTopicByKey;
import com.mivaro.snmessenger.tools.IconText;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Searches topics by a key word (SEARCH_TOPPIC). A found topic opens its feed, or in selection
 * mode is handed back to TopicMainActivity as its result.
 */
public class TopicSearchActivity extends SNBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * Passed as the result count of every search request.
     */
    private static final int SEARCH_COUNT = 20;
    private static final int MSG_SEARCH_RESULT = 1;

    private boolean mIsSelectionMode = false;
    EditText mKeyInput;
    ProgressBar mProgress;
    TextView mEmptyView;
    final List<TopicBean> mResults = new ArrayList<TopicBean>();
    final TopicAdapter mAdapter = new TopicAdapter();
    /**
     * Created with the activity on the main thread, so results are handled there. Its weak
     * reference lets a search that ends after the screen is gone drop its result.
     */
    final Handler mHandler = new SearchHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_search);
        // Read once per creation; a missing extra means normal browsing.
        mIsSelectionMode = getIntent().getBooleanExtra(
                "com.mivaro.saas.snmessenger.intent.extra.SELECTION_MODE", false);
        IconText back = (IconText) findViewById(R.id.logo);
        back.setText(R.string.ttf_arrows1_left);
        back.setOnClickListener(this);
        ((TextView) findViewById(R.id.title_text)).setText(R.string.search_topic);
        mKeyInput = (EditText) findViewById(R.id.topic_search_key);
        findViewById(R.id.topic_search_button).setOnClickListener(this);
        mProgress = (ProgressBar) findViewById(R.id.topic_search_progress);
        mEmptyView = (TextView) findViewById(R.id.topic_search_empty);
        ListView list = (ListView) findViewById(R.id.topic_search_list);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.logo:
                finish();
                break;
            case R.id.topic_search_button:
                final String key = mKeyInput.getText().toString().trim();
                // A key that is blank after trimming starts no search and leaves the current
                // results on screen.
                if (!TextUtils.isEmpty(key)) {
                    mProgress.setVisibility(View.VISIBLE);
                    mEmptyView.setVisibility(View.GONE);
                    // Each press starts a new thread and none is cancelled. Every result replaces
                    // the list, so the last one to arrive stays shown.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            List<TopicBean> found = new SearchTopicByKey(key, SEARCH_COUNT, "1")
                                    .topicDetialsListRequest();
                            // Only the message, carrying the list or null, crosses to the main
                            // thread; the thread itself touches no views.
                            mHandler.obtainMessage(MSG_SEARCH_RESULT, found).sendToTarget();
                        }
                    }).start();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list has no header views, so the click position indexes mResults directly.
        TopicBean topic = mResults.get(position);
        if (mIsSelectionMode) {
            // The topic goes through a static on TopicMainActivity, not the result intent, so
            // RESULT_OK is the only signal the caller receives.
            TopicMainActivity.setResultItem(topic);
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            Intent intent = new Intent(this, TopicListActivity.class);
            intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.MSG_MODE", "mode_one_topic");
            intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_JID", topic.getTopicId());
            intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_NAME", topic.getTopicName());
            intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.PIC_URL", topic.getTopicPic());
            intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.CLASSIFY_ID", topic.getTopicClassifyId());
            startActivity(intent);
        }
    }

    /**
     * Shows a search result; a null list (failed request) shows as no result.
     */
    static class SearchHandler extends Handler {
        final WeakReference<TopicSearchActivity> mActivity;

        SearchHandler(TopicSearchActivity activity) {
            mActivity = new WeakReference<TopicSearchActivity>(activity);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            TopicSearchActivity activity = mActivity.get();
            // The activity may already be collected when a slow search finishes; the result is
            // then discarded.
            if (activity == null || msg.what != MSG_SEARCH_RESULT) {
                return;
            }
            activity.mProgress.setVisibility(View.GONE);
            // Clearing first makes each search replace the old results instead of appending to
            // them.
            activity.mResults.clear();
            if (msg.obj != null) {
                activity.mResults.addAll((List<TopicBean>) msg.obj);
            }
            activity.mAdapter.notifyDataSetChanged();
            // Shown both for a failed request (null) and for a search with zero matches.
            activity.mEmptyView.setVisibility(activity.mResults.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    class TopicAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mResults.size();
        }

        @Override
        public Object getItem(int position) {
            return mResults.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable across searches.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(TopicSearchActivity.this).inflate(R.layout.topics_list_item, null);
            }
            TopicBean topic = mResults.get(position);
            ((TextView) convertView.findViewById(R.id.topic_text)).setText("#" + topic.getTopicName() + "#");
            return convertView;
        }
    }
}
