/*
 * Binder handed to bound clients; it lazily fetches the service's shared connection wrapper on
 * first use.
 */
package com.mivaro.imengine;

import android.util.Log;

import com.mivaro.imengine.aidl.IXmppConnectionWrapper;
import com.mivaro.imengine.aidl.IXmppEngine.Stub;

public class XmppEngine extends Stub {
    private final String tag = "XmppEngine";
    private final XMPPService service;
	private XmppConnectionWrapper mConnexion;

	public XmppEngine(final XMPPService service) {
		super();
		this.service=service;
	}
	/**
	 * Because createConnection returns any existing wrapper, this cache and the service always
	 * refer to one connection.
	 */
	private void initConnection(){
		if(mConnexion==null){
			mConnexion = service.createConnection();
		}
	}
	@Override
	public void disconnect() {
		initConnection();
		Log.d(tag, "disconnect");
		mConnexion.disconnect();
	}
	@Override
	public IXmppConnectionWrapper getConnection() {
		initConnection();
		return mConnexion;
	}
}
