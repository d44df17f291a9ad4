/*
 * Closes the activity's pop-up menu, then runs a NewAddFriendCommand for the shown friend's jid
 * and display name with a fresh AddFrdHandler.
 */
package com.mivaro.snmessenger.memberinfor;

import android.view.View;

import com.mivaro.snmessenger.command.AddFrdHandler;
import com.mivaro.snmessenger.command.NewAddFriendCommand;

class AddFriendClickListener implements View.OnClickListener {

	final SameFrdInforActivity activity;

	AddFriendClickListener(SameFrdInforActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.popUpMenu.dismissMenu();
		new NewAddFriendCommand(activity.fridJid, activity.memberName, new AddFrdHandler()).execute();
	}

}
