/*
 * Immutable pairing of a meeting member with the JID of its room. The package-private constructor
 * lets only classes in this package create one.
 */
package com.mivaro.snmessenger.util;

import com.mivaro.snmessenger.meeting.MeetingMembersEntity;

/**
 * 房间成员信息
 *
 */
 public class MemberandMeetingroom {
    /**
     * 房间成员
     */
    private final MeetingMembersEntity member;
    /**
     * 成员所在的房间ID
     */
    private final String roomJid;

    MemberandMeetingroom(String roomJid_, MeetingMembersEntity member_) {
        this.roomJid = roomJid_;
        this.member = member_;
    }

    public MeetingMembersEntity getMember() {
        return this.member;
    }

    public String getRoomJID() {
        return this.roomJid;
    }
}
