/*
 * Posts new-friend notifications that open HomeActivity and remembers each ID it posted, so that
 * all of them can be cancelled together. putNewFriendNotification shows a notification and adds
 * its ID to the shared mNotifyIDs list. cancelAllNotifications swaps that list out under its lock
 * and then cancels each recorded ID.
 */
package com.mivaro.snmessenger.tools;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.HomeActivity;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.setting.notifysetting.NotifySettings;

import java.util.List;
import java.util.Vector;

public class SNNotificationTool
	{
	/**
	 * IDs posted by this class, kept without duplicates. cancelAllNotifications replaces the list
	 * rather than clearing it, and all access happens under a lock on the list object.
	 */
	private static List<Integer> mNotifyIDs = new Vector<Integer>();

	public static void cancelAllNotifications()
		{
		List<Integer> notifyIDs = new Vector<Integer>();
		synchronized(mNotifyIDs)
			{
			// Taking the old list and installing a fresh one under the lock lets the cancel loop
			// run outside the lock; IDs recorded in the meantime go into the new list and are
			// kept.
			notifyIDs = mNotifyIDs;
			mNotifyIDs = new Vector<Integer>();
			}
		if(!notifyIDs.isEmpty())
			{
			NotificationManager notificationManager = (NotificationManager) SnApp.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
			for(int id : notifyIDs)
				{
				notificationManager.cancel(id);
				}
			}
		}

	public static void putNewFriendNotification(String showBody, int notifyID)
		{
		

		NotificationManager manager = (NotificationManager) SnApp.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent(SnApp.getApplication(), HomeActivity.class);
		intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.SWITCH_TO_TAB", "contacts_tab");
		intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.GOTO_CONTACTS_NEW", "true");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		// notifyID also serves as the PendingIntent request code, so each ID gets its own
		// PendingIntent instead of sharing one with another notification.
		PendingIntent pintent = PendingIntent.getActivity(SnApp.getApplication(), notifyID, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
		String app_name = SnApp.getAppContext().getResources().getString(R.string.app_name);
		Notification notification = new Notification(R.drawable.ic_notification, showBody, System.currentTimeMillis());
		notification.defaults = NotifySettings.getNotificationDefaults();
		notification.ledARGB = Color.WHITE;
		// An on time of 1 ms with an off time of 0 keeps the white LED lit instead of blinking.
		notification.ledOffMS = 0;
		notification.ledOnMS = 1;
		// FLAG_AUTO_CANCEL removes the notification when it is tapped; FLAG_SHOW_LIGHTS enables
		// the LED settings above.
		notification.flags = notification.flags + Notification.FLAG_AUTO_CANCEL + Notification.FLAG_SHOW_LIGHTS;
		notification.setLatestEventInfo(SnApp.getApplication(), app_name, showBody, pintent);
		manager.notify(notifyID, notification);
		// Recorded after notify so that cancelAllNotifications can remove it. Posting again with
		// the same ID replaces the shown notification.
		recordNewNotifyID(notifyID);
		}
	
	
	

	private static void recordNewNotifyID(int notifyID)
		{
		synchronized(mNotifyIDs)
			{
			// The ID is added only if absent, so repeated posts under one ID leave a single entry.
			if(!mNotifyIDs.contains(notifyID))
				{
				mNotifyIDs.add(notifyID);
				}
			}
		}

	
	
	
	
	
	}
