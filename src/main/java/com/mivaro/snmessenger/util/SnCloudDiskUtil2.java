/*
 * Downloads and uploads cloud-disk files and images through the SAL endpoints held in
 * ServerInterface. The public GET methods build a request filename, sometimes with a size suffix,
 * and all go through downloadFileFromSAL. For permanent (longTerm) objects, that method first
 * consults SnCloudDiskCache2Local and records what it downloads there. The public PUT methods go
 * through uploadFile2SAL, which asks for an upload point, sends the file with NetworkTool.upload
 * and, for permanent uploads, queries the resulting object ID. Requests are synchronous, and
 * retries Thread.sleep on the calling thread.
 */
package com.mivaro.snmessenger.util;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;

import com.mivaro.imengine.aidl.IXmppConnectionWrapper;
import com.mivaro.snmessenger.ServerInterface;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.database.operation.OperationUser;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.rest.FileHttpMessageConverter;
import com.mivaro.snmessenger.tools.NetworkTool;
import com.mivaro.snmessenger.tools.NetworkTool.HttpStatusCode;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.http.converter.HttpMessageConverter.ProcessingCallback;

/**
 * 网盘2.0
 */
public class SnCloudDiskUtil2 extends MessageUtils {

    protected SnCloudDiskUtil2() {
    }

    private static final String TAG = "SAL";

    /** 网盘文件GET */
    public static File doFileRestGet(Context context, String objId, String filename, String senderJid,
            int numRetry, ProcessingCallback progressCallback)
            throws InterruptedException {
        // Passes thumbnail false, which downloadFileFromSAL also receives as isImage false. The
        // object is therefore treated as a plain temporary file: no thumbnail parameter, one
        // attempt, and a request name of current milliseconds plus the extension of filename.
        return doImageRestGet(context, objId, filename, false, senderJid, numRetry, progressCallback);
    }

    /**
     * 网盘文件PUT
     * @return objId: 成功<br>
     *         null: 上传失败
     */
    public static String doFileRestPut(Context context, String filePath, String receiverJid,
            ProcessingCallback progressCallback) {
        final boolean image = false;
        // The upload is temporary when receiverJid is set and permanent otherwise. It returns the
        // requestId or "objectId.ext" respectively, and null on failure.
        return uploadFile2SAL(context, new File(filePath), receiverJid, progressCallback, image);
    }

    /** 网盘图片GET */
    public static File doImageRestGet(Context context, String objId, String filename, boolean thumbnail, String senderJid,
            int numRetry, ProcessingCallback progressCallback)
            throws InterruptedException {
        // With thumbnail true the name is rebuilt from the clock, so "a.png" at 123 ms becomes
        // "123.png.120x120_100.png". The same flag is passed on as isImage, which adds thumbnail=1
        // and a second download attempt.
        String filenameThumbnailKey = filename;
        if (thumbnail) {
            String extention = FileHttpMessageConverter.getFileExtension(filename);
            filenameThumbnailKey = System.currentTimeMillis() + "." + extention;
            filename = filenameThumbnailKey + ".120x120_100." + extention;
        }
        return downloadFileFromSAL(context, objId, filename, false, thumbnail, senderJid, numRetry, progressCallback);
    }

    /** 网盘图片GET，缩略图 */
    public static File doImageRestGet800x800(Context context, String objId, String filename, String senderJid,
            int numRetry, ProcessingCallback progressCallback)
            throws InterruptedException {
        // Requests the 800x600 rendition of a temporary object, so "a.png" becomes
        // "<millis>.png.800x600_100.png". No THUMB800x600_ prefix is added, so the result is
        // neither renamed nor cached.
        String extention = FileHttpMessageConverter.getFileExtension(filename);
        String filenameThumbnailKey = System.currentTimeMillis() + "." + extention;
        return downloadFileFromSAL(context, objId, filenameThumbnailKey + ".800x600_100." + extention, false, true,
                senderJid, numRetry,
                progressCallback);
    }

