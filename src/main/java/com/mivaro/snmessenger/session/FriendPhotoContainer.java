/*
 * Looks up a contact's avatar and hands it to PhotoContainer once a local file path is known. A
 * key the parent already holds is served directly. Otherwise, keys starting with "pa" take the
 * path from PaEntity, and other keys take it from the current user's friend record. When no friend
 * record exists and a room is given, the path comes from that room's member entry.
 */
package com.mivaro.snmessenger.session;

import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.database.operation.OperationFriends;
import com.mivaro.snmessenger.database.operation.OperationMembers;
import com.mivaro.snmessenger.model.FriendItem;
import com.mivaro.snmessenger.obj.PaEntity;
import com.mivaro.snmessenger.util.CacheableBitmapDrawable;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.UserUtils;

public class FriendPhotoContainer extends PhotoContainer {

	@Override
	public CacheableBitmapDrawable getPhoto(String key, String room) {
		if (null == key) {
			return null;
		}
		CacheableBitmapDrawable cbd = null;
		String path = null;
		if (super.hasPhoto(key)) {
			cbd = super.getPhoto(key, null);
		} else {
			if (key.startsWith("pa")) {
				PaEntity pa = PaEntity.getAccountInfo(key);
				if (pa != null) {
					path = pa.getLocalPhotoPath();
				}
			} else {
				FriendItem friendItem = OperationFriends
						.getDetailedFriendsInfoByJID(SnApp.getAppContext(),UserUtils
								.currentUserID(), key);
				if (null == friendItem) {
					OperationMembers om = OperationMembers
							.getOperationMembersInstance(SnApp
									.getAppContext());
					if (null !=  room &&om.searchPeopleInRoom(room, key)) {// 從房間中查找
						path = om.getMember().getLocalPhotoPath();
						if(LogX.isLoggable()){
						    LogX.d("SYSMSG", "search--->path:"+path);
						}
					}
				} else {
					path = friendItem.getLocalPhotoPath();
				}
			}
			// If none of the lookups finds a record, path is still null when it reaches this call.
			cbd = super.getPhoto(key, path);
		}

		return cbd;
	}
}
