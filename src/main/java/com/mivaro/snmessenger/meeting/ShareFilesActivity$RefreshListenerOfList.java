package com.mivaro.snmessenger.meeting;

import com.mivaro.snmessenger.friendcircle.ui.stateshow.CustomListView;
import com.mivaro.snmessenger.util.LogX;

/**
 * Sets isPullDown before each query so that QueryFileTask either resets to page 1 or advances to
 * the next page.
 */
class ShareFilesActivity$RefreshListenerOfList implements CustomListView.OnRefreshListener {
    final ShareFilesActivity activity;

    ShareFilesActivity$RefreshListenerOfList(ShareFilesActivity shareFileA) {
        activity = shareFileA;
    }

    @Override
    public void onFooterRefresh() {
        LogX.d(ShareFilesActivity.TAG, "onFooterRefresh---->Begin!!!");
        activity.isPullDown = false;
        activity.newQueryFileTask();
        LogX.d(ShareFilesActivity.TAG, "onFooterRefresh---->End!!!");
    }

    @Override
    public void onHeaderRefresh() {
        LogX.d(ShareFilesActivity.TAG, "onHeaderRefresh---->Begin!!!");
        activity.isPullDown = true;
        activity.newQueryFileTask();
        LogX.d(ShareFilesActivity.TAG, "onHeaderRefresh---->End!!!");
    }

    @Override
    public boolean isListEnd() {
        return false;
    }
}
