/*
 * Shows the stored conversations as a list and keeps that list in step with the database, the
 * server and other screens. LoadListTask reads the sessions off the UI thread into listItemUI, a
 * list shared with SessionListAdapter; edits to that list are made under a lock on the list
 * itself. Database changes reach refreshHandler through MessageDataContentObserver, and broadcasts
 * reach MyBroadcastReceiver. That receiver scrolls the list on tab clicks, trims oversized
 * sessions, forwards one message to many friends on a ReceiverWorker thread and refreshes photos.
 * A pull to refresh starts LoadSessionsTask, and MyGetSessionsHistoryThread merges server history
 * into the database from a snapshot of the rows. Receiver, observer and adapter are set up in
 * onCreate and released in onDestroy, and the visible instance is published between onResume and
 * onPause.
 */
package com.mivaro.snmessenger.session;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.IMSystem;
import com.mivaro.snmessenger.SNTabBaseActivity;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.http.GetSessionByHttpTemplate;
import com.mivaro.snmessenger.model.FriendItem;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.obj.MessageDataContentObserver;
import com.mivaro.snmessenger.obj.util.MessageDataFormat;
import com.mivaro.snmessenger.rest.FileHttpMessageConverter;
import com.mivaro.snmessenger.session.banner.BannerView;
import com.mivaro.snmessenger.util.FileUtil;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.UserUtils;
import com.mivaro.snmessenger.widget.ExitMenu;
import com.mivaro.snmessenger.widget.LongClickPopUpMenu;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The session list tab: one row per conversation, newest first with pinned ones on top, unread
 * counts, pin, delete, mark all read and the server history sync on pull to refresh.
 */
