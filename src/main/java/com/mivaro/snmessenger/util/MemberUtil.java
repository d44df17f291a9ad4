/*
 * Manages discussion-group membership: inviting, kicking, leaving, dismissing and handing over
 * ownership through the multi-user chat connection, then mirroring each outcome in the local
 * member and meeting tables. Server-facing operations run in AsyncTasks and report back to a
 * caller's Handler with the what codes declared here. addNewMemebers records invited members per
 * room in a static expectation map. fetchMembersByGetMembers later starts CompareTwoListThread,
 * which reconciles the local member table with the server list, broadcasts left-group notices,
 * reports expected members missing on the server as failed joins, and then clears the map. Other
 * helpers compose system-message text, fill member rows from friend or vCard data, download member
 * photos and format file sizes.
 */
package com.mivaro.snmessenger.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import com.mivaro.imengine.aidl.IMultiUserChat;
import com.mivaro.imengine.aidl.IXmppConnectionWrapper;
import com.mivaro.imengine.entity.RoomInfo;
import com.mivaro.imengine.entity.SnGroupMember;
import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.database.operation.OperationFriends;
import com.mivaro.snmessenger.database.operation.OperationMembers;
import com.mivaro.snmessenger.database.operation.OperationUser;
import com.mivaro.snmessenger.iq.vcard.GetVCard;
import com.mivaro.snmessenger.meeting.MeetingConsts;
import com.mivaro.snmessenger.meeting.MeetingMembersEntity;
import com.mivaro.snmessenger.model.FriendItem;
import com.mivaro.snmessenger.obj.EmployeeData;
import com.mivaro.snmessenger.obj.MeetingData;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.receiver.util.MessageProcessingThread;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

public class MemberUtil {
	private final static String TAG = "MemberUtil";
	private static final String TAG2 = "SYSMSG";
	
	private static MemberUtil mInstance = null;
	/**
	 * Maps a room jid to the members invited to it through addNewMemebers that have not yet been
	 * confirmed. The code mostly guards it by synchronizing on the map itself. Entries leave it
	 * through kickMembers and removeMemberFromExpectList, or all at once through
	 * clearUselessDataAfterCompareTwoList.
	 */
	static HashMap<String,List<MeetingMembersEntity>> mapExpectMembers = new HashMap<String,List<MeetingMembersEntity>>();
	/**
	 * Room jids that have had invitations sent. A later server comparison for a room runs
	 * compareServerToExpect only when the room's jid appears here.
	 */
	static List<String> shouldBeCompareRoomJids = new ArrayList<String>();
	/**
	 * Message kinds handled by the switch in composeSystemMessage(String, StringBuffer, int,
	 * String). Kinds that have no case there append nothing.
	 */
	public static final int MODE_MEMBERJOIN = 0;
	public static final int MODE_MEMBERLEFT = 1;
	public static final int MODE_USERJOIN = 2;
	public static final int MODE_USERLEFT = 3;
	public static final int MODE_SUBJECTCHANGED = 4;
	public static final int MODE_USERKICKED = 5;
	public static final int MODE_MEMBERKICKED = 6;
	public static final int MODE_TRANSFERAUTHORITY = 7;
	
	public static final int REFRESH_JOIN_MEMBERS =1001;
	public static final int REFRESH_LEFT_MEMBERS =1002;
	public static final int COMPARE_MEMBERS =1003;
	public static final int SAME =1;
	public static final int DIFFERENT=0;
	public static final int FAILURE=-1;
	
	/**
	 * what codes that the async operations below post to the caller's Handler. Each operation
	 * reports through its own success and failure pair.
	 */
	public static final int ADD_MEMEBERS_SUCCESS=16385;
	public static final int ADD_MEMEBERS_FAIL=16386;
	
	public static final int KICK_MEMBER_SUCCESS=24577;
	public static final int KICK_MEMBER_FAIL=24578;
	public static final int KICK_ALL_MEMBERS_SUCCESS=24579;
	public static final int KICK_ALL_MEMBERS_FAIL=24580;
    
    public static final int DISMISS_ROOM_SUCCESS=20483;
    public static final int DISMISS_ROOM_FAIL=20484;
    public static final int LEAVE_FROM_ROOM_SUCCESS=20481;
    public static final int LEAVE_FROM_ROOM_FAIL=20482;
    public static final int SYCHRONIZE_GROUP_MEMBER_STATUS=20485;
    
    public static final int TRANSFER_AUTORITY_SUCCESS=24581;
    public static final int TRANSFER_AUTORITY_FAILURE =24582;
    
    public static final int LEAVE_FROM_ROOM_NO_RESPONSE= 20486;

	/**
	 * Expected members the last comparison found missing on the server. This is an instance field,
	 * so it is shared by every CompareTwoListThread created from the getInstance singleton, and
	 * clearUselessDataAfterCompareTwoList empties it.
	 */
	public List<MeetingMembersEntity> reInVitedMembers = new ArrayList<MeetingMembersEntity>();
	
    /**
     * Leaves the room on the server in the background, then clears local state. The Handler
     * receives LEAVE_FROM_ROOM_SUCCESS or LEAVE_FROM_ROOM_FAIL, posted from the worker thread.
     */
    public static void leaveRoom(final Context context, final String mRoomJid, final Handler handler){
    	new AsyncTask<Object,Void,Void>(){
    		private boolean isSyncSuccess=false;
    		private String mRoomJID;
        	
    		@Override
    		protected Void doInBackground(Object... params) {
    			// Only the node part of each jid is compared, so the ownership test below ignores
    			// any domain or resource difference.
    			final String selfNode = MessageData.parseJidNode(UserUtils.currentUserJID());
    			Context context = (Context)params[0];
    			mRoomJID = (String)params[1];
    			Handler handler =(Handler)params[2];
    		    // Local data is touched only after the server confirms. A failed leave therefore
    		    // keeps the member table and the messages intact.
    		    isSyncSuccess = syncServerLeaveRoom(mRoomJID);  
    		    if(isSyncSuccess){  
    		        OperationMembers oMembers = OperationMembers.getOperationMembersInstance(context);
                    // Every member row of the room is removed, whoever owns the room.
                    oMembers.deleteAllMembers(mRoomJID);
                    final MeetingData meataData =  MeetingData.getMeetingData(mRoomJID);
                    String ownerNode = null;
                    if(meataData != null){
                    	ownerNode =MessageData.parseJidNode(meataData.getOwnerJID());
                    }
                    
                    // When the current user owned the room, the message session and the meeting
                    // record are also deleted. A missing meeting record leaves ownerNode null, so
                    // this step is skipped.
                    if(!TextUtils.isEmpty(ownerNode) && TextUtils.equals(ownerNode, selfNode)){
                    	String sessionTableName = MessageData.getSessionTableName(mRoomJID);
        				MessageData.deleteAllBySessionID(sessionTableName, false);
        				MeetingData.deleteMeetingRoom(mRoomJID);
                    }  
                    // Success is posted after all local deletions finish, so a handler that
                    // reloads the room list sees the updated tables.
                    handler.sendEmptyMessage(LEAVE_FROM_ROOM_SUCCESS);
                }else{
    		        handler.sendEmptyMessage(LEAVE_FROM_ROOM_FAIL);
    		    }
    			return null;
    		}
    		
    	}.execute(context, mRoomJid, handler);
    }
    
    /**
     * Destroys the room on the server in the background. Only on success does it delete the room's
     * member rows and meeting record locally, then post DISMISS_ROOM_SUCCESS; otherwise it posts
     * DISMISS_ROOM_FAIL and leaves local data as it was.
     */
    public static void dismissGroup(final Context context,final String mRoomJid, final Handler handler){
    	new AsyncTask<Object,Void,Void>(){
    		private boolean isSyncSuccess=false;
    		
        	@Override
    		protected Void doInBackground(Object... params) {
    			Context context = (Context)params[0];
    			String roomJid = (String)params[1];
    		    isSyncSuccess = syncServerDissMissGroup(roomJid);
    		    if(isSyncSuccess){
	    			OperationMembers oMembers = OperationMembers.getOperationMembersInstance(context);
	    			oMembers.deleteAllMembers(roomJid);
	    			MeetingData.deleteMeetingRoom(roomJid);
	    			handler.sendEmptyMessage(DISMISS_ROOM_SUCCESS);
    		    }else{
    		        handler.sendEmptyMessage(DISMISS_ROOM_FAIL);
    		    }
    			return null;
    		}
    		
    		
    	}.execute(context, mRoomJid, handler);
    }
	
