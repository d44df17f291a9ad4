/*
 * Handles taps on the contacts list, with behaviour chosen by the activity's mMode. A tap while a
 * delete button is showing only hides that button. Row 0 is ignored, so contact index is position
 * - 1. Mode 10 opens a chat session, modes 3 and 4 return the picked JID and finish, and any other
 * mode toggles the contact in the multi-selection. The multi-selection keeps JIDMemebersMap,
 * members and isSelected in step and then refreshes mSelectedBar.
 */
package com.mivaro.snmessenger.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.contactslettersearch.ContactsAdapter;
import com.mivaro.snmessenger.contactslettersearch.ContactsEntity;
import com.mivaro.snmessenger.meeting.MeetingMembersEntity;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.session.SessionActivity;
import com.mivaro.snmessenger.util.LogX;

class ListViewItemClick implements AdapterView.OnItemClickListener{
	final ContactsListActivity activity;
	
	ListViewItemClick(ContactsListActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position,
			final long id) {
		if(LogX.isLoggable()){
			LogX.d("ContactsListActivity", "---begin-----onItemClick-------");	
			LogX.d("ContactsListActivity","onItemClick! postion:"+position);
			LogX.d("ContactsListActivity","onItemClick! mode:"+activity.mMode);
			LogX.d("ContactsListActivity","onItemClick! contact.size:"+activity.contactlist.size());
		}
	
		// An open delete button swallows the tap; clearing the field to null lets the next tap act
		// normally.
		if (activity.delbutton != null) {
			LogX.w("ContactsListActivity", "---delbutton-------");

			activity.delbutton.setVisibility(View.GONE);
			activity.signature.setVisibility(View.VISIBLE);
			activity.delbutton = null;

			return;
		}

		if (activity.mMode == 10) {
			LogX.d("ContactsListActivity", "---ACTIVITY_CONTACTS_NORMAL-------");

			if (position == 0)
				return;

			if (position > 0) {
				ContactsEntity ce = activity.contactlist.get(position - 1);
				String jid = ce.getJid();
				// A null session id means no conversation exists yet for this JID, and the intent
				// then also carries the empty-message flag.
				String sessionId = MessageData.lookupSessionId(jid);
				Intent in = new Intent();

				in.setClass(activity, SessionActivity.class);
				// Set before the session screen starts.
				SnApp.setFromContacts(true);

				
				in.putExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_NAME", ce.getName());
				in.putExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_ID", sessionId);
				if (sessionId == null) {
					in.putExtra("com.mivaro.saas.snmessenger.intent.extra.IS_EMPTY_MSG ", "1");
				}
				in.putExtra("com.mivaro.saas.extra.JID", jid);
			

				// A forwarded-message bundle given to this activity is passed on to the session
				// screen.
				Bundle data = activity.getIntent().getBundleExtra("com.mivaro.saas.snmessenger.intent.extra.FWD_MSG");
				if(data!=null){
					in.putExtra("com.mivaro.saas.snmessenger.intent.extra.FWD_MSG", data);
				}
				activity.startActivity(in);
			}

		} else if (activity.mMode == 3) {
			LogX.d("ContactsListActivity", "---SINGLE_FRIEND_SELECTION-------");

			if (position == 0)
				return;
			if (position > 0) {
				ContactsEntity ce = activity.contactlist.get(position - 1);
				String jid = ce.getJid();
				// Contacts without a JID cannot be picked; the activity stays open.
				if(TextUtils.isEmpty(jid)){
					Toast.makeText(activity, R.string.unavaliable_user, Toast.LENGTH_SHORT).show();
					return;
				}
	

				// The JID is handed over through SelectContactsActivity's static setter, not the
				// result intent; result code 3 tells the caller to read it.
				SelectContactsActivity.setPeople(jid);

				activity.setResult(3);
				activity.finish();
			}

		} else if (activity.mMode == 4) {
			LogX.d("ContactsListActivity", "---TRANSFER_AUTHORTIY-------");

			if (position == 0)
				return;
			if (position > 0) {
				ContactsEntity ce = activity.contactlist.get(position - 1);
				String jid = ce.getJid();
				// Unlike mode 3, an empty JID is not rejected here; result code 1028 is returned.
				SelectContactsActivity.setPeople(jid);
				activity.setResult(1028);

				activity.finish();
			}

		} else {
			LogX.d("ContactsListActivity", "---选择一个好友加入讨论组-------");
	

			if (position == 0)
				return;
			// The checkbox state before the toggle decides the action: checked means remove,
			// unchecked means add.
			ContactsAdapter.ViewHolder holder = (ContactsAdapter.ViewHolder) view.getTag();
			ContactsEntity ce = activity.contactlist.get(position - 1);
			String jid = ce.getJid();
			String portaitURL = ce.getLoacalPath();
			String nickName = ce.getName();

			if (holder.checkbox.isChecked()) {
				// Removal happens only if the JID is already tracked in the map; all three
				// collections are updated together.
				if (activity.JIDMemebersMap.containsKey(jid)) {
					LogX.d("ContactsListActivity", "---remove jid------->" + jid);


					MeetingMembersEntity mme = activity.JIDMemebersMap.get(jid);
					activity.members.remove(mme);
					activity.JIDMemebersMap.remove(jid);
					activity.isSelected.put(jid, false);
				} else {
					if(LogX.isLoggable()){
						LogX.w("ContactsListActivity", "Remove wrong gay!!!");
					}
				}

			} else {
				// A contact without a JID cannot be added to the selection.
				if(TextUtils.isEmpty(jid)){
					Toast.makeText(activity, R.string.can_not_add_this_members, Toast.LENGTH_SHORT).show();
					return;
				}

		
				MeetingMembersEntity mme = new MeetingMembersEntity(nickName,
						jid, portaitURL, "");


				// The map keyed by JID prevents the same contact from being added twice.
				if (!activity.JIDMemebersMap.containsKey(jid)) {
					LogX.d("ContactsListActivity", "---add jid------->" + jid);

					activity.JIDMemebersMap.put(jid, mme);
					activity.members.add(mme);
					activity.isSelected.put(jid, true);

				} else {
					if(LogX.isLoggable()){
						LogX.w("ContactsListActivity", "Add wrong gay!!!");
					}
				}

			}

			// The checkbox flips after the collections are updated, and then the selected-members
			// bar redraws.
			holder.checkbox.toggle();
			activity.mSelectedBar.refresh();

		}
		if(LogX.isLoggable()){
			LogX.d("ContactsListActivity", "---end-----onItemClick-------");
		}

	
	
	}

}
