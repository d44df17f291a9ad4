/*
 * Fetches one page of a chat session's history from the server and turns each returned entry into
 * MessageData objects. setParameters builds the request, and getResponseData sends it. A 200
 * response goes to parseResponse, which passes each JSON entry to parseItem. parseItem reads the
 * entry's XML node with parseBody, parseValue and parseInform, then rewrites image markup, pulls
 * out picture descriptors and builds one text message plus one message per picture. Picture
 * entries that already exist locally are not rebuilt: they are marked read into the
 * caller-supplied mStatusChanged list instead.
 */
package com.mivaro.snmessenger.http;

import android.os.RemoteException;
import android.text.TextUtils;

import com.mivaro.snmessenger.ServerInterface;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.receiver.util.MessageProcessingThread;
import com.mivaro.snmessenger.util.JsonUtil;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.MessageUtils;
import com.mivaro.snmessenger.util.UserUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 获取聊天会话的最新记录
 */
public class GetSessionByHttpTemplate extends HttpTemplate {

    private static final String TAG = GetSessionByHttpTemplate.class.getSimpleName();

    /**
     * 最新的聊天记录数量
     */
    public static final int LATEST_MSG_SIZE = 1;
    /**
     * 可加载聊天记录数量
     */
    public static final int PAGE_SIZE = 18;

    /**
     * 消息正文最大长度
     */
    private static final int MESSAGE_BODY_MAX_LENGTH = 21000;

    /**
     * A time of 0 means "now": setParameters then sends no time parameter at all.
     */
    private static final int CURRENT_TIME = 0;

    /**
     * 是否是群聊
     */
    private final boolean mIsGroupChat;

    /**
     * 对方JID
     */
    private final String mJidWith;
    /**
     * Read once at construction. It is the first half of a one-to-one sessionId, and every message
     * whose sender starts with it is marked OUTGOING.
     */
    private final String mCurrentUserJid;

    /**
     * Sent as the "count" parameter; the shorter constructors fix it at PAGE_SIZE (18).
     */
    private final int mCount;
    private final boolean mIsForward;

    /**
     * Converted with MessageUtils.convertGmtTimesamp only when non-zero.
     */
    private final long mTime;
    /**
     * In one-to-one chats this replaces the server nickname as the contact name unless it is empty
     * (or, for text messages, the literal "null").
     */
    private final String mSessionName;

    /**
     * Owned by the caller and may be null. parseItem appends existing local messages that it marks
     * read, so the caller sees which rows changed.
     */
    private List<MessageData> mStatusChanged;

    /**
     * @param group          是否是群聊
     * @param jid            单聊为对方JID，群聊为房间JID
     * @param time           为0时表示当前时间，否则从给定时间开始查询
     * @param count          条数
     * @param sessionName    会话名
     * @param isForward      是否正向查询
     * @param statusChanged  返回的情况，将其设置为已读的，消息列表
     * */
    public GetSessionByHttpTemplate(boolean group, String jid, long time,
                                    int count, String sessionName, boolean isForward,
                                    List<MessageData> statusChanged) {
        mIsGroupChat = group;
        mJidWith = jid;
        mCount = count;
        mTime = time;
        mIsForward = isForward;
        mSessionName = sessionName;

        // Captured here, so a later change of the signed-in user does not affect this request.
        mCurrentUserJid = UserUtils.currentUserJID();
        mStatusChanged = statusChanged;
    }


    /**
     * 以某个时间戳来查询聊天消息
     *
     * @param group     是否是群聊
     * @param jid       单聊为对方JID，群聊为房间JID
     * @param time      查询的时间戳，为0表示当前时间
     * @param ifWildS   会话名
     * @param hasRead   返回的情况，将其设置为已读的，消息列表
     */
    public GetSessionByHttpTemplate(boolean group, String jid, long time,
                                    String ifWildS, List<MessageData> hasRead) {
        // Queries backward (isForward false) for PAGE_SIZE messages.
        this(group, jid, time, PAGE_SIZE, ifWildS, false, hasRead);
    }

    /**
     * 以当前时间来查询聊天消息
     *
     * @param group     是否是群聊
     * @param jid       单聊为对方JID，群聊为房间JID
     * @param ifWildS   会话名
     * @param hasRead   返回的情况，将其设置为已读的，消息列表
     */
    public GetSessionByHttpTemplate(boolean group, String jid, String ifWildS, List<MessageData> hasRead) {
        // Passes CURRENT_TIME (0), so the request carries no "time" parameter.
        this(group, jid, CURRENT_TIME, ifWildS, hasRead);
    }

