/*
 * Static JID and XML helpers that pass each call straight to Smack's StringUtils method of the
 * same name. Only parseName adds a guard of its own, before Smack sees the value.
 */
package com.mivaro.imengine.util;

/**
 * JID and XML string helpers; Smack's {@link org.jivesoftware.smack.util.StringUtils} does the work.
 */
public class StringUtils {

    /**
     * The user name of a JID: "alice" of "alice@host/res". A value with no "@" (a topic id, a bare
     * user id) is kept as it is.
     */
    public static String parseName(String jid) {
        // A null comes back as null, and an id such as "topic42" with no "@" comes back whole
        // instead of being passed to Smack.
        if (jid == null || jid.indexOf('@') < 0) {
            return jid;
        }
        return org.jivesoftware.smack.util.StringUtils.parseName(jid);
    }

    /** The JID without its resource: "alice@host" of "alice@host/res". */
    public static String parseBareAddress(String jid) {
        return org.jivesoftware.smack.util.StringUtils.parseBareAddress(jid);
    }

    /** The server of a JID: "host" of "alice@host/res". */
    public static String parseServer(String jid) {
        return org.jivesoftware.smack.util.StringUtils.parseServer(jid);
    }

    public static String escapeForXML(String text) {
        return org.jivesoftware.smack.util.StringUtils.escapeForXML(text);
    }
}
