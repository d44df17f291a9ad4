/*
 * Holds the bean team contact's JID and display name. The fields start with the PRD host. A thread
 * started at class load waits 250 ms, then picks the host from SnApp.SERVER_TYPE and reloads the
 * name, so reads during that first window see the PRD value.
 */
package com.mivaro.snmessenger.contacts;

import com.mivaro.imengine.IMConstants.ServerType;
import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;

public class SpecialContacts {
	public static String BEAN_JID_NODE = "6005626532";
	public static String BEAN_JID = "6005626532" + "@" + "im-prd.messenger.example";
	/**
	 * Reads a string resource while the class initializes, so SnApp.getAppContext() must already
	 * return a context by then.
	 */
	public static String BEAN_ACCOUNT_NAME = SnApp.getAppContext().getResources()
			.getString(R.string.bean_team_name);
	/**
	 * 静态代码块
	 */
	static {
		// 延迟调用
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(250);
				} catch (InterruptedException e) {
				}
				// An interrupt only cuts the wait short; the update still runs.
				BEAN_JID = SnApp.SERVER_TYPE == ServerType.PRD ? "6005626532@im-prd.messenger.example"
						: "6005626532@im-sit.messenger.example";
				BEAN_ACCOUNT_NAME = SnApp.getAppContext().getResources()
						.getString(R.string.bean_team_name);
			}
		}).start();
	}

	private SpecialContacts() {
	}
}
