/*
 * Tracks scrolling of a session's message list. On each scroll event it hides the unread counter
 * once the first unread row is visible, records the first visible message's timestamp and marks
 * visible messages as read. When scrolling stops it collects visible incoming burn-after-reading
 * messages that are neither video nor audio, not yet burned and without a running timer, and
 * starts a 30-second burn timer for them.
 */
package com.mivaro.snmessenger.session;

import android.graphics.Bitmap;
import android.widget.AbsListView;

import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.obj.MessageData.ContentTypeClass;
import com.mivaro.snmessenger.util.LogX;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OnScrollViewScroll implements AbsListView.OnScrollListener {

    private final String tag = "OnScrollViewScroll";

    /**
     * Kept across idle events; the contains check stops a message from being added twice.
     */
    private ArrayList<MessageData> msgDataListNeedToBurn = new ArrayList<MessageData>();

    /**
     * A weak reference, so the listener does not keep the activity alive; a cleared reference just
     * skips the unread-counter step.
     */
    private final WeakReference<SessionActivity> mContext;
    private final List<MessageData> mItemList;

    private BurnAfterReadingTimer barTimer;

    /**
     * Static, so it is shared by all instances and holds the value from the last scroll event.
     */
    public static long firstVisibleTimestamp = 0L;

    public OnScrollViewScroll(WeakReference<SessionActivity> context, HashMap<Integer, Bitmap> number, List<MessageData> itemList) {
        mContext = context;
        mItemList = itemList;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        SessionActivity activity = mContext.get();
        if (activity != null) {
            int unReadCount = activity.getNewUnreadMessageCount();
            if (unReadCount > 0) {
                // Unread messages are the last rows: with 50 rows and 3 unread, the first unread
                // row is 47; first visible 40 with 8 visible makes 47 the last visible row, so the
                // counter is hidden.
                int firstPosAfterHeader = totalItemCount - unReadCount;
                if (firstPosAfterHeader <= (firstVisibleItem + visibleItemCount - 1)) {
                    activity.hideUnreadCounter();
                }
            }
        }

        for (int i = 0; i < visibleItemCount; ++i) {
            MessageData data = null;
            synchronized (mItemList) {
                // An index outside the list gives null and ends the loop, so rows past the list's
                // end are skipped.
                if ((firstVisibleItem + i) < 0 || (firstVisibleItem + i) >= mItemList.size()) {
                    data = null;
                }
                else {
                    data = mItemList.get(firstVisibleItem + i);
                }
            }
            if (data == null) {
                break;
            }

            if (i == 0) {
                firstVisibleTimestamp = data.getTimestamp();
            }

            // A read mark is saved only when isBothLocalRead is false, which avoids a database
            // write on every scroll event. Only the read state is saved: the listed copy may be
            // older than the row, which the file viewer changes when it downloads.
            if (!data.isBothLocalRead())
                MessageData.updateRead(data.setRead());
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        switch (scrollState) {
        case SCROLL_STATE_FLING:
            break;
        case SCROLL_STATE_TOUCH_SCROLL:
            break;
        case SCROLL_STATE_IDLE:
            // Inclusive range of rows the list reports as visible, clamped to the item list below.
            int firstVisibleIndex = view.getFirstVisiblePosition();
            int lastVisibleIndex = view.getLastVisiblePosition();
            if (LogX.isLoggable()) {
                LogX.d(tag, "the first position" + firstVisibleIndex + "---" + lastVisibleIndex);
            }
            synchronized (mItemList) {
                for (int i = firstVisibleIndex; i < lastVisibleIndex + 1; i++) {
                    if (i < 0 || i >= mItemList.size()) {
                        continue;
                    }
                    MessageData data = mItemList.get(i);
                    ContentTypeClass cc = data.getContentTypeClass();
                    if (!data.isOutgoingMessage()) {
                        if (cc != ContentTypeClass.VIDEO && cc != ContentTypeClass.AUDIO) {
                            if (data.isMsgOfBAR() && !data.isBurned() && !msgDataListNeedToBurn.contains(data) && !data.isBurnTimerStart()) {
                                msgDataListNeedToBurn.add(data);
                            }
                        }
                    }
                }
            }

            // The timer is started with the whole collected list each time the list goes idle and
            // the list is not empty.
            if (msgDataListNeedToBurn.size() != 0) {
                BurnAfterReadingTimer.startTimerAndUpdateDB(30000L, msgDataListNeedToBurn);
                LogX.d("BAR", "---begin timer---");
            }

            break;
        }
    }
}
