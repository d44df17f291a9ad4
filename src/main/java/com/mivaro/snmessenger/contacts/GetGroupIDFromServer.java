/*
 * Runs as a background thread that fetches the contact group list from the server, requests each
 * group's details, reads the locally stored groups with their members, and changes the local
 * database to match the server. compareGroups pairs groups by ID. For each shared ID,
 * compareContactGroupMemebers works out which member JIDs to add and which to remove. Local groups
 * with no remote match are deleted, and remote groups with no local match are inserted. If no ID
 * is shared at all, including when either list is empty, operateDB drops every local group and
 * inserts every remote one. GET_CONTACT_GROUP_LIST_SUCCESS goes to the handler only when the whole
 * sequence finishes; an exception is only logged.
 */
package com.mivaro.snmessenger.contacts;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.contacts.request.ContactGroupInfo;
import com.mivaro.snmessenger.contacts.request.QueryContactGroupDetail;
import com.mivaro.snmessenger.contacts.request.QueryContactsGroupID;
import com.mivaro.snmessenger.database.operation.OperationMembers;
import com.mivaro.snmessenger.tools.HanziToPinyinTool;
import com.mivaro.snmessenger.tools.IOTool;
import com.mivaro.snmessenger.util.LogX;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 获取服务器端的群ID 在线程中获取
 *
 */

class GetGroupIDFromServer extends Thread {
	/**
	 * Held weakly so the thread does not keep the activity alive; it is checked once at the start
	 * of run and not used after that.
	 */
	private final WeakReference<ContactsListActivity> mActivity;
	/**
	 * Receives the success message; nothing is sent to it on failure.
	 */
	private final Handler mHandler;

	GetGroupIDFromServer(ContactsListActivity activity, Handler handler) {
		mActivity = new WeakReference<ContactsListActivity>(activity);
		mHandler = handler;
	}

	/**
	 * Fills addMembers with JIDs only in the remote group and delMembers with JIDs only in the
	 * local one; duplicate JIDs collapse in the sets. Example: local {a,b,c} and remote {b,c,d}
	 * give common {b,c}, del {a} and add {d}. If either group is null or both sets are equal, both
	 * lists stay untouched.
	 */
	private void compareContactGroupMemebers(ContactGroupInfo localGroup,
			ContactGroupInfo remoteGroup, List<String> addMembers, List<String> delMembers) {
		if (localGroup == null || remoteGroup == null) {
			return;
		}
		Set<String> oldMemberJIDs = new HashSet<String>(
				localGroup.getMemberJids());
		Set<String> newMemberJIDs = new HashSet<String>(
				remoteGroup.getMemberJids());
		List<String> oldFilterList = new ArrayList<String>();
		Iterator<String> oldIterator = oldMemberJIDs.iterator();
		Iterator<String> newIterator = newMemberJIDs.iterator();
		while (oldIterator.hasNext()) {
			String oldjid = oldIterator.next();
			if (newMemberJIDs.contains(oldjid)) {
				// 两组成员的相同的部分
				oldFilterList.add(oldjid);

			}
		}

		// With no common JID, the result equals what the general branch would give, all remote
		// added and all local removed, reached without the extra loops.
		if (oldFilterList.isEmpty()) {// 两组数据完全不相同
			// 把上一次的数据全部删除
			// 添加新的数据
			addMembers.addAll(newMemberJIDs);
			delMembers.addAll(oldMemberJIDs);
			return;
		} else {
			// A common set the same size as both sets means the two sets are identical, so nothing
			// changes.
			if (oldFilterList.size() == oldMemberJIDs.size()
					&& oldFilterList.size() == newMemberJIDs.size()) {
				return;
			} else {
				if(LogX.isLoggable()){
					LogX.w("ContactsListActivity", "compareContactGroupMemebers---equalMembers---size--->"+oldFilterList.size());
				}
				// A fresh iterator is needed because the first loop already used up the old one.
				oldIterator = oldMemberJIDs.iterator();
				while (oldIterator.hasNext()) {
					String str = oldIterator.next();
					if (!oldFilterList.contains(str)) {
						delMembers.add(str);
					}
				}

				while (newIterator.hasNext()) {
					String str = newIterator.next();
					if (!oldFilterList.contains(str)) {

						addMembers.add(str);
					}
				}

				return;
			}
		}

	}

