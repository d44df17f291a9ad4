/*
 * Requests a unique room name by sending an empty unique element in the MUC unique namespace.
 * `Provider` reads the text of the reply's unique element into a `Result`. `Result` also copies
 * that name into a static field shared by every `Result`, so the latest name can be read without
 * holding the packet.
 */
package com.mivaro.imengine.packet;

import android.util.Log;

import java.io.IOException;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 群主申请一个房间
 */
public class ApplyForRoomPacket extends IQ {
    public static final String NAMESPACE = "http://jabber.org/protocol/muc#unique";

    public String getChildElementXML() {

        StringBuilder buf = new StringBuilder();
        buf.append("<unique xmlns='").append(NAMESPACE).append("'/>");
        return buf.toString();
    }

    public class ApplyForRoomPacketExtension implements PacketExtension {

        private String roomJid;

        /**
         * Constructs a new ApplyForRoomPacketExtension.
         */
        public ApplyForRoomPacketExtension() {
        }

        public String getElementName() {
            return "unique";
        }

        public String getNamespace() {
            return NAMESPACE;

        }

        public String getRoomJid() {
            return roomJid;

        }

        public String toXML() {
            return null;
        }
    }

    static public class Result extends IQ {
        /**
         * Static field, so every Result shares one value. Constructing a Result or calling
         * setJidNode overwrites it; getJidNode returns this Result's own value.
         */
        public static String mJidNode;

        private String jidNode;

        public Result(String roomName) {
            mJidNode = roomName;
            this.jidNode = roomName;
        }

        public String getChildElementXML() {
            return null;
        }

        public String getJidNode() {
            return this.jidNode;

        }

        public void setJidNode(String jidNode) {
            mJidNode = jidNode;
            this.jidNode = jidNode;
        }
    }

    static public class Provider implements IQProvider {

        private final String tag;

        public Provider() {
            tag = "ApplyForCreateRoomPacket.Provider";
        }

        public IQ parseIQ(final XmlPullParser parser) throws IOException,
                XmlPullParserException {
            // Constructing with `null` clears the shared `mJidNode` at the start of every parse. A
            // reply without a name therefore leaves it `null` rather than holding an earlier
            // room's name.
            ApplyForRoomPacket.Result result = new ApplyForRoomPacket.Result(null);
            boolean done = false;
            while (!done) {
                // Checks the current event before advancing, so the first pass sees the element
                // the parser is on when `parseIQ` starts, normally the unique start tag itself.
                int eventType = parser.getEventType();
                if (eventType == XmlPullParser.START_TAG
                        && parser.getName().equals("unique")) {
                    // `nextText` returns the element's text and leaves the parser on its end tag;
                    // for example, a unique element containing room42 gives "room42". An empty
                    // element gives "".
                    String nodename = parser.nextText();
                    result.setJidNode(nodename);
                    Log.d(tag, "ParseIQ jid node ="
                            + nodename);
                    break;
                }
                if (eventType == XmlPullParser.END_TAG
                        && parser.getName().equals("unique")) {
                    //未正确返回roomName，退出循环
                    break;
                }
                parser.next();
            }

            return result;
        }

    }

}
