/*
 * Routes each click in one feed row by view id: to the hosting list activity, to background praise
 * tasks, or to a comment fetch on a new thread. The activity is looked up again on every click
 * through the adapter's context reference. The "more comments" button switches between two states.
 * Folded shows the list captured at construction; expanded starts a fetch. isExpand and
 * commentDataList are package-visible, and this listener is handed to both CommentFetcher and
 * ActivityHandler.
 */
package com.mivaro.snmessenger.friendcircle.ui.stateshow;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.friendcircle.Utils;
import com.mivaro.snmessenger.friendcircle.ui.statedetails.CommentEntity;

import java.util.List;

/**
 * Clicks on the parts of one feed row: the publisher opens their feed, praise toggles the user's
 * praise, comment opens the input bar, delete asks to delete the post, and "more comments" loads
 * all comments of the post (CommentFetcher, answered through mHandler) or folds them again.
 */
class ItemChildViewClickListener implements View.OnClickListener {
    final DynamicStateListAdapter adapter;
    final DynamicStateItem dynamisStateItem;
    final LinearLayout progressLayout;
    final TextView scanMoreComment;
    final DynamicListCommentListAdapter mCommentListAdapter;
    /**
     * One handler per listener, created with this listener so fetch answers come back to the same
     * row state.
     */
    final ActivityHandler mHandler = new ActivityHandler(this);
    /** the comments shown while folded */
    private final List<CommentEntity> mFoldedComments;
    /**
     * Starts as the folded list; folding always resets it to mFoldedComments.
     */
    List<CommentEntity> commentDataList;
    boolean isExpand = false;

    ItemChildViewClickListener(DynamicStateListAdapter adapter, DynamicStateItem item, ViewHolder holder,
            DynamicListCommentListAdapter commentListAdapter) {
        this.adapter = adapter;
        this.dynamisStateItem = item;
        this.progressLayout = holder.progressLayout;
        this.scanMoreComment = holder.scanMoreComment;
        this.mCommentListAdapter = commentListAdapter;
        // The folded list is whatever the item held when the row was bound; folding writes it back
        // to both the item and the comment adapter.
        this.mFoldedComments = item.getDynamicComments();
        this.commentDataList = mFoldedComments;
    }

    @Override
    public void onClick(View v) {
        // get() can return null once the activity is gone, and then the click is ignored.
        DynamicStateListActivity activity = (DynamicStateListActivity) adapter.mContext.get();
        if (activity == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.dynamic_item_header:
            case R.id.dynamic_item_name:
                Utils.startActivtyToDynamicStateList(dynamisStateItem.getPublisherUId(),
                        dynamisStateItem.getPublisherNickname(), activity);
                break;
            case R.id.dynamic_item_praise:
                // A nonzero praise flag means the user already praised, so the click cancels; zero
                // means it praises. Both tasks get the clicked view.
                if (dynamisStateItem.getIsPraise() != 0) {
                    new AsyncCancelPrasise(adapter, v).execute(dynamisStateItem);
                } else {
                    new AsyncPraisePrasise(adapter, v).execute(dynamisStateItem);
                }
                break;
            case R.id.dynamic_item_comment:
                activity.showInputEditText(dynamisStateItem);
                break;
            case R.id.dynamic_item_delete:
                activity.deleteDyanmicItem(dynamisStateItem, v);
                break;
            case R.id.dynamic_item_more_comment:
                if (isExpand) {
                    isExpand = false;
                    commentDataList = mFoldedComments;
                    // Resetting the item too means a later rebind of this row also shows the
                    // folded comments.
                    dynamisStateItem.setDynamicComments(mFoldedComments);
                    mCommentListAdapter.setListData(mFoldedComments);
                    scanMoreComment.setText(R.string.scan_more_comment);
                } else {
                    // The button is hidden and the progress shown until the fetch answers; the
                    // fetch runs on a plain thread, off the UI thread.
                    scanMoreComment.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.VISIBLE);
                    new Thread(new CommentFetcher(this)).start();
                }
                break;
            default:
                break;
        }
    }
}
