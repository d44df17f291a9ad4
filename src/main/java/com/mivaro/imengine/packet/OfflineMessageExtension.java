/*
 * Carries the stamp attribute of a jabber:x:delay x element on a message. The Provider reads stamp
 * from the current start tag without moving the parser and wraps it in a new instance.
 */
package com.mivaro.imengine.packet;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/***
 * 管道离线消息，消息体结构 <x xmlns='jabber:x:delay' stamp='...'/>
 */
public class OfflineMessageExtension implements PacketExtension {

	private String stamp;

	/**
	 * Package-private so instances come from the Provider. The stamp is null when the attribute is
	 * absent.
	 */
	OfflineMessageExtension(String stamp) {
		this.stamp = stamp;
	}

	@Override
	public String getElementName() {
		return "x";
	}

	@Override
	public String getNamespace() {
		return "jabber:x:delay";
	}

	public String getStamp() {
		return stamp;
	}

	public void setStamp(String stamp) {
		this.stamp = stamp;
	}

	@Override
	public String toXML() {
		return null;
	}

	public static class Provider implements PacketExtensionProvider {
		@Override
		public PacketExtension parseExtension(XmlPullParser parser) {
			String stamp = parser.getAttributeValue("", "stamp");
			return new OfflineMessageExtension(stamp);
		}
	}
}