	/**
	 * Synchronized on this thread object, so two compareGroups calls on the same instance cannot
	 * interleave their database writes.
	 */
	private synchronized void compareGroups(List<ContactGroupInfo> localGroups,
			List<ContactGroupInfo> remoteGroups) {
		OperationMembers instance = OperationMembers
				.getOperationMembersInstance(SnApp.getAppContext());
		if (LogX.isLoggable()) {
			LogX.d("ContactsListActivity", "compare groups begin!.....");
		}
		Iterator<ContactGroupInfo> remoteInterator = remoteGroups.iterator();
		Iterator<ContactGroupInfo> localInterator = localGroups.iterator();
		List<String> remoteFilterList = new ArrayList<String>();

	
		// 第一步：操作本地数据库部分数据
		while (remoteInterator.hasNext()) {
			// The local iterator is restarted for every remote group, so matching is a nested scan
			// over both lists.
			localInterator = localGroups.iterator();
			ContactGroupInfo remoteInfo = remoteInterator.next();
			String remoteGroupID = remoteInfo.getGroupID();

			while (localInterator.hasNext()) {
				ContactGroupInfo localInfo = localInterator.next();
				String localGroupID = localInfo.getGroupID();

				if (TextUtils.equals(remoteGroupID, localGroupID)) {
	
					// Collects the IDs present on both sides; the later passes treat every ID not
					// in this list as local-only or remote-only.
					remoteFilterList.add(remoteGroupID);
					List<String> addMembers =  new ArrayList<String>();
					List<String> delMembers = new ArrayList<String>();
					this.compareContactGroupMemebers(localInfo, remoteInfo,
							addMembers, delMembers);
					Log.d("ContactsListActivity",
							"compareContactGroupMemebers----after---groupName-->"
									+ localInfo.getGroupName()
									+ "localGroupCount-->"
									+ localInfo.getGroupCount()
									+ "remoteGroupCount-->"
									+ remoteInfo.getGroupCount());
					Log.d("ContactsListActivity",
							"compareContactGroupMemebers----after---addmembers-->"
									+ addMembers.size());
					Log.d("ContactsListActivity",
							"compareContactGroupMemebers----after---delmembers-->"
									+ delMembers.size());
					// Additions are written before deletions; the two IDs are equal here, so both
					// calls target the same group.
					instance.addContactGroupMembers(remoteGroupID, addMembers);
					instance.deleteContactGroupMembers(localGroupID, delMembers);
					// Only the first local group with this ID is reconciled.
					break;
				}
			}
		
		}
		// Applies the incremental path only when at least one group ID matched.
		if (!remoteFilterList.isEmpty()) {
			Iterator<ContactGroupInfo> iterator3 = remoteGroups.iterator();
			Iterator<ContactGroupInfo> localiterator = localGroups.iterator();
			// 比较之后删除部分
			while (localiterator.hasNext()) {
				ContactGroupInfo info = localiterator.next();
				String localGroupID = info.getGroupID();

				// Local groups absent on the server are removed together with their stored
				// members.
				if (!remoteFilterList.contains(localGroupID)) {
					instance.deleteContactGroup(localGroupID);
					instance.deleteContactGroupMembers(localGroupID,
							info.getMemberJids());
				}

			}
			// 比较之后添加部分
			while (iterator3.hasNext()) {
				ContactGroupInfo info = iterator3.next();
				String remoteGroupID = info.getGroupID();

				// Server groups not yet stored locally get a sort key from their name and are
				// inserted with their members.
				if (!remoteFilterList.contains(remoteGroupID)) {
				
					info.setGroupNameSortKey(getChineseSortKey(info
							.getGroupName()));
					instance.addContactGroup(info);
					instance.addContactGroupMembers(remoteGroupID,
							info.getMemberJids());
				}

			}

		} else {

			// Nothing matched by ID, so all local data is replaced wholesale.
			this.operateDB(localGroups, remoteGroups);
		}
		if (LogX.isLoggable()) {
			LogX.d("ContactsListActivity", "compare memebers end!.....");
		}

	}

