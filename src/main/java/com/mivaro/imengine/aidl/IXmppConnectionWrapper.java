/*
 * Carries the engine's connection calls across processes. Proxy packs each call's arguments after
 * the interface token, sends them under a numbered transaction and unpacks the reply.
 * Stub.onTransact reads the arguments in the same order, calls the engine's implementation and
 * writes back the result. Booleans travel as ints with 1 for true, while strings, ints, a map, and
 * binders for the roster and group chat objects travel as themselves. Both sides share the
 * TRANSACTION_ codes and the argument order, so a change on one side must be matched on the other.
 */
package com.mivaro.imengine.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * Binder interface of the engine's XMPP connection: login, messages, receipts, ping, public
 * accounts, and the roster and group chat objects.
 */
public interface IXmppConnectionWrapper extends IInterface {
	public void changeStatusOnline() throws RemoteException;

	public boolean disconnect() throws RemoteException;

	public int getErrorCode() throws RemoteException;

	public String getErrorMessage() throws RemoteException;

	public String getIMServerPwd() throws RemoteException;

	public IMultiUserChat getMultiUserChat() throws RemoteException;

	public IRoster getRoster() throws RemoteException;

	public String getUID() throws RemoteException;

	public boolean isAuthentificated() throws RemoteException;

	public boolean loginSync(boolean isFastLogin) throws RemoteException;

	public boolean pingServer() throws RemoteException;

	public boolean sendChatState(String to, boolean isComposing, boolean isSpeaking) throws RemoteException;

	public int sendLottery2014() throws RemoteException;

	public Map<String, Object> sendMessageWithReceipt(String to, String body, String fromUid, String packetId,
			boolean isPaused) throws RemoteException;

	public boolean sendNoAutoReply(String to) throws RemoteException;

	public boolean sendReceipt(String packetID, String to) throws RemoteException;

	public boolean sendReceiptEx(String packetID, String to, String deliverType) throws RemoteException;

	public boolean subscribePublicAccount(String jid) throws RemoteException;

	public boolean unsubscribePublicAccount(String jid) throws RemoteException;

	public static abstract class Stub extends Binder implements IXmppConnectionWrapper {
		private static final String DESCRIPTOR = "com.mivaro.imengine.aidl.IXmppConnectionWrapper";

