/*
 * Lets the user write a new publish entry for a meeting room, or change an existing one, and sends
 * it off the UI thread. init reads the launching intent. A non-null NID extra selects edit mode
 * and prefills the title and content; otherwise the screen starts as a new post. Pressing complete
 * copies both fields into the activity's fields, which MyTask reads in the background. Success
 * closes the activity and failure shows a toast. Two MyWatcher instances trim each field to its
 * length limit while the user types.
 */
package com.mivaro.snmessenger.meetingInfo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SNBaseActivity;
import com.mivaro.snmessenger.http.EditPbS;
import com.mivaro.snmessenger.selfInfor.Utils;

public class MeetingPublishEdit extends SNBaseActivity implements View.OnClickListener{
	private Button pbDetail,complete;
	private TextView titleTV;
	private Intent intent;
	String nid = null;
	String content = null;
	String title = null;
	String roomId = null;
	EditText pbTitle, pbContent;
	boolean isSuccess = false;
	/**
	 * Static nested task that holds an explicit reference to the activity. doInBackground reads
	 * roomId, nid, content and title from it, so onClick must set title and content before calling
	 * execute.
	 */
	static class MyTask extends AsyncTask<Void, Void, Boolean> {
		final MeetingPublishEdit edit;
		ProgressDialog dialog;
		public MyTask(MeetingPublishEdit edit) {
			super();
			this.edit = edit;
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			// nid is still null when the screen was opened without the NID extra, so the same call
			// serves both new posts and edits.
			EditPbS editPb = new EditPbS(edit.roomId, edit.nid, edit.content,edit.title);
			// The outcome is stored on the activity's isSuccess field and is also returned to
			// onPostExecute.
			edit.isSuccess = editPb.editOrPostPb();
			return edit.isSuccess;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// dialog is created in onPreExecute, which runs on the UI thread before
			// doInBackground, so it is set by the time this runs.
			dialog.dismiss();
			if(result){
				edit.finish();
			}else{
				Toast.makeText(edit, edit.getResources().getString(R.string.edit_post_failed),Toast.LENGTH_SHORT).show();
			}
		}
		@Override
		protected void onPreExecute() {
			// Indeterminate progress dialog. Its window is centred, made slightly translucent with
			// alpha 0.8, and dims what is behind it only lightly, at 0.2.
			dialog = ProgressDialog.show(edit, null, "正在发布", true);
			WindowManager.LayoutParams  lp  = dialog.getWindow().getAttributes(); 
			dialog.getWindow().setGravity(Gravity.CENTER);
			lp.alpha = 0.8f;
			lp.dimAmount = 0.2f;
			dialog.getWindow().setAttributes(lp); 
			super.onPreExecute();
		}
		
	}
	private void init(){
		pbDetail = (Button) findViewById(R.id.publish_detail);
		complete = (Button) findViewById(R.id.complete);
		pbDetail.setOnClickListener(this);
		complete.setOnClickListener(this);
		titleTV = (TextView) findViewById(R.id.title);
		pbTitle=(EditText) findViewById(R.id.pb_title_edit);
		pbContent = (EditText) findViewById(R.id.publish_content_edit);
		intent = getIntent();
		if(intent!=null){
			nid = intent.getStringExtra("com.mivaro.saas.snmessenger.intent.extra.NID");
			// A null nid means a new post. Both branches read roomId from the same extra; only the
			// header string and the prefilled fields differ.
			if(nid!=null){
				title=intent.getStringExtra("com.mivaro.saas.snmessenger.intent.extra.PB_TITLE");
				content = intent.getStringExtra("com.mivaro.saas.snmessenger.intent.extra.CONTENT");
				roomId = intent.getStringExtra("com.mivaro.saas.extra.ROOM_ID");
				titleTV.setText(R.string.edit_publish);
				pbTitle.setText(title);
				pbContent.setText(content);
			}else{
				roomId = intent.getStringExtra("com.mivaro.saas.extra.ROOM_ID");
				titleTV.setText(R.string.post_publish);
			}
		}
		
		pbDetail.setOnClickListener(this);
		complete.setOnClickListener(this);
		
		// Each watcher gets its view id, so the single MyWatcher class can pick the matching
		// EditText and limit.
		pbTitle.addTextChangedListener(new MyWatcher(this, R.id.pb_title_edit));
		pbContent.addTextChangedListener(new MyWatcher(this, R.id.publish_content_edit));
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.publish_detail:
			onBackPressed();
			break;
		case R.id.complete:
			// Both fields are read at click time, so the task sends what is on screen rather than
			// the prefilled values. Both must be non-empty; a field holding only spaces still
			// passes the check.
			title = pbTitle.getText().toString();
			content = pbContent.getText().toString();
			if(!title.isEmpty()&&!content.isEmpty()){
				new MyTask(this).execute();
			}else{
				Toast.makeText(this, getResources().getString(R.string.edit_post_content_can_not_null),Toast.LENGTH_SHORT).show();
			}
			break;
		}
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_publish);
		init();
	}
	
	/**
	 * One watcher class serves both fields. id selects which EditText's cursor is used and which
	 * limit applies.
	 */
	private static class MyWatcher implements TextWatcher{
		private int id =0;
		final MeetingPublishEdit edit;
		public MyWatcher(MeetingPublishEdit edit,int id){
			this.edit = edit;
			this.id =id;
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			// The length comes from Utils.calculateLength rather than s.length(), and both limits
			// are compared against that value.
			int length = Utils.calculateLength(s.toString());
			switch(id){
			case R.id.pb_title_edit:
				// Over the limit, text just before the cursor is cut. With length 53 and the
				// cursor at 20, the start is 20-(53-50)=17, so 17 up to the selection end is
				// removed. With the cursor at 2 the start would be negative, so it clamps to 0.
				// Editing s here calls afterTextChanged again, and that call checks the new
				// length.
				if(length>TITLE_MAX_COUNT){
					int textCursor = edit.pbTitle.getSelectionStart();
					s.delete((textCursor-(length-TITLE_MAX_COUNT))>0?(textCursor-(length-TITLE_MAX_COUNT)):0, edit.pbTitle.getSelectionEnd());
				} else if (length == TITLE_MAX_COUNT){
					Toast.makeText(edit, "标题最多输入50字", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.publish_content_edit:
				// Same trimming as the title, with the content limit. With length 502 and the
				// cursor at 300, text from 298 to the selection end is removed.
				if(length>CONTENT_MAX_COUNT){
					int textCursor = edit.pbContent.getSelectionStart();
					s.delete((textCursor-(length-CONTENT_MAX_COUNT))>0?(textCursor-(length-CONTENT_MAX_COUNT)):0, edit.pbContent.getSelectionEnd());
				} else if (length == CONTENT_MAX_COUNT){
					Toast.makeText(edit, "内容最多输入500字", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}
	
	private final static int TITLE_MAX_COUNT = 50;
	private final static int CONTENT_MAX_COUNT = 500;
}
