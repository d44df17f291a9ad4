/*
 * Holds the details of one shared file (name, source and its JID, size, time, upload and download
 * ids, local path and transfer progress) and carries them between Android components as a
 * Parcelable. Hashing uses only the file id, equality compares five fields, and sorting goes by
 * file name.
 */
package com.mivaro.snmessenger.meeting;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 共享文件实体类
 */
public final class ShareFileInfo implements Parcelable, Comparable<ShareFileInfo> {
	String mName; // 共享的文件名字：包含文件格式
	String mAuthor; // 文件的来源
	String mAuthorJID; // 文件来源的JID
	long mSize; // 文件的大小
	String mTime; // 创建时间
	String mFileID; // 文件的ID
	String mFileDownloadID;// 下载文件的id
	String mPath; // 文件的路径
	int mPercent;// 共享文件的上传和下载进度

	/**
	 * Leaves every reference field null and the percent at 0; createFromParcel relies on this and
	 * then fills each field from the parcel.
	 */
	public ShareFileInfo() {

	}

	public ShareFileInfo(String name, String fileId, String path) {
		this.mName = name;
		this.mFileID = fileId;
		this.mPath = path;
	}

	/**
	 * Path and download id start as empty strings rather than null, and the percent stays 0.
	 */
	public ShareFileInfo(String name, String author, String authorJID, long size, String time,
			String fileID) {
		this.mName = name;
		this.mAuthor = author;
		this.mAuthorJID = authorJID;
		this.mSize = size;
		this.mTime = time;
		this.mFileID = fileID;
		this.mPath = "";
		this.mFileDownloadID = "";
	}

	public ShareFileInfo(String name, String author, String authorJID, long size, String time,
			String fileID, String fileDownloadID) {
		this(name, author, authorJID, size, time, fileID);
		this.mFileDownloadID = fileDownloadID;
	}

	/** 返回文件名 */
	public final String getName() {
		return this.mName;
	}

	public final void setName(String name) {
		this.mName = name;
	}

	/**
	 * 返回文件来源
	 * 
	 * @return
	 */
	public final String getAuthor() {
		return mAuthor;
	}

	/**
	 * 设置文件来源
	 * 
	 * @param author
	 */
	public final void setAuthor(String author) {
		this.mAuthor = author;
	}

	/**
	 * 获取文件来源的JID
	 * 
	 * @return
	 */
	public final String getAuthorJID() {
		return mAuthorJID;
	}

	/**
	 * 设置文件来源的JID
	 * 
	 * @param authorJID
	 */
	public final void setAuthorJID(String authorJID) {
		this.mAuthorJID = authorJID;
	}

	/** 返回文件大小 */
	public final long getSize() {
		return this.mSize;
	}

	public final void setSize(long size) {
		this.mSize = size;
	}

	/** 返回文件的创建时间 */
	public final String getTime() {
		return this.mTime;
	}

	public final void setTime(String time) {
		this.mTime = time;
	}

	/** 返回文件上传后的fileId */
	public final String getFileID() {
		return this.mFileID;
	}

	public final void setFileID(String fileID) {
		this.mFileID = fileID;
	}
	/**
	 * 获取文件下载后的id
	 * 
	 * @return
	 */
	public final String getFileDownloadID(){
		return this.mFileDownloadID;
	}
	/**
	 * 设置下载文件后返回的id
	 * @param fileDownloadID
	 */
	public final void setFileDownloadID(String fileDownloadID){
		this.mFileDownloadID = fileDownloadID;
	}
	
	/** 返回文件的本地路径 */
	public final String getPath() {
		return this.mPath;
	}

	public final void setPath(String path) {
		this.mPath = path;
	}

	/**
	 * 返回共享文件的上传或下载的进度
	 * 
	 * @return
	 */
	public final int getPercent() {
		return this.mPercent;
	}

	/**
	 * 设置共享文件的上传或下载的进度
	 * 
	 * @param percent
	 */
	public final void setPercent(int percent) {
		this.mPercent = percent;
	}

	/**
	 * Requires mFileID to be non-null, or this throws a NullPointerException. Objects that are
	 * equal always share mFileID, so equal objects get equal hashes.
	 */
	@Override
	public final int hashCode() {
		/** 以此判断两个是否为同一个文件 */
		return mFileID.hashCode();
	}

	/**
	 * Compares author, name, time, file id and size. JID, download id, path and progress are
	 * ignored, so the same file at different progress counts as equal. TextUtils.equals treats two
	 * null strings as equal.
	 */
	@Override
	public final boolean equals(Object object) {
		if (object == null || getClass() != object.getClass()) {
			return false;
		}
		final ShareFileInfo otherObj = (ShareFileInfo) object;
		return TextUtils.equals(this.mAuthor, otherObj.mAuthor)
				&& TextUtils.equals(this.mName, otherObj.mName)
				&& TextUtils.equals(this.mTime, otherObj.mTime)
				&& TextUtils.equals(this.mFileID, otherObj.mFileID)
				&& this.mSize == otherObj.mSize;
	}

	/**
	 * Orders files by name using String.compareTo, so "B.doc" sorts before "a.doc" because
	 * uppercase letters come first. Both names must be non-null.
	 */
	@Override
	public final int compareTo(ShareFileInfo another) {
		return mName.compareTo(another.mName);
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	/**
	 * The write order (name, size, time, author, JID, file id, download id, path, percent) is a
	 * wire format. createFromParcel must read the fields in exactly this sequence, or the values
	 * shift into the wrong fields.
	 */
	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mName);
		dest.writeLong(mSize);

		dest.writeString(mTime);
		dest.writeString(mAuthor);
		dest.writeString(mAuthorJID);
		dest.writeString(mFileID);
		dest.writeString(mFileDownloadID);
		dest.writeString(mPath);
		dest.writeInt(mPercent);
	}

	/**
	 * Rebuilds an instance by reading the values in the same order that writeToParcel wrote them.
	 */
	public static final Creator<Object> CREATOR = new Creator<Object>() {
		@Override
		public ShareFileInfo createFromParcel(Parcel source) {
			ShareFileInfo entity = new ShareFileInfo();
			entity.mName = source.readString();
			entity.mSize = source.readLong();

			entity.mTime = source.readString();
			entity.mAuthor = source.readString();
			entity.mAuthorJID = source.readString();
			entity.mFileID = source.readString();
			entity.mFileDownloadID = source.readString();
			entity.mPath = source.readString();
			entity.mPercent = source.readInt();
			return entity;
		}

		@Override
		public ShareFileInfo[] newArray(int size) {
			return new ShareFileInfo[size];
		}
	};
}
