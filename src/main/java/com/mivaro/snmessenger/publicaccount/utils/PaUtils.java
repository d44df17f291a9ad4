/*
 * Wraps the public account requests behind static calls and resolves account thumbnails to local
 * files. Each request method builds a Result* request object from its arguments and returns that
 * object's getResult(), except getPubMsgInfo, which returns the object's toString().
 * getPicLocalPath first strips the name with parseImageName and then picks one of two
 * SnCloudDiskUtil2 downloads by the stripped name's length.
 */
package com.mivaro.snmessenger.publicaccount.utils;

import android.text.TextUtils;

import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.obj.PaEntity;
import com.mivaro.snmessenger.publicaccount.PaMsgEntity;
import com.mivaro.snmessenger.publicaccount.request.ResultHisPubMsg;
import com.mivaro.snmessenger.publicaccount.request.ResultPaAccount;
import com.mivaro.snmessenger.publicaccount.request.ResultPaAccountInfo;
import com.mivaro.snmessenger.publicaccount.request.ResultPaAccountList;
import com.mivaro.snmessenger.publicaccount.request.ResultPubMsgInfo;
import com.mivaro.snmessenger.publicaccount.request.ResultPubSummary;
import com.mivaro.snmessenger.util.SnCloudDiskUtil2;
import com.mivaro.snmessenger.util.UserUtils;

import java.io.File;
import java.util.List;

public final class PaUtils {

    /**
     * The private constructor keeps the class from being instantiated, so it is used only through
     * its static methods.
     */
    private PaUtils() {

    }

    /**
     * 查询公众账号接口
     */
    public static List<PaEntity> findPaAccount(String uuid, String status, String startNo, String endNo) {
        // The arguments go to the request object as given, and its getResult() value is returned
        // unchanged.
        ResultPaAccount result = new ResultPaAccount(uuid, status, startNo, endNo);
        return result.getResult();
    }

    /**
     * 查询公众帐号详情接口
     */
    public static PaEntity findPaAccountInfo(String paUuid, String uuid) {
        ResultPaAccountInfo result = new ResultPaAccountInfo(paUuid, uuid);
        return result.getResult();
    }

    /**
     * 获取历史消息接口(获取所有未读发布消息)
     */
    public static List<PaMsgEntity> getHisPubMsg(String paUuid, String pageNo, String uuid) {
        ResultHisPubMsg result = new ResultHisPubMsg(paUuid, pageNo, uuid);
        return result.getResult();
    }

    /**
     * 获取历史消息接口
     */
    public static List<PaMsgEntity> getHisPubMsg(String fromConversationId, String pubTime, String div, String uuid) {
        // This overload takes a conversation id, a pubTime and a div instead of a pageNo, and
        // builds ResultHisPubMsg through its four-argument constructor.
        ResultHisPubMsg result = new ResultHisPubMsg(fromConversationId, pubTime, div, uuid);
        return result.getResult();
    }

    /**
     * 获取已订阅公众账号列表接口
     */
    public static List<PaEntity> getPaAccountList(String uuid) {
        ResultPaAccountList result = new ResultPaAccountList(uuid);
        return result.getResult();
    }

    /**
     * 根据公众号标志+消息发布时间戳获取单条的消息
     */
    public static String getPubMsgInfo(String paUuid, String pubTime) {
        ResultPubMsgInfo result = new ResultPubMsgInfo(paUuid, pubTime);
        // Returns the request object's string form, not a parsed entity.
        return result.toString();
    }

    /**
     * 获取公众号最新一条消息
     */
    public static PaMsgEntity getPubSummary(String paUuid, String uuid) {
        ResultPubSummary result = new ResultPubSummary(paUuid, uuid);
        PaMsgEntity pae = result.getResult();
        return pae;
    }

    /**
     * 获取公众账号图片缩略图
     */
    public static String getPicLocalPath(String uuid) {
        File file = null;
        String loginuid = UserUtils.currentUserJID();
        String filePath = null;
        // The literal text "null" is treated the same as an empty or null id, and no download is
        // tried.
        if (TextUtils.isEmpty(uuid) || TextUtils.equals("null", uuid)) {
            return null;
        }
        try {
            // The name is stripped before the length test, so the 30-character limit applies to
            // the stripped form.
            uuid = parseImageName(uuid);
            // A stripped name longer than 30 characters goes to doImageRestGet, with name + ".jpg"
            // as both file arguments. A shorter one goes to doPhotoRestGet, keyed by the logged-in
            // user's JID. Both calls get a timeout value of 30 * 1000.
            if (uuid.length() > 30) {
                file = SnCloudDiskUtil2.doImageRestGet(SnApp.getAppContext(), uuid + ".jpg", uuid + ".jpg",
                        true, null, 30 * 1000, null);

            } else {
                file = SnCloudDiskUtil2.doPhotoRestGet(SnApp.getAppContext(), uuid, loginuid, true,
                        30 * 1000, null);
            }
            // filePath stays null when no file comes back or when either download throws.
            if (file != null) {
                filePath = file.getAbsolutePath();

            }

        } catch (Exception e) {

        }

        return filePath;
    }

    /**
     * 去掉最后一个';'到最后一个'.'之间的部分
     */
    private static String parseImageName(String src) {
        // A name that is empty or has no ';' is returned unchanged.
        if (TextUtils.isEmpty(src) || (!src.contains(";"))) {
            return src;
        }
        char[] cd = src.toCharArray();
        int subString = 0;
        // pointLocal defaults to the length, so a name with no '.' gets an empty suffix: "ab;cd"
        // becomes "ab".
        int pointLocal = cd.length;
        // The loop keeps only the index of the last ';' and the index of the last '.'.
        for (int i = 0, len = cd.length; i < len; i++) {
            if (cd[i] == ';') {
                subString = i;
            } else if (cd[i] == '.') {
                pointLocal = i;
            }
        }
        // For example, "abc;xyz.jpg" gives subString 3 and pointLocal 7, so the result is "abc" +
        // ".jpg" = "abc.jpg".
        return new StringBuilder().append(src.substring(0, subString)).append(src.substring(pointLocal, src.length())).toString();
    }

}
