/*
 * Supplies the text for the app's own QR codes. The user card is simply the current user's jid,
 * unchanged.
 */
package com.mivaro.snmessenger.quickresponsecode.sn;

import com.mivaro.snmessenger.util.UserUtils;

/**
 * Contents of the app's own QR codes.
 */
public final class SnQRCodeUtil {

    private SnQRCodeUtil() {
    }

    /**
     * The logged-in user's card: the user's jid, which identifies the account to anyone who scans it.
     */
    public static String genCurUserQRCode() {
        return UserUtils.currentUserJID();
    }
}
