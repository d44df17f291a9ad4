/*
 * Opens TopicListActivity in single-topic mode when the topic entry is tapped. In one month of the
 * year, the intent also gets a fixed friend id and display name, chosen by day of month and by
 * whether the server type is SIT. In all other months those two extras are left out.
 */
package com.mivaro.snmessenger.session;

import android.content.Intent;
import android.text.format.Time;
import android.view.View;

import com.mivaro.imengine.IMConstants;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.friendcircle.ui.topicsearch.TopicListActivity;

class TopicEntryClickListener implements View.OnClickListener {
    final SessionListActivity activity;

    TopicEntryClickListener(SessionListActivity parent) {
        activity = parent;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(SnApp.getAppContext(), TopicListActivity.class);
        intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.MSG_MODE", "mode_one_topic");
        String username = "";
        //兼容2015年会
        Time time = new Time();
        time.setToNow();
        // Time.month is zero-based, hence the +1 before the comparison.
        if (time.month + 1 == 2) {
            if (time.monthDay == 12) {//2月12日，调转至2015年会话题
                username = (SnApp.SERVER_TYPE == IMConstants.ServerType.SIT) ? "1533103" : "509103";
                intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_NAME", "财务年会2015");
            } else {
                username = (SnApp.SERVER_TYPE == IMConstants.ServerType.SIT) ? "1533102" : "509102";
                intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_NAME", "IT总部年会");
            }

            intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_JID", username);
        }
        // The picture URL is always empty and the classify id is always "1", whatever the date.
        intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.PIC_URL", "");
        intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.CLASSIFY_ID", "1");
        // The activity starts the intent rather than the application context used to build it, so
        // no new-task flag is needed.
        activity.startActivity(intent);
    }
}
