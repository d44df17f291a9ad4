/*
 * Builds a muc#admin request that hands a group's owner role to another member. It is a single
 * query holding one item with action transfer, the new owner's jid and nickname as escaped
 * attributes, and an empty reason element.
 */
package com.mivaro.imengine.packet;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/** 切换群主 */
public class SnAuthority extends IQ {

    public static final String NAMESPACE = "http://jabber.org/protocol/muc#admin";


    private String mNewOwnerJid;

    private String mNewOwnerName;

    public SnAuthority(final String newOwnerJid, final String newOwnerName) {
        this.mNewOwnerJid = newOwnerJid;
        this.mNewOwnerName = newOwnerName;
    }

    @Override
    public String getChildElementXML() {

        // The item tag stays open so that the reason child appended on the next line is nested
        // inside it before the item closes.
        final String json = "<item action='transfer' jid='" + StringUtils.escapeForXML(mNewOwnerJid) + "' nickname='"
                + StringUtils.escapeForXML(mNewOwnerName) + "'>";
        return "<query xmlns='" + NAMESPACE + "'>" + json + "<reason></reason></item></query>";
    }

}
