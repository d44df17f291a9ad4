/*
 * Handles a tap on a member cell in kick mode. It first stores the kick notice in the adapter's
 * sysText. It then either refuses with a toast when the member is the current user, or asks
 * MemberUtil.kickMember to remove the member. The adapter's handler and this cell's index go
 * along, so the result comes back to onKickSuccess.
 */
package com.mivaro.snmessenger.meeting;

import android.view.View;
import android.widget.Toast;

import com.mivaro.snmessenger.util.MemberUtil;

public class MoveMemberClickListener implements View.OnClickListener
{
    private final MeetingMembersEntity currentMember;
    private final int position;
    final MeetingMembersAdapter adapter;

    public MoveMemberClickListener(MeetingMembersAdapter adapter, final MeetingMembersEntity currentMember, final int position)
    {
        this.adapter = adapter;
        this.currentMember = currentMember;
        this.position = position;
    }

    @Override
    public void onClick(final View v)
    {
        // Index size+1 is the remove cell, and tapping it turns kick mode on.
        if (position == adapter.mMembers.size() + 1)
        {
            adapter.setMoveMemberButton(true);// 点击减号后之间更新数据
        }
        else
        {
            // The notice is prepared before the self-check; a refused self-kick leaves it in
            // sysText until a later tap overwrites it.
            adapter.sysText = adapter.prepareKickSystemMsg(currentMember);
            final String jid = currentMember.getJid();
            if (adapter.currentUserJid.equals(jid))
            {
                Toast.makeText(adapter.mContext.get(), "不能踢除自己！", Toast.LENGTH_SHORT).show();
            }
            else
            {
                // 踢人操作
                MemberUtil.kickMember(adapter.mContext.get(), jid, adapter.mHandler, position, adapter.mRoomJid);
            }
        }
    }
}