    @Override
    protected List<NameValuePair> setParameters() {

        // 设置请求参数
        List<NameValuePair> nameValuePairs = new ArrayList<>();

        String sessionId = null;

        // For a group, type "1" is sent and the room JID is used directly as sessionId.
        if (mIsGroupChat) {
            nameValuePairs.add(new BasicNameValuePair("type", "1"));
            sessionId = mJidWith;
            nameValuePairs.add(new BasicNameValuePair("sessionId", sessionId));
        } else {
            // 拼成sessionId
            String sendID = mCurrentUserJid;
            String receiveID = mJidWith;

            StringBuffer template = new StringBuffer();
            // For a one-to-one chat, the sessionId is parseJidNode(current user) + "_" +
            // parseJidNode(peer), always with the current user first.
            template.append(MessageData.parseJidNode(sendID)).append("_").append(MessageData.parseJidNode(receiveID));
            sessionId = template.toString();
            nameValuePairs.add(new BasicNameValuePair("type", "0"));
            nameValuePairs.add(new BasicNameValuePair("sessionId", sessionId));
        }

        // Only the first page is ever requested; paging is done by moving the time anchor instead.
        nameValuePairs.add(new BasicNameValuePair("page", "1"));
        nameValuePairs.add(new BasicNameValuePair("count", String.valueOf(mCount)));

        if (mTime != 0) {
            // 转换时间
            String lastTime = MessageUtils.convertGmtTimesamp(mTime);
            nameValuePairs.add(new BasicNameValuePair("time", lastTime));
        }
        // The flag is sent only when true; when absent, the server's default direction applies.
        if (mIsForward) {
            nameValuePairs.add(new BasicNameValuePair("forward", "true"));
        }

        return nameValuePairs;
    }

    @Override
    protected String getServerUrl() {
        return ServerInterface.FIND_SESSIONS;
    }

    /**
     * Returns null on a non-200 status or on any exception, since every exception is caught and
     * logged. A 200 response with an empty body also yields null, while a parsed body yields a
     * list that may be empty.
     */
    public List<MessageData> getResponseData() {
        List<MessageData> messageDatas = null;
        try {
            String response = getResponse(getServerUrl());
            // The status code is read after getResponse, so it reflects the call just made.
            if (getStatusCode() == HttpStatus.SC_OK) {
                messageDatas = parseResponse(response);
            }
        } catch (RemoteException e) {
            LogX.w(TAG, "" + e.toString());
        } catch (NullPointerException e) {
            LogX.w(TAG, "" + e.toString());
        } catch (ClientProtocolException e) {
            LogX.w(TAG, "" + e.toString());
        } catch (Exception e) {
            LogX.w(TAG, "" + e.toString());
        }
        return messageDatas;
    }

    /**
     * An empty or null response returns null. Otherwise the result is a fresh list, to which
     * parseItem may add entries directly before its returned message is appended.
     */
    public List<MessageData> parseResponse(String response) {
        List<MessageData> datas = null;
        if(TextUtils.isEmpty(response)){
            return datas;
        }

        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(response);
        } catch (JSONException e) {
            LogX.w(TAG, "----error when get josn---");
        }


        // A non-zero server code is only logged; parsing still continues with whatever "data"
        // holds.
        int errorCode = JsonUtil.getInt(jsonObj, "code");
        if (errorCode != 0) {
            LogX.w(TAG, "----error get errorcode---" + errorCode);
        }

        datas = new ArrayList<MessageData>();

        JSONArray messages = null;
        XmlPullParserFactory factory = null;
        try {
            // The pull-parser factory is created only when a "data" object exists, and it is
            // namespace-aware.
            JSONObject dataJo = jsonObj.getJSONObject("data");
            if (dataJo != null) {
                messages = dataJo.getJSONArray("messages");
                factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
            }

        } catch (JSONException e) {
            LogX.w(TAG, "----error when get josn object---");
        } catch (XmlPullParserException e) {
            LogX.w(TAG, "----error when get josn object---");
        }

        // 解析消息列表
        MessageData message = null;

        LogX.d(TAG, "---messages size--->"+messages.length());

