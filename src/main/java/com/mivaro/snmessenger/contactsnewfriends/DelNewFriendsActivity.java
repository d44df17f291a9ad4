/*
 * Confirmation screen for removing a pending friend entry, identified by the JID and uid passed as
 * intent extras, with the display name shown on the button's screen. Pressing the delete button
 * removes the record through OperationFriends, raises the app-wide contacts-deleted flag and
 * closes. A touch that reaches the activity itself closes it without deleting.
 */
package com.mivaro.snmessenger.contactsnewfriends;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.SNBaseActivity;
import com.mivaro.snmessenger.database.operation.OperationFriends;

public class DelNewFriendsActivity extends SNBaseActivity {
	String deljid;
	int uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_delete_contactlist_item);

		Button btn_del_frd = (Button) findViewById(R.id.delete_from_list);
		TextView frd_name_txt = (TextView) findViewById(R.id.fird_name);
		View mainView = findViewById(R.id.layout);
		btn_del_frd.setText(R.string.deleterequest);

		Intent intent = getIntent();
		frd_name_txt.setText(intent.getStringExtra("extra.DelNameC"));
		deljid = intent.getStringExtra("extra.DelJidN");
		// A missing uid extra falls back to 0.
		uid = intent.getIntExtra("extra.DelUid", 0);

		btn_del_frd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OperationFriends.deleteUnAddedFriendInfoByJID(SnApp.getAppContext(), uid, deljid);
				SnApp.setHasContactsDelete(true);
				// 删除后的动作
				finish();
			}
		});
		//点击外部发生事件，入口起就设置个空点击事件监听就行
        mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches that no view consumed arrive here, so tapping outside the clickable layout
		// dismisses the screen with nothing deleted.
		finish();
		return true;
	}
}
