/*
 * Asks the pubsub service for unread counts with an empty unread element and parses the reply into
 * a map from node to count. The Provider reads parser events until the closing pubsub tag, putting
 * one entry in the map per item element.
 */
package com.mivaro.imengine.packet;

import java.util.HashMap;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 公众号未读数IQ: asks for the unread message count of each subscribed account node.
 */
public class PublicAccountUnreadCountIQ extends IQ {
    public static final String NAMESPACE = "http://jabber.org/protocol/pubsub";
    public static final String ELEMENT = "pubsub";

    @Override
    public String getChildElementXML() {
        return "<" + ELEMENT + " xmlns='" + NAMESPACE + "' ><unread /></" + ELEMENT + ">";
    }

    public static class Result extends IQ {
        private final HashMap<String, Integer> items = new HashMap<String, Integer>();

        /** Node to unread count. */
        public HashMap<String, Integer> getItems() {
            return items;
        }

        @Override
        public String getChildElementXML() {
            return null;
        }
    }

    public static class Provider implements IQProvider {
        @Override
        public IQ parseIQ(final XmlPullParser parser) throws Exception {
            final Result result = new Result();
            while (true) {
                final int eventType = parser.next();
                if (eventType == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
                    // A repeated node keeps the later count. The count must be a decimal int: a
                    // missing or non-numeric one throws NumberFormatException out of parseIQ, and
                    // the map built so far is not returned.
                    result.items.put(parser.getAttributeValue("", "node"),
                            Integer.valueOf(parser.getAttributeValue("", "count")));
                } else if (eventType == XmlPullParser.END_TAG && ELEMENT.equals(parser.getName())) {
                    return result;
                }
            }
        }
    }
}
