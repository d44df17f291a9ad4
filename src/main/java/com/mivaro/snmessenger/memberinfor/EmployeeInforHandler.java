/*
 * Applies results to the profile screen on the main thread. Message 5 comes from the background
 * employee lookup and carries an `EmployeeData` record. The two `FriendUtils` status codes arrive
 * because the activity gives this handler to the remark-update command started by its set-remark
 * button. Only a weak reference to the activity is kept, and every message is dropped once that
 * activity is gone.
 */
package com.mivaro.snmessenger.memberinfor;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.model.FriendItem;
import com.mivaro.snmessenger.obj.EmployeeData;
import com.mivaro.snmessenger.util.FriendUtils;

import java.lang.ref.WeakReference;

class EmployeeInforHandler extends Handler {
    protected final WeakReference<FrdInforBaseActivity> mActivity;

    EmployeeInforHandler(FrdInforBaseActivity activity) {
        mActivity = new WeakReference<FrdInforBaseActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        FrdInforBaseActivity activer = mActivity.get();
        if(activer == null) {
            return;
        }
        switch (msg.what) {
            // colleague info found by SearchSuningUserThread
            case 5:

                // The record overwrites whatever the intent extras had put into these views.
                // `setButton` is re-run right after `mFridJid` is replaced, so subclasses decide
                // the buttons with the JID from the record rather than the one from the launch
                // intent.
                EmployeeData result = (EmployeeData) msg.obj;
                activer.nameColleague.setText(result.getRealName());
                activer.department.setText(result.getDepartment());
                activer.jobtitle.setText(result.getDuty());
                activer.leader.setText(result.getLeaderName());
                activer.mFridJid = result.getJid();
                activer.setButton(); // 重新设置按钮，针对情况有所不同

                activer.mLeaderName = result.getLeaderName();
                activer.mLeaderJid = result.getLeaderJid();
                // Builds the phone line from the value `FriendItem.getMobile` returns for the
                // first mobile. The user's own mobile is appended after a space unless the text
                // already contains it. Example: "111" and "222" give "111 222", while "111" and
                // "111" stay "111". The call and SMS buttons later split this text back apart.
                String mobileNumber = FriendItem.getMobile(result.getMobile1());
                String userTelNumber = result.getUserMobile();
                if(!mobileNumber.contains(userTelNumber)) {
                    mobileNumber = mobileNumber + " " + userTelNumber;
                }
                activer.telphone.setText(mobileNumber);
                // A missing extension hides the extension call button. The extension text view
                // keeps whatever the intent extras put there.
                if(!TextUtils.isEmpty(result.getExtension())) {
                activer.extensionNumber.setText(result.getExtension());
                } else {
                    activer.callSomeOne3.setVisibility(View.GONE);
                }

                activer.email.setText(result.getEmail());
                activer.workPlace.setText(result.getUserWorkPlace());

                activer.mTVName.setText(result.getRealName());
                activer.mTVCardID.setText(result.getCardID());
            // 取得是否管理员标识
                int flag = result.getAdministrator();
                activer.mAdminIcon.setVisibility(flag == 1 ? View.VISIBLE
                    : View.GONE);

                // Chooses the first button from the record's JID. No JID but a non-empty phone
                // line switches to the invite text. The viewer's own profile gets no button, and
                // anyone else gets send-message. `isNeedInvite` carries this choice for the click
                // handling. This block runs after `setButton`, so for `mBtnFirst` it has the last
                // word.
                if (TextUtils.isEmpty(activer.mFridJid) && activer.telphone.getText().length() != 0) {
                    activer.isNeedInvite = true; // 需要发送邀请
                    activer.mTVName.setText(result.getRealName());
                    activer.mBtnFirst.setVisibility(View.VISIBLE);
                    activer.mBtnFirstText.setText(R.string.send_invite_button_text);
                } else if (activer.isMyself(activer.mFridJid)) {
                    activer.isNeedInvite = false; // 不需要发送邀请
                    activer.mBtnFirst.setVisibility(View.GONE);
                } else {
                    activer.isNeedInvite = false; // 不需要发送邀请
                    activer.mBtnFirst.setVisibility(View.VISIBLE);
                    activer.mBtnFirstText.setText(R.string.send_message);
                }

                break;
            case FriendUtils.MSG_DEL_OR_MODI_SUCCESS:
                // Remark saved: shows the text that was submitted, which the set-remark click read
                // from this same `nameColleague` view.
                activer.mTVRemarkName.setText(activer.nameColleague.getText().toString());
                break;
            case FriendUtils.MSG_DEL_OR_MODI_FAILURE:
                Toast.makeText(SnApp.getAppContext(), R.string.changefai,
                    Toast.LENGTH_SHORT).show();
                break;
            default:
                break;


        }
    }
}
