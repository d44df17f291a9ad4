/*
 * Builds an owner query that submits a jabber:x:data form with three fixed fields. Persistent room
 * is set to 1, maximum users to 500, and the muc#subject_stratery boolean to 1. No field varies
 * per instance, so every send submits the same configuration.
 */
package com.mivaro.imengine.packet;

import org.jivesoftware.smack.packet.IQ;

public class MucConfigPacket extends IQ {
    public final static String NAMESPACE = "http://jabber.org/protocol/muc#owner";

    @Override
    public String getChildElementXML() {

        final StringBuilder buf = new StringBuilder();
        buf.append("<query xmlns=").append("'").append(NAMESPACE).append("'").append(">");
        buf.append("<x xmlns=\"jabber:x:data\" type=\"submit\">");
        buf.append("<field var=\"muc#roomconfig_persistentroom\" type=\"boolean\"><value>1</value></field>");
        buf.append("<field var=\"muc#roomconfig_maxusers\" type=\"list-single\"><value>500</value></field>");
        buf.append("<field var=\"muc#subject_stratery\" type=\"boolean\"><value>1</value></field>");
        buf.append("</x>");
        buf.append("</query>");

        return buf.toString();
    }
}
