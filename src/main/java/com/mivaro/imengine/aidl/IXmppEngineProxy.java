/*
 * Client-side half of IXmppEngine: each method fills a pooled Parcel with the interface token,
 * sends it through the remote binder with the matching Stub transaction code, and rethrows any
 * exception the service reported before reading the result.
 */
package com.mivaro.imengine.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class IXmppEngineProxy implements IXmppEngine {
	private IBinder mRemote;

	IXmppEngineProxy(IBinder remote) {
		mRemote = remote;
	}

	@Override
	public IBinder asBinder() {
		return mRemote;
	}

	@Override
	public void disconnect() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();

		try {
			data.writeInterfaceToken(getInterfaceDescriptor());
			mRemote.transact(IXmppEngine.Stub.TRANSACTION_disconnect, data, reply, 0);
			reply.readException();
		} finally {
			// Recycling in finally returns both parcels to the pool even when the transaction
			// throws.
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public IXmppConnectionWrapper getConnection() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		IBinder result;

		try {
			data.writeInterfaceToken(getInterfaceDescriptor());
			mRemote.transact(IXmppEngine.Stub.TRANSACTION_getConnection, data, reply, 0);
			reply.readException();
			result = reply.readStrongBinder();
		} finally {
			reply.recycle();
			data.recycle();
		}

		return IXmppConnectionWrapper.Stub.asInterface(result);
	}

	public String getInterfaceDescriptor() {
		// Must equal Stub's DESCRIPTOR, or enforceInterface on the service side rejects every
		// call.
		return "com.mivaro.imengine.aidl.IXmppEngine";
	}
}
