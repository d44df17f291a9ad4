/*
 * Fetches only the comments of the listener's current state item and reports back through the
 * listener's handler. A non-null result travels as message 1008 with the result as obj; a null one
 * is sent as an empty message 1006.
 */
package com.mivaro.snmessenger.friendcircle.ui.stateshow;

import android.os.Looper;
import android.os.Message;

import com.mivaro.snmessenger.http.GetDynamicState;
import com.mivaro.snmessenger.http.GetDynamicState.GetDynamicStateResult;
import com.mivaro.snmessenger.http.GetDynamicState.Type;
import com.mivaro.snmessenger.util.UserUtils;

/**
 * Loads the comments of a dynamic state and posts the result to the handler.
 *
 */
class CommentFetcher implements Runnable {
    final ItemChildViewClickListener cilc;
    CommentFetcher(ItemChildViewClickListener cicl) {
        this.cilc = cicl;
    }

    @Override
    public void run() {
        // Looper.prepare throws if the running thread already has a Looper, so this must run on a
        // thread without one; that Looper is quit at the end.
        Looper.prepare();
        GetDynamicState ds = new GetDynamicState(UserUtils.currentUserJID(), cilc.dynamisStateItem.getDynamicStateItemId(),
                Type.GetCommentOnly);
        GetDynamicStateResult result = ds.getDynamicState();
        Message msg = new Message();
        if (result != null) {
            msg.obj = result;
            msg.what = 1008;
            cilc.mHandler.sendMessage(msg);
        } else {
            cilc.mHandler.sendEmptyMessage(1006);
        }
        Looper.myLooper().quit();
    }

}
