/*
 * Opens the detail screen for one dynamic state when its row is clicked. It passes the state ID,
 * plus a mode extra when the adapter is in topic mode, and starts the screen for a result with
 * request code 1003. The hosting activity is then called back when that screen finishes.
 */
package com.mivaro.snmessenger.friendcircle.ui.stateshow;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;

import com.mivaro.snmessenger.friendcircle.ui.statedetails.AtSpannableString;
import com.mivaro.snmessenger.friendcircle.ui.statedetails.DynamicStateDetailActivity;
import com.mivaro.snmessenger.util.LogX;

/**
 * to detail onclick.
 *
 */
class ClickToDetail implements View.OnClickListener {
    final DynamicStateListAdapter adapter;
    private final String dynamicId;
    private final AtSpannableString atSpannableString;
    public ClickToDetail(DynamicStateListAdapter adapter, AtSpannableString atSpannableString, String dynamicId) {
        this.adapter = adapter;
        this.atSpannableString = atSpannableString;
        this.dynamicId = dynamicId;
    }
    @Override
    public void onClick(View arg0) {
        LogX.d(DynamicStateListAdapter.TAG, "onClick");
        // ignore the click right after an @-span was fired
        if (SystemClock.elapsedRealtime() - this.atSpannableString.getLastFireTime() > 200) {
            Activity activity = adapter.mContext.get();
            Intent detailIntent = new Intent(activity, DynamicStateDetailActivity.class);
            detailIntent.putExtra("com.mivaro.saas.snmessenger.intent.extra.DYNAMIC_ID", dynamicId);
            if (adapter.mIsTopic){
                detailIntent.putExtra("com.mivaro.saas.snmessenger.intent.extra.MSG_MODE", "mode_one_topic");
            }
            activity.startActivityForResult(detailIntent, 1003);
        }
    }
}
