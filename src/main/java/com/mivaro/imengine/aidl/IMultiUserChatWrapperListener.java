/*
 * Binder contract for group-chat event callbacks sent to a listener that is registered through
 * IMultiUserChat, whose Stub turns the registered binder into this type. The Proxy side encodes
 * each event, and the Stub, extended by the listener, decodes it and calls the matching method.
 * Every method is void, so onTransact writes only an empty reply, yet each call still blocks the
 * sender until the listener returns. The argument order in Proxy.call must match the reads in
 * onTransact.
 */
package com.mivaro.imengine.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of a group-chat event listener registered with the engine's IMultiUserChat.
 */
public interface IMultiUserChatWrapperListener extends IInterface {
	public void onCreatorTranfered(String jid) throws RemoteException;

	public void onInvited(String roomJid, String inviter) throws RemoteException;

	/**
	 * defaultPhoto is the only non-string argument and travels as an int in sixth position.
	 */
	public void onMemberJoined(String roomJid, String userJID, String userName, String inviter,
			String inviterName, boolean defaultPhoto, String remoteUrl) throws RemoteException;

	public void onMemberLeft(String roomJid, String leavedJid, String owner, String ownerFullName)
			throws RemoteException;

	public void onMemberTranfered(String roomJid, String newOwnerJid) throws RemoteException;

	public void onRoomDestroyed(String roomJId) throws RemoteException;

	public void onSubjectUpdated(String subject, String jid, String roomJId) throws RemoteException;

	public void onUserJoined(String roomJid) throws RemoteException;

	public void onUserKicked(String roomJid, String reason) throws RemoteException;

	public void onUserLeft(String roomJid) throws RemoteException;

	public static abstract class Stub extends Binder implements IMultiUserChatWrapperListener {
		/**
		 * Checked by enforceInterface against the token each Proxy call writes; both must match.
		 */
		private static final String DESCRIPTOR = "com.mivaro.imengine.aidl.IMultiUserChatWrapperListener";

		/**
		 * Codes are contiguous, and onTransact's range check uses the first and the last, so new
		 * codes must fall between them or the bounds must move.
		 */
		static final int TRANSACTION_onCreatorTranfered = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_onInvited = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_onMemberJoined = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_onMemberLeft = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_onMemberTranfered = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_onRoomDestroyed = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_onSubjectUpdated = IBinder.FIRST_CALL_TRANSACTION + 6;
		static final int TRANSACTION_onUserJoined = IBinder.FIRST_CALL_TRANSACTION + 7;
		static final int TRANSACTION_onUserKicked = IBinder.FIRST_CALL_TRANSACTION + 8;
		static final int TRANSACTION_onUserLeft = IBinder.FIRST_CALL_TRANSACTION + 9;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Same lookup as IMultiUserChat.Stub: the local object in the same process, a Proxy
		 * otherwise, and null for a null binder.
		 */
		public static IMultiUserChatWrapperListener asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
			if (iface != null && iface instanceof IMultiUserChatWrapperListener) {
				return (IMultiUserChatWrapperListener) iface;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code == INTERFACE_TRANSACTION) {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			// Codes outside the range go to Binder's default handling.
			if (code < TRANSACTION_onCreatorTranfered || code > TRANSACTION_onUserLeft) {
				return super.onTransact(code, data, reply, flags);
			}
			data.enforceInterface(DESCRIPTOR);
			switch (code) {
			case TRANSACTION_onCreatorTranfered:
				this.onCreatorTranfered(data.readString());
				break;
			case TRANSACTION_onInvited:
				this.onInvited(data.readString(), data.readString());
				break;
			case TRANSACTION_onMemberJoined:
				// Reads five strings, then the int as the boolean, then remoteUrl, matching the
				// order call writes them in.
				this.onMemberJoined(data.readString(), data.readString(), data.readString(), data.readString(),
						data.readString(), data.readInt() != 0, data.readString());
				break;
			case TRANSACTION_onMemberLeft:
				this.onMemberLeft(data.readString(), data.readString(), data.readString(), data.readString());
				break;
			case TRANSACTION_onMemberTranfered:
				this.onMemberTranfered(data.readString(), data.readString());
				break;
			case TRANSACTION_onRoomDestroyed:
				this.onRoomDestroyed(data.readString());
				break;
			case TRANSACTION_onSubjectUpdated:
				this.onSubjectUpdated(data.readString(), data.readString(), data.readString());
				break;
			case TRANSACTION_onUserJoined:
				this.onUserJoined(data.readString());
				break;
			case TRANSACTION_onUserKicked:
				this.onUserKicked(data.readString(), data.readString());
				break;
			default:
				// Only onUserLeft reaches here after the range check.
				this.onUserLeft(data.readString());
				break;
			}
			// There are no return values; the reply carries only the exception header, which the
			// Proxy reads.
			reply.writeNoException();
			return true;
		}

