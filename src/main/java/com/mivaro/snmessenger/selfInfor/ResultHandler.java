/*
 * Applies the results of SelfInfoActivity's background work on the main thread: avatar upload
 * progress and outcome, and the direct leader details from the vCard lookup. The codes are written
 * as literals that equal the activity's private constants. For each upload the worker sends start,
 * end and then success (3001) or failure (3002), so the outcome message dismisses the dialog that
 * the end message showed. The activity is held weakly.
 */
package com.mivaro.snmessenger.selfInfor;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.database.operation.OperationMembers;
import com.mivaro.snmessenger.database.operation.OperationUser;
import com.mivaro.snmessenger.obj.EmployeeData;
import com.mivaro.snmessenger.util.CacheableBitmapDrawable;
import com.mivaro.snmessenger.widget.IMProgressDialog;

import java.lang.ref.WeakReference;

class ResultHandler extends Handler {

	protected final WeakReference<SelfInfoActivity> mActivity;
	ResultHandler(SelfInfoActivity activity) {
		mActivity = new WeakReference<SelfInfoActivity>(activity);
	}
	
	@Override
	public void handleMessage(Message msg) {

		SelfInfoActivity activity = mActivity.get();
		if (activity == null) {
			return;
		}
		
		switch (msg.what) {
		case 3001: // 头像上传成功
			// msg.obj is the local path returned by Utils.storeInSD. The current user's member
			// record swaps its old remote photo path for this path, and the broadcast tells other
			// screens that this JID's photo changed.
			String path = (String) msg.obj;
			if (!TextUtils.isEmpty(path)) {
				// 更改上传头像状态
				OperationUser opUser = OperationUser.getOperationUserInstance(SnApp.getAppContext());
				String jid = opUser.getCurrentUserJID();
				String oldRemotePath = opUser.getCurrentPhotoRemotePath();
				OperationMembers opMembers = OperationMembers.getOperationMembersInstance(SnApp.getAppContext());
				opMembers.updateMemberPhotoPath(jid, oldRemotePath, path);
				
				// 发出群组头像变化通知
				Intent intent = new Intent();
				intent.setAction("com.mivaro.saas.snmessenger.intent.action.MSG_PHOTO_CHANGES");
				intent.putExtra("com.mivaro.saas.extra.JID", jid);
				SnApp.getAppContext().sendBroadcast(intent);
			}
			
			IMProgressDialog.dismiss();
			// 不用存在本地，已经扔到服务器了
			return;
		case 3002: // 头像上传失败
			// Restores the previous photo file and shows again the bitmap last decoded by
			// getPhotoPathAndInitUserPic, or the default portrait if there is none.
			Utils.restoreCurrentUserPhotoFile();
			// 恢复
			if (activity.mBitmapUserphoto != null) {
				activity.mUserPic.setImageDrawable(new CacheableBitmapDrawable(activity.mBitmapUserphoto));
			} else {
				activity.mUserPic.setImageResource(R.drawable.portrait_default);
			}
			IMProgressDialog.dismiss();
			Toast.makeText(SnApp.getAppContext(), R.string.changefai, Toast.LENGTH_SHORT).show();
			return;
			
		case Integer.MAX_VALUE - 101: // 开始上传头像
			IMProgressDialog.dismiss();
			IMProgressDialog.show(activity, null, "正在上传头像...", Gravity.CENTER);
			return;
			
		case Integer.MAX_VALUE - 102: // 头像上传结束
			IMProgressDialog.dismiss();
			IMProgressDialog.show(activity, null, "头像上传完成。", Gravity.CENTER);
			return;
			
		case 1050368: // 查询到直属领导信息
			// Only sent with a non-null EmployeeData. The leader name is shown and also stored on
			// mUserItem, so the leader row click opens that employee.
			EmployeeData result = (EmployeeData) msg.obj;
			activity.leader.setText(result.getLeaderName());
			activity.mUserItem.setUserLeader(result.getLeaderName());
			activity.mUserItem.setUserLeaderJid(result.getLeaderJid());
			break;
		}
		super.handleMessage(msg);
	}
	
}
