/*
 * Runs on the main thread and turns messages into changes on the meeting info screen. Messages
 * come from BaseInfoThread, from MemberUtil's leave, dismiss and transfer operations, and from the
 * activity's own delayed timeout. The activity is held weakly, and messages arriving after it is
 * gone are dropped. Codes 2001 to 2005 report the room fetch; the MemberUtil codes report
 * member-operation outcomes. Code 11 starts an ownership transfer to the contact taken from the
 * selection store.
 */
package com.mivaro.snmessenger.meetingInfo;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.contacts.SelectContactsActivity;
import com.mivaro.snmessenger.database.operation.OperationMembers;
import com.mivaro.snmessenger.model.FriendItem;
import com.mivaro.snmessenger.obj.MeetingData;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.MemberUtil;
import com.mivaro.snmessenger.util.UserUtils;
import com.mivaro.snmessenger.widget.IMDialog1;

import java.lang.ref.WeakReference;

class RefreshUIHandler extends Handler {
    private final Intent intent = new Intent();
    
    /**
     * Weak reference so queued or delayed messages, such as the dismiss timeout, do not keep a
     * destroyed activity in memory. onDestroy also removes every pending message.
     */
    protected final WeakReference<MeetingInfoActivity> mActivity;
    
    RefreshUIHandler(MeetingInfoActivity ac) {
        mActivity = new WeakReference<MeetingInfoActivity>(ac);
    }
    
    @Override
    public void handleMessage(Message msg) {
        LogX.d(MeetingInfoActivity.TAG,"--handleMessage begin--"+msg.what);
        long t = System.currentTimeMillis();
        final MeetingInfoActivity activity = mActivity.get();
        if (null != activity) {
            switch (msg.what) {
                // a contact was selected for the authority transfer
                case 11:
                    // friendOnName holds the selected contact's JID, friendTwoName that contact's
                    // member name, and friendOneName the current owner's name. The call therefore
                    // receives owner name, owner JID, new owner name and new owner JID, the same
                    // order as the activity's transferAuthority.
                    FriendItem fi = SelectContactsActivity.popPeople();    
                    String friendOnName = fi.getFriendJID();
                    String friendTwoName = OperationMembers.getOperationMembersInstance(
                            SnApp.getApplication()).getNameOfMember(activity.mRoomJid,
                                    friendOnName);
                    String friendTwoJid = MeetingData.getMeetingData(activity.mRoomJid).getOwnerJID();
                    String friendOneName = OperationMembers
                            .getOperationMembersInstance(SnApp.getApplication())
                            .getNameOfMember(activity.mRoomJid, friendTwoJid);
                    if (!TextUtils.isEmpty(activity.mRoomJid)) {
                        MemberUtil.transferAuthority(activity.mRoomJid, friendOneName, friendTwoJid,
                                friendTwoName, friendOnName, activity.mRefreshHandler);            
                    }
                    break;
                // A successful leave closes the screen the same way the kicked-or-destroyed
                // broadcast does.
                case MemberUtil.LEAVE_FROM_ROOM_SUCCESS:
                    activity.handleAfterLeaveOrDismissGroup();
                    break;
                case MemberUtil.LEAVE_FROM_ROOM_FAIL:
                case MemberUtil.DISMISS_ROOM_FAIL:
                    if (null != activity.mDialog) {
                        activity.mDialog.dismiss();
                    }
                    // One toast serves both failures: the leave-failure text when what is
                    // LEAVE_FROM_ROOM_FAIL, otherwise the dismiss-failure text.
                    Toast.makeText(activity,
                            activity.getText((MemberUtil.LEAVE_FROM_ROOM_FAIL == msg.what) ? R.string.failure_leave_group
                                    : R.string.failure_dismiss_group),
                            Toast.LENGTH_SHORT).show();
                    break;
                // no response from the server
                case MemberUtil.LEAVE_FROM_ROOM_NO_RESPONSE:
                    // Posted by dismissGroup after 30 seconds. Back and outside taps are disabled,
                    // so the notice closes only through its button, which finishes the activity.
                    if (null != activity.mDialog) {
                        activity.mDialog.dismiss();
                    }
                    IMDialog1 dialog = new IMDialog1(activity);
                    dialog.setTitle(R.string.group_no_reponse);
                    dialog.setContent(activity.getText(R.string.failure_try_again));
                    dialog.setBtnText(activity.getText(R.string.ok));
                    dialog.setClickToDismiss(false);
                    dialog.setResponseKeyBack(false);
                    dialog.setOnClickListener(new IMDialog1.BaseIMDialogOnClickListener(){

                        @Override
                        public void onBtnClick() {
                            activity.finish();
                        }});
                    // No dialog is shown for an activity that is already finishing, for example
                    // after a successful leave.
                    if (!activity.isFinishing()) {
                        dialog.show();
                    }
                    break;
                case MemberUtil.TRANSFER_AUTORITY_SUCCESS:
                    LogX.d(MeetingInfoActivity.TAG, "---handleMessage-----TRANSFER_AUTORITY_SUCCESS--- ");
                    // msg.obj is read as a String and compared with the current user's JID. A
                    // match shows the owner rows; otherwise only the leave button is shown.
                    String message = (String) msg.obj;
                    String currentJid = UserUtils.currentUserJID();
                    if (TextUtils.equals(message, currentJid)) {
                        activity.refreshUI(true);
                    } else {
                        activity.refreshUI(false);
                    }
                    break;
                case MemberUtil.TRANSFER_AUTORITY_FAILURE:
                    Toast.makeText(activity,
                            activity.getText(R.string.failure_transfer_authority),
                            Toast.LENGTH_SHORT).show();
                    break;
                // room info fetched
                case 2002:
                    // Result of BaseInfoThread: arg1 (member count) and obj (subject) go to
                    // refreshShowData.
                    activity.mProgressBar.setVisibility(View.GONE);
                    activity.refreshShowData(msg.arg1, (String) msg.obj);
                    break;
                // failed to fetch room info
                case 2001:
                    activity.mProgressBar.setVisibility(View.GONE);
                    Toast.makeText(activity, activity.getText(R.string.failure_fetch_base_info), Toast.LENGTH_LONG)
                            .show();
                    // Codes 2001, 2003 and 2004 each hide the progress bar, show a long toast and
                    // disable the screen's rows through setEnableFalse(false). Leave and clear
                    // history stay usable.
                    activity.setEnableFalse(false);
                    break;
                // no longer in the group
                case 2003:
                    activity.mProgressBar.setVisibility(View.GONE);
                    Toast.makeText(activity, activity.getText(R.string.not_in_the_group), Toast.LENGTH_LONG).show();
                    activity.setEnableFalse(false);
                    break;
                // group dismissed
                case 2004:
                    activity.mProgressBar.setVisibility(View.GONE);
                    Toast.makeText(activity, activity.getText(R.string.been_dismissed), Toast.LENGTH_LONG)
                            .show();
                    activity.setEnableFalse(false);
                    break;
                // not logged in
                case 2005:
                    // Uses the application context for the toast and leaves the progress bar as it
                    // is.
                    Toast.makeText(SnApp.getAppContext(), R.string.network_offline, Toast.LENGTH_LONG)
                    .show();
                    break;
                default:
                    break;
            }
            t = t - System.currentTimeMillis();
            LogX.d(MeetingInfoActivity.TAG,"--handleMessage end-->"+t);
        }     
    }
}