    /**
     * Drops the given members from the room's expectation list, then kicks each one on the server
     * in the background. The first step keeps a later server comparison from reporting kicked
     * invitees as failed joins. Unlike kickMember, this method deletes no local member row.
     */
    public static void kickMembers(final Context context, final List<MeetingMembersEntity> shouldRemoveMembers, final String mRoomJid, final Handler handler){
		// The expectation list is edited under the same lock that addNewMemebers and
		// compareServerToExpect take on the map.
		synchronized(mapExpectMembers){
			LogX.d(TAG, "kickMembers**********before kick****");
	    	Iterator<Map.Entry<String, List<MeetingMembersEntity>>> it = mapExpectMembers.entrySet().iterator();
			Map.Entry<String, List<MeetingMembersEntity>> entry;
			
			while(it.hasNext()){
				entry = it.next();
				String key = entry.getKey();
				List<MeetingMembersEntity> cachedExpectMembers = entry.getValue();
				if(cachedExpectMembers != null&& !TextUtils.isEmpty(key)){
					LogX.d(TAG, "kickMembers---room jid is -->" + key+", name--->"+MeetingData.getNameOfMeetingRoom(key));
					
					for(MeetingMembersEntity e : cachedExpectMembers){
						LogX.d(TAG, "kickMembers---cachedExpectMembers -->"+e.getName());
					}
				}else{
					LogX.w(TAG, "kickMembers---room jid is empty");
				}
			}
			
			
			
			for(MeetingMembersEntity e : shouldRemoveMembers){
				LogX.d(TAG, "kickMembers---should remove memeber -->"+e.getName());
			}
	    	LogX.d(TAG, "kickMembers**********before kick****");
	    	// A room with no expectation list, or an empty one, needs no removal.
	    	List<MeetingMembersEntity> cachedExpectList = mapExpectMembers.get(mRoomJid);
	    	if(cachedExpectList == null || cachedExpectList.size() == 0)
	    		;
	    	else{
	    		if(LogX.isLoggable())
	    			LogX.d(TAG,"kickMembers---before remove, mapExpectMembers contains size--->"+mapExpectMembers.get(mRoomJid).size());
	    		for(MeetingMembersEntity m : shouldRemoveMembers){
	    			// Matching relies on MeetingMembersEntity's equals, so a member is only found
	    			// if that method treats the passed entity as equal to the cached one.
	    			if(cachedExpectList.contains(m)){
	    				cachedExpectList.remove(m);
	    			}
	    		}
	    		if(LogX.isLoggable())
	    			LogX.d(TAG,"kickMembers---after remove, mapExpectMembers contains size--->"+mapExpectMembers.get(mRoomJid).size());
	    	}
		}
    	
    	// Every kick runs on one background task, one member at a time. Each member reports
    	// success or failure separately, and the task ends with KICK_ALL_MEMBERS_SUCCESS.
    	new AsyncTask<Object,Void,Void>(){
    		private boolean isKickedSuccess=false;
    		private boolean isDeletedInDBSuccess =false;
    		
    		@Override
    		protected Void doInBackground(Object... params) {
    			String mRoomJid = (String)params[0];
    			List<MeetingMembersEntity> shouldRemoveMembers = (ArrayList<MeetingMembersEntity>)params[1];
    			Handler handler = (Handler)params[2];
    			
    			for(MeetingMembersEntity member : shouldRemoveMembers){
    					// The flags are reset for each member so that one member's result does not
    					// carry over to the next.
    					isKickedSuccess = false;
    					isDeletedInDBSuccess = false;
    					String kickjid = member.getJid();
	        			// A member with an empty jid is never sent to the server and is reported
	        			// as a failure.
	        			if(TextUtils.isEmpty(kickjid) == false){
	        				isKickedSuccess =  syncServerKickMember(mRoomJid, kickjid);
	        				if(LogX.isLoggable())
	        					LogX.d(TAG, "KICK_MEMBER jid->"+kickjid+", isKickedSuccess: "+isKickedSuccess);
	        			}
	        			if(isKickedSuccess){
	        				handler.sendEmptyMessage(KICK_MEMBER_SUCCESS);
	        			}else{
	        				if(LogX.isLoggable())
	    	        			LogX.w(TAG, "Error, KICK_MEMBER_FAIL isKickedSuccess: "+isKickedSuccess + ", isDeletedInDBSuccess:" +isDeletedInDBSuccess);
	        				
	        				// The failure message carries the member's name in obj, or an empty
	        				// string when the name is empty, so the handler can say who could not
	        				// be removed.
	        				Message m = handler.obtainMessage();
	        				String name = member.getName();
	        				if(TextUtils.isEmpty(name)){
	        					m.obj = "";
	        					if(LogX.isLoggable())
	            					LogX.w(TAG, "Error, KICK_MEMBER_FAIL: "+kickjid);
	        				}else{
	        					m.obj = name;
	        					if(LogX.isLoggable())
	        	        			LogX.w(TAG, "Error, KICK_MEMBER_FAIL: "+name);
	        				}
	        	        	m.what=KICK_MEMBER_FAIL;
	        	    		handler.sendMessage(m);

	        				handler.sendEmptyMessage(KICK_MEMBER_FAIL);
		        		}	
    			}
    			
    			// Sent once after the loop whatever the individual results were. Handlers must
    			// read the per-member codes to learn about failures.
    			handler.sendEmptyMessage(KICK_ALL_MEMBERS_SUCCESS);
    			return null;
    		}
    		
    		
    	}.execute(mRoomJid, shouldRemoveMembers, handler);

    	LogX.d(TAG, "kickMembers***********after kick ***************");
    	// This runs right after the task is scheduled. The log shows the expectation removals
    	// above, but the server kicks may still be in progress.
    	Iterator<Map.Entry<String, List<MeetingMembersEntity>>> it = mapExpectMembers.entrySet().iterator();
		Map.Entry<String, List<MeetingMembersEntity>> entry;
		
		while(it.hasNext()){
			entry = it.next();
			String key = entry.getKey();
			List<MeetingMembersEntity> cachedExpectMembers = entry.getValue();
			if(cachedExpectMembers != null&& !TextUtils.isEmpty(key)){
				LogX.d(TAG, "kickMembers---room jid is -->" + key+", name--->"+MeetingData.getNameOfMeetingRoom(key));
				
				for(MeetingMembersEntity e : cachedExpectMembers){
					LogX.d(TAG, "kickMembers---memeber -->"+e.getName());
				}
			}else{
				LogX.w(TAG, "kickMembers---room jid is empty");
			}
		}
    }
    
    /**
     * Removes the given members from the room's expectation list. It does the same removal as
     * kickMembers without the server call or the lock.
     */
    public static void removeMemberFromExpectList(List<MeetingMembersEntity> shouldRemoveMembers, String mRoomJid){
    	LogX.d(TAG, "removeMemberFromExpectList**********before left****");
    	for(Map.Entry<String, List<MeetingMembersEntity>> entry : mapExpectMembers.entrySet()){
    		String key = entry.getKey();
    		List<MeetingMembersEntity> cachedExpectMembers = entry.getValue();
    		if(cachedExpectMembers != null&& !TextUtils.isEmpty(key)){
    			LogX.d(TAG, "removeMemberFromExpectList---room jid is -->" + key+", name--->"+MeetingData.getNameOfMeetingRoom(key));
    			
    			for(MeetingMembersEntity e : cachedExpectMembers){
    				LogX.d(TAG, "removeMemberFromExpectList---cachedExpectMembers -->"+e.getName());
    			}
    		}else{
    			LogX.w(TAG, "removeMemberFromExpectList---room jid is empty");
    		}
    	}
    	List<MeetingMembersEntity> cachedExpectList = mapExpectMembers.get(mRoomJid);
    	// A missing or empty list needs nothing removed. Matching again relies on the entity's
    	// equals.
    	if(cachedExpectList != null && cachedExpectList.size() != 0){
    		if(LogX.isLoggable())
    			LogX.d(TAG,"removeMemberFromExpectList---before remove, mapExpectMembers contains size--->"+mapExpectMembers.get(mRoomJid).size());
    		for(MeetingMembersEntity m : shouldRemoveMembers){
    			if(cachedExpectList.contains(m)){
    				cachedExpectList.remove(m);
    			}
    		}
    		if(LogX.isLoggable())
    			LogX.d(TAG,"removeMemberFromExpectList---after remove, mapExpectMembers contains size--->"+mapExpectMembers.get(mRoomJid).size());
    	}
    	LogX.d(TAG, "removeMemberFromExpectList**********after left****");
    }
    
