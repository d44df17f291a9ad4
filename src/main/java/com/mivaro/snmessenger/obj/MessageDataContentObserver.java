/*
 * Static registry of Handlers that are told when message data changes. Each handler is registered
 * with a filter: empty for every change, ALL_JID_IMMEDIATELY for every change with a short delay,
 * or one jid. onChange picks the matching handlers, removes any DB_HAS_CHANGED message still
 * pending on each and posts a new one after a delay. Because a pending message is replaced each
 * time, a burst of changes ends in one refresh per handler.
 */
package com.mivaro.snmessenger.obj;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MessageDataContentObserver {
	public static final int DB_HAS_CHANGED = 349638;
	public static final String ALL_JID_IMMEDIATELY = "all.jid.now";
	public static final int REFRESH_DELAY_TIME = 500;

	private static ConcurrentHashMap<Handler, String> mObserver = new ConcurrentHashMap<Handler, String>();

	private MessageDataContentObserver() {
	}

	/**
	 * 功能描述：监听器注册
	 * 功能概要：
	 * 该函数注册监听器
	 * 当数据库有改变时，向监听者发送消息
	 */
	public static void registerContentObserver(Handler observer, String jid) {

		synchronized (mObserver) {
			// A null jid is stored as empty, since ConcurrentHashMap rejects null values; empty
			// means the handler hears about every jid.
			mObserver.put(observer, null == jid ? "" : jid);
		}
	}
	/**
	 * 功能描述：监听器删除
	 * 功能概要：
	 * 该函数删除监听器
	 * 当监听对象不需要处理数据库改变事件时，调用
	 */
	public static void unregisterContentObserver(Handler observer) {

		synchronized (mObserver) {
			mObserver.remove(observer);
		}
	}

	/**
	 * elapsedRealtime of the last onChange that allowed empty-filter handlers the short 50 ms
	 * delay.
	 */
	private static long mLastTickOfUpdateAll = 0;

	/**
	 * 功能描述：监听器回调
	 * 调用者：MessageData
	 * 功能概要：
	 * 该函数通知监听器进行处理
	 */
	public static void onChange(final String jid) {
		// Matches are copied out under the lock so that messages are posted to the handlers after
		// it is released.
		HashMap<Handler, String> items = new HashMap<Handler, String>();
		synchronized (mObserver) {
			for (Entry<Handler, String> i : mObserver.entrySet()) {
				String observerJID = i.getValue();
				// An empty jid is a global change and reaches every handler; a specific jid
				// reaches handlers filtered on empty, on ALL_JID_IMMEDIATELY or on that same jid.
				if (TextUtils.isEmpty(jid)) {
					items.put(i.getKey(), observerJID);
				} else {
					if (TextUtils.isEmpty(observerJID)
							|| TextUtils.equals(observerJID, ALL_JID_IMMEDIATELY)) {
						items.put(i.getKey(), observerJID);
					} else if (TextUtils.equals(observerJID, jid)) {
						items.put(i.getKey(), observerJID);
					}
				}
			}
		}

		if (!items.isEmpty()) {
			// True when more than 500 ms have passed since the last such tick; for example, a
			// change at 1000 ms after one at 800 ms gives 200, so empty-filter handlers wait the
			// full 500 ms.
			final boolean updateAll = (Math.abs(SystemClock.elapsedRealtime()
					- mLastTickOfUpdateAll) > REFRESH_DELAY_TIME);
			Set<Entry<Handler, String>> set = items.entrySet();
			for (Iterator<Entry<Handler, String>> it = set.iterator(); it
					.hasNext();) {
				Map.Entry<Handler, String> ent = it.next();
				Handler handler = ent.getKey();
				String value = ent.getValue();
				Message msg = handler.obtainMessage();
				msg.what = DB_HAS_CHANGED;
				if (TextUtils.isEmpty(jid)) {
					msg.obj = null;
				} else {
					msg.obj = String.valueOf(jid);
				}

				// ALL_JID_IMMEDIATELY handlers always get 50 ms; empty-filter handlers get 50 ms
				// only when updateAll is true; every other case gets 500 ms.
				if (TextUtils.equals(value, ALL_JID_IMMEDIATELY)) {
					handler.removeMessages(DB_HAS_CHANGED);
					handler.sendMessageDelayed(msg, 50);
				} else if (TextUtils.isEmpty(value) && updateAll) {
					handler.removeMessages(DB_HAS_CHANGED);
					handler.sendMessageDelayed(msg, 50);
				} else {
					handler.removeMessages(DB_HAS_CHANGED);
					handler.sendMessageDelayed(msg, REFRESH_DELAY_TIME);
				}
			}
			if (updateAll) mLastTickOfUpdateAll = SystemClock.elapsedRealtime();
		}
	}
}
