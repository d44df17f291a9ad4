/*
 * Confirms and performs deletion of one comment. onCreate reads the comment id, user jid and
 * status id from the intent, and the delete button sends them to the server through DeleteComment.
 * Only when that succeeds is the local copy removed through OperationDynamicState and RESULT_OK
 * returned. Tapping the outer layout returns RESULT_CANCELED, and any unhandled touch closes the
 * screen without deleting.
 */
package com.mivaro.snmessenger.friendcircle.ui.statedetails;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SNBaseActivity;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.database.operation.OperationDynamicState;
import com.mivaro.snmessenger.http.DeleteComment;

public class DelCommentActivity extends SNBaseActivity{
	private Button delete;
	private LinearLayout layout;
	public static final String  EXTRA_COMMENT_ID="extra.CommentId";
	public static final String  EXTRA_USER_JID="extra.UserJid";
	public static final String  EXTRA_STATUS_ID="extra.StatusId";
	String commentId;
	String userJid;
	String statusId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_delete_dynamic_commentlist_item);
		Intent intent = getIntent();
		commentId=intent.getStringExtra(EXTRA_COMMENT_ID);
		userJid=intent.getStringExtra(EXTRA_USER_JID);
		statusId=intent.getStringExtra(EXTRA_STATUS_ID);
		delete=(Button) findViewById(R.id.delete_comment_from_list);
		layout=(LinearLayout) findViewById(R.id.layout);
		delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DeleteComment stateStatics=new DeleteComment(statusId,userJid,commentId);
				// The request runs inside the click handler, and its boolean result decides
				// everything below.
				boolean isDeleteSuccess = stateStatics.deleteComment();
				if(isDeleteSuccess){
					// Only the comment and status ids are filled in for the local delete.
					CommentEntity commentItem = new CommentEntity();
					commentItem.setCommentId(commentId);
					commentItem.setStatusId(statusId);
					OperationDynamicState
					.getInstance(getApplicationContext())
					.deleteComment(commentItem);
					setResult(RESULT_OK, null);
				} else if(!SnApp.getApplication().isLoginOK()){
					Toast.makeText(SnApp.getAppContext(),
							getResources()
							.getString(R.string.login_fail),
							0).show();
				}
				finish();		
			}
		});
		layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED, null);
				finish();			
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Touches not consumed by a child view close the screen without setting a result.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
}