    /**
     * Kicks a single member in the background. On success it deletes that member's row and posts
     * KICK_MEMBER_SUCCESS with groupPosition in arg1, so the caller can update the matching list
     * group. On failure it posts KICK_MEMBER_FAIL.
     */
    public static void kickMember(final Context context, final String mRoomJid,final Handler handler, final Integer groupPosition, final String kickJid){
    	new AsyncTask<Object,Void,Void>(){
    		private boolean isKickSuccess=false;
    		
    		@Override
    		protected Void doInBackground(Object... params) {
    			Context context = (Context)params[0];
    			String mRoomJid = (String)params[1];
    			Handler handler = (Handler)params[2];
    			int groupPosition = (Integer)params[3];
    			String kickJid = (String)params[4];
    			isKickSuccess =  syncServerKickMember(mRoomJid,kickJid);
	        	if(isKickSuccess){	      
	        		OperationMembers oMembers=OperationMembers.getOperationMembersInstance(context);
	        		oMembers.deleteMember(kickJid, mRoomJid);
	        		Message msg=handler.obtainMessage();
	        		// groupPosition is unboxed when it is read from params, so the caller must
	        		// pass a non-null Integer.
	        		msg.arg1=groupPosition;
	        		msg.setTarget(handler);
	        		msg.what=KICK_MEMBER_SUCCESS;
	        		handler.sendMessage(msg);
	        	}else{
	        		handler.sendEmptyMessage(KICK_MEMBER_FAIL);
	        	}
    			return null;
    		}
    		
    		
    	}.execute(context, mRoomJid, handler, groupPosition, kickJid);
    	
    }
    
    /**
     * Records the invitees as the room's expected members, then sends the invitations in the
     * background. An empty roomJid still sends the invitations but records no expectation, so no
     * failed-join report can follow for it.
     */
    public static void addNewMemebers(final String roomJid, final List<MeetingMembersEntity> shouldAddMembers,final Handler handler){
    	synchronized(mapExpectMembers){
	       
	    	if (!TextUtils.isEmpty(roomJid)) {
		    	// The cache holds its own list, so later removals from it do not change the
		    	// caller's list.
		    	List<MeetingMembersEntity> cachedExpectMembers= new ArrayList<MeetingMembersEntity>();
		    	for(MeetingMembersEntity entity : shouldAddMembers){
		    		cachedExpectMembers.add(entity);
		    	}
		    	
		    	synchronized(shouldBeCompareRoomJids){
		    		// Registers the room so that the next server comparison for it checks the
		    		// expectations.
		    		shouldBeCompareRoomJids.add(roomJid);
		    	}
		    	// put replaces any earlier expectation list for the room, so only the latest batch
		    	// of invitees is checked.
		    	mapExpectMembers.put(roomJid, cachedExpectMembers);
	    	}else{
	    		if(LogX.isLoggable()){
	    			LogX.d(TAG, "addNewMemebers---"+"room jid is empty!!!");
	    		}
	    	}
    	} 
    	
    	new AsyncTask<Object,Void,Void>(){
    		private boolean isSyncSuccess=false;
    		
    		@Override
    		protected Void doInBackground(Object... params) {
    			String roomJid  = (String)params[0];
    			List<MeetingMembersEntity> shouldAddMembers = (List<MeetingMembersEntity>)params[1];
    			Handler handler = (Handler)params[2];
    			isSyncSuccess =  syncServerAddMembersData(shouldAddMembers,roomJid);
	        	if(isSyncSuccess){	  
	        	    // The invitation counts as successful only if the room also has a local
	        	    // meeting record. Without one the caller gets ADD_MEMEBERS_FAIL.
	        	    if (MeetingData.getMeetingData(roomJid) == null) {
	        	        handler.sendEmptyMessage(ADD_MEMEBERS_FAIL);
	        	    } else {
	        	        // The room jid travels in obj so the handler knows which room gained
	        	        // members.
	        	        Message m = handler.obtainMessage(ADD_MEMEBERS_SUCCESS, roomJid);
	        	        handler.sendMessage(m);
	        	    }
	        	}else{
	        		handler.sendEmptyMessage(ADD_MEMEBERS_FAIL);
	        	}
    			return null;
    		}
    		
    		
    	}.execute(roomJid, shouldAddMembers, handler);
    	
    	// Logs every cached room with its expected members. It runs right after the task is
    	// scheduled, so the invitations may not have been sent yet.
    	Iterator<Map.Entry<String, List<MeetingMembersEntity>>> it = mapExpectMembers.entrySet().iterator();
		Map.Entry<String, List<MeetingMembersEntity>> entry;
		
		while(it.hasNext()){
			entry = it.next();
			String key = entry.getKey();
			List<MeetingMembersEntity> cachedExpectMembers = entry.getValue();
			if(cachedExpectMembers != null&& !TextUtils.isEmpty(key)){
				final MeetingData meetingData = MeetingData.getMeetingData(key);
				LogX.d(TAG, "addNewMemebers---get room info from DB---");
				if(meetingData != null){
					LogX.d(TAG, "addNewMemebers------room jid is -->" + key+", name--->"+meetingData.getNameOfMeetingRoom());
				}else{
					LogX.w(TAG, "addNewMemebers------room jid is null --");
				}
				
				for(MeetingMembersEntity member : cachedExpectMembers){
					LogX.d(TAG, "addNewMemebers------memeber -->"+member.getName());
				}
			}else{
				LogX.w(TAG, "addNewMemebers------room jid is empty");
			}
		}
    }
    
	/**
	 * Sends one batch invitation for every member jid and returns the server's answer. A missing
	 * connection returns false, and an exception is logged and leaves the result false.
	 */
	public static boolean syncServerAddMembersData(List<MeetingMembersEntity> members,String mRoomJid) {
		boolean b = false;
		try{
			IXmppConnectionWrapper mXmppConnection = SnApp.getApplication().getXmppConnection();
			if (mXmppConnection == null) {
				return false;
			} 
			IMultiUserChat mMultiUserChat = mXmppConnection.getMultiUserChat();
			
			// The jids are copied in list order into an array of the same size, so an empty list
			// sends an empty invitation array.
			int nCount = members.size();
			String[] jids = new String[nCount];
			for(int i=0;i< nCount;i++){
				jids[i] = members.get(i).getJid();
			}
			b =  mMultiUserChat.inviteFriends(jids, mRoomJid);
			
			if (b == false) {
				return b;
			}
		}catch(Exception e){	
			LogX.e(TAG, ""+e.toString(),e);
		}
		return b;
	}

	/**
	 * Destroys the room through the multi-user chat. A missing connection or an exception yields
	 * false.
	 */
	public static boolean syncServerDissMissGroup(String roomJid) {
		boolean b = false;
		try{
			IXmppConnectionWrapper mXmppConnection = SnApp.getApplication().getXmppConnection();
			if (mXmppConnection != null) {
				b =  mXmppConnection.getMultiUserChat().destroyRoom(roomJid);
			}
		}catch(Exception e){
			LogX.e(TAG, ""+e.toString(),e);
		}
		return b;
	}
	
	
	/**
	 * Asks the server to kick kickJid from the room. A missing connection or an exception yields
	 * false.
	 */
	public static boolean syncServerKickMember(String mRoomJid,String kickJid) {
		boolean b = false;
		try{
			IXmppConnectionWrapper mXmppConnection = SnApp.getApplication().getXmppConnection();
			if (mXmppConnection != null) {
				b = mXmppConnection.getMultiUserChat().
								kick(kickJid, mRoomJid);
			}
		}catch(Exception e){		
			LogX.e(TAG, ""+e.toString(),e);
		}
		return b;
	}
	
