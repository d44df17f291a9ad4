/*
 * Parses a server push whose text is a JSON roster change and turns it into a broadcast. parseIQ
 * keeps the last text inside the IQ until the query or iq end tag. parse then reads sub and jid,
 * plus nick for updates, and builds a RosterChangeResult. sendMessage maps sub to an add,
 * remark-update or delete intent sent through the XMPPService. Empty text yields null instead of
 * an IQ.
 */
package com.mivaro.imengine.packet;

import android.content.Intent;
import android.util.Log;

import com.mivaro.imengine.XMPPService;

import java.io.IOException;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RosterChangedProvider implements IQProvider {

    private final String tag = "RosterChangedProvider";

    private final XMPPService mService;

    public static class RosterChangeResult extends IQ {
        private String jid;
        private String changedContent; // 增加add，更新update，其余为删除
        private String nick;
        final RosterChangedProvider provider;

        public RosterChangeResult(final RosterChangedProvider provider) {
            super();
            this.provider = provider;
        }

        public String getChangedContent() {
            return changedContent;
        }

        @Override
        public String getChildElementXML() {
            return null;
        }

        public String getJid() {
            return jid;
        }

        public String getNick() {
            return nick;
        }

        public void setChangedContent(final String changedContent) {
            this.changedContent = changedContent;
        }

        public void setJid(final String jid) {
            this.jid = jid;
        }

        public void setNick(final String nick) {
            this.nick = nick;
        }

    }

    public RosterChangedProvider(final XMPPService service) {
        this.mService = service;
    }

    /**
     * Returns null when the text is not JSON or sub or jid is missing, because getString throws
     * JSONException before the result is created. A missing nick on an update throws after
     * creation, so the result is returned without a broadcast.
     */
    private IQ parse(final String rosterChanged) {
        RosterChangeResult rosterChangeResult = null;
        try {
            final JSONObject jsonObj = new JSONObject(rosterChanged);
            final String changedContent = jsonObj.getString("sub");
            if (changedContent != null) {
                final String jid = jsonObj.getString("jid");
                if (jid != null) {
                    rosterChangeResult = new RosterChangeResult(this);
                    rosterChangeResult.setChangedContent(changedContent);
                    rosterChangeResult.setJid(jid);
                    // Example: {"sub":"update","jid":"a@b","nick":"Bo"} stores nick Bo and
                    // broadcasts UPDATE_REMARK with nickName Bo and JID a@b.
                    if (changedContent.equals("update")) {
                        rosterChangeResult.setNick(jsonObj.getString("nick"));
                    }
                    // The broadcast goes out during parsing, before the returned IQ reaches any
                    // listener.
                    sendMessage(changedContent, rosterChangeResult);
                }
            }

        } catch (final JSONException e) {
            e.printStackTrace();
        }
        return rosterChangeResult;
    }

    /***
     * 发送好友状态变更广播
     */
    private void sendMessage(final String changedContent, final RosterChangeResult rosterChangeResult) {
        Intent intent;
        // Any sub other than add or update, including unknown text, is sent as a delete.
        if (changedContent.equals("add")) {
            intent = new Intent("com.mivaro.saas.IM.intent.ROSTER_ADD_FRIEND");
        } else if (changedContent.equals("update")) {
            intent = new Intent("com.mivaro.saas.IM.intent.UPDATE_REMARK");
            intent.putExtra("nickName", rosterChangeResult.getNick());
        } else {
            intent = new Intent("com.mivaro.saas.IM.intent.ROSTER_DELETE_FRIEND");
        }
        // Each of the three intents carries the changed contact's jid under the same extra key.
        intent.putExtra("com.mivaro.saas.extra.JID", rosterChangeResult.getJid());
        mService.sendBroadcast(intent);
    }

    @Override
    public IQ parseIQ(final XmlPullParser parser) throws IOException, XmlPullParserException {
        boolean done = false;
        String rosterChanged = null;
        while (!done) {

            final int eventType = parser.next();
            if (eventType == XmlPullParser.TEXT) {
                // Each text event replaces the one before, so only the last text before the end
                // tag is kept; trim removes surrounding whitespace.
                rosterChanged = parser.getText().trim();
            }
            // Either closing tag ends the walk, so a reply without a query wrapper still stops at
            // the iq end.
            if (eventType == XmlPullParser.END_TAG) {
                if (parser.getName().equals("query")) {
                    done = true;
                }
                if (parser.getName().equals("iq")) {
                    done = true;
                }
            }
        }
        Log.d(tag, "ParseIQ roster changed =" + rosterChanged);
        // Whitespace-only text becomes empty after trim and also returns null here.
        if ((rosterChanged == null) || "".equals(rosterChanged)) {
            return null;
        } else {
            return parse(rosterChanged);
        }
    }

}
