package com.mivaro.snmessenger.http;

import com.mivaro.snmessenger.iq.pan.PanListFileInfo;

import java.util.List;

/**
 * Static entry points for cloud disk calls. Each call builds a new request object and returns its
 * result directly.
 */
public final class CloudDiskTool {
    private static final String TAG = CloudDiskTool.class.getSimpleName();
    
    private CloudDiskTool() {}
    
    /**
     * store local file to a special point of cloud
     * @param filePath   local file path
     * @param folderId   point of cloud
     */
    public static boolean storeFile(String userId, String filePath, String folderId) {
        return new SaveFileToCloud(userId, filePath, folderId).getSaveCloudFile();
    }
    
    /**
     * store douya file to a special point of cloud
     * @param fileUrl    douya file url
     * @param folderId   point of cloud
     * @param fileName   local file name to be save
     */
    public static boolean storeDouyaFile(String userId, String fileUrl, String folderId, String fileName) {
        return new SaveFileToCloud(userId, fileUrl, folderId, fileName).getSaveCloudFile();
    }
    
    /**
     * delete files from the point of cloud
     */
    public static List<String> deleteFiles(String userId, List<String> fileIds) {
        return new DeleteFilesFromCloud(userId, fileIds).getDeleteFilesResult();
    }
    
    /**
     * get the total count of files in cloud
     */
    public static int getCountOfFileList(String userId, String folderId) {
        return new GetFileListFromCloud(userId, folderId, 1, 0).getFileCount();
    }
    
    /**
     * get the total count of files who as the same type
     * @param fileType  image? video? audio? file? link?
     */
    public static int getCountOfFileListByType(int fileType) {
        return new GetFileListFromCloud(PanAccountConfig.getUserId(), 
                1, Integer.MAX_VALUE, fileType).getFileCount();
    }
    
    /**
     * get the total count of searched files who match your input keyword
     */
    public static int getCountOfSearchFile(String userId, String folderId, String keyword) {
        return new GetFileListFromCloud(userId, folderId, 1, Integer.MAX_VALUE, keyword).getFileCount();
    }
    
    /**
     * get information of account related
     */
    public static void resetPanAccountConfig() {
        new GetCloudAccountInfo().getAccountInfo();
    }
    
    /**
     * get files from special point of cloud
     */
    public static List<PanListFileInfo> getFileList(String userId, String folderId, int page, int pageNumber) {
        return new GetFileListFromCloud(userId, folderId, page, pageNumber).getDownloadCloudFiles();
    }
    
    /**
     * get the same type of files in the cloud
     * @param fileType   image? video? audio? file? link?
     * @param page       page number
     * @param count      file count in one load
     */
    public static List<PanListFileInfo> getFileListByType(String user, int fileType, int page, int count) {
        return new GetFileListFromCloud(user, fileType, page, count).getDownloadCloudFiles();
    }
    
    /**
     * search special files from the cloud
     * @param folderId  cloud point
     * @param page      page number
     * @param count     file count in one load
     * @param keyword   searched keyword
     */
    public static List<PanListFileInfo> searchFile(String userId, String folderId, int page, int count, String keyword) {
        return new GetFileListFromCloud(userId, folderId, page, count, keyword).getDownloadCloudFiles();
    }
    
    /**
     * get the download url of the special file
     * @param fileId  cloud file id
     */
    public static String getFileURL(String user, String fileId) {
        return new DownloadFromCloud(user, fileId).getCloudFile();
    }
}
