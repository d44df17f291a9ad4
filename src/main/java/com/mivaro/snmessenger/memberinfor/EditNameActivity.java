/*
 * Edits either the user's own nickname or a friend's remark name, depending on whether the
 * FROM_ACTIVITY extra equals SelfInfoActivity's class name. init() fills the field from the
 * matching extra, limits it to 24 characters, puts the cursor at the end and shows the keyboard
 * after a delay. Save passes the trimmed text either to UserUtils.modifyNickName or to a
 * remark-update command for the friend's JID, and each reports back through a UIChangeHandler
 * bound to this activity. onCreate must read the extra before init(), since both init() and
 * isLeagleName() branch on it.
 */
package com.mivaro.snmessenger.memberinfor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SNBaseActivity;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.command.NewUpdateFriendRemarkCommand;
import com.mivaro.snmessenger.selfInfor.SelfInfoActivity;
import com.mivaro.snmessenger.selfInfor.UIChangeHandler;
import com.mivaro.snmessenger.tools.IconText;
import com.mivaro.snmessenger.tools.LimitLengthTextWatcher;
import com.mivaro.snmessenger.util.UserUtils;

import java.util.Timer;
import java.util.TimerTask;

public class EditNameActivity extends SNBaseActivity {
	public static final String EXTRA_NICKNAME = "extra.nickName";
	/**
	 * 最大输入长度
	 */
	private static final int MAX_REMARK_NAME_LENGTH = 24;
	private IconText mCancle;
	private TextView mSuggestion;
	private Button mSave;
	private EditText mEditName;
	private String nickName;
	private String userOrRemarkname;
	private Intent intent;
	private String fromActivity;
	private TextView titile;
	private String fridJid;

	private void init() {
		mEditName = (EditText) this.findViewById(R.id.editName);
		LimitLengthTextWatcher text = new LimitLengthTextWatcher(mEditName,
				MAX_REMARK_NAME_LENGTH);
		mEditName.addTextChangedListener(text);
		mCancle = (IconText) this.findViewById(R.id.icon_back);
		mSuggestion = (TextView) this.findViewById(R.id.nickname_suggestion);
		titile = (TextView) this.findViewById(R.id.title);
		// 区分是备注还是昵称
		if (SelfInfoActivity.class.getName().equals(fromActivity)) {
			titile.setText("昵称");
			nickName = intent.getStringExtra(EXTRA_NICKNAME);
			mEditName.setText(nickName);
			mCancle.setVisibility(View.VISIBLE);
			mSuggestion.setVisibility(View.VISIBLE);
		} else {
			titile.setText("备注");
			mCancle.setVisibility(View.VISIBLE);
			mSuggestion.setVisibility(View.INVISIBLE);
			String remarkname = intent
					.getStringExtra("com.mivaro.saas.snmessenger.intent.extra.NAME");
			mEditName.setText(remarkname);
			fridJid = intent
					.getStringExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_JID");
		}
		mCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditNameActivity.this.finish();
			}
		});
		mSave = (Button) this.findViewById(R.id.saveName);
		mSave.setClickable(true);
		mSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isLeagleName();
			}
		});
		// Puts the cursor after the prefilled text, for example at position 3 for "Tom".
		Editable editCursor = mEditName.getText();
		Selection.setSelection(editCursor, editCursor.length());
		// 弹出软键盘
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				android.os.Process
						.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				InputMethodManager imm = (InputMethodManager) SnApp
						.getAppContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 500);
	}

	// 判断是否是合理的昵称或者备注名称
	public void isLeagleName() {
		// Surrounding whitespace is dropped, so "  Tom " is sent as "Tom"; an empty result is
		// still submitted.
		userOrRemarkname = mEditName.getText().toString().trim();
		// Blocks further taps while the request is in flight; nothing in this class makes the
		// button clickable again.
		mSave.setClickable(false);
		// 判断是昵称还是备注
		if (SelfInfoActivity.class.getName().equals(fromActivity)) {
			UserUtils.modifyNickName(getApplicationContext(), userOrRemarkname,
					new UIChangeHandler(EditNameActivity.this));
		} else {
			NewUpdateFriendRemarkCommand updateRemark = new NewUpdateFriendRemarkCommand(
					fridJid, userOrRemarkname,
					new UIChangeHandler(EditNameActivity.this));
			updateRemark.execute();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_name);
		intent = getIntent();
		// 获取是备注还是昵称
		fromActivity = intent
				.getStringExtra("com.mivaro.saas.snmessenger.intent.extra.FROM_ACTIVITY ");
		init();
	}
}
