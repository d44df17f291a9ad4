/*
 * Starts a direct phone call to the number shown in the activity's company telephone field, which
 * is filled in only after the colleague lookup has returned.
 */
package com.mivaro.snmessenger.memberinfor;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class CallClickListener implements View.OnClickListener {

	final SameFrdInforActivity activity;

	CallClickListener(SameFrdInforActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		String phoneNumber = activity.telphone.getText().toString();
		intent.setAction(Intent.ACTION_CALL);
		// An empty field, such as before the lookup answers or when no mobile is known, means
		// nothing happens.
		if (!phoneNumber.isEmpty()) {
			intent.setData(Uri.parse("tel:" + phoneNumber));
			activity.startActivity(intent);
		}
	}

}
