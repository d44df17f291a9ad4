/*
 * Answers and changes whether a chat notifies on new messages. Reads parse the muted list stored
 * in private preferences. Writes send the change through SetMsgNotifyHttp and, only when that
 * succeeds, replace the stored list with the response data from GetMsgNotifyHttp, so later reads
 * see the new state.
 */
package com.mivaro.snmessenger.session.newmsgnotify;

import android.content.Context;
import android.content.SharedPreferences;

import com.mivaro.imengine.util.StringUtils;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.http.GetMsgNotifyHttp;
import com.mivaro.snmessenger.http.SetMsgNotifyHttp;

import java.util.List;

/**
 * Whether new messages of a chat or group notify ("do not disturb" off). The muted ids come from
 * the server (GET_SHIELD_MEMBERS), kept in the "groupnotifynewmessage" preferences the login sync
 * fills; a change is sent with SET_PUSH_CONFIG, then the list is fetched again.
 */
public final class NewMsgNotifyManager {
    private static final String PREFS = "groupnotifynewmessage";
    /** SET_PUSH_CONFIG operations: mute and unmute. */
    private static final String OPERATE_SHIELD = "1";
    private static final String OPERATE_UNSHIELD = "0";

    private NewMsgNotifyManager() {
    }

    private static SharedPreferences prefs() {
        return SnApp.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * False when the user or room is muted; ids are compared with and without the domain.
     */
    public static boolean isNewMsgNotify(String jid) {
        // A null id, or a stored list that parses to null, counts as notifying, so nothing is
        // muted until a list is known.
        if (jid == null) {
            return true;
        }
        List<String> shielded = new GetMsgNotifyHttp().getMsgNotifyList(
                prefs().getString(GetMsgNotifyHttp.RESPONSDATA, null));
        if (shielded == null) {
            return true;
        }
        return !(shielded.contains(jid) || shielded.contains(StringUtils.parseName(jid)));
    }

    /**
     * Sends the setting to the server and, on success, stores the new muted list. Runs network
     * calls, so call it off the UI thread.
     */
    public static boolean setNewMsgNotify(String jid, boolean notify) {
        // Asks to mute by passing "1" when notify is false and to unmute by passing "0" when it is
        // true; the server gets the id after parseName.
        boolean ok = new SetMsgNotifyHttp(StringUtils.parseName(jid),
                notify ? OPERATE_UNSHIELD : OPERATE_SHIELD).setMsgNotify();
        if (ok) {
            String responseData = new GetMsgNotifyHttp().getResponseData();
            // If no new data comes back, the old stored list stays, and isNewMsgNotify keeps
            // reporting the earlier state although the server call succeeded.
            if (responseData != null) {
                prefs().edit().putString(GetMsgNotifyHttp.RESPONSDATA, responseData).apply();
            }
        }
        return ok;
    }
}