    /** 网盘图片PUT */
    public static String doImageRestPut(Context context, File file, String receiverJid,
            ProcessingCallback progressCallback) {
        final boolean image = true;
        return uploadFile2SAL(context, file, receiverJid, progressCallback, image);
    }

    /**
     * 网盘图片GET，永久文件，双层缓存
     * @throws InterruptedException
     */
    public static File doPhotoRestGet(Context context, String objId, String senderJid,
            int numRetry, ProcessingCallback progressCallback)
            throws InterruptedException {
        // Permanent full-size variant. Here thumbnail false means isImage false, so the cache key
        // is the bare trimmed objId.
        return doPhotoRestGet(context, objId, senderJid, false, numRetry, progressCallback);
    }

    /** 图片GET，双层缓存 */
    public static File doPhotoRestGet(Context context, String objId, String senderJid, boolean thumbnail,
            int numRetry, ProcessingCallback progressCallback) throws InterruptedException {
        // The request name always derives from objId plus ".jpg", whatever the stored object is.
        // The thumbnail case uses the same 120x120 suffix scheme as doImageRestGet.
        String filename = objId + ".jpg";
        String filenameThumbnailKey = filename;
        if (thumbnail) {
            String extention = FileHttpMessageConverter.getFileExtension(filename);
            filenameThumbnailKey = System.currentTimeMillis() + "." + extention;
            filename = filenameThumbnailKey + ".120x120_100." + extention;
        }
        // longTerm makes downloadFileFromSAL strip the last extension from objId and check the
        // local cache first. It then stores the download under objId, or objId_thumb for
        // thumbnails.
        final boolean longTerm = true;
        return downloadFileFromSAL(context, objId, filename, longTerm, thumbnail, senderJid, numRetry, progressCallback);
    }

    public static File doPhotoRestGet800x600(Context context, String objId,
            String senderJid, int numRetry, ProcessingCallback progressCallback)
            throws InterruptedException {
        String extention = FileHttpMessageConverter.getFileExtension(objId + ".jpg");
        // THUMB800x600_ is a marker for downloadFileFromSAL, which strips these 13 characters
        // before sending the name, adds _800x600 to the cache key and puts the marker back on the
        // saved file's name. With extension jpg the name is
        // "THUMB800x600_<millis>.jpg.800x600_100.jpg" and the cache key objId_thumb_800x600.
        String filenameThumbnailKey = "THUMB800x600_" + System.currentTimeMillis() + "." + extention;
        final boolean isImage = true;
        final boolean isLongTerm = true;
        return downloadFileFromSAL(context, objId, filenameThumbnailKey + ".800x600_100." + extention, isLongTerm,
                isImage, senderJid, numRetry, progressCallback);
    }

    /**
     * 网盘图片PUT
     * @return objId: 成功<br>
     *         null: 上传失败
     */
    public static String doPhotoRestPut(Context context, File file, String receiverJid,
            ProcessingCallback progressCallback) {
        // Passes null as receiver whatever receiverJid holds, so this upload is always permanent
        // and returns "objectId.ext" or null.
        return doImageRestPut(context, file, null, progressCallback);
    }

