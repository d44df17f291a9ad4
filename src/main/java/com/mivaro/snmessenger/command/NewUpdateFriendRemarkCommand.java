/*
 * Changes a friend's remark name on the server and then in the local friend table, reporting to a
 * Handler. The AsyncTask's server call must succeed before updateRemarkToDb runs, and the final
 * status is the local update's boolean. The handler gets MSG_DEL_OR_MODI_SUCCESS with the jid in
 * obj, or MSG_DEL_OR_MODI_FAILURE, which is also sent on any exception.
 */
package com.mivaro.snmessenger.command;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.database.operation.OperationFriends;
import com.mivaro.snmessenger.database.operation.OperationUser;
import com.mivaro.snmessenger.http.UpdateContactRemark;
import com.mivaro.snmessenger.util.FriendUtils;
import com.mivaro.snmessenger.util.LogX;

public class NewUpdateFriendRemarkCommand {
	private final String tag = "NewUpdateFriendRemarkCommand";

	private final String mFriendJid;
	private final String mFriendRemark;
	private final int mUid;
    private final Handler mHandler;
    
	public NewUpdateFriendRemarkCommand(String friendJid,String friendRemark,Handler handler) {
		this.mFriendJid = friendJid;
		this.mFriendRemark = friendRemark;
		this.mHandler = handler;
		OperationUser operationUser = OperationUser.getOperationUserInstance(SnApp.getAppContext());
		// The user whose friend row is updated is fixed at construction.
		mUid =  operationUser.getCurrentUserId();
	}
	/**
	 * The server receives the raw remark, while the database stores it after
	 * FriendUtils.patchRemarkname.
	 */
	final boolean updateRemarkToDb(){
		String remarkName = FriendUtils.patchRemarkname(mFriendRemark);
		return OperationFriends.updateFriendRemarkByJID(SnApp.getAppContext(), mUid, mFriendJid, remarkName);		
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
					UpdateContactRemark updateContactRemark = new UpdateContactRemark();
					isSuccess = updateContactRemark.updateRemark(friendJid, friendRemark);
					if(isSuccess){
						isSuccess = updateRemarkToDb();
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
		task.execute(mFriendJid,mFriendRemark,mHandler);
	}
}
