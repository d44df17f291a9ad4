/*
 * Shows the dynamic state notification list. Stored notifications load on create, and then a
 * background GetDataFromServer thread fetches new ones, stores them, downloads any linked pictures
 * and posts REFRESH_NOTIFICATION_LIST after each step. ActivityHandler handles that message on the
 * main thread by reloading the list from the database and toggling the empty hint. Tapping an item
 * opens the detail screen for its status id. The trash icon opens a PopUpMenu whose first entry
 * empties the list, the database table and the server copy. mNotificationEntityList is the same
 * object held by the adapter, so it is refilled in place.
 */
package com.mivaro.snmessenger.friendcircle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SNBaseActivity;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.database.operation.OperationDynamicState;
import com.mivaro.snmessenger.friendcircle.ui.statedetails.DynamicStateDetailActivity;
import com.mivaro.snmessenger.http.ClearNotificationList;
import com.mivaro.snmessenger.http.GetNotificationList;
import com.mivaro.snmessenger.tools.IconText;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.SnCloudDiskUtil2;
import com.mivaro.snmessenger.util.UserUtils;
import com.mivaro.snmessenger.widget.PopUpMenu;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;
import org.springframework.web.client.RestClientException;

/**
 * All notifications of the dynamic state page
 */

public class DynamicStateNotificationListActivity extends SNBaseActivity {
	
    private ListView listView;
    public static final int CLEAR_NOTIFICATION_ACTIVITY_RESULT_CODE=1;
    // notification handler message type.
    private static final int REFRESH_NOTIFICATION_LIST = 1;
    private static final String TAG = "DynamicStateNotificationListActivity";
    private IconText mBtnBack;
    private IconText mBtnClearNotification;
    NotificationListAdapter mNotificationListAdapter;
    /**
     * Passed to the adapter in setWidget, and later reloads clear and refill this same instance so
     * the adapter sees the changes.
     */
    List<NotificationEntity> mNotificationEntityList = new ArrayList<NotificationEntity>();
    
    TextView mNoNotificationHint;
    PopUpMenu popUpMenu;
	/**
	 * The no-argument Handler constructor binds it to the looper of the thread building the
	 * activity, which is the main thread, so handleMessage may touch views.
	 */
	final Handler mNotificationHandler = new ActivityHandler(this);
	
    /**
     * Called from the background thread. Each entry is added one by one, with no duplicate check
     * here.
     */
    final void addNotificationToDB(List<NotificationEntity> notificationList) {
        OperationDynamicState operationDynamicState = OperationDynamicState.getInstance(this);
        for (int i = 0; i < notificationList.size(); i++) {
            operationDynamicState.addNotification(notificationList.get(i));        
        }
	}
	