    /**
     *
     * @param context context
     * @param objId obj id
     * @param filename filename
     * @param longTerm 是否为长期图片（头像）。如果为长期图片，要做一个二级缓存。且此时filename为thumb。
     * @param isImage 如果是图片，带有缩略图标志
     * @param senderJid jid
     * @param numRetry numRetry
     * @param progressCallback progressCallback
     * @return File
     * @throws InterruptedException InterruptedException
     */
    private static File downloadFileFromSAL(Context context, String objId, String filename,
            boolean longTerm, boolean isImage, String senderJid, int numRetry,
            ProcessingCallback progressCallback) throws InterruptedException {
        File file = null;

        // An objId given as a web URL or as a /mnt/ storage path gets no request, and the method
        // returns null.
        if (objId.startsWith("http")) {
            return file;
        }

        if (objId.contains("/mnt/")) {
            return file;
        }

        LogX.d(TAG, "downloadFileFromSAL: " + objId);

        // A longTerm objId "ab12.jpg" is cut at its last dot to "ab12". An ID with no dot, or with
        // its only dot at index 0, returns null.
        if (longTerm) {
            // 只要扩展名之前的部分
            int fpos = objId.lastIndexOf('.');
            if (fpos <= 0) {
                return null;
            }
            objId = objId.substring(0, fpos);
        }

        // 只要第一个点之前的
        int fpos = objId.indexOf('.');
        if (fpos > 0) {
            objId = objId.substring(0, fpos);
        }

        boolean isThumbnail800x600 = filename != null && filename.startsWith("THUMB800x600_");
        // 13 is the length of "THUMB800x600_", so the server receives the name without the marker.
        String newFilename = isThumbnail800x600 ? filename.substring(13) : filename;

        if (longTerm) { // 头像的永久缓存
            // Only permanent objects use the local cache, keyed by objId, then _thumb for images,
            // then _800x600 for the marked rendition. Temporary downloads always go to the
            // network.
            file = SnCloudDiskCache2Local.getLocalCachedFile(objId + (isImage ? "_thumb" : "")
                    + (isThumbnail800x600 ? "_800x600" : "")
                    );
        }
        if (file != null) {
            if (LogX.isLoggable()) {
                LogX.d(TAG, "using cached fileId: " + objId);
            }
        } else { // 本地缓存中没有。从服务器下载。
            String currentUserJID = parseJidNode(getCurrentUserJID());
            String senderJIDprocessed = parseJidNode(senderJid);

            String callbackString;
            // Plain files are requested under a fresh name of current milliseconds plus the
            // original extension. Images keep the sized name the caller built, so its size suffix
            // reaches the server.
            if (!isImage) {
                callbackString = String.valueOf(System.currentTimeMillis()) + "."
                        + FileHttpMessageConverter.getFileExtension(newFilename);
            } else {
                callbackString = newFilename;
            }

            Map<String, String> req_params = new HashMap<String, String>();
            if (longTerm) { // 永久的，如头像
                req_params.put("objectId", objId);
                req_params.put("filetype", "permanent");
            } else { // 临时
                req_params.put("requestId", objId);
                req_params.put("filetype", "temporary");
            }
            req_params.put("filename", callbackString);
            // The owner sent to the server is the sender's JID node when one is known, otherwise
            // the current user's node.
            req_params.put("userid", TextUtils.isEmpty(senderJIDprocessed) ? currentUserJID : senderJIDprocessed);
            if (isImage) {
                req_params.put("thumbnail", "1"); // 需要缩略图
            }
            Map<String, String> post_params = null;
            String url = ServerInterface.URL_SAL_GET_DOWNLOAD_POINT;
            if (LogX.isLoggable()) {
                LogX.d(TAG, "doImageRestGet GET url='" + url + "'");
                Iterator<Entry<String, String>> iterator;
                iterator = req_params.entrySet().iterator();
                while (iterator.hasNext()) {
                    Entry<String, String> entry;
                    entry = iterator.next();
                    LogX.d(TAG, "\t " + entry.getKey() + " = " + entry.getValue());
                }
            }

            File imageFile0 = null;
            // try 2 times
            if (isImage) {
                // Images get two attempts, 500 ms apart, on top of the retries syncServerFile
                // makes with numRetry. A null result on the second attempt returns null, and an
                // InterruptedException from the sleep propagates to the caller.
                for (int n = 0; n < 2; n++) {
                    if (n != 0) {
                        Thread.sleep(500);
                    }
                    final boolean isGet = true;
                    final String err = null;
                    final boolean callbackImmediately = true;
                    final String tempFileSuffix = null;
                    // The download point takes req_params as a form POST (isPost = true).
                    imageFile0 = NetworkTool.syncServerFile(new Handler(context.getMainLooper()), url,
                            numRetry, isGet, null,
                            null, null, context, callbackImmediately,
                            req_params, null, progressCallback);
                    // 如果imageFile0==null，不用管是网络错误还是文件不存在，这里都重试一次。
                    if (imageFile0 != null) {
                        break;
                    }
                    if (LogX.isLoggable()) {
                        LogX.w(TAG, "doImageRestGet, imageFile is null (returned)");
                    }
                    if (n != 0) {
                        return null;
                    }
                }
            } else {
                final boolean isGet = true;
                final String err = null;
                final boolean callbackImmediately = true;
                final String tempFileSuffix = null;
                // Non-image downloads make a single call and return null when no file comes back.
                imageFile0 = NetworkTool.syncServerFile(new Handler(context.getMainLooper()), url,
                        numRetry, isGet, null, null,
                        null, context, callbackImmediately, req_params, null,
                        progressCallback);
                if (imageFile0 == null) {
                    if (LogX.isLoggable()) {
                        LogX.w(TAG, "doImageRestGet, imageFile is null (returned)");
                    }
                    return null;
                }
            }
            file = imageFile0;
            // 给缩略图重命名
            if (imageFile0 != null && isThumbnail800x600) {
                // Puts THUMB800x600_ back on the saved file's name in the same folder, so
                // /x/name.jpg becomes /x/THUMB800x600_name.jpg. If renameTo fails, the unrenamed
                // file is returned and cached.
                String fullPath = imageFile0.getPath();
                int pos = fullPath.lastIndexOf('/');
                String newPath = fullPath.substring(0, pos + 1) + "THUMB800x600_"
                        + fullPath.substring(pos + 1);
                File newThumbnailFile = new File(newPath);
                if (imageFile0.renameTo(newThumbnailFile)) {
                    file = newThumbnailFile;

                }
            }

            // Only permanent downloads are recorded, under the same key the lookup above used, so
            // a later call for this object returns the file without a request.
            if (longTerm) {
                if (file != null) {
                    SnCloudDiskCache2Local.setLocalCachedFile(objId + (isImage ? "_thumb" : "")
                            + (isThumbnail800x600 ? "_800x600" : "")
                            , file);
                }
            }
        }
        return file;
    }

