/*
 * Inherits all screen behaviour from ContactsListActivity and adds a static, synchronized hand-off
 * between the picker and its caller. sPeopleJid holds a single pick and sListFriends holds a
 * multi-pick. Each pop reads its slot and sets it to null in the same locked step, so a second pop
 * returns null or an empty list. popListFriend and popNotifyList share one slot, so only the first
 * of them called sees the picks. Friend details come from the local friends table of the current
 * user.
 */
package com.mivaro.snmessenger.contacts;

import android.text.TextUtils;

import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.database.operation.OperationFriends;
import com.mivaro.snmessenger.meeting.MeetingMembersEntity;
import com.mivaro.snmessenger.model.FriendItem;
import com.mivaro.snmessenger.util.MemberUtil;
import com.mivaro.snmessenger.util.UserUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The contact picker started by other screens (MODE 3005 for @-mentions); it is the contacts
 * list itself. The picker screens leave their choice here for the caller to take after the
 * result: one person (setPeople, popPeople, getNameOfSelectedPeople) or several
 * (setListFriends, popListFriend, popNotifyList). A pop hands the choice over once and clears it.
 */
public class SelectContactsActivity extends ContactsListActivity {

    /**
     * Static, so a pick outlives the picker activity and is read by whichever screen pops it
     * first.
     */
    private static String sPeopleJid = null;
    private static List<MeetingMembersEntity> sListFriends = null;

    public static synchronized void setPeople(String jid) {
        sPeopleJid = jid;
    }

    /**
     * The picked person as the local friend record, or a record holding just the JID when the
     * person is no friend; null when nobody was picked.
     */
    public static synchronized FriendItem popPeople() {
        String jid = sPeopleJid;
        sPeopleJid = null;
        return jid == null ? null : friendItemOf(jid, null);
    }

    /**
     * The shown name of the picked person (remark, display name or account), or null when nobody
     * was picked. The choice stays for popPeople.
     */
    public static synchronized String getNameOfSelectedPeople() {
        if (sPeopleJid == null) {
            return null;
        }
        FriendItem item = friendItemOf(sPeopleJid, null);
        if (!TextUtils.isEmpty(item.getRemark())) {
            return item.getRemark();
        }
        if (!TextUtils.isEmpty(item.getfDisplayName())) {
            return item.getfDisplayName();
        }
        return TextUtils.isEmpty(item.getAccountName()) ? MemberUtil.getAccountNameFromJid(sPeopleJid) : item.getAccountName();
    }

    public static synchronized void setListFriends(List<MeetingMembersEntity> members) {
        // Copies the list, so changes the picker makes to its own list after this call are not
        // handed over.
        sListFriends = new ArrayList<MeetingMembersEntity>(members);
    }

    public static synchronized List<FriendItem> popListFriend() {
        List<FriendItem> result = new ArrayList<FriendItem>();
        if (sListFriends != null) {
            for (MeetingMembersEntity member : sListFriends) {
                // The picked name is used only when the JID has no friend record.
                result.add(friendItemOf(member.getJid(), member.getName()));
            }
        }
        sListFriends = null;
        return result;
    }

    public static synchronized List<MeetingMembersEntity> popNotifyList() {
        List<MeetingMembersEntity> result = sListFriends;
        sListFriends = null;
        return result;
    }

    private static FriendItem friendItemOf(String jid, String name) {
        FriendItem item = OperationFriends.getDetailedFriendsInfoByJID(SnApp.getAppContext(), UserUtils.currentUserID(), jid);
        if (item == null) {
            item = new FriendItem();
            item.setFriendJID(jid);
            // A null name becomes an empty display name, which getNameOfSelectedPeople skips over.
            item.setfDisplayName(name == null ? "" : name);
            item.setRemark("");
        }
        return item;
    }
}
