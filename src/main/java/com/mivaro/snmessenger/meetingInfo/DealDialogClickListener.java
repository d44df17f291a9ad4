/*
 * Runs the action confirmed in a dialog, selected by the view id passed as code: transferring
 * ownership to friendJid, leaving the room, or dismissing the group through the activity. Any
 * other id does nothing. A transfer is skipped when friendJid is null, as when no contact was
 * selected.
 */
package com.mivaro.snmessenger.meetingInfo;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.widget.IMDialog2.BaseIMDialogOnClickListener;

class DealDialogClickListener extends BaseIMDialogOnClickListener {
    final MeetingInfoActivity activity;
    private final int code;
    private final String friendJid;

    DealDialogClickListener(MeetingInfoActivity mActivity, int code, String sf) {
        activity = mActivity;
        this.code = code;
        friendJid = sf;
    }

    @Override
    public void onBtnConfirmClick() {
        switch (code) {
            case R.id.transfer_authority_button:
                if (null != friendJid) {
                    activity.transferAuthority(friendJid);
                }
                break;

            case R.id.leave_room_button:
                activity.leaveGroup();
                break;

            case R.id.dismiss_group:
                activity.dismissGroup();
                break;

            default:
                break;
        }
    }
}