    private static String getCurrentUserJID() {
        return OperationUser.getOperationUserInstance(SnApp.getAppContext()).getCurrentUserJID();
    }

    /**
     * 询问成功返回0，失败时返回HTTP状态码
     */
    public static int getOfflineFileInfo(Context context, String requestId,
            String senderJid, int numRetry) {
        boolean autoReconfirmFileName = true;
        String url = ServerInterface.URL_SAL_QUERY_OBJ_DETAIL_POINT;
        Map<String, String> post_params = null;
        Map<String, String> req_params = new HashMap<String, String>();
        req_params.put("requestid", requestId);
        HttpStatusCode httpStatusCode = new HttpStatusCode();
        // Only checks that the server answered with a body, which is never parsed. Any non-empty
        // response returns 0; an empty one returns the status code NetworkTool stored in
        // httpStatusCode.
        String response = NetworkTool.smallDataSyncPost(new Handler(context.getMainLooper()),
                url, context, autoReconfirmFileName,
                req_params, post_params, httpStatusCode);
        if (TextUtils.isEmpty(response)) {
            return httpStatusCode.statusCode;
        }
        return 0;
    }

    private static String parseJidNode(String jid) {
        return MessageData.parseJidNode(jid);
    }

    /**
     * 通知服务器文件已转发
     */
    public static boolean setFileForwardFlag(Context context, String objectId) {
        boolean autoReconfirmFileName = true;
        String url = ServerInterface.URL_SAL_FORWARD_OBJ;
        Map<String, String> post_params = null;
        Map<String, String> req_params = new HashMap<String, String>();
        req_params.put("requestId", objectId);
        String response = NetworkTool.smallDataSyncPost(new Handler(context.getMainLooper()),
                url, context, autoReconfirmFileName,
                req_params, post_params, null);
        if (TextUtils.isEmpty(response)) {
            return false;
        }

        // 分析转发是否成功
        try {
            // Returns true only for code 0; an empty body or malformed JSON gives false. Code 454
            // raises FileRollBackException, which is unchecked (the method declares nothing) and
            // is not caught by the JSONException handler, so it reaches the caller.
            JSONObject responseObj = new JSONObject(response);
            // code(int): =0表示成功。
            int code = JsonUtil.getInt(responseObj, "code");
            if (code == 454L) {
                throw new FileRollBackException("Error - 1.7.3.1 \u8f6c\u53d1\u6587\u4ef6" + ": " + code);
            }
            return code == 0;
        } catch (JSONException e) {
        }
        return false;
    }

