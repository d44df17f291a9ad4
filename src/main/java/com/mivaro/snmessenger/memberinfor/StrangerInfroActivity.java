/*
 * Shows the profile of a person who is not yet a friend. onCreate takes a job number from the base
 * class or from the jid, closes the page for the special bean contact, and otherwise loads details
 * in an AsyncTask through GetVCard. The task picks a local photo path from the intent, a system
 * avatar, or a download, stores it in the friends and members tables, and onPostExecute broadcasts
 * the photo change and refreshes the widgets. The expand button opens ExtendSiveBaseActivity with
 * flag 3; result 1001 saves the person to the phone contacts and 1003 adds them as a friend and
 * closes.
 */
package com.mivaro.snmessenger.memberinfor;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.mivaro.imengine.util.StringUtils;
import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.contacts.SpecialContacts;
import com.mivaro.snmessenger.database.operation.OperationFriends;
import com.mivaro.snmessenger.database.operation.OperationMembers;
import com.mivaro.snmessenger.iq.vcard.GetVCard;
import com.mivaro.snmessenger.model.FriendItem;
import com.mivaro.snmessenger.obj.EmployeeData;
import com.mivaro.snmessenger.util.FriendUtils;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.SnCloudDiskUtil2;
import com.mivaro.snmessenger.util.StaticPhotos;

import java.io.File;

public class StrangerInfroActivity extends FrdInforBaseActivity {

	private static final int REQUEST_NEW_CODE = 2;

	/**
	 * Job number passed with the jid to the vCard lookup.
	 */
	private String jobNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Order of sources: an explicit job number first, then one cut from the jid, and with
		// neither the screen closes.
		if (!TextUtils.isEmpty(jobNumber)) {
			jobNum = jobNumber;
			LogX.d("jobNumber=============", jobNumber);
		} else if (!TextUtils.isEmpty(mFridJid)) {
			// Takes the characters at indexes 2 to 9, so mFridJid must be at least 10 characters
			// long or substring throws.
			jobNum = mFridJid.substring(2, 10);
		} else {
			finish();
			// Returning prevents the lookup from starting on a finishing activity.
			return;
		}

