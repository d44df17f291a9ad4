/*
 * Builds a pubsub request that unsubscribes from the node named by the public account passed to
 * the constructor. It also defines a Provider that answers any response with an empty Result
 * without reading the parser.
 */
package com.mivaro.imengine.packet;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 取消订阅公众号IQ
 */
public class PublicAccountUnsubscribeIQ extends IQ{
    public static final String NAMESPACE = "http://jabber.org/protocol/pubsub";
    public static final String ELEMENT = "pubsub";

    private final String paJid;

    public PublicAccountUnsubscribeIQ(final String paAccount) {
        paJid = paAccount;
    }

    @Override
    public String getChildElementXML() {
        final StringBuilder buf = new StringBuilder();
        buf.append("<").append(ELEMENT).append(" xmlns='").append(NAMESPACE).append("' >");
        // The account string becomes the node attribute directly. For example, the account pa1
        // yields <unsubscribe node='pa1' />.
        buf.append("<unsubscribe node='").append(paJid).append("' />");
        buf.append("</").append(ELEMENT).append(">");
        return buf.toString();
    }

    public static class Result extends IQ {
        @Override
        public String getChildElementXML() {
            return null;
        }
    }

    public static class Provider implements IQProvider {
        private final String TAG = "PublicAccountUnsubscribeIQ.Provider";

        @Override
        public IQ parseIQ(final XmlPullParser parser) {
            // The reply carries no fields, so a new empty Result is enough to pass the response
            // on.
            return new Result();
        }
    }
}
