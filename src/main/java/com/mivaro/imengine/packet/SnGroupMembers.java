/*
 * Requests a group's member list with a disco#items query carrying a getMembers operation, and
 * parses the reply into SnGroupMember objects. For each item that has a jid, the Provider creates
 * a member and sets its name, and any PHOTO element that follows updates the most recently created
 * member. The photo text is a "flag,address" pair split by splitStringWithComma. The loop ends at
 * the closing query tag and the members are returned in a Result.
 */
package com.mivaro.imengine.packet;

import android.text.TextUtils;
import android.util.Log;

import com.mivaro.imengine.entity.SnGroupMember;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SnGroupMembers extends IQ {

    public static final String NAMESPACE = "http://jabber.org/protocol/disco#items";

    @Override
    public String getChildElementXML() {
        final StringBuilder buf = new StringBuilder();

        buf.append("<query xmlns='").append(NAMESPACE).append("'>");
        buf.append("<operation>getMembers</operation>");

        buf.append("</query>");
        return buf.toString();
    }

    public static class Provider implements IQProvider {
        private final String tag = "SnGroupMembers.Provider";

        /** 将 "系统头像标记,头像地址" 拆分为两部分 */
        private String[] splitStringWithComma(String orignalStr) {
            int position;
            String[] returnValues = new String[2];

            if (TextUtils.isEmpty(orignalStr) || orignalStr.equals(",") || orignalStr.equals("0,")) {
                returnValues[0] = "0";
                returnValues[1] = "";
                return returnValues;
            }

            // Only the first comma splits, so "1,a,b" gives ["1","a,b"].
            position = orignalStr.indexOf(',');
            if (position < 0) {
                returnValues[0] = "0";
                returnValues[1] = orignalStr;
                return returnValues;
            }

            returnValues[0] = orignalStr.substring(0, position);
            returnValues[1] = orignalStr.substring(position + 1);

            return returnValues;
        }

        @Override
        public IQ parseIQ(XmlPullParser xmlPullParser) throws IOException, XmlPullParserException {
            String value = null;
            boolean finish = false;
            // A Vector is the backing list. Members are appended in document order.
            List<SnGroupMember> list = new Vector<SnGroupMember>();
            SnGroupMember groupMember = null;
            while (!finish) {
                switch (xmlPullParser.next()) {
                    case XmlPullParser.START_TAG:
                        if (TextUtils.equals(xmlPullParser.getName(), "item")) {
                            value = xmlPullParser.getAttributeValue(null, "jid");
                            Log.d(this.tag, "ParseIQ jid=" + value);
                            // Items with a missing or empty jid create no member, so groupMember
                            // still points at the previous member, if there is one.
                            if (!TextUtils.isEmpty(value)) {
                                groupMember = new SnGroupMember();
                                groupMember.setJID(value);

                                value = xmlPullParser.getAttributeValue(null, "name");
                                if (TextUtils.isEmpty(value)) {
                                    // When the name attribute is absent or empty, the name falls
                                    // back to the member's getCardID value, read after the jid has
                                    // been set.
                                    value = groupMember.getCardID();
                                }
                                groupMember.setName(value);

                                list.add(groupMember);
                                break;
                            }
                        } else if (TextUtils.equals(xmlPullParser.getName(), "PHOTO") && groupMember != null) {
                            boolean isSystemPhoto = true;
                            String photoUrl = xmlPullParser.nextText();
                            String[] returnValues = splitStringWithComma(photoUrl);
                            // The photo counts as a system photo only when the flag is all digits
                            // and not zero. For example "1,a.png" gives true, while "0,a.png" and
                            // "x,a.png" give false.
                            if (TextUtils.isEmpty(returnValues[0]) || !TextUtils.isDigitsOnly(returnValues[0])) {
                                isSystemPhoto = false;
                            } else if (Long.parseLong(returnValues[0]) == 0) {
                                isSystemPhoto = false;
                            }
                            groupMember.setIsSystemPhoto(isSystemPhoto);
                            groupMember.setPhotoUrl(returnValues[1]);
                            break;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (TextUtils.equals(xmlPullParser.getName(), "query")) {
                            finish = true;
                            break;
                        }
                        break;
                    default:
                        break;
                }
            }
            // An empty list results when the reply has no item with a jid.
            return new Result(list);
        }
    }

    public static class Result extends IQ {
        private final List<SnGroupMember> members;

        public Result(final List<SnGroupMember> members) {
            this.members = members;

        }

        @Override
        public String getChildElementXML() {
            return null;
        }

        public List<SnGroupMember> getJids() {
            return members;
        }
    }

}
