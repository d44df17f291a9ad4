/*
 * Binder contract for the engine's group-chat operations, with a Stub that decodes calls inside
 * the service and a Proxy that encodes them in a client. Each method has a transaction code,
 * FIRST_CALL_TRANSACTION plus its index, and the Proxy writes arguments in exactly the order
 * onTransact reads them, so codes and argument order must change together on both sides. Boolean
 * results travel as ints, RoomInfo as a presence flag followed by the object, member lists as
 * typed lists and the receipt map as a parcel map.
 */
package com.mivaro.imengine.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.mivaro.imengine.entity.RoomInfo;
import com.mivaro.imengine.entity.SnGroupMember;

import java.util.List;
import java.util.Map;

/**
 * Binder interface of the engine's group chat (MUC) operations.
 */
public interface IMultiUserChat extends IInterface {
	public void addMucListener(IMultiUserChatWrapperListener listener) throws RemoteException;

	public boolean checkServerSupportMucReceipts() throws RemoteException;

	public String createRoom() throws RemoteException;

	public boolean destroyRoom(String registerId) throws RemoteException;

	public RoomInfo getRoomInfo(String registerId) throws RemoteException;

	public List<SnGroupMember> getRoomMembers(String registerId) throws RemoteException;

	public List<String> getRooms() throws RemoteException;

	public boolean invite(String friendJid, String roomId, String reason) throws RemoteException;

	/**
	 * A null array is written with length -1 and read back as null by createStringArray.
	 */
	public boolean inviteFriends(String[] friendJid, String roomId) throws RemoteException;

	/**
	 * hasJoin travels as an int between nicknames and reason, 1 for true.
	 */
	public boolean joinRoom(String roomId, String nicknames, boolean hasJoin, String reason) throws RemoteException;

	public boolean kick(String roomId, String user) throws RemoteException;

	public boolean leaveRoom(String roomId) throws RemoteException;

	public boolean modifyRoomSubject(String subject, String roomId) throws RemoteException;

	public void removeMucListener(IMultiUserChatWrapperListener listener) throws RemoteException;

	/**
	 * The map crosses as a parcel map, so every value must be a type Parcel.writeMap can write, or
	 * the service side throws while writing the reply.
	 */
	public Map<String, Object> sendMessageWithReceipt(String roomId, String msgBody, String nickName, String pktID)
			throws RemoteException;

	public boolean sendMessage__no_use(String roomId, String msgBody, String nickName) throws RemoteException;

	public void sendOnLinePresence(String roomId) throws RemoteException;

	public boolean sendReceipt(String roomId, String pktId, String nickName) throws RemoteException;

	public boolean sendReceiptEx(String roomId, String pktId, String nickName, String value) throws RemoteException;

	public boolean setGroupType(String roomId, String type) throws RemoteException;

	public boolean transferAuthority(String roomJid, String jid, String photoUrl) throws RemoteException;

	public static abstract class Stub extends Binder implements IMultiUserChat {
		/**
		 * Token written first by every Proxy call and checked by enforceInterface; both sides must
		 * use the same string.
		 */
		private static final String DESCRIPTOR = "com.mivaro.imengine.aidl.IMultiUserChat";

		/**
		 * Codes are contiguous, and onTransact's range check treats addMucListener as first and
		 * transferAuthority as last, so a new method must fall inside that range or the bounds
		 * must move.
		 */
		static final int TRANSACTION_addMucListener = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_checkServerSupportMucReceipts = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_createRoom = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_destroyRoom = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_getRoomInfo = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_getRoomMembers = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_getRooms = IBinder.FIRST_CALL_TRANSACTION + 6;
		static final int TRANSACTION_invite = IBinder.FIRST_CALL_TRANSACTION + 7;
		static final int TRANSACTION_inviteFriends = IBinder.FIRST_CALL_TRANSACTION + 8;
		static final int TRANSACTION_joinRoom = IBinder.FIRST_CALL_TRANSACTION + 9;
		static final int TRANSACTION_kick = IBinder.FIRST_CALL_TRANSACTION + 10;
		static final int TRANSACTION_leaveRoom = IBinder.FIRST_CALL_TRANSACTION + 11;
		static final int TRANSACTION_modifyRoomSubject = IBinder.FIRST_CALL_TRANSACTION + 12;
		static final int TRANSACTION_removeMucListener = IBinder.FIRST_CALL_TRANSACTION + 13;
		static final int TRANSACTION_sendMessageWithReceipt = IBinder.FIRST_CALL_TRANSACTION + 14;
		static final int TRANSACTION_sendMessage__no_use = IBinder.FIRST_CALL_TRANSACTION + 15;
		static final int TRANSACTION_sendOnLinePresence = IBinder.FIRST_CALL_TRANSACTION + 16;
		static final int TRANSACTION_sendReceipt = IBinder.FIRST_CALL_TRANSACTION + 17;
		static final int TRANSACTION_sendReceiptEx = IBinder.FIRST_CALL_TRANSACTION + 18;
		static final int TRANSACTION_setGroupType = IBinder.FIRST_CALL_TRANSACTION + 19;
		/**
		 * Last code; onTransact's default branch sends everything that reaches it here, so a code
		 * added after this needs its own case.
		 */
		static final int TRANSACTION_transferAuthority = IBinder.FIRST_CALL_TRANSACTION + 20;

