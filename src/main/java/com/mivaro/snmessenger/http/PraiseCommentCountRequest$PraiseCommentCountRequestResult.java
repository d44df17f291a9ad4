package com.mivaro.snmessenger.http;

import com.mivaro.snmessenger.friendcircle.ui.stateshow.SavePraiseCommentCountDataStructure;

import java.util.List;

/**
 * Holds the parsed statuses and the server's result code. The list is null unless the code was 0.
 */
public class PraiseCommentCountRequest$PraiseCommentCountRequestResult {

    private final List<SavePraiseCommentCountDataStructure> mList;
    private int mResultCode;

    /**
     * Reference to the request that produced this result.
     */
    final PraiseCommentCountRequest request;

    public PraiseCommentCountRequest$PraiseCommentCountRequestResult(PraiseCommentCountRequest request,
            List<SavePraiseCommentCountDataStructure> list) {
        this.request = request;
        mList = list;
    }

    public List<SavePraiseCommentCountDataStructure> getList() {
        return mList;
    }

    public int getResultCode() {
        return mResultCode;
    }

    public void setResultCode(int code) {
        mResultCode = code;
    }

}
