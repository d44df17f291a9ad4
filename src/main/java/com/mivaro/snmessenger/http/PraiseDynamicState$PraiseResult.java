package com.mivaro.snmessenger.http;

/**
 * Outcome of one praise: whether the server returned code 0, and the id it returned, if any.
 */
public class PraiseDynamicState$PraiseResult {
    public  String praiseId;
    public  boolean isSuccess;
    final PraiseDynamicState state;

    public PraiseDynamicState$PraiseResult(PraiseDynamicState state) {
        this.state = state;
    }
    public String getPraiseId(){
        return praiseId;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setPraiseId(String praiseId) {
        this.praiseId = praiseId;
    }

    public void setSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }
}
