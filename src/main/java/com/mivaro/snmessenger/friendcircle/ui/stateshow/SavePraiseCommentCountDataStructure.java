/*
 * Mutable record of one dynamic state's ID, praise count, comment count and praise flag. Values
 * are set in the constructor and changed through setters with no range checks, so negative counts
 * or any flag value are stored as given.
 */
package com.mivaro.snmessenger.friendcircle.ui.stateshow;

/**
 * dynamic state praise comment count.
 *
 */
public class SavePraiseCommentCountDataStructure {

    private String mDid;
    private int mPrasieNumb;
    private int mCommentNumb;
    /**
     * Kept as an int rather than a boolean; this class gives no meaning to particular values.
     */
    private int isPraise;
	
    public SavePraiseCommentCountDataStructure(String mDid, int mPrasieNumb, int mCommentNumb, int isPraise) {
        this.mDid = mDid;
        this.mPrasieNumb = mPrasieNumb;
        this.mCommentNumb = mCommentNumb;
        this.isPraise = isPraise;
    }

    public int getCommentNumber() {
        return mCommentNumb;
    }

    public String getDynamicStateItemId() {
        return mDid;
    }

    public int getPraiseFlag() {
        return isPraise;
    }

    public int getPrasieNumber() {
        return mPrasieNumb;
    }

    public void setCommentNumber(int mCommentNumb) {
        this.mCommentNumb = mCommentNumb;
    }

    public void setDynamicStateItemId(String mDid) {
        this.mDid = mDid;
    }

    public void setPraiseFlag(int isPraise) {
        this.isPraise = isPraise;
    }

    public void setPrasieNumber(int mPrasieNumb) {
        this.mPrasieNumb = mPrasieNumb;
    }
}
