/*
 * Deletes a contact on the server and then locally, reporting to a Handler. execute's AsyncTask
 * calls DeleteContact and, only on server success, deleteFriendFromDb, which marks the friend row
 * with status 4 and removes the chat session's messages. The handler gets MSG_DEL_OR_MODI_SUCCESS
 * with the jid in obj. It gets MSG_DEL_OR_MODI_FAILURE when the server call fails or anything
 * throws.
 */
package com.mivaro.snmessenger.command;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.database.operation.OperationFriends;
import com.mivaro.snmessenger.database.operation.OperationUser;
import com.mivaro.snmessenger.http.DeleteContact;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.util.FriendUtils;
import com.mivaro.snmessenger.util.LogX;

public class NewDeleteFriendCommand {
	static String TAG = "NewDeleteFriendCommand";

	private final String mFriendJid;
	private final int mUid;
    private  final Handler mHandler;
    
	public NewDeleteFriendCommand(String friendJid,Handler handler) {
		this.mFriendJid = friendJid;
		this.mHandler = handler;
		OperationUser operationUser = OperationUser.getOperationUserInstance(SnApp.getAppContext());
		// The current user id is fixed at construction.
		mUid =  operationUser.getCurrentUserId();
	}
	/**
	 * Returns true even when the jid has no local friend row, in which case nothing changes
	 * locally, so success depends on the server call alone.
	 */
	final boolean deleteFriendFromDb(){
		if(OperationFriends.isUserAFriendExist(SnApp.getAppContext(), mUid, mFriendJid)){
			OperationFriends.updateFriendStatusByJid(SnApp.getAppContext(), mUid, mFriendJid, 4);			
			deleteSessionFromMesDb(mFriendJid);	
			if (LogX.isLoggable()) {
				LogX.d(TAG, "OnServer-localDeleteContact is success ");
			}
		} 
		return true;
	}
	private void deleteSessionFromMesDb(String friendJid) {
		String localLookupSession = MessageData.lookupSessionId(friendJid);
		// Deletion runs only when a session id is found and getSession returns at least one
		// message.
		if (localLookupSession != null) {
			int size = MessageData
					.getSession(localLookupSession, Integer.MAX_VALUE, 0, true, true).size();
			if (size != 0) {
				MessageData.deleteAllBySessionID(
						localLookupSession, false);
			}
		}
	}

	public void execute(){
		AsyncTask<Object, Void, Void> task = new AsyncTask<Object, Void, Void>(){

			@Override
			protected Void doInBackground(Object... params) {
				String friendJid = (String) params[0];
				Handler handler = (Handler) params[2];
				boolean isSuccess = false;
				try {
					DeleteContact deleteContact = new DeleteContact();
					isSuccess = deleteContact.deleteContact(friendJid);
					if (isSuccess) {
						isSuccess = deleteFriendFromDb();
					}

					if (handler != null) {
						if (LogX.isLoggable()) {
							LogX.d("ResultHandler", isSuccess);
						}
						if (isSuccess) {
							Message msg = handler
									.obtainMessage(FriendUtils.MSG_DEL_OR_MODI_SUCCESS);
							msg.obj = friendJid;
							handler.sendMessage(msg);
						} else {
							handler.sendMessage(handler
									.obtainMessage(FriendUtils.MSG_DEL_OR_MODI_FAILURE));
						}
					}
				} catch (Exception e) {
					LogX.e(TAG,e.toString());
					if (handler != null) {
						handler.sendMessage(handler
								.obtainMessage(FriendUtils.MSG_DEL_OR_MODI_FAILURE));
					}
				}
				return null;
			}
			
		};
		// Null fills the remark slot so the handler stays at index 2, where doInBackground reads
		// it.
		task.execute(mFriendJid,null,mHandler);
	}
}
