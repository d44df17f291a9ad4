/*
 * Plain holder for one picture of a dynamic state. It stores an owning ID, thumbnail and original
 * URLs, their counterpart fields without the Url suffix, and a size string, each with a getter and
 * setter and no checks.
 */
package com.mivaro.snmessenger.friendcircle.ui.stateshow;

/**
 * DynamicState picture.
 *
 */
public class DynamicStatePic {
    private String mDId;
    private String mThumbnail;
    private String mThumbnailUrl;
    private String mOriginal;
    private String mOriginalUrl;
    private String mPicSize;

    /**
     * Leaves mThumbnail and mOriginal null; callers that need them must use the six-argument
     * constructor or the setters.
     */
    public DynamicStatePic(String mDId, String mThumbnailUrl, String mOriginalUrl, String mPicSizes) {
        this.mDId = mDId;
        this.mThumbnailUrl = mThumbnailUrl;
        this.mThumbnail = null;
        this.mOriginalUrl = mOriginalUrl;
        this.mOriginal = null;
        this.mPicSize = mPicSizes;
    }

    /**
     * Sets every field from its arguments, nulls included.
     */
    public DynamicStatePic(String mDId, String mThumbnailUrl, String mThumbnails, String mOriginalUrl, String mOriginal, String mPicSizes) {
        this.mDId = mDId;
        this.mThumbnailUrl = mThumbnailUrl;
        this.mThumbnail = mThumbnails;
        this.mOriginalUrl = mOriginalUrl;
        this.mOriginal = mOriginal;
        this.mPicSize = mPicSizes;
    }

    public String getDId(){
        return mDId;
    }

    public String getOriginal() {
        return mOriginal;
    }

    public String getOriginalUrl() {
        return mOriginalUrl;
    }


    /**
     * The size is kept as the string given; nothing here parses or validates it.
     */
    public String getPicSize() {
        return mPicSize;
    }

    public String getThumbnail() {
        return mThumbnail;
    }

    public String getThumbnailUrl() {
        return mThumbnailUrl;
    }

    /**
     * Setters overwrite unconditionally, so a null argument clears the field.
     */
    public void setDId(String dId) {
        this.mDId = dId;
    }

    public void setOriginal(String original) {
        this.mOriginal = original;
    }

    public void setOriginalUrl(String mOriginalUrl) {
        this.mOriginalUrl = mOriginalUrl;
    }


    public void setPicSize(String picSize) {
        this.mPicSize = picSize;
    }

    public void setThumbnail(String thumbnail) {
        this.mThumbnail = thumbnail;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.mThumbnailUrl = thumbnailUrl;
    }
}
