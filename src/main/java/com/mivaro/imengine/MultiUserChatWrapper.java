/*
 * Bridges the app's multi-user chat AIDL interface onto a Smack XMPPConnection. Each room
 * operation builds a packet, opens a PacketCollector keyed on its packet ID or sender, sends,
 * blocks up to 30 seconds (15 for receipted messages), cancels the collector and maps the reply to
 * a boolean, string, list or map. The constructor attaches listeners for room presence, groupchat,
 * normal-type system messages, invitations and headline notices. These decode senders and report
 * through the fire methods as broadcasts sent by the owning XMPPService. Occupant nicknames are
 * the URL-safe Base64 of the user's bare JID, so encoding and decoding must stay inverse.
 */
package com.mivaro.imengine;

import android.content.Intent;
import android.content.res.Resources;
import android.os.RemoteCallbackList;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.mivaro.imengine.aidl.IMultiUserChat;
import com.mivaro.imengine.aidl.IMultiUserChatWrapperListener;
import com.mivaro.imengine.entity.RoomInfo;
import com.mivaro.imengine.entity.SnGroupMember;
import com.mivaro.imengine.packet.AdvanceMessageProcessExtension;
import com.mivaro.imengine.packet.ApplyForConfigPacket;
import com.mivaro.imengine.packet.ApplyForRoomPacket;
import com.mivaro.imengine.packet.GroupType;
import com.mivaro.imengine.packet.InviteToRoomPacket;
import com.mivaro.imengine.packet.JoinRoomPacket;
import com.mivaro.imengine.packet.LeaveRoomPacket;
import com.mivaro.imengine.packet.MucConfigPacket;
import com.mivaro.imengine.packet.MucOnlinePresencePacket;
import com.mivaro.imengine.packet.OfflineMessageExtension;
import com.mivaro.imengine.packet.SnAuthority;
import com.mivaro.imengine.packet.SnGroup;
import com.mivaro.imengine.packet.SnGroupInfo;
import com.mivaro.imengine.packet.SnGroupMembers;
import com.mivaro.imengine.util.NetworkUtil;
import com.mivaro.imengine.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.FromMatchesFilter;
import org.jivesoftware.smack.filter.IQTypeFilter;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.OrFilter;
import org.jivesoftware.smack.filter.PacketExtensionFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.packet.DelayInfo;
import org.jivesoftware.smackx.packet.DelayInformation;
import org.jivesoftware.smackx.packet.MUCOwner;
import org.jivesoftware.smackx.packet.MUCUser;

/**
 * Each room call blocks its calling thread until the matching reply arrives or the wait runs out.
 */
public class MultiUserChatWrapper extends IMultiUserChat.Stub {
    
    private static final String TAG = "MultiUserChatWrapper";
    
    /**
     * Fixed answer returned by checkServerSupportMucReceipts; the server is never asked.
     */
    public static final boolean mIsReceiptsSupported = true;
    
    /**
     * Static, so listeners registered through one wrapper instance are kept for every instance in
     * the process. RemoteCallbackList also drops a callback once its client process dies.
     */
    private static final RemoteCallbackList<IMultiUserChatWrapperListener> mRemoteRosListeners = new RemoteCallbackList<IMultiUserChatWrapperListener>();
    
    /**
     * Created by the first constructor call and kept in a static field. Later wrappers reuse this
     * object, and it keeps reporting through the wrapper it was built with, including that
     * wrapper's mUser and service.
     */
    private static MucMessageListener mMessageListener = null;
    
    /**
     * Shared the same way as mMessageListener: one object for the process, tied to the first
     * wrapper built.
     */
    private static MucSystemMessageListener mSystemMessageListener = null;
    
    /**
     * Connection that every request is sent on and every listener is attached to; mUser is derived
     * from its getUser() at construction.
     */
    private final XMPPConnection mConnection;
    
    /**
     * Built once in the constructor and handed to addPacketListener together with the matching
     * listener.
     */
    private final PacketFilter mPresenceFilter;
    private final PacketFilter mMessageFilter;
    private final PacketFilter mSystemMessageFilter;
    private final PacketFilter mInvitationFilter;
    private final PacketFilter mTransferFilter;
    private final PacketFilter mGroupTypeFilter;
    
    /**
     * Owning service: gives the context for network checks and string resources, and sends every
     * broadcast the fire methods build.
     */
    final XMPPService mService;
    
    /**
     * Bare JID of the signed-in user, with the resource cut off by rightJid. It is the from
     * address of most requests and, Base64-encoded, this client's nickname in every room. It must
     * match what the server reflects for the occupant filters to fire.
     */
    final String mUser;
    /**
     * Message bodies loaded from string resources. A groupchat message whose body equals any of
     * the three is not broadcast by MucMessageListener.
     */
    final String mWordShouldNotShowOne;
	final String mWordShouldNotShowTwo;
	final String mWordShouldNotShowThree;
    
    /**
     * Null listeners are ignored. RemoteCallbackList keeps one entry per binder, so registering
     * the same callback twice leaves one registration.
     */
    @Override
    public void addMucListener(IMultiUserChatWrapperListener listener) {
        if(listener != null) {
            Log.d(TAG, "addMucListener");
            mRemoteRosListeners.register(listener);
        }
    }

    @Override
    public boolean checkServerSupportMucReceipts(){
       return mIsReceiptsSupported; 
    }
    
    @Override
    public String createRoom() {
        String ret = null;
        
        Log.d(TAG, "apply for room");
        String jid = applyForRoom();
        Log.d(TAG, "apply for room end, jid is: "+jid);
        
        if(jid == null) {
            return null;
        }
        
        StringBuffer roomIdTemp = new StringBuffer();
        roomIdTemp.append(jid).append("@conference.").append(parseServerAddr(mUser));
        // roomId keeps only the bare room address. The same buffer is then extended with the
        // nickname to form the occupant JID used to enter the room.
        String roomId = roomIdTemp.toString();
        roomIdTemp.append("/").append(generateBase64Nickname(mUser));
        String roomJid = roomIdTemp.toString();//群号要包含conference.
        
        boolean createRet = false;
        Log.d(TAG, "create room");
        createRet = createRoom(roomJid);
        Log.d(TAG, "create room is: "+createRet);
        if(createRet == true) {
            
            Log.d(TAG, "apply for room config");
            // The configuration steps address the bare room, not the occupant JID.
            boolean applyForConfigRet = applyForConfig(roomId);
            Log.d(TAG, "apply for room config is: "+applyForConfigRet);
            if(applyForConfigRet == true) {
                Log.d(TAG, "initialize room");
                boolean initializeRoomRet = initializeRoom(roomId);
                Log.d(TAG, "initialize room is: "+initializeRoomRet);
                if(initializeRoomRet == true) {
                    ret = roomId;
                }
            }
        }
        
        return ret;
    }
    
    /**
     * Sends a MUC owner destroy request of type set, naming the room itself as the destroy target,
     * and waits up to 30 seconds for the reply with the same packet ID. Returns false on timeout,
     * on an error reply or when the reply cannot be cast to IQ; true otherwise.
     */
    @Override
    public boolean destroyRoom(String registerId) {
        MUCOwner mucOwner = new MUCOwner();
        MUCOwner.Destroy destroy = new MUCOwner.Destroy();
        destroy.setJid(registerId);
        mucOwner.setDestroy(destroy);
        mucOwner.setTo(registerId);
        mucOwner.setFrom(mUser);
        mucOwner.setType(IQ.Type.SET);
        // The collector is created before sending so that a fast reply is not missed; the same
        // order is used by every request in this class.
        PacketIDFilter packetFilter = new PacketIDFilter(mucOwner.getPacketID());
        PacketCollector packetCollector = mConnection.createPacketCollector(packetFilter);
        mConnection.sendPacket(mucOwner);
        
        IQ response = null;
        try {
            response = (IQ)packetCollector.nextResult(30000);
            packetCollector.cancel();
            Log.d(TAG, "response is: "+response);
            if(response == null) {
                Log.e(TAG, "destroy room, response is null");
                return false;
            } else if(response.getError() != null) {
                Log.e(TAG, "destroy room, response has error");
                return false;
            }
        } catch (Exception e) {
            Log.e(TAG, "destroy room, response error");
            return false;
        }
        
        Log.d(TAG, "destroy room, success");
        return true;
    }
    
