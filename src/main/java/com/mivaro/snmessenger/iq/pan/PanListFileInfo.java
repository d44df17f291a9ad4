/*
 * Holds one entry of a cloud-drive file listing, either a file or a folder, as plain mutable
 * fields with getters and setters, and lets it cross Android component boundaries as a Parcelable.
 * The full constructor fills the listing fields from server data, while localPath, fileType and
 * isSelected are set only afterwards through setters. Parceling is partial: writeToParcel and
 * CREATOR move only id, name, size and updateTime, in that order, so every other field comes back
 * as null, false or 0 on the receiving side.
 */
package com.mivaro.snmessenger.iq.pan;

import android.os.Parcel;
import android.os.Parcelable;

public class PanListFileInfo implements Parcelable {

    private String localPath;

    String id;

    String name;

    String size;

    String updateTime;

    private String logoUrl;

    private String thumbnailUrl;

    private boolean isFolder;

    /**
     * Not set by either constructor, so it stays 0 until setFileType is called.
     */
    private int fileType;

    private String extendName;

    private int parentId;

    private String pathName;

    /**
     * Starts false, no constructor sets it, and it is not parceled, so its value is lost when the
     * object passes through a Parcel.
     */
    private boolean isSelected;

    /**
     * Reads the four strings in exactly the order writeToParcel writes them; adding a field to one
     * side without the other shifts every later read.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        @Override
        public PanListFileInfo createFromParcel(Parcel source) {
            // The no-argument constructor leaves all other fields at their defaults, and the
            // unparceled object keeps those defaults.
            PanListFileInfo fileInfo = new PanListFileInfo();
            fileInfo.id = source.readString();
            fileInfo.name = source.readString();
            fileInfo.size = source.readString();
            fileInfo.updateTime = source.readString();

            return fileInfo;
        }

        @Override
        public PanListFileInfo[] newArray(int size) {
            return new PanListFileInfo[size];
        }
    };

    public PanListFileInfo() {

    }

    /**
     * Stores id as text, so an int id of 17 becomes "17", and getId and setId then handle it as a
     * String.
     */
    public PanListFileInfo(final int id, final String name, final boolean isFolder, final String size,
            final String updateTime, final String pathName, final int parentId, final String logoUrl,
            final String thumbnailUrl,
            final String extendName) {
        this.id = String.valueOf(id);
        this.name = name;
        this.isFolder = isFolder;
        this.size = size;
        this.updateTime = updateTime;
        this.pathName = pathName;
        this.parentId = parentId;// 父文件夹的id
        this.logoUrl = logoUrl;
        this.thumbnailUrl = thumbnailUrl;
        this.extendName = extendName;

    }

    /**
     * Returning 0 tells Parcelable that the parcel carries no file descriptors, which holds here
     * because only strings are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match createFromParcel; flags is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(size);
        dest.writeString(updateTime);
    }

    public String getExtendName() {
        return extendName;
    }

    public int getFileType() {
        return fileType;
    }

    public String getId() {
        return id;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getName() {
        return name;
    }

    public int getParentId() {
        return parentId;
    }

    public String getPathName() {
        return pathName;
    }

    public String getSize() {
        return size;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public boolean isFolder() {
        return isFolder;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setExtendName(final String extendName) {
        this.extendName = extendName;
    }

    public void setFileType(final int fileType) {
        this.fileType = fileType;
    }

    public void setFolder(final boolean isFolder) {
        this.isFolder = isFolder;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setLogoUrl(final String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setParentId(final int parentId) {
        this.parentId = parentId;
    }

    public void setPathName(final String pathName) {
        this.pathName = pathName;
    }

    public void setSelected(final boolean isSelected) {
        this.isSelected = isSelected;
    }

    public void setSize(final String size) {
        this.size = size;
    }

    public void setThumbnailUrl(final String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setUpdateTime(final String updateTime) {
        this.updateTime = updateTime;
    }
}
