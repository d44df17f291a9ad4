/*
 * Static entry points for the cloud-drive operations. Each method builds a fresh helper object,
 * runs one call on it and returns that call's result, so no state is shared between calls.
 */
package com.mivaro.snmessenger.iq.pan;

import android.os.Handler;

import java.util.ArrayList;

public final class PanTool {

    /**
     * The constructor is private so that the class is used only through its static methods.
     */
    private PanTool() {

    }

    public static String getDownloadUrl(String objectId, String userId, String fileName, String token,
            String xattr2) {
        PanDownloadFile down = new PanDownloadFile();
        return down.getDownloadUrl(objectId, userId, fileName, token, xattr2);
    }

    public static ArrayList<PanListFileInfo> getFileList(Handler handler, String folderId, String pageSize,
            String pageNo) {
        // The handler goes to the PanGetFileList constructor, and the page size and page number
        // are passed through unchanged as strings.
        PanGetFileList getFileList = new PanGetFileList(handler);
        ArrayList<PanListFileInfo> fileList = getFileList.getFileList(folderId, pageSize, pageNo);
        return fileList;
    }

    public static boolean hasGotFileUrlSuccess(String objectId, String userId, String userName, String fileUr) {
        PanDumpFile dupm = new PanDumpFile();
        return dupm.dumpFile(objectId, userId, userName, fileUr);
    }

    /**
     *
     * @param content 发送信息
     * @param objectId 文件id
     * @param fromUserId 发送人id
     * @param receiverId 接收人id
     * @return sendId
     */
    public static String sendFile(String content, String objectId, String fromUserId, String receiverId) {
        PanSendFile send = new PanSendFile();
        return send.sendFile(content, objectId, fromUserId, receiverId);
    }

}
