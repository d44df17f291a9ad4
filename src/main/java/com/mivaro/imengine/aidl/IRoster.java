/*
 * Defines a one-call Binder interface that asks the engine for a jid's presence as a platform bit
 * mask. A caller turns an IBinder into an IRoster with Stub.asInterface. Across processes this
 * yields a Proxy, which writes the interface token and the jid into a parcel and sends the call.
 * The engine-side Stub.onTransact checks the token, reads the jid in the same order and writes
 * back the int.
 */
package com.mivaro.imengine.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the engine's roster.
 */
public interface IRoster extends IInterface {
	/** Bit mask of the platforms the user is online on: 1 pc, 2 android, 4 ios; 0 offline. */
	public int getPresenseStatus(String jid) throws RemoteException;

	public static abstract class Stub extends Binder implements IRoster {
		private static final String DESCRIPTOR = "com.mivaro.imengine.aidl.IRoster";

		/**
		 * Proxy and Stub both use this code, so the two sides must agree on it.
		 */
		static final int TRANSACTION_getPresenseStatus = IBinder.FIRST_CALL_TRANSACTION + 0;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A null binder gives null, and a caller in the same process gets the local object itself,
		 * so its calls skip parceling.
		 */
		public static IRoster asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
			if (iface != null && iface instanceof IRoster) {
				return (IRoster) iface;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;

			case TRANSACTION_getPresenseStatus:
				// Rejects a parcel whose interface token isn't DESCRIPTOR before the jid is read.
				data.enforceInterface(DESCRIPTOR);
				int result = this.getPresenseStatus(data.readString());
				reply.writeNoException();
				// The mask goes back as one int, for example 5 for pc plus ios (1 | 4).
				reply.writeInt(result);
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IRoster {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public int getPresenseStatus(String jid) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(jid);
					mRemote.transact(TRANSACTION_getPresenseStatus, data, reply, 0);
					// Rethrows an exception written by the Stub side, so the int is read only
					// after a normal reply.
					reply.readException();
					return reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