	@Override
	public void run() {
		// Lowers the thread priority so the network and database work competes less with the UI.
		android.os.Process
				.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		ContactsListActivity activity = mActivity.get();
		if (activity != null) {
			try {
				// Gives this thread a Looper; it is quit after the try block whether or not an
				// exception occurred.
				Looper.prepare();

				// 从服务器获取群组ID
				QueryContactsGroupID queryGroupID = new QueryContactsGroupID();
				List<ContactGroupInfo> remoteGroups = queryGroupID
						.getGroupList().getContactGroupList();
				// 获取每个群的详细信息
				for (ContactGroupInfo remoteGroupInfo : remoteGroups) {
					QueryContactGroupDetail queryContactGroupDetail = new QueryContactGroupDetail(
							remoteGroupInfo);
					queryContactGroupDetail.getGroupInfo();
				}
				
				List<ContactGroupInfo> localGroups = 	OperationMembers.getAllContactGroupsAndMembers();
				this.compareGroups(localGroups, remoteGroups);
		    
				// Reached only if fetching, reading and comparing all completed without throwing.
				mHandler.sendEmptyMessage(ContactsListActivity.GET_CONTACT_GROUP_LIST_SUCCESS);
			} catch (Exception e) {
				if(LogX.isLoggable()){
					LogX.e("ContactsListActivity", e.toString());
				}
			}
			Looper.myLooper().quit();
		}
	}

	/**
	 * Returns the pinyin of the whole name if it contains any character IOTool.charIsChinese
	 * accepts, otherwise the name unchanged. Tracing the loop: "ab中" skips a and b with an empty
	 * buffer, then sets isChinese on 中; "中a" sets it on 中 and then breaks on a. So isChinese ends
	 * true exactly when some Chinese character occurs. An empty name returns "".
	 */
	private String getChineseSortKey(String name) {
		StringBuffer stringBuffer = new StringBuffer();
		boolean sign = true;
		char[] charAry = name.toCharArray();
		boolean isChinese = false;
		// 名称中含有中文时转换为拼音作为排序关键字
		for (char cr : charAry) {
			// 是中文
			if (IOTool.charIsChinese(cr)) {
				if (sign || isChinese) {
					stringBuffer.append(cr);
				}

				sign = false;
				isChinese = true;

			} else {
				if (stringBuffer.toString().isEmpty()) {
					isChinese = false;
				} else {
					break;
				}
			}
		}
		String value = name;
		if (isChinese) {
			value = HanziToPinyinTool.getPinyinFromHanzi(name);
			LogX.d("CHINA", "---getChineseSortKey---result--->"+value);
		}
		return value;

	}

	/**
	 * Deletes every local group with its members before inserting every remote group, so the local
	 * table ends up holding exactly the server's groups.
	 */
	private void operateDB(List<ContactGroupInfo> localGroups,
			List<ContactGroupInfo> remoteGroups) {

		Iterator<ContactGroupInfo> remoteInterator = remoteGroups.iterator();
		Iterator<ContactGroupInfo> localInterator = localGroups.iterator();

		OperationMembers instance = OperationMembers.getOperationMembersInstance(SnApp
				.getAppContext());

		// 先删除数据删除过程
		while (localInterator.hasNext()) {
			// Despite its name, remoteInfo here holds an entry from the local list.
			ContactGroupInfo remoteInfo = localInterator.next();
			String localGroupID = remoteInfo.getGroupID();
			instance.deleteContactGroup(localGroupID);
			instance.deleteContactGroupMembers(localGroupID,
					remoteInfo.getMemberJids());

		}

		while (remoteInterator.hasNext()) {
			ContactGroupInfo remoteInfo = remoteInterator.next();
			String remoteGroupID = remoteInfo.getGroupID();
			remoteInfo.setGroupNameSortKey(getChineseSortKey(remoteInfo
					.getGroupName()));

			instance.addContactGroup(remoteInfo);
			instance.addContactGroupMembers(remoteGroupID,
					remoteInfo.getMemberJids());
		}
	}

}
