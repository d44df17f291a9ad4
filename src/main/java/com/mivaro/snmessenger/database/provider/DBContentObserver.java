/*
 * Turns each content change notification into one delayed DB_HAS_CHANGED message on the handler
 * passed in, so its owner refreshes once per burst of changes.
 */
package com.mivaro.snmessenger.database.provider;

import android.database.ContentObserver;
import android.os.Handler;

import com.mivaro.snmessenger.util.LogX;

public class DBContentObserver extends ContentObserver {
	public static final int DB_HAS_CHANGED = 349638;
	public static final int REFRESH_DELAY_TIME = 500;
	private Handler mHandler;

    public DBContentObserver(Handler handler) {
        super(handler);
        mHandler = handler;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        if (LogX.isLoggable()) LogX.d("DBContentObserver", "Db has changed");
        // Coalesce bursts of changes into a single delayed refresh message
        mHandler.removeMessages(DB_HAS_CHANGED);  
        // Each change restarts the 500 ms wait, so changes at 0, 200 and 400 ms yield a single
        // message near 900 ms.
        mHandler.sendEmptyMessageDelayed(DB_HAS_CHANGED, REFRESH_DELAY_TIME);
    }
}
