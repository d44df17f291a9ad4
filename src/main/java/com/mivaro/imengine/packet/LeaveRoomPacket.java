/*
 * Builds a multi-user chat admin query that sets the given nickname's role to none with an empty
 * reason. The constructor stores only the nickname. getChildElementXML logs the finished XML
 * before returning it.
 */
package com.mivaro.imengine.packet;

import android.util.Log;

import org.jivesoftware.smack.packet.IQ;

public class LeaveRoomPacket extends IQ {

    public final static String NAMESPACE = "http://jabber.org/protocol/muc#admin";

    private final String tag = "LeaveRoomPacket";

    private final String mNickName;

    public LeaveRoomPacket(final String nickName, final String nonce) {
        mNickName = nickName;
    }

    @Override
    public String getChildElementXML() {

        final StringBuilder buf = new StringBuilder();
        buf.append("<query xmlns=\"").append(NAMESPACE).append("\">");
        buf.append("<item nick=\"").append(mNickName).append("\" role=\"none\">");
        buf.append("<reason></reason></item>");
        buf.append("</query>");

        String xmlStrng = buf.toString();
        Log.d(tag, "XML is: " + xmlStrng);
        return xmlStrng;
    }

}
