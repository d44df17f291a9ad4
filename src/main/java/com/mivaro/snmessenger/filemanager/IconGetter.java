/*
 * Turns a cloud-file record into a small integer type by looking its extension up in fixed lists.
 * The lists are checked in the order picture, music, video, document, application. isPhoto tests a
 * result for the picture code.
 */
package com.mivaro.snmessenger.filemanager;

import com.mivaro.snmessenger.iq.pan.PanListFileInfo;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Sorts cloud files into the cloud disk's type codes (the codes of the type menu in
 * SNCloudFileManagerActivity): 1 picture, 2 music, 3 video, 4 document, 5 application, 6 other;
 * folders are 0.
 */
final class IconGetter {
    static final int TYPE_FOLDER = 0;
    static final int TYPE_PICTURE = 1;
    static final int TYPE_MUSIC = 2;
    static final int TYPE_VIDEO = 3;
    static final int TYPE_DOCUMENT = 4;
    static final int TYPE_APPLICATION = 5;
    static final int TYPE_OTHER = 6;

    private static final List<String> PICTURES = Arrays.asList("jpg", "jpeg", "gif", "png", "bmp", "tiff", "psd");
    private static final List<String> MUSIC = Arrays.asList("aac", "mp3", "flac", "ogg", "wav", "ape", "wma", "amr");
    private static final List<String> VIDEOS = Arrays.asList("mpeg", "mpg", "dat", "avi", "mov", "asf", "wmv", "3gp",
            "ra", "ram", "mkv", "rmvb", "flv", "mp4");
    private static final List<String> DOCUMENTS = Arrays.asList("txt", "doc", "docx", "pdf", "xls", "xlsx", "ppt",
            "pptx", "htm", "html", "vsd", "pst");
    private static final List<String> APPLICATIONS = Arrays.asList("apk", "exe");

    private IconGetter() {
    }

    /** The type code of a cloud file, from its extension. */
    static int switchIcon(PanListFileInfo info) {
        // Checked first, so a folder whose name has an extension still gets 0.
        if (info.isFolder()) {
            return TYPE_FOLDER;
        }
        String ext = info.getExtendName();
        // With no extension field, the text after the last dot of the name is used; a name without
        // a dot gives an empty extension and so TYPE_OTHER.
        if (ext == null || ext.length() == 0) {
            String name = info.getName() == null ? "" : info.getName();
            int dot = name.lastIndexOf('.');
            ext = dot < 0 ? "" : name.substring(dot + 1);
        }
        // The English locale makes lowercasing independent of the device language, so a file named
        // "Report.PDF" gives "pdf" and TYPE_DOCUMENT.
        ext = ext.toLowerCase(Locale.ENGLISH);
        if (ext.startsWith(".")) {
            // Accepts an extension field given as ".jpg" as well as "jpg".
            ext = ext.substring(1);
        }
        if (PICTURES.contains(ext)) {
            return TYPE_PICTURE;
        } else if (MUSIC.contains(ext)) {
            return TYPE_MUSIC;
        } else if (VIDEOS.contains(ext)) {
            return TYPE_VIDEO;
        } else if (DOCUMENTS.contains(ext)) {
            return TYPE_DOCUMENT;
        } else if (APPLICATIONS.contains(ext)) {
            return TYPE_APPLICATION;
        }
        return TYPE_OTHER;
    }

    static boolean isPhoto(int type) {
        return type == TYPE_PICTURE;
    }
}
