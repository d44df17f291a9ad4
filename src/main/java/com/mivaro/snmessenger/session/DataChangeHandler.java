/*
 * Keeps the chat list in step with stored messages on the given looper. Message 11 sends a picked
 * contact card, and 1204 and 1205 reload or just redraw. A database-change notice merges the
 * newest stored messages into mListDATA, and any other code finishes a pull-to-refresh load. The
 * merge inserts unseen, non-hidden messages at a timestamp-ordered spot, counts unread incoming
 * ones for auto-scroll, and starts burn timers. List edits made directly here hold the list's
 * monitor.
 */
package com.mivaro.snmessenger.session;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mivaro.snmessenger.contacts.SelectContactsActivity;
import com.mivaro.snmessenger.model.FriendItem;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.obj.MessageDataContentObserver;
import com.mivaro.snmessenger.util.LogX;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

class DataChangeHandler extends Handler {
    private static final String TAG = "SessionActivity";

    /**
     * Held strongly, unlike mActivity; the default branch reads mListDATA through this reference
     * while the rest uses the weakly held activity.
     */
    final SessionActivity sessionActivity;
    protected final WeakReference<SessionActivity> mActivity;

    DataChangeHandler(SessionActivity sessionActivity, SessionActivity activity, Looper looper) {
        super(looper);
        this.sessionActivity = sessionActivity;
        this.mActivity = new WeakReference<SessionActivity>(activity);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void handleMessage(Message msg) {
        SessionActivity activity = mActivity.get();
        if (activity != null) {
            switch (msg.what) {
                case 11:
                    // Sends the contact waiting from the contact picker as a card; a null result
                    // means there is nothing to send.
                    FriendItem peo = SelectContactsActivity.popPeople();
                    if (peo != null) {
                        activity.toSendVcard(peo);
                    }
                    break;
                case 1204:
                    activity.loadData(0, ((Long) msg.obj).longValue());
                    activity.mChatAdpater.notifyDataSetChanged();
                    break;
                case 1205:
                    activity.mChatAdpater.notifyDataSetChanged();
                    break;
                case MessageDataContentObserver.DB_HAS_CHANGED: {
                    LogX.d(TAG, "LinXiaoMei--------------------------DB_HSA CHANGED");

                    /*-- 本次更新数据库最近的12条消息 --*/
                    List<MessageData> msgList = MessageData.getSession(activity.mSessionId,
                            12,
                            0, false, false);

                    // Set once any message is inserted, so the adapter redraws once after the loop
                    // instead of once per message.
                    boolean needNotifyDatasetChanged = false;
                    int unReadCount = 0;

                    synchronized (activity.mListDATA) {

                        /*-- 对最近记录进行遍历，确定是否将其插入到mListDATA --*/
                        int msgListI = msgList.size() - 1;
                        for (; msgListI >= 0; --msgListI) {
                            MessageData md = msgList.get(msgListI);
                            if (md.isMsgHidden()) {
                                continue;
                            }

                            long msgtimestamp = md.getTimestamp();
                            // Messages already present, matched by id, are skipped, so a repeated
                            // change notice adds no duplicates.
                            if (activity.mListDATA.containsKey(md.getId())) {
                                continue;
                            }

                            /**
                             * 寻找插入位置 (消息插入将按照时间戳进行排序)
                             * 时间戳无效(不大于10000, 即1970年附近)的已有消息不参与比较,
                             * 若未找到合适位置则插入到第一条, 不丢弃
                             */
                            int i = activity.mListDATA.size() - 1;
                            // Stays 0 when no valid earlier-or-equal entry exists. For example,
                            // with timestamps 100000, 200000 and 300000, a new 250000 stops at
                            // index 1 and goes to position 2. A new 50000 matches nothing and goes
                            // to 0.
                            int insertPos = 0;
                            for (; i >= 0; --i) {
                                long tmp = activity.mListDATA.get(i).getTimestamp();
                                /* 当前消息时间不早于已有消息, 且已有消息时间戳有效 */
                                if ((msgtimestamp >= tmp) && (tmp > 10000)) {
                                    insertPos = i + 1;
                                    break;
                                }
                            }

                            activity.mListDATA.add(insertPos, md.getId(), md);
                            needNotifyDatasetChanged = true;

                            /* 统计收到的未读消息(不含系统消息) */
                            if (md.getDirection() == MessageData.Direction.INCOMING
                                    && !md.isBothLocalRead() && !md.isSystemMessage()) {
                                // Drives the auto-scroll below; outgoing, already-read and system
                                // messages are not counted.
                                ++unReadCount;

                                LogX.d(TAG, "LinXiaoMei--------------------------DB_HSA CHANGED" + md.getMessageBody());
                            }

                            /*-- 如果是可识别的阅后即焚消息 --*/
                            if (md.getDirection() == MessageData.Direction.INCOMING
                                    && md.isMsgOfBAR() && !md.isBurned()) {

                                // The first-message dialog shows only while mIsFirstBarflag is
                                // false, and the flag is set before showing it, so it appears once
                                // per activity.
                                if (!activity.mIsFirstBarflag) {
                                    SessionTools.setFirstBarMsgFlag();

                                    activity.mIsFirstBarflag = true;
                                    activity.showFirstBarMsgDialog();
                                    SessionTools.setDialogShowFlag();
                                }

                                LogX.d(TAG, "LinXiaoMei--------------------------DB_HSA CHANGED" + md.getMessageBody());
                                /*
                                * 语音和视频消息不在此启动焚毁计时
                                */
                                if ((md.getContentTypeClass() != MessageData.ContentTypeClass.AUDIO)
                                        && (md.getContentTypeClass() != MessageData.ContentTypeClass.VIDEO)) {
                                    // Messages whose timer is already marked as started are
                                    // skipped, so startTimerAndUpdateDB is called only for the
                                    // rest, each in its own one-element list.
                                    if (!md.isBurnTimerStart()) {
                                        List<MessageData> l2BurnList = new ArrayList<MessageData>();
                                        l2BurnList.add(md);
                                        BurnAfterReadingTimer.startTimerAndUpdateDB(
                                                30000L, l2BurnList);
                                        LogX.d("BAR","---begin timer---");
                                    }
                                }
                            }
                        } //end for
                    }

                    if (needNotifyDatasetChanged) {
                        activity.mChatAdpater.notifyDataSetChanged();
                        // Scrolls only when unread incoming messages arrived, passing their count.
                        if (unReadCount > 0) {
                            activity.listViewAutoBottom(unReadCount);
                        }
                    }

                    activity.setJumpUnreadClicker();
                    break;
                }
                default: {
                    LogX.d(TAG, "Load Data");
                    int orig_cnt = 0;
                    synchronized (sessionActivity.mListDATA) {
                        if (sessionActivity.mListDATA == null) {
                            orig_cnt = 0;
                        } else {
                            orig_cnt = sessionActivity.mListDATA.size();
                        }
                    }
                    // A message whose arg1 is not 1 only ends the refresh spinner below.
                    boolean updatesomething = (msg.arg1 == 1);
                    boolean isLimited = (msg.arg2 == 12);
                    //msg.arg1 == 1 时加载数据并刷新
                    //msg.arg2 == 12 时只保留最近12条
                    if (updatesomething) {
                        // One less than the current row count, floored at 0: 20 rows give 19, and
                        // an empty list gives 0.
                        int offet = Math.max(0, orig_cnt - 1);
                        activity.loadData(offet);
                        int listViewDataCount = 0;
                        int firstVisiblePosition = 0;
                        int removeCount = 0;
                        if (isLimited) {
                            //remove some data.
                            synchronized (activity.mListDATA) {
                                // Drops entries from the front until 12 remain, counting removals
                                // for the selection math below.
                                while (activity.mListDATA.size() > 12) {
                                    activity.mListDATA.remove(0);
                                    removeCount++;
                                }
                            }
                        }
                        synchronized (sessionActivity.mListDATA) {
                            listViewDataCount = activity.mListDATA.size();
                        }

                        firstVisiblePosition = activity.mListView.getFirstVisiblePosition();

                        activity.mChatAdpater.notifyDataSetChanged();
                        // Shifts the selection by the net change in row count. With 20 rows
                        // before, 35 after and none removed, it moves by 15. With 40 after,
                        // trimmed to 12 (28 removed), 12 − (20 − 28) moves it by 20.
                        activity.mListView.setSelection(firstVisiblePosition + listViewDataCount - (orig_cnt - removeCount));

                    }

                    // Runs for every default-branch message, so the spinner stops even when
                    // nothing was loaded.
                    activity.mSwipeLayout.setRefreshing(false);
                    activity.mSwipeLayout.setTag(false);
                }
                break;
            }
        }
    }
}