	/**
	 * Leaves the room on the server. A missing connection or an exception yields false.
	 */
	public static boolean syncServerLeaveRoom(String mRoomJid){
		boolean b = false;
		try{
			IXmppConnectionWrapper mXmppConnection = SnApp.getApplication().getXmppConnection();
			
			if (mXmppConnection != null) {
				b = mXmppConnection.getMultiUserChat().
								leaveRoom(mRoomJid);
			}
		}catch(Exception e){		                                  
			LogX.e(TAG, ""+e.toString(),e);
		}
		return b;
	}

	/**
	 * Returns true whenever a connection exists and transferAuthority returns without throwing.
	 * The call returns no result, so an exception is the only failure it can detect.
	 */
	public static boolean syncServerTransferAuthority(String roomJid,String admin,String adminName) {
		boolean b = false;
		try{
			IXmppConnectionWrapper mXmppConnection = SnApp.getApplication().getXmppConnection();
			if (mXmppConnection != null) {
				mXmppConnection.getMultiUserChat().
					transferAuthority(roomJid,admin, adminName);
				b = true;
			}
		}catch(Exception e){	
			LogX.e(TAG, ""+e.toString(),e);
		}
		return b;
	}

	/**
	 * Hands ownership to adminJid_new in the background. On success it writes the new owner into
	 * the meeting record and posts TRANSFER_AUTORITY_SUCCESS with the new owner's jid in obj.
	 * Otherwise it posts TRANSFER_AUTORITY_FAILURE.
	 */
	public static void transferAuthority(final String roomJid,
			final String adminJid, final String adminName,
			final String adminName_new, final String adminJid_new,final Handler handler) {
		new AsyncTask<Object,Void,Void>(){
    		private boolean isSyncSuccess=false;

    		@Override
    		protected Void doInBackground(Object... params) {
    			String roomJid = (String)params[0];
    			String adminName_new = (String)params[3];
    			String adminJid_new = (String)params[4];
    			Handler handler = (Handler)params[5];

    			// The server receives the new owner's jid and name.
    			isSyncSuccess = MemberUtil.syncServerTransferAuthority(roomJid,adminJid_new, adminName_new);  
			    if(isSyncSuccess){
			    	MeetingData.getNameOfMeetingRoom(roomJid);
			    	// The local owner is updated only after the server accepts the transfer, so
			    	// leaveRoom's owner check then treats the new admin as the owner.
			    	MeetingData.updateOwnerOfMeetingRoom(adminJid_new,roomJid);
			    	StringBuffer messageSTr = new StringBuffer();
					MemberUtil.getInstance().composeSystemMessage(adminName_new,messageSTr,true);
					if(LogX.isLoggable()){
						LogX.d(TAG2, "---transferAuthority--- send message 'TRANSFER_AUTORITY_SUCCESS'");
					}
					Message message = handler.obtainMessage();
					message.what = TRANSFER_AUTORITY_SUCCESS;
					message.obj = adminJid_new;
					handler.sendMessage(message);
               }else{
			    	handler.sendEmptyMessage(TRANSFER_AUTORITY_FAILURE);
			    }
    			return null;
    		}
    		
    		
    	}.execute(roomJid, adminJid, adminName, adminName_new, adminJid_new, handler);
	}
	
    /**
     * Creates the shared instance lazily on first use. Static callers reach the instance state,
     * such as reInVitedMembers, through it.
     */
    public static MemberUtil getInstance(){
		if(mInstance == null){
			mInstance = new MemberUtil();
		}
		return mInstance;
	}
    
    /**
     * Starts a CompareTwoListThread for the room and returns true at once. The time logged covers
     * only starting the thread. The result of the comparison reaches refreshHandler later as
     * QUERY_GROUP_MEMBERS_COMPLETE.
     */
    public boolean fetchMembersByGetMembers(final String roomJid,final Handler refreshHandler, final boolean isUserJoined){
    	LogX.d(TAG2, "---fetchMembersByGetmembers--->begin!!! isUserJoined--->"+isUserJoined);
    	final long startTime = System.currentTimeMillis();	
    	 new Thread(new CompareTwoListThread(roomJid, refreshHandler, isUserJoined)).start();
    	
    	final long usingTime = System.currentTimeMillis()-startTime;
    	LogX.d(TAG2, "---fetchMembersByGetmembers--->end!!! time--->" + usingTime);
    	return true;
    }
    
    // Syncs the local member table of a room with the server's member list.
    class CompareTwoListThread implements Runnable {
    	private final String mRJId;
    	/**
    	 * Members found on the server but not locally, one per inserted row. DownloadTask later
    	 * fetches their photos.
    	 */
    	private final List<MeetingMembersEntity> addMembers = new CopyOnWriteArrayList<MeetingMembersEntity>();
    	/**
    	 * Snapshots from a single run: the server member objects, the local entities, and the jid
    	 * lists built from each.
    	 */
    	private List<SnGroupMember> mServerMembers;
    	private List<MeetingMembersEntity> mLocalMembers;
    	private List<String> mJidsOnserver;
    	private List<String> mJidsOnLocal;
    	private final Handler mHandler;
    	private final boolean mIsUserJoined;
    	
    	CompareTwoListThread(String roomJid, Handler refreshHandler, boolean isUserJoined){
    		mRJId = roomJid;
    		mHandler = refreshHandler;
    		mIsUserJoined = isUserJoined;
    	}
    	