		private static class Proxy implements IMultiUserChatWrapperListener {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			/** Writes the interface token and the string arguments, then makes the call. */
			private void call(int code, Object... args) throws RemoteException {
				// Both parcels come from the pool and are recycled in finally, even if transact
				// throws.
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					for (Object arg : args) {
						// Booleans go as 1 or 0 and every other argument is cast to String, so
						// each argument must be a String, a Boolean or null, or a
						// ClassCastException is thrown.
						if (arg instanceof Boolean) {
							data.writeInt(((Boolean) arg) ? 1 : 0);
						} else {
							// A null argument is not a Boolean, so it casts to a null String and
							// is written as a null string.
							data.writeString((String) arg);
						}
					}
					// Flags 0 make this synchronous, so the calling thread waits until the
					// listener's method has finished.
					mRemote.transact(code, data, reply, 0);
					// Rethrows any exception that the listener's onTransact wrote into the reply.
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void onCreatorTranfered(String jid) throws RemoteException {
				call(TRANSACTION_onCreatorTranfered, jid);
			}

			@Override
			public void onInvited(String roomJid, String inviter) throws RemoteException {
				call(TRANSACTION_onInvited, roomJid, inviter);
			}

			@Override
			public void onMemberJoined(String roomJid, String userJID, String userName, String inviter,
					String inviterName, boolean defaultPhoto, String remoteUrl) throws RemoteException {
				// defaultPhoto autoboxes to Boolean, which call writes as an int in sixth
				// position.
				call(TRANSACTION_onMemberJoined, roomJid, userJID, userName, inviter, inviterName, defaultPhoto, remoteUrl);
			}

			@Override
			public void onMemberLeft(String roomJid, String leavedJid, String owner, String ownerFullName)
					throws RemoteException {
				call(TRANSACTION_onMemberLeft, roomJid, leavedJid, owner, ownerFullName);
			}

			@Override
			public void onMemberTranfered(String roomJid, String newOwnerJid) throws RemoteException {
				call(TRANSACTION_onMemberTranfered, roomJid, newOwnerJid);
			}

			@Override
			public void onRoomDestroyed(String roomJId) throws RemoteException {
				call(TRANSACTION_onRoomDestroyed, roomJId);
			}

			@Override
			public void onSubjectUpdated(String subject, String jid, String roomJId) throws RemoteException {
				call(TRANSACTION_onSubjectUpdated, subject, jid, roomJId);
			}

			@Override
			public void onUserJoined(String roomJid) throws RemoteException {
				call(TRANSACTION_onUserJoined, roomJid);
			}

			@Override
			public void onUserKicked(String roomJid, String reason) throws RemoteException {
				call(TRANSACTION_onUserKicked, roomJid, reason);
			}

			@Override
			public void onUserLeft(String roomJid) throws RemoteException {
				call(TRANSACTION_onUserLeft, roomJid);
			}
		}
	}
}
