/*
 * Runs feed (dynamic state) work on one process-wide background HandlerThread: deleting local
 * items, fetching a notification count, and checking whether the server has a post newer than the
 * local database. Public static methods post runnables to the shared handler, so queued jobs run
 * one at a time in post order. The two pull methods keep the pending runnable in a field and skip
 * posting while it is set; each runnable clears its field when it ends. A Timer can re-post the
 * item pull every ten minutes. The notification count is kept in memory and in a SharedPreferences
 * file keyed by the current user JID, and the JID of a friend with a new post is held under its
 * own lock.
 */
package com.mivaro.snmessenger.friendcircle;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;

import com.mivaro.imengine.util.StringUtils;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.database.operation.OperationDynamicState;
import com.mivaro.snmessenger.database.operation.OperationUser;
import com.mivaro.snmessenger.friendcircle.ui.stateshow.DynamicStateItem;
import com.mivaro.snmessenger.functionmanager.FunctionManager;
import com.mivaro.snmessenger.http.GetDynamicStateList;
import com.mivaro.snmessenger.http.NotificationCountsRequest;
import com.mivaro.snmessenger.util.FriendUtils;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.UserUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class DynamicManager {

    private static final String TAG = "DynamicManager";
    private static final HandlerThread sHandlerThread;
    private static final Handler sHandler;
    private static final String DATA_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String DYNAMIC_NOTIFY_FILE = "notify";
    /**
     * 10 * 60 * 1000 = 600000 ms, i.e. ten minutes between timer-driven pulls.
     */
    private static final int PULL_DYNAMIC_ITEMS_TIMER_PERIOD = 10 * 60 * 1000;

    static {
        // The thread must be started before getLooper is called, because getLooper returns null
        // for a thread that was never started.
        sHandlerThread = new HandlerThread("DynamicManager Handler");
        sHandlerThread.start();
        sHandler = new Handler(sHandlerThread.getLooper());
    }

    /**
     * Built eagerly at class load, so the field initializers below read the app context and the
     * current user JID at that moment.
     */
    static DynamicManager sInstance = new DynamicManager();

    /**
     * Non-null from the moment the job is posted until it finishes; pullDynamicItemNotification
     * uses it to skip duplicate posts.
     */
    Runnable mPullDynamicItemNotificationRunnable;
    Runnable mPullDynamicItemsRunnable;
    private String mFriendJid = null;
    private Timer mTimer = null;
    private Object mDynamicJidLock = new Object();
    private Object mDynamicNotifyNumLock = new Object();
    /**
     * Loaded once, when the singleton is built, for whichever user is current then; it defaults to
     * 0 if nothing was stored.
     */
    private int mDynamicNotifyNum = SnApp.getAppContext().getSharedPreferences(DYNAMIC_NOTIFY_FILE, Context
            .MODE_PRIVATE).getInt(UserUtils.currentUserJID(), 0);

    private DynamicManager() {
    }

    /**
     * Returns at once; the deletion runs later on the handler thread, and the caller's list is
     * stored as-is until then.
     */
    public static void deleteDynamicStateItems(List<String> deleteIds) {
        DeleteDynamicStateItemsRunnable deleteDynamicStateItemsRunnable = new
                DeleteDynamicStateItemsRunnable(Objects.requireNonNull(sInstance), deleteIds);
        sHandler.post(deleteDynamicStateItemsRunnable);
    }

    public static String getNewDynamicJid() {
        synchronized (sInstance.mDynamicJidLock) {
            return sInstance.mFriendJid;
        }
    }

    public static int getNotifyNum() {
        synchronized (sInstance.mDynamicNotifyNumLock) {
            return sInstance.mDynamicNotifyNum;
        }
    }

    /**
     * A call made while an earlier job is still queued or running is dropped, because the field is
     * cleared only at the end of that job's run.
     */
    public static void pullDynamicItemNotification() {
        if (sInstance.mPullDynamicItemNotificationRunnable == null) {
            sInstance.mPullDynamicItemNotificationRunnable =
                    new PullDynamicItemNotificationRunnable(Objects.requireNonNull(sInstance));
            sHandler.post(sInstance.mPullDynamicItemNotificationRunnable);
        }
    }

    /**
     * Called directly and by the repeating timer; with the same guard as above, at most one item
     * pull is pending at a time.
     */
    public static void pullDynamicItems() {
        if (sInstance.mPullDynamicItemsRunnable == null) {
            sInstance.mPullDynamicItemsRunnable = new PullDynamicItemsRunnable(Objects.requireNonNull(sInstance));
            sHandler.post(sInstance.mPullDynamicItemsRunnable);
        }
    }

    /**
     * Written by notifyNewDynamic with a friend's JID when a newer post is found, and with null
     * otherwise.
     */
    public static void setNewDynamicJid(String friendJid) {
        synchronized (sInstance.mDynamicJidLock) {
            sInstance.mFriendJid = friendJid;
        }
    }

    /**
     * The preference is written only when the value changes. apply() persists it asynchronously,
     * while the in-memory value is updated at once under the lock.
     */
    public static void setNotifyNum(int num) {
        synchronized (sInstance.mDynamicNotifyNumLock) {
            if (sInstance.mDynamicNotifyNum != num) {
                Context context = SnApp.getAppContext();
                SharedPreferences sharedPref = context.getSharedPreferences(DYNAMIC_NOTIFY_FILE, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putInt(UserUtils.currentUserJID(), num);
                editor.apply();
                sInstance.mDynamicNotifyNum = num;
            }
        }
    }

    /**
     * Does nothing unless login is OK. Any existing timer is cancelled first, so only one timer
     * from this method is active. With an initial delay of 0 the first pull is posted at once,
     * then every ten minutes; the timer thread only posts to the handler.
     */
    public static void startPullDynamicItemsRepeatedTimer() {
        if (!SnApp.getApplication().isLoginOK()) {
            return;
        }
        if (sInstance.mTimer != null) {
            stopPullDynamicItemsRepeatedTimer();
        }

        sInstance.mTimer = new Timer();
        sInstance.mTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                DynamicManager.pullDynamicItems();
            }
        }, 0, PULL_DYNAMIC_ITEMS_TIMER_PERIOD);
    }

    /**
     * A cancelled Timer cannot schedule new tasks, so the field is nulled and the next start
     * creates a fresh Timer.
     */
    public static void stopPullDynamicItemsRepeatedTimer() {
        if (sInstance.mTimer != null) {
            sInstance.mTimer.cancel();
            sInstance.mTimer.purge();
            sInstance.mTimer = null;
        }
    }

    static class DeleteDynamicStateItemsRunnable implements Runnable {
        final DynamicManager manager;
        private final List<String> mDeleteIds;

        DeleteDynamicStateItemsRunnable(DynamicManager manager, List<String> deleteIds) {
            this.manager = manager;
            mDeleteIds = deleteIds;
        }

        @Override
        public void run() {
            // This changes the priority of the shared handler thread, and the lower priority stays
            // in effect for the jobs that run after this one.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            for (int i = 0; i < mDeleteIds.size(); i++) {
                LogX.d(TAG, "Delete dynamic state Items, id:" + mDeleteIds.get(i));
            }
            // The full item list is read before and after the delete only so that sizes and create
            // times can be logged.
            List<DynamicStateItem> dynamicStateItems =
                    OperationDynamicState.getInstance(SnApp.getAppContext()).getAllDynamicStateItems();
            LogX.d(TAG, "before size:" + dynamicStateItems.size());
            for (int i = 0; i < dynamicStateItems.size(); i++) {
                LogX.d(TAG, "before create time:" + dynamicStateItems.get(i).getCreateTime());
            }
            OperationDynamicState.getInstance(SnApp.getAppContext()).deleteSomeItems(mDeleteIds, 0);
            dynamicStateItems =
                    OperationDynamicState.getInstance(SnApp.getAppContext()).getAllDynamicStateItems();
            LogX.d(TAG, "after size:" + dynamicStateItems.size());
            for (int i = 0; i < dynamicStateItems.size(); i++) {
                LogX.d(TAG, "after create time:" + dynamicStateItems.get(i).getCreateTime());
            }
        }
    }

    static class PullDynamicItemNotificationRunnable implements Runnable {
        final DynamicManager manager;

        PullDynamicItemNotificationRunnable(DynamicManager manager) {
            this.manager = manager;
        }

        @Override
        public void run() {
            // When the feature is disabled nothing is fetched, but the pending field is still
            // cleared at the end.
            if (FunctionManager.getInstance().isEnterpriseMicroblogEnabled()) {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                try {

                    NotificationCountsRequest requestMessage = new NotificationCountsRequest();
                    // A blocking network call on the handler thread; if it throws, neither the
                    // stored count nor the broadcast is updated.
                    int count = requestMessage.getNotification();
                    // kept for the feed's notice badge (getNotifyNum)
                    setNotifyNum(count);
                    // The count is broadcast under the extra "size".
                    Intent intentSearch = new Intent("com.mivaro.saas.IM.intent.DYNAMIC_COUNT");
                    intentSearch.putExtra("size", count);
                    SnApp.getApplication().sendBroadcast(intentSearch);

                } catch (Exception e) {
                    if (LogX.isLoggable()) {
                        LogX.e(TAG, e.toString());
                    }
                }
            }
            // Reached on success, on a caught exception and when the feature is disabled, so a
            // later call can post again.
            sInstance.mPullDynamicItemNotificationRunnable = null;
        }
    }

    static class PullDynamicItemsRunnable implements Runnable {
        final DynamicManager manager;

        PullDynamicItemsRunnable(DynamicManager manager) {
            this.manager = manager;
        }

        /**
         * time2是否在time1之后
         */
        private boolean isAfter(String time2, String time1) {
            boolean isAfter = false;
            try {
                // A new formatter is created on each call instead of sharing one instance. Only
                // the first 19 characters, the length of the pattern, are parsed, so any longer
                // suffix is ignored.
                SimpleDateFormat sdf = new SimpleDateFormat(DATA_FORMAT);

                // A string shorter than 19 characters throws StringIndexOutOfBoundsException. That
                // is not a ParseException, so it reaches the catch in run.
                Date date2 = sdf.parse(time2.substring(0, 19));
                Date date1 = sdf.parse(time1.substring(0, 19));

                // The result is true only if time2 is strictly later; equal times, or a parse
                // failure, give false.
                isAfter = date2.compareTo(date1) > 0;
            } catch (ParseException e) {
                LogX.e(TAG, "[SYS] " + e.getMessage());
            }

            return isAfter;
        }

        /**
         * 根据jid判断是否需要通知有新动态更新
         */
        private void notifyNewDynamic(final String jid) {
            // Broadcasts only if the JID belongs to a friend, is non-empty and is not the current
            // user's own name; otherwise the stored JID is reset. When run finds no update it
            // passes "", which takes the reset branch.
            if (FriendUtils.isAlreadyFriend(Utils.completeJid(jid)) &&
                    !TextUtils.isEmpty(jid) &&
                    !TextUtils.equals(StringUtils.parseName(jid), StringUtils.parseName(UserUtils.currentUserJID()))) {
                Intent intent = new Intent();
                intent.setAction("com.mivaro.saas.snmessenger.intent.action.NEW_DYNAMIC_NOTIFY");
                intent.putExtra("com.mivaro.saas.extra.JID", jid);
                SnApp.getAppContext().sendBroadcast(intent);
                setNewDynamicJid(jid);
            } else {
                setNewDynamicJid(null);
            }
        }

        @Override
        public void run() {
            if (FunctionManager.getInstance().isEnterpriseMicroblogEnabled()) {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                try {
                    // The request is made with the name part of the current user's JID.
                    String jid = StringUtils.parseName
                            (OperationUser.getOperationUserInstance(SnApp.getAppContext()).getCurrentUserJID());
                    GetDynamicStateList request = new GetDynamicStateList(jid, null, true);
                    // One item per page is enough, because only the first server item's create
                    // time is compared.
                    request.setCountPerPage(1);
                    final GetDynamicStateList.GetDynamicStateListResult result = request.getDynamicStateList();
                    List<DynamicStateItem> itemsFromInternet = null;
                    if (result != null) {
                        itemsFromInternet = result.getDynamicStateList();
                    }

                    List<DynamicStateItem> itemsFromDB =
                            OperationDynamicState.getInstance(SnApp.getAppContext()).getAllDynamicStateItems();
                    // If the local database or the server result is empty, no comparison is made
                    // and the stored JID is left unchanged.
                    if (itemsFromDB != null && !itemsFromDB.isEmpty()) {
                        if (itemsFromInternet != null && !itemsFromInternet.isEmpty()) {
                            String latestUpdateTimeFromInternet = itemsFromInternet.get(0).getCreateTime();
                            // The code treats the last database item as the newest local one.
                            String latestUpdateTimeFromDB = itemsFromDB.get(itemsFromDB.size() - 1).getCreateTime();
                            LogX.d(TAG, "FromDB:" + latestUpdateTimeFromDB + ", "
                                    + "FromInternet:" + latestUpdateTimeFromInternet);
                            String id = "";
                            // If the server item's time is strictly later than the last local
                            // item's, its publisher ID is passed on for a possible broadcast;
                            // otherwise "" is passed, which clears the stored JID.
                            if (isAfter(latestUpdateTimeFromInternet, latestUpdateTimeFromDB)) {
                                id = itemsFromInternet.get(0).getPublisherUId();

                            } else {
                                LogX.d(TAG, "no update ");
                            }
                            notifyNewDynamic(id);
                        }
                    }
                } catch (Exception e) {
                    if (LogX.isLoggable()) {
                        LogX.e(TAG, e.toString());
                    }
                }
            }
            // Placed after the try/catch, so the field is also cleared when a caught exception
            // occurred or the feature is disabled.
            manager.mPullDynamicItemsRunnable = null;
        }
    }
}
