/*
 * Holds the title and appkey carried by an inform element in a message. The Provider reads both
 * attributes from the current start tag, using the empty namespace, without moving the parser. It
 * wraps them in a new instance that callers read through the getters.
 */
package com.mivaro.imengine.packet;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/***
 * 消息中的 <inform xmlns="urn:xmpp:inform" title="标题" appkey="..."/> 扩展
 */
public class NoticeMessageExtension implements PacketExtension{
	public static final String ELEMENT = "inform";
	public static final String NAMESPACE = "urn:xmpp:inform";
	private String title;
	private String appkey;

	public NoticeMessageExtension(String title,String appkey){
		this.title=title;
		this.appkey=appkey;
	}
	
	
	public String getAppkey() {
		return appkey;
	}


	@Override
	public String getElementName() {
		return ELEMENT;
	}

	@Override
	public String getNamespace() {
		return NAMESPACE;
	}

	public String getTitle() {
		return title;
	}
	
	/**
	 * Writes the same appkey field that getAppkey returns; the setters let a caller replace either
	 * value after parsing.
	 */
	public void setAppKkey(String appKkey){
		this.appkey=appKkey;
	}
	public void setTitle(String title){
		this.title=title;
	}
	@Override
	public String toXML() {
		return null;
	}

	public static class Provider implements PacketExtensionProvider {

		@Override
		public PacketExtension parseExtension(XmlPullParser parser) {	
			// XmlPullParser returns null for an absent attribute, so title or appkey may be null.
			String title = parser.getAttributeValue("", "title");
			String appkey = parser.getAttributeValue("", "appkey");
			return new NoticeMessageExtension(title,appkey);
		}
		
	}
	
}
