/*
 * Declares a Binder interface with no calls, so a listener is handled purely as a binder. The Stub
 * keeps Binder's default onTransact, and asInterface wraps a remote binder in an object whose
 * asBinder returns it.
 */
package com.mivaro.imengine.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder interface of a connection listener registered with the engine; it carries no calls.
 */
public interface IXMPPConnectionWrapperListener extends IInterface {

	public static abstract class Stub extends Binder implements IXMPPConnectionWrapperListener {
		private static final String DESCRIPTOR = "com.mivaro.imengine.aidl.IXMPPConnectionWrapperListener";

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IXMPPConnectionWrapperListener asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
			if (iface != null && iface instanceof IXMPPConnectionWrapperListener) {
				return (IXMPPConnectionWrapperListener) iface;
			}
			// There are no calls to forward, so a remote binder gets a bare wrapper rather than a
			// Proxy class.
			final IBinder remote = obj;
			return new IXMPPConnectionWrapperListener() {
				@Override
				public IBinder asBinder() {
					return remote;
				}
			};
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
