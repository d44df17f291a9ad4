/*
 * Handler that receives the result messages posted by the location lookup thread and writes them
 * into the tracker's preference store. A message with what 2 carries a failure code string, which
 * is stored as "locationcode". A message with what 1 carries "country&province&city"; when it
 * splits into exactly three parts, the non-empty province and city are saved and "locationcode" is
 * set to "200".
 */
package com.mivaro.statistics.tools;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

final class LocationHandler extends Handler {

	private LocationHandler(StatisticsTracker tracker) {
		// The no-argument Handler constructor binds to the Looper of the thread creating this
		// object, so messages are handled there.
		super();
		manager = tracker;
	}

	/**
	 * The byte parameter is ignored; it only gives package code a way to reach the private
	 * constructor.
	 */
	LocationHandler(StatisticsTracker tracker, byte unused) {
		this(tracker);
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == 2)
		{
            String code = (String)msg.obj;
            if(!TextUtils.isEmpty(code))
            	manager.prefStore.saveOverwrite("locationcode", code);
            DebugLog.logTagged("location", "GET_LOCATION_FAIL");
        } else
        if(msg.what == 1)
        {
            DebugLog.logTagged("location", "GET_LOCATION_SUCCESS");
            String parts[] = ((String)msg.obj).split("&");
            // Any other count stores nothing; e.g. "China&Hebei&" splits into two parts because
            // split drops trailing empty strings.
            if(parts.length == 3)
            {
                String province = parts[1];
                String city = parts[2];
                DebugLog.logTagged("location", (new StringBuilder(String.valueOf(province))).append(city).toString());
                if(!TextUtils.isEmpty(city))
                	manager.prefStore.saveOverwrite("city", city);
                if(!TextUtils.isEmpty(province))
                	manager.prefStore.saveOverwrite("province", province);
                
                manager.prefStore.saveOverwrite("locationcode", "200");
            }
        }
	}

	final StatisticsTracker manager;
}
