/*
 * Holds one contact group's id, name, sort key, online count and list of member JIDs. The query
 * classes build it from the group list response and fill its members from the detail response.
 */
package com.mivaro.snmessenger.contacts.request;

import java.util.ArrayList;
import java.util.List;

public class ContactGroupInfo {
	private String mGroupID;
	private String mGroupName;
	private String mGroupNameSortKey;
	private int mGroupOnline;

	private List<String> jids;

	/**
	 * Online is not stored: mGroupOnline starts at 0 and the member list starts empty. The sort
	 * key stays null until it is set.
	 */
	public ContactGroupInfo(String GroupID, String GroupName, int Online) {
		this.mGroupID = GroupID;
		this.mGroupName = GroupName;
		jids = new ArrayList<String>();
		mGroupOnline = 0;
	}

	public void addMember(String jid) {
		jids.add(jid);
	}

	public void clearMembers() {
		jids.clear();
	}

	/**
	 * This is an overload, not Object.equals, so collections still compare groups by identity. Ids
	 * must match (two nulls count as a match), and the lists must have equal size with all of
	 * info's JIDs present here. Order is ignored and duplicates are not counted, so [a,b] matches
	 * [b,a] and also [a,a].
	 */
	public boolean equals(ContactGroupInfo info) {
		if (jids == null || info.jids == null) {
			return false;
		}
		boolean sameId = this.mGroupID == null ? info.mGroupID == null
				: this.mGroupID.equals(info.mGroupID);
		if (sameId && jids.size() == info.jids.size()
				&& jids.containsAll(info.jids)) {
			return true;
		}
		return false;
	}

	/**
	 * Counts the entries in the JID list, not the online value.
	 */
	public int getGroupCount() {
		return jids.size();
	}

	public String getGroupID() {
		return mGroupID;
	}

	public String getGroupName() {
		return this.mGroupName;
	}

	public String getGroupNameSortKey() {
		return mGroupNameSortKey;
	}

	/**
	 * Returns the live list, so changes made through it change this group.
	 */
	public List<String> getMemberJids() {
		return this.jids;
	}

	public int getmGroupOnline() {
		return mGroupOnline;
	}

	public void setGroupID(String groupID) {
		mGroupID = groupID;
	}

	public void setGroupName(String groupName) {
		this.mGroupName = groupName;
	}

	public void setGroupNameSortKey(String groupNameSortKey) {
		this.mGroupNameSortKey = groupNameSortKey;
	}

	/**
	 * Stores the given list itself. A null list makes equals return false.
	 */
	public void setMemberJids(List<String> jids) {
		this.jids = jids;
	}

	public void setmGroupOnline(int mGroupOnline) {
		this.mGroupOnline = mGroupOnline;
	}
}
