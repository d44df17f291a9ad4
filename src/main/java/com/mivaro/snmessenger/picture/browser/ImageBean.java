/*
 * Plain holder for one folder row: its display name, how many media items it holds, and the item
 * whose path supplies the thumbnail; ImageFolderActivity fills it and GroupAdapter reads it.
 */
package com.mivaro.snmessenger.picture.browser;

class ImageBean {

    private String folderName ;

    private int imageCounts ;

    private Media topMedia ;

    public String getFolderName() {
        return folderName;
    }

    public int getImageCounts() {
        return imageCounts;
    }

    public Media getTopMedia() {
        return topMedia;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public void setImageCounts(int imageCounts) {
        this.imageCounts = imageCounts;
    }

    public void setTopMedia(Media topMedia) {
        this.topMedia = topMedia;
    }
}
