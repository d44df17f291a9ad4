/*
 * Handles a tap on the stop-reminding button of a message: it hides the button and turns off
 * auto-reply for that message's session. For one-to-one chats it also sends a no-auto-reply notice
 * to the peer on a background thread.
 */
package com.mivaro.snmessenger.session.listener;

import android.os.Process;
import android.view.View;
import android.widget.Button;

import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.session.SessionTools;
import com.mivaro.snmessenger.util.LogX;

/*
 * 不再提醒
 */
public class NoAutoReplyListener implements View.OnClickListener {

	private final Button mBtn;
	final MessageData messageData;
	final boolean isGroupChat;
	private final String tag="NoAutoReplyListener";

	public NoAutoReplyListener(Button btn,MessageData msgData) {
		this.mBtn=btn;
		messageData=msgData;
		// Group status is read once here, so a later tap uses the value the message had when the
		// listener was built.
		isGroupChat=msgData.isGroupChat();
	}

	@Override
	public void onClick(View v) {
		mBtn.setVisibility(View.GONE);
		// The local flag is set before the network call, so it stays off even if sending fails and
		// only a log line is written.
		SessionTools.setAutoReplyByKey(messageData.getSessionID(), false);
		new Thread(){
			@Override
			public void run() {
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				try {
					if (!isGroupChat) {
						SnApp.getConnection().sendNoAutoReply(
								messageData.getUser());
					}
				} catch (Exception e) {
					if(LogX.isLoggable()){
						LogX.e(tag,""+e.getMessage());
					}
				}
			}
		}.start();
	}

}
