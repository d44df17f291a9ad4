/*
 * Exposes disconnect and getConnection as Binder calls. Stub.asInterface hands back the Stub
 * itself when the binder is local and otherwise wraps it in IXmppEngineProxy, which writes each
 * call into a Parcel that Stub.onTransact dispatches by transaction code to the service's
 * implementation.
 */
package com.mivaro.imengine.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IXmppEngine extends IInterface {
	public void disconnect() throws RemoteException;

	public IXmppConnectionWrapper getConnection() throws RemoteException;

	public static abstract class Stub extends Binder implements IXmppEngine {
		private static final String DESCRIPTOR = "com.mivaro.imengine.aidl.IXmppEngine";

		/**
		 * The proxy sends these same codes, so both sides must be renumbered together or calls
		 * reach the wrong method.
		 */
		static final int TRANSACTION_getConnection = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_disconnect = IBinder.FIRST_CALL_TRANSACTION + 1;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IXmppEngine asInterface(IBinder obj) {
			if (obj == null) {
				return null;

			} else {
				IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
				if (iface != null && iface instanceof IXmppEngine) {
					return (IXmppEngine) iface;

				} else {
					return new IXmppEngineProxy(obj);
				}
			}
		}

		// base Binder functions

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

			case TRANSACTION_getConnection:
				// Rejects parcels whose interface token is not this descriptor, which the proxy
				// writes first.
				data.enforceInterface(DESCRIPTOR);
				IXmppConnectionWrapper result = this.getConnection();
				reply.writeNoException();
				// A null connection travels as a null binder.
				reply.writeStrongBinder((null == result) ? null : result.asBinder());
				return true;

			case TRANSACTION_disconnect:
				data.enforceInterface(DESCRIPTOR);
				this.disconnect();
				reply.writeNoException();
				return true;
			}

			// Codes not handled here fall back to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}
	}
}
