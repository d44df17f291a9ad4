/*
 * Provides a static check of whether the signed-in account is a leader account.
 */
package com.mivaro.snmessenger.friendcircle.ui.sendstate;

import com.mivaro.imengine.util.StringUtils;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.database.operation.OperationUser;
import com.mivaro.snmessenger.util.UserUtils;

public final class Tools {
	private Tools() {
	}

	/**
	 * is leader user
	 * 
	 * @return if true it is leader else common user
	 */
	public static boolean isLeader() {
		// Returns true only when the value StringUtils.parseName gives for
		// UserUtils.currentUserJID() exactly equals one of four fixed account names. Any other
		// name, including one that differs only in case, returns false.
		OperationUser operationUser = OperationUser
				.getOperationUserInstance(SnApp.getAppContext());
		String currentAccout = operationUser.getCurrentLoginName();
		currentAccout = StringUtils.parseName(UserUtils.currentUserJID());
		if (currentAccout.equals("sn00000001")
				|| currentAccout.equals("sn00000002")
				|| currentAccout.equals("sn00000003")
				|| currentAccout.equals("sn00000004"))
		{
			return true;
		} else {
			return false;
		}
	}
}