		@Override
		public void run() {
			// Background priority and a Looper for this worker thread. Looper.quit at the end
			// releases the Looper on the path that reaches it.
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			Looper.prepare();
			// Nothing is compared unless the user is logged in and a multi-chat listener is
			// registered.
			if(SnApp.getApplication().isLoginOK() && (SnApp.getApplication().getMultiChatListener()!= null)){
				List<SnGroupMember> room_members=null;
				try{
					room_members = SnApp.getApplication().getMultiUserChat().
						getRoomMembers(mRJId);
				}catch(RemoteException e){
					LogX.w("---CompareTwoListThread---Error, getRoomMembers()!!!");
				}
				// A null server list means the query failed. The run then stops before changing
				// any local data, so a failed query is never read as an empty room.
				final List<String> serverJIds = new CopyOnWriteArrayList<String>();
				if(room_members != null){
						for(SnGroupMember member:room_members){
							serverJIds.add(member.getJID());
						}
				}else{
					if(LogX.isLoggable())
						LogX.w(TAG2, "---CompareTwoListThread--->Error, getRoomMembers()!!!");
					return;
				}
				final List<String> localJIds = new CopyOnWriteArrayList<String>();
						// The local side is every row stored in the member table for this room.
						List<MeetingMembersEntity> allMembers = OperationMembers.getAllMembers(mRJId);
						for(MeetingMembersEntity member: allMembers){
							localJIds.add(member.getJid());
						}
						 
				mJidsOnserver = serverJIds;
				mJidsOnLocal = localJIds;
				mServerMembers = room_members;
				mLocalMembers = allMembers;
				final List<String> shouldRemovedLocalJid = new ArrayList<String>();
				final List<MeetingMembersEntity> shouldRemovedLocalMember = new ArrayList<MeetingMembersEntity>();

				// Step one: each server jid that has no local row is inserted, with a friend
				// record or the server data supplying the name and photo.
				for(String jidOnServer : mJidsOnserver){
						if(!mJidsOnLocal.contains(jidOnServer)){
							addMembers.add(addMemberToDB(mRJId,jidOnServer,mServerMembers));
								if(LogX.isLoggable())
								LogX.d(TAG2, "compareTwoList add member to DB--->"+jidOnServer);
						}
				}
						
				// Step two: each local jid the server no longer lists is gathered for deletion.
				// The membership test is a plain String equality, so jids must match exactly.
				for(String jidOnLocal : mJidsOnLocal){
						if(!mJidsOnserver.contains(jidOnLocal)){
							shouldRemovedLocalJid.add(jidOnLocal);
											if(LogX.isLoggable())
											LogX.d(TAG2, "compareTwoList delete member on DB--->"+jidOnLocal);
						}
				}
				if(!shouldRemovedLocalJid.isEmpty()){
						if(LogX.isLoggable())
						LogX.d(TAG2, "compareTwoList delete members on DB--->"+shouldRemovedLocalJid.size());
						// The rows are deleted first. The removed entities are then taken from the
						// local snapshot taken before the deletion to build the notice.
						deleteMembersOnDB(mRJId,shouldRemovedLocalJid);
						for(String jid : shouldRemovedLocalJid){
							shouldRemovedLocalMember.add(getMember(mLocalMembers,jid));
						}
						// Builds one notice naming every departed member, for example "A,B"
						// followed by the left-group text. A null result ends the run before the
						// handler is notified.
						String compareMessage = MemberUtil.getInstance().composeSystemMessage(shouldRemovedLocalMember, false, false);
						if(compareMessage == null){
							return;
						}
						MemberUtil.getInstance().sendSystemMessage(mRJId,compareMessage,null);
							
				}
				if(LogX.isLoggable()){
					if(mHandler != null){
						LogX.d(TAG2, "compareTwoListThread -----refreshHandler is not null ");
					}else{
						LogX.d(TAG2, "compareTwoListThread -----refreshHandler is null ");
					}
				}
				// The handler learns that the local table now matches the server. Expectation
				// checks and photo downloads still follow.
				if(mHandler != null){
					mHandler.sendEmptyMessage(MeetingConsts.QUERY_GROUP_MEMBERS_COMPLETE);
				}
				synchronized(shouldBeCompareRoomJids){
					for(String jid:shouldBeCompareRoomJids){
						LogX.d(TAG2, "compareTwoListThread -----prepare to get reinvite members---shouldBeCompareRoomJid---> "+jid+" --mRJId--->"+mRJId);
						// The invitation check runs only for this room, and only when the
						// comparison was not triggered by the user's own join.
						if(TextUtils.equals(jid, mRJId)){
							if(!mIsUserJoined){
								LogX.d(TAG2, "compareTwoListThread -----begin to get reinvite members!! ");
								compareServerToExpect(mRJId);
							}else{
								LogX.d(TAG2, "compareTwoListThread --mIsUserJoined is true---jump to get reinvite members!! ");
							}
						}else{
							LogX.d(TAG2, "compareTwoListThread -----jump to get reinvite members!! ");
						}
					}	
				}
				// Photo downloads for the newly inserted members run on a separate task, so the
				// comparison does not wait for the network.
				new DownloadTask().execute(addMembers,mRJId);
				Looper.myLooper().quit();	
			}else{
				if(LogX.isLoggable())
				LogX.w(TAG2, "---CompareTwoListThread---Error, getMultiUserChat()!!!");
			}
		}
		
		// Expected members that the server does not list are reported as failed invitations.
		void compareServerToExpect(String roomJid){
			// An empty server list gives no basis for deciding failures, so the check is skipped
			// and the expectations are kept.
			if(mJidsOnserver == null || mJidsOnserver.isEmpty()){
				if(LogX.isLoggable())
					LogX.d(TAG2, "compareServerToExpect server return's data is empty--->");
				return;
			}
			for(String JID: mJidsOnserver){
				if(LogX.isLoggable()){
					LogX.d(TAG2, "server return's data is ---> "+JID);
				}
			}
			
			List<String> expectJids = new Vector<String>();
			List<MeetingMembersEntity> expectMembers;
			// The expected jids are copied under the map lock. The later loop then reads this
			// copy, and the map can change meanwhile.
			synchronized(mapExpectMembers){
				if(!TextUtils.isEmpty(roomJid)){
					expectMembers = mapExpectMembers.get(roomJid);
				}else{
					expectMembers = null;
				}
				if(expectMembers == null){
					return;
				}
				for(MeetingMembersEntity entity: expectMembers){
					expectJids.add(entity.getJid());
					if(LogX.isLoggable())
						LogX.d(TAG2, "expection's data is ---> "+entity.getJid());
				}
			}
			
			synchronized(expectJids){
				for(String jid: expectJids){
					// An expected jid the server does not list is treated as a failed join. Every
					// cached entity with that jid is collected.
					if(!mJidsOnserver.contains(jid)){
						synchronized(expectMembers){
							for(MeetingMembersEntity entity: expectMembers){
								if(entity.getJid().equals(jid)){
									if(LogX.isLoggable())
										LogX.d(TAG2, "compareServerToExpect add reinvited member to list--->"+jid);
									reInVitedMembers.add(entity);
								}
							}
						}
					}
				}
			}
			
			// When every invitee joined, the expectations are cleared without any message.
			if(reInVitedMembers.isEmpty()){
				clearUselessDataAfterCompareTwoList();
				return;
			}
			// Sends one notice listing the invitees with the join-failed text.
			// composeSystemMessage removes duplicates from reInVitedMembers in place before the
			// list is cleared.
			String compareMessage = MemberUtil.getInstance().composeSystemMessage(reInVitedMembers,false,true);
			if(compareMessage != null){
				MemberUtil.getInstance().sendSystemMessage(mRJId,compareMessage,null);
				clearUselessDataAfterCompareTwoList();
			}
		}
    }
    
    /**
     * Takes a list of members and a room jid, downloads each member's photo and stores the local
     * path in the member row. Members without a path keep their row unchanged. An exception ends
     * the loop for the remaining members.
     */
    static class DownloadTask extends AsyncTask<Object,Void,Void>{

		@Override
		protected Void doInBackground(Object... params) {
			List<MeetingMembersEntity> cachedExpectMembers = (List<MeetingMembersEntity>)params[0];
			String mRoomJid = (String)params[1];
			OperationMembers oMembers=OperationMembers.getOperationMembersInstance(SnApp.getAppContext());
			try{
				for(int i=0;i<cachedExpectMembers.size();i++){
					MeetingMembersEntity m = cachedExpectMembers.get(i);
    				String path = syncMemberPhoto(m);
    				if(path!=null){
    					LogX.d(TAG2, "DownloadTask--->name:"+m.getName());
						LogX.d(TAG2, "DownloadTask--->path:"+path);
    					// The remote path is stored next to the local one, so the row records
    					// which URL the file came from.
    					oMembers.updateMemberPhotoLocalPath(mRoomJid,m.getJid(),path,m.getRemotePhotoPath());
    				}else{
    					LogX.d(TAG2, "DownloadTask--->name:"+m.getName());
   						LogX.w(TAG2, "DownloadTask--->path is null");
    				}
				}
			}catch(Exception e){
				LogX.e(TAG2, "DownloadTask error: "+e.toString());
			}
			return null;
		}
    }
    
    /**
     * Two members count as the same when their jids are equal, whatever their names or photos. m1
     * must have a non-null jid.
     */
    private  boolean isSameMemebr(MeetingMembersEntity m1,MeetingMembersEntity m2){
		if(m1.getJid().equals(m2.getJid())){
			return true;
		}else{
			return false;
		}
	}
    
    /**
     * Removes members with duplicate jids in place and keeps the last occurrence of each. For
     * example [A1, B, A2] becomes [B, A2]: A1 is dropped because A2 appears later, B is kept, and
     * the last element is always added.
     */
    private void removeDuplicateMembers(List<MeetingMembersEntity> mbs){
    	List<MeetingMembersEntity> result = new ArrayList<MeetingMembersEntity>();
    	boolean hasSameAlready=false;  

        if (mbs == null || mbs.isEmpty()) {  
            return;
        }   
        // Each element except the last is kept only if no later element shares its jid. That is
        // why the last element is appended separately.
        for (int i = 0; i < mbs.size()-1; i++) {
        	hasSameAlready=false;
            for(int j=mbs.size()-1;j>i;j--){
            	if(isSameMemebr(mbs.get(i),mbs.get(j))){
            		hasSameAlready=true;
            		break;
            	}
            	
            }
            if(!hasSameAlready){
            	result.add(mbs.get(i));
            }else{
            	if(LogX.isLoggable())
            	LogX.w(TAG2, "removeDuplicateMembers---> remove duplicate member: "+mbs.get(i).getName());
            }
        }
        if(!mbs.isEmpty()){
        	result.add(mbs.get(mbs.size()-1));
        }
        mbs.clear();
        mbs.addAll(result);
    }
    
