/*
 * Shows a delete popup when a contact row is long-pressed, unless the contact's JID node is the
 * special bean node. Choosing the item dismisses the popup and issues a delete command whose
 * result goes to a ResultHandler bound to the stored positions.
 */
package com.mivaro.snmessenger.contacts;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.mivaro.imengine.util.StringUtils;
import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.command.NewDeleteFriendCommand;
import com.mivaro.snmessenger.widget.LongClickPopUpMenu;

class ItemLongListener implements View.OnLongClickListener {
    final int mGroupPosition;
    final int mChildPosition;
    final ContactGroupExpandableAdapter adapter;

    final ContactGroupExpandableAdapter mExAdapter;

    LongClickPopUpMenu longClick;


    /**
     * The first argument serves lookups and supplies the activity; the second goes to the
     * ResultHandler.
     */
    public ItemLongListener(ContactGroupExpandableAdapter context, ContactGroupExpandableAdapter adapter, int groupPosition, int ChildPosition) {
        this.adapter = context;
        this.mGroupPosition = groupPosition;
        this.mChildPosition = ChildPosition;
        this.mExAdapter = adapter;
    }

    @Override
    public boolean onLongClick(View v) {
        String groupid = adapter.mGroups.get(mGroupPosition).getGroupID();
        final String jid = adapter.mMembers.get(groupid).get(adapter.mGroups.get(mGroupPosition).getMemberJids().get(mChildPosition)).getJid();
        String name = StringUtils.parseName(jid);
        if (!TextUtils.equals(SpecialContacts.BEAN_JID_NODE, name)) {
            longClick = new LongClickPopUpMenu((Activity) adapter.mContext.get(), v, LongClickPopUpMenu.Source.Contacts);
            longClick.addMenuItem(R.string.ttf_contacts_delete, R.string.deletefriend, new View.OnClickListener() {

                // One handler per popup item, created with the menu and carrying the positions to
                // update on success.
                private final ResultHandler handler = new ResultHandler(mExAdapter, mGroupPosition, mChildPosition);

                @Override
                public void onClick(View v) {
                    longClick.dismissMenu();
                    NewDeleteFriendCommand command = new NewDeleteFriendCommand(jid, handler);
                    command.execute();
                }
            }).showPopMenu();
            // Returning true consumes the long press; for the special contact, false leaves it
            // unconsumed.
            return true;
        }


        return false;
    }
}