    /**
     * Queries the room's details with an SnGroupInfo get and always returns a RoomInfo. It is
     * filled from the reply on success, gets existType 3 on a 404 item-not-found error, and is
     * otherwise left empty. To parse the reply, the method removes the standard disco#info query
     * provider and installs SnGroupInfo.Provider for jabber:x:data x elements, restoring both at
     * the end. The ProviderManager is process-wide, so during the wait every packet is parsed with
     * the swapped set.
     */
    @Override
    public RoomInfo getRoomInfo(String registerId) {
        
        SnGroupInfo iqQuery = new SnGroupInfo();
        String groupId = registerId ;
        String from = mConnection.getUser();
        String to = groupId;
        iqQuery.setFrom(from);
        iqQuery.setTo(to);
        iqQuery.setType(IQ.Type.GET);
        
        // Remembered so it can be put back at the end; if there was none, the slot stays empty
        // afterwards.
        Object query = ProviderManager.getInstance().getIQProvider("query", "http://jabber.org/protocol/disco#info");
        
        ProviderManager.getInstance().removeIQProvider("query", "http://jabber.org/protocol/disco#info");
        
        Object xProvider = ProviderManager.getInstance().getIQProvider("x", "jabber:x:data");
        ProviderManager.getInstance().addIQProvider("x", "jabber:x:data", new SnGroupInfo.Provider());
        
        String id = iqQuery.getPacketID();
        
        // Matches every error IQ on the connection, not only the reply to this query. It is
        // created before sending so that an early error is kept.
        PacketFilter errorFilter = new AndFilter(new IQTypeFilter(IQ.Type.ERROR));
        PacketCollector errorCollector = mConnection.createPacketCollector(errorFilter);
          
        PacketFilter filter = new PacketIDFilter(id);
        PacketCollector response = mConnection.createPacketCollector(filter); 
        
        mConnection.sendPacket(iqQuery);
        
        String subject = null;
        String roomowner = null;
        String createTime = null;
        String sum = null;
        String existType = null;
        RoomInfo roominfo = new RoomInfo();
        String groupType = null;
        try{
            // The ID collector receives the reply whatever its type; only an SnGroupInfo.Result is
            // read as data.
            Packet result = response.nextResult(30000);
            
            // An error reply carries the query's id too; it is read from errorCollector below.
            if (result instanceof SnGroupInfo.Result) {
                SnGroupInfo.Result groupInfo = (SnGroupInfo.Result)result;
                subject = groupInfo.getSubject();
                roomowner = groupInfo.getRoomOwner();
                createTime = groupInfo.getCreateTime();
                sum = groupInfo.getSum();
                existType = groupInfo.getExistType();
                groupType = groupInfo.getGroupType();
                
                roominfo.setmSubject(subject);
                roominfo.setCreateTime(createTime);
                roominfo.setmRoomowners(roomowner);
                roominfo.setSum(sum);
                roominfo.setExistType(existType);
                // The type is set only when the reply has one; otherwise the RoomInfo type is left
                // untouched.
                if(!TextUtils.isEmpty(groupType)){
                	roominfo.setType(groupType);
                }
                
                Log.d(TAG, "roomJid:"+to+", Subject:"+subject+", RoomOwner:"+roomowner);
                // A missing owner or subject is only logged; the partly filled RoomInfo is still
                // returned.
                if(TextUtils.isEmpty(roomowner) || TextUtils.isEmpty(subject) ) {
                    Log.e(TAG,"---->roomJid:"+to+"error when get room info----");
                }
            }else{
                // An error reply is already queued here, so this returns at once. After a timeout
                // it waits up to another 30 seconds, so a silent server costs about a minute in
                // all.
                result = errorCollector.nextResult(30000);
                if(result != null) {
                    int errorCode = result.getError().getCode();
                    String errorType = result.getError().getCondition();
                    // Example: an error with code 404 and condition item-not-found marks the room
                    // as gone by existType 3. Any other error leaves existType null.
                    if(errorCode==404 && errorType.equals("item-not-found")){
                        roominfo.setExistType("3");
                    }
                }
            }
        }catch(ClassCastException e){
            Log.e(TAG, "response error");
        }
        // Both collectors must be cancelled, or they stay on the connection and keep queueing
        // matching packets.
        errorCollector.cancel();
        response.cancel();
        
        // Removes the temporary provider and reinstates whatever was registered before; the swap
        // would otherwise outlive this call.
        ProviderManager.getInstance().removeIQProvider("x", "jabber:x:data");
        if(xProvider != null) {
            ProviderManager.getInstance().addIQProvider("x", "jabber:x:data", xProvider);
        }
        if(query != null ) {
            ProviderManager.getInstance().addIQProvider("query", "http://jabber.org/protocol/disco#info", query);
        }
        
        return roominfo;
    }
    
    /**
     * Fetches the member list with an SnGroupMembers get, parsing the disco#items reply through
     * SnGroupMembers.Provider registered just for this call. Returns the parsed list, or null on
     * timeout or when the reply is of another class. The finally block removes the provider,
     * leaving the disco#items slot empty; getRooms uses the same slot with its own provider.
     */
    @Override
    public List<SnGroupMember> getRoomMembers(String registerId) {
        SnGroupMembers iqQuery = new SnGroupMembers();
        iqQuery.setFrom(mConnection.getUser());
        iqQuery.setTo(registerId);
        iqQuery.setType(IQ.Type.GET);
        ProviderManager.getInstance().addIQProvider("query", "http://jabber.org/protocol/disco#items", new SnGroupMembers.Provider());
        PacketFilter idFilter = new PacketIDFilter(iqQuery.getPacketID());
        PacketCollector idCollector = mConnection.createPacketCollector(idFilter);
        mConnection.sendPacket(iqQuery);
        
        SnGroupMembers.Result result = null;
        List<SnGroupMember> member = null;
        try{
            result = (SnGroupMembers.Result) idCollector.nextResult(30000);
            if(result != null) {
                member = result.getJids();
            }
        }catch(ClassCastException e){
            Log.e(TAG, "response error");
            return null;
        } finally {
            idCollector.cancel();
            ProviderManager.getInstance().removeIQProvider("query", "http://jabber.org/protocol/disco#items");
        }
        return member;
    }

    /**
     * Lists rooms by sending an SnGroup disco#items get to the conference service of the user's
     * server and reading room JIDs from the first result IQ that arrives. Returns an empty list on
     * timeout, or when that first result is not an SnGroup.Result; otherwise whatever getRoomJids
     * returns.
     */
    @Override
    public List<String> getRooms() {
             
        SnGroup snGroup = new SnGroup();
        
        String from = mConnection.getUser();
        String to = "conference." + StringUtils.parseServer(from);
        snGroup.setFrom(from);
        snGroup.setTo(to);
        snGroup.setType(IQ.Type.GET);
        
        ProviderManager.getInstance().addIQProvider("query", "http://jabber.org/protocol/disco#items", new SnGroup.Provider());
        // collects any result IQ, not only the reply to this request
        PacketFilter sendidFilter = new AndFilter(new IQTypeFilter(IQ.Type.RESULT));
        PacketCollector sendidCollector = mConnection.createPacketCollector(sendidFilter);
        mConnection.sendPacket(snGroup);
        
        SnGroup.Result result = null;
        List<String> jids = new ArrayList<String>();
        try{
            // If an unrelated result IQ on this connection arrives first, this cast fails and the
            // empty list is returned.
            result = (SnGroup.Result) sendidCollector.nextResult(30000);
            if(result != null) {
                jids = result.getRoomJids();
            }
            if(jids != null && jids.size() != 0) {
                for(int i = 0 ;i < jids.size(); i++) {
                    Log.d(TAG, "i:" + i + ",jid:" + jids.get(i));
                }
            }else{
                Log.d(TAG, "size is zero.");
            }
        }catch(ClassCastException e){
            Log.e(TAG, "response error");
        } finally {
            sendidCollector.cancel();
            ProviderManager.getInstance().removeIQProvider("query", "http://jabber.org/protocol/disco#items");
        }
        return jids;
    }
    
    /**
     * Sends a single invitation as an InviteToRoomPacket extension on a message addressed to the
     * room. Nothing is awaited. true means only that the connection was authenticated, the device
     * had a data connection and the packet was handed to the connection.
     */
    @Override
    public boolean invite(String friendJid, String roomId, String reason)
    {
        final XMPPConnection connection = mConnection;
        boolean result = false;
        if (connection.isAuthenticated() && NetworkUtil.isDataConnectionAvailable(mService)) {
            
            Message msg = new Message();
            msg.setTo(roomId);
            msg.setFrom(mUser);
            String[] users = new String[]{friendJid};
            msg.addExtension(new InviteToRoomPacket(users));
            connection.sendPacket(msg);
            Log.d(TAG, "invite friend " + friendJid + "to room " + roomId);
            result = true;
        }
        
        return result;
    }
    
    /**
     * Batch form of invite: all JIDs go in one InviteToRoomPacket on one message. A null or empty
     * array returns false without sending. Otherwise true means only that the message was sent,
     * not that anyone accepted.
     */
    @Override
    public boolean inviteFriends(String[] friendJid, String roomId) {
        final XMPPConnection connection = mConnection;
        boolean result = false;
        if (connection.isAuthenticated() && NetworkUtil.isDataConnectionAvailable(mService)) {
            
            if((friendJid == null) || friendJid.length == 0) {
                result = false;
            } else {
                Message msg = new Message();
                msg.setTo(roomId);
                msg.setFrom(mUser);
                msg.addExtension(new InviteToRoomPacket(friendJid));
                connection.sendPacket(msg);
                result = true;
                for(int i = 0;i < friendJid.length;i++){
                	Log.d(TAG, "invite friendlist---> " + friendJid[i] + "--- room --->" + roomId);
                }
            }
            
        }
        
        return result;
    }
    
    /**
     * Enters roomId under the given nickname by sending JoinRoomPacket from the full JID, then
     * waits up to 30 seconds for any presence from that occupant JID. Returns false on timeout or
     * an error presence. hasJoin carries the invitation's history flag. fireInvite passes the
     * Base64 nickname of mUser, which matches the occupant filters used elsewhere.
     */
    public boolean joinRoom(String roomId,String nicknames,boolean hasJoin,String reason){
    	Log.d(TAG, "fireInvite---begin--");
    	String to = mConnection.getUser();
    	StringBuffer roomJid = new StringBuffer();
    	roomJid.append(roomId).append("/").append(nicknames);
    	JoinRoomPacket roomPacket = new JoinRoomPacket(to,roomJid.toString(),hasJoin,reason);
    	
    	// The filter is keyed on the exact occupant JID, so the server's reflected self-presence
    	// ends the wait while other occupants' presences do not.
    	PacketFilter filter = new AndFilter(new FromMatchesFilter(new StringBuffer().append(roomId).append("/").append(nicknames).toString()),
                new PacketTypeFilter(Presence.class));
    	PacketCollector collector = mConnection.createPacketCollector(filter);
    	
    	Log.d(TAG, "fireInvite---send join room packet--");
        mConnection.sendPacket(roomPacket);
        
        // The filter admits only Presence packets, so this cast holds.
        Presence result = (Presence) collector.nextResult(30000);
        collector.cancel();
        
        boolean ret;
        if (result == null) {
            Log.e(TAG, "join room, result is null");
            ret = false;
        } else if (result.getError() != null) {
            Log.e(TAG, "join room, result has error");
            ret = false;
        } else {
            Log.d(TAG, "join room success");
            ret = true;
        }
    	return ret;
		
	}