   /**
    * Inserts a row for a jid found on the server and returns the matching entity. A friend record
    * with a display name supplies the name and photo; otherwise the server member with that jid
    * does. Returns null when neither source matches.
    */
   final MeetingMembersEntity addMemberToDB(String roomJid,String JidOnServer,List<SnGroupMember> serverEntities){
	   OperationMembers oMembers=OperationMembers.getOperationMembersInstance(SnApp.getAppContext());
	   final FriendItem friendParcel = searchMemberInFriends(roomJid,JidOnServer);
		// A friend record without a display name is treated like no friend at all, so the server's
		// name is used.
		if(friendParcel == null||TextUtils.isEmpty(friendParcel.getfDisplayName())){
			for(SnGroupMember sME: serverEntities){
				if(TextUtils.equals(sME.getJID(), JidOnServer)){	
	                LogX.d(TAG2, "add to DB, data from onMemberJoined 'addMemberToDB'--->DisplayName:"+sME.getName());
	                LogX.d(TAG2, "'addMemberToDB'--->isSystemPhoto:"+sME.isSystemPhoto());
	                oMembers.addMember(roomJid,JidOnServer, sME.getName(), sME.isSystemPhoto(),"",sME.getPhotoUrl());
	                // The new entity starts with an empty local photo path. DownloadTask fills it
	                // in later.
	                return new MeetingMembersEntity(sME.getName(), sME.getJID(),"",sME.isSystemPhoto(),sME.getPhotoUrl());
				}	
			}
		}else{
			final String path = friendParcel.getLocalPhotoPath();
			final String remotePath = friendParcel.getRemotePhotoPath();
			final String name = friendParcel.getfDisplayName();
			LogX.d(TAG2, "add to DB, data from searchMemberInFriends 'addMemberToDB'--->DisplayName:"+name+"--->path:"+path);
			MeetingMembersEntity mme=null;
			// A friend with a local photo file is stored as a custom photo with that path. Without
			// one it is stored as a system photo with an empty path, and the remote path is kept
			// in both cases.
			if(!TextUtils.isEmpty(path)){
				mme=new MeetingMembersEntity(name, JidOnServer,path,false,remotePath);
				oMembers.addMember(roomJid, JidOnServer, name, false, path,remotePath);
			}else{
				mme=new MeetingMembersEntity(name, JidOnServer,"",true,remotePath);
				oMembers.addMember(roomJid, JidOnServer, name,true,"",remotePath);
			}	
			return mme;
		}	
		return null;
   }
   
   /**
    * Appends the notice for one user event to s. An empty userName is replaced by the account name
    * taken from jid. For example MODE_MEMBERJOIN with "Li" appends "Li" followed by the joined
    * text.
    */
   public void composeSystemMessage(String userName,StringBuffer s,int msgMode,String jid){
	   if(LogX.isLoggable())
	   LogX.d(TAG2, "composeSystemMessage---> begin: "+userName+", type:"+msgMode);
	  if(TextUtils.isEmpty(userName)){
		  userName = getAccountNameFromJid(jid);
	  }
	   // MODE_USERLEFT, MODE_MEMBERKICKED and MODE_TRANSFERAUTHORITY have no case, so they leave s
	   // unchanged.
	   switch(msgMode){
		case MODE_MEMBERJOIN:
			   s.append(userName);
			   s.append("加入讨论组");
			   break;
		case MODE_MEMBERLEFT:
			   s.append(userName);
			   s.append("退出讨论组");
			   break;
		case MODE_USERJOIN:
			   s.append(userName);
			   s.append("邀请你加入讨论组");
			   break;
		case MODE_USERKICKED:
			   s.append("你被");
			   s.append(userName);
			   s.append("移出讨论组");
			   break;
		case MODE_SUBJECTCHANGED:
			   s.append(userName);
			   s.append("修改了讨论组主题");
			   break;
		}
	   if(LogX.isLoggable())
	   LogX.d(TAG2, "composeSystemMessage---> MSG: "+s.toString());
   }
   
   /**
    * Appends "old admin handed group management to new admin" to the buffer.
    */
   public void composeSystemMessage(String oldAdminName,String newAdminName,StringBuffer s){
	   s.append(oldAdminName);
	   s.append("已将讨论组管理权移交给");
	   s.append(newAdminName);
	   if(LogX.isLoggable())
	   LogX.d(TAG2, "composeSystemMessage---> MSG: "+s.toString());
   }
   
   /**
    * With isMyself true the current user is the one who handed over to userName; with false,
    * userName handed it to the current user.
    */
   public void composeSystemMessage(String userName,StringBuffer s,boolean isMyself){
	   if(isMyself){
		   s.append("您已将讨论组管理权移交给");
		   s.append(userName);
	   }else{
		   s.append(userName);
		   s.append("已将讨论组管理权移交给您");
	   }
	   if(LogX.isLoggable())
	   LogX.d(TAG2, "composeSystemMessage---> MSG: "+s.toString());
   }
   
   /**
    * Builds the invite or removal notice from the owner's point of view. Returns null when the
    * owner or the list is missing or empty. For example, when the current user invites [A, B], the
    * result is the "you invited" prefix, then "A，B", then the joined text. When another owner O
    * removes [A], the result is A, the "by" marker, O and the removed text.
    */
   public String composeGroupSystemMessage(MeetingMembersEntity owner,boolean isOnlySelf,List<MeetingMembersEntity> affectedUsers,boolean isInvited){
	   if(LogX.isLoggable())
	   LogX.d(TAG2, "---composeGroupSystemMessage--- begin---- ");
	   if(owner == null || affectedUsers == null || affectedUsers.isEmpty()){
		   if(LogX.isLoggable())
		   LogX.w(TAG2, "---composeGroupSystemMessage---> members is null! ");
		   return null;
	   }
	  
		  // Duplicates are removed in place, so the caller's list shrinks to unique jids.
		  removeDuplicateMembers(affectedUsers);
		   
		   StringBuffer s = new StringBuffer();
		   boolean isMyself = false;
		   boolean isSelf = false;
		   boolean isFromOthers = false;
		   // isSelf: the acting owner is the current user.
		   if(TextUtils.equals(UserUtils.currentUserJID(), owner.getJid())){
			   isSelf = true;
		   }
		   // isMyself: the only affected user is the owner, which means the owner left on their
		   // own.
		   if(affectedUsers.size() == 1 && TextUtils.equals(owner.getJid(), affectedUsers.get(0).getJid())){
			   isMyself = true;
		   }
		   // isFromOthers holds for any owner with a jid, including the current user. isSelf is
		   // always tested first, so the two branches do not overlap.
		   if(TextUtils.isEmpty(owner.getJid())){
			   isFromOthers = false;
		   }else{
			   isFromOthers = true;
		   }
		   if(isInvited){
			   if(isSelf){
				   s.append("您邀请");
			   }else if(isFromOthers){
				   s.append(owner.getName());
				   s.append("邀请");
			   }
		   }else{
			   if(isSelf){
				   s.append("您将");
			   }
		   }
		   // Names are joined with a full-width comma. Empty names fall back to the account name
		   // taken from the jid.
		   for(int i=0;i<affectedUsers.size()-1;i++){
			   String temp = affectedUsers.get(i).getName();
			   if(TextUtils.isEmpty(temp)){
				   temp = getAccountNameFromJid(affectedUsers.get(i).getJid());
			   }
				 s.append(temp);
				 s.append("，");
		    }
		   if(TextUtils.isEmpty(affectedUsers.get(affectedUsers.size()-1).getName())){
			   s.append(getAccountNameFromJid(affectedUsers.get(affectedUsers.size()-1).getJid()));
		   }else{
			   s.append(affectedUsers.get(affectedUsers.size()-1).getName());
		   }
		   
		   // Removal wording: the current user "removed" the users; another owner removing himself
		   // "left"; another owner removing others gives "removed by owner"; an owner with no jid
		   // gives "left".
		   if(isInvited){
			   s.append("加入讨论组");
		   }else{
			   if(isSelf){
				   s.append("移出讨论组");
			   }else if(isFromOthers){
				   if(isMyself){
					   s.append("退出讨论组");
				   }else{
					   s.append("被").append(owner.getName()).append("移出讨论组");
				   }
			   }else{
				   s.append("退出讨论组");
			   }
		   }
		   if(LogX.isLoggable())
		   LogX.d(TAG2, "------composeSystemMessage---> MSG: "+s.toString());
		   return s.toString();
   }
   
