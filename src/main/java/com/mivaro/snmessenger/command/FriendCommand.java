/*
 * Abstract base for friend-list commands: each execute call starts a new background thread that
 * runs the subclass's operate and then broadcast, in that order.
 */
package com.mivaro.snmessenger.command;

import android.content.Context;
import android.os.Process;

import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.util.FriendUtils;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 该接口定义IM服务端和本地数据库对于好友列表的增加、删除、修改操作接口
 * 
 */
public abstract class FriendCommand {
	protected String TAG = "FriendCommand";

	protected final List<String> mAddresses;
	protected int mUid;
	protected WeakReference<Context> mContext;

	/**
	 * Leaves mAddresses and mContext null; the user id is read once here, not at execution time.
	 */
	public FriendCommand() {
		this.mUid = FriendUtils.currentUserID();
		mAddresses = null;
	}

	public FriendCommand(List<String> addresses) {
		this.mAddresses = addresses;
		this.mUid = FriendUtils.currentUserID();		
		mContext = new WeakReference<Context>(SnApp.getAppContext());
	}

	public void execute() {
		Thread jobThread = new Thread(new Runnable() {

			@Override
			public void run() {
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				operate();
				broadcast();
			}
		});
		jobThread.start();
	}
	
	protected abstract void operate();
	
	/**
	 * Does nothing by default; subclasses may override.
	 */
	protected void broadcast(){		
	}

	public List<String> getAddresses() {
		return mAddresses;
	}

	public int getUid() {
		return mUid;
	}

	public void setUid(int uid) {
		this.mUid = uid;
	}

}