	/**
	 * Removes another member by sending a LeaveRoomPacket set IQ with reason kicked and that
	 * member's occupant nickname. The nickname is made from the member's bare JID, so
	 * user@host/mobile targets dXNlckBob3N0. Returns true only for a non-error reply with the same
	 * packet ID within 30 seconds.
	 */
	@Override
    public boolean kick(String roomId, String user) {
        
        boolean ret; 
        
        LeaveRoomPacket leavePacket = new LeaveRoomPacket(generateBase64Nickname(rightJid(user)), "kicked");
        leavePacket.setFrom(mUser);
        leavePacket.setTo(roomId);
        leavePacket.setType(IQ.Type.SET);
        
        PacketIDFilter packetFilter = new PacketIDFilter(leavePacket.getPacketID());
        PacketCollector packetCollector = mConnection.createPacketCollector(packetFilter);
        mConnection.sendPacket(leavePacket);
        
        IQ response = null;
        try {
            response = (IQ)packetCollector.nextResult(30000);
            packetCollector.cancel();
            Log.d(TAG, "response is: "+response);
            if(response == null) {
                Log.e(TAG, "kick, response is null");
                ret = false;
            } else if(response.getError() != null) {
                Log.e(TAG, "kick, response has error");
                ret = false;
            } else {
                Log.d(TAG, "kick, success");
                ret = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "kick, response error");
            ret = false;
        }
        
        return ret;
    }
    
    /**
     * Leaves by sending the same LeaveRoomPacket for this user's own nickname. It then waits for
     * the presence the room sends to that occupant JID, not for an IQ reply. Success needs a
     * non-error presence whose muc#user extension has status 307 or, with no status, a destroy
     * element. Traces: 307 gives true, 110 gives false, no status plus destroy gives true, no
     * status and no destroy gives false, and a timeout gives false.
     */
    @Override
    public boolean leaveRoom(String roomId) {
       
        boolean ret; 
        LeaveRoomPacket leavePacket = new LeaveRoomPacket(generateBase64Nickname(mUser), "kicked");
        leavePacket.setFrom(mUser);
        leavePacket.setTo(roomId);
        leavePacket.setType(IQ.Type.SET);
        PacketFilter filter = new AndFilter(new FromMatchesFilter(new StringBuffer().append(roomId).append("/").append(generateBase64Nickname(mUser)).toString()),
                new PacketTypeFilter(Presence.class));
        PacketCollector collector = mConnection.createPacketCollector(filter); 
        
        mConnection.sendPacket(leavePacket);
        
        Presence response = null;
        try {
            response = (Presence)collector.nextResult(30000);
            collector.cancel();
            Log.d(TAG, "response is: "+response);
            if(response == null) {
                Log.e(TAG, "leave room, response is null");
                ret = false;
            } else if(response.getError() != null) {
                Log.e(TAG, "leave room, response has error");
                ret = false;
            } else {
                MUCUser mucUser = getMUCUserExtension(response);
                if(mucUser == null) {
                    Log.e(TAG, "leave room, mucUser is null");
                    ret = false;
                } else if (mucUser != null && mucUser.getStatus() != null && !"307".equals(mucUser.getStatus().getCode())) {
                    Log.e(TAG, "leave room, mucUser status code is not 307");
                    ret = false;
                } else {
                    if(mucUser.getStatus() == null && mucUser.getDestroy() == null) {
                        Log.e(TAG, "leave room, munUser status is null and does not has destory node");
                        ret = false;
                    } else {
                        Log.d(TAG, "leave room, success");
                        ret = true;
                    }
                }
            }
        } catch (ClassCastException e) {
            Log.e(TAG, "leave room, ClassCastException error");
            ret = false;
        }
        
        return ret;
    }

    /**
     * Changes the subject by sending a groupchat message that carries only a subject. The room's
     * echo of that subject from this user's occupant JID counts as confirmation. Returns false
     * without sending when unauthenticated or without a data connection, and false on timeout or
     * an error echo.
     */
    @Override
    public boolean modifyRoomSubject(final String subject, String roomId) {
        boolean ret;
        if (!mConnection.isAuthenticated()) {
            ret = false;
        } else if (!NetworkUtil.isDataConnectionAvailable(mService)) {
            ret =  false;
        } else {
            Message msg = new Message(roomId, Message.Type.groupchat);
            msg.setSubject(subject); 
            PacketFilter filter1 = new AndFilter(new FromMatchesFilter(new StringBuffer().append(roomId).append("/").append(generateBase64Nickname(mUser)).toString()), new PacketTypeFilter(Message.class));
            // AndFilter checks filter1 first, so this filter only sees Message packets and the
            // cast holds. Matching the exact subject text keeps an earlier subject echo from
            // ending the wait.
            PacketFilter filter3 = new PacketFilter() {
                @Override
                public boolean accept(Packet arg0) {
                    Message m = (Message) arg0;
                    return subject.equals(m.getSubject());
                }
            };
            PacketFilter filter4 = new AndFilter(filter1, filter3);
            PacketCollector collector = mConnection.createPacketCollector(filter4);
            mConnection.sendPacket(msg);
         
           
            Message response = (Message) collector.nextResult(30000);
            collector.cancel();
            if (response == null) {
                ret = false;
                Log.e(TAG, "modify subject result is null");
            } else if (response.getError() != null) {
                ret = false;
                Log.e(TAG, "modify subject result has error");
            } else {
                ret = true;
                Log.d(TAG, "modify subject success");
            }
        }
        return ret;
    }
    
    @Override
    public void removeMucListener(IMultiUserChatWrapperListener listener) {
        if(listener != null) {
            Log.d(TAG, "removeMucListener");
            mRemoteRosListeners.unregister(listener);
        }
    }

    /**
     * Sends a groupchat message requesting AMP processing and waits up to 15 seconds for a reply
     * with the same packet ID, or for any message carrying an AMP extension. Returns null when
     * unauthenticated or offline. Otherwise it returns the map from
     * XmppConnectionWrapper.makeResult holding a success flag, the packet ID and the AMP
     * timestamp. Only the AMP values receive, arrive and read count as success.
     */
    @Override
    public Map<String, Object> sendMessageWithReceipt(String roomId, String msgBody, String nickName,String pktID) {
        
        if (!mConnection.isAuthenticated()) {
            return null;
        } else if (!NetworkUtil.isDataConnectionAvailable(mService)) {
            return  null;
        } else {
            Message msg = new Message(roomId, Message.Type.groupchat);
            msg.setFrom(mUser);
            msg.setBody(msgBody);
            if(!TextUtils.isEmpty(pktID)){//如果认为该条消息已经发送成功过，则带上原有的packetID
            	msg.setPacketID(pktID);
            }
            // The delay stamp holds the send time and this client's full JID. When this user's own
            // message comes back, MucMessageListener takes the sender from that from address.
            Date date = new Date(System.currentTimeMillis());
            DelayInformation delayInfo = new DelayInformation(date);
            DelayInfo extensionInfo = new DelayInfo(delayInfo);
            extensionInfo.setFrom(mConnection.getUser());
            msg.setProperty("nickName", nickName);
            msg.addExtension(extensionInfo);
            
            AdvanceMessageProcessExtension extension = new AdvanceMessageProcessExtension(true, false);
            msg.addExtension(extension);
            
            // The AMP branch accepts any message with an AMP extension, not only one about this
            // packet ID.
            PacketFilter filter = new OrFilter(new PacketIDFilter(msg.getPacketID()), new AndFilter(new PacketTypeFilter(Message.class), new PacketExtensionFilter("amp", "http://jabber.org/protocol/amp")));
            
            PacketCollector collector = mConnection.createPacketCollector(filter);
            mConnection.sendPacket(msg);
            String pID = msg.getPacketID();
         
            Packet response = collector.nextResult(1000*15);
            collector.cancel();
            
            Map<String, Object> ret = null;
            if (response == null) {
                ret = XmppConnectionWrapper.makeResult(false, pID, 0);
                Log.e(TAG, "send message with receipt, result is null");
            } else {
                AdvanceMessageProcessExtension result = XmppConnectionWrapper.getAdvanceMessageProcessExtension(response);
                if(result == null) {
                    ret = XmppConnectionWrapper.makeResult(false, pID, 0);
                    Log.e(TAG, "send message with receipt, AMP is null");
                    // Example: a reply with no AMP extension but a recipient-unavailable error
                    // yields success false, timestamp 0 and errorCode 404 in the map.
                    if (XmppConnectionWrapper.getRecipientUnavailableError(response) != null) {
                        ret.put("errorCode", 404);
                    }
                } else if(TextUtils.equals("receive", result.getValue()) ||
                        TextUtils.equals("arrive", result.getValue()) ||
                        TextUtils.equals("read", result.getValue())) {
                    ret = XmppConnectionWrapper.makeResult(true, pID, result.getTimestamp());
                } else {
                    ret = XmppConnectionWrapper.makeResult(false, pID, 0);
                    Log.e(TAG, "send message with receipt, results " + result.getValue());
                    if (XmppConnectionWrapper.getRecipientUnavailableError(response) != null) {
                        ret.put("errorCode", 404);
                    }
                }
            }
            return ret;
        }
    }
    
    /**
     * Sends the same body, nickName property and delay stamp as sendMessageWithReceipt, but with
     * no AMP request and no wait. true means only that the packet was handed to the connection.
     */
    @Override
    public boolean sendMessage__no_use(String roomId, String msgBody, String nickName) {
        
        boolean ret;
        if (!mConnection.isAuthenticated()) {
            ret = false;
        } else if (!NetworkUtil.isDataConnectionAvailable(mService)) {
            ret =  false;
        } else {
            Message msg = new Message(roomId, Message.Type.groupchat);
            msg.setFrom(mUser);
            msg.setBody(msgBody);
            
            Date date = new Date(System.currentTimeMillis());
            DelayInformation delayInfo = new DelayInformation(date);
            DelayInfo extensionInfo = new DelayInfo(delayInfo);
            extensionInfo.setFrom(mConnection.getUser());
            msg.setProperty("nickName", nickName);
            msg.addExtension(extensionInfo);
           
            mConnection.sendPacket(msg);
            ret = true;
        }
        
        return ret;
    }

    /**
     * Announces availability to a room by sending MucOnlinePresencePacket from the full JID to
     * this user's occupant JID. Nothing is awaited and nothing is reported back.
     */
    @Override
    public void sendOnLinePresence(String roomId) {
        
        MucOnlinePresencePacket onlinePacket = new MucOnlinePresencePacket(mConnection.getUser(), new StringBuffer().append(roomId).append("/").append(generateBase64Nickname(mUser)).toString());
       
        mConnection.sendPacket(onlinePacket);
        Log.d(TAG, "send online presence to : " + roomId);
    }
    
