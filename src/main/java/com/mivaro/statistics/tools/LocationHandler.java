package com.mivaro.statistics.tools;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

final class LocationHandler extends Handler {

	private LocationHandler(StatisticsTracker bstracker) {
		super();
		manager = bstracker;
	}

	LocationHandler(StatisticsTracker bstracker, byte unused) {
		this(bstracker);
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		// what 2 stores the failure code as locationcode unless it is null or empty.
		if (msg.what == 2)
		{
            String s1 = (String)msg.obj;
            if(!TextUtils.isEmpty(s1))
            	manager.prefStore.saveOverwrite("locationcode", s1);
            DebugLog.logTagged("location", "GET_LOCATION_FAIL");
        } else
        if(msg.what == 1)
        {
            DebugLog.logTagged("location", "GET_LOCATION_SUCCESS");
            // split drops trailing empty strings, so an empty city leaves two parts and nothing is
            // saved.
            String as[] = ((String)msg.obj).split("&");
            if(as.length == 3)
            {
                String s2 = as[1];
                String s3 = as[2];
                DebugLog.logTagged("location", (new StringBuilder(String.valueOf(s2))).append(s3).toString());
                if(!TextUtils.isEmpty(s3))
                	manager.prefStore.saveOverwrite("city", s3);
                if(!TextUtils.isEmpty(s2))
                	manager.prefStore.saveOverwrite("province", s2);
                
                // Set whenever three parts arrive, even if the province is empty.
                manager.prefStore.saveOverwrite("locationcode", "200");
            }
        }
	}

	final StatisticsTracker manager;
}