		// parseName yields the node part of the jid; a match with the bean node closes the page.
		if (TextUtils.equals(StringUtils.parseName(mFridJid),
				SpecialContacts.BEAN_JID_NODE)) {
			// 菜豆bean jid页隐藏
			finish();
		} else {
			getFriendInfo(mFridJid, jobNum);
			if (TextUtils.equals(mFridJid, SpecialContacts.BEAN_JID_NODE)) {
				// 菜豆bean jid页，将拓展性控件屏蔽
				extendsive.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * 获取好友的详细信息
	 * 
	 * @param jid
	 */
	private void getFriendInfo(String jid, String jobNumber) {
		new AsyncTask<String, Object, Object>() {

			// Set only after a photo path has been saved, so onPostExecute knows whether to
			// broadcast.
			private String jidPhotoChanged = null;

			@Override
			protected FriendItem doInBackground(String... params) {
				try {
					String froJID = params[0];
					EmployeeData mCurrentEmployeeData = GetVCard
							.getUserDetail(froJID, params[1]);
					if (mCurrentEmployeeData != null) {
						mFriendItem = FriendUtils.employeeData2FriendItem(
								froJID, mCurrentEmployeeData);

						String landerURL = mIntent
								.getStringExtra("com.mivaro.saas.snmessenger.intent.extra.LOCAL_PHOTO_PATH");
						String remotePath = mIntent
								.getStringExtra("com.mivaro.saas.snmessenger.intent.extra.REMOTE_PHOTO_PATH");
						// When the passed remote path and the server's path both exist but differ,
						// e.g. "a.jpg" against "b.jpg", the passed local file is treated as
						// outdated and dropped.
						if (!TextUtils.isEmpty(remotePath)
								&& !TextUtils.isEmpty(mCurrentEmployeeData
										.getPhotoUrl())
								&& !TextUtils.equals(remotePath,
										mCurrentEmployeeData.getPhotoUrl())) {
							// 如果传来的remote有效与网络remote都有效，且不同，则认为头像未下好，采用网络上的头像
							landerURL = null;
						}

						if (!TextUtils.isEmpty(landerURL)) {
							mFriendItem.setLocalPhotoPath(landerURL);
						} else if (!TextUtils.isEmpty(mCurrentEmployeeData
								.getPhotoUrl())) {
							String remoteURL = mCurrentEmployeeData
									.getPhotoUrl();
							// System avatars are used by their URL directly, with no download.
							if (StaticPhotos.isSystemAvatar(remoteURL)) {
								landerURL = remoteURL;
							} else {
								try {
									// Downloads the photo with a 30 * 1000 = 30000 ms timeout; on
									// failure landerURL stays null and nothing below is saved.
									File result = SnCloudDiskUtil2
											.doPhotoRestGet(
													SnApp.getAppContext(),
													remoteURL, null, true,
													30 * 1000, null);
									if (result != null) {
										landerURL = result.getPath();
									}
								} catch (Exception e) {
									LogX.e(tag, "Failure GET photo >"
											+ remoteURL + "<" + e);
								}
							}

							if (!TextUtils.isEmpty(landerURL)) {
								mFriendItem.setLocalPhotoPath(landerURL);
								mFriendItem
										.setRemotePhotoPath(remoteURL);

								LogX.d("Stranger",
										"item1:" + mFriendItem.getFriendJID()+" ,url1:"
												+ mFriendItem
														.getLocalPhotoPath());

								// 下载头像成功，更改好友的状态
								mFriendItem.setStatus(5);

								// 更新到好友列表
								OperationFriends.updateFriend(
										SnApp.getAppContext(),
										FriendUtils.currentUserID(), mFriendItem);

								// 更新人员表的头像信息
								OperationMembers
										.getOperationMembersInstance(
												SnApp.getAppContext())
										.updateMemberPhotoPath(
												mFriendItem.getFriendJID(),
												mFriendItem
														.getRemotePhotoPath(),
												mFriendItem
														.getLocalPhotoPath());

								// 通知聊天界面
								jidPhotoChanged = mFriendItem.getFriendJID();

							}
						}
					}
				} catch (Exception e) {
					// Any failure is only logged; the task always returns null and hands its
					// result back through mFriendItem.
					LogX.e(tag, "get friend name error : " + e.toString());

				}
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);

				// Broadcasts only when this lookup actually stored a new photo.
				if (jidPhotoChanged != null) {
					Intent it = new Intent();
					it.setAction("com.mivaro.saas.snmessenger.intent.action.MSG_PHOTO_CHANGES");
					it.putExtra("com.mivaro.saas.extra.JID", jidPhotoChanged);
					SnApp.getAppContext().sendBroadcast(it);
				}

				// mFriendItem stays null if the lookup failed, and the widgets are then left as
				// they are.
				if (mFriendItem != null) {
					resetWidigets(mFriendItem);
				}
			}

		}.execute(new String[] { jid, jobNumber, null });
	}

	@Override
	protected void onBtnFirstClicked() {
		if (null == mFriendItem) {
			LogX.w(tag, "mFriendItem is null");
		} else {
			String name = null;
			// The session name is the display name, else the card ID, else null.
			if (mFriendItem.getfDisplayName() != null) {
				name = mFriendItem.getfDisplayName();
			} else if (mFriendItem.getCardID() != null) {
				name = mFriendItem.getCardID();
			}
			toSessionActivity(this, name);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_NEW_CODE:

			switch (resultCode) {
			case 1001:// 存入通讯录
				Intent it = FriendUtils.friendItem2ContactsIntent(mFriendItem);
				try {
					// If starting the contacts screen throws, the exception is swallowed and this
					// screen stays open.
					startActivity(it);
				} catch (Exception e) {
				}
				return;

			case 1003:// 添加好友
				addFriend(this);
				// Unlike the search screen, this one closes after adding the friend.
				finish();
				return;

			}
			break;
		}
	}

	@Override
	protected void setButton() {

		// A remark cannot be set for someone who is not a friend, so this option is always hidden.
		setRemark.setVisibility(View.GONE);

		if (TextUtils.isEmpty(mFridJid)) {
			// 拓展性按钮隐藏
			extendsive.setVisibility(View.GONE);
		} else {
			extendsive.setVisibility(View.VISIBLE);
		}
		// Checked after the visibility choice above, so an existing friend never sees the expand
		// option.
		if (FriendUtils.isAlreadyFriend(mFridJid)) {
			extendsive.setVisibility(View.GONE);
		}
	}

	/**
	 * 拓展性按钮点击后
	 */
	@Override
	protected void onExpandButonClicked() {

		mIntent.setClass(this, ExtendSiveBaseActivity.class);
		// Flag 3 identifies the stranger screen to the expand activity.
		mIntent.putExtra("flagOfActivity", 3);
		mIntent.putExtra("fridJid", mFridJid);
		startActivityForResult(mIntent, REQUEST_NEW_CODE);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_in);
	}

	@Override
	protected void onGetActivityResult() {
		// 不用实现

	}

}
