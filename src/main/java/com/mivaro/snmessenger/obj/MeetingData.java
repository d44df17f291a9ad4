/*
 * Persists each multi-party talk room (name, room JID, owner JID, group type) as an ORMLite row
 * and keeps in-memory member and selection state for one room. The static methods find rows by the
 * mRoomJID column through the same query-builder pattern, then create, update or delete through
 * the runtime DAO. A static map from room JID to room name is written by the create and update
 * paths and read first by getNameOfMeetingRoom, so names can be answered without a query. The
 * instance methods edit mMembers, mSelectedMembers and mPositions, and mergeTwoMemberLists moves
 * selected members into mMembers.
 */
package com.mivaro.snmessenger.obj;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.database.operation.OperationMembers;
import com.mivaro.snmessenger.meeting.MeetingMembersEntity;
import com.mivaro.snmessenger.util.LogX;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 多人对讲信息
 */
public class MeetingData {

	private static final String TAG = "MeetingData";

	int mID;

	String mName;

	String mRoomJID;

	/**
	 * Kept as a string: the int constructor stores String.valueOf(groupType), so 1 becomes "1",
	 * and getGroupsWithCondition compares this column as text.
	 */
	String mGroupType;

	/**
	 * 选择成员标注
	 */
	private static final int IS_NOT_SELECTED_MEMBER = -1;

	/**
	 * Shared by all instances, and no method in this class removes entries, including
	 * deleteMeetingRoom. Keys and values are built with "" + value, so a null JID or name is
	 * stored as the text "null".
	 */
	private static ConcurrentHashMap<String, String> mNameOfRoomMap = new ConcurrentHashMap<String, String>();

	String mOwnerJid;

	/** 会议成员 */
	private List<MeetingMembersEntity> mMembers = new ArrayList<MeetingMembersEntity>();

	/** 选择的会议成员 */
	private final List<MeetingMembersEntity> mSelectedMembers = new ArrayList<MeetingMembersEntity>();

	/**
	 * Set only by the four-argument String constructor and setmLetter, and not compared in equals.
	 */
	private String mLetter;

	/** 选择的成员所在的position位置 */
	private List<Integer> mPositions = new ArrayList<Integer>();

	/**
	 * 群类型
	 * 
	 * {@link Type#NORMAL} 普通建群
	 * 
	 * {@link Type#GROUP} 公司分组群
	 */
	public enum Type {
		NORMAL, GROUP
	};

	/**
	 * ORMLite needs a no-argument constructor to build objects from query rows.
	 */
	public MeetingData() {

	}

	public MeetingData(String name, String roomJid, String ownerJid) {
		mName = name;
		mRoomJID = roomJid;
		mOwnerJid = ownerJid;
	}

	public MeetingData(String name, String roomJid, String ownerJid,
			int groupType) {
		mName = name;
		mRoomJID = roomJid;
		mOwnerJid = ownerJid;
		mGroupType = String.valueOf(groupType);
	}

	public MeetingData(String name, String roomJid, String ownerJid,
			String nameOfLetter) {
		mName = name;
		mRoomJID = roomJid;
		mLetter = nameOfLetter;
		mOwnerJid = ownerJid;
	}

	/**
	 * 已存在则更新，否则写入数据库
	 */
	public static int createMeetingData(MeetingData data) {
		// The existing-row check goes through getMeetingData. When a row is found,
		// updateMeetingRoom runs and the method falls through to -1, so callers get 1 from
		// dao.create only for a fresh insert.
		if (getMeetingData(data.getRoomJID()) != null) {
			LogX.d(TAG, "---createMeetingData --- update meeting data in DB--");
			updateMeetingRoom(data, data.getRoomJID());
		} else {
			// The name is cached before the insert, so getNameOfMeetingRoom can answer for this
			// JID without querying.
			synchronized (mNameOfRoomMap) {
				mNameOfRoomMap.put("" + data.getRoomJID(), "" + data.getNameOfMeetingRoom());
			}
			RuntimeExceptionDao<MeetingData, Integer> dao = DataBaseHelper
					.getHelper(SnApp.getAppContext()).getRuntimeExceptionDao(
							MeetingData.class);
			if (data != null) {
				LogX.d(TAG, "---createMeetingData --- create meeting data in DB--");
				return dao.create(data);
			}
		}
		return -1;
	}

