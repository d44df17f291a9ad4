/*
 * Reacts to two broadcasts on behalf of ContactsListActivity, reaching into its lists, adapter and
 * handler. It holds the activity weakly, so a registered receiver does not keep a finished screen
 * alive. Broadcasts that arrive before the adapter exists are dropped.
 */
package com.mivaro.snmessenger.contacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.mivaro.snmessenger.contactslettersearch.ContactsEntity;
import com.mivaro.snmessenger.friends.FriendsStatus;

import java.lang.ref.WeakReference;

/**
 * Contacts screen receiver. FRIENDS_STATUS_CHANGED (extra JID, empty for everyone) redraws the
 * presence of the rows and the online counter and hands a changed contact to the grouped view
 * (message 9994); ONE_CLICK_CONTACTS_TAB scrolls the visible list back to the top.
 */
final class MyBroadcastReceiver extends BroadcastReceiver {

    private final WeakReference<ContactsListActivity> mActivity;

    MyBroadcastReceiver(ContactsListActivity activity) {
        mActivity = new WeakReference<ContactsListActivity>(activity);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ContactsListActivity activity = mActivity.get();
        if (activity == null || activity.adapter == null) {
            return;
        }
        if ("com.mivaro.saas.snmessenger.intent.action.ONE_CLICK_CONTACTS_TAB".equals(intent.getAction())) {
            if (activity.contactsListViewLayout.getVisibility() == View.VISIBLE) {
                // Scrolls whichever list is on screen: the flat list when its layout is visible,
                // otherwise the grouped one.
                activity.mListView.setSelection(0);
            } else {
                activity.mExpandableListView.setSelection(0);
            }
            return;
        }
        String jid = intent.getStringExtra("com.mivaro.saas.extra.JID");
        ContactsEntity changed = null;
        // With no JID every contact is rechecked; with a JID only matching entries are. changed
        // ends up holding the last entry whose status actually moved, or null when none did.
        for (ContactsEntity entity : activity.contactlist) {
            if (TextUtils.isEmpty(jid) || TextUtils.equals(jid, entity.getJid())) {
                FriendsStatus.OnlineStatus status = FriendsStatus.isOnlineWithPlatform(entity.getJid());
                if (status != entity.getOnline()) {
                    entity.setOnline(status);
                    changed = entity;
                }
            }
        }
        // Redrawn even when no status moved, since the loop edits the shared entities in place.
        activity.adapter.notifyDataSetChanged();
        if (activity.contactsListViewLayout.getVisibility() == View.VISIBLE) {
            // The online/total counter is refreshed only while the flat list is visible.
            activity.setContactsText(false, activity.getContcatsOnlineAndAll());
        }
        // The grouped view keeps its own online group; it is told only about a single contact
        // and only once its groups have been loaded.
        if (!TextUtils.isEmpty(jid) && changed != null && !activity.contactGroups.isEmpty()) {
            activity.dbChangeHandler.obtainMessage(ContactsListActivity.ONLINE_OFFLINE_STATUS_CHANGE, changed).sendToTarget();
        }
    }
}
