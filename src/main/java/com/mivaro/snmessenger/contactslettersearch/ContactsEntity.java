/*
 * Holds one row of the contact list: display name, group letter, avatar path, signature text, JID,
 * job and department, plus the online status and flags the adapter reads. A row is built from
 * explicit fields or from a FriendItem, whose constructor picks the display name and derives the
 * group letter from the sort key. Two rows count as equal when their JIDs are equal.
 */
package com.mivaro.snmessenger.contactslettersearch;

import android.text.TextUtils;

import com.mivaro.snmessenger.contacts.SortKey;
import com.mivaro.snmessenger.friends.FriendsStatus;
import com.mivaro.snmessenger.model.FriendItem;
import com.mivaro.snmessenger.util.LogX;

public class ContactsEntity {
    private final String tag         = "ContactsEntity";
    private String       path;
    private String       letter;
    private String       name;
    private String       itemContents;
    private String       jid;
    /**
     * Starts as OFFLINE, so an employee row is drawn greyed until setOnline gives another status.
     */
    private FriendsStatus.OnlineStatus online = FriendsStatus.OnlineStatus.OFFLINE;
    /**
     * True by default, which makes getItemViewType report type 0.
     */
    private boolean      unBottom    = true;
    private boolean      isEmployee  = true;
    private boolean isGroupMember = false;
    private String mJobTitle;
    private String mDepartmentName;

    public ContactsEntity(String path, String letter, String name, String itemContents, String jid, boolean isEmployee) {
        this.path = path;
        this.letter = letter;
        this.name = name;
        this.itemContents = itemContents;
        this.jid = jid;
        this.isEmployee = isEmployee;
    }

    /**
     * Builds an employee row with empty path and signature. The empty path is not null, so getView
     * still goes through the photo cache for it.
     */
    public ContactsEntity(String letter, String name, String jid, String jobTitle, String departmentName) {
        this("", letter, name, "", jid, true);
        this.mJobTitle = jobTitle;
        this.mDepartmentName = departmentName;
    }

    public ContactsEntity(FriendItem friend) {
        String jidStr = friend.getFriendJID();
        String nameStr = friend.getAccountName();
        String remark = friend.getRemark();
        String fDisplayName = friend.getfDisplayName();
        String signStr = friend.getSignature();

        String sortKeyStr = friend.getFriendSortkey();
        String path = friend.getLocalPhotoPath();

        boolean isEmployee = friend.isEmployee();

        // The display name prefers the remark, then the friend's display name, and only then the
        // account name; a friend with only an account name keeps that.
        if (!TextUtils.isEmpty(remark)) {
            nameStr = remark;
        } else if (!TextUtils.isEmpty(fDisplayName)) {
            nameStr = fDisplayName;
        }
        // Without a stored sort key one is computed from the chosen display name.
        if (TextUtils.isEmpty(sortKeyStr)) {
            sortKeyStr = SortKey.getSortKeyByName(nameStr);
        }
        signStr = friend.getSignature();

        // The letter is the first character of the sort key, or "#" when the key is empty or
        // starts with '|'. A key "zhang" gives "z", and a key "|abc" gives "#".
        String letterStr = "#"; // 默认值
        if (!TextUtils.isEmpty(sortKeyStr)) {
            letterStr = sortKeyStr.charAt(0) == '|' ? "#" : sortKeyStr.charAt(0) + "";
        }

        this.path = path;
        this.letter = letterStr;
        this.name = nameStr;
        this.itemContents = signStr;
        this.jid = jidStr;
        this.isEmployee = isEmployee;
        mJobTitle = friend.getDuty();
        mDepartmentName = friend.getDepartment();
    }

    @Override
    public boolean equals(Object o) {
        boolean isEquals = false;
        if (o instanceof ContactsEntity) {
            ContactsEntity entity = (ContactsEntity) o;
            if(entity.getJid().equals(this.getJid())){
                if (LogX.isLoggable()) {
                    LogX.d(tag, "return true----first jid--->"+this.getJid() + "----second jid--->"+entity.getJid());
                }
                isEquals = true;
            }else{
                if (LogX.isLoggable()) {
                    LogX.d(tag, "return false------first jid--->"+this.getJid() + "----second jid--->"+entity.getJid());
                }
            }
        }
        return isEquals;
    }

    public String getDepartmentName() {
        return mDepartmentName;
    }

    public boolean getIsEmployee() {
        return isEmployee;
    }

    public String getItemContents() {
        return itemContents;
    }

    public String getJid() {
        return jid;
    }

    public String getJobTitle() {
        return mJobTitle;
    }

    public String getLetter() {
        return letter;
    }

    public String getLoacalPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public String getNameSortKey() {
        // An empty or unset key gives "|".
        if (TextUtils.isEmpty(mNameSortKey)) {
            return "|";
        }
        return mNameSortKey;
    }

    public FriendsStatus.OnlineStatus getOnline() {
        return online;
    }

    public boolean isGroupMember() {
        return isGroupMember;
    }

    public void setBottom(boolean bottom) {
        // The flag is stored as given: true keeps the row at view type 0, false moves it to type
        // 1.
        this.unBottom = bottom;
    }

    public void setGroupMember(boolean member) {
        isGroupMember = member;
    }

    public void setIsEmployee(boolean isEmployee) {
        this.isEmployee = isEmployee;
    }

    public void setItemContents(String itemContents) {
        this.itemContents = itemContents;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public void setLoacalPath(String path) {
        this.path = path;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNameSortKey(String sortKey) {
        mNameSortKey = sortKey;
    }

    public void setOnline(FriendsStatus.OnlineStatus online) {
        this.online = online;
    }

    public boolean unBottom() {
        return unBottom;
    }
    private String mNameSortKey;
}