   /**
    * Builds a group-wide notice for a list of members: names joined by ASCII commas, then the
    * join-failed, joined or left text. For example [A, B] with isJoin false and isJoinFailed false
    * gives "A,B" plus the left text. An empty list returns null.
    */
   public String composeSystemMessage(List<MeetingMembersEntity> affectedUsers,boolean isJoin,boolean isJoinFailed){
	   if(LogX.isLoggable())
	   LogX.d(TAG2, "composeSystemMessage---> begin: ");
	   if(affectedUsers.isEmpty()){
		   if(LogX.isLoggable())
		   LogX.w(TAG2, "composeSystemMessage---> MSG is null! ");
		   return null;
	   }
	   // The caller's list is deduplicated in place before the names are joined.
	   removeDuplicateMembers(affectedUsers);
	   StringBuffer s = new StringBuffer();
	   for(int i=0;i<affectedUsers.size()-1;i++){
		   String temp = affectedUsers.get(i).getName();
		   if(TextUtils.isEmpty(temp)){
			   temp = getAccountNameFromJid(affectedUsers.get(i).getJid());
		   }
			 s.append(temp);
			 s.append(",");
	    }
	   if(TextUtils.isEmpty(affectedUsers.get(affectedUsers.size()-1).getName())){
		   s.append(getAccountNameFromJid(affectedUsers.get(affectedUsers.size()-1).getJid()));
	   }else{
		   s.append(affectedUsers.get(affectedUsers.size()-1).getName());
	   }   
	   // isJoinFailed takes precedence over isJoin.
	   if(isJoinFailed){
		   s.append("加入讨论组失败");
	   }else if(isJoin){
		   s.append("加入讨论组");
	   }else{
		   s.append("退出讨论组");
	   }
	   if(LogX.isLoggable())
	   LogX.d(TAG2, "composeSystemMessage---> MSG: "+s.toString());
	   return s.toString();
   }
   
   /**
    * Broadcasts the text as a new message in the room, sent by the current user's jid.
    */
   public void sendSystemMessage(String roomJid,String content,String transJsonStr){
	   final String from_jid = OperationUser.getOperationUserInstance(SnApp.getAppContext()).getCurrentUserJID();	   
		MessageProcessingThread.broadcastNewMessage(roomJid,from_jid, content, true,transJsonStr);
   }
    
    /**
     * Shortens a jid to the characters at indexes 2 through 9. For example "ab12345678@host" gives
     * "12345678". Jids shorter than 10 characters are returned whole, and jid must not be null.
     */
    public static String getAccountNameFromJid(String jid){
    	if(jid.length()>=10){
    		return jid.substring(2,10);
    	}else{
    		return jid;
    	}
    }
    
    /**
     * Looks up the friend record for jid under the current user.
     */
    public FriendItem searchMemberInFriends(String roomJid,String jid){
		return OperationFriends.getDetailedFriendsInfoByJID(SnApp.getAppContext(),FriendUtils.currentUserID(),jid);
	}
	
   /**
    * Writes a member row from the best source available: a vCard lookup when the member has no
    * nickname, otherwise the friend record, or else the member's own data with a freshly
    * downloaded photo.
    */
   public void fetchMemberInfo(String roomJid,MeetingMembersEntity member){
	   OperationMembers oMembers=OperationMembers.getOperationMembersInstance(SnApp.getAppContext());
	   final String nickName = member.getName();
	   final String jid = member.getJid();
	   // Without a nickname the server vCard supplies the name, photo flag and URL. When the vCard
	   // is missing, nothing is written.
	   if(TextUtils.isEmpty(nickName)){
		   final EmployeeData uInfo = GetVCard.getUserDetail(jid);
			if(uInfo != null){
				if(LogX.isLoggable()){
				LogX.d(TAG2, "onMemberJoined---> getUserDetail->name:"+nickName);
				LogX.d(TAG2, "onMemberJoined---> getUserDetail->jid:"+uInfo.getJid());
				LogX.d(TAG2, "onMemberJoined---> getUserDetail->isSysPhoto:"+uInfo.iSSysPhoto());
				}
				uInfo.getNickName();
					// A custom photo is downloaded first so the row gets its local path. A system
					// photo is stored with an empty path.
					if(!uInfo.iSSysPhoto()){
						
						String path = syncMemberPhoto(new MeetingMembersEntity(uInfo.getNickName(), uInfo.getJid(), "",uInfo.iSSysPhoto(),uInfo.getPhotoUrl()));
						LogX.d(TAG2, "DownloadTask--->path:"+path);
						oMembers.addMember(roomJid, uInfo.getJid(), uInfo.getNickName(), uInfo.iSSysPhoto(), path,uInfo.getPhotoUrl());
				        
					}else{
						oMembers.addMember(roomJid, uInfo.getJid(), uInfo.getNickName(), uInfo.iSSysPhoto(), "",uInfo.getPhotoUrl());
					}
			}else{
				if(LogX.isLoggable())
				LogX.w(TAG2, "onMemberJoined--->Error, uInfo is null!");
			}
	   }else{
				// A friend record overrides the member's own data, but only the friend jid and the
				// friend fields are used.
				final FriendItem friendParcel = searchMemberInFriends(roomJid,jid);
				if(friendParcel != null){
					final String photoPath = friendParcel.getLocalPhotoPath();
					final String name = friendParcel.getfDisplayName();
					// Without a local photo, the stored name is the display name, else the remark,
					// else the account name, and the row is marked as a system photo.
					if(TextUtils.isEmpty(photoPath)){
					     if(!TextUtils.isEmpty(name)){
				        oMembers.addMember(roomJid, friendParcel.getFriendJID(), friendParcel.getfDisplayName(),true,"",friendParcel.getRemotePhotoPath());

					     }else if(!TextUtils.isEmpty(friendParcel.getRemark())){
				        oMembers.addMember(roomJid, friendParcel.getFriendJID(), friendParcel.getRemark(),true,"",friendParcel.getRemotePhotoPath());

					     }else{
				        oMembers.addMember(roomJid, friendParcel.getFriendJID(), friendParcel.getAccountName(),true,"",friendParcel.getRemotePhotoPath());
					    }
					}else{
				            oMembers.addMember(roomJid,friendParcel.getFriendJID(), friendParcel.getfDisplayName(),false,photoPath,friendParcel.getRemotePhotoPath());

					}

				}else{
					// The member is not a friend, so the photo is downloaded here. The stored path
					// may be null or the remote URL, as syncMemberPhoto decides.
					String path = syncMemberPhoto(member);
					oMembers.addMember(roomJid, member.getJid(), member.getName(), member.isSystem(), path,member.getRemotePhotoPath());
					
				}
		   
	   }

   }

   /**
    * Synchronized on the singleton, so batch deletions and insertions from different threads do
    * not interleave.
    */
   public synchronized void deleteMembersToLocalDatabase(String roomJid,List<MeetingMembersEntity> members){
	   OperationMembers mOperationMembers=OperationMembers.getOperationMembersInstance(SnApp.getAppContext());
	   mOperationMembers.deleteSomeMembers(roomJid, members);
   }
   
