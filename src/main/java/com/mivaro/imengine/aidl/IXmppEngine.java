package com.mivaro.imengine.aidl;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface whose proxy and stub must agree on the descriptor and transaction codes.
 */
public interface IXmppEngine extends IInterface {
	public void disconnect() throws RemoteException;

	public IXmppConnectionWrapper getConnection() throws RemoteException;
}
