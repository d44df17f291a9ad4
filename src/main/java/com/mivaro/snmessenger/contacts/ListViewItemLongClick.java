/*
 * Handles long presses on the contacts list, but only in mode 10. There a long press hides an open
 * delete button, or else shows a popup with one delete-friend item for the pressed contact.
 * Choosing it runs NewDeleteFriendCommand, whose result goes to a LongClickResultHandler. Every
 * long press returns true, so it is consumed in every mode.
 */
package com.mivaro.snmessenger.contacts;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.mivaro.imengine.util.StringUtils;
import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.command.NewDeleteFriendCommand;
import com.mivaro.snmessenger.contactslettersearch.ContactsEntity;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.UserUtils;
import com.mivaro.snmessenger.widget.LongClickPopUpMenu;

class ListViewItemLongClick implements AdapterView.OnItemLongClickListener{
	final ContactsListActivity activity;
	LongClickPopUpMenu longClick;
	
	ListViewItemLongClick(ContactsListActivity activity){
		this.activity = activity;
	}
	
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {

		if(activity.mMode == 10){
			
			// An open delete button is dismissed and the long press goes no further.
			if(activity.delbutton!=null){
				activity.delbutton.setVisibility(View.GONE);
				activity.signature.setVisibility(View.VISIBLE);
				activity.delbutton = null;
				return true;
			}
			
			if(position == 0)
				return true;
			
		
				
				if(position > 0){
					
					longClick = new LongClickPopUpMenu(activity, view,  LongClickPopUpMenu.Source.Contacts);
					ContactsEntity ce = activity.contactlist.get(position - 1);
					if(LogX.isLoggable()){
						LogX.d("longClickItem  jid"+ce.getJid());
					}
					// Stored on the activity, and the menu listener reads activity.deljid when
					// clicked, not this entity.
					activity.deljid = ce.getJid();

					// Contacts whose JID node equals BEAN_JID_NODE get no menu; the popup built
					// above is never shown.
					if(TextUtils.equals(SpecialContacts.BEAN_JID_NODE, StringUtils.parseName(activity.deljid))){
						return true;
					}
					longClick.addMenuItem(R.string.ttf_trash, R.string.deletefriend, new View.OnClickListener() {
						// Created with the listener on the UI thread, so the result toast is shown
						// on that thread.
						LongClickResultHandler handler = new LongClickResultHandler();
						@Override
						public void onClick(View v) {
							longClick.dismissMenu();
							
							// The signed-in user's own JID cannot be deleted.
							if(TextUtils.equals(UserUtils.currentUserJID(), activity.deljid)){
								Toast.makeText(activity, R.string.can_not_del_yourself, Toast.LENGTH_SHORT).show();
								return;
							}
							new NewDeleteFriendCommand(activity.deljid,handler).execute();
							
						}
					});
					longClick.showPopMenu();
				}
		}
		return true;
	}
	
	
}