        for(int i=0; i < messages.length(); i++) {
            LogX.d(TAG, "---message index --->" + i);
            JSONObject msgJo = null;
            try {
                msgJo = messages.getJSONObject(i);
            } catch (JSONException e) {
                LogX.e(TAG, e.toString());
            }
            // parseItem returns null for bodies that are too long, dropped or empty, so only
            // non-null results are kept. An item with pictures adds its text and all but its
            // last picture to datas itself.
            message = this.parseItem(msgJo, factory, datas);
            // Items are appended in server order; for an item with pictures, its text comes first,
            // then the pictures in body order.
            if (message != null) {
                datas.add(message);
            }
        }

        return datas;
    }


    /**
     * 对每一行消息（message对象）中的每个元素进行解析
     * @param jo 消息
     * @param factory xml解析工具
     * @param datas the parsed list; the text and all pictures but the last are added to it
     * @return 消息元素对象, the last picture message when the item has pictures
     */
    private MessageData parseItem(JSONObject jo, XmlPullParserFactory factory, List<MessageData> datas) {

        // Parses one entry in stages. It extracts the XML parts, filters the body, pulls picture
        // descriptors out of image tags, numbers the remaining images inline, builds the text
        // message, and then builds or reconciles the picture messages.
        MessageData thisMessage = null;
        String body = null;
        String appKey = null;
        String mRuleStr = null;
        List<String> pics = new ArrayList<String>();
        String informTile = null;
        XmlPullParser informObj = null;

        String packetID = JsonUtil.getStringFormatted2(jo, "msgid");
        String from = JsonUtil.getStringFormatted2(jo, "from");
        String nickname = JsonUtil.getStringFormatted2(jo, "nickname");
        String msgtime = JsonUtil.getStringFormatted2(jo, "msgtime");
        String value = JsonUtil.getStringFormatted2(jo, "status");
        String xmlnode = JsonUtil.getStringFormatted1(jo, "xmlnode");

        try {
            // The three helpers each re-parse xmlnode from the start with a new parser, so their
            // order does not matter. An XML error leaves the values not yet set as null.
            body = parseBody(factory, xmlnode);
            mRuleStr = parseValue(factory, xmlnode);

            // parseInform is called again for each attribute; every call returns a new parser
            // stopped on the same inform start tag.
            informObj = parseInform(factory, xmlnode);
            if (informObj != null) {
                informTile = parseInform(factory, xmlnode).getAttributeValue(null, "title");
                appKey = parseInform(factory, xmlnode).getAttributeValue(null, "appkey");
            }

        } catch(XmlPullParserException e) {
            LogX.e(TAG, e.toString());
        } catch(IOException e) {
            LogX.e(TAG, e.toString());
        }

        // Bodies over 21000 characters return null before picture extraction, so their pictures
        // are dropped too.
        if(body != null && body.length() > MESSAGE_BODY_MAX_LENGTH) {
            LogX.i(TAG, "Message body is too large, will ingore.");
            return thisMessage;
        }

        LogX.d(TAG,
                "---parseMessage----from--->" + from + "---nickname--->"
                        + nickname + "---msgtime--->" + msgtime
                        + "---status--->" + value);


        // CDATA bodies that contain a CancelOnlinefile or label element are discarded, and no
        // message is built from them.
        if (body != null && body.contains("<![CDATA[")) {
            if (body.contains("<CancelOnlinefile>")) {
                body = null;
            } else if (body.contains("<label>")) {
                body = null;
            }
        }

        // Local file images are turned into the loading.gif form, with the original source moved
        // to a tag attribute, so the extraction step below picks them up.
        if(! TextUtils.isEmpty(body) && body.contains("<img src=\"file://")){
            body = body.replace("<img src=\"file://", "<img src=\"loading.gif\" tag=\"file://");
        }

        // 下载的图片时,从body中提取图片信息
        String msg = "<img src=\"loading.gif\"";
        // Runs only when the body holds at least one loading.gif image and a closing html tag.
        if(!TextUtils.isEmpty(body) && body.contains(msg) && body.contains("</html>")) {

            // The '.' is escaped so that split treats the tag as literal text. arrays[0] is the
            // text before the first image, and each later element starts just after one image tag.
            String[] arrays = body.split(msg.replace("|", "\\|").replace(".", "\\."));
            int num = ( arrays == null)? 0 : arrays.length;
            if(num > 1) {
                for(int k=1; k<num; k++) {

                    // Normalizes the spaced form of fileid so the attribute search below finds it.
                    String rr = arrays[k].replace(" fileid = \"", " fileid=\"");
                    int idx1 = rr.indexOf(" filesize=\"");
                    int idx2 = rr.indexOf(" fileid=\"");
                    int idx3 = rr.indexOf(" id=\"");
                    // A fragment missing any of filesize, fileid or id adds no picture.
                    if (-1 != idx1 && -1 != idx2 && -1 != idx3) {
                        long fileSize;
                        String picurl;
                        String picid;

                        try {
                            idx1 += " filesize=\"".length();
                            // Each value runs from just after its opening quote to the next quote.
                            // For filesize="2048" this gives 2048. A non-numeric size or a missing
                            // closing quote skips that image.
                            fileSize = Long.parseLong(rr.substring(idx1, rr.indexOf('\"', idx1)));

                            idx2 += " fileid=\"".length();
                            picurl = rr.substring(idx2, rr.indexOf('\"', idx2));

                            idx3 += " id=\"".length();
                            picid = rr.substring(idx3, rr.indexOf('\"', idx3));

                        } catch(Exception ex) {
                            // 图片信息不完整时跳过
                            continue;
                        }

                        // The descriptor becomes the body of a picture message. picid fills both
                        // picture and picfilename, and the timestamp is the parse time.
                        String imgBody = "<![CDATA[<pic_load><picture>" + picid
                                + "</picture>" + "<picurl>" + picurl
                                + "</picurl>" + "<picreceiver>" + mJidWith
                                + "</picreceiver>" + "<picfilename>" + picid
                                + "</picfilename>" + "<picfilesize>"
                                + fileSize + "</picfilesize>" + "<pictimestamp>"
                                + System.currentTimeMillis()
                                + "</pictimestamp>" + "<load>"
                                + "true" + "</load></pic_load>]]>";
                        pics.add(imgBody);
                    }

                }
                // Renames every extracted image to the Resources\Image form, which the next step
                // numbers.
                body = body.replace(msg, "<img src=\"Resources\\Image\\loading.gif\"");
            }
        }


        // 最后一种情况的图片的处理
        msg = "<img src=\"Resources\\Image\\loading.gif";
        // Inline images in a non-empty HTML body get labels. A body that htmlIsEmpty judges empty
        // becomes "", so no text message is built.
        if (body != null && body.contains(msg) && body.contains("</html>")) {
            boolean isEmpty = MessageProcessingThread.htmlIsEmpty(body, true);
            if(! isEmpty) {
                int k = 0;
                int picIndex = 0;
                String mbody = body;
                // Each pass labels the first remaining tag and renames it to the Resources\XXX
                // form, which no longer matches msg, so the loop ends once every tag is done.
                while((k = mbody.indexOf(msg)) >= 0) {

                    body = mbody.substring(0, k);
                    body += "（图";
                    picIndex++;

                    // Images 1 to 10 get Chinese numerals. From the eleventh on, the plain number
                    // is used, for example "（图11）".
                    if (picIndex <= 10) {
                        body += "一二三四五六七八九十".charAt(picIndex - 1);
                    } else {
                        body += picIndex;
                    }

                    body += "）<img src=\"Resources\\XXX\\loading.gif";
                    // 37 is the length of msg, so the copy resumes right after the matched prefix
                    // and keeps the rest of the tag.
                    k += 37;
                    body += mbody.substring(k);

                    mbody = body;
                }
            }else{
                body = "";
            }
        }

        // htmlOrText converts the body; a result that is only whitespace counts as no text.
        if(! TextUtils.isEmpty(body)) {
            body = MessageProcessingThread.htmlOrText(body);
            if(body.trim().isEmpty()) {
                body = null;
            }
        }

        if(! TextUtils.isEmpty(body)) {
            // When the inform element has an appkey, the text is prefixed with the inform title in
            // brackets on its own line.
            if (appKey != null) {
                StringBuilder builder = new StringBuilder();
                builder.append("【").append(informTile).append("】")
                        .append("\n").append(body);
                body = builder.toString();
            }

            // The direction is decided by a prefix match of the sender against the current user's
            // JID.
            MessageData.Direction direction = from.startsWith(mCurrentUserJid) ?
                    MessageData.Direction.OUTGOING : MessageData.Direction.INCOMING;
            thisMessage = MessageData.fromXmppMessage(direction, mJidWith, from, body, packetID, null);
            thisMessage.setMessageBody(body);
            long ts = MessageData.convertGmtTimesamp(msgtime);
            thisMessage.setTimestamp(ts);

            if(mIsGroupChat) {
                if(TextUtils.isEmpty(thisMessage.getRoomSenderName())) {
                    thisMessage.setRoomSenderName(nickname);
                }

            } else {
                // The session name wins unless it is empty or the literal string "null". In that
                // case the server nickname is used, and the room sender fields are cleared.
                nickname = (TextUtils.isEmpty(mSessionName) || TextUtils.equals("null", mSessionName)) ?
                        nickname : mSessionName;
                thisMessage.setContact(nickname).setRoomSenderJid(null).setRoomSenderName(null);
            }

            LogX.d(TAG, "--- message 0---value--->" + value);
            // Group messages are always marked read; one-to-one messages only when the server
            // status is "read".
            if(mIsGroupChat) {
                thisMessage.setRead();

            } else if(TextUtils.equals("read", value)) {
                thisMessage.setRead();
            }
            LogX.d(TAG, "--- message 1---status--->" + thisMessage.getRead());

            thisMessage.setDeliveryStatus(MessageData.DeliveryStatus.SUCCEED).setXmppMsgId(packetID)
                    .setServerStatus(value);

            // 设置阅后即焚消息类型
            if (!TextUtils.isEmpty(mRuleStr) && mRuleStr.contains("burn")
                    && !mRuleStr.equals("burn")) {
                // 普通的阅后即焚消息
                thisMessage.setMsgType(1);
            } else if (appKey != null) {
                // Reached only when the rule value does not mark a burn message (it must contain
                // "burn" without being exactly "burn") and an inform appkey exists.
                thisMessage.setMsgType(2);
            }
            // Burn-after-reading messages that are already burned are hidden.
            if(thisMessage.isMsgOfBAR() && thisMessage.isBurned()) {
                if (!thisMessage.isMsgHidden()) {
                    thisMessage.setMsgHidden(true);
                }

                LogX.d("BAR", "---http synchronized ---message--" + thisMessage.getXmppMsgId()
                        + "---msg is burn-->" + thisMessage.isBurned()
                        + "---msg is hidden-->" + thisMessage.isMsgHidden());

            } else {
                LogX.d("BAR", "---http synchronized ---message is not bar--");
            }

            LogX.d(TAG, "--- message 2---status--->" + thisMessage.getRead());

        } else {
            thisMessage = null;
        }

        // 接着处理图片消息
        if(! pics.isEmpty() && ! TextUtils.isEmpty(packetID)) {
            // Pictures are built only when no local message has this packet ID. Otherwise the
            // existing one is marked read and reported through mStatusChanged, if that list was
            // given.
            MessageData curmessage = MessageData.getExistsMessagePacketID(mJidWith, packetID);
            if(curmessage == null) {
                // Each picture gets the server time plus its 1-based index, so with a base of 1000
                // ms the pictures get 1001 and 1002 and sort after the text message.
                long ts = MessageData.convertGmtTimesamp(msgtime);

                int index = 0;
                for(String filepath : pics) {
                    index++;
                    MessageData.Direction direction2 = from.startsWith(mCurrentUserJid) ?
                            MessageData.Direction.OUTGOING : MessageData.Direction.INCOMING;

                    // The text message and each earlier picture go to datas; the last picture
                    // is returned.
                    if (thisMessage != null) {
                        // Before each new picture, the message held so far (text or earlier
                        // picture) is moved into datas, so only the last picture is returned.
                        datas.add(thisMessage);
                    }
                    thisMessage = MessageData.fromXmppMessage(direction2,
                            mJidWith, from, filepath, packetID, null);

                    thisMessage.setTimestamp(ts+index);

                    if(mIsGroupChat) {
                        if (TextUtils.isEmpty(thisMessage.getRoomSenderName())) {
                            thisMessage.setRoomSenderName(nickname);
                        }
                    } else {
                        // Here only an empty session name falls back to the server nickname.
                        nickname = TextUtils.isEmpty(mSessionName) ? nickname : mSessionName;
                        thisMessage.setContact(nickname).setRoomSenderJid(null).setRoomSenderName(null);
                    }

                    if(mIsGroupChat) {
                        thisMessage.setRead();
                    } else if(TextUtils.equals("read", value)) {
                        thisMessage.setRead();
                    }

                    thisMessage.setDeliveryStatus(MessageData.DeliveryStatus.SUCCEED).setXmppMsgId(packetID)
                            .setServerStatus(value);

                    // 设置阅后即焚消息类型
                    if (!TextUtils.isEmpty(mRuleStr) && mRuleStr.contains("burn")
                            && !mRuleStr.equals("burn")) {
                        // 普通的阅后即焚消息
                        thisMessage.setMsgType(1);
                    }
                    if (thisMessage.isMsgOfBAR() && thisMessage.isBurned()) {
                        if (!thisMessage.isMsgHidden()) {
                            thisMessage.setMsgHidden(true);
                        }
                        LogX.d("BAR", "---http synchronized ---picture message--" + thisMessage.getXmppMsgId()
                                + "---msg is burn-->" + thisMessage.isBurned()
                                + "---msg is hidden-->" + thisMessage.isMsgHidden());

                    } else {
                        LogX.d("BAR", "---http synchronized ---picture message is not bar--");
                    }

                    thisMessage.notCheckXmppPacketID();
                }

            } else {
                // When mStatusChanged is null, the existing message is left untouched.
                if(mStatusChanged != null) {
                    LogX.d(TAG, "---parseMessage----11");
                    if (mIsGroupChat) {
                        curmessage.setRead();
                        mStatusChanged.add(curmessage);

                    } else if (TextUtils.equals("read", value)) {
                        curmessage.setRead();
                        mStatusChanged.add(curmessage);
                    }
                }

            }
        }

        if(thisMessage != null) {
            LogX.d(TAG, "---return message---status--->"+thisMessage.getRead());
        }
        return thisMessage;
    }

    /**
     * Returns a parser stopped on the first inform start tag, or null if there is none, so callers
     * can read its attributes. Malformed XML throws.
     */
    private static XmlPullParser parseInform(XmlPullParserFactory factory, String xml)
            throws IOException, XmlPullParserException {

        XmlPullParser parser = factory.newPullParser();
        parser.setInput(new StringReader(xml));

        int et = parser.getEventType();
        while (et != XmlPullParser.END_DOCUMENT) {
            switch (et) {
                case XmlPullParser.START_TAG:
                    String tagName = parser.getName();
                    boolean equalTag = TextUtils.equals("inform", tagName);

                    if (equalTag) {
                        String localNameSpace = parser.getAttributeCount() > 0
                                ? parser.getAttributeNamespace(0) : null;
                        String uriNameSpace = parser.getAttributeCount() > 1
                                ? parser.getAttributeNamespace(1) : null;

                        String aVlaue = parser.getAttributeValue(
                                localNameSpace, "title");

                        return parser;
                    }
                    break;
            }

            et = parser.next();
        }

        return null;
    }


    /**
     * Returns the third attribute (index 2) of the first rule element. It returns null when that
     * element has fewer than three attributes or is absent.
     */
    private static String parseValue(XmlPullParserFactory factory, String xml)
            throws IOException, XmlPullParserException {

        XmlPullParser parser = factory.newPullParser();
        parser.setInput(new StringReader(xml));

        int et = parser.getEventType();
        while (et != XmlPullParser.END_DOCUMENT) {
            switch (et) {
                case XmlPullParser.START_TAG:
                    String tagName = parser.getName();
                    boolean equalTag = TextUtils.equals("rule", tagName);

                    if (equalTag) {
                        String aVlaue = parser.getAttributeCount() > 2
                                ? parser.getAttributeValue(2) : null;

                        return aVlaue;
                    }
                    break;
            }

            et = parser.next();
        }
        return null;
    }

    /**
     * Returns the text inside the first body element, or null when there is none.
     */
    private static String parseBody(XmlPullParserFactory factory, String xml)
            throws IOException, XmlPullParserException {

        XmlPullParser parser = factory.newPullParser();
        parser.setInput(new StringReader(xml));

        int et = parser.getEventType();
        while (et != XmlPullParser.END_DOCUMENT) {
            switch (et) {
                case XmlPullParser.START_TAG:
                    String tagName = parser.getName();
                    boolean equalTag = TextUtils.equals("body", tagName);

                    if (equalTag) {
                        String body = parser.nextText();
                        return body;
                    }
                    break;
            }

            et = parser.next();
        }
        return null;
    }


}
