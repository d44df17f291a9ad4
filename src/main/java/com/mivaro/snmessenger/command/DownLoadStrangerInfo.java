/*
 * Fetches profile data for jids that are not friends yet, through one shared FIFO queue and a
 * background consumer thread. checkStrangerInfo enqueues a jid and starts the consumer the first
 * time. The consumer takes jids one by one, loads the vCard, stores it as a friend row with status
 * 5 and then sends message 10000 to the registered handler. The queue's own monitor guards the
 * queue and links producer and consumer through wait and notify, while the started flag uses the
 * class lock.
 */
package com.mivaro.snmessenger.command;

import android.os.Handler;
import android.os.Process;

import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.database.operation.OperationFriends;
import com.mivaro.snmessenger.iq.vcard.GetVCard;
import com.mivaro.snmessenger.model.FriendItem;
import com.mivaro.snmessenger.obj.EmployeeData;
import com.mivaro.snmessenger.util.FriendUtils;
import com.mivaro.snmessenger.util.LogX;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Vector;

public class DownLoadStrangerInfo {

	private static final String TAG = "DownLoadStrangerInfo";
	static List<String> listOfQueue = new Vector<String>();

	private static int MAX_QUEUE_NUM = 1000;
	private static boolean isStartRequestStrangerInfo = false;
	static WeakReference<Handler> mHandler;
	public static void checkStrangerInfo(String jid) {
		if (jid != null) {
			synchronized (listOfQueue) {
				// Once more than MAX_QUEUE_NUM jids are pending, the caller blocks until the
				// consumer removes one and notifies; an interrupt is only logged and the jid is
				// still added.
				if (listOfQueue.size() > MAX_QUEUE_NUM) {
					try {
						listOfQueue.wait();
					} catch (InterruptedException e) {
						LogX.e(TAG, e.toString());
					}
				}
				// Only jids still waiting are deduplicated; a jid that has already been processed
				// can be queued again.
				if (!listOfQueue.contains(jid)) {
					listOfQueue.add(jid);
				}
				
				listOfQueue.notify();
			}
			DownLoadStrangerInfo downLoadStrangerInfo = new DownLoadStrangerInfo();
			// The flag is set before the thread starts and nothing here clears it, so later calls
			// only enqueue.
			if (!getStartRequestStrangerInfo()) {
				downLoadStrangerInfo.startThread();
			}
		}
	}
	public static synchronized void clear(){
		listOfQueue.clear();
	}
	private static synchronized boolean getStartRequestStrangerInfo() {
		return isStartRequestStrangerInfo;
	}

	static void requestStrangerInfo(String jid) {
		if (jid != null) {
			String rightJID = FriendUtils.rightJid(jid);
			EmployeeData employeeData = null;
			try {
				employeeData = GetVCard.getUserDetail(rightJID);
			} catch (Exception e) {
				LogX.e(TAG, "" + e.getMessage());
				employeeData = null;
			}
			// A failed vCard request stores nothing; a failed photo sync still stores the item,
			// with its photo paths left null.
			if (employeeData != null) {
				FriendItem newitem1 = FriendUtils.employeeData2FriendItem(rightJID, employeeData);
				newitem1.setStatus(5);
				newitem1.setRemotePhotoPath(null);
				newitem1.setLocalPhotoPath(null);
				try {
					FriendUtils.syncFriendPhoto(newitem1, employeeData.iSSysPhoto(),
							employeeData.getPhotoUrl());
				} catch (Exception e) {
					LogX.e(TAG, "" + e.getMessage());
				}
				LogX.d("Stranger", "item1:" + newitem1.getFriendJID() + "" +" ,url1:" + newitem1.getLocalPhotoPath());
				newitem1.setStatus(5);
				OperationFriends.updateFriend(SnApp
						.getAppContext(), FriendUtils.currentUserID(),
						newitem1);
			}
		}

	}
	
	public static void setHandler(Handler handler){
		mHandler = new WeakReference<Handler>(handler);
	}

	private static synchronized void setStartRquestStrangerInfo(boolean isStartRequest) {
		DownLoadStrangerInfo.isStartRequestStrangerInfo = isStartRequest;
	}

	private void startThread() {
		setStartRquestStrangerInfo(true);
		RequestStrangerInfo requestStrangerInfo = new RequestStrangerInfo();
		Thread thread = new Thread(requestStrangerInfo);
		thread.start();
	}

	private static class RequestStrangerInfo implements Runnable {

		public void run() {
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			// 一直请求
			while (true) {
				String jid = null;
				synchronized (listOfQueue) {
					// Looping on isEmpty covers wakeups that find nothing to take.
					while (listOfQueue.isEmpty()) {
						try {
							listOfQueue.wait();
						} catch (InterruptedException e) {
							LogX.e(TAG, e.toString());
						}
					}
					jid = listOfQueue.get(0);
					listOfQueue.remove(0);
					// Wakes a producer waiting on the size cap.
					listOfQueue.notify();
				}
				// Runs outside the lock so producers are not blocked during the network call; the
				// handler is notified after every jid, whether or not data was stored.
				requestStrangerInfo(jid);
				if(mHandler != null){
					Handler handler = mHandler.get();
					if(handler != null){
						handler.sendEmptyMessage(10000);
					}
				}
			}
		}

	}

}
