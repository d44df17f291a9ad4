/*
 * Ties an XMPP connection's lifecycle to network changes and AlarmManager alarms, and reports the
 * results to one PersistentListener. start() registers ConnectivityReceiver and AlarmReceiver,
 * which call back into disconnect, keepAlive and reconnect, and these forward to the listener if
 * one is set. When the connection closes on error, the keep-alive alarm is cancelled and the error
 * is reported as a kickoff or an unknown disconnect. For the unknown case, a reconnect alarm is
 * also scheduled with a delay that grows with the retry count. Each alarm is identified by an
 * Intent with a fixed action and request code 0, so the set and cancel methods must build
 * identical Intents.
 */
package com.mivaro.imengine;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;

import com.mivaro.imengine.util.NetworkUtil;

import java.util.concurrent.atomic.AtomicInteger;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.StreamError;

public class PersistentManager implements ConnectionListener {
	
	final String TAG = PersistentManager.class.getName();
	/**
	 * Milliseconds, used by startKeepAlives both as the delay before the first alarm and as the
	 * repeat period.
	 */
	private static int KEEP_ALIVE_INTERVAL;
	/**
	 * Reason codes passed to PersistentListener.onDisconnect.
	 */
	public static int DISCONNECT_NETWORK_DOWN;
	public static int DISCONNECT_KICKOFF;
	public static int DISCONNECT_UNKNOWN;
	
	private ConnectivityReceiver mReceiver;
	private AlarmReceiver mAlarmReceiver;
	/**
	 * Holds at most one listener, because addListener replaces the previous one.
	 */
	private PersistentListener mPersistentListeners;
	
	private final Context mContext;
	/**
	 * Counts the reconnects scheduled since the last resetRetryTimes and chooses the backoff step
	 * in scheduleReconnect.
	 */
	private final AtomicInteger mRetryTimes;
	private final XmppConnectionWrapper mXmppConnection;
	
	static {		
		/** Keep-alive interval: 3 minute */
		KEEP_ALIVE_INTERVAL = 3 * 60 * 1000;
		DISCONNECT_NETWORK_DOWN = 0;
		DISCONNECT_KICKOFF = 1;
		DISCONNECT_UNKNOWN = 2;
	}
	
	/**
	 * onKeepAliveTriger and onReconnectTriger come from alarm broadcasts, and onDisconnect comes
	 * from network loss or connection errors.
	 */
	public interface PersistentListener {
		
		public void onDisconnect(int type);
		public void onKeepAliveTriger();
		public void onReconnectTriger();

	}
	
	/**
	 * No receivers are registered here; broadcasts are only handled after start().
	 */
	public PersistentManager(XmppConnectionWrapper xmppConnection,
			Context context) {
		mReceiver = null;
		mAlarmReceiver = null;
		mPersistentListeners = null;
		
		mContext = context;
		mRetryTimes = new AtomicInteger(0);
		mXmppConnection = xmppConnection;
	}
	
	/**
	 * Called by the receivers; with no listener set, the event is silently dropped.
	 */
	final void disconnect(int reason) {
		if (mPersistentListeners != null) {
			mPersistentListeners.onDisconnect(reason);
		}
	}
	
	final void keepAlive() {
		if (mPersistentListeners != null) {
			mPersistentListeners.onKeepAliveTriger();
		}
	}
	
	final void reconnect() {
		if (mPersistentListeners != null) {
			mPersistentListeners.onReconnectTriger();
		}
	}
	
	/**
	 * A null listener is rejected with false and leaves the current listener in place.
	 */
	public boolean addListener(PersistentListener listener) {
		if (listener == null) {
			return false;
		} else {
			mPersistentListeners = listener;
			return true;
		}
	}
	