	/**
	 * Removes every row of the meetingdata table with raw SQL but leaves member rows alone, unlike
	 * deleteMeetingRoom. It returns false only when execSQL throws.
	 */
	public static boolean deleteAllMeetingData() {
		SQLiteDatabase database = DataBaseHelper
						.getHelper(SnApp.getAppContext()).getReadableDatabase();
		try {
			database.execSQL("delete from meetingdata");
		} catch(Exception e) {
			LogX.e(TAG, e.toString());
			return false;
		}
		return true;
	}

	/**
	 * Returns -1 when no room matches RID. Otherwise it deletes the room's members through
	 * OperationMembers first, then the room row, and returns deleteById's count of deleted rows.
	 */
	public static int deleteMeetingRoom(String RoomJID) {
		int id = -1;
		MeetingData data = getMeetingData(RoomJID);
		if (data == null) {
			LogX.d(TAG, "---deleteMeetingRoom ---failure---");
		} else {
			/** 删除会议中的所有成员 **/
			OperationMembers oMembers = OperationMembers
					.getOperationMembersInstance(SnApp.getAppContext());
			oMembers.deleteAllMembers(RoomJID);
			/** 删除会议 **/
			id = data.getIDOfMeetingRoom();
			RuntimeExceptionDao<MeetingData, Integer> dao = DataBaseHelper
					.getHelper(SnApp.getAppContext()).getRuntimeExceptionDao(
							MeetingData.class);
			LogX.d(TAG, "---deleteMeetingRoom ---execute---");
			id = dao.deleteById(id);
		}
		return id;
	}

	public static List<MeetingData> getAllMeetingData() {
		List<MeetingData> datas = DataBaseHelper
				.getHelper(SnApp.getAppContext()).getRuntimeExceptionDao(
						MeetingData.class).queryForAll();
		return datas;
	}

	/**
	 * Returns null when the query could not be prepared; otherwise it returns whatever dao.query
	 * gives for rows whose type text equals groupType.
	 */
	public static List<MeetingData> getGroupsWithCondition(String groupType) {
		RuntimeExceptionDao<MeetingData, Integer> dao = DataBaseHelper
				.getHelper(SnApp.getAppContext()).getRuntimeExceptionDao(
						MeetingData.class);

		QueryBuilder<MeetingData, Integer> qb = dao.queryBuilder();
		try {
			// A failure while building the where clause is only logged; prepare still runs, and pq
			// stays null if that fails too.
			qb.where().eq("mGroupType", groupType);
		} catch (Exception e) {
			LogX.d(TAG, e.toString());
		}
	
		PreparedQuery<MeetingData> pq = null;
		try {
			pq = qb.prepare();
		} catch (Exception e) {
			LogX.d(TAG, e.toString());
		}
	
		List<MeetingData> datas = null;
		if (pq == null) {
			LogX.d(TAG, "========not query the room by RID");
		} else {
			datas = dao.query(pq);
			if (datas != null) {
				LogX.d(TAG, "========Find the rooms in DB--->");
			} else {
				LogX.d(TAG, "========Don't find the rooms in DB!!");
			}
		}
		return datas;
	}

