/*
 * Logs every ping stanza matched by its PingExtension type filter; it sends no reply and keeps no
 * state.
 */
package com.mivaro.imengine;

import android.util.Log;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

class PingListener implements PacketListener {
	final XmppConnectionWrapper wrapper;

	PingListener(XmppConnectionWrapper wrapper) {
		this.wrapper = wrapper;
	}

	public void processPacket(Packet packet) {
		Log.d("XmppConnectionWrapper", "receive ping");
	}
}