	/**
	 * The Intent must match the one in scheduleReconnect (same action, request code 0) for
	 * AlarmManager.cancel to find the pending alarm.
	 */
	public void cancelReconnect() {
		Log.d(TAG, "cancelReconnect ");
		Intent intent = new Intent();  
		intent.setAction("com.mivaro.saas.IM.intent.action.ALARM_RECONNECT");  
		PendingIntent operation =  PendingIntent.getBroadcast(mContext, 0,  intent, 0);  
		AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);  
		alarmManager.cancel(operation);
	}
	
	/**
	 * A normal close only logs, so no reconnect is scheduled for it.
	 */
	@Override
	public void connectionClosed() {
		Log.d(TAG, "ConnectionListener connectionClosed()");
	}

	@Override
	public void connectionClosedOnError(Exception e) {
		Log.d(TAG, "connectionClosedOnError()...");
		
		// Cancelled first so keep-alive alarms stop firing onKeepAliveTriger while the connection
		// is down.
		stopKeepAlives();
		
		if (e instanceof XMPPException) {
			XMPPException xmppEx = (XMPPException) e;
			StreamError streamErr = xmppEx.getStreamError();

			if (streamErr != null) {
				String errCode = streamErr.getCode();
				Log.w(TAG, "connectionClosedOnError()..." + errCode);
				
				// A "conflict" stream error is reported as a kickoff, and no reconnect is
				// scheduled for it. Smack reports it 150 ms after the login is gone; an app
				// disconnect in that time (the post-login sync cancels) removes the listener, so
				// the kickoff is then told here.
				if ("conflict".equals(errCode)) {
					// The field is read once so the null check and the call see the same listener
					// even if removeListener runs in between.
					PersistentListener listener = mPersistentListeners;
					if (listener != null) {
						listener.onDisconnect(DISCONNECT_KICKOFF);
					} else {
						mXmppConnection.connectStatusNotify("kickoff");
					}
					return;
				}
			}
		}
		
		// Any other exception, or any stream error code other than conflict, ends up here.
		disconnect(DISCONNECT_UNKNOWN);
		
		// Without a data connection no alarm is set; ConnectivityReceiver calls reconnect when the
		// network comes back.
		if (NetworkUtil.isDataConnectionAvailable(mContext)) {
			this.scheduleReconnect();
		}
	}

	@Override
	public void reconnectingIn(int seconds) {
		Log.d(TAG, "reconnectingIn()...");
	}

	@Override
	public void reconnectionFailed(Exception exception) {
		Log.d(TAG, "reconnectionFailed()...");
	}

	@Override
	public void reconnectionSuccessful() {
		Log.d(TAG, "reconnectionSuccessful()...");
	}

	public boolean removeListener() {
		mPersistentListeners = null;
		return false;
	}

	/**
	 * The next scheduleReconnect then starts again at the 5 second step.
	 */
	public void resetRetryTimes() {
		mRetryTimes.set(0);
	}

	/**
	 * Backoff in seconds by prior retry count: 0–1 gives 5, 2–4 gives 20, 5–7 gives 30, 8–10 gives
	 * 60, 11–13 gives 120, 14–16 gives 300, 17–19 gives 600, and 20 or more gives 1200. For
	 * example, the sixth call sees 5, waits 30 s, and sets the alarm 30000 ms ahead.
	 */
	public void scheduleReconnect() {
		int retryTimes = mRetryTimes.getAndIncrement();
		long delay = 5;
		if (retryTimes > 19) {
			delay = 1200L;
		} else if (retryTimes > 16) {
			delay = 600L;
		} else if (retryTimes > 13) {
			delay = 300L;
		} else if (retryTimes > 10) {
			delay = 120L;
		} else if (retryTimes > 7) {
			delay = 60L;
		} else if (retryTimes > 4) {
			delay = 30L;
		} else if (retryTimes > 1) {
			delay = 20L;
		}
		
		delay *= 1000;
		long start = System.currentTimeMillis();
		
		Log.d(TAG, "scheduleReconnect, in " + delay);
		Intent intent = new Intent();  
		intent.setAction("com.mivaro.saas.IM.intent.action.ALARM_RECONNECT");  
		PendingIntent operation =  PendingIntent.getBroadcast(mContext, 0,  intent, 0);  
		AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);  
		// RTC_WAKEUP uses wall-clock time and wakes the device. Because the PendingIntent is equal
		// each time, a new call replaces any pending reconnect alarm.
		alarmManager.set(AlarmManager.RTC_WAKEUP, start + delay, operation);
	}

	/**
	 * Any receiver from an earlier start() is unregistered first, so repeated calls leave one of
	 * each registered; unregister errors are ignored.
	 */
	public void start() {
		if (mReceiver != null) {
			try {
				mContext.unregisterReceiver(mReceiver);
			} catch (Exception e) {
				
			}
			mReceiver = null;
		}
		
		// Add for network switching
		mReceiver = new ConnectivityReceiver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mContext.registerReceiver(mReceiver, intentFilter);
		
		// Add for keep-alive and reconnect schedule
		if (mAlarmReceiver != null) {
			try {
				mContext.unregisterReceiver(mAlarmReceiver);
			} catch (Exception e) {
				
			}
			mAlarmReceiver = null;
		}
		
		mAlarmReceiver = new AlarmReceiver(this);
		IntentFilter intentFilter2 = new IntentFilter();
		intentFilter2.addAction("com.mivaro.saas.IM.intent.action.ALARM_KEEP_ALIVE");
		intentFilter2.addAction("com.mivaro.saas.IM.intent.action.ALARM_RECONNECT");
		mContext.registerReceiver(mAlarmReceiver, intentFilter2);
	}

	/**
	 * The first alarm fires one interval from now and then repeats every interval. Calling again
	 * replaces the existing repeating alarm, because its PendingIntent is equal.
	 */
	public void startKeepAlives() {
		long start = System.currentTimeMillis();
		
		Intent intent = new Intent();  
		intent.setAction("com.mivaro.saas.IM.intent.action.ALARM_KEEP_ALIVE");  
		PendingIntent operation =  PendingIntent.getBroadcast(mContext, 0,  intent, 0);  
		AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);  
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, start + KEEP_ALIVE_INTERVAL,  KEEP_ALIVE_INTERVAL, operation);
	}

	/**
	 * Only the receivers are removed; scheduled alarms stay set, and their broadcasts go unhandled
	 * until start() registers receivers again.
	 */
	public void stop() {
		// Stop the network switching
		mContext.unregisterReceiver(mReceiver);
		mReceiver = null;
		
		mContext.unregisterReceiver(mAlarmReceiver);
		mAlarmReceiver = null;
	}

	public void stopKeepAlives() {
		Intent intent = new Intent();  
		intent.setAction("com.mivaro.saas.IM.intent.action.ALARM_KEEP_ALIVE");  
		PendingIntent operation =  PendingIntent.getBroadcast(mContext, 0,  intent, 0);  
		AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);  
		alarmManager.cancel(operation);
	}
}
