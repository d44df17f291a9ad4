/*
 * Opens the detail screen for a tapped public-account message, passing the account's JID, the
 * message id and the account name as intent extras. The activity is held weakly, so a tap after it
 * is gone does nothing.
 */
package com.mivaro.snmessenger.session.listener;

import android.content.Intent;
import android.view.View;

import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.publicaccount.PAMsgDetailActivity;
import com.mivaro.snmessenger.publicaccount.PaMsgEntity;
import com.mivaro.snmessenger.session.SessionActivity;

import java.lang.ref.WeakReference;

/**
 * 公众号消息点击进入详情页的监听
 */
public class OnClickPaMsgShowDetail implements View.OnClickListener {

	private final MessageData msg;
	private final WeakReference<SessionActivity> mContext;
	
	public OnClickPaMsgShowDetail(MessageData msgData,SessionActivity activity) {
		super();
		this.msg = msgData;
		mContext=new WeakReference<SessionActivity>(activity);
	}

	@Override
	public void onClick(View view) {
		SessionActivity activity=mContext.get();
		if(activity!=null&&msg!=null){
			// The message id sent to the detail screen is taken from a PaMsgEntity built from the
			// message data, not read from MessageData directly.
			PaMsgEntity entity = new PaMsgEntity().fromMessageData(msg);
			Intent i = new Intent(activity, PAMsgDetailActivity.class);
			i.putExtra("com.mivaro.saas.snmessenger.intent.extra.PA_JID",
					msg.getUser());
			i.putExtra("com.mivaro.saas.snmessenger.intent.extra.MSG_ID",
					entity.getMsgId());
			i.putExtra("com.mivaro.saas.snmessenger.intent.extra.PA_NAME", msg.getContact());
			activity.startActivity(i);
		}
	}

}
