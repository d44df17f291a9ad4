/*
 * Opens LocationActivity for a location message when its view is clicked. It passes the message's
 * latitude, longitude, address and burn-after-reading flag as extras, with a location type of 2.
 * The screen is held weakly, so a click that arrives after the session screen is gone does
 * nothing.
 */
package com.mivaro.snmessenger.session.listener;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.mivaro.snmessenger.location.LocationActivity;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.session.SessionActivity;

import java.lang.ref.WeakReference;

/**
 * 查看地图大图
 */
public class CheckMapInfoListener implements View.OnClickListener {
    private MessageData msg = null;
    /**
     * Weak, so a listener kept by a message view does not keep the session screen alive after it
     * closes.
     */
    private final WeakReference<Activity> mContext;

    public CheckMapInfoListener(MessageData msg, SessionActivity context) {
        super();
        this.msg = msg;
        mContext = new WeakReference<Activity>(context);
    }

    @Override
    public void onClick(View v) {
        // The constructor only accepts a SessionActivity, so this cast holds for any non-null
        // referent.
        SessionActivity activity = (SessionActivity) (mContext.get());
        if (null != activity) {
            Intent map_intent = new Intent(activity, LocationActivity.class);

            map_intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.LOCATION_TYPE", 2);
            map_intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.LOCATION_LAT ", msg.getLocationLatitude());
            map_intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.LOCATION_LON", msg.getLocationLongitude());
            map_intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.LOCATION_INFO ", msg.getLocationAddress());
            // IS_BURN_MSG为true时，这个消息是阅后即焚的信息，否则不是阅后即焚信息
            map_intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.IS_BURN_MSG", msg.isMsgOfBAR());
            activity.startActivity(map_intent);
        }

    }

}
