/*
 * Requests friend recommendations built from the roster, using a query with a fixed roster type.
 * The Provider turns the reply's item elements into SameFriendInfo entries in a Result list. For
 * each item start tag it creates an entry with an empty jid. It fills jid and the optional
 * attributes only when jid is present and is not the text "null". On the item end tag, the entry
 * is added only if its jid is non-empty. Parsing stops at the query end tag.
 */
package com.mivaro.imengine.packet;

import android.text.TextUtils;
import android.util.Log;

import com.mivaro.imengine.entity.SameFriendInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 通讯录->同缘好友
 */
public class SameFriend extends IQ {

    public final static String NAMESPACE = "jabber:iq:rcmdFriendsFromRoster";

    @Override
    public String getChildElementXML() {
        return new StringBuilder().append("<query xmlns='").append(NAMESPACE).append("'>").append("<type>roster</type>")
                .append("</query>").toString();
    }

    public static class Result extends IQ {

        /**
         * Starts as an empty list so addItem works without setList. setList stores the given list
         * object itself in place of this one.
         */
        private List<SameFriendInfo> mList = new ArrayList<SameFriendInfo>();

        public void addItem(final SameFriendInfo friend) {
            mList.add(friend);
        }

        @Override
        public String getChildElementXML() {
            return null;
        }

        public List<SameFriendInfo> getList() {
            return mList;
        }

        public void setList(final List<SameFriendInfo> list) {
            mList = list;
        }

    }

    public static class Provider implements IQProvider {
        private final String tag = "SameFriend.Provider";

        @Override
        public IQ parseIQ(final XmlPullParser parser) throws IOException, XmlPullParserException {
            final Result result = new Result();
            // Holds the entry for the item currently open; each item start tag replaces it.
            SameFriendInfo info = null;
            boolean done = false;
            while (!done) {
                final int eventType = parser.next();

                if ((eventType == XmlPullParser.START_TAG) && parser.getName().equals("item")) {
                    info = new SameFriendInfo();
                    final String jid = parser.getAttributeValue(null, "jid");
                    // An empty jid marks the entry to be skipped at its end tag.
                    info.setJid("");
                    if (!TextUtils.isEmpty(jid) && !TextUtils.equals(jid, "null")) {
                        info.setJid(jid);
                        // 以下属性可有可无,有值就取,无值走默认
                        final String account = parser.getAttributeValue(null, "account");
                        info.setAccount(account);
                        // The account value fills both the account and the card id.
                        info.setCardId(account);
                        final String priority = parser.getAttributeValue(null, "priority");
                        // isDigitsOnly rejects signs and other characters. For example, "5" sets
                        // priority 5, while "-1" or "5a" leave the default.
                        if (!TextUtils.isEmpty(priority) && TextUtils.isDigitsOnly(priority)) {
                            info.setPriority(Integer.parseInt(priority));
                        }
                        info.setNickname(parser.getAttributeValue(null, "nickname"));
                        info.setSex(parser.getAttributeValue(null, "sex"));
                        info.setAge(parser.getAttributeValue(null, "age"));
                        info.setRegion(parser.getAttributeValue(null, "region"));
                        info.setLocality(parser.getAttributeValue(null, "locality"));
                        info.setRemotePhotoPath(parser.getAttributeValue(null, "photo"));
                        info.setSign(parser.getAttributeValue(null, "sign"));
                    }
                }
                if (eventType == XmlPullParser.END_TAG) {
                    // Items whose jid was absent, empty or the text "null" are dropped here.
                    if (parser.getName().equals("item") && !TextUtils.isEmpty(info.getJid())) {
                        result.addItem(info);
                    }
                    if (parser.getName().equals("query")) {
                        done = true;
                    }
                }
            }
            Log.d(tag, "ParseIQ list=" + result.getList().toString());
            return result;
        }
    }
}
