/*
 * Sends a pubsub subscribe for the node named by the account passed to the constructor and parses
 * the reply's subscription element. The Provider walks parser events until the closing pubsub tag
 * and keeps the node attribute of the subscription it saw.
 */
package com.mivaro.imengine.packet;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 订阅公众号IQ: a pubsub subscribe to the account's node; the reply's subscription names the node.
 */
public class PublicAccountSubscribeIQ extends IQ {
    public static final String NAMESPACE = "http://jabber.org/protocol/pubsub";
    public static final String ELEMENT = "pubsub";

    /**
     * Set once in the constructor and written verbatim as the subscribe element's node attribute.
     */
    private final String paJid;

    public PublicAccountSubscribeIQ(final String paAccount) {
        paJid = paAccount;
    }

    @Override
    public String getChildElementXML() {
        final StringBuilder buf = new StringBuilder();
        buf.append("<").append(ELEMENT).append(" xmlns='").append(NAMESPACE).append("' >");
        buf.append("<subscribe node='").append(paJid).append("' />");
        buf.append("</").append(ELEMENT).append(">");
        return buf.toString();
    }

    public static class Result extends IQ {
        private String node;

        /** The node of the subscription in the reply, null when it has none. */
        public String getNode() {
            return node;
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
                if (eventType == XmlPullParser.START_TAG && "subscription".equals(parser.getName())) {
                    // With more than one subscription element the last one's node is kept, and a
                    // subscription without a node attribute sets null.
                    result.node = parser.getAttributeValue("", "node");
                } else if (eventType == XmlPullParser.END_TAG && ELEMENT.equals(parser.getName())) {
                    // Parsing ends at the close of the pubsub element, so the result holds only
                    // what came inside it.
                    return result;
                }
            }
        }
    }
}
