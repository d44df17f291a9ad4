/*
 * Asks for a room's configuration with an empty query in the MUC owner namespace. `Provider` reads
 * the reply only to move past it: everything up to the closing query tag is discarded, and an
 * empty `Result` is returned.
 */
package com.mivaro.imengine.packet;

import java.io.IOException;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ApplyForConfigPacket extends IQ {

    public static final String NAMESPACE = "http://jabber.org/protocol/muc#owner";

    @Override
    public String getChildElementXML() {

        StringBuilder buf = new StringBuilder();
        buf.append("<query xmlns='").append(NAMESPACE).append("'/>");
        return buf.toString();
    }

    public static class Provider implements IQProvider {

        @Override
        public IQ parseIQ(final XmlPullParser parser) throws IOException, XmlPullParserException {
            boolean done = false;
            // Nested content such as form fields is read past and dropped, so the caller gets no
            // configuration data from the reply.
            while (!done) {
                int eventType = parser.next();
                // 结束标签完全符合
                if (eventType == XmlPullParser.END_TAG && parser.getName().equals("query")) {
                    done = true;
                }
            }
            return new Result();
        }

    }

    /**
     * 申请配置返回的结果
     */
    static public class Result extends IQ {

        public Result() {
        }

        /**
         * Returning `null` means a `Result` adds no child element when serialized.
         */
        public String getChildElementXML() {
            return null;
        }

    }

}