		/**
		 * Codes run contiguously from FIRST_CALL_TRANSACTION, offsets 0 to 18 in this order. The
		 * range check and the default branch in onTransact rely on this, so a new call must be
		 * appended and the check's upper bound moved to it.
		 */
		static final int TRANSACTION_changeStatusOnline = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_disconnect = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_getErrorCode = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_getErrorMessage = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_getIMServerPwd = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_getMultiUserChat = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_getRoster = IBinder.FIRST_CALL_TRANSACTION + 6;
		static final int TRANSACTION_getUID = IBinder.FIRST_CALL_TRANSACTION + 7;
		static final int TRANSACTION_isAuthentificated = IBinder.FIRST_CALL_TRANSACTION + 8;
		static final int TRANSACTION_loginSync = IBinder.FIRST_CALL_TRANSACTION + 9;
		static final int TRANSACTION_pingServer = IBinder.FIRST_CALL_TRANSACTION + 10;
		static final int TRANSACTION_sendChatState = IBinder.FIRST_CALL_TRANSACTION + 11;
		static final int TRANSACTION_sendLottery2014 = IBinder.FIRST_CALL_TRANSACTION + 12;
		static final int TRANSACTION_sendMessageWithReceipt = IBinder.FIRST_CALL_TRANSACTION + 13;
		static final int TRANSACTION_sendNoAutoReply = IBinder.FIRST_CALL_TRANSACTION + 14;
		static final int TRANSACTION_sendReceipt = IBinder.FIRST_CALL_TRANSACTION + 15;
		static final int TRANSACTION_sendReceiptEx = IBinder.FIRST_CALL_TRANSACTION + 16;
		static final int TRANSACTION_subscribePublicAccount = IBinder.FIRST_CALL_TRANSACTION + 17;
		static final int TRANSACTION_unsubscribePublicAccount = IBinder.FIRST_CALL_TRANSACTION + 18;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns null for a null binder, the local object in the same process, and otherwise a
		 * Proxy over the binder.
		 */
		public static IXmppConnectionWrapper asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
			if (iface != null && iface instanceof IXmppConnectionWrapper) {
				return (IXmppConnectionWrapper) iface;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// Answers the framework's interface query with the descriptor before any token check.
			if (code == INTERFACE_TRANSACTION) {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			// Codes outside the contiguous range go to Binder, so every code past this point has a
			// case below.
			if (code < TRANSACTION_changeStatusOnline || code > TRANSACTION_unsubscribePublicAccount) {
				return super.onTransact(code, data, reply, flags);
			}
			// Rejects a parcel whose interface token isn't DESCRIPTOR before any argument is read.
			data.enforceInterface(DESCRIPTOR);
			// Calls with a boolean result go out as an int, 1 for true.
			Boolean ok = null;
			// Calls that don't return a boolean write their own reply and return. Boolean calls
			// set ok and break to the shared reply at the end.
			switch (code) {
			case TRANSACTION_changeStatusOnline:
				this.changeStatusOnline();
				reply.writeNoException();
				return true;
			case TRANSACTION_disconnect:
				ok = this.disconnect();
				break;
			case TRANSACTION_getErrorCode: {
				int result = this.getErrorCode();
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_getErrorMessage: {
				String result = this.getErrorMessage();
				reply.writeNoException();
				reply.writeString(result);
				return true;
			}
			case TRANSACTION_getIMServerPwd: {
				String result = this.getIMServerPwd();
				reply.writeNoException();
				reply.writeString(result);
				return true;
			}
			case TRANSACTION_getMultiUserChat: {
				IMultiUserChat result = this.getMultiUserChat();
				reply.writeNoException();
				// A null roster or chat object goes back as a null binder, which asInterface on
				// the Proxy side turns into null.
				reply.writeStrongBinder((null == result) ? null : result.asBinder());
				return true;
			}
			case TRANSACTION_getRoster: {
				IRoster result = this.getRoster();
				reply.writeNoException();
				reply.writeStrongBinder((null == result) ? null : result.asBinder());
				return true;
			}
			case TRANSACTION_getUID: {
				String result = this.getUID();
				reply.writeNoException();
				reply.writeString(result);
				return true;
			}
			case TRANSACTION_isAuthentificated:
				ok = this.isAuthentificated();
				break;
			case TRANSACTION_loginSync:
				// Booleans arrive as ints, and any non-zero value counts as true.
				ok = this.loginSync(data.readInt() != 0);
				break;
			case TRANSACTION_pingServer:
				ok = this.pingServer();
				break;
			case TRANSACTION_sendChatState:
				// Arguments are read in the order the Proxy writes them: the string first, then
				// the two flags.
				ok = this.sendChatState(data.readString(), data.readInt() != 0, data.readInt() != 0);
				break;
			case TRANSACTION_sendLottery2014: {
				int result = this.sendLottery2014();
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_sendMessageWithReceipt: {
				// Reads to, body, fromUid and packetId in that order, then the paused flag.
				Map<String, Object> result = this.sendMessageWithReceipt(data.readString(), data.readString(),
						data.readString(), data.readString(), data.readInt() != 0);
				reply.writeNoException();
				// The result map's values must be types Parcel can write, or writeMap throws.
				reply.writeMap(result);
				return true;
			}
			case TRANSACTION_sendNoAutoReply:
				ok = this.sendNoAutoReply(data.readString());
				break;
			case TRANSACTION_sendReceipt:
				ok = this.sendReceipt(data.readString(), data.readString());
				break;
			case TRANSACTION_sendReceiptEx:
				ok = this.sendReceiptEx(data.readString(), data.readString(), data.readString());
				break;
			case TRANSACTION_subscribePublicAccount:
				ok = this.subscribePublicAccount(data.readString());
				break;
			// After the range check and the cases above, only TRANSACTION_unsubscribePublicAccount
			// can reach this branch.
			default:
				ok = this.unsubscribePublicAccount(data.readString());
				break;
			}
			// Every path that reaches here has set ok from a primitive boolean result, so the
			// unboxing below never meets null.
			reply.writeNoException();
			reply.writeInt(ok ? 1 : 0);
			return true;
		}

		private static class Proxy implements IXmppConnectionWrapper {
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
				// With no arguments the parcel holds just the token. Callers that need ints append
				// them after the strings, matching the Stub's read order.
				Parcel data = Parcel.obtain();
				data.writeInterfaceToken(DESCRIPTOR);
				for (String arg : args) {
					data.writeString(arg);
				}
				return data;
			}

			/** Makes the call and recycles data; the caller reads and recycles the reply. */
			private Parcel call(int code, Parcel data) throws RemoteException {
				// Until this returns, the reply belongs to this method. On success the caller must
				// read and recycle it. On a failure it is recycled here and the exception
				// rethrown. data is recycled in every case, so callers must not touch it after the
				// call.
				Parcel reply = Parcel.obtain();
				try {
					mRemote.transact(code, data, reply, 0);
					// Turns an exception written by the Stub into a local throw before any result
					// is read.
					reply.readException();
					return reply;
				} catch (RemoteException | RuntimeException e) {
					reply.recycle();
					throw e;
				} finally {
					data.recycle();
				}
			}

			private boolean callBoolean(int code, Parcel data) throws RemoteException {
				// Any non-zero int from the Stub is true; the Stub itself writes only 1 or 0.
				return callInt(code, data) != 0;
			}

			private int callInt(int code, Parcel data) throws RemoteException {
				Parcel reply = call(code, data);
				try {
					return reply.readInt();
				} finally {
					reply.recycle();
				}
			}

			private String callString(int code) throws RemoteException {
				// These calls take no arguments, so they send a parcel holding only the token.
				Parcel reply = call(code, data());
				try {
					return reply.readString();
				} finally {
					reply.recycle();
				}
			}

			private IBinder callBinder(int code) throws RemoteException {
				Parcel reply = call(code, data());
				try {
					// Returns the raw binder; the public getters wrap it through asInterface.
					return reply.readStrongBinder();
				} finally {
					reply.recycle();
				}
			}

			@Override
			public void changeStatusOnline() throws RemoteException {
				// The reply carries only the exception status, so it is recycled without reading
				// anything.
				call(TRANSACTION_changeStatusOnline, data()).recycle();
			}

			@Override
			public boolean disconnect() throws RemoteException {
				return callBoolean(TRANSACTION_disconnect, data());
			}

			@Override
			public int getErrorCode() throws RemoteException {
				return callInt(TRANSACTION_getErrorCode, data());
			}

			@Override
			public String getErrorMessage() throws RemoteException {
				return callString(TRANSACTION_getErrorMessage);
			}

			@Override
			public String getIMServerPwd() throws RemoteException {
				return callString(TRANSACTION_getIMServerPwd);
			}

			@Override
			public IMultiUserChat getMultiUserChat() throws RemoteException {
				// A null binder from the Stub gives null here, and a binder from the same process
				// gives the engine's local object.
				return IMultiUserChat.Stub.asInterface(callBinder(TRANSACTION_getMultiUserChat));
			}

			@Override
			public IRoster getRoster() throws RemoteException {
				return IRoster.Stub.asInterface(callBinder(TRANSACTION_getRoster));
			}

			@Override
			public String getUID() throws RemoteException {
				return callString(TRANSACTION_getUID);
			}

			@Override
			public boolean isAuthentificated() throws RemoteException {
				return callBoolean(TRANSACTION_isAuthentificated, data());
			}

			@Override
			public boolean loginSync(boolean isFastLogin) throws RemoteException {
				Parcel data = data();
				// Written after the token as the single int the Stub reads for loginSync.
				data.writeInt(isFastLogin ? 1 : 0);
				return callBoolean(TRANSACTION_loginSync, data);
			}

			@Override
			public boolean pingServer() throws RemoteException {
				return callBoolean(TRANSACTION_pingServer, data());
			}

			@Override
			public boolean sendChatState(String to, boolean isComposing, boolean isSpeaking) throws RemoteException {
				// The recipient goes in as a string before the two flags, matching the Stub's
				// readString followed by two readInt calls.
				Parcel data = data(to);
				data.writeInt(isComposing ? 1 : 0);
				data.writeInt(isSpeaking ? 1 : 0);
				return callBoolean(TRANSACTION_sendChatState, data);
			}

			@Override
			public int sendLottery2014() throws RemoteException {
				return callInt(TRANSACTION_sendLottery2014, data());
			}

			@SuppressWarnings("unchecked")
			@Override
			public Map<String, Object> sendMessageWithReceipt(String to, String body, String fromUid, String packetId,
					boolean isPaused) throws RemoteException {
				// Four strings, then the flag. Swapping any two strings would hand the Stub the
				// wrong fields with no error, since all are read as strings.
				Parcel data = data(to, body, fromUid, packetId);
				data.writeInt(isPaused ? 1 : 0);
				Parcel reply = call(TRANSACTION_sendMessageWithReceipt, data);
				try {
					// The class loader is used to rebuild any parcelable or serializable values in
					// the returned map.
					return reply.readHashMap(getClass().getClassLoader());
				} finally {
					reply.recycle();
				}
			}

			@Override
			public boolean sendNoAutoReply(String to) throws RemoteException {
				return callBoolean(TRANSACTION_sendNoAutoReply, data(to));
			}

			@Override
			public boolean sendReceipt(String packetID, String to) throws RemoteException {
				// Packet id comes before recipient, matching the order of the Stub's two
				// readString calls.
				return callBoolean(TRANSACTION_sendReceipt, data(packetID, to));
			}

			@Override
			public boolean sendReceiptEx(String packetID, String to, String deliverType) throws RemoteException {
				return callBoolean(TRANSACTION_sendReceiptEx, data(packetID, to, deliverType));
			}

			@Override
			public boolean subscribePublicAccount(String jid) throws RemoteException {
				return callBoolean(TRANSACTION_subscribePublicAccount, data(jid));
			}

			@Override
			public boolean unsubscribePublicAccount(String jid) throws RemoteException {
				return callBoolean(TRANSACTION_unsubscribePublicAccount, data(jid));
			}
		}
	}
}
