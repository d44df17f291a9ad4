/*
 * Handles the three-button menu that toDelCommentActivity shows for comments the user may delete:
 * copy, delete and cancel. Delete calls the server on a new thread, then switches back to the UI
 * thread. There it removes the comment from the local database and, through delCommentForResult,
 * from the on-screen list at the row that deleteComment stored.
 */
package com.mivaro.snmessenger.friendcircle.ui.statedetails;

import android.widget.Toast;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.database.operation.OperationDynamicState;
import com.mivaro.snmessenger.http.DeleteComment;
import com.mivaro.snmessenger.widget.IMMenu.BaseIMMenuOnClickListener;

class CommentMenuListener extends BaseIMMenuOnClickListener {
    final DynamicStateDetailActivity activity;
    private final String content;
    private final String commentId;
    CommentMenuListener(final DynamicStateDetailActivity activity, final String content, final String commentId) {
        this.activity = activity;
        this.content = content;
        this.commentId = commentId;
    }

    @Override
    public void onBtn1Click() {
        SnApp.copyToClipboard(this.content);
    }

    @Override
    public void onBtn2Click() {
        // DeleteComment is a network call, so it runs off the UI thread; the database and view
        // updates are posted back with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Boolean isSuccess = new DeleteComment(activity.mStateId,activity.mUserItem.getJid(), commentId).deleteComment();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(isSuccess) {
                            // A bare entity carrying only the comment id and the state id is what
                            // the local deleteComment receives.
                            CommentEntity comment = new CommentEntity();
                            comment.setCommentId(commentId);
                            comment.setStatusId(activity.mStateId);
                            OperationDynamicState.getInstance(activity.getApplicationContext()).deleteComment(comment);
                            // -1 tells delCommentForResult to remove the row at
                            // mDeletedCommentPosition before redrawing; any other value only
                            // redraws.
                            activity.delCommentForResult(-1);
                        } else {
                            // A failure shows the login toast only when the app reports it is not
                            // logged in; other failures stay silent.
                            if(!SnApp.getApplication().isLoginOK()){
                                Toast.makeText(SnApp.getAppContext(), activity.getResources().getString(R.string.login_fail), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
        }).start();
    }
    @Override
    public void onBtn3Click() {
        // Cancel ends the long-press mode that deleteComment turned on.
        activity.mIsLongClick = false;
    }
}
