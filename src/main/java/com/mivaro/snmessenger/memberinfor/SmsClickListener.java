/*
 * Opens a messaging app for the number shown in the company telephone field. The field stays empty
 * until the colleague lookup returns.
 */
package com.mivaro.snmessenger.memberinfor;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

class SmsClickListener implements View.OnClickListener {

	final SameFrdInforActivity activity;

	SmsClickListener(SameFrdInforActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		String address = activity.telphone.getText().toString();
		// An empty field means nothing happens.
		if (!TextUtils.isEmpty(address)) {
			Uri smsToUri = Uri.parse("smsto:" + address);
			Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
			// NEW_TASK starts the messaging activity in its own task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
		}
	}

}
