/*
 * Copies a fetched state result into the activity's comment and praise lists on the UI thread,
 * then asks the handler to redraw. SyncDynamicStateThread posts it with runOnUiThread after
 * storing the new state item. It reaches the activity through that thread's weak reference, so it
 * does nothing once the activity is gone. Each comment gets a delete flag from
 * checkCanCommentBeDeleted before it is added.
 */
package com.mivaro.snmessenger.friendcircle.ui.statedetails;

import android.text.TextUtils;

import com.mivaro.snmessenger.http.GetDynamicState.GetDynamicStateResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class ApplyStateResultRunnable implements Runnable {
    final SyncDynamicStateThread thread;
    private final GetDynamicStateResult stateResult;
    ApplyStateResultRunnable(final SyncDynamicStateThread thread, final GetDynamicStateResult stateResult) {
        this.thread = thread;
        this.stateResult = stateResult;
    }

    @Override
    public void run() {
        DynamicStateDetailActivity activity = thread.mActivity.get();
        if (activity != null) {
            // An existing list is cleared in place so the same list object is kept; a new one is
            // made only when the field is null.
            if (activity.mCommentEntityList != null) {
                activity.mCommentEntityList.clear();
            } else {
                activity.mCommentEntityList = new CopyOnWriteArrayList<CommentEntity>();
            }
            List<CommentEntity> listComment = stateResult.getCommentList();
            if(listComment != null) {
                for (CommentEntity comment:listComment) {
                    boolean isCanBeDeleted = activity.checkCanCommentBeDeleted(comment);
                    if(isCanBeDeleted) {
                        // Flag 0 lets toDelCommentActivity offer the delete entry; flag 1 gives
                        // the copy-only menu.
                        comment.setDeleteFlag(0);// can be deleted
                    } else {
                        comment.setDeleteFlag(1);// can not be deleted
                    }
                    // Each add takes the same lock that ClearStateRunnable, getDataFromDB and
                    // addDynamicStateToDb hold while they change or read this list.
                    synchronized(activity.mCommentEntityList) {
                        activity.mCommentEntityList.add(comment);
                    }
                }
            }
            if(activity.mPraiseList != null) {
                activity.mPraiseList.clear();
            } else {
                activity.mPraiseList = new ArrayList<PraiseEntity>();
            }
            List<PraiseEntity> mPraiseList = stateResult.getPraiseList();
            for(int i = 0; i < mPraiseList.size(); i++) {
                activity.mPraiseList.add(mPraiseList.get(i));
            }
            // The result is saved locally only when the fetched item has an id;
            // addDynamicStateToDb further limits this to friends and the current user.
            if(!TextUtils.isEmpty(activity.mStateItem.getDynamicStateItemId())) {
                activity.addDynamicStateToDb(activity.mStateItem.getPublisherUId());
            }

            // Message 1 makes ActivityHandler call setWidigetData, which redraws text, counts and
            // the comment list.
            activity.mGetDynamicStateHandler.sendEmptyMessage(1);
        }
    }
}