    /**
     * Read receipt: sendReceiptEx with the AMP value read.
     */
    public boolean sendReceipt(String roomId,String pktId,String nickName){
    	return     sendReceiptEx(roomId, pktId, nickName,"read");
    }
    
    /**
     * Sends a receipt as a groupchat message that reuses the received message's packet ID, which
     * is one of the two things the collector in sendMessageWithReceipt matches on. value goes into
     * the AMP extension, alongside the usual delay stamp and nickName property. Returns false when
     * offline or unauthenticated, or when building or sending throws.
     */
    public boolean sendReceiptEx(String roomId,String pktId,String nickName,String value){
    	boolean ret = false;
    	
    	  if (mConnection.isAuthenticated() && NetworkUtil.isDataConnectionAvailable(mService)) {
    	  	try {
    	  		Message msg = new Message(roomId, Message.Type.groupchat);
    	  		msg.setFrom(mConnection.getUser());
    	  		msg.setPacketID(pktId);
    	  		msg.addExtension(new AdvanceMessageProcessExtension(value, true));

    	  		Date date = new Date(System.currentTimeMillis());
    	  		DelayInformation delayInfo = new DelayInformation(date);
    	  		DelayInfo extensionInfo = new DelayInfo(delayInfo);
    	  		extensionInfo.setFrom(mConnection.getUser());
    	  		msg.setProperty("nickName", nickName);
    	  		msg.addExtension(extensionInfo);
    	  		
    	  		mConnection.sendPacket(msg);
    	  		ret = true;
    	  	} catch (Exception e) {
    	  		Log.e(TAG, "send receipt, has error");
    	  	}
    	  }
    	  
    	return ret;
    }
    
    /**
     * Broadcasts ON_AUTHORITY_CHANGED with the room and the new owner's JID; no notice text is
     * attached.
     */
    final void fireAuthorityChanged(String roomId, String newOwnerJid) {
        Intent intent = new Intent("com.mivaro.saas.IM.intent.ON_AUTHORITY_CHANGED");
        intent.putExtra("com.mivaro.saas.extra.ROOM_ID", roomId);
        intent.putExtra("com.mivaro.saas.extra.JID", newOwnerJid);
        mService.sendBroadcast(intent);
        Log.d(TAG, "fireAuthorityChanged on authority changed : room: " + roomId + " new owner changed to : " + newOwnerJid);
    }
    
    // 添加权限变更时的系统消息
    final void fireAuthorityChanged(String roomId,String ownerNickName,String oldOwnerNickName,String roomOwnerJid,boolean isSystem){

        // First broadcasts a RECEIVE_MESSAGE system notice whose Chinese text says the old owner
        // handed the group's authority to the new owner. Then it sends the plain
        // ON_AUTHORITY_CHANGED event, so receivers get both, in that order. isSystemNotify is put
        // as the string true, not as a boolean.
        StringBuffer message = new StringBuffer();
        message.append(oldOwnerNickName).append("已将讨论组权限移交给").append(ownerNickName);

        Intent intent = new Intent();
        intent.setAction("com.mivaro.saas.IM.intent.RECEIVE_MESSAGE");
        intent.putExtra("com.mivaro.saas.extra.JID", roomOwnerJid);
        intent.putExtra("com.mivaro.saas.extra.ROOM_ID", roomId);
        intent.putExtra("threadID", roomId);
        intent.putExtra("message", message.toString());
        intent.putExtra("isSystemNotify", "true");
        mService.sendBroadcast(intent);
        Log.d(TAG, "fireRoomDestroyed message: " + message);
        
    	Log.d(TAG, "fireAuthorityChanged on authority changed : room: " + roomId + " new owner changed to : " + roomOwnerJid);
        fireAuthorityChanged(roomId, roomOwnerJid) ;
    
    }

    /**
     * The type extra key is spelled gourp_type; receivers must read that exact key.
     */
    final void fireGroupTypeChanged(String roomId, String type) {
        Intent intent = new Intent("com.mivaro.saas.IM.intent.ON_GROUP_TYPE_CHANGED");
        intent.putExtra("com.mivaro.saas.extra.ROOM_ID", roomId);
        intent.putExtra("gourp_type", type);
        mService.sendBroadcast(intent);
        Log.d(TAG, "fireGroupTypeChanged on Group type changed : room: " + roomId + " new type changed to : " + type);
    }
    
    /**
     * Auto-accepts invitations. Invites sent by this user and invites delivered while offline are
     * ignored; every other one joins the room at once with this user's Base64 nickname. ON_INVITED
     * is broadcast only after joinRoom succeeds, so a failed or timed-out join leaves only a log
     * line. joinRoom waits up to 30 seconds, and the invitation listener is blocked for that long.
     */
    void fireInvite(final String roomId, final String inviter ,boolean offlineInvite,boolean needHistory) {
        	
        	Log.d(TAG, "fireInvite---inviter-->"+inviter+"--isOfflineInvite--->"+offlineInvite);
        	if(!inviter.equals(mUser) && !offlineInvite){
        		if(joinRoom(roomId,generateBase64Nickname(mUser), needHistory,inviter)){
        			
        			Log.d(TAG, "fireInvite---joinRoom Success--");
        			fireInvited(roomId, inviter);
        			
        		} else {
        			
        			Log.d(TAG, "fireInvite---joinRoom failure--");
        		}
        		
        	}  
    }
    
    /**
     * Called only from fireInvite, after a successful join.
     */
    private void fireInvited(String roomId, String inviter) {
        Intent intent = new Intent("com.mivaro.saas.IM.intent.ON_INVITED");
        intent.putExtra("com.mivaro.saas.extra.ROOM_ID", roomId);
        intent.putExtra("inviter", inviter);
        mService.sendBroadcast(intent);
        Log.d(TAG, "fireInvited get inviter from: " + inviter + "to room: " + roomId);
    }
    
    /**
     * Reports a member joining in one of two shapes. With isSystemNotify, it sends a
     * RECEIVE_MESSAGE system notice whose Chinese text names the inviter and the member. Otherwise
     * it sends ON_MEMBER_JOIN with the JID, photo flag and URL, nickname and inviter details. The
     * presence listener uses the event shape and the system message listener the notice shape.
     */
    void fireMemberJoinRoom(String roomId, String jid,String nickName,String invitorJid,String invitorNickName, boolean isSystem,String photo,boolean isSystemNotify) {
    	
    	if(isSystemNotify){//成员加入系统通知，不改变成员加入事件，新增系统通知事件
			StringBuffer notifyBuf = new StringBuffer();
			notifyBuf.append(invitorNickName).append("将").append(nickName).append("加入讨论组");
			Intent intent = new Intent();
			intent.setAction("com.mivaro.saas.IM.intent.RECEIVE_MESSAGE");
			intent.putExtra("com.mivaro.saas.extra.JID", jid);
			intent.putExtra("com.mivaro.saas.extra.ROOM_ID", roomId);
			intent.putExtra("threadID", roomId);
			intent.putExtra("message", notifyBuf.toString());
			intent.putExtra("isSystemNotify", "true");
			Log.d(TAG, "fireMemberJoinRoom message: " + notifyBuf);
			mService.sendBroadcast(intent);
		}else{
			Intent intent = new Intent("com.mivaro.saas.IM.intent.ON_MEMBER_JOIN");
			intent.putExtra("com.mivaro.saas.extra.ROOM_ID", roomId);
			intent.putExtra("com.mivaro.saas.extra.JID", jid);
			intent.putExtra("isSystemPhoto", isSystem);
			intent.putExtra("photoUrl", photo);
			intent.putExtra("nickName", nickName);
			intent.putExtra("inviter_jid", invitorJid);
			intent.putExtra("inviter_nickName", invitorNickName);
			// is_system carries isSystemNotify, which is always false in this branch.
			intent.putExtra("is_system", isSystemNotify);
			mService.sendBroadcast(intent);
		}
    	
    	
    	Log.d(TAG, "fireMemberJoinRoom member: " + jid + " join room : " + roomId + " name is: " + nickName +"photo is : "+photo+"--inviterName:"+invitorNickName+"--inviterJid: "+invitorJid+"--isSystem:"+isSystemNotify);
    }
    
    /**
     * Event form of a departure, fed by the presence listener's 307 branch for other members: the
     * leaving member's JID plus the actor's JID and name.
     */
    void fireMemberLeftRoom(String roomId, String jid,String actorJid,String actorName) {
        Intent intent = new Intent("com.mivaro.saas.IM.intent.ON_MEMBER_LEFT");
        intent.putExtra("com.mivaro.saas.extra.JID", jid);
        intent.putExtra("com.mivaro.saas.extra.ROOM_ID", roomId);
        intent.putExtra("actor_jid", actorJid);
        intent.putExtra("actor_name",actorName);
        mService.sendBroadcast(intent);
        Log.d(TAG, "fireMemberLeftRoom member: " + jid + " left room : " + roomId + " actorJId:"+actorJid+" actorName:"+actorName);
    }
    
    /**
     * Notice form of a departure. If leaverJid equals operatorJid, the Chinese text says
     * operatorName left the group; otherwise it says operatorName removed leaverName.
     * TextUtils.equals treats two nulls as equal, so two missing JIDs read as a self-departure.
     */
    void fireMemberLeftRoom(String roomId, String leaverJid, String leaverName, String operatorJid, String operatorName) {
    	
		StringBuffer notifyBuf = new StringBuffer();
		if (TextUtils.equals(leaverJid, operatorJid)) {
			notifyBuf.append(operatorName).append("退出讨论组");
		} else {
			notifyBuf.append(operatorName).append("将").append(leaverName)
					.append("移出讨论组");
		}
		
		Intent intent = new Intent();
		intent.setAction("com.mivaro.saas.IM.intent.RECEIVE_MESSAGE");
		intent.putExtra("com.mivaro.saas.extra.JID", leaverJid);
		intent.putExtra("com.mivaro.saas.extra.ROOM_ID", roomId);
		intent.putExtra("threadID", roomId);
		intent.putExtra("message", notifyBuf.toString());
		intent.putExtra("isSystemNotify", "true");
		mService.sendBroadcast(intent);
		Log.d(TAG, "fireMemberLeftRoom message: " + notifyBuf);
	}
	
