/*
 * Links the list's pull gestures to loading: a footer pull flags a pull refresh and fetches the
 * next page on a new thread, and a header pull only closes its indicator.
 */
package com.mivaro.snmessenger.friendcircle.ui.topicsearch;

import com.mivaro.snmessenger.friendcircle.ui.stateshow.CustomListView;

class RefreshListenerOfList implements CustomListView.OnRefreshListener {
    final TopicDetailFragment fragment;

    RefreshListenerOfList(TopicDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFooterRefresh() {
        fragment.isPullRefresh = true;
        Runnable request = new RequestTopicList(fragment);
        new Thread(request).start();
    }

    @Override
    public void onHeaderRefresh() {
        fragment.lv.onHeaderRefreshComplete();
    }

    @Override
    public boolean isListEnd() {
        return false;
    }

}
