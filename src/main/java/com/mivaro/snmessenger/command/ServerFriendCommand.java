/*
 * Abstract template for friend operations done over the XMPP roster. execute runs an AsyncTask
 * that obtains the application's connection and its roster, calls the subclass's
 * operateServerRoster and, only if that returns true, operateLocalFriendDb. The outcome is kept in
 * isOperateSuccess and sent to the handler as MSG_DEL_OR_MODI_SUCCESS or MSG_DEL_OR_MODI_FAILURE,
 * without a payload. Any exception also yields failure.
 */
package com.mivaro.snmessenger.command;

import android.os.AsyncTask;
import android.os.Handler;

import com.mivaro.imengine.aidl.IRoster;
import com.mivaro.imengine.aidl.IXmppConnectionWrapper;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.database.operation.OperationUser;
import com.mivaro.snmessenger.util.FriendUtils;
import com.mivaro.snmessenger.util.LogX;

import java.util.ArrayList;
import java.util.List;

/**
 * 该接口定义IM服务端和本地数据库对于好友列表的增加、删除、修改操作接口
 * 
 */
public abstract class ServerFriendCommand {
	/**
	 * Sent by NewAddFriendCommand when the vCard lookup returns nothing.
	 */
	public static final int MSG_SERVER_ERROR = 403;
	protected final String tag = "ServerFriendCommand";

	protected String mJid;
	protected Handler mHandler;
	protected String mRemark;
	protected int mUid;
    protected boolean isOperateSuccess;
    protected IXmppConnectionWrapper mConnection;
    protected IRoster mRoster;
    
	public ServerFriendCommand(String jid,String remark,Handler handler) {
		this.mJid = jid;
		this.mHandler = handler;
		this.mRemark = remark;
		OperationUser operationUser = OperationUser
				.getOperationUserInstance(SnApp.getAppContext());
		this.mUid =  operationUser.getCurrentUserId();
		// Stays false until a run completes with both steps succeeding; it is written on the task
		// thread.
		isOperateSuccess = false;
	}

	public void execute(){
		AsyncTask<Object, Void, Void> task = new AsyncTask<Object, Void, Void>(){

			@Override
			protected Void doInBackground(Object... params) {
				String jid = (String) params[0];
				Handler handler = (Handler) params[2];
				List<String> serverList = new ArrayList<String>();
				serverList.add(jid);
				try {
					// mConnection and mRoster are kept in fields so that they are set before the
					// subclass methods are called.
					mConnection = SnApp.getApplication().getXmppConnection();
					// With a handler present, a null connection or roster ends the task with a
					// failure message.
					if (mConnection == null && handler != null) {
						handler.sendEmptyMessage(FriendUtils.MSG_DEL_OR_MODI_FAILURE);
						return null;
					}
					mRoster = mConnection.getRoster();
					if (mRoster == null && handler != null) {
						handler.sendEmptyMessage(FriendUtils.MSG_DEL_OR_MODI_FAILURE);
						return null;
					}
					isOperateSuccess = operateServerRoster(mConnection, mRoster);
					if(isOperateSuccess){
						isOperateSuccess = operateLocalFriendDb();						
					} 
					if(handler != null){
						if(isOperateSuccess){
							handler.sendEmptyMessage(FriendUtils.MSG_DEL_OR_MODI_SUCCESS);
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
		// The jid and handler are taken at this call, so changing them afterwards does not affect
		// the task's own reporting.
		task.execute(mJid,mRemark,mHandler);
	}
	
	//operate success means connect to im server success and has responses from server
	protected abstract boolean operateServerRoster(IXmppConnectionWrapper connection,IRoster iRoster);
	//operate success means update local friend db
	protected abstract boolean operateLocalFriendDb();	
	public Handler getHandler() {
		return mHandler;
	}
	public String getJid() {
		return mJid;
	}
	public String getRemark() {
		return mRemark;
	}
	public int getUid() {
		return mUid;
	}
	public boolean isOperateSuccess() {
		return isOperateSuccess;
	}

	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}

	public void setJid(String jid) {
		this.mJid = jid;
	}

	public void setRemark(String remark) {
		this.mRemark = remark;
	}

	public void setUid(int uid) {
		this.mUid = uid;
	}
}
