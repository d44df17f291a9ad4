/*
 * Click listener for a message row's cancel button that stops the upload or download thread tied
 * to the message it was built with, by passing that message to ImageSendRecv.stopThread.
 */
package com.mivaro.snmessenger.session.viewprovider.impl.outgoing;

import android.view.View;

import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.util.ImageSendRecv;

class CancelUploadLinstener implements View.OnClickListener {

	private MessageData messageData;

	public CancelUploadLinstener(MessageData message) {
		this.messageData = message;
	}

	@Override
	public void onClick(View v) {
		ImageSendRecv.stopThread(messageData);
	}

}
