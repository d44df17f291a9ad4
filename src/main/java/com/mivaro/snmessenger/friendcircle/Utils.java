/*
 * Shared helpers for the friend-circle feature: completing bare jids for the current server type,
 * turning timestamps into today, yesterday, same-year or full labels, reading "{{...}}" mention
 * and topic tokens out of message text, comparing dates by week, and opening friend-circle and
 * profile screens. The date helpers expect strings shaped like "yyyy-MM-dd HH:mm" and compare them
 * as text against today's date. The week checks are instance methods built on private
 * Calendar-based day and week helpers and on StopWatch's current time. The only shared field is
 * the copy-text holder, read and written through synchronized static accessors.
 */
package com.mivaro.snmessenger.friendcircle;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;

import com.mivaro.imengine.IMConstants;
import com.mivaro.imengine.util.StringUtils;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.contacts.SpecialContacts;
import com.mivaro.snmessenger.database.operation.OperationFriends;
import com.mivaro.snmessenger.database.operation.OperationUser;
import com.mivaro.snmessenger.friendcircle.ui.stateshow.DynamicStateListActivity;
import com.mivaro.snmessenger.memberinfor.ContactStateFrdInforActivity;
import com.mivaro.snmessenger.memberinfor.StrangerInfroActivity;
import com.mivaro.snmessenger.model.FriendItem;
import com.mivaro.snmessenger.selfInfor.SelfInfoActivity;
import com.mivaro.snmessenger.tools.StopWatch;
import com.mivaro.snmessenger.ui.Jumper;
import com.mivaro.snmessenger.util.FileUtil;
import com.mivaro.snmessenger.util.FriendUtils;
import com.mivaro.snmessenger.util.UserUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 好友圈公用工具类
 */
public class Utils {

    /**
     * The "@(.*?) " pattern stops at a name's first space, so a stored name that stands in the
     * text as "@name " and was not found yet is put first in the found names, to be replaced
     * before any shorter name it contains.
     */
    public static void putMentionedNamesFirst(String text, Collection<String> names, List<String> found) {
        // Each newly found name is inserted at index 0, so among several new names the last one in
        // names' iteration order ends up first; names already in found keep their place.
        for (String name : names) {
            if (text.contains("@" + name + " ") && !found.contains(name)) {
                found.add(0, name);
            }
        }
    }

    //动态存放最大数量
    public static final int MAX_SIZE_OF_DYNAMICSTATE_ITEMS = 500;

    /**
     * 将用户jid转成标准作格式
     */
    public static String completeJid(String fromJid){
        // fromJid must not be null. A jid that already has "@" is returned unchanged; otherwise
        // the domain for SnApp.SERVER_TYPE is appended, and for a server type other than PRD or
        // SIT the bare value comes back as is.
        String retJid = fromJid;
        if (! retJid.contains("@")) {
            if (SnApp.SERVER_TYPE == IMConstants.ServerType.PRD) {
                retJid += "@chat-prd.example";
            } else if (SnApp.SERVER_TYPE == IMConstants.ServerType.SIT) {
                retJid += "@chat-sit.example";
            }
        }
        return retJid;
    }

    /**
     * 完善群的jid
     */
    public static String completeRoomJid(String fromJid){
        // Same rule as completeJid, but appends the conference domain used for group rooms.
        String retJid = fromJid;
        if (! retJid.contains("@")) {
            if (SnApp.SERVER_TYPE == IMConstants.ServerType.PRD) {
                retJid += "@conference.chat-prd.example";
            } else if (SnApp.SERVER_TYPE == IMConstants.ServerType.SIT) {
                retJid += "@conference.chat-sit.example";
            }
        }
        return retJid;
    }

