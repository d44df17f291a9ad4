/*
 * Runs on the UI thread when SyncDynamicStateThread gets result code 10002, and wipes the state
 * from the local database and from the activity's memory. It replaces the state item with an empty
 * one and empties the picture, comment and praise lists in place. It then posts message 10002,
 * which blocks commenting and shows a toast, and message 2, which rebuilds the now empty picture
 * grid.
 */
package com.mivaro.snmessenger.friendcircle.ui.statedetails;

import com.mivaro.snmessenger.database.operation.OperationDynamicState;
import com.mivaro.snmessenger.friendcircle.ui.stateshow.DynamicStateItem;

class ClearStateRunnable implements Runnable {
    final SyncDynamicStateThread thread;
    ClearStateRunnable(final SyncDynamicStateThread thread) {
        this.thread = thread;
    }
    
    @Override
    public void run() {
        DynamicStateDetailActivity activity = thread.mActivity.get();
        if(activity != null) {
        	// 当取不到某条动态的时候，把本地数据中相对应的数据清掉
            OperationDynamicState.getInstance(activity)
                    .deleteDynamicStateItemByDID(activity.mStateId);
            activity.mStateItem = new DynamicStateItem();
            // clear picturelist
            if(activity.mPictureList != null) {
                synchronized (activity.mPictureList) {
                    activity.mPictureList.clear();
                }
            }
            //clear commentlist
            if(activity.mCommentEntityList != null) {
                synchronized (activity.mCommentEntityList) {
                    activity.mCommentEntityList.clear();
                }
            }
            //clear praiselist
            if(activity.mPraiseList != null) {
                activity.mPraiseList.clear();
            }
            // The order of the two messages is the order ActivityHandler handles them in: the flag
            // and toast come first, then the grid refresh.
            activity.mGetDynamicStateHandler.sendEmptyMessage(10002);
            activity.mGetDynamicStateHandler.sendEmptyMessage(2);
        }
    }
}
