/*
 * Stores pinned session ids and, per session, message contents paired with message ids, as JSON
 * strings in a private SharedPreferences file named by TAG. The session list lives under one key
 * as {"sid":[...]}; each session's entries live under that key with the session id appended, as
 * one object holding parallel "sidcontent" and "MsgId" arrays matched by index. Setters read the
 * stored arrays, prepend the new item at index 0 and write the whole object back; removers rebuild
 * the arrays without the matching items. The list getters log JSON errors and return an empty or
 * partial list instead of throwing.
 */
package com.mivaro.snmessenger.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.util.LogX;

import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AtMeInfo {

    /**
     * One entry for a session: the stored content text and the message id from the same index.
     */
    public static class MsgIdContent {
        String content;
        int msgId;
    }

    /**
     * Also used as the SharedPreferences file name, so changing it leaves earlier data unread.
     */
    private static final String TAG = "NotifyMeInfo";
    /**
     * Key for the pinned session list; with a session id appended it becomes that session's entry
     * key, e.g. session "s1" uses this key followed by "s1".
     */
    private static final String KEY_SESSION_TOPMOST_SESSIONS = "session__sessionIDs_at";

    /**
     * Returns entries newest first, since setTopSessionAtContent prepends. Index i of both arrays
     * forms one entry; if either array lacks index i, e.g. "MsgId" is shorter, getString or getInt
     * throws JSONException and only that entry is skipped.
     */
    public static List<MsgIdContent> getSessionAtContentList(String sessionId) {
        List<MsgIdContent> listContent = new Vector<>();

        JSONArray array = null;
        JSONArray arrayMsgId = null;
        int count = 0;
        try{
            array = getTopSessionContentArray(sessionId);
            arrayMsgId = getTopSessionMsgIdArray(sessionId);
            // count is set only after both reads succeed, so a failed read leaves the loop empty.
            count = array != null ? array.length() : 0;
        } catch (JSONException e) {
            if (LogX.isLoggable()) {
                LogX.d(TAG, e.toString());
            }
        }

        for (int i = 0; i < count; i++) {
            try {
                MsgIdContent content = new MsgIdContent();
                content.content = array.getString(i);
                content.msgId = arrayMsgId.getInt(i);
                listContent.add(content);
            } catch (JSONException e) {
                // Ignore
                if (LogX.isLoggable()) {
                    LogX.d(TAG, e.toString());
                }
            }
        }

        return listContent;
    }

    /**
     * Returns the pinned session ids newest first; a read or parse failure gives an empty list.
     */
    public static List<String> getTopMostSessions() {
        List<String> list = new Vector<>();

        JSONArray array = null;
        int count = 0;

        try {
            array = getTopMostSessionsJ();
            count = array != null ? array.length() : 0;
        } catch (JSONException e) {
            if (LogX.isLoggable()) {
                LogX.d(TAG, e.toString());
            }
        }

        for (int i = 0; i < count; i++) {
            try {
                String id = array.getString(i);
                list.add(id);
            } catch (JSONException e) {
                // Ignore
                if (LogX.isLoggable()) {
                    LogX.d(TAG, e.toString());
                }
            }
        }

        return list;
    }

    /**
     * With nothing stored, the default {"sid":[]} parses to an empty array; a stored value that is
     * not an object with a "sid" array throws JSONException to the caller.
     */
    public static JSONArray getTopMostSessionsJ() throws JSONException {
        SharedPreferences sharedPreferences = SnApp.getAppContext().getSharedPreferences(TAG,
                Context.MODE_PRIVATE);
        String value = sharedPreferences.getString(KEY_SESSION_TOPMOST_SESSIONS, "{\"sid\":[]}");
        JSONObject object = new JSONObject(value);
        JSONArray array = object.getJSONArray("sid");
        return array;
    }

    /**
     * Reads the same per-session key as getTopSessionMsgIdArray; the defaults differ only so the
     * nothing-stored case parses with the field each method needs.
     */
    private static JSONArray getTopSessionContentArray(String sessionId) throws JSONException {
        SharedPreferences sharedPreferences =
                SnApp.getAppContext().getSharedPreferences(TAG, Context.MODE_PRIVATE);
        String value =
                sharedPreferences.getString(KEY_SESSION_TOPMOST_SESSIONS + sessionId,
                        "{\"sidcontent\":[]}");
        JSONObject object = new JSONObject(value);
        JSONArray array = object.getJSONArray("sidcontent");
        return array;
    }

    private static JSONArray getTopSessionMsgIdArray(String sessionId) throws JSONException {
        SharedPreferences sharedPreferences =
                SnApp.getAppContext().getSharedPreferences(TAG, Context.MODE_PRIVATE);
        String value =
                sharedPreferences.getString(KEY_SESSION_TOPMOST_SESSIONS + sessionId,
                        "{\"MsgId\":[]}");
        JSONObject object = new JSONObject(value);
        JSONArray array = object.getJSONArray("MsgId");
        return array;
    }

    /**
     * Prepends sessionId: the loop copies each element one place up, starting from the end, so for
     * ["a","b"] it writes "b" at 2, then "a" at 1, then the new id at 0, giving [id,"a","b"]. No
     * duplicate check is made, so an id already present ends up in the list twice.
     */
    public static void setTopMost(String sessionId) {
        JSONArray array = null;
        try {
            array = getTopMostSessionsJ();
        } catch (JSONException e) {
            if (LogX.isLoggable()) {
                LogX.d(TAG, e.toString());
            }
        }
        if (array == null) {
            // Not set yet.
            array = new JSONArray();
        }

        int count = array.length();
        JSONObject object = new JSONObject();
        try {
            while (count > 0) {
                String session = array.getString(count - 1);
                array.put(count, session);
                count--;
            }
            array.put(0, sessionId);
            object.put("sid", array);
        } catch (JSONException e) {
            if (LogX.isLoggable()) {
                LogX.d(TAG, e.toString());
            }
        }

        SharedPreferences.Editor editor =
                SnApp.getAppContext().getSharedPreferences(TAG, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_SESSION_TOPMOST_SESSIONS, object.toString());
        editor.apply();
    }

    /**
     * Prepends content and msgId to the session's paired arrays, shifting both in the same loop so
     * their indexes stay matched; e.g. contents ["x"] with ids [7], plus (9, "y"), become
     * ["y","x"] and [9,7].
     */
    public static void setTopSessionAtContent(String sessionId, int msgId,String msgContent) {

        JSONArray arrayContent = null;
        JSONArray arrayMsgId = null;
        try {
            arrayContent = getTopSessionContentArray(sessionId);
            arrayMsgId = getTopSessionMsgIdArray(sessionId);

        } catch (JSONException e) {
            if (LogX.isLoggable()) {
                LogX.d(TAG, e.toString());
            }
        }

        if (arrayContent == null) {
            // Not set yet.
            arrayContent = new JSONArray();
            arrayMsgId = new JSONArray();
        }

        int count = arrayContent.length();
        JSONObject object = new JSONObject();
        try {
            while (count > 0) {
                String session = arrayContent.getString(count - 1);
                arrayContent.put(count, session);

                int id = arrayMsgId.getInt(count - 1);
                arrayMsgId.put(count, id);

                count--;
            }
            arrayContent.put(0, msgContent);
            arrayMsgId.put(0, msgId);

            object.put("sidcontent", arrayContent);
            object.put("MsgId", arrayMsgId);
        } catch (JSONException e) {
            if (LogX.isLoggable()) {
                LogX.d(TAG, e.toString());
            }
        }

        SharedPreferences.Editor editor =
                SnApp.getAppContext().getSharedPreferences(TAG, Context.MODE_PRIVATE).edit();
        // Both arrays go back under the session's key in one object, which is why the two readers
        // share that key.
        editor.putString(KEY_SESSION_TOPMOST_SESSIONS + sessionId, object.toString());
        editor.apply();
    }

    /**
     * Rewrites the pinned list without any id equal to sessionId; TextUtils.equals also counts two
     * nulls as equal. An id not in the list leaves the list unchanged.
     */
    public static void unsetTopMost(String sessionId) {

        JSONArray array = null;
        int count = 0;

        try {
            array = getTopMostSessionsJ();
            count = array != null ? array.length() : 0;
        } catch (JSONException e) {
            if (LogX.isLoggable()) {
                LogX.d(TAG, e.toString());
            }
        }

        if (array == null) {
            // Not set yet.
            array = new JSONArray();
        }

        JSONArray newArray = new JSONArray();
        String id = "";
        for (int i = 0; i < count; i++) {
            try {
                id = array.getString(i);
                if (!TextUtils.equals(id, sessionId)) {
                    newArray.put(id);
                }
            } catch (JSONException e) {
                // Ignore
                if (LogX.isLoggable()) {
                    LogX.d(TAG, e.toString());
                }
            }
        }

        JSONObject object = new JSONObject();
        try {
            object.put("sid", newArray);
        } catch (JSONException e) {
            // Ignore
            if (LogX.isLoggable()) {
                LogX.d(TAG, e.toString());
            }
        }

        SharedPreferences.Editor editor =
                SnApp.getAppContext().getSharedPreferences(TAG, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_SESSION_TOPMOST_SESSIONS, object.toString());
        editor.apply();
    }

    /**
     * Drops every entry whose message id equals delmsgId from both arrays together, keeping the
     * rest in order and index-matched; e.g. ids [9,7,9] with delmsgId 9 keep only the entry for 7.
     */
    public static void unsetAtContent(String sessionId, int delmsgId) {

        JSONArray array = null;
        JSONArray arrayMsgId = null;
        int count = 0;

        try {
            array = getTopSessionContentArray(sessionId);
            count = array != null ? array.length() : 0;
            arrayMsgId = getTopSessionMsgIdArray(sessionId);
        } catch (JSONException e) {
            if (LogX.isLoggable()) {
                LogX.d(TAG, e.toString());
            }
        }

        if (array == null) {
            // Not set yet.
            array = new JSONArray();
            arrayMsgId = new JSONArray();
            count = 0;
        }

        JSONArray newArray = new JSONArray();
        JSONArray newArrayMsgId = new JSONArray();
        String id = "";
        // An entry whose content or id cannot be read throws before either put, so it is left out
        // of the rewritten arrays too.
        for (int i = 0; i < count; i++) {
            try {
                id = array.getString(i);

                int msgId = arrayMsgId.getInt(i);

                if (delmsgId != msgId) {

                    newArray.put(id);
                    newArrayMsgId.put(msgId);
                }
            } catch (JSONException e) {
                // Ignore
                if (LogX.isLoggable()) {
                    LogX.d(TAG, e.toString());
                }
            }
        }

        JSONObject object = new JSONObject();
        try {
            object.put("sidcontent", newArray);
            object.put("MsgId", newArrayMsgId);
        } catch (JSONException e) {
            // Ignore
            if (LogX.isLoggable()) {
                LogX.d(TAG, e.toString());
            }
        }

        SharedPreferences.Editor editor =
                SnApp.getAppContext().getSharedPreferences(TAG, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_SESSION_TOPMOST_SESSIONS + sessionId, object.toString());
        editor.apply();
    }
}
