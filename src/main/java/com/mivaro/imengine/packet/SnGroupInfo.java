/*
 * Requests group details with an empty disco#info query and parses form fields from the reply into
 * a Result. The Provider's parseIQ scans for field elements and dispatches on their var attribute
 * to one helper per field. Each helper reads forward to that field's value text and stores it in a
 * Provider field. These fields are per-call scratch state: parseIQ clears them first and is
 * synchronized, so two concurrent parses on the same Provider cannot mix values. Fields with any
 * other var are skipped.
 */
package com.mivaro.imengine.packet;

import java.io.IOException;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SnGroupInfo extends IQ {

    public static final String NAMESPACE = "http://jabber.org/protocol/disco#info";

    @Override
    public String getChildElementXML() {
        final StringBuilder buf = new StringBuilder();

        buf.append("<query xmlns='").append(NAMESPACE).append("'/>");
        return buf.toString();
    }

    public static class Provider implements IQProvider {

        /**
         * Scratch slots filled by the helpers during one parseIQ call and copied into the Result
         * at its end; they are not meaningful between calls.
         */
        private String mRoomOwners;
        private String mSubject;
        private String mSum;
        private String mCreateTime;
        private String mType;
        private String mExistValue;

        /**
         * Like the other single-value helpers, it stops at the first value element after reading
         * its text. If the field closes first, it leaves the slot as it was, which is null after
         * the reset.
         */
        private void parseRoomInfo_CreateDate(XmlPullParser xmlPullParser) throws IOException, XmlPullParserException {
            boolean finish = false;
            while (!finish) {
                switch (xmlPullParser.next()) {
                    case XmlPullParser.START_TAG:
                        if (xmlPullParser.getName().equals("value")) {
                            // nextText leaves the parser on the value end tag, so the enclosing
                            // field end tag is then consumed later by the main loop in parseIQ.
                            mCreateTime = xmlPullParser.nextText();
                            finish = true;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (xmlPullParser.getName().equals("field")) {
                            finish = true;
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        private void parseRoomInfo_Existtype(XmlPullParser xmlPullParser) throws IOException, XmlPullParserException {
            boolean finish = false;
            while (!finish) {
                switch (xmlPullParser.next()) {
                    case XmlPullParser.START_TAG:
                        if (xmlPullParser.getName().equals("value")) {
                            mExistValue = xmlPullParser.nextText();
                            finish = true;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (xmlPullParser.getName().equals("field")) {
                            finish = true;
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        private void parseRoomInfo_Grouptype(XmlPullParser xmlPullParser) throws IOException, XmlPullParserException {
            boolean finish = false;
            while (!finish) {
                switch (xmlPullParser.next()) {
                    case XmlPullParser.START_TAG:
                        if (xmlPullParser.getName().equals("value")) {
                            mType = xmlPullParser.nextText();
                            finish = true;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (xmlPullParser.getName().equals("field")) {
                            finish = true;
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        private void parseRoomInfo_RoomOwner(XmlPullParser xmlPullParser) throws IOException, XmlPullParserException {
            boolean finish = false;
            while (!finish) {
                switch (xmlPullParser.next()) {
                    case XmlPullParser.START_TAG:
                        if (xmlPullParser.getName().equals("value")) {
                            mRoomOwners = xmlPullParser.nextText();
                            finish = true;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (xmlPullParser.getName().equals("field")) {
                            finish = true;
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        /**
         * Unlike the other helpers, it does not stop at the first value but keeps reading to the
         * field end tag. With several value elements, the last one read is the subject kept.
         */
        private void parseRoomInfo_Subject(XmlPullParser xmlPullParser) throws IOException, XmlPullParserException {
            boolean finish = false;
            while (!finish) {
                switch (xmlPullParser.next()) {
                    case XmlPullParser.START_TAG:
                        if (xmlPullParser.getName().equals("value")) {
                            mSubject = xmlPullParser.nextText();
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (xmlPullParser.getName().equals("field")) {
                            finish = true;
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        private void parseRoomInfo_Sum(XmlPullParser xmlPullParser) throws IOException, XmlPullParserException {
            boolean finish = false;
            while (!finish) {
                switch (xmlPullParser.next()) {
                    case XmlPullParser.START_TAG:
                        if (xmlPullParser.getName().equals("value")) {
                            mSum = xmlPullParser.nextText();
                            finish = true;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (xmlPullParser.getName().equals("field")) {
                            finish = true;
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public synchronized IQ parseIQ(XmlPullParser xmlPullParser) throws IOException, XmlPullParserException {
            String value;
            // Resetting every slot is needed because the Provider is reused: without it, a reply
            // missing, say, the subject would report the subject from the previous parse.
            mRoomOwners = null;
            mSubject = null;
            mSum = null;
            mCreateTime = null;
            mType = null;
            mExistValue = null;
            boolean finish = false;

            while (!finish) {
                switch (xmlPullParser.next()) {
                    case XmlPullParser.START_TAG:
                        if (xmlPullParser.getName().equals("field")) {
                            // Each if below is checked independently. At most one can match,
                            // because the var strings are all different.
                            value = xmlPullParser.getAttributeValue(null, "var");

                            if (value.equals("muc#roominfo_subject")) {
                                parseRoomInfo_Subject(xmlPullParser);
                            }
                            if (value.equals("muc#roominfo_sum")) {
                                parseRoomInfo_Sum(xmlPullParser);
                            }
                            if (value.equals("muc#roomconfig_roomowners")) {
                                parseRoomInfo_RoomOwner(xmlPullParser);
                            }
                            if (value.equals("x-muc#roominfo_creationdate")) {
                                parseRoomInfo_CreateDate(xmlPullParser);
                            }
                            if (value.equals("muc#roominfo_roomtype")) {
                                parseRoomInfo_Grouptype(xmlPullParser);
                            }
                            if (value.equals("muc#userexsit")) {
                                parseRoomInfo_Existtype(xmlPullParser);
                            }

                            // Fields with an unrecognised var fall through to here. Their child
                            // elements are then met by this loop and ignored, since only field
                            // start tags and x end tags matter.
                            break;
                        } else {
                            break;
                        }
                    case XmlPullParser.END_TAG:
                        if (xmlPullParser.getName().equals("x")) {
                            finish = true;
                        }
                        break;
                    default:
                        break;
                }
            }
            // The arguments follow the constructor's order (subject, sum, owners, creation time,
            // type, exist value), which differs from the order the fields are declared.
            return new Result(mSubject, mSum, mRoomOwners, mCreateTime, mType, mExistValue);
        }
    }

    /**
     * An immutable holder of the six parsed strings. Any of them is null when the reply lacked
     * that field.
     */
    public static class Result extends IQ {
        private final String mCreateTime;
        private final String mRoomOwners;
        private final String mSubject;
        private final String mSum;
        private final String mType;
        private final String mExistType;

        public Result(String subject, String sum, String roomOwners, String createTime, String type,
                                 String existType) {
            this.mSubject = subject;
            this.mSum = sum;
            this.mRoomOwners = roomOwners;
            this.mCreateTime = createTime;
            this.mType = type;
            this.mExistType = existType;
        }

        @Override
        public String getChildElementXML() {
            return null;
        }

        public String getCreateTime() {
            return this.mCreateTime;
        }

        public String getExistType() {
            return this.mExistType;
        }

        public String getGroupType() {
            return this.mType;
        }

        public String getRoomOwner() {
            return this.mRoomOwners;
        }

        public String getSubject() {
            return this.mSubject;
        }

        public String getSum() {
            return this.mSum;
        }

    }

}
