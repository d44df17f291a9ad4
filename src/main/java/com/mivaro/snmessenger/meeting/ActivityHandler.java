/*
 * Carries the results of member kicks back to the meeting members adapter. MemberUtil.kickMember
 * receives this handler, and the result codes come from MemberUtil. On success the member at index
 * arg1 is removed through onKickSuccess; on failure a short "kick failed" toast is shown. The
 * adapter is held weakly, so messages that arrive after it is collected are dropped.
 */
package com.mivaro.snmessenger.meeting;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.mivaro.snmessenger.util.MemberUtil;

import java.lang.ref.WeakReference;

class ActivityHandler extends Handler
{

    protected final WeakReference<MeetingMembersAdapter> mActivity;

    ActivityHandler(MeetingMembersAdapter ma)
    {
        mActivity = new WeakReference<MeetingMembersAdapter>(ma);
    }

    @Override
    public void handleMessage(Message msg)
    {
        MeetingMembersAdapter aty = mActivity.get();
        if (aty != null)
        {
            switch (msg.what)
            {
                // 踢人成功
                case MemberUtil.KICK_MEMBER_SUCCESS:
                    aty.onKickSuccess(msg.arg1);
                    break;
                // 踢人失败
                case MemberUtil.KICK_MEMBER_FAIL:
                    Toast toast = Toast.makeText(aty.mContext.get(), "踢人失败", Toast.LENGTH_SHORT);
                    toast.show();
                    break;
                default:
                    break;
            }
        }
    }
}