    /**
     * Fire-and-forget: the request object is built on the caller's thread, isSuccessful runs on a
     * new thread, and its result is only logged.
     */
    final void clearNotificationFromServer(String senderId) {
        final ClearNotificationList clearNotificationList = new ClearNotificationList(senderId);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isSuccessful = clearNotificationList.isSuccessful();
                if (LogX.isLoggable()) {
                    LogX.d(TAG, "clear log is: " + isSuccessful);
                }
            }
        }).start();
    }
    
	private void clearNotificationsFromDB() {
	    OperationDynamicState operationDynamicState = OperationDynamicState.getInstance(this);
	    operationDynamicState.deleteAllNotifications();
    }
	
    /**
     * When the database returns null the list keeps its old contents. Otherwise it is replaced by
     * the stored rows in their returned order.
     */
    final void getNotificationFromDB() {

        List<NotificationEntity> allNotifications = OperationDynamicState.getInstance(this.getApplicationContext()).getAllNotifications();
        if (null != allNotifications) {
            if (null == mNotificationEntityList) {
                mNotificationEntityList = new ArrayList<NotificationEntity>();
            } else {
                mNotificationEntityList.clear();
            }
            for (int i = 0; i < allNotifications.size(); i++) {
                mNotificationEntityList.add(allNotifications.get(i));
            }
        }
    }
    
	private void initTitle() {
		TextView mTvTitle = (TextView) findViewById(R.id.title_text);
        mTvTitle.setText(R.string.dynamic_state_notification);
        IconText mBtnRight = (IconText) findViewById(R.id.title_icon2);
        mBtnRight.setVisibility(View.GONE);

	}

    private void setWidget() {
		 initTitle();
         mNoNotificationHint = (TextView) findViewById(R.id.dynamic_state_no_notification);
         mBtnBack = (IconText) findViewById(R.id.title_icon1);
         mBtnBack.setOnClickListener(new View.OnClickListener() {
 
             public void onClick(View v) {
                 finish();
             }
         });  
         
         mBtnClearNotification = (IconText)findViewById(R.id.title_icon3);
         mBtnClearNotification.setText(R.string.ttf_trash);
         mBtnClearNotification.setOnClickListener(new View.OnClickListener() {
             public void onClick(View arg0) {
            	 toClearNotificationActivity();
             }
         });
         // The menu is anchored to the empty-hint view.
         popUpMenu = new PopUpMenu(this, 2, mNoNotificationHint);
         listView = (ListView) findViewById(R.id.dynamic_state_notification_list);       
         // The adapter receives the same list object that getNotificationFromDB refills.
         mNotificationListAdapter= new NotificationListAdapter(mNotificationEntityList, this);
         listView.setAdapter(mNotificationListAdapter);
         listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
             public void onItemClick(AdapterView<?> adapterview, View view, 
            		 										int position, long id){
            	 // Positions index straight into the list, since no header views are added.
            	 NotificationEntity notification = mNotificationEntityList.get(position);
                 toDynamicStateDetailActivity(notification);
             }
         });
         listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
             public boolean onItemLongClick(AdapterView<?> adapterview, View view, int position,long id) {
                 // long press is not handled
                 return false;
             }
         });
     }
	
    /**
     * Fetches notifications from the server on a background thread.
     */
    private void syncServerNotification() {
        // The runnable keeps only a weak reference, so this thread does not hold the activity
        // alive before it starts work.
        new Thread(new GetDataFromServer(this)).start();
    }
	
    /**
     * Sets the labels, colour and listeners each time the menu is shown: menu 4 is the red clear
     * action and menu 5 is cancel.
     */
    final void toClearNotificationActivity() {
        popUpMenu.initPopMenu();
        popUpMenu.showMenu();
        popUpMenu.getMenu4().setText(R.string.dynamicstate_clear_notification);
        popUpMenu.getMenu4().setTextColor(this.getResources().getColor(R.color.red));
        popUpMenu.getMenu5().setText(R.string.cancel);
        popUpMenu.getMenu4().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Smack's parseName keeps the part of the JID before the "@".
                String user = StringUtils.parseName(UserUtils.currentUserJID());
                popUpMenu.dismissMenu();
                // The screen and the local table are cleared at once, and the server result never
                // restores them.
                mNotificationEntityList.clear();
                mNotificationListAdapter.notifyDataSetChanged();
                clearNotificationsFromDB();
                clearNotificationFromServer(user);
                mNoNotificationHint.setVisibility(View.VISIBLE);
            }
        });
        popUpMenu.getMenu5().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popUpMenu.dismissMenu();
                // Cancelling re-applies the hint visibility to match the current list.
                if (mNotificationEntityList == null || mNotificationEntityList.isEmpty()) {
                    mNoNotificationHint.setVisibility(View.VISIBLE);
                } else {
                    mNoNotificationHint.setVisibility(View.GONE);
                }   
            }
        });
    }
    
    // Notification handler
    static class ActivityHandler extends Handler {
        /**
         * Pending messages hold only a weak reference, and a message that arrives after the
         * activity is collected does nothing.
         */
        protected final WeakReference<DynamicStateNotificationListActivity> mActivity;

        ActivityHandler(DynamicStateNotificationListActivity activityParam) {
            mActivity = new WeakReference<DynamicStateNotificationListActivity>(activityParam);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DynamicStateNotificationListActivity activity = mActivity.get();
            if (null != activity) {
                switch (msg.what) {
                    case REFRESH_NOTIFICATION_LIST:
                        // Reload from the database before notifying, because the worker writes to
                        // the database and never to the list itself.
                        activity.getNotificationFromDB();
                        activity.mNotificationListAdapter.notifyDataSetChanged();
                        if (null == activity.mNotificationEntityList || activity.mNotificationEntityList.isEmpty()) {
                            activity.mNoNotificationHint.setVisibility(View.VISIBLE);
                        } else {
                            activity.mNoNotificationHint.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    final void toDynamicStateDetailActivity(NotificationEntity notification) {
    	/* 跳转到动态详情界面 */
        Intent intent = new Intent();
        // The detail activity reads the status id under this extra key.
        intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.DYNAMIC_ID", notification.getStatusId());
        intent.setClass(this, DynamicStateDetailActivity.class);
        this.startActivity(intent);
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_circle_dynamic_state_notification);
        // Loads stored rows before setWidget so the adapter starts with them while the server
        // fetch runs.
        getNotificationFromDB();
        setWidget();
      //pull message
        syncServerNotification();
    }
    
    static class GetDataFromServer implements Runnable {
        private final WeakReference<DynamicStateNotificationListActivity> mActivity;

        public GetDataFromServer(DynamicStateNotificationListActivity activity) {
            this.mActivity = new WeakReference<DynamicStateNotificationListActivity>(activity);
        }

        @Override
        public void run() {
            // Runs at background priority so the network work and image downloads compete less
            // with the UI thread.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            // Once obtained, this strong reference keeps the activity reachable for the rest of
            // the run.
            final DynamicStateNotificationListActivity activity = mActivity.get();
            if (null != activity) {
                // Prepares a looper for this new thread, and the same looper is quit at the end of
                // run.
                Looper.prepare();
                try {
                    String user = StringUtils.parseName(UserUtils.currentUserJID());
                    GetNotificationList notificationList = new GetNotificationList(user);
                    GetNotificationList.GetNotificationListResult result = notificationList.getNotificationList();
                    // A null result means nothing is stored and no refresh is posted.
                    if (null != result) {
                        //get data
                        List<NotificationEntity> notificationEntityList = result.getNotificationList();
                        activity.addNotificationToDB(notificationEntityList);
                        // The first refresh shows the text of the notifications before any picture
                        // has downloaded.
                        activity.mNotificationHandler.sendEmptyMessage(REFRESH_NOTIFICATION_LIST);
                        int size = notificationEntityList.size();
                        for (int i = 0; i < size; i++) {
                            NotificationEntity notification = notificationEntityList.get(i);
                            // is the pic corresponding to the notification is null or not
                            if (notification.getOriginalUrl() != null) {
                                String url = notification.getOriginalUrl();
                                String mimeType = null;
                                File downloadFile = null;
                                try {
                                    // A failed download is logged and only that notification is
                                    // skipped, and the loop goes on with the next one.
                                    downloadFile = SnCloudDiskUtil2.doPhotoRestGet800x600(SnApp.getAppContext(), url, mimeType,
                                            30000, null);
                                } catch (RestClientException error) {
                                    LogX.e(TAG, "Failure GET image >" + url + "<" + error);
                                } catch (Exception error) {
                                    LogX.e(TAG, "Failure GET image >" + url + "<" + error);
                                }
                                // Each successful download stores its local path and posts another
                                // refresh, so N pictures can cause up to N+1 refreshes.
                                if (downloadFile != null) {
                                    String localPath = downloadFile.getPath();
                                    notification.setLocalPhotoPath(localPath);
                                    OperationDynamicState.getInstance(SnApp.getAppContext()).updateNotificationLocalPicture(
                                            notification.getNotificationId(), notification.getLocalPhotoPath());
                                    activity.mNotificationHandler.sendEmptyMessage(REFRESH_NOTIFICATION_LIST);
                                }
                            }
                        }
                    }                   
                } catch (Exception error) {
                    if (LogX.isLoggable()) {
                        LogX.e(TAG, error.toString());
                    }
                }
                // myLooper returns the looper prepared above for this thread.
                Looper.myLooper().quit();
            }
        }
    }
}