		public Stub() {
			// attachInterface lets queryLocalInterface return this object when the caller is in
			// the same process.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns the local object in the same process, so no parceling happens, and otherwise
		 * wraps the binder in a Proxy; a null binder gives null.
		 */
		public static IMultiUserChat asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
			if (iface != null && iface instanceof IMultiUserChat) {
				return (IMultiUserChat) iface;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// The interface transaction answers with the descriptor, so a client can check what it
			// is bound to.
			if (code == INTERFACE_TRANSACTION) {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			// Codes outside the range go to Binder, which handles system transactions such as dump
			// and returns false for the rest.
			if (code < TRANSACTION_addMucListener || code > TRANSACTION_transferAuthority) {
				return super.onTransact(code, data, reply, flags);
			}
			// Throws SecurityException if the token doesn't match, before any argument is read.
			data.enforceInterface(DESCRIPTOR);
			// Calls with a boolean result go out as an int, 1 for true.
			Boolean ok = null;
			// Void and object results write their reply in their own case and return; boolean
			// results break to the shared write at the end.
			switch (code) {
			case TRANSACTION_addMucListener:
				// readStrongBinder may return null; asInterface then passes null to
				// addMucListener.
				this.addMucListener(IMultiUserChatWrapperListener.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			case TRANSACTION_checkServerSupportMucReceipts:
				ok = this.checkServerSupportMucReceipts();
				break;
			case TRANSACTION_createRoom: {
				String result = this.createRoom();
				reply.writeNoException();
				reply.writeString(result);
				return true;
			}
			case TRANSACTION_destroyRoom:
				ok = this.destroyRoom(data.readString());
				break;
			case TRANSACTION_getRoomInfo: {
				RoomInfo result = this.getRoomInfo(data.readString());
				reply.writeNoException();
				// A leading 1 or 0 marks whether a RoomInfo follows; the Proxy reads this int
				// before calling createFromParcel.
				if (result != null) {
					reply.writeInt(1);
					result.writeToParcel(reply, 0);
				} else {
					reply.writeInt(0);
				}
				return true;
			}
			case TRANSACTION_getRoomMembers: {
				List<SnGroupMember> result = this.getRoomMembers(data.readString());
				reply.writeNoException();
				// writeTypedList writes -1 for a null list, which createTypedArrayList reads back
				// as null.
				reply.writeTypedList(result);
				return true;
			}
			case TRANSACTION_getRooms: {
				List<String> result = this.getRooms();
				reply.writeNoException();
				reply.writeStringList(result);
				return true;
			}
			case TRANSACTION_invite:
				ok = this.invite(data.readString(), data.readString(), data.readString());
				break;
			case TRANSACTION_inviteFriends:
				// The array is read before roomId, because the Proxy writes it first.
				ok = this.inviteFriends(data.createStringArray(), data.readString());
				break;
			case TRANSACTION_joinRoom:
				// Java evaluates arguments left to right, so the reads follow the write order: two
				// strings, the int, then reason.
				ok = this.joinRoom(data.readString(), data.readString(), data.readInt() != 0, data.readString());
				break;
			case TRANSACTION_kick:
				ok = this.kick(data.readString(), data.readString());
				break;
			case TRANSACTION_leaveRoom:
				ok = this.leaveRoom(data.readString());
				break;
			case TRANSACTION_modifyRoomSubject:
				ok = this.modifyRoomSubject(data.readString(), data.readString());
				break;
			case TRANSACTION_removeMucListener:
				this.removeMucListener(IMultiUserChatWrapperListener.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			case TRANSACTION_sendMessageWithReceipt: {
				Map<String, Object> result = this.sendMessageWithReceipt(data.readString(), data.readString(),
						data.readString(), data.readString());
				reply.writeNoException();
				// A null map is written as -1 and read back as null by readHashMap.
				reply.writeMap(result);
				return true;
			}
			case TRANSACTION_sendMessage__no_use:
				ok = this.sendMessage__no_use(data.readString(), data.readString(), data.readString());
				break;
			case TRANSACTION_sendOnLinePresence:
				this.sendOnLinePresence(data.readString());
				reply.writeNoException();
				return true;
			case TRANSACTION_sendReceipt:
				ok = this.sendReceipt(data.readString(), data.readString(), data.readString());
				break;
			case TRANSACTION_sendReceiptEx:
				ok = this.sendReceiptEx(data.readString(), data.readString(), data.readString(), data.readString());
				break;
			case TRANSACTION_setGroupType:
				ok = this.setGroupType(data.readString(), data.readString());
				break;
			// Only transferAuthority reaches here, since the range check excludes every other
			// code.
			default:
				ok = this.transferAuthority(data.readString(), data.readString(), data.readString());
				break;
			}
			reply.writeNoException();
			// Unboxing is safe here only because every case that breaks out of the switch has
			// assigned ok.
			reply.writeInt(ok ? 1 : 0);
			return true;
		}

		private static class Proxy implements IMultiUserChat {
			/**
			 * Every call passes flags 0, so it is synchronous and blocks until the service
			 * replies.
			 */
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			/** A parcel holding the interface token, followed by the given strings. */
			private static Parcel data(String... args) {
				// obtain takes a parcel from a pool; the token must come first because onTransact
				// enforces it before reading arguments.
				Parcel data = Parcel.obtain();
				data.writeInterfaceToken(DESCRIPTOR);
				for (String arg : args) {
					data.writeString(arg);
				}
				return data;
			}

			/** Makes the call and recycles data; the caller reads and recycles the reply. */
			private Parcel call(int code, Parcel data) throws RemoteException {
				Parcel reply = Parcel.obtain();
				try {
					mRemote.transact(code, data, reply, 0);
					// readException rethrows an exception the service wrote, so service errors
					// reach the caller as exceptions rather than as bad data.
					reply.readException();
					return reply;
				} catch (RemoteException | RuntimeException e) {
					// On failure nobody gets the reply, so it is recycled here before rethrowing.
					reply.recycle();
					throw e;
				} finally {
					data.recycle();
				}
			}

			private boolean callBoolean(int code, Parcel data) throws RemoteException {
				Parcel reply = call(code, data);
				try {
					// Any nonzero int counts as true, matching the 1 or 0 onTransact writes.
					return reply.readInt() != 0;
				} finally {
					reply.recycle();
				}
			}

			private void callVoid(int code, Parcel data) throws RemoteException {
				// Void calls still read the exception header inside call, so errors from the
				// service propagate.
				call(code, data).recycle();
			}

			private Parcel listenerData(IMultiUserChatWrapperListener listener) {
				Parcel data = data();
				// A null listener is sent as a null binder, and the service receives null.
				data.writeStrongBinder(listener != null ? listener.asBinder() : null);
				return data;
			}

			@Override
			public void addMucListener(IMultiUserChatWrapperListener listener) throws RemoteException {
				callVoid(TRANSACTION_addMucListener, listenerData(listener));
			}

			@Override
			public boolean checkServerSupportMucReceipts() throws RemoteException {
				return callBoolean(TRANSACTION_checkServerSupportMucReceipts, data());
			}

			@Override
			public String createRoom() throws RemoteException {
				Parcel reply = call(TRANSACTION_createRoom, data());
				try {
					return reply.readString();
				} finally {
					reply.recycle();
				}
			}

			@Override
			public boolean destroyRoom(String registerId) throws RemoteException {
				return callBoolean(TRANSACTION_destroyRoom, data(registerId));
			}

			@Override
			public RoomInfo getRoomInfo(String registerId) throws RemoteException {
				Parcel reply = call(TRANSACTION_getRoomInfo, data(registerId));
				try {
					// A 0 flag means the service returned null.
					return (reply.readInt() != 0) ? RoomInfo.CREATOR.createFromParcel(reply) : null;
				} finally {
					reply.recycle();
				}
			}

			@Override
			public List<SnGroupMember> getRoomMembers(String registerId) throws RemoteException {
				Parcel reply = call(TRANSACTION_getRoomMembers, data(registerId));
				try {
					return reply.createTypedArrayList(SnGroupMember.CREATOR);
				} finally {
					reply.recycle();
				}
			}

			@Override
			public List<String> getRooms() throws RemoteException {
				Parcel reply = call(TRANSACTION_getRooms, data());
				try {
					return reply.createStringArrayList();
				} finally {
					reply.recycle();
				}
			}

			@Override
			public boolean invite(String friendJid, String roomId, String reason) throws RemoteException {
				return callBoolean(TRANSACTION_invite, data(friendJid, roomId, reason));
			}

			@Override
			public boolean inviteFriends(String[] friendJid, String roomId) throws RemoteException {
				Parcel data = data();
				// Array first, then roomId, the order onTransact reads them in.
				data.writeStringArray(friendJid);
				data.writeString(roomId);
				return callBoolean(TRANSACTION_inviteFriends, data);
			}

			@Override
			public boolean joinRoom(String roomId, String nicknames, boolean hasJoin, String reason)
					throws RemoteException {
				Parcel data = data(roomId, nicknames);
				// The boolean goes between the two string groups as an int.
				data.writeInt(hasJoin ? 1 : 0);
				data.writeString(reason);
				return callBoolean(TRANSACTION_joinRoom, data);
			}

			@Override
			public boolean kick(String roomId, String user) throws RemoteException {
				return callBoolean(TRANSACTION_kick, data(roomId, user));
			}

			@Override
			public boolean leaveRoom(String roomId) throws RemoteException {
				return callBoolean(TRANSACTION_leaveRoom, data(roomId));
			}

			@Override
			public boolean modifyRoomSubject(String subject, String roomId) throws RemoteException {
				return callBoolean(TRANSACTION_modifyRoomSubject, data(subject, roomId));
			}

			@Override
			public void removeMucListener(IMultiUserChatWrapperListener listener) throws RemoteException {
				callVoid(TRANSACTION_removeMucListener, listenerData(listener));
			}

			@SuppressWarnings("unchecked")
			@Override
			public Map<String, Object> sendMessageWithReceipt(String roomId, String msgBody, String nickName,
					String pktID) throws RemoteException {
				Parcel reply = call(TRANSACTION_sendMessageWithReceipt, data(roomId, msgBody, nickName, pktID));
				try {
					// Map values are unparceled with the Proxy's class loader, so any Parcelable
					// value must be loadable by it.
					return reply.readHashMap(getClass().getClassLoader());
				} finally {
					reply.recycle();
				}
			}

			@Override
			public boolean sendMessage__no_use(String roomId, String msgBody, String nickName) throws RemoteException {
				return callBoolean(TRANSACTION_sendMessage__no_use, data(roomId, msgBody, nickName));
			}

			@Override
			public void sendOnLinePresence(String roomId) throws RemoteException {
				callVoid(TRANSACTION_sendOnLinePresence, data(roomId));
			}

			@Override
			public boolean sendReceipt(String roomId, String pktId, String nickName) throws RemoteException {
				return callBoolean(TRANSACTION_sendReceipt, data(roomId, pktId, nickName));
			}

			@Override
			public boolean sendReceiptEx(String roomId, String pktId, String nickName, String value)
					throws RemoteException {
				return callBoolean(TRANSACTION_sendReceiptEx, data(roomId, pktId, nickName, value));
			}

			@Override
			public boolean setGroupType(String roomId, String type) throws RemoteException {
				return callBoolean(TRANSACTION_setGroupType, data(roomId, type));
			}

			@Override
			public boolean transferAuthority(String roomJid, String jid, String photoUrl) throws RemoteException {
				return callBoolean(TRANSACTION_transferAuthority, data(roomJid, jid, photoUrl));
			}
		}
	}
}
