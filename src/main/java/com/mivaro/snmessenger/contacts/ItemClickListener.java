/*
 * Opens the chat session for the tapped contact. It resolves the contact at the stored positions,
 * looks up an existing session ID by JID, and starts the session screen with name, session ID and
 * JID, passing along any forward-message bundle from the contact list's own intent.
 */
package com.mivaro.snmessenger.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.contactslettersearch.ContactsEntity;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.session.SessionActivity;

class ItemClickListener implements View.OnClickListener {
    final ContactGroupExpandableAdapter adapter;
    private final int mGroupPosition;
    private final int mChildPosition;

    public ItemClickListener(ContactGroupExpandableAdapter adapter, int groupPosition, int childPosition) {
        this.adapter = adapter;
        this.mGroupPosition = groupPosition;
        this.mChildPosition = childPosition;
    }

    @Override
    public void onClick(View v) {
        ContactsListActivity context = adapter.mContext.get();

        // If the activity has been released, the click is ignored.
        if (null != context) {

            String gid = adapter.mGroups.get(mGroupPosition).getGroupID();
            String id = adapter.mGroups.get(mGroupPosition).getMemberJids().get(mChildPosition);

            ContactsEntity contacts = adapter.mMembers.get(gid).get(id);
            String jid = contacts.getJid();

            String sessionId = MessageData.lookupSessionId(jid);

            Intent session = new Intent();
            session.setClass(context, SessionActivity.class);
            // The app-wide from-contacts flag is set before the session screen starts.
            SnApp.setFromContacts(true);

            session.putExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_NAME", contacts.getName());
            session.putExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_ID", sessionId);
            // No known session for this JID marks the session as empty with the value 1.
            if (sessionId == null) {
                session.putExtra("com.mivaro.saas.snmessenger.intent.extra.IS_EMPTY_MSG ", "1");
            }
            session.putExtra("com.mivaro.saas.extra.JID", jid);

            // A forward-message bundle in the list's own intent is copied into the session intent,
            // so the session screen receives the same bundle.
            final Bundle bundle = context.getIntent().getBundleExtra("com.mivaro.saas.snmessenger.intent.extra.FWD_MSG");
            if (bundle != null) {
                session.putExtra("com.mivaro.saas.snmessenger.intent.extra.FWD_MSG", bundle);
            }

            context.startActivity(session);
        }
    }
}