	void fireNoticeChanged(String roomId, String notice){
		
		//跟随jid规则，广播兼容老的模式
		Intent intent = new Intent();  
        // The JID and room extras are both the room. The notice text is wrapped in CDATA and
        // mucNotice markup inside the message string, and no isSystemNotify extra is set.
        intent.setAction("com.mivaro.saas.IM.intent.RECEIVE_MESSAGE");  
        intent.putExtra("com.mivaro.saas.extra.JID", roomId);  
        intent.putExtra("com.mivaro.saas.extra.ROOM_ID", roomId);  
        intent.putExtra("threadID", roomId);  
        intent.putExtra("message", "<![CDATA[<mucNotice>" + notice +"</mucNotice>]]");                  
        mService.sendBroadcast(intent);
		Log.d(TAG, "--fireNoticeChanged roomjid: " + roomId );
	}
	
    /**
     * Event form, used by the presence listener when a destroy element arrives without a status.
     */
    void fireRoomDestroyed(String roomId) {
        Intent intent = new Intent("com.mivaro.saas.IM.intent.ON_ROOM_DESTROYED");
        intent.putExtra("com.mivaro.saas.extra.ROOM_ID", roomId);
        mService.sendBroadcast(intent);
        Log.d(TAG, "fireRoomDestroyed room is : " + roomId);
    }
    
    /**
     * Notice form: a RECEIVE_MESSAGE system notice saying in Chinese that the group was dissolved,
     * attributed to roomOwnerJid. An empty or null roomJid sends nothing.
     */
    void fireRoomDestroyed(String roomJid, String roomOwnerJid ,boolean isSystem){
    	
    	StringBuffer message = new StringBuffer();
    	if(!TextUtils.isEmpty(roomJid)){
    		message.append("讨论组已被解散");
    		Intent intent = new Intent();
            intent.setAction("com.mivaro.saas.IM.intent.RECEIVE_MESSAGE");
            intent.putExtra("com.mivaro.saas.extra.JID", roomOwnerJid);
            intent.putExtra("com.mivaro.saas.extra.ROOM_ID", roomJid);
            intent.putExtra("threadID", roomJid);
            intent.putExtra("message", message.toString());
            intent.putExtra("isSystemNotify", "true");
            mService.sendBroadcast(intent);
            Log.d(TAG, "fireRoomDestroyed message: " + message);
    	}else{
    		Log.d(TAG, "--fireRoomDestroyed roomjid: " + roomJid );
    	}
    }
    
    /**
     * Used when the subject message names an initiator; that initiator's JID goes in the JID
     * extra.
     */
    void fireSubjectChanged(String roomId, String userJid, String userNick,String newSubject) {
        Intent intent = new Intent("com.mivaro.saas.IM.intent.ON_SUBJECT_UPDATED");
        intent.putExtra("com.mivaro.saas.extra.ROOM_ID", roomId);
        intent.putExtra("subject", newSubject);
        intent.putExtra("com.mivaro.saas.extra.JID",userJid);
        mService.sendBroadcast(intent);
        Log.d(TAG, "fireSubjectChanged on subject changed : room: " + roomId + " subject changed to : " + newSubject);
        

    }
    
    /**
     * Same action as fireSubjectChanged but with no JID extra, for subject messages that name no
     * initiator.
     */
    void fireSubjectChangedNoSystemMessage(String roomId, String newSubject){
    	
    	Intent intent = new Intent("com.mivaro.saas.IM.intent.ON_SUBJECT_UPDATED");
        intent.putExtra("com.mivaro.saas.extra.ROOM_ID", roomId);
        intent.putExtra("subject", newSubject);
        mService.sendBroadcast(intent);
        Log.d(TAG, "fireSubjectChanged on subject changed : room: " + roomId + " subject changed to : " + newSubject);
    }
    
    /**
     * Sent by the presence listener for any presence whose item is owner with the role moderator.
     */
    void fireUserJoinRoom(String roomId) {
        Intent intent = new Intent("com.mivaro.saas.IM.intent.ON_USER_JOIN");
        intent.putExtra("com.mivaro.saas.extra.ROOM_ID", roomId);
        mService.sendBroadcast(intent);
        Log.d(TAG, "fireUserJoinRoom user join room : " + roomId);
    }
    
    /**
     * Used when this user's own 307 presence names an actor other than this user; kickerJid is
     * that actor's bare JID.
     */
    void fireUserKicked(String roomId, String operator) {
        Intent intent = new Intent("com.mivaro.saas.IM.intent.ON_USER_KICKED");
        intent.putExtra("com.mivaro.saas.extra.ROOM_ID", roomId);
        intent.putExtra("kickerJid", operator);
        mService.sendBroadcast(intent);
        Log.d(TAG, "fireUserKicked : " + roomId + " by: " + operator);
    }
    
    /**
     * Used when this user's own 307 presence names this user as the actor, as after leaveRoom.
     */
    void fireUserLeftRoom(String roomId) {
        Intent intent = new Intent("com.mivaro.saas.IM.intent.ON_USER_LEFT");
        intent.putExtra("com.mivaro.saas.extra.ROOM_ID", roomId);
        mService.sendBroadcast(intent);
        Log.d(TAG, "fireUserLeftRoom user left room : " + roomId);
    }
    
    /**
     * Requests the room's owner configuration form, parsed by ApplyForConfigPacket.Provider
     * registered under query and muc#owner. Any reply of that class within 30 seconds counts as
     * success; neither the form's fields nor an error element are checked. A timeout gives false.
     */
    private boolean applyForConfig(String jid) {
        ProviderManager.getInstance().addIQProvider("query", "http://jabber.org/protocol/muc#owner", new ApplyForConfigPacket.Provider());
        ApplyForConfigPacket applyForConfigPacket = new ApplyForConfigPacket();
        applyForConfigPacket.setFrom(mUser);
        applyForConfigPacket.setTo(jid);
        applyForConfigPacket.setType(IQ.Type.GET);
        PacketIDFilter packetFilter = new PacketIDFilter(applyForConfigPacket.getPacketID());
        PacketCollector packetCollector = mConnection.createPacketCollector(packetFilter);
        mConnection.sendPacket(applyForConfigPacket);
        ApplyForConfigPacket.Result result = (ApplyForConfigPacket.Result) packetCollector.nextResult(30000);
        
        packetCollector.cancel();
        
        ProviderManager.getInstance().removeIQProvider("query", "http://jabber.org/protocol/muc#unique");
        
        boolean ret;
        if (result == null) {
            Log.e(TAG, "create room, result is null");
            ret = false;
        } else {
            ret = true;
        }
        
        return ret;
    }
    
    /**
     * Asks the conference service of the user's server for a unique room node name, parsing the
     * unique element through ApplyForRoomPacket.Provider, which is registered for this call and
     * removed afterwards. Returns the node, or null on timeout or an error reply. With mUser
     * user@host, the request goes to conference.host.
     */
    private String applyForRoom() {
        
        ProviderManager.getInstance().addIQProvider("unique", "http://jabber.org/protocol/muc#unique", new ApplyForRoomPacket.Provider());
        ApplyForRoomPacket applyForRoomPacket = new ApplyForRoomPacket();
        applyForRoomPacket.setFrom(mUser);
        applyForRoomPacket.setTo(new StringBuffer().append("conference.").append(parseServerAddr(mUser)).toString());
        applyForRoomPacket.setType(IQ.Type.GET);
        PacketIDFilter packetFilter = new PacketIDFilter(applyForRoomPacket.getPacketID());
        PacketCollector packetCollector = mConnection.createPacketCollector(packetFilter);
        mConnection.sendPacket(applyForRoomPacket);
        ApplyForRoomPacket.Result result = (ApplyForRoomPacket.Result) packetCollector.nextResult(30000);
        
        packetCollector.cancel();
        
        ProviderManager.getInstance().removeIQProvider("unique", "http://jabber.org/protocol/muc#unique");
        
        String ret;
        if (result == null) {
            ret = null;
            Log.e(TAG, "apply for room, result is null");
        } else if (result.getError() != null) {
            ret = null;
            Log.e(TAG, "apply for room, result has error");
        } else {
            ret = result.getJidNode();
        }
        
        return ret;
    }
    
    /**
     * Creates the room by entering it: sends MucOnlinePresencePacket to the occupant JID and waits
     * for a presence from that same JID. Success requires muc#user status 201, which XEP-0045 uses
     * to mark a newly created room. Entering an existing room lacks that code and returns false,
     * as do a timeout, an error presence or a missing extension.
     */
    private boolean createRoom(String jid) {
        MucOnlinePresencePacket onlinePacket = new MucOnlinePresencePacket(mConnection.getUser(), jid);
        PacketFilter filter1 = new FromMatchesFilter(jid);
        PacketFilter filter2 = new PacketTypeFilter(Presence.class);
        PacketFilter filter3 = new AndFilter(filter1, filter2);
        
        PacketCollector collector = mConnection.createPacketCollector(filter3);
        mConnection.sendPacket(onlinePacket);
        
        Presence response = (Presence) collector.nextResult(30000);
        collector.cancel();
        
        boolean ret;
        if (response == null) {
            ret = false;
            Log.e(TAG, "create room, result is null");
        } else if (response.getError() != null) {
            ret = false;
            Log.e(TAG, "create room, result has error");
            
        } else {
            MUCUser mucUser = getMUCUserExtension(response);
            if(mucUser == null || mucUser.getStatus() == null) {
                ret = false;
                Log.e(TAG, "create room, muc extension is null");
            } else if(!"201".equals(mucUser.getStatus().getCode()))  {
                ret = false;
                Log.e(TAG, "create room, status code is not 201");
            } else {
                ret = true;
            }
            
        }
        
        return ret;
    }
    
    /**
     * Turns a JID into the room nickname used throughout this class: Base64 of the string's
     * default-charset bytes. URL_SAFE puts - and _ in place of + and /, and NO_WRAP drops line
     * breaks, while padding stays. Example: user@host becomes dXNlckBob3N0. Callers pass bare
     * JIDs, because a resource would change the nickname and it would no longer decode to mUser in
     * the listeners.
     */
    private String generateBase64Nickname(String jid) {
        byte[] input = jid.getBytes();
        StringBuffer sb = new StringBuffer();
        sb.append(Base64.encodeToString(input, Base64.URL_SAFE|Base64.NO_WRAP));
        return sb.toString();
    }

    
    /**
     * Inverse of generateBase64Nickname: dXNlckBob3N0 decodes back to user@host. Android's
     * Base64.decode throws IllegalArgumentException on input that is not valid Base64.
     */
    final String generateJidFromBase64Nickname(String nickname) {
        byte[] base64 = Base64.decode(nickname, Base64.URL_SAFE|Base64.NO_WRAP);
        return new String(base64);
    }
    
