/*
 * Shows the profile of a contact found by search and lets the user reach them. The first button
 * either opens the SMS composer with an invitation or opens a chat session, depending on
 * isNeedInvite. The expand button opens ExtendSiveBaseActivity with flag 2, and a 1003 result from
 * it adds the contact as a friend. Between onStart and onStop a receiver copies area text from
 * UPDATE_AREA broadcasts into mTVArea. When the profile is the user's own, both action buttons are
 * hidden.
 */
package com.mivaro.snmessenger.memberinfor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.database.operation.OperationUser;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.session.SessionActivity;
import com.mivaro.snmessenger.util.FriendUtils;

public class SearchFrdInforActivity extends FrdInforBaseActivity {

	/**
	 * Request code for the expand screen, and the only one onActivityResult reacts to.
	 */
	public static final int REQUEST_NEW_CODE = 2;

	/**
	 * Written by setButton from the friend check so the expand option is offered only to
	 * non-friends.
	 */
	private boolean mIsAlreadyFriend = false;

	/**
	 * A new instance is created on every onStart and unregistered in the matching onStop.
	 */
	private UpdateAreaRcvr updateAreaRcvr = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The user cannot message or add themselves, so both actions are removed after the base
		// setup.
		if (isMyself(mFridJid)) {
			mBtnFirst.setVisibility(View.GONE);
			extendsive.setVisibility(View.GONE);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_NEW_CODE:

			// Only result 1003 does anything; any other result code is ignored and the screen
			// stays as it is.
			switch (resultCode) {
			case 1003:// 添加好友
				addFriend(this);

				return;

			}
			break;
		}
	}

	@Override
	protected void setButton() {
		if (TextUtils.isEmpty(mFridJid)) {
			// 消息和拓展性按钮隐藏
			extendsive.setVisibility(View.GONE);
			mBtnFirst.setVisibility(View.GONE);

		} else {

			mBtnFirst.setVisibility(View.VISIBLE);
			mIsAlreadyFriend = FriendUtils.isAlreadyFriend(mFridJid);

			if (mIsAlreadyFriend) {
				extendsive.setVisibility(View.GONE);
			} else {
				extendsive.setVisibility(View.VISIBLE);
			}
		}

	}

	@Override
	protected void onBtnFirstClicked() {
		if (isNeedInvite) { // 邀请短信
			inviteFrid();
		} else {
			toSendMessageActivity();

		}
	}

	/**
	 * 发送邀请信息接口
	 */
	private void inviteFrid() {
		OperationUser operationUser = OperationUser
				.getOperationUserInstance((SnApp.getAppContext()));
		// Builds the sender label as nickname followed by login name in parentheses, e.g. nickname
		// "Li" and login "u100" give "Li(u100)".
		int user_ID = operationUser.getCurrentUserId();
		String myNickname = operationUser.getUserDetailInfoByUID(user_ID).getNickName();
		String myID = operationUser.getCurrentLoginName();
		myNickname += "(" + myID + ")";

		String msgContent = getResources().getString(R.string.invite_sms_content, myNickname);
		String phoneNumber = telphone.getText().toString();
		// With no phone number nothing is started and the invite is silently skipped.
		if (!TextUtils.isEmpty(phoneNumber)) {
			// An smsto URI with the sms_body extra opens the SMS composer already filled with the
			// invitation text.
			Uri uri = Uri.parse("smsto:" + phoneNumber);
			Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("sms_body", msgContent);
			startActivity(intent);
		}
	}

	@Override
	protected void onExpandButonClicked() {

		mIntent.setClass(this, ExtendSiveBaseActivity.class);
		// Flag 2 marks this screen as the caller; the stranger screen passes 3 to the same
		// activity.
		mIntent.putExtra("flagOfActivity", 2);
		mIntent.putExtra("fridJid", mFridJid);
		startActivityForResult(mIntent, REQUEST_NEW_CODE);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_in);

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with the unregister in onStop, so area updates reach the view only while it is
		// started.
		registerUpdateAreaReceiver();
	}

	@Override
	protected void onGetActivityResult() {
		finish();

	}

	// 注册更新地区的广播接收器
	private void registerUpdateAreaReceiver() {
		updateAreaRcvr = new UpdateAreaRcvr(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.mivaro.saas.snmessenger.intent.action.UPDATE_AREA");
		registerReceiver(updateAreaRcvr, filter);
	}

	// 发消息方法
	private void toSendMessageActivity() {

		String friendJID = mFriendItem.getFriendJID();

		// A null session id means no conversation exists yet, and the extra below marks the new
		// session as empty.
		String sess_ID = MessageData.lookupSessionId(friendJID);
		String name = mFriendItem.getfDisplayName();
		// Falls back to the card ID when the display name is empty.
		if (TextUtils.isEmpty(name)) {
			name = mFriendItem.getCardID();
		}

		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(this, SessionActivity.class);
		intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_NAME", name);
		intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_ID", sess_ID);
		if (sess_ID == null) {
			// 一对一建立会话，打开应该是空的
			intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.IS_EMPTY_MSG ", "1");
		}
		intent.putExtra("com.mivaro.saas.extra.JID", friendJID);
		startActivity(intent);
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(updateAreaRcvr);
	}

	static class UpdateAreaRcvr extends BroadcastReceiver {
		final SearchFrdInforActivity activity;

		UpdateAreaRcvr(SearchFrdInforActivity act) {
			activity = act;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String area = intent
					.getStringExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_AREA");
			// A broadcast without the area extra gives null, which leaves the area text empty.
			activity.mTVArea.setText(area);
		}
	}

}