    /** 图片用：isImage为真
     *
     * @param context context
     * @param targetImage 目标文件
     * @param receiverJid receiverJid
     * @param progressCallback progressCallback
     * @param isImage 是否为图片
     * @return retrun
     */
    private static String uploadFile2SAL(Context context, File targetImage,
            String receiverJid, ProcessingCallback progressCallback, boolean isImage) {

        // The XMPP connection's UID goes into the upload URL. A missing connection, or a
        // RemoteException from the remote service, therefore ends the upload with null.
        IXmppConnectionWrapper connection = SnApp.getApplication().getXmppConnection();
        if (connection == null) {
            return null;
        }
        String uid;
        try {
            uid = connection.getUID();
        } catch (RemoteException e) {
            LogX.e(TAG, e.toString());
            return null;
        }

        String currentUserJID = parseJidNode(getCurrentUserJID());

        Map<String, String> req_params = new HashMap<String, String>();
        Map<String, String> post_params = null;
        // receiver: 接收方JID，为空，则表示上传至网盘
        // 如果不传receiver，就用网盘(permanent)；否则用临时方式(temporary)
        long filesize = targetImage.length();
        // The server gets a new name of current milliseconds plus the local file's extension,
        // never the local name. The same extension ends the returned "objectId.ext".
        String filename = String.valueOf(System.currentTimeMillis()) + "."
                + FileHttpMessageConverter.getFileExtension(targetImage.getName());
        req_params.put("filename", filename);
        req_params.put("filesize", String.valueOf(filesize));

        // A receiver makes the upload temporary and addressed to that JID node; without one the
        // file goes to permanent cloud-disk storage.
        req_params.put("filetype", receiverJid != null ? "temporary" : "permanent");
        req_params.put("sender", currentUserJID);
        if (receiverJid != null) {
            req_params.put("receiver", parseJidNode(receiverJid));
        }
        String url = ServerInterface.URL_SAL_GET_UPLOAD_POINT;
        if (LogX.isLoggable()) {
            LogX.d(TAG, "doImageRestGet GET url='" + url + "'");
            Iterator<Entry<String, String>> iterator;
            iterator = req_params.entrySet().iterator();
            while (iterator.hasNext()) {
                Entry<String, String> entry;
                entry = iterator.next();
                LogX.d(TAG, "\t " + entry.getKey() + " = " + entry.getValue());
            }
        }

        JSONObject responseObj = null;
        // try 2 times
        for (int n = 0; n < 2; n++) {
            try {
                if (n != 0) {
                    Thread.sleep(500);
                }
            } catch (InterruptedException e) {
                LogX.e(TAG, e.toString());
                return null;
            }

            boolean autoReconfirmFileName = true;
            String response = NetworkTool.smallDataSyncPost(new Handler(context.getMainLooper()),
                    url, context, autoReconfirmFileName,
                    req_params, post_params, null);

            // 分析获取上传地址是否成功
            if (TextUtils.isEmpty(response)) {
                if (n != 0) {
                    return null;
                }
            } else {
                try {
                    responseObj = new JSONObject(response);
                    // code(int): =0表示成功。
                    int code = JsonUtil.getInt(responseObj, "code");
                    if (code == 0) {
                        break;
                    } else if (n != 0) {
                        return null;
                    }
                } catch (JSONException e) {
                    if (n != 0) {
                        return null;
                    }
                    responseObj = null;
                    continue;
                }
            }
        }

        String objectId = "";
        String requestId = JsonUtil.getStringFormatted1(responseObj, "requestId");
        String uploadUrl = JsonUtil.getStringFormatted1(responseObj, "url");
        String salAccessKeyId = JsonUtil.getStringFormatted1(responseObj, "salAccessKeyId");
        String callbackUri = JsonUtil.getStringFormatted1(responseObj, "callbackuri");

        // Builds the upload URL with one req_params argument of key*value pairs joined by commas,
        // for example
        // <url>?req_params=requestId*R,salAccessKeyId*K,userId*U,policy*public-read,callbackUri*C.
        StringBuilder builder = new StringBuilder(uploadUrl);
        builder.append("?req_params=");
        builder.append("requestId").append('*').append(requestId).append(',');
        builder.append("salAccessKeyId").append('*').append(salAccessKeyId).append(',');
        builder.append("userId").append('*').append(uid).append(',');
        builder.append("policy").append('*').append("public-read").append(',');
        builder.append("callbackUri").append('*').append(callbackUri);

        String sendURL = builder.toString();

        Uri uri = Uri.fromFile(targetImage);
        UriImage uImage = new UriImage(context, uri);

        // The file is sent from the path UriImage resolves for it. An empty path returns null
        // before any bytes are sent, even though an upload point was already obtained.
        if (TextUtils.isEmpty(uImage.getPath())) {
            return null;
        }

        String filePath = uImage.getPath();// post参数 = groupID#filePath
        String fileName = uImage.getSrc();
        if (fileName.startsWith(".")) {
            fileName = "Picture_" + fileName.substring(1);
        }

        if (!NetworkTool.upload(sendURL, filePath, progressCallback)) {
            return null;
        }

        // Temporary uploads finish here and return the server's requestId. Only permanent uploads
        // need the object ID, which is fetched below.
        if (receiverJid != null) {
            return requestId;
        }

        // sync query

        req_params = new HashMap<String, String>();
        req_params.put("requestId", requestId);
        url = ServerInterface.URL_SAL_QUERY_OBJ_POINT;

        // single try
        for (int n = 0; n < 1; n++) {
            try {
                if (n != 0) {
                    Thread.sleep(500);
                }
            } catch (InterruptedException e) {
                LogX.e(TAG, e.toString());
            }
            boolean autoReconfirmFileName = true;
            String response = NetworkTool.smallDataSyncPost(new Handler(context.getMainLooper()),
                    url, context, autoReconfirmFileName,
                    req_params, post_params, null);

            // 分析查询是否成功
            if (TextUtils.isEmpty(response)) {
                if (n == 0) {
                    return null;
                }
            } else {
                try {
                    responseObj = new JSONObject(response);
                    // code(int): =0表示成功。
                    int code = JsonUtil.getInt(responseObj, "code");
                    if (code == 0) {
                        break;
                    } else if (n == 0) {
                        return null;
                    }
                } catch (JSONException e) {
                    if (n == 0) {
                        return null;
                    }
                    responseObj = null;
                    continue;
                }
            }
        }

        objectId = JsonUtil.getStringFormatted1(responseObj, "objectId");

        // For objectId "abc" and an uploaded name "123.png", this returns "abc.png".
        return objectId + "." + FileHttpMessageConverter.getFileExtension(filename);
    }

    /**
     * Holder of public fields with no behaviour of its own.
     */
    public static class OfflineFileInfo {

        public String filename;

        public long filesize;

        public String objectId;

        public String sendId;

        public String sha1;

    }

}
