/*
 * Lets the user rename a meeting room whose id arrives in the launching intent. The edit box is
 * prefilled with the room's current name, or a default string if no room is found, and input is
 * capped at 32 characters. Save sends the new subject through MeettingUtils.modifySubject, which
 * reports back through mHandler. On success the handler writes the name into the cached
 * MeetingData and finishes with result 1023. On failure it shows a toast and finishes.
 */
package com.mivaro.snmessenger.meeting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SNBaseActivity;
import com.mivaro.snmessenger.obj.MeetingData;
import com.mivaro.snmessenger.tools.IconText;
import com.mivaro.snmessenger.tools.LimitLengthTextWatcher;
import com.mivaro.snmessenger.util.MeettingUtils;

import java.lang.ref.WeakReference;

public class ChangeNameOfMeetingRoom extends SNBaseActivity {

	private Button save;
	EditText mName;
	String name;
	InputMethodManager mInputManager;
	MeetingData mCurrentRoom;
	String mRoomJid = null;

	/**
	 * Passed to modifySubject so its outcome comes back as MODIFY_SUBJECT_SUCCESS or
	 * MODIFY_SUBJECT_FAIL messages.
	 */
	final Handler mHandler = new ActivityHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_name_meetingroom);

		Intent intent = getIntent();
		if (intent != null) {
			mRoomJid = intent
					.getStringExtra("com.mivaro.saas.extra.ROOM_ID");
		}
		mInputManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// init title bar
		View bar = findViewById(R.id.change_group_name_title);
		((IconText) bar.findViewById(R.id.title_icon1))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		((IconText) bar.findViewById(R.id.title_icon2)).setVisibility(View.GONE);
		((IconText) bar.findViewById(R.id.title_icon3)).setVisibility(View.GONE);

		// A null room means the default name is shown and save sends nothing.
		mCurrentRoom = MeetingData.getMeetingData(mRoomJid);
		if (mCurrentRoom != null) {
			name = mCurrentRoom.getNameOfMeetingRoom();
		} else {
			name = getResources().getString(R.string.default_name);
		}
		mName = (EditText) findViewById(R.id.change_name);
		mName.setText(name);
		// The watcher enforces the 32-character limit as the user types.
		mName.addTextChangedListener(new LimitLengthTextWatcher(mName, 32)); 
		
		Editable edittext = mName.getText();
		int position = edittext.length();
		// Puts the cursor after the prefilled name so typing appends to it.
		Selection.setSelection(edittext, position);
		save = (Button) findViewById(R.id.save_room_name);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mInputManager.hideSoftInputFromWindow(mName.getWindowToken(), 0);
				String subject = mName.getText().toString();
				// An empty field falls back to a name built from the current user name.
				if (TextUtils.isEmpty(subject)) {
					String userName = MeettingUtils
							.getCurrentUserName();
					subject = userName + "的讨论组";
				}
				// Without a known room no request is sent and the screen stays open.
				if (mCurrentRoom != null) {
					MeettingUtils.modifySubject(subject, mRoomJid,mHandler);
				}
			}
		});
	}



	/**
	 * Static, with only a weak reference to the activity, so pending messages do not keep a
	 * finished screen alive.
	 */
	static class ActivityHandler extends Handler{
		protected final WeakReference<ChangeNameOfMeetingRoom> mActivity;

		ActivityHandler(ChangeNameOfMeetingRoom activity) {
			mActivity = new WeakReference<ChangeNameOfMeetingRoom>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ChangeNameOfMeetingRoom activity =  mActivity.get();
			// The activity has already been collected, so the message is dropped.
			if (activity == null) {
				return;
			}
			switch (msg.what) {
			case MeettingUtils.MODIFY_SUBJECT_SUCCESS:
				MeetingData room = MeetingData.getMeetingData(activity.mRoomJid);
				if (room != null) {
					// Re-reads the edit box rather than the subject that was sent, again with a
					// user-name fallback when it is empty.
					String name = activity.mName.getText().toString();
					if (TextUtils.isEmpty(name)) {
						String userName = MeettingUtils.getCurrentUserName();
						room.setNameOfMeetingRoom(userName + "讨论组");
					} else {
						room.setNameOfMeetingRoom(name);
					}
					// 1023 tells the caller the rename succeeded.
					activity.setResult(1023);
					activity.finish();
				}
				break;
			case MeettingUtils.MODIFY_SUBJECT_FAIL:
				Toast.makeText(activity, "讨论组名称修改失败！", Toast.LENGTH_SHORT)
						.show();
				activity.finish();
				break;
			default:
				break;
			}
		}
	}
}
