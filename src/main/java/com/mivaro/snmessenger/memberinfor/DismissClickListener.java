/*
 * Closes the activity's pop-up menu and does nothing else; it is used as the menu's cancel entry.
 */
package com.mivaro.snmessenger.memberinfor;

import android.view.View;

class DismissClickListener implements View.OnClickListener {

	final SameFrdInforActivity activity;

	DismissClickListener(SameFrdInforActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.popUpMenu.dismissMenu();
	}

}