    /**
     * Null-safe lookup of the muc#user x extension; returns null for a null packet or a packet
     * without that extension.
     */
    final MUCUser getMUCUserExtension(Packet packet) {
        if(packet != null) {
            return (MUCUser)packet.getExtension("x", "http://jabber.org/protocol/muc#user"); 
        } else {
            return null;
        }
    }
    
    /**
     * Submits MucConfigPacket as an owner set to the bare room. Returns true when a reply with the
     * same ID arrives within 30 seconds and is not of type error.
     */
    private boolean initializeRoom(String roomId) {
        MucConfigPacket configPacket = new MucConfigPacket();
        configPacket.setFrom(mUser);
        configPacket.setTo(roomId);
        configPacket.setType(IQ.Type.SET);
        PacketIDFilter packetFilter = new PacketIDFilter(configPacket.getPacketID());
        PacketCollector packetCollector = mConnection.createPacketCollector(packetFilter);
        mConnection.sendPacket(configPacket);
        IQ response = (IQ) packetCollector.nextResult(30000);
        packetCollector.cancel();
        return response != null ? !response.getType().equals(IQ.Type.ERROR) : false;
    }
    
    final static String leftJid(String fullJid) {
        String ret = null;
        if(fullJid != null) {
            int i = fullJid.lastIndexOf('/');
            if(i != -1) {
                ret = fullJid.substring(i + 1);
            }
        }
        return ret;
    }
    
    
    /**
     * Domain part of a JID: rightJid cuts the resource, then everything after the first @ is kept.
     * user@host/mobile gives host. With no @, indexOf returns -1, so the whole bare string comes
     * back.
     */
    private String parseServerAddr(String jid) {
        String right = rightJid(jid);
        return right.substring(right.indexOf('@') + 1);
    }
    
    final static String rightJid(String fullJid) {
        String ret = null;
        if(fullJid == null) {
            ret = null;
        } else {
            int i = fullJid.lastIndexOf('/');
            if(i != -1) {
                ret = fullJid.substring(0, i);
            } else { 
                ret = fullJid;
            }
        }
        return ret;
    }
    
    /**
     * Wires all inbound handling before returning: each listener is attached with its filter, then
     * mUser and the three filtered words are read. The listener fields declared further down are
     * instance initializers, which Java runs before this body, so they are already set here. A
     * packet matching several filters, such as a message carrying an invite, reaches every
     * matching listener.
     */
    public  MultiUserChatWrapper(XMPPConnection connection, XMPPService service) {
        mConnection = connection;
        mService = service;
       
        //监听群在线状态
        mPresenceFilter = new AndFilter(new PacketTypeFilter(Presence.class), new PacketExtensionFilter("x", "http://jabber.org/protocol/muc#user"));
        // Removing before adding leaves exactly one registration of this listener object on the
        // connection.
        mConnection.removePacketListener(mPresenceListener);
        mConnection.addPacketListener(mPresenceListener, mPresenceFilter);
        
        //监听群消息
        mMessageFilter = new AndFilter(new MessageTypeFilter(Message.Type.groupchat));
        // Only the first wrapper creates the shared listener. Later wrappers attach the same
        // object, which still refers to the first wrapper.
        if(mMessageListener == null) {
			mMessageListener = new MucMessageListener(this);
		}
        mConnection.addPacketListener(mMessageListener, mMessageFilter);
        
        //监听群系统消息
        mSystemMessageFilter = new AndFilter(new MessageTypeFilter(Message.Type.normal));//系统消息message的type自定义为normal
        if(mSystemMessageListener == null) {
        	mSystemMessageListener= new MucSystemMessageListener(this);
        }
        mConnection.addPacketListener(mSystemMessageListener, mSystemMessageFilter);
       
        //监听群邀请
        mInvitationFilter = new AndFilter(new PacketTypeFilter(Message.class), 
                new PacketExtensionFilter("x", "http://jabber.org/protocol/muc#user"));
        // Matches any message with a muc#user extension, groupchat ones included;
        // MucMessageListener skips messages that carry invites.
        mConnection.addPacketListener(mInvitationPacketListener, mInvitationFilter);
        
        mTransferFilter = new AndFilter( new PacketExtensionFilter("x", "http://jabber.org/protocol/muc#user"));
        
        //监听群类型(allow-all/owner-only/)
        mGroupTypeFilter = new AndFilter(new MessageTypeFilter(Message.Type.headline));
        // Every headline message reaches mGroupTypePacketListener, which reads the room from the
        // subject.
        mConnection.addPacketListener(mGroupTypePacketListener, mGroupTypeFilter);
        
        // The resource is stripped so that mUser compares equal to JIDs decoded from nicknames and
        // to bare actor addresses.
        this.mUser = rightJid(mConnection.getUser());
        Resources r = mService.getResources();
		this.mWordShouldNotShowOne = r.getString(R.string.word_show_not_show_one);
		this.mWordShouldNotShowTwo = r.getString(R.string.word_show_not_show_two);
		this.mWordShouldNotShowThree = r.getString(R.string.word_show_not_show_three);
    }

    /**
     * Handles invitations: when the muc#user extension holds an invite and the message is not an
     * error, the room is the bare sender and the inviter is the bare from of the invite element. A
     * jabber:x:delay x extension marks the invite as delivered while offline, and any history
     * property asks for history on join. Both flags go to fireInvite.
     */
    private final PacketListener mInvitationPacketListener = new PacketListener() {
        
        public void processPacket(Packet packet) {
        	Log.d(TAG,"--begin---InviteListener--->"+packet.toString());
            MUCUser findInviter = (MUCUser)packet.getExtension("x", "http://jabber.org/protocol/muc#user");
            if(findInviter.getInvite() != null && ((Message)packet).getType() != Message.Type.error) {
            
            	Log.d(TAG, "----Receive presence in inviteListener contains invite--->" + packet.getFrom());
            	
            	OfflineMessageExtension isOffline = (OfflineMessageExtension)packet.getExtension("x", "jabber:x:delay");
            	Log.d(TAG, "OfflineMessageExtension is: "+ isOffline);
            	
            	boolean needHistory = (packet.getProperty("history") != null);


            	if(isOffline != null){
            		fireInvite(rightJid(packet.getFrom()),rightJid(findInviter.getInvite().getFrom()),true, needHistory);
            	}else{
            		fireInvite(rightJid(packet.getFrom()),rightJid(findInviter.getInvite().getFrom()),false,needHistory);
            	}
            }
            Log.d(TAG, "--end ----InviteListener--->");
        }  
    };
    
