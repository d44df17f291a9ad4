/*
 * Describes a file-system entry built from a path. The constructor reads the name, type and length
 * from disk once, and these values then stay as read. Entries travel between screens as
 * Parcelables, are equal when their paths are equal, and sort directories first and then by name
 * ignoring case. The row view set by setView is held only in memory and is never written to the
 * parcel.
 */
package com.mivaro.snmessenger.filemanager;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.mivaro.snmessenger.util.MemberUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One file or folder of the local file browser, handed back to the chat and group screens in
 * the FILE_SELECTION extra. Folders sort before files, each by name.
 */
public class LocalFileInfo implements Parcelable, Comparable<LocalFileInfo> {

    public String path;
    public String name;
    /** The length formatted for display. */
    public String size;
    public long length;
    public boolean directory;
    public boolean selected;
    private View view;

    public LocalFileInfo(String path) {
        File file = new File(path);
        this.path = path;
        this.name = file.getName();
        this.directory = file.isDirectory();
        // Directories get length 0, so their size text is the formatted size of zero.
        this.length = directory ? 0 : file.length();
        this.size = MemberUtil.formetFileSize(length);
    }

    public String path() {
        return path;
    }

    public String name() {
        return name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** The list row currently showing this entry. */
    public void setView(View view) {
        this.view = view;
    }

    /** Last change of the file at path, as yyyy-MM-dd HH:mm. */
    public String date(String path) {
        // A new formatter is made on each call in the device's default locale. For a missing file,
        // lastModified returns 0, so the epoch is shown in local time.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(new File(path).lastModified()));
    }

    @Override
    public int compareTo(LocalFileInfo another) {
        if (directory != another.directory) {
            // Example: a folder "b" sorts before a file "a", and files "Apple" and "banana" sort
            // in that order.
            return directory ? -1 : 1;
        }
        return name.compareToIgnoreCase(another.name);
    }

    @Override
    public boolean equals(Object o) {
        // Entries with the same path are equal regardless of their size text or selection.
        return o instanceof LocalFileInfo && ((LocalFileInfo) o).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the private Parcel constructor's read order field by field;
        // booleans travel as 1 or 0.
        dest.writeString(path);
        dest.writeString(name);
        dest.writeString(size);
        dest.writeLong(length);
        dest.writeInt(directory ? 1 : 0);
        dest.writeInt(selected ? 1 : 0);
    }

    private LocalFileInfo(Parcel in) {
        path = in.readString();
        name = in.readString();
        size = in.readString();
        length = in.readLong();
        directory = in.readInt() == 1;
        selected = in.readInt() == 1;
    }

    public static final Parcelable.Creator<LocalFileInfo> CREATOR = new Parcelable.Creator<LocalFileInfo>() {
        @Override
        public LocalFileInfo createFromParcel(Parcel source) {
            return new LocalFileInfo(source);
        }

        @Override
        public LocalFileInfo[] newArray(int size) {
            return new LocalFileInfo[size];
        }
    };
}
