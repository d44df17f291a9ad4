/*
 * Adds a contact on the server, then mirrors it locally and reports the outcome to a Handler.
 * execute runs an AsyncTask that calls AddContact and, only on server success, addFriendToDb. That
 * method fetches the vCard, stores a friend row with status 0, syncs its photo and creates a
 * new-friend message. The handler gets MSG_DEL_OR_MODI_SUCCESS with the jid in obj, or
 * MSG_DEL_OR_MODI_FAILURE.
 */
package com.mivaro.snmessenger.command;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.database.operation.OperationDynamicState;
import com.mivaro.snmessenger.database.operation.OperationFriends;
import com.mivaro.snmessenger.http.AddContact;
import com.mivaro.snmessenger.iq.vcard.GetVCard;
import com.mivaro.snmessenger.model.FriendItem;
import com.mivaro.snmessenger.obj.EmployeeData;
import com.mivaro.snmessenger.util.FriendUtils;
import com.mivaro.snmessenger.util.LogX;

public class NewAddFriendCommand {
	private final String tag = "NewAddFriendCommand";

	private final String mFriendJid;
	private final String mFriendRemark;
    private final Handler mHandler;
    
	public NewAddFriendCommand(String friendJid,String friendRemark,Handler handler) {
		this.mFriendJid = friendJid;
		this.mHandler = handler;
		this.mFriendRemark = friendRemark;
	}
	final boolean addFriendToDb(){
		EmployeeData employeeData = GetVCard.getUserDetail(mFriendJid);
		// A missing vCard sends MSG_SERVER_ERROR here, and execute then sends
		// MSG_DEL_OR_MODI_FAILURE as well, so the handler receives two messages.
		if(employeeData == null){
			mHandler.sendEmptyMessage(ServerFriendCommand.MSG_SERVER_ERROR);
			return false;
		} else {
			try {
				FriendItem newFriend = FriendUtils.employeeData2FriendItem(mFriendJid, employeeData);
				newFriend.setStatus(0);
				newFriend.setRemotePhotoPath(null);
				newFriend.setLocalPhotoPath(null);
				FriendUtils.syncFriendPhoto(newFriend, employeeData.iSSysPhoto(), employeeData.getPhotoUrl());
				OperationFriends.updateFriend(SnApp.getAppContext(), FriendUtils.currentUserID(), newFriend);	
				FriendUtils.createMsgWhenHasNewFrd(mFriendJid);
				return true;
			} catch (Exception e) {
				LogX.e(tag,"error while add to db" + e.toString());
			}
			return false;	
		}
	}
	public void execute(){
		AsyncTask<Object, Void, Void> task = new AsyncTask<Object, Void, Void>(){

			@Override
			protected Void doInBackground(Object... params) {
				String friendJid = (String) params[0];
				String friendRemark = (String) params[1];
				Handler handler = (Handler) params[2];
				boolean isSuccess = false;
				try {
					AddContact addContact = new AddContact();
					isSuccess = addContact.addContact(friendJid, friendRemark);
					if(isSuccess){
						isSuccess = addFriendToDb();
						// The stranger flag of dynamic-state items is updated whenever the server
						// add succeeded, even if the local store failed.
						OperationDynamicState.getInstance(SnApp.getAppContext())
						.updateDynamicStateItemIsStrangerFlag(friendJid);
					}
					if(handler != null){
						if(isSuccess){
							Message msg = handler.obtainMessage(FriendUtils.MSG_DEL_OR_MODI_SUCCESS);
							msg.obj = friendJid;
							handler.sendMessage(msg);
						} else {
							handler.sendEmptyMessage(FriendUtils.MSG_DEL_OR_MODI_FAILURE);
						}
					}
				} catch (Exception e) {
					LogX.e(tag,e.toString());					
					if(handler != null){
						handler.sendEmptyMessage(FriendUtils.MSG_DEL_OR_MODI_FAILURE);
					}
				}
				
				return null;
			}
			
		};
		// Arguments go in as jid, remark, handler, and doInBackground reads them back by these
		// positions.
		task.execute(mFriendJid,mFriendRemark,mHandler);
	}
}
