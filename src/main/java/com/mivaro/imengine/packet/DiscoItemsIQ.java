/*
 * Builds a disco#items query and parses the reply into a map from item jid to item name. The
 * Provider walks parser events until the closing query tag, putting one entry in the map per item
 * element it meets.
 */
package com.mivaro.imengine.packet;

import java.util.HashMap;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Service discovery items query; the reply gives each item's jid and name.
 */
public class DiscoItemsIQ extends IQ {
	public static final String NAMESPACE = "http://jabber.org/protocol/disco#items";

	@Override
	public String getChildElementXML() {
		return "<query xmlns='" + NAMESPACE + "'/>";
	}

	public static class Result extends IQ {
		private final HashMap<String, String> mItems = new HashMap<String, String>();

		/** Item jid to item name ("" for an item without a name). */
		public HashMap<String, String> getItems() {
			return mItems;
		}

		@Override
		public String getChildElementXML() {
			return null;
		}
	}

	public static class Provider implements IQProvider {
		@Override
		public IQ parseIQ(XmlPullParser parser) throws Exception {
			Result result = new Result();
			while (true) {
				int eventType = parser.next();
				if (eventType == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
					String name = parser.getAttributeValue("", "name");
					// A missing name becomes "". An item that repeats an earlier jid replaces that
					// entry's name, so the last one wins, and an item without a jid is stored
					// under a null key.
					result.mItems.put(parser.getAttributeValue("", "jid"), name == null ? "" : name);
				} else if (eventType == XmlPullParser.END_TAG && "query".equals(parser.getName())) {
					return result;
				}
			}
		}
	}
}
