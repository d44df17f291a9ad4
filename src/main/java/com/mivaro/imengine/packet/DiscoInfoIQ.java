/*
 * Builds a disco#info query with an empty query element and parses the reply into a list of
 * feature names. The Provider reads parser events until the closing query tag, adding each
 * feature's var attribute in document order.
 */
package com.mivaro.imengine.packet;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Service discovery info query; the reply gives the entity's features.
 */
public class DiscoInfoIQ extends IQ {
	public static final String NAMESPACE = "http://jabber.org/protocol/disco#info";

	@Override
	public String getChildElementXML() {
		return "<query xmlns='" + NAMESPACE + "'/>";
	}

	public static class Result extends IQ {
		private final ArrayList<String> mFeatures = new ArrayList<String>();

		public ArrayList<String> getFeatures() {
			return mFeatures;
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
				if (eventType == XmlPullParser.START_TAG && "feature".equals(parser.getName())) {
					// A feature without var adds null, and repeated features are all kept, since
					// nothing here removes duplicates.
					result.mFeatures.add(parser.getAttributeValue("", "var"));
				} else if (eventType == XmlPullParser.END_TAG && "query".equals(parser.getName())) {
					return result;
				}
			}
		}
	}
}