	/**
	 * Returns the first row whose mRoomJID equals RID, or null when none matches or the query
	 * could not be prepared. The update methods below repeat this lookup inline.
	 */
	public static MeetingData getMeetingData(String RID) {
		RuntimeExceptionDao<MeetingData, Integer> dao = DataBaseHelper
				.getHelper(SnApp.getAppContext()).getRuntimeExceptionDao(
						MeetingData.class);

		QueryBuilder<MeetingData, Integer> qb = dao.queryBuilder();
		try {
			qb.where().eq("mRoomJID", RID);
		} catch (Exception e) {
			LogX.d(TAG, e.toString());
		}

		PreparedQuery<MeetingData> pq = null;
		try {
			pq = qb.prepare();
		} catch (Exception e) {
			LogX.d(TAG, e.toString());
		}

		MeetingData data = null;
		if (pq == null) {
			LogX.d(TAG, "========not query the room by RID");
		} else {
			data = dao.queryForFirst(pq);
			if (data != null) {
				LogX.d(TAG, "---getMeetingData====Find the room in DB--->"
						+ data.getNameOfMeetingRoom());
			} else {
				LogX.d(TAG, "---getMeetingData=====Don't find the room in DB!!");
			}
		}
		return data;
	}

	/**
	 * Linear search using MeetingMembersEntity.equals. It returns the index of the first match, or
	 * -1 (IS_NOT_SELECTED_MEMBER) when none matches.
	 */
	private int getMemberIndexFromSelectedMembers(MeetingMembersEntity member) {
		int index = IS_NOT_SELECTED_MEMBER;
		for (int i = 0; i < mSelectedMembers.size(); i++) {
			if (mSelectedMembers.get(i).equals(member)) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * The cache is read first. On a miss the row is loaded and only a non-empty name is cached and
	 * returned, otherwise null. For example, "r1" with stored name "Team" returns "Team", and the
	 * next call for "r1" is served from the map.
	 */
	public static String getNameOfMeetingRoom(String mRoomJID2) {
		String roomName = null;
		// The key is built as "" + value, matching the put sites, so a null argument looks up the
		// key "null".
		String roomJid = "" + mRoomJID2;
		synchronized (mNameOfRoomMap) {
			if (mNameOfRoomMap.containsKey(roomJid)) {
				return mNameOfRoomMap.get(roomJid);
			}
		}
		MeetingData data = getMeetingData(mRoomJID2);
		if (data != null && !TextUtils.isEmpty(data.getNameOfMeetingRoom())) {
			roomName = data.getNameOfMeetingRoom();
			synchronized (mNameOfRoomMap) {
				mNameOfRoomMap.put(roomJid, roomName);
			}
		}
		return roomName;
	}

	/**
	 * The cache is updated before the database, whatever the outcome. The method returns true only
	 * when a row with mRoomJID2 exists and differs from data by equals (name, room JID, owner,
	 * group type), so an unchanged record causes no write.
	 */
	public static boolean updateMeetingRoom(MeetingData data, String mRoomJID2) {
		synchronized (mNameOfRoomMap) {
			mNameOfRoomMap.put("" + data.getRoomJID(), "" + data.getNameOfMeetingRoom());
		}
		RuntimeExceptionDao<MeetingData, Integer> dao = DataBaseHelper
				.getHelper(SnApp.getAppContext()).getRuntimeExceptionDao(
						MeetingData.class);
		// 获取已经存在的对讲组
		QueryBuilder<MeetingData, Integer> qb = dao.queryBuilder();
		try {
			qb.where().eq("mRoomJID", mRoomJID2);
		} catch (Exception e) {
			LogX.d(TAG, e.toString());
		}
		PreparedQuery<MeetingData> pq = null;
		try {
			pq = qb.prepare();
		} catch (Exception e) {
			LogX.d(TAG, e.toString());
		}
		boolean success = false;
		if (pq == null) {
			success = false;
			LogX.d(TAG, "========not query the room by RID-->" + mRoomJID2);
		} else {

			MeetingData roomExist = dao.queryForFirst(pq);
			if (roomExist != null && !roomExist.equals(data)) {
				// 更新存在的对讲组
				LogX.d(TAG, "========update meeting room successful==== -->"
						+ data.getNameOfMeetingRoom());
				LogX.d(TAG, "========update meeting room successful==== -->"
						+ data.getOwnerJID());
				LogX.d(TAG, "========update meeting room successful==== -->"
						+ data.getRoomJID());
				// Copying the existing primary key makes dao.update target that row; otherwise
				// update would use data's own mID, which is 0 on an object built by these
				// constructors.
				data.mID = roomExist.getIDOfMeetingRoom();
				dao.update(data);
				success = true;
			} else {
				success = false;
				LogX.d(TAG, "========update meeting room failure==== --");
			}
		}
		return success;
	}

	/**
	 * Caches the new name, then renames the stored row if one exists. It returns true whenever the
	 * query was prepared, even when no row matched.
	 */
	public static boolean updateNameOfMeetingRoom(String roomName,
			String mRoomJID2) {
		synchronized (mNameOfRoomMap) {
			mNameOfRoomMap.put("" + mRoomJID2, "" + roomName);
		}
		RuntimeExceptionDao<MeetingData, Integer> dao = DataBaseHelper
				.getHelper(SnApp.getAppContext()).getRuntimeExceptionDao(
						MeetingData.class);
		QueryBuilder<MeetingData, Integer> qb = dao.queryBuilder();
		try {
			qb.where().eq("mRoomJID", mRoomJID2);
		} catch (Exception e) {
			LogX.d(TAG, e.toString());
		}
		PreparedQuery<MeetingData> pq = null;
		try {
			pq = qb.prepare();
		} catch (Exception e) {
			LogX.d(TAG, e.toString());
		}
		boolean success = false;
		if (pq == null) {
			success = false;
			LogX.d(TAG, "========not query the room by RID-->" + mRoomJID2);
		} else {
			MeetingData data = dao.queryForFirst(pq);
			if (data != null) {
				LogX.d(TAG, "========update name of room successful==== RID-->"
						+ roomName);
				data.setNameOfMeetingRoom(roomName);
				dao.update(data);
			}
			success = true;
		}
		return success;
	}

	/**
	 * Only the stored row changes; the name cache holds no owner, so it is not touched.
	 */
	public static void updateOwnerOfMeetingRoom(String ownerJid,
			String mRoomJID2) {
		RuntimeExceptionDao<MeetingData, Integer> dao = DataBaseHelper
				.getHelper(SnApp.getAppContext()).getRuntimeExceptionDao(
						MeetingData.class);

		QueryBuilder<MeetingData, Integer> qb = dao.queryBuilder();
		try {
			qb.where().eq("mRoomJID", mRoomJID2);
		} catch (Exception e) {
			LogX.d(TAG, e.toString());
		}

		PreparedQuery<MeetingData> pq = null;
		try {
			pq = qb.prepare();
		} catch (Exception e) {
			LogX.d(TAG, e.toString());
		}

		if (pq == null) {
			LogX.d(TAG, "========not query the room by RID");
		} else {
			MeetingData data = dao.queryForFirst(pq);
			if (data != null) {
				LogX.d(TAG, "---updateOwnerOfMeetingRoom---jid--->"
						+ data.getOwnerJID() + "---ojid--->" + ownerJid);
				data.setOwnerJID(ownerJid);
				dao.update(data);
			}
		}
	}

	public static void updateTypeOfMeetingRoom(String mRoomJID, String groupType) {
		RuntimeExceptionDao<MeetingData, Integer> dao = DataBaseHelper
				.getHelper(SnApp.getAppContext()).getRuntimeExceptionDao(
						MeetingData.class);

		QueryBuilder<MeetingData, Integer> qb = dao.queryBuilder();
		try {
			qb.where().eq("mRoomJID", mRoomJID);
		} catch (Exception e) {
			LogX.d(TAG, e.toString());
		}

		PreparedQuery<MeetingData> pq = null;
		try {
			pq = qb.prepare();
		} catch (Exception e) {
			LogX.d(TAG, e.toString());
		}

		if (pq == null) {
			LogX.d(TAG, "========not query the room by RID");
		} else {
			MeetingData data = dao.queryForFirst(pq);
			if (data != null) {
				LogX.d(TAG, "rjid:" + mRoomJID + "old type:"
						+ data.getGroupType());
				data.setGroupType(groupType);
				dao.update(data);
			}
		}
	}

	/**
	 * Members already present by equals are skipped. An index above 0 inserts at that slot, while
	 * 0 or a negative index appends, so index 0 does not put the member first. An index above the
	 * list size makes ArrayList.add throw.
	 */
	public void addMeetingRoomMember(int index,
			MeetingMembersEntity meetingMembers) {
		if (!isMeetingMember(meetingMembers)) {
			if (index > 0) {
				mMembers.add(index, meetingMembers);
			} else {
				mMembers.add(meetingMembers);
			}
		}
	}

	/**
	 * mPositions is kept separately from mSelectedMembers; no method here keeps the two in step
	 * except clearAllSelectedMembers, which empties both.
	 */
	public void addPosition(int position) {
		mPositions.add(position);
	}

	public void clearAllSelectedMembers() {
		mPositions.clear();
		mSelectedMembers.clear();
	}

	/**
	 * mID, mLetter and the member lists are ignored, so two objects for the same room with
	 * different ids compare equal. updateMeetingRoom relies on this comparison.
	 */
	@Override
	public boolean equals(Object object) {
		if (object instanceof MeetingData) {
			MeetingData data = (MeetingData) object;
			if (TextUtils.equals(this.mName, data.mName)
					&& TextUtils.equals(this.mRoomJID, data.mRoomJID)
					&& TextUtils.equals(this.mOwnerJid, data.mOwnerJid)
					&& TextUtils.equals(this.mGroupType, data.mGroupType)) {
				return true;
			}
		}
		return false;
	}

	public String getGroupType() {
		return mGroupType;
	}

	public int getIDOfMeetingRoom() {
		return mID;
	}

	/**
	 * @解释 方法功能和getMembersOfMeetingRoom(String rid)一模一样， 只是返回的仅仅是成员的jid集合
	 */
	public List<String> getMemberJidsOfMeetingRoom(String rid) {
		// Each call reads members from storage through OperationMembers, copies their JIDs into a
		// Vector, then clears the loaded list.
		List<MeetingMembersEntity> meetingMembers = getMembersOfMeetingRoom(rid);
		List<String> members = new Vector<String>();
		// A null result from storage gives an empty list rather than null.
		if (meetingMembers == null) {
			return members;
		} else {
			for (MeetingMembersEntity meetingMembersEntity : meetingMembers) {
				members.add(meetingMembersEntity.getJid());
			}
			meetingMembers.clear();
			return members;
		}
	}

	public MeetingMembersEntity getMembers(String jid) {
		// Searches members loaded fresh for this object's room JID, not mMembers, and returns null
		// when no JID matches.
		List<MeetingMembersEntity> entities = getMembersOfMeetingRoom(mRoomJID);
		int count = entities.size();
		for (int i = 0; i < count; i++) {
			MeetingMembersEntity entity = entities.get(i);
			if (entity.getJid().equals(jid)) {
				return entity;
			}
		}
		return null;
	}

	/**
	 * Returns the live list, so changes made by callers change this object.
	 */
	public List<MeetingMembersEntity> getMembersOfMeetingRoom() {
		return mMembers;
	}

	public List<MeetingMembersEntity> getMembersOfMeetingRoom(
			String mRoomJID) {
		// The parameter hides the field of the same name; the result depends only on the argument.
		return OperationMembers.getAllMembers(mRoomJID);
	}


	public String getNameOfMeetingRoom() {
		return mName;
	}

	public String getOwnerJID() {
		return mOwnerJid;
	}

	public int getPosition(int index) {
		// index picks an entry of the positions list; it is not a position value.
		return mPositions.get(index);
	}

	public List<Integer> getPositions() {
		return mPositions;
	}

	public String getRoomJID() {
		return mRoomJID;
	}

	public String getmLetter() {
		return mLetter;
	}

	/**
	 * 判断是否是会议成员
	 */
	public boolean isMeetingMember(MeetingMembersEntity member) {
		boolean isMember = false;
		for (int i = 0; i < mMembers.size(); i++) {
			MeetingMembersEntity mm = mMembers.get(i);
			if (mm.equals(member)) {
				isMember = true;
				break;
			}
		}
		return isMember;
	}

	/**
	 * merge the original meetingmembers with the selectedmembers
	 */
	public void mergeTwoMemberLists() {
		for (int i = 0; i < mSelectedMembers.size(); i++) {
			MeetingMembersEntity selectedMember = mSelectedMembers.get(i);
			// insert before the last entry
			addMeetingRoomMember(sizeOfMembers() - 1, selectedMember);
		}
		mSelectedMembers.clear();
	}

	public void removeMeetingRoomMember(int index) {
		mMembers.remove(index);
	}

	public void removeMemberFromSelectedMembers(int position) {
		// Positions at or beyond the list size are ignored; a negative position still reaches
		// remove and throws.
		if (position < mSelectedMembers.size()) {
			mSelectedMembers.remove(position);
			LogX.d("size============", mSelectedMembers.size());
			LogX.d("position========", position);
		}
	}

	/**
	 * Removes only the first equal entry and logs when the member is not selected.
	 */
	public void removeMemberFromSelectedMembers(MeetingMembersEntity member) {
		int index = getMemberIndexFromSelectedMembers(member);
		if (index == IS_NOT_SELECTED_MEMBER) {
			LogX.d(member.toString(), "该成员未被选中");
		} else {
			mSelectedMembers.remove(index);
		}
	}

	public void removePosition(int position) {
		// Matches by stored value, not by index: removePosition(3) drops entries equal to 3
		// wherever they sit.
		for (int i = 0; i < mPositions.size(); i++) {
			int temp = mPositions.get(i);
			if (temp == position) {
				mPositions.remove(i);
			}
		}
	}

	public void setGroupType(String groupType) {
		mGroupType = groupType;
	}

	public void setMembersOfMeetingRoom(
			List<MeetingMembersEntity> meetingMembers) {
		// Elements are copied into this object's own list, so later changes to the argument list
		// do not change mMembers.
		if (mMembers != null) {
			mMembers.clear();
			for (int i = 0, size = meetingMembers.size(); i < size; i++) {
				mMembers.add(meetingMembers.get(i));
			}
		} else {
			mMembers = new ArrayList<MeetingMembersEntity>();
			for (int i = 0, size = meetingMembers.size(); i < size; i++) {
				mMembers.add(meetingMembers.get(i));
			}
		}
	}

	public void setNameOfMeetingRoom(String name) {
		mName = name;
	}

	public void setOwnerJID(String ownerJid) {
		mOwnerJid = ownerJid;
	}

	public void setPositions(List<Integer> positions) {
		// Stores the caller's list itself, so the caller's later edits show up here.
		mPositions = positions;
	}

	public void setRoomJID(String roomJID) {
		mRoomJID = roomJID;
	}

	public void setmLetter(String mLetter) {
		this.mLetter = mLetter;
	}

	public int sizeOfMembers() {
		// mergeTwoMemberLists uses this size to choose the insert slot before the last member.
		return mMembers.size();
	}
	
	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("--name--->").append(mName).append("--roomjid--->")
				.append(mRoomJID).append("---mOwnerJid--->" + mOwnerJid);
		return buffer.toString();
	}

}
