/*
 * Asks the user to confirm deleting a shared file. It reads the file id from the launching
 * intent's extras. Confirm returns that id with ShareFilesAdapter.RESULT_CODE_CONFIRM_DELETE.
 * Cancel returns RESULT_CANCELED.
 */
package com.mivaro.snmessenger.meeting;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SNTabBaseActivity;

public class DeleteFileConfirmActivity extends SNTabBaseActivity {
	
	String mFileID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_fail_dialog);
		
		// The id is read once here and kept in mFileID for the confirm handler.
		Bundle bun = getIntent().getExtras();
		mFileID = bun
				.getString("com.mivaro.saas.snmessenger.intent.extra.SELECTED_FILE_ID");
		TextView message = (TextView) findViewById(R.id.link_address);
		message.setText("确定要删除该文件吗？");
		Button bt = (Button) findViewById(R.id.cancle_send);
		bt.setText(R.string.cancel);
		Button confirm = (Button) findViewById(R.id.confirm_send);
		confirm.setText(R.string.ok);
		confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra(
						"com.mivaro.saas.snmessenger.intent.extra.SELECTED_FILE_ID",
						mFileID);
				// The only result that carries the file id.
				setResult(ShareFilesAdapter.RESULT_CODE_CONFIRM_DELETE, data);
				finish();
			}
		});
		bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch that reaches the activity rather than a button closes the dialog without setting
		// a result, so the caller gets the default result and no file id.
		finish();
		return true;
	}
}
