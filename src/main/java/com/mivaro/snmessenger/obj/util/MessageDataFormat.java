/*
 * Builds outgoing chat MessageData objects for location, shared file, offline file receipt,
 * contact card, video and cloud file messages, and formats timestamps for display. Each make*
 * method concatenates a CDATA-wrapped XML body and passes user-supplied names through escapeXml.
 * It then hands the body to a MessageData constructor or to setMessageBody on an instance it has
 * already built. If the UTF-8 conversion throws, the body stays the literal "error" and the
 * message is still returned. formatDateString does not depend on the builders and only reads the
 * current clock.
 */
package com.mivaro.snmessenger.obj.util;

import android.text.TextUtils;

import com.mivaro.snmessenger.filemanager.SNCloudFileInfo;
import com.mivaro.snmessenger.meeting.ShareFileInfo;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.StaticPhotos;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MessageDataFormat {
    private static final String TAG = "MessageDataFormat";

    public static final String CHARSET_UTF8 = "utf-8";

    /**
     * Private, so the class is used only through its static methods.
     */
    private MessageDataFormat() {
    }

    /**
     * Replaces the characters <, >, &, ' and " with entities, so A&B becomes A&amp;B and text
     * cannot break the element it is placed in; null passes through as null.
     */
    private static String escapeXml(final String text) {
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    /**
     * 对date进行格式化,yyyy-MM-dd
     *
     * @param time
     *            时间戳
     */
    public static String formatDateString(long time, boolean date) {
        // The message date, today and yesterday are all rendered as yyyy-MM-dd strings and
        // compared as text, so the test works on calendar days in the default time zone rather
        // than on a 24-hour difference.
        Date dt = new Date(time);
        SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        String today = "";
        String yesterday = "";
        String currentDate = formater.format(dt);
        Calendar cd = Calendar.getInstance();
        formater = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        today = formater.format(cd.getTime());
        // Moving the calendar back one day gives yesterday's date, with month and year boundaries
        // handled by Calendar.
        cd.add(Calendar.DATE, -1);
        formater = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        yesterday = formater.format(cd.getTime());
        // 昨天
        int status = 0;
        // Same day gives HH:mm (e.g. 09:30), yesterday gives "昨天 HH:mm", the same year gives MM-dd
        // HH:mm, and anything older keeps the year, dropping the time when date is true.
        if (TextUtils.equals(currentDate, today)) {
            formater = new SimpleDateFormat("HH:mm", Locale.CHINA);
        } else if (TextUtils.equals(currentDate, yesterday)) {
            formater = new SimpleDateFormat("HH:mm", Locale.CHINA);
            status = 1;
        } else if (TextUtils.equals(currentDate.substring(0, 4), today.substring(0, 4))) {
            formater = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
            status = 2;
        } else {
            if (!date) {
                formater = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
            } else {
                formater = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            }
            status = 3;
        }

        String re = formater.format(dt);
        // Only the yesterday case adds a prefix, the word "昨天" (yesterday) followed by a space.
        if (1 == status) {
            re = "昨天 " + re;
        }
        return re;
    }

    /**
     * Passes from before the body and to after it, the reverse of the group builders, which pass
     * to and then from; coordinates are written as their decimal digits.
     */
    public static MessageData makeNormalLocation(final MessageData.Direction direction,
            final String from, final String to, final long lat, final long lon, final String address) {
        String messageBody = "error";
        try {
            messageBody = "<![CDATA[<Location><ProtocolVersion>1</ProtocolVersion>"
                    + "<latitude>" + String.valueOf(lat) + "</latitude>"
                    + "<longitude>" + String.valueOf(lon) + "</longitude>"
                    + "<address>" + new String(escapeXml(address).getBytes(CHARSET_UTF8)) + "</address>"
                    + "</Location>]]>";
        } catch (UnsupportedEncodingException e) {
            LogX.e(TAG, "" + e.getMessage());
        }
        return new MessageData(direction, from, messageBody, to);
    }

    /**
     * Same Location body as makeNormalLocation, but uses the six-argument constructor that also
     * takes targetName.
     */
    public static MessageData makeGroupLocation(final MessageData.Direction direction,
            final String from, final String to, final String targetName,
            final long lat, final long lon, final String address) {
        String messageBody = "error";
        try {
            messageBody = "<![CDATA[<Location><ProtocolVersion>1</ProtocolVersion>"
                    + "<latitude>" + String.valueOf(lat) + "</latitude>"
                    + "<longitude>" + String.valueOf(lon) + "</longitude>"
                    + "<address>" + new String(escapeXml(address).getBytes(CHARSET_UTF8)) + "</address>"
                    + "</Location>]]>";
        } catch (UnsupportedEncodingException e) {
            LogX.e(TAG, "" + e.getMessage());
        }
        return new MessageData(direction, to, from, messageBody, false, targetName);
    }

    /**
     * The MessageData is first built from url, size and name, and its body is then replaced with
     * the sharefile XML, whose size is written as decimal digits.
     */
    public static MessageData makeGroupShareFile(final MessageData.Direction direction,
            final String url, final String from, final String to,
            final String name, final long size, final String time) {
        String messageBody = "error";
        try {
            messageBody = "<![CDATA[<sharefile><url>" + url + "</url><sender>" + from
                    + "</sender><receiver>" + to
                    + "</receiver><filename>" + new String(escapeXml(name).getBytes(CHARSET_UTF8))
                    + "</filename><filesize>" + String.valueOf(size)
                    + "</filesize><timestamp>" + time
                    + "</timestamp></sharefile>]]>";
        } catch (UnsupportedEncodingException e) {
            LogX.e(TAG, "" + e.getMessage());
        }
        MessageData mData = new MessageData(direction, to, from, url, size, name, null);
        mData.setMessageBody(messageBody);
        return mData;
    }

    public static MessageData makeOfflineFileReceived(final MessageData.Direction direction,
            final String from, final String to, final String targetName,
            final boolean success, final String fileId, final String name, final long size,
            final String time) {
        String messageBody = "error";
        try {
            String timestamp = time;
            // A null or empty time falls back to the current local time formatted as yyyy-MM-dd
            // HH:mm:ss.
            if (TextUtils.isEmpty(timestamp)) {
                Calendar mCalendar = Calendar.getInstance();
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                String str = format.format(mCalendar.getTime());
                timestamp = str;
            }
            // flag is 0 on success and 1 on failure.
            messageBody = "<![CDATA[<fileReceive><flag>" + (success ? 0 : 1)
                    + "</flag><fileid>" + fileId
                    + "</fileid><filename>" + new String(escapeXml(name).getBytes(CHARSET_UTF8))
                    + "</filename><size>" + String.valueOf(size)
                    + "</size><timestamp>" + timestamp
                    + "</timestamp></fileReceive>]]>";
        } catch (UnsupportedEncodingException e) {
            LogX.e(TAG, "" + e.getMessage());
        }
        MessageData mData = new MessageData(direction, to, from, messageBody, false, null);
        return mData;
    }

    public static MessageData makeVCard(final MessageData.Direction direction, final String from,
            final String to, final String targetName, final String title,
            final String uid, final String jid, final String url){
        // Written as 1 when StaticPhotos recognises url as a built-in avatar and as 0 otherwise.
        boolean isSystemPhoto = StaticPhotos.isSystemAvatar(url);
        String messageBody = "error";
        try {
            messageBody = "<![CDATA[<VCardfile><ProtocolVersion>1</ProtocolVersion>"
                    + "<photoUrl>" + url + "</photoUrl>"
                    + "<isSystemPhoto>" + (isSystemPhoto ? 1 : 0) + "</isSystemPhoto>"
                    + "<personName>" + new String(escapeXml(title).getBytes(CHARSET_UTF8)) + "</personName>"
                    + "<jid>" + jid + "</jid>"
                    + "<personId>" + uid + "</personId>"
                    + "<receiver>" + to + "</receiver>"
                    + "</VCardfile>]]>";
        } catch (UnsupportedEncodingException e) {
            LogX.e(TAG, "" + e.getMessage());
        }
        return new MessageData(direction, to, from, messageBody, false, targetName);
    }

    public static MessageData makeVideo(final MessageData.Direction direction, final String from,
            final String to, final String targetName,
            final String url, final String fileName, final long fileSize, final int duration,
            final int rotation, String picUrl, String picFileName, long picFileSize) {
        // The message is created before the body so that the chained setters at the end can mark
        // it as an attachment and record duration; both file names are escaped.
        MessageData mData = new MessageData(direction, to, from, url, fileSize, fileName, null);
        String messageBody = "error";
        try {
            messageBody = "<![CDATA[<Mediafile><ProtocolVersion>1</ProtocolVersion>"
                    + "<url>" + url
                    + "</url><receiver>" + to
                    + "</receiver><filename>" + new String(escapeXml(fileName).getBytes(CHARSET_UTF8))
                    + "</filename><filesize>" + fileSize
                    + "</filesize><duration>" + duration
                    + "</duration><rotate>" + rotation
                    + "</rotate><picurl>" + picUrl
                    + "</picurl><picfilename>" + new String(escapeXml(picFileName).getBytes(CHARSET_UTF8))
                    + "</picfilename><picfilesize>" + picFileSize
                    + "</picfilesize>"
                    + "</Mediafile>]]>";
        } catch (UnsupportedEncodingException e) {
            LogX.e(TAG, "" + e.getMessage());
        }
        // setMessageBody returns the MessageData, which is what allows the chained calls; the
        // "error" body is applied here too if encoding failed.
        mData.setMessageBody(messageBody).setIsAttachment(true).setMediaDuration(duration);
        return mData;
    }

    public static MessageData makeSNCloudFile(final MessageData.Direction direction,
            final String from, final String to, final String targetName,
            final SNCloudFileInfo fileInfo, final ShareFileInfo file, final boolean visisble) {
        // No byte conversion is done, so there is no try block and no "error" fallback; the XML
        // fields come from fileInfo, while size and name for the MessageData come from file.
        String messageBody = "<![CDATA[<cloudfile>" + "<url></url>" 
                + "<fileId>" + fileInfo.getFileId() + "</fileId>"
                + "<sendId></sendId>"
                + "<sender>" + fileInfo.getSender() + "</sender>"
                + "<receiver>" + fileInfo.getReceiver() + "</receiver>"
                + "<filename>" + escapeXml(fileInfo.getFileName()) + "</filename>"
                + "<filesize>" + fileInfo.getFileSize() + "</filesize>"
                + "<timestamp>" + fileInfo.getTimeStamp() + "</timestamp>"
                + "</cloudfile>]]>";
        MessageData mData;
        // When visisble is true, the message is built with the recipient and targetName also
        // becomes the room sender name; otherwise the constructor without a recipient is used.
        if (visisble) {
            mData = new MessageData(direction, from, to, (String) null, file.getSize(), file.getName(), targetName);
            mData.setMessageBody(messageBody);
            mData.setRoomSenderName(targetName);
        } else {
            mData = new MessageData(direction, from, (String) null, file.getSize(), file.getName(), targetName);
            mData.setMessageBody(messageBody);
        }
        return mData;
    }
}
