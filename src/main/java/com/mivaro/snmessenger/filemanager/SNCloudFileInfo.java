/*
 * Immutable record of one cloud file: the constructor takes the id, sender, receiver, name, size
 * and timestamp, and each getter returns its value unchanged.
 */
package com.mivaro.snmessenger.filemanager;

/**
 * 云文件信息.<br>
 */
public final class SNCloudFileInfo {

    private final String fileId;

    private final String sender;

    private final String receiver;

    private final String fileName;

    /**
     * Kept as text, not a number; nothing here checks that it parses, so callers must parse or
     * format it themselves.
     */
    private final String fileSize;

    private final String timeStamp;

    public SNCloudFileInfo(String fileId, String sender, String receiver, String fileName, String fileSize,
            String timeStamp) {
        super();
        this.fileId = fileId;
        this.sender = sender;
        this.receiver = receiver;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.timeStamp = timeStamp;
    }

    public final String getFileId() {
        return fileId;
    }

    public final String getFileName() {
        return fileName;
    }

    public final String getFileSize() {
        return fileSize;
    }

    public final String getReceiver() {
        return receiver;
    }

    public final String getSender() {
        return sender;
    }

    public final String getTimeStamp() {
        return timeStamp;
    }

}