public class SessionListActivity extends SNTabBaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "SessionListActivity";
    /** A session holding more messages than this is trimmed to it when its chat closes. */
    private static final int MAX_SESSION_SIZE = 3000;

    /**
     * Holds the shown instance without keeping a destroyed activity alive. It is replaced as a
     * whole rather than changed, and only the two synchronized static accessors touch it, so both
     * use the class lock.
     */
    private static WeakReference<SessionListActivity> sActivity = new WeakReference<SessionListActivity>(null);

    /**
     * Rows shown by the adapter, which gets this same list. Copy-on-write lets unlocked readers
     * such as titleWithUnreadTotal and hasUnreadSession iterate a snapshot. It also lets
     * deleteListItem remove rows inside its own for-each loop. Steps that must happen together,
     * like clear then addAll, lock on this list.
     */
    List<SessionListEntity> listItemUI = new CopyOnWriteArrayList<SessionListEntity>();
    List<SessionListEntity> mList;
    ListView listview;
    SessionListAdapter listItemAdapter;
    /**
     * Target of the database change observer registered in onCreate, and of message 1203 sent by
     * readAllSessions. PhotoRefreshRunnable is also posted to it.
     */
    final ActivityHandler refreshHandler = new ActivityHandler(this);
    TextView titleTextView;
    /**
     * Set by ReceiverWorker to the session id of the first video or vCard it stores, and only
     * while it is still null.
     */
    String mSessionId;
    View delbtn;
    LongClickPopUpMenu longClick;
    SessionListEntity longClickItem;
    SwipeRefreshLayout mSwipeLayout;
    private BannerView mBannerView;
    /**
     * Registered in onCreate and unregistered in onDestroy, so broadcasts are handled only while
     * this activity exists.
     */
    private final MyBroadcastReceiver mReceiver = new MyBroadcastReceiver(this);

    /**
     * The list screen while it is shown (between onResume and onPause), else null.
     */
    public static synchronized SessionListActivity getActivateActivity() {
        // Null before the first onResume, after onPause, or once the activity has been collected.
        return sActivity.get();
    }

    private static synchronized void setActivateActivity(SessionListActivity activity) {
        // A fresh reference is made even for null, so a reader never sees a reference in the
        // middle of being cleared.
        sActivity = new WeakReference<SessionListActivity>(activity);
    }

    /**
     * Asks the list screen to trim a session that has grown past its limit; the trim runs on its
     * own thread.
     */
    public static void makeCleanSessionSize(String sessionId, int count) {
        // The limit is strict: with 3001 messages the broadcast is sent, with 3000 nothing
        // happens. The broadcast is handled only if a list screen has registered its receiver.
        if (count > MAX_SESSION_SIZE) {
            // MyBroadcastReceiver answers this action by starting a SessionDeleteThread for the
            // given session id.
            Intent intent = new Intent("com.mivaro.saas.snmessenger.intent.action.TRIM_SESSION_SIZE_ASYNC");
            intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_ID", sessionId);
            SnApp.getAppContext().sendBroadcast(intent);
        }
    }

    /** Sent by the home screen when the session tab is clicked again. */
    public static void oneClick() {
        // Goes through the application context, so no activity reference is needed. The live list
        // screen's receiver scrolls back to the top.
        SnApp.getAppContext().sendBroadcast(new Intent("com.mivaro.saas.snmessenger.intent.action.ONE_CLICK_SESSION_TAB"));
    }

    /** Sent by the home screen when the session tab is double-clicked. */
    public static void doubleClick() {
        // The live list screen's receiver jumps to the first row that has unread messages.
        SnApp.getAppContext().sendBroadcast(new Intent("com.mivaro.saas.snmessenger.intent.action.DOUBLE_CLICK_SESSION_TAB"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any findViewById call below, or those lookups return null.
        setContentView(R.layout.session_list);
        titleTextView = (TextView) findViewById(R.id.title);
        findViewById(R.id.session_more).setOnClickListener(new SessionMoreListener(this));
        findViewById(R.id.session_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SessionListActivity.this, TitleSearchActivity.class));
            }
        });
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        // The tag marks whether a refresh is running, and onRefresh reads it. It must be a Boolean
        // before the first pull, or unboxing it there throws.
        mSwipeLayout.setTag(false);
        listview = (ListView) findViewById(R.id.session_list);
        mBannerView = new BannerView(this);
        // The banner becomes list position 0, so every row position is offset by the header count.
        // It is added before setAdapter, which older ListView versions require.
        listview.addHeaderView(mBannerView);
        View topicEntry = findViewById(R.id.topic_entry);
        topicEntry.setOnClickListener(new TopicEntryClickListener(this));

        // The adapter and the activity share listItemUI, so row changes show up once the adapter
        // is notified or given the list again.
        listItemAdapter = new SessionListAdapter(listItemUI, this);
        listview.setAdapter(listItemAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Converts the clicked position to a row index. With one header, position 1 gives
                // row 0, and a tap on the banner (position 0) gives -1, which is ignored.
                int index = position - listview.getHeaderViewsCount();
                if (index < 0 || index >= listItemUI.size()) {
                    return;
                }
                SessionListEntity entity = listItemUI.get(index);
                MessageData data = entity.getMessageData();
                Intent intent = new Intent(SessionListActivity.this, SessionActivity.class);
                intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_ID", data.getSessionID());
                intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_NAME", entity.getSessionName());
                // For a group chat the message's user is the room id, otherwise it is the friend's
                // JID. The chat screen gets it under the matching extra.
                if (data.isGroupChat()) {
                    intent.putExtra("com.mivaro.saas.extra.ROOM_ID", data.getUser());
                } else {
                    intent.putExtra("com.mivaro.saas.extra.JID", data.getUser());
                }
                startActivity(intent);
            }
        });
        // The header count is taken once here, after the banner was added, for mapping
        // long-pressed positions.
        listview.setOnItemLongClickListener(new ItemLongClickListener(this, listview.getHeaderViewsCount()));

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.mivaro.saas.IM.intent.CONNECT_STATUS");
        filter.addAction("com.mivaro.saas.snmessenger.intent.action.DOUBLE_CLICK_SESSION_TAB");
        filter.addAction("com.mivaro.saas.snmessenger.intent.action.ONE_CLICK_SESSION_TAB");
        filter.addAction("com.mivaro.saas.snmessenger.intent.action.TRIM_SESSION_SIZE_ASYNC");
        filter.addAction("com.mivaro.saas.snmessenger.intent.action.SEND_MSG_MULTI");
        filter.addAction("com.mivaro.saas.snmessenger.intent.action.MSG_PHOTO_CHANGES");
        // Not exported where the platform offers it: other apps must not send SEND_MSG_MULTI,
        // which forwards a message, or TRIM_SESSION_SIZE_ASYNC, which trims a chat's history.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter);
        }

        // Every stored change of any session reaches refreshHandler as DB_HAS_CHANGED.
        MessageDataContentObserver.registerContentObserver(refreshHandler, MessageDataContentObserver.ALL_JID_IMMEDIATELY);
        // Fills the list the first time. onResume calls notifyData again.
        notifyData();
        new CheckDoorToYear2014PartyTask(this, topicEntry).execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Published before reloading, so callers of getActivateActivity can find this screen while
        // it is in front.
        setActivateActivity(this);
        // Reloads on every resume, so changes made while another screen was in front appear.
        notifyData();
        mBannerView.update();
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause, so from here on getActivateActivity returns null. The
        // popup is closed so it does not outlive the window focus.
        setActivateActivity(null);
        if (longClick != null) {
            longClick.dismissMenu();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Undoes both registrations from onCreate. Otherwise the observer and the receiver would
        // keep this activity reachable and keep calling into it after it is destroyed.
        MessageDataContentObserver.unregisterContentObserver(refreshHandler);
        unregisterReceiver(mReceiver);
        // Lets the adapter release what it holds before the activity goes away.
        listItemAdapter.recycle();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back sends the app to the background instead of finishing this tab. Returning
                // true stops the default finish.
                IMSystem.runAppInBackground(this);
                return true;
            case KeyEvent.KEYCODE_MENU:
                // Menu opens or closes the exit menu, and the key is consumed.
                ExitMenu.toggle(this);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Pull to refresh: syncs the server history of the listed sessions (or logs in again first).
     */
    @Override
    public void onRefresh() {
        // Pulls made while the tag is true are ignored, so only one LoadSessionsTask runs from
        // here at a time. Both the read and the write happen on the UI thread, where
        // SwipeRefreshLayout calls this method.
        if (!(Boolean) mSwipeLayout.getTag()) {
            mSwipeLayout.setTag(true);
            new LoadSessionsTask(this).execute();
        }
    }

    /**
     * The title with the total unread count, e.g. "Chats(3)"; without unread messages only the
     * title.
     */
    final String titleWithUnreadTotal(int resId) {
        int total = 0;
        for (SessionListEntity item : listItemUI) {
            // Adds up the server unread counts. Rows with 2, 0 and 1 unread give 3, so the result
            // is the title followed by "(3)".
            total += item.getMessageData().getServerUnreadCountOfTheSession();
        }
        String title = getString(resId);
        return total > 0 ? title + "(" + total + ")" : title;
    }

    /**
     * Reloads the sessions from the database and redraws the list and the title. The load is an
     * AsyncTask, so it runs after the tasks started before it (a delete, for example).
     */
    final void notifyData() {
        // The popup is dropped because the row it belongs to may change or disappear with the
        // reload.
        if (longClick != null) {
            longClick.dismissMenu();
            longClick = null;
        }
        // Redraws the current rows right away. The new rows arrive later, when LoadListTask
        // finishes.
        listItemAdapter.notifyDataSetChanged();
        new LoadListTask(this).execute();
    }

    /**
     * Reads the session list off the UI thread and shows it.
     */
    static class LoadListTask extends AsyncTask<Void, Void, List<SessionListEntity>> {
        /**
         * Weak, so a slow database read does not keep a closed activity alive.
         */
        private final WeakReference<SessionListActivity> mActivity;

        LoadListTask(SessionListActivity activity) {
            mActivity = new WeakReference<SessionListActivity>(activity);
        }

        @Override
        protected List<SessionListEntity> doInBackground(Void... params) {
            // Runs on a background thread, and its result is handed to onPostExecute on the UI
            // thread.
            return SessionTools.getSessionList();
        }

        @Override
        protected void onPostExecute(List<SessionListEntity> sessions) {
            SessionListActivity activity = mActivity.get();
            // Skips the update when the activity is gone or closing, so no views of a finished
            // screen are touched.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // Each step of a copy-on-write list is atomic on its own, but clear plus addAll is
            // not. The lock keeps other locked users, such as deleteListItem or the double-click
            // scan, from seeing the list empty or half filled.
            synchronized (activity.listItemUI) {
                activity.listItemUI.clear();
                activity.listItemUI.addAll(sessions);
            }
            activity.listItemAdapter.updateList(activity.listItemUI);
            // The title is rebuilt from the new rows, so the unread total matches the list.
            activity.titleTextView.setText(activity.titleWithUnreadTotal(R.string.tab_session));
        }
    }

    /**
     * Removes from memory every row whose session id matches, so duplicates go too.
     * TextUtils.equals treats two nulls as equal, so a null id matches rows with a null id. The
     * title total is updated afterwards.
     */
    final void deleteListItem(String sessionId) {
        synchronized (listItemUI) {
            for (SessionListEntity item : listItemUI) {
                if (TextUtils.equals(item.getMessageData().getSessionID(), sessionId)) {
                    listItemUI.remove(item);
                }
            }
        }
        titleTextView.setText(titleWithUnreadTotal(R.string.tab_session));
    }

    final List<SessionListEntity> getListItemCopy() {
        synchronized (listItemUI) {
            // The copy is a stable snapshot that another thread can read without the lock, as
            // MyGetSessionsHistoryThread does.
            return new ArrayList<SessionListEntity>(listItemUI);
        }
    }

    /**
     * Whether the session is pinned.
     */
    final boolean setTop(String sessionId) {
        // Despite its name, this only reads the stored pin list from SessionInfo and changes
        // nothing.
        return SessionInfo.getTopMostSessions().contains(sessionId);
    }

    /**
     * Marks the session's row as pinned or not; the caller stores the pin.
     */
    final void setTop(String sessionId, boolean top) {
        // Only the flag changes on each matching row. The order follows once the rows are sorted
        // with MyComparators.
        synchronized (listItemUI) {
            for (SessionListEntity item : listItemUI) {
                if (TextUtils.equals(item.getMessageData().getSessionID(), sessionId)) {
                    item.mIsSetTop = top;
                }
            }
        }
    }

    /**
     * Marks the row at the list position (header views counted) as pinned when visibility is
     * VISIBLE.
     */
    final void setTop(List<SessionListEntity> list, String position, int visibility) {
        // Position is a decimal string counted with headers. With one header, "3" gives row 2.
        // Indexes outside the given list are ignored.
        int index = Integer.parseInt(position) - listview.getHeaderViewsCount();
        if (index >= 0 && index < list.size()) {
            setTop(list.get(index).getMessageData().getSessionID(), visibility == View.VISIBLE);
        }
    }

    final boolean hasUnreadSession() {
        // Returns as soon as one row has server unread messages. An empty list gives false.
        for (SessionListEntity item : listItemUI) {
            if (item.getMessageData().getServerUnreadCountOfTheSession() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Marks every session read, on refreshHandler.
     */
    final void readAllSessions() {
        // Only queued here. The handler does the work later on its own looper thread.
        refreshHandler.sendEmptyMessage(1203);
    }

    /**
     * Base of the long-press menu's buttons.
     */
    abstract static class BtnOnClickListener implements View.OnClickListener {
    }

    /**
     * Pinned sessions first, then newest first.
     */
    static class MyComparators implements Comparator<SessionListEntity> {
        @Override
        public int compare(SessionListEntity lhs, SessionListEntity rhs) {
            // A pinned row comes before an unpinned one whatever their times.
            if (lhs.isSetTop() != rhs.isSetTop()) {
                return lhs.isSetTop() ? -1 : 1;
            }
            long t1 = lhs.getMessageData().getTimestamp();
            long t2 = rhs.getMessageData().getTimestamp();
            // Compares instead of subtracting, so no long difference has to fit in an int. Times
            // 200 and 100 give -1, so the newer row comes first, and equal times give 0.
            return t1 > t2 ? -1 : (t1 < t2 ? 1 : 0);
        }
    }

    static class MyBroadcastReceiver extends BroadcastReceiver {
        final SessionListActivity activity;

        MyBroadcastReceiver(SessionListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle fwdBundle;

            String action = intent.getAction();
            if (LogX.isLoggable())
                LogX.d("SessionListActivity", "onReceive( \"" + action + "\" )");
            if (action.equals("com.mivaro.saas.IM.intent.CONNECT_STATUS")) {
                    if (TextUtils.equals(intent.getStringExtra("status"), "connect_success"))
                        return;
            } else {
                if (action.equals("com.mivaro.saas.snmessenger.intent.action.DOUBLE_CLICK_SESSION_TAB"))
                {
                    // Jump to the first session that still has unread messages
                    synchronized (activity.listItemUI) {
                        // Size and header count are read once under the lock, so the rows cannot
                        // be replaced partway through the scan.
                        int size = activity.listItemUI.size();
                        int headerViewsCount = activity.listview.getHeaderViewsCount();
                        for (int i = 0; i < size; i++) {
                            if (activity.listItemUI.get(i).getMessageData().getServerUnreadCountOfTheSession() > 0) {
                                // The first row with unread messages wins. With rows unread 0, 0,
                                // 4 and one header, the list selects position 3. If no row is
                                // unread, nothing moves.
                                activity.listview.setSelection(i + headerViewsCount);
                                break;
                            } else {
                                continue;
                            }
                        }
                    }
                } else if (action.equals("com.mivaro.saas.snmessenger.intent.action.ONE_CLICK_SESSION_TAB")) {
                    // Position 0 is the banner header, so this scrolls to the very top, and only
                    // when the list is not already there.
                    if (activity.listview.getFirstVisiblePosition() != 0) {
                        activity.listview.setSelection(0);
                    }
                } else if ("com.mivaro.saas.snmessenger.intent.action.TRIM_SESSION_SIZE_ASYNC".equals(action)) {
                    String sessionId = intent.getStringExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_ID");
                    // The trim runs on its own thread so that database deletes stay off the UI
                    // thread.
                    new SessionDeleteThread(this, sessionId).start();
                } else if (action.equals("com.mivaro.saas.snmessenger.intent.action.SEND_MSG_MULTI")) {
                    try {
                        // Expects a FWD_MSG bundle naming the session and message id, and a
                        // MSG_FRIENDS map with "size" as a decimal string plus keys "jid0" up to
                        // one less than size. Missing extras cause a NullPointerException, which
                        // is caught below and logged.
                        Bundle extras = intent.getExtras();
                        fwdBundle = extras.getBundle("com.mivaro.saas.snmessenger.intent.extra.FWD_MSG");
                        HashMap friends = (HashMap) extras.getSerializable("com.mivaro.saas.snmessenger.intent.extra.MSG_FRIENDS");
                        int friendCount = Integer.parseInt((String) friends.get("size"));
                        MessageData message;
                        if (fwdBundle == null) {
                            message = null;
                        } else {
                            String sesssionID = fwdBundle.getString("com.mivaro.saas.snmessenger.intent.extra.SESSION_ID");
                            int msgID = fwdBundle.getInt("com.mivaro.saas.snmessenger.intent.extra.MSG_ID");
                            // The message to forward is read back from the database, so a deleted
                            // or unknown id gives null and nothing is sent.
                            message = MessageData.getMessage(sesssionID, msgID);
                        }
                        if (message != null)
                        {
                            // Sending and copying files happen on a worker thread, not in
                            // onReceive on the UI thread.
                            new ReceiverWorker(this, friendCount, friends, message).start();
                            return;
                        }
                        return;
                    } catch (NullPointerException e) {
                        LogX.e("SessionListActivity", "" + e.getMessage());
                        return;
                    }
                } else if ("com.mivaro.saas.snmessenger.intent.action.MSG_PHOTO_CHANGES".equals(action)) {
                    String friendJID = intent.getStringExtra("com.mivaro.saas.extra.JID");
                    // The photo refresh runs about 800 ms later on refreshHandler, not straight
                    // away inside onReceive.
                    activity.refreshHandler.postDelayed(new PhotoRefreshRunnable(this, friendJID), 800L);
                }
            }
        }
    }

    /**
     * Forwards one stored message to each friend in a list. It builds and stores a new outgoing
     * message per friend by content type, copying attachments first when they sit in the app's
     * files directory. Once all friends are done it posts NotifyDataRunnable to the UI thread.
     */
    static class ReceiverWorker extends Thread {

            /**
             * Keys are "size" and "jid0", "jid1" and so on, read by run.
             */
            private final HashMap friends;

            private final MessageData message;
            final MyBroadcastReceiver receiver;

            /**
             * Sizes stay 0 if reading them throws. File.length itself gives 0 for a missing file.
             * The video message is stored as pending with its local paths. Only when storing
             * succeeds is the attachment sent and, the first time, the session id recorded.
             */
            private final void onSendMP4(String thumbPath, String videoPath, long duration, int rotate, String toJid) {
                long videoSize = 0L;
                long thumbSize = 0L;
                String videoName = SessionTools.parseFileName(videoPath);
                String thumbName = SessionTools.parseFileName(thumbPath);
                try {
                    File videoFile = new File(videoPath);
                    File thumbFile = new File(thumbPath);
                    videoSize = videoFile.length();
                    thumbSize = thumbFile.length();
                } catch (Exception e) {
                    LogX.d("SessionListActivity", e.toString());
                }
                MessageData info = MessageDataFormat.makeVideo(MessageData.Direction.OUTGOING, null, toJid, UserUtils.currentUserName(), videoPath, videoName, videoSize, (int) duration, rotate, thumbPath, thumbName, thumbSize);
                info.setImageThumbnailCached(thumbPath);
                info.setAttachmentCached(videoPath);
                info.setDeliveryStatus(MessageData.DeliveryStatus.PENDING);
                if (MessageData.create(info)) {
                    if (receiver.activity.mSessionId == null) {
                        receiver.activity.mSessionId = info.getSessionID();
                    }
                    SessionTools.sendAttachment(info);
                }
            }

            /**
             * Builds one outgoing vCard message for toJid from the friend item's fields and marks
             * it pending. The session id is recorded only when storing succeeds and none is set
             * yet. Sending happens either way, and its exceptions are only logged.
             */
            private final void toSendVcard(com.mivaro.snmessenger.model.FriendItem item, String toJid) {
                String accountName = item.getAccountName();
                String photo = item.getRemotePhotoPath();
                String fDisplayName = item.getfDisplayName();
                String fJID = item.getFriendJID();
                MessageData cardResult = MessageDataFormat.makeVCard(MessageData.Direction.OUTGOING, (String) null, toJid, UserUtils.currentUserName(), fDisplayName, accountName, fJID, photo);
                cardResult.setDeliveryStatus(MessageData.DeliveryStatus.PENDING);
                if (MessageData.create(cardResult) && receiver.activity.mSessionId == null) {
                    receiver.activity.mSessionId = cardResult.getSessionID();
                }
                try {
                    if (LogX.isLoggable()) {
                        LogX.d("------------------>", "sendMessage");
                    }
                    MessageSender.sendMessageAsynchronous(toJid, cardResult.getMessageBody(), cardResult);
                } catch (Exception e2) {
                    if (LogX.isLoggable()) {
                        LogX.e("SessionListActivity", e2.toString());
                    }
                }

            }
            private final int friendCount;


    @Override
    public void run() {
            // The absolute path is used below as a substring test: a cached path containing it
            // counts as a file inside the app's files directory.
            File filesDir = FileHttpMessageConverter.getFilesDir(SnApp.getAppContext());
            String absFilesDir = filesDir.getAbsolutePath();
                // friendCount 2 reads "jid0" and "jid1". A missing key gives a null JID, which is
                // passed on as is.
                for (int i = 0; i < this.friendCount; i++) {
                    String friendJID = (String) friends.get("jid" + i);
                        // Content types with no case here are skipped, so such a message is
                        // forwarded to no one.
                        switch (this.message.getContentTypeClass()) {
                            case VCARD:
                                FriendItem friend = new FriendItem();
                                // The stored vCard's person fields are copied into a new
                                // FriendItem, so each friend gets a new vCard message about the
                                // same person.
                                friend.setAccountName(this.message.getVCardPersonID());
                                friend.setRemotePhotoPath(this.message.getVCardPhotoUrl());
                                friend.setfDisplayName(this.message.getVCardPersonName());
                                friend.setFriendJID(this.message.getVCardPersonJID());
                                this.toSendVcard(friend, friendJID);
                                break;
                            case TEXT:
                                // This branch creates no MessageData itself. The body is handed
                                // straight to MessageSender.
                                MessageSender.sendTextMessageToFrd(friendJID, message.getMessageBody());
                                break;
                            case VIDEO:
                                long time = message.getMediaDuration();
                                int videoRotate = message.getVideoRotate();
                                String thumbPath = this.message.getImageThumbnailCached();
                                String videoPath = this.message.getAttachmentCached();
                                // Files inside the app's files dir are copied under a new name before forwarding
                                if (videoPath.contains(absFilesDir)) {
                                    if (!TextUtils.isEmpty(thumbPath)) {
                                        // The copy is named from the current time in milliseconds
                                        // plus the original extension, for example a "jpg"
                                        // thumbnail becomes "<millis>.jpg". If the copy fails, the
                                        // original path is kept.
                                        String tt2 = String.valueOf(System.currentTimeMillis()) + "." + FileUtil.getFileExtension(thumbPath);
                                        File dest = new File(filesDir, tt2);
                                        if (FileUtil.copyFile(new File(thumbPath), dest)) {
                                            thumbPath = dest.getAbsolutePath();
                                        }
                                    }
                                    // Same scheme for the video. Whether copied or not, the
                                    // resulting paths are what onSendMP4 stores and sends.
                                    String video = String.valueOf(System.currentTimeMillis()) + "." + FileUtil.getFileExtension(videoPath);
                                    File destfile = new File(filesDir, video);
                                    if (FileUtil.copyFile(new File(videoPath), destfile)) {
                                        videoPath = destfile.getAbsolutePath();
                                    }
                                }
                                this.onSendMP4(thumbPath, videoPath, time, videoRotate, friendJID);
                                break;
                            case AUDIO:
                                int duration = this.message.getMediaDuration();
                                // The original size is reused, because the copy has the same
                                // content.
                                long size = this.message.getAttachmentSize();
                                String audioPath = this.message.getAttachmentCached();
                                if (audioPath.contains(absFilesDir)) {
                                    String newName = FileUtil.getFileExtension(audioPath);
                                    // newName first holds only the extension and is then prefixed
                                    // with the current time in milliseconds.
                                    newName = String.valueOf(String.valueOf(System.currentTimeMillis())) + "." + newName;
                                    File destfile = new File(filesDir, newName);
                                    if (FileUtil.copyFile(new File(audioPath), destfile)) {
                                        audioPath = destfile.getAbsolutePath();
                                    }
                                }
                                // Audio uses the constructor that also takes the duration. The
                                // name comes from the final path, so a copied file gets its new
                                // name.
                                MessageData audioMsg = new MessageData(MessageData.Direction.OUTGOING, friendJID, audioPath, size, SessionTools.path2name(audioPath), duration, null);
                                audioMsg.setAttachmentCached(audioPath);
                                audioMsg.setDeliveryStatus(MessageData.DeliveryStatus.PENDING);
                                if (MessageData.create(audioMsg)) {
                                    SessionTools.sendAttachment(audioMsg);
                                }
                                break;
                            // Files and images follow the same path and differ only in the stored
                            // content type the constructor derives, if any.
                            case FILE:
                            case IMAGE:
                                size = this.message.getAttachmentSize();
                                String filePath = this.message.getAttachmentCached();
                                if (filePath.contains(absFilesDir)) {
                                    // The copy keeps the original attachment name. isInsideDir
                                    // rejects a name that resolves outside filesDir, such as one
                                    // with "..", and then the original path is used and no copy is
                                    // made.
                                    File tt = new File(filesDir, this.message.getAttachmentFileName());
                                    LogX.d("SessionListActivity", "" + this.message.getAttachmentFileName());
                                    if (isInsideDir(filesDir, tt) && FileUtil.copyFile(new File(filePath), tt)) {
                                        filePath = tt.getAbsolutePath();
                                    }
                                }
                                MessageData friendMessage = new MessageData(MessageData.Direction.OUTGOING, friendJID, filePath, size, SessionTools.path2name(filePath), null);
                                friendMessage.setAttachmentCached(filePath);
                                friendMessage.setDeliveryStatus(MessageData.DeliveryStatus.PENDING);
                                if (LogX.isLoggable()) {
                                    LogX.d("SessionListActivity", "path: " + filePath);
                                }
                                if (MessageData.create(friendMessage)) {
                                    SessionTools.sendAttachment(friendMessage);
                                }
                                break;
                        }
                }
                // Runs once, after all friends have been handled, on the UI thread, because it
                // touches the activity.
                receiver.activity.runOnUiThread(new NotifyDataRunnable(this));
            }

            /**
             * Canonical paths resolve "." , ".." and links before the test. The separator is
             * appended, so "/a/files2/x" does not count as inside "/a/files", and the directory
             * itself does not count either. An IOException gives false, and then the caller skips
             * the copy.
             */
            private static boolean isInsideDir(File dir, File file) {
                try {
                    String base = dir.getCanonicalPath();
                    String path = file.getCanonicalPath();
                    return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
                } catch (IOException e) {
                    return false;
                }
            }

            ReceiverWorker(MyBroadcastReceiver receiver, int friendCount, HashMap friends, MessageData message) {
                super();
                this.receiver = receiver;
                this.friendCount = friendCount;
                this.friends = friends;
                this.message = message;
            }
        }

    static class PhotoRefreshRunnable
        implements Runnable
    {
        private final String jid;
        final MyBroadcastReceiver receiver;

        PhotoRefreshRunnable(MyBroadcastReceiver receiver, String jid)
        {
            this.receiver = receiver;
            this.jid = jid;
        }

        @Override
        public void run()
        {
            // Guards against an adapter not yet set. The photo for that JID is updated, then the
            // list is redrawn.
            if (receiver.activity.listItemAdapter != null)
            {
                receiver.activity.listItemAdapter.updateUserPhoto(this.jid);
                receiver.activity.listItemAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Merges server history for every session listed at construction time into the local database.
     * It runs at background priority and never touches the activity's views.
     */
    static class MyGetSessionsHistoryThread extends Thread {
        private final List<SessionListEntity> sessionList;

        public MyGetSessionsHistoryThread(SessionListActivity sessionListActivity) {
            // The snapshot is taken on the constructing thread, so the worker never reads
            // listItemUI while it is being replaced.
            this.sessionList = sessionListActivity.getListItemCopy();
        }

        /**
         * Returns true if any message was stored or its status changed. For an empty or null
         * snapshot it returns false at once. Each session is handled on its own, so one session
         * failing does not stop the others unless the login is gone.
         */
        private boolean syncServerRecent20HistoryMessages() {
            if (this.sessionList == null || this.sessionList.isEmpty())
                return false;
            boolean result = false;
            for (SessionListEntity entity : this.sessionList) {
                String user = null;
                ArrayList<MessageData> sessionsHistory = new ArrayList<MessageData>();
                boolean isDataSetChanged = false;
                try {
                    MessageData message = entity.getMessageData();
                    user = message.getUser();
                    // sessionsHistory is passed in to be filled by the template alongside the list
                    // it returns. Its entries are saved again below with their server status.
                    GetSessionByHttpTemplate httpTemplate = new GetSessionByHttpTemplate(message.isGroupChat(), user, entity.getSessionName(), sessionsHistory);
                    List<MessageData> list = httpTemplate.getResponseData();
                    if (!sessionsHistory.isEmpty()) {
                        Iterator<MessageData> iterator = sessionsHistory.iterator();
                        while (iterator.hasNext()) {
                            MessageData messageData = iterator.next();
                            MessageData.updateEx(messageData.setServerStatus(messageData.getServerStatus()), false);
                            isDataSetChanged = true;
                            result = true;
                        }
                        if (isDataSetChanged) {
                            // Notifies right away for these re-saved entries. The finally block
                            // may notify again for the same session.
                            MessageDataContentObserver.onChange(user);
                        }
                    }
                    if (list == null || list.isEmpty()) {
                        // continue still runs the finally block, so changes made so far for this
                        // session are announced.
                        continue;
                    }
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        MessageData remoteMessage = list.get(i);
                        MessageData send = null;
                        // The local copy is looked up by XMPP id only when the remote message asks
                        // for that check. Otherwise it is treated as new and stored.
                        if (remoteMessage.getCheckXmppPacketID()) {
                            send = MessageData.getExistsMessagePacketID(user, remoteMessage.getXmppMsgId());
                        }
                        // Queue flags mark the position in a fetched batch: 33 first, 22 middle, 11 last
                        if (send == null) {
                            // A batch of one gets no flag. A batch of three gets 33, 22 and 11 in
                            // that order.
                            if (size > 1) {
                                if (i == 0) {
                                    remoteMessage.setQueueFlag(33L);
                                } else if (i == size - 1) {
                                    remoteMessage.setQueueFlag(11L);
                                } else {
                                    remoteMessage.setQueueFlag(22L);
                                }
                            }
                            MessageData.createEx(remoteMessage, false);
                            isDataSetChanged = true;
                            result = true;
                        } else if (size > 1) {
                            boolean modifyMessageQueueFlag = false;
                            int queueFlag = (int) send.getQueueFlag();
                            if (i == 0) {
                                // At the head of the batch, 22 and 33 stay as they are, and any
                                // other stored flag becomes 33.
                                switch (queueFlag) {
                                    case 11:
                                        send.setQueueFlag(22L);
                                        modifyMessageQueueFlag = true;
                                        break;
                                    case 22:
                                    case 33:
                                        break;
                                    default:
                                        send.setQueueFlag(33L);
                                        modifyMessageQueueFlag = true;
                                        break;
                                }
                            } else if (i == size - 1) {
                                // At the tail of the batch, 11 and 22 stay as they are, and any
                                // other stored flag becomes 11.
                                switch (queueFlag) {
                                    case 11:
                                    case 22:
                                        break;
                                    case 33:
                                        send.setQueueFlag(22L);
                                        modifyMessageQueueFlag = true;
                                        break;
                                    default:
                                        send.setQueueFlag(11L);
                                        modifyMessageQueueFlag = true;
                                        break;
                                }
                            } else {
                                send.setQueueFlag(22L);
                                if (queueFlag != 22) {
                                    modifyMessageQueueFlag = true;
                                }
                            }
                            if (modifyMessageQueueFlag) {
                                MessageData.updateEx(send, false);
                                isDataSetChanged = true;
                            }
                        }
                        // Runs only for messages already stored whose server status differs from
                        // the remote one. Newly created ones have send null.
                        if (send != null && send.getServerStatus() != remoteMessage.getServerStatus()) {
                            // A hidden, non-BAR message not yet read on the server is marked read
                            // locally instead of taking the remote status. So is an unburned,
                            // hidden BAR message not yet read on the server. Every other case
                            // takes the remote status.
                            if ((send.isMsgOfBAR()) || !send.isMsgHidden() || send.isServerRead()) {
                                if ((send.isMsgOfBAR()) && !send.isBurned() && (send.isMsgHidden()) && !send.isServerRead()) {
                                    MessageData.updateEx(send.setRead(), false);
                                } else {
                                    MessageData.updateEx(send.setServerStatus(remoteMessage.getServerStatus()), false);
                                }
                            } else {
                                MessageData.updateEx(send.setRead(), false);
                            }
                            isDataSetChanged = true;
                            result = true;
                        }
                    }
                } catch (Exception e) {
                    // Any failure for one session is logged and the loop moves on. If the login is
                    // no longer OK, the method returns what it has so far, and the finally block
                    // still runs.
                    LogX.e("SessionListActivity", "" + e.getMessage());
                    if (!SnApp.getApplication().isLoginOK()) {
                        return result;
                    }
                } finally {
                    // Announces this session's changes once per session, including after a
                    // continue or a failure, so observers reload it.
                    if (isDataSetChanged && user != null) {
                        MessageDataContentObserver.onChange(user);
                    }
                }
            }
            return result;
        }

        @Override
        public void run() {
            // Keeps the sync below UI work.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            // The result is not used. The sync has effect only through its database writes and the
            // MessageDataContentObserver.onChange calls.
            syncServerRecent20HistoryMessages();
        }
    }
}