   public synchronized  void addMembersToLocalDatabase(String roomJid,List<MeetingMembersEntity> members){
	   OperationMembers mOperationMembers=OperationMembers.getOperationMembersInstance(SnApp.getAppContext());
	   mOperationMembers.addSomeMembers(roomJid, members);
   }
   
   /**
    * Stores the server's room info as the local meeting record. Returns true only when the subject
    * and owner are present and the record was created, or updated while it had no members. A
    * RemoteException from getRoomInfo goes to the caller.
    */
   public synchronized boolean saveNewRoomInfoInMeetingDate(final String mRoomJID)throws RemoteException{
	   
       boolean result = false;
		if(SnApp.getApplication().getMultiUserChat() == null){
			if(LogX.isLoggable())
			LogX.w(TAG2, "---saveRoomInfoInMeetingDate---Error 1!!!");
		}else{
			final RoomInfo roomInfo = 
					SnApp.getApplication().getMultiUserChat().getRoomInfo(mRoomJID);
			if(roomInfo == null){
				if(LogX.isLoggable())
				LogX.w(TAG2, "---saveRoomInfoInMeetingDate---Error 2!!!");
			}else{
				final String nameOfRoom = roomInfo.getSubject();
				final String ownerJid = roomInfo.getmRoomowner();
				
				int meetType = 0;
				try{
					// A blank type, a type that is not a number, or a null type (the exception is
					// caught) all give type 0. For example " 2 " gives 2.
					String typeStr = roomInfo.getType().trim();
					if(TextUtils.isEmpty(typeStr)){
						meetType = 0;
						
					}else{
						meetType = Integer.parseInt(typeStr);
					}
				}catch(Exception e){
					if(LogX.isLoggable())
					LogX.d(TAG2, "---saveRoomInfoInMeetingDate---error");
					meetType = 0;
				}

				// A null subject or an empty owner leaves the local data untouched and returns
				// false.
				if(nameOfRoom == null || ownerJid == null || ownerJid.length()==0){
					LogX.w(TAG2, "---saveRoomInfoInMeetingDate---Error 3!!!");
				}else{
					final MeetingData mMeetingData = MeetingData.getMeetingData(mRoomJID);
					if(mMeetingData != null){
						// An existing room that already has member rows is left as it is and
						// returns false. Only a room with no members has its name, owner and type
						// refreshed.
						if(!OperationMembers.getAllMembers(mRoomJID).isEmpty()){
							if(LogX.isLoggable())
							LogX.w(TAG2, "---saveRoomInfoInMeetingDate---Error 0!!!");
							return result;	
						}else{
							MeetingData.updateNameOfMeetingRoom(nameOfRoom,mRoomJID);
							MeetingData.updateOwnerOfMeetingRoom(ownerJid, mRoomJID);
							MeetingData.updateTypeOfMeetingRoom(mRoomJID, String.valueOf(meetType));
						}
					}else{
							// An unknown room is created with the server's subject, owner and
							// parsed type.
							MeetingData.createMeetingData(new MeetingData(nameOfRoom,mRoomJID,ownerJid,meetType));
					}
					if(LogX.isLoggable()){
						LogX.d(TAG2, "---saveRoomInfoInMeetingDate---ownerjid--->"+ownerJid);
					    LogX.d(TAG2, "---saveRoomInfoInMeetingDate--->end 2");
					}
				    result = true;
				}		
			}
		}
	   return result;
	}
   
   /**
    * Formats a byte count with two decimals in the largest unit below the next threshold of 1024.
    * For example 1536 gives "1.50K" and 512 gives "512.00B". The "#" pattern drops a leading zero,
    * so 0 gives ".00B".
    */
   public static String formetFileSize(long fileS) {
	   DecimalFormat df = new DecimalFormat("#.00");
	   String fileSizeString = "";
	   if (fileS < 1024) {
	  fileSizeString = df.format((double) fileS) + "B";
	  } else if (fileS < Math.pow(1024, 2)) {
	  fileSizeString = df.format((double) fileS / 1024) + "K";
	  } else if (fileS < Math.pow(1024, 3)) {
	  fileSizeString = df.format((double) fileS / Math.pow(1024, 2)) + "M";
	  } else {
	  fileSizeString = df.format((double) fileS / Math.pow(1024, 3)) + "G";
	  }
	   return fileSizeString;
   }
   
    /**
     * Returns the first member whose jid equals JID, or null when none matches. TextUtils.equals
     * lets null jids match each other.
     */
    final MeetingMembersEntity getMember(List<MeetingMembersEntity> members,String JID){
	   Iterator<MeetingMembersEntity> it=members.iterator();
	   MeetingMembersEntity entity=null;
	   while (it.hasNext()){
		   entity=it.next();
		   if(TextUtils.equals(entity.getJid(), JID)){
			   break;
		   }else{
			   entity=null;
		   }
	   }	   
	   return entity;
    }
   
   
   /**
    * Deletes one row per jid in the room, in list order.
    */
   final void deleteMembersOnDB(String roomJid,List<String> JIds){
	   OperationMembers oMembers=OperationMembers.getOperationMembersInstance(SnApp.getAppContext());
	   Iterator<String> ptr=JIds.iterator();
	   String JID=null;
	   while(ptr.hasNext()){
		   JID=ptr.next();
		   oMembers.deleteMember(roomJid, JID);
	   }
   }
   
    /**
     * Opens a downloaded file in whatever app handles its MIME type, which is derived from the
     * file name. A null name or a failed launch shows a toast instead.
     */
    public static void openDownloadFile(final Context context,
            final String fileFullName) {
        if (fileFullName == null) {
            Toast.makeText(context, R.string.file_path_invalid, Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            Uri uri = Uri.fromFile(new File(fileFullName));
            String type = Mime.fileName2type(fileFullName);
            intent.setDataAndType(uri, type);
            // The activity is started from the application context rather than an Activity, and
            // Android requires FLAG_ACTIVITY_NEW_TASK for that.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
            	
            	SnApp.getAppContext().startActivity(intent);
            	
            } catch (Exception e) {
                LogX.e(TAG, "" + e.toString());
                Toast.makeText(context, R.string.system_open_file_fail, Toast.LENGTH_SHORT).show();
            }
        }
    }

 	/**
 	 * Clears the reinvite list and the whole expectation map, which includes every room's
 	 * expectations, not just the room that was compared.
 	 */
 	final void clearUselessDataAfterCompareTwoList(){
 		reInVitedMembers.clear();
 		mapExpectMembers.clear();
 	}

    // Returns the local copy of the photo; a system photo falls back to its remote URL if the copy fails.
    static String syncMemberPhoto(MeetingMembersEntity member){
	    	String dir=null;
    	File downloadedFile = null;
    	final String photoUrlUnit = member.getRemotePhotoPath(); 
    	final boolean isSystemPhoto = member.isSystem();
    	final String jid = member.getJid();
    	if (!TextUtils.isEmpty(photoUrlUnit)){
    		// A custom photo has no fallback, so it yields null unless the copy succeeds. An empty
    		// photo URL also yields null.
    		dir = isSystemPhoto ? photoUrlUnit : null;
            try {
            	 // The download is attempted for every non-empty URL. A thrown exception is logged
            	 // and leaves downloadedFile null.
            	 downloadedFile = SnCloudDiskUtil2.doPhotoRestGet(SnApp.getAppContext(),
                		photoUrlUnit, null, true, 30000, null);
			} catch (Exception e) {
				LogX.e(TAG2, "Failure GET photo >" + photoUrlUnit + "<" + e);				
			}
    		
    		if (downloadedFile != null) {
    			// The target path is derived from the jid and URL, so repeated downloads for the
    			// same photo write to the same file.
    			String photoPath = OperationUser.formatLocalPhotoPath(jid,photoUrlUnit);
    			boolean ok = FileUtil.copyFile(downloadedFile,new File(photoPath));
    			if (ok) {
                    if(LogX.isLoggable()){
                    	LogX.d(TAG2, "copy it to: " + photoPath);
                    }
    				dir = photoPath;
                }else{
        			LogX.w(TAG2, "Fail to move photo to: " + photoPath);
        		}
    		}
    	}
    	return dir;
    }
}