    /**
     * Classifies room presences by their muc#user item and status, after decoding the sender's
     * nickname back to a member JID. An owner-and-moderator item reports a join by this user.
     * Status 307 reports a kick or leave, for this user or another member, and 304 or 105 report a
     * member joining. No status plus a destroy element reports the room destroyed. Any exception,
     * such as a nickname that is not Base64, is logged and the presence dropped.
     */
    private final PacketListener mPresenceListener = new PacketListener() {

        public void processPacket(Packet packet) {
            try {
                Presence presence = (Presence) packet;
                Log.d(TAG, "---Enter MultiUserChatWrapper---"+packet.toXML());
                // roomJid is already bare here, so the later rightJid(roomJid) calls return it
                // unchanged.
                String roomJid = rightJid(presence.getFrom());
                String jid = leftJid(presence.getFrom());
                jid = generateJidFromBase64Nickname(jid);
                
                MUCUser mucUser = getMUCUserExtension(presence);
                if(mucUser == null) {
                    Log.w(TAG, "mPresenceListener, get mucUser is null");
                } else {
                    MUCUser.Item item = mucUser.getItem();
                    if(item == null) {
                        Log.d(TAG, "mPresenceListener, mucUser.getItem() is null");
                    } else {
                        String affiliation = item.getAffiliation();
                        String role = item.getRole();
                        String userrealJid = item.getJid();
                        MUCUser.Status status = mucUser.getStatus();
                        String nickName = (String) presence.getProperty("name");
                        String photoUrl = (String) presence.getProperty("photo");

                        Log.d(TAG,"PresenceListener---jid--->"+jid+"---mUser--->"+mUser);
                        
                        // Checked before the status, so an owner-and-moderator presence counts as
                        // a join even when it also carries a status code; the item must also carry
                        // a real JID.
                        if (affiliation != null && role != null && userrealJid != null && 
                                affiliation.equals("owner") && role.equals("moderator")) {
                        	
                            Log.d(TAG, "PresenceListener--pc create room---fireUserJoinRoom");
                            fireUserJoinRoom(rightJid(roomJid));
                        } else if(status != null) { //存在status，说明是与别人相关的状态消息
                            String statusCode = status.getCode();
                            //自己被踢出
                            if(jid.equals(mUser) && statusCode.equals("307")) {
                                
                                // On this user's own 307, an actor equal to mUser means this user
                                // ran leaveRoom, and any other actor means a kick. The actor is
                                // reduced to its bare address before comparing; a missing actor is
                                // only logged.
                                if(item.getActor() != null) {
                                    String operatorJid = StringUtils.parseBareAddress(item.getActor());
                                    if(operatorJid.equals(mUser)) {
                                        //如果被踢出但是此踢出行为是自己发起的,即客户端发送LeaveRoom而非被动踢出
                                        fireUserLeftRoom(rightJid(roomJid));
                                    } else {
                                        fireUserKicked(rightJid(roomJid), operatorJid);
                                    }
                                } else {
                                    Log.e(TAG, "get actor is null");
                                }
                                
                            } else {
                                Log.d(TAG, "----PresenceListener --- with code--->"+statusCode);
                                //用户离开此群
                                if (statusCode.equals("307")) {
                                    Log.d(TAG, "PresenceListener---fireMemberLeftRoom");
                                    // For another member, 307 is reported with the raw actor JID
                                    // and the actorName presence property.
                                    String actor = item.getActor();
                                    String actorName = (String) presence.getProperty("actorName");
                                    fireMemberLeftRoom(rightJid(roomJid), jid,actor,actorName);
                                } else if (statusCode.equals("304")
                                        || statusCode.equals("105")) {//用户加入此群
                                	
                                    //isSystem true表示头像是系统默认的,false表示用户自己设置过
                                	boolean isSystem = true;
                                	String photo = null;
                                	// The photo property is a flag and a URL split at the last
                                	// comma. 1,p.png gives photo p.png with isSystem false, and
                                	// 0,p.png gives p.png with isSystem true. A value with no
                                	// comma leaves photo null and isSystem true.
                                	if(photoUrl != null){
                                		 try{
		                                		int comma = photoUrl.lastIndexOf(',');
		                                		if(comma != -1){
		                                			String _isSystem=photoUrl.substring(0, comma); 
		                                			photo= photoUrl.substring(comma+1);
		                                			if(_isSystem!=null && _isSystem.equals("1")){
		                                				isSystem = false;
		                                			}
		                                		}
                                		 }catch(Exception e){
                                			 photo = null;
                                		 }
                                			
                                	}
                                	
                                	Log.d(TAG, "PresenceListener---fireMemberJoinRoom");
                                    // Inviter details come from the invite element and the
                                    // inviterName property; without an invite both stay empty
                                    // strings.
                                    MUCUser.Invite invite = mucUser.getInvite();
                                    String inviterJid = "";
                                    String inviterName = "";
                                    
                                    if(invite != null) {
                                        inviterJid = invite.getFrom();
                                        inviterName = (String) presence.getProperty("inviterName");
                                    }
                                    
                                    if(TextUtils.isEmpty(inviterJid) || TextUtils.isEmpty(inviterJid)) {
                                        Log.e(TAG, "inviterJid is empty ...");
                                    }else{
                                    	Log.d(TAG, "inviterJid--->" +inviterJid+ "---inviterName--->" + inviterName);
                                    }
                                    
                                    // The last argument is false, so this sends the ON_MEMBER_JOIN
                                    // event rather than a system notice.
                                    fireMemberJoinRoom(rightJid(roomJid), jid,nickName,inviterJid,inviterName, isSystem,photo,false);
                                }
                            }
                            
                        } else {
                            // With neither the owner role nor a status, only a destroy element
                            // triggers anything; other presences are ignored.
                            MUCUser.Destroy destroy = mucUser.getDestroy();
                            if(destroy != null) {
                                fireRoomDestroyed(rightJid(roomJid));
                            }
                            
                        }
                        
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "PacketListener progress packet has error");
                e.printStackTrace();
            }
        }
    };
    
    /**
     * Reports an ownership transfer when the packet's muc#user item is present and its action
     * property is transfer. The new owner is the item's bare JID and the room is the bare sender;
     * both must be non-empty before fireAuthorityChanged is called.
     */
    private final PacketListener mTransferPacketListener = new PacketListener() {

        @Override
        public void processPacket(Packet arg0) {
            MUCUser mucUser = (MUCUser)arg0.getExtension("x", "http://jabber.org/protocol/muc#user");
            MUCUser.Item item = mucUser.getItem();
            if((item != null) && "transfer".equals(arg0.getProperty("action"))) {
                Log.d(TAG, "get invitation from : " + arg0.getFrom());
                String newOwnerJid = rightJid(item.getJid());
                String roomJid = rightJid(arg0.getFrom());
                if(newOwnerJid != null && newOwnerJid.length() != 0 && roomJid != null && roomJid.length() != 0) {
                    fireAuthorityChanged(roomJid, newOwnerJid);
                }
            }
        }
        
    };
        
    
    /**
     * Headline messages carry a group type change: the subject holds the room JID and the
     * groupType property holds the new type. Both are passed to fireGroupTypeChanged without
     * checks.
     */
    private final PacketListener mGroupTypePacketListener = new PacketListener() {

        @Override
        public void processPacket(Packet arg0) {
        	Log.e(TAG,"Enter GroupType processPacket");
            Message msg = (Message) arg0;
            String roomjid = msg.getSubject();
            String groupType = (String) msg.getProperty("groupType");
            Log.e(TAG,"GroupType--->"+groupType+"----roomjid--->"+roomjid);
            fireGroupTypeChanged(roomjid,groupType);
            
        }
        
    };
    
    /**
     * Sets the room's group type with a GroupType set IQ and waits 30 seconds for the reply with
     * the same ID. Returns true only when that reply's type prints as result; an error reply, a
     * timeout or an exception gives false.
     */
    @Override
    public boolean setGroupType(String roomId, String type) {
        boolean ret = false;
        String from = mConnection.getUser();
        String to = roomId;
        GroupType g = new GroupType(roomId,type);
        g.setFrom(from);
        g.setTo(to);
        g.setType(IQ.Type.SET);
        PacketIDFilter packetFilter = new PacketIDFilter(g.getPacketID());
        PacketCollector packetCollector = mConnection.createPacketCollector(packetFilter);
        mConnection.sendPacket(g);
        
        IQ response = null;
        try {
            response = (IQ)packetCollector.nextResult(30000);
            packetCollector.cancel();
            Log.d(TAG, "response is: "+response);
            if(response == null) {
                Log.e(TAG, "destroy room, response is null");
            } else if(response.getError() != null) {
                Log.e(TAG, "destroy room, response has error");
            }
            if(response.getType().toString().equals("result")){
                ret = true;
                return ret;
            }else if(response.getType().equals("error")){
                return false;
            }
        } catch (Exception e) {
            Log.e(TAG, "destroy room, response error");
            return false;
        }
        
        Log.d(TAG, "destroy room, success");
        
        return ret;
    }

	/**
	 * Hands ownership to jid with an SnAuthority set IQ that also carries photoUrl. The outcome
	 * rule is the same as setGroupType: true only for a reply of type result within 30 seconds.
	 */
	@Override
	public boolean transferAuthority(String roomJid, String jid,
			String photoUrl) {
		SnAuthority am = new SnAuthority(jid, photoUrl);
        am.setFrom(mConnection.getUser());
        am.setTo(roomJid);
        am.setType(IQ.Type.SET);
        PacketIDFilter packetFilter = new PacketIDFilter(am.getPacketID());
        PacketCollector packetCollector = mConnection.createPacketCollector(packetFilter);
        mConnection.sendPacket(am);
        
        IQ response = null;
        try {
            response = (IQ)packetCollector.nextResult(30000);
            packetCollector.cancel();
            Log.d(TAG, "response is: "+response);
            if(response == null) {
                Log.e(TAG, "destroy room, response is null");
            } else if(response.getError() != null) {
                Log.e(TAG, "destroy room, response has error");
            }
            if(response.getType().toString().equals("result")){
                return true;
            }else if(response.getType().equals("error")){
                return false;
            }
        } catch (Exception e) {
            Log.e(TAG, "destroy room, response error");
            return false;
        }
        
        Log.d(TAG, "destroy room, success");
        return false;
	}

    /**
     * Turns groupchat messages into broadcasts: subject changes, notices, ordinary messages and
     * AMP receipts. It uses the wrapper for mUser, the filtered words, nickname decoding and the
     * service.
     */
    static class MucMessageListener implements PacketListener {
    
        private static final String TAG = "MultiUserChatWrapper";
    
        final MultiUserChatWrapper wrapper;
    
        MucMessageListener(MultiUserChatWrapper wrapper) {
            this.wrapper = wrapper;
        }
    
        public void processPacket(Packet arg0) {
            Message msg = (Message) arg0;
            String body = msg.getBody();
            String threadId = msg.getThread();
        
            String jid = msg.getFrom();
        
            String msgID = msg.getPacketID();
        
            // The resource of the from address is normally a Base64 nickname, or one of the
            // markers mobile or pc handled below. When the sender has no resource it is null, _jid
            // stays null and the message is still handled.
            String nodeName = MultiUserChatWrapper.leftJid(jid);
            String _jid = null;//表示需要抛出广播的消息实体，即具体的发件人Jid或者转发的消息中的发件人Jid
            boolean needHandle=true;//处理的消息类型判断
            long stamp = 0;//离线消息标示，非离线消息默认为0
        
            if(nodeName != null){	
            	if(TextUtils.equals("mobile", nodeName)){
            		// from:自己号@づConductor/mobile to:群号@conference.IP previousRoomJid:空 * 需要抛出广播：否 * 直接忽略该条消息，作为通知模块，只取conductor发件人的消息通知，而该条消息与conductor无关
            		needHandle = false;
            	}else if(TextUtils.equals("pc", nodeName)){
            	/*from:自己号@conference.IP/七夕快乐@pc to:自己号@conference.IP previousRoomJid:空 * 需要抛出广播：是 */
            		_jid = StringUtils.parseBareAddress(jid);
            		if(!TextUtils.equals(wrapper.mUser, _jid)){
            			/*from:别人号@conference.IP/七夕快乐@pc to:群号@conference.IP previousRoomJid:空 * 需要抛出广播：否，* pc转发其他人的消息，避免重复抛出广播，只抛出拥有真实jid的用户消息 */
            			needHandle = false;
            		}else{
            			// For this user's own pc-relayed message, the recipient's bare address
            			// replaces the sender, so the room extras below use it.
            			jid = StringUtils.parseBareAddress(msg.getTo());
            		}
            	}else{
            		// A normal occupant: the nickname decodes to the sender's JID.
            		_jid = wrapper.generateJidFromBase64Nickname(nodeName);
            	}
       
            }
            if(needHandle){
            	if (msg.getType() == Message.Type.groupchat) {
            		/*消息体里面携带的群主信息*/
            		String initiatorJid = (String) msg.getProperty("initiatorJid");
            		String initiatorName = (String) msg.getProperty("initiatorName");
            		/*群消息体，或者系统消息体，带有subject */
            		String subject = msg.getSubject();
            		// Bare room address, taken from the sender, or from the recipient in the pc
            		// case.
            		String _previousRoomJid = MultiUserChatWrapper.rightJid(jid);
        		
            		if (subject != null){
            			/*服务器自动群主转让时，存在携带群主信息*/
            			if(!(TextUtils.isEmpty(initiatorJid)||TextUtils.isEmpty(initiatorName))){
            				wrapper.fireSubjectChanged(_previousRoomJid,initiatorJid,initiatorName,subject);
            			}else{
            				wrapper.fireSubjectChangedNoSystemMessage(_previousRoomJid,subject);
            			}    
            		} else {
            			// A non-empty notice property turns a subject-less message into a notice
            			// broadcast instead of a chat message.
            			String notice = (String) msg.getProperty("notice");
            			if(!TextUtils.isEmpty(notice)){
            				Log.d(TAG, "---send notice--->"+notice);	
            				wrapper.fireNoticeChanged(MultiUserChatWrapper.rightJid(jid), notice);
            			}else{//send message            			
            				/*延时**/
            				DelayInfo delayInfo = (DelayInfo)msg.getExtension("delay", "urn:xmpp:delay");
            				// A delayed copy carries the original send time in milliseconds and
            				// the sender JID from the delay's from. nickName is read only when a
            				// delay is present, so an undelayed message is broadcast with a null
            				// nickName.
            				String fromJid = null;
            				String nickName = null;
            				if(null != delayInfo) {
            					stamp = delayInfo.getStamp().getTime();
            					fromJid = delayInfo.getFrom();
            					nickName = (String) msg.getProperty("nickName");
            				}
        				
            				String ampStatus = null;
            				AdvanceMessageProcessExtension ampExtension = (AdvanceMessageProcessExtension) msg.getExtension("amp", "http://jabber.org/protocol/amp");
            				if(ampExtension != null) {
            					ampStatus = ampExtension.getValue();
            				}
        				
            				boolean ret = false;
            				/*群邀请**/
            				MUCUser mucUser = (MUCUser)msg.getExtension("x", "http://jabber.org/protocol/muc#user");
            				// Invites and control bodies set ret, which stops the broadcast.
            				if(mucUser != null && mucUser.getInvite() != null) {//群消息不转发邀请消息
            					ret = true;
            				}
        				
            				/*控制指令处理 */
            				if(msg.getBody() != null && (msg.getBody().equals(wrapper.mWordShouldNotShowOne)||msg.getBody().equals(wrapper.mWordShouldNotShowTwo)||msg.getBody().equals(wrapper.mWordShouldNotShowThree))) {//群消息不转发控制消息
            					ret = true;
            				}
        				
            				if(!ret){
            					boolean fromSelf = wrapper.mUser.equals(_jid);
            					/*自己发件人，有延时，已自己延时中发件人为准*/
            					if(fromSelf && (fromJid != null)){
            						// A copy of this user's own message takes its sender from the
            						// delay's from, which is the full JID that
            						// sendMessageWithReceipt put there.
            						_jid = fromJid;
            					}
            					Log.d(TAG, "get message from: " + _jid);
        					
            					Intent intent = new Intent("com.mivaro.saas.IM.intent.RECEIVE_MESSAGE");  
            			        intent.putExtra("pktID", msgID);  
            			        intent.putExtra("com.mivaro.saas.extra.JID", _jid);  
            			        // ROOM_ID carries the full sender address, occupant nickname
            			        // included, not the bare room; threadID is the message thread and
            			        // may be null.
            			        intent.putExtra("com.mivaro.saas.extra.ROOM_ID", jid);  
            			        intent.putExtra("threadID", threadId);  
            			        intent.putExtra("message", body);  
                                intent.putExtra("nickName", nickName);
                                intent.putExtra("stamp", stamp);
        			        
            			        if(!TextUtils.isEmpty(ampStatus) && TextUtils.isEmpty(body)) { //如果不为空，则说明此消息为最新的receive消息
            			            // Example: an AMP status of read with no body is a receipt. It
            			            // is broadcast with ampStatus only when the sender is this
            			            // user; otherwise the method returns before sending.
            			            intent.putExtra("ampStatus", ampStatus);
            			            if(!fromSelf) { //回执状态只对自己发出的消息广播
            			                return;
            			            }
            			        }
        			        
            			        wrapper.mService.sendBroadcast(intent); 	
            				}
        					
            			}
            		} 
            	}
            }

        }
    }

    /**
     * Handles normal-type messages with a muc#user extension as system notices. A transfer action
     * reports an ownership change. Otherwise status 307 reports a member leaving, 105 a member
     * joining, and no status plus a destroy element the room dissolved. All are sent as
     * RECEIVE_MESSAGE system notices through the notice-form fire methods; other status codes are
     * ignored.
     */
    static class MucSystemMessageListener implements PacketListener{
    	private static final String TAG = "MultiUserChatWrapper";

    	final MultiUserChatWrapper wrapper;

    	MucSystemMessageListener(MultiUserChatWrapper wrapper) {
    		this.wrapper = wrapper;
    	}

    	public void processPacket(Packet arg0) {
    		Message message = (Message) arg0;
    		if(message.getType() != Message.Type.normal){
    			return;
    		}
    		MUCUser mucUser = wrapper.getMUCUserExtension(message);
    		if(mucUser == null) {
    			Log.w(TAG, "MucSystemMessageListener, get mucUser is null");
    		} else {
    			MUCUser.Item item = mucUser.getItem();
    			if(item == null) {
    				Log.w(TAG, "MucSystemMessageListener, mucUser.getItem() is null");
    			}else if(item != null && // get item
    					"transfer".equals(message.getProperty("action"))){//change groupAdmin
    				// A transfer needs initiatorName for the old owner, the nickName property for
    				// the new owner, the item's JID and a room. If any of them is empty, only a
    				// warning is logged.
    				String initiatorName = (String) message.getProperty("initiatorName");
    				if(null == initiatorName){
    					Log.w(TAG, "MucSystemMessageListener, ---transfer---  Initiator is null");
    				}else{
    					String newOwnerJid;
    					String roomJid;
    					String newOwnerNickName;
    					String oldOwnerNickName;

    					newOwnerJid = item.getJid();
    					roomJid = MultiUserChatWrapper.rightJid(arg0.getFrom());
    					newOwnerNickName = (String) message.getProperty("nickName");
    					oldOwnerNickName = initiatorName;
    					Log.d(TAG, "MucSystemMessageListener, ---transfer---" + //
    							"oldOwnerName-->" + oldOwnerNickName + //
    							"---newOwnerName-->" + newOwnerNickName + //
    							"---newOwnerJid--->" + newOwnerJid
    							);
    					if( (!TextUtils.isEmpty(roomJid))//
    							&& (!TextUtils.isEmpty(newOwnerJid))//
    							&& (!TextUtils.isEmpty(oldOwnerNickName))//
    							&& (!TextUtils.isEmpty(newOwnerNickName))){
    						wrapper.fireAuthorityChanged(roomJid,newOwnerNickName,oldOwnerNickName,newOwnerJid,true)  ;
    					}else {
    						Log.w(TAG, "MucSystemMessageListener, ---transfer---somthing is wrong!!");
    					}
    				}

    			}else{//handle member join notice
    				// Messages with an item but no transfer action land here; the sender's
    				// nickname decodes to the affected member.
    				MUCUser.Status status = mucUser.getStatus();
    				String roomJid = MultiUserChatWrapper.rightJid(message.getFrom());
    				String userJid = MultiUserChatWrapper.leftJid(message.getFrom());
    				userJid = wrapper.generateJidFromBase64Nickname(userJid);
    				if(status == null){
    					Log.w(TAG, "MucSystemMessageListener, status is null. Enter destroy room.");
    					// Without a status only a destroy element counts, and the notice is
    					// attributed to the decoded sender.
    					if(mucUser.getDestroy() != null) {
    						wrapper.fireRoomDestroyed(roomJid, userJid, true);
    					}
    				}else{
    					String statusCode = status.getCode();
    					Log.d(TAG, "----MucSystemMessageListener --- with code--->"+statusCode +"--roomJid--->"+roomJid);
    					if(statusCode.equals("307")){
    						Log.d(TAG, "MucSystemMessageListener---fireMemberLeftRoom");
    						// The left-member notice needs initiatorName; without it nothing is
    						// sent.
    						String initiatorName = (String) message.getProperty("initiatorName");
    						if(null == initiatorName){
    							Log.w(TAG, "MucSystemMessageListener, initiator is null");
    						}else{
    							String actor = item.getActor();
    							String actorName = (String) message.getProperty("actorName");
    							String leaverJid = actor;
    							String leaverName = actorName;
    							String operatorJid = (String) message.getProperty("initiatorJid");
    							String operatorName = initiatorName;
    							Log.d(TAG, "MucSystemMessageListener---fireMemberLeftRoom---" + //
    										"initiatorJid-->" + operatorJid + "--jid--->" + userJid);
    							// Arguments go in by position: userJid as leaverJid, initiatorName
    							// as leaverName, the item actor as operatorJid and actorName as
    							// operatorName. So when the decoded member equals the actor, the
    							// text says that actorName left. Otherwise it says that actorName
    							// removed initiatorName.
    							wrapper.fireMemberLeftRoom(roomJid,userJid,operatorName,leaverJid,leaverName);
    						}
    					}else if(statusCode.equals("105")){
    						Log.d(TAG, "MucSystemMessageListener---fireMemberJoinRoom");
    						MUCUser.Invite invite = mucUser.getInvite();
    						String inviterJid = "";
    						String inviterName = "";
    						// The joined member's nickname comes from the name property. The call
    						// below uses the notice form with an empty photo, so no ON_MEMBER_JOIN
    						// event is sent from here.
    						String memberName = (String) message.getProperty("name");
    						if(invite != null) {
    							inviterJid = invite.getFrom();
    							inviterName = (String) message.getProperty("inviterName");
    						}

    						if(TextUtils.isEmpty(inviterJid) || TextUtils.isEmpty(inviterJid)) {
    							Log.e(TAG, "inviterJid is empty ...");
    						}else{
    							Log.d(TAG, "inviterJid--->" +inviterJid+ "---inviterName--->" + inviterName);
    						}

    						//发送系统通知
    						wrapper.fireMemberJoinRoom(roomJid,userJid,memberName,inviterJid,inviterName,false,"",true);
    					}
    				}
    			}
    		}
    	}
    }
}
