/*
 * On a tap of the re-invite prompt, adds the members held in MemberUtil's reInVitedMembers list to
 * the group of the current chat, then hides the prompt.
 */
package com.mivaro.snmessenger.session.listener;

import android.os.Handler;
import android.view.View;

import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.session.SessionActivity;
import com.mivaro.snmessenger.util.MemberUtil;

import java.lang.ref.WeakReference;

/*
 * 群成员重新邀请监听器
 */
public class ReinvitedListener implements View.OnClickListener {

	/** 要重新邀请的数据实体对象 **/
	private final MessageData data;
	private final WeakReference<SessionActivity> mContext;
	
	public ReinvitedListener(MessageData dt,SessionActivity activity) {
		mContext=new WeakReference<SessionActivity>(activity);
		data = dt;
	}

	@Override
	public void onClick(View v) {
		MemberUtil.addNewMemebers(mContext.get().getFriendJid(),
				MemberUtil.getInstance().reInVitedMembers, new Handler());// 向指定的群组中添加成员

		// Clearing the body and saving it keeps the invite prompt from showing again when the
		// message is redrawn.
		data.setMessageBody("").update();// 将消息体设置为空，不再显示邀请框

		// 隐藏掉重新邀请的框框
		v.setVisibility(View.GONE);

	}

}
