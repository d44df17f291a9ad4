/*
 * Shows a public account's message history and loads older pages on demand. onCreate takes the
 * account JID from the intent and fetches the first page through PaUtils using the current user's
 * JID. It records the published time of the last entry in endTime. Each footer refresh asks for
 * messages after endTime, appends them to mList, which the adapter also reads, and advances
 * endTime. When a page comes back empty, the list is marked as ended.
 */
package com.mivaro.snmessenger.publicaccount;

import android.content.Intent;
import android.os.Bundle;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SNBaseActivity;
import com.mivaro.snmessenger.friendcircle.ui.stateshow.CustomListView;
import com.mivaro.snmessenger.publicaccount.utils.PaUtils;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.UserUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 公众帐号历史消息主界面
 *
 */

public class PAHistoryMessageActivity extends SNBaseActivity {

    CustomListView hisMsgListView;

    final private String tag = "PAHistoryMessageActivity";

    String paJid;

    List<PaMsgEntity> mList; // listview的数据源

    String endTime;// 一个页面内的消息中最小时间，上拉刷新用。

    /**
     * Set by the refresh callbacks; true for a header pull, false for a footer load.
     */
    boolean isPullDown = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pa_msg_history);
        Intent intent = getIntent();
        if (null != intent) {
            // 公众帐号id
            paJid = intent.getStringExtra("com.mivaro.saas.snmessenger.intent.extra.PA_JID");
        }
        hisMsgListView = (CustomListView) findViewById(R.id.history_msg);
        hisMsgListView.setOnRefreshListener(new RefreshListenerOfList(this));
        hisMsgListView.onFooterRefreshComplete();

        // 将公众帐号的历史消息添加入list数据源
        mList = PaUtils.getHisPubMsg(paJid, "2", UserUtils.currentUserJID());

        // With no history the list is replaced by an empty one, no adapter is set and endTime
        // stays null. The first non-empty footer load then creates the adapter.
        if (mList == null || mList.size() == 0) {
            mList = new ArrayList<>();
        } else {
            // The last element's published time becomes the paging cursor for the next footer
            // load.
            endTime = mList.get(mList.size() - 1).getPublished();
            hisMsgListView.setAdapter(new PAHisMsgAdapter(mList, this));
        }

    }

    /**
     * Handles the list's pull gestures. It keeps a reference to the activity so pages are appended
     * to the same mList the adapter shows.
     */
    class RefreshListenerOfList implements CustomListView.OnRefreshListener {
        final private PAHistoryMessageActivity activity;
        /**
         * Starts false and only ever becomes true, after a footer load returns no messages.
         */
        private boolean isListEnd;

        RefreshListenerOfList(PAHistoryMessageActivity activity) {
            this.activity = activity;
            isListEnd = false;
        }

        @Override
        public boolean isListEnd() {
            return isListEnd;
        }

        /**
         * Only records the gesture direction; no data is reloaded.
         */
        public void onHeaderRefresh() {
            LogX.d(tag, "onHeaderRefresh---->Begin!!!");
            LogX.d(tag, " flag++++++++++++++++++++++");
            isPullDown = true;
            LogX.d(tag, "onHeaderRefresh---->End!!!");
        }

        public void onFooterRefresh() {
            LogX.d(tag, "onFooterRefresh---->Begin!!!");
            isPullDown = false;
            // Fetches the page that follows endTime, which is null when onCreate found no history.
            List<PaMsgEntity> list = PaUtils.getHisPubMsg(paJid, endTime, "2",
                    UserUtils.currentUserJID());
            if (list != null && list.size() != 0) {
                // 下次上拉刷新除了当前页面内的最小时间
                endTime = list.get(list.size() - 1).getPublished();
                for (PaMsgEntity entity : list) {
                    activity.mList.add(entity);
                }
                // ListView wraps its adapter in a HeaderViewListAdapter once header or footer
                // views are added, so it is unwrapped to reach the real adapter.
                ListAdapter adapter = hisMsgListView.getAdapter();
                if (adapter instanceof HeaderViewListAdapter) {
                    adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
                }
                if (adapter instanceof BaseAdapter) {
                    ((BaseAdapter) adapter).notifyDataSetChanged();
                } else if (adapter == null) {
                    // First data arrival when onCreate left the list without an adapter.
                    hisMsgListView.setAdapter(new PAHisMsgAdapter(activity.mList, activity));
                }
            } else {
                isListEnd = true;
            }
            // Called on both branches so the footer leaves its loading state whether or not data
            // came back.
            hisMsgListView.onFooterRefreshComplete();

            LogX.d(tag, "onFooterRefresh---->End!!!");

        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }
}