    /**
     * Only year, month and day are copied into the Calendar, so the time of day does not matter;
     * getYear counts from 1900, hence the offset. The result uses Calendar numbering, where Sunday
     * is 1 and Saturday is 7.
     */
    private int caculateDayOfWeek(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, date.getYear() + 1900);
        cal.set(Calendar.MONTH, date.getMonth());
        cal.set(Calendar.DAY_OF_MONTH, date.getDate());
        return cal.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * The week number follows the first-day-of-week and minimal-days settings of the default
     * Calendar, so the same date can fall in different weeks under different locales, and a
     * late-December date may report week 1.
     */
    private int caculateWeekOfYear(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, date.getYear() + 1900);
        cal.set(Calendar.MONTH, date.getMonth());
        cal.set(Calendar.DAY_OF_MONTH, date.getDate());
        return cal.get(Calendar.WEEK_OF_YEAR);
    }

    /**
     * The input must have at least 16 characters. Its first 10 are compared as text with today and
     * yesterday, both formatted as "yyyy-MM-dd". A time from today at 09:05 gives "今天 09:05", and
     * one from yesterday gives "昨天 09:05". Any other year returns the input unchanged.
     */
    public static String formatDateString(String date) {
        int type = 0;
        String day = date.substring(0, 10);
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd",
                Locale.CHINA);
        String today = df.format(calendar.getTime());
        // Subtracting a day through Calendar crosses month and year boundaries, so on the first of
        // a month "yesterday" is the last day of the previous month.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        String yesterday = df.format(calendar.getTime());
        SimpleDateFormat sdf = null;
        // Today and yesterday are tested before the same-year check because both also share the
        // current year.
        if (TextUtils.equals(day, today)) {
            type = 0;
            sdf = new SimpleDateFormat("HH:mm", Locale.CHINA);
        } else if (TextUtils.equals(day, yesterday)) {
            type = 1;
            sdf = new SimpleDateFormat("HH:mm", Locale.CHINA);
        } else if (TextUtils.equals(day.substring(0, 4), today.substring(0, 4))) {
            type = 2;
            sdf = new SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA);
        } else {
            type = 3;
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        }
        // Characters 11 to 16 are the HH:mm part, used only by the today and yesterday labels.
        String time = date.substring(11, 16);
        if (1 == type) {
            date = "昨天 " + time;
        } else if (type == 0) {
            date = "今天 " + time;
        } else if (type == 2) {
            // Takes "MM-dd HH:mm"; replacing "-" and then the space yields "MM月dd日 HH:mm".
            date = date.substring(5, 16);
            date = date.replace("-", "月");
            date = date.replace(" ", "日 ");
        }
        return date;
    }

    /**
     * Classifies the date exactly as formatDateString does, but returns the label as parts for
     * separate display. Today and yesterday give the label (with its trailing space) and HH:mm.
     * The other cases split the rewritten text on spaces.
     */
    public static String[] formatDateString2(String date) {
        String[] dateStrings = null;
        int type = 0;
        String day = date.substring(0, 10);
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd",
                Locale.CHINA);
        String today = df.format(calendar.getTime());
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        String yesterday = df.format(calendar.getTime());
        SimpleDateFormat sdf = null;
        if (TextUtils.equals(day, today)) {
            type = 0;
            sdf = new SimpleDateFormat("HH:mm", Locale.CHINA);
        } else if (TextUtils.equals(day, yesterday)) {
            type = 1;
            sdf = new SimpleDateFormat("HH:mm", Locale.CHINA);
        } else if (TextUtils.equals(day.substring(0, 4), today.substring(0, 4))) {
            type = 2;
            sdf = new SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA);
        } else {
            type = 3;
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        }
        String time = date.substring(11, 16);
        if (1 == type) {
            dateStrings = new String[2];
            dateStrings[0] = "昨天 ";
            dateStrings[1] = time;
        } else if (type == 0) {
            dateStrings = new String[2];
            dateStrings[0] = "今天 ";
            dateStrings[1] = time;
        } else if (type == 2) {
            // Splitting "MM月dd日 HH:mm" on the space gives two parts, the date and the time.
            date = date.substring(5, 16);
            date = date.replace("-", "月");
            date = date.replace(" ", "日 ");
            dateStrings = date.split(" ");
        } else {
            // For another year, the first two "-" become 年 and 月 and the first space becomes "日 ".
            // Unlike the same-year case, everything after HH:mm, such as seconds, stays in the
            // last part.
            date = date.replaceFirst("-", "年");
            date = date.replaceFirst("-", "月");
            date = date.replaceFirst(" ", "日 ");
            dateStrings = date.split(" ");
        }
        return dateStrings;
    }

    /**
     * 返回当前用户的头像存放地址，并复制一份带.jpe后缀的副本
     */
    public static String getCurrentUserPhotoPath(){

        // Builds the current user's local photo path with an empty second argument. It copies that
        // file to the same path plus ".jpe" and returns the original path, not the copy.
        String path = OperationUser
                .formatLocalPhotoPath(
                        UserUtils.currentUserJID(), "");
        String defaultPath = path;
        path = path + ".jpe";

        FileUtil.copyFile(defaultPath, path);
        return defaultPath;
    }

    /**
     * Integer division of the millisecond gap by 86,400,000 truncates, so a gap of 1 day and 23
     * hours counts as 1. The absolute value makes the argument order irrelevant.
     */
    private int getDayNumberBetweenTwoDates(Date date1, Date date2) {
        return (int) Math.abs(((date1.getTime() - date2.getTime()) / (1000 * 3600 * 24)));
    }

    /**
     * Null until setDynamicCopyText is first called. Both accessors lock the Utils class, so a
     * read on any thread sees the latest write.
     */
    private static String mCopyText = null;

    public static synchronized String getDynamicCopyText() {
        return mCopyText;
    }

    public static synchronized void setDynamicCopyText(String text) {
        mCopyText = text;
    }

    /**
     * 获取消息中艾特的人的jid
     */
    public static List<String> getFromString(String content) {
        // Scans content from left to right, consuming one "{{...}}" token per pass. A token whose
        // text contains "@all", or lacks "sn", stops the scan, and only the jids gathered before
        // it are returned.
        List<String> list = new ArrayList<String>();
        StringBuffer buffer = new StringBuffer();
        List<Position> positions = new ArrayList<Position>();
        String chatStr = content;
        while (chatStr.indexOf("{{") != -1
                && chatStr.indexOf("}}") != -1) {
            int at;
            // If the next "}}" comes before the next "{{", the loop ends instead of skipping
            // ahead.
            if ((at = chatStr.indexOf("{{")) < chatStr
                    .indexOf("}}")) {
                String atemp = chatStr
                        .substring(at + 2,
                                chatStr.indexOf("}}"));
                if(atemp.contains("@all")) {
                    //艾特所有人时
                    break;
                } else if (!atemp.contains("sn")) {
                    //艾特的人不是员工
                    break;
                }
                String temp = chatStr.substring(at + 2, chatStr
                        .indexOf("}}"));
                String jid = "";
                // The jid runs from the second character up to the first "|", e.g. "@sn01|Name"
                // gives "sn01". With no "|", or "|" at index 0, an empty jid is still added to the
                // list.
                int indJid = temp.indexOf("|");
                if (indJid > 0) {
                    jid = temp.substring(1, temp.indexOf("|"));
                }
                list.add(jid);
                // The text after the first "|" is the display name. It is rebuilt as "@name" in
                // buffer, and its span is recorded in positions.
                temp = temp.substring(temp.indexOf("|") + 1);

                buffer.append(chatStr.substring(0, at));
                int start = buffer.toString().length();
                buffer.append("@");
                buffer.append(temp);
                int end = buffer.toString().length();
                positions.add(new Position(start, end));
                // chatStr is cut just past the consumed "}}", so the next pass finds the following
                // token.
                chatStr = chatStr.substring(chatStr
                        .indexOf("}}") + 2);
                // Once no complete pair remains, the rest of the text is appended, so buffer holds
                // the whole rewritten message.
                if (chatStr.indexOf("{{") == -1
                        || chatStr
                        .indexOf("}}") == -1) {
                    buffer.append(chatStr);
                }
            } else {
                if (buffer.length() == 0) {
                    buffer.append(content);
                }
                break;
            }
        }
        if (!TextUtils.isEmpty(buffer.toString())) {
        }
        return list;
    }

    /**
     * 获取艾特的名字，也可以获取话题部分
     */
    public static SparseArray<HashMap<String, String>> getMapFromString(String content) {
        // Key 0 of the result maps each mentioned display name to its raw token, and key 1 maps
        // each topic to its raw token. Both maps are present even when empty.
        HashMap<String, String> atMap = new HashMap<String, String>();
        HashMap<String, String> topicMap = new HashMap<String, String>();
        SparseArray<HashMap<String, String>> atAndTopic = new SparseArray<HashMap<String, String>>();
        String chatStr = content;
        while (chatStr.indexOf("{{") != -1
                && chatStr.indexOf("}}") != -1) {
            int at;
            at = chatStr.indexOf("{{");
            int close = chatStr.indexOf("}}");
            // A stray "}}" before the next "{{" is skipped by cutting past it, so every pass
            // shortens chatStr and the loop ends.
            if (close < at) {
                chatStr = chatStr.substring(close + 2);
                continue;
            }
            String atemp = chatStr.substring(at + 2, chatStr.indexOf("}}"));
            //处理艾特的人
            if (atemp.startsWith("@")) {
                // A mention token has the form "@id|name", and the name after the first "|"
                // becomes the key; a repeated name keeps its last token. Without "|", indexOf
                // gives -1, so the whole text, "@" included, becomes the key.
                String aName = atemp.substring(atemp.indexOf("|") + 1);
                atMap.put(aName, "{{" + atemp + "}}");
            } else {
                //处理话题的
                if (atemp.contains("#") && atemp.contains("|")) {
                    // The topic key drops the first character and the one just before "|", e.g.
                    // "#tag#|x" gives "tag".
                    String topic = atemp.substring(1,atemp.indexOf("|") - 1);
                    topicMap.put(topic, "{{" + atemp + "}}");
                }
            }
            chatStr = chatStr.substring(chatStr.indexOf("}}") + 2);
        }
        atAndTopic.put(0, atMap);
        atAndTopic.put(1, topicMap);
        return atAndTopic;
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the default time zone and keeps the first 10 digits of the
     * epoch milliseconds, which for current-era times is the epoch in seconds. If parsing fails,
     * it returns null.
     */
    public static String getStrTime(String cc_time) {
        String re_StrTime = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            re_StrTime = String.valueOf(sdf.parse(cc_time).getTime()).substring(0, 10);
        } catch (ParseException e) {
        }
        return re_StrTime;
    }

    /**
     * In the same calendar year, true only when the week numbers match. For a date in the previous
     * year, true when the whole-day gap is at most today's day-of-week number; on a Tuesday (3),
     * for example, dates up to 3 days back qualify. A larger year gap returns false.
     */
    public boolean isInSameWeek(Date date) {
        Date now = new Date(StopWatch.currentTimeMillis());
        int weekNow = caculateWeekOfYear(now);
        int weekSelf = caculateWeekOfYear(date);
        if (now.getYear() == date.getYear()) {
            int apart = weekNow - weekSelf;
            if (apart == 0) {
                return true;
            }
        } else if (now.getYear() - date.getYear() == 1) {
            int dayofWeek = caculateDayOfWeek(now);
            int apart = getDayNumberBetweenTwoDates(now,date);
            if (apart <= dayofWeek) {
                return true;
            }
        }
        return false;
    }

    /**
      * @Title: isTargetDayInLastWeekOfToady
      * @Description: 判断目标日期是否在当今的上周之内
      * @param targetDate 目标日期
      */
    public boolean isTargetDayInLastWeekOfToady(Date targetDate) {
        // In the same year, true when the target's week number is exactly one less than today's.
        // For a date in the previous year, true when the day gap is greater than today's
        // day-of-week number and at most 7 more; on a Tuesday (3), gaps of 4 to 10 days qualify.
        Date todayDate = new Date(StopWatch.currentTimeMillis());
        int todayWeekOfYear = caculateWeekOfYear(todayDate);
        int targetWeekOfYear = caculateWeekOfYear(targetDate);

        if (todayDate.getYear() == targetDate.getYear()) {
            int apart = todayWeekOfYear - targetWeekOfYear;
            if (apart == 1) {
                return true;
            }
        } else if (todayDate.getYear() - targetDate.getYear() == 1) {
            int todayDayofWeek = caculateDayOfWeek(todayDate);
            int betweenBetweenTwoDates = getDayNumberBetweenTwoDates(todayDate, targetDate);
            if (betweenBetweenTwoDates > todayDayofWeek && betweenBetweenTwoDates <= todayDayofWeek + 7 ) {
                return true;
            }
        }
        return false;
    }

    /**
     * 进入好友圈
     */
    public static void startActivtyToDynamicStateList(String friendJid,String fromName,Context context){
        // Completes a bare jid and opens DynamicStateListActivity in "someone_list" mode, with the
        // friend's jid and name as extras.
        String jid = friendJid;
        if (!friendJid.contains("@")) {
            // 得到联系人ID
            jid = completeJid(friendJid);
        }
        Intent intent = new Intent();
        intent.setClass(context, DynamicStateListActivity.class);
        intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.MSG_MODE","someone_list");
        intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_JID", jid);
        intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_NAME",fromName);
        context.startActivity(intent);
    }

    /**
     * 进入个人资料页面
     */
    public static void startActivtyToFriends(String fromJid,Context context){

        // 判断jid是否非空，防止应用崩溃
        if(TextUtils.isEmpty(fromJid)
                || TextUtils.equals("null", fromJid)
                || TextUtils.equals(StringUtils.parseName(fromJid), SpecialContacts.BEAN_JID_NODE)){
            // Returns without opening any screen, so tapping such an entry does nothing.
            return;
        }
        Intent intent = new Intent();
        // Loaded before the branch, but read only in the stranger case, where it fills the profile
        // extras.
        FriendItem friend = OperationFriends.getDetailedFriendsInfoByJID(
                context, UserUtils.currentUserID(), fromJid);
        String pName = StringUtils.parseName(UserUtils.currentUserJID());
        // The self check runs first, so the user's own jid opens SelfInfoActivity even if the
        // friend check would also pass.
        if (TextUtils.equals(StringUtils.parseName(fromJid), pName)) {

            intent.setClass(context, SelfInfoActivity.class);
        } else if (FriendUtils.isAlreadyFriend(fromJid)) {//判断当前用户是否是属于好友关系

            intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_JID", fromJid);
            intent.setClass(context, ContactStateFrdInforActivity.class);
        } else {
            // Strangers get the FROM marker plus, when a stored record exists, its profile and
            // photo extras. Without a record, the five text extras are sent as empty strings and
            // no photo paths are set.
            intent.setClass(context, StrangerInfroActivity.class);
            intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_JID", fromJid);
            intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FROM",
                    "sessionActivity");
            if (friend != null) {
                intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_AREA",
                        friend.getArea());
                intent.putExtra(
                        "com.mivaro.saas.snmessenger.intent.extra.FRIEND_DISPLAY_NAME",
                        friend.getfDisplayName());
                intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_ACCOUNT_NAME",
                        friend.getAccountName());
                intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_SEX",
                        friend.getSex());
                intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_SIGNATURE",
                        friend.getSignature());
                intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.LOCAL_PHOTO_PATH",
                        Jumper.nullPath(friend
                                .getLocalPhotoPath()));
                intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.REMOTE_PHOTO_PATH",
                        Jumper.nullPath(friend
                                .getRemotePhotoPath()));
            } else {
                intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_AREA", "");
                intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_DISPLAY_NAME", "");
                intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_ACCOUNT_NAME", "");
                intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_SEX", "");
                intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_SIGNATURE", "");
            }
        }
        // Every branch that gets past the guard ends at this single start call.
        context.startActivity(intent);
    }
}
