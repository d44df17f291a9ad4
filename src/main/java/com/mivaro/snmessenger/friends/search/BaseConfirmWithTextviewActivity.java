/*
 * Base screen for a confirm dialog layout with an edit field, OK and Cancel buttons, a text label
 * and a progress bar. onCreate sets the layout, reads the jid extra from the launching intent,
 * then binds the widgets and their click listeners. Subclasses decide what OK and Cancel do.
 * Pressing OK hides the window and shows waiting indicators before the subclass hook runs, and a
 * touch-down outside the window finishes the activity.
 */
package com.mivaro.snmessenger.friends.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SNTabBaseActivity;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.setting.privacysetting.BaseConfirmActivity;
import com.mivaro.snmessenger.widget.IMProgressDialog;

public abstract class BaseConfirmWithTextviewActivity extends SNTabBaseActivity {
	public static final String EXTRA_KEY_JID = "intent.extra.jid";
	/**
	 * Set from EXTRA_KEY_JID in getIntentData; it is null when the launching intent carries no
	 * such extra.
	 */
	protected String mJid = null;
	protected EditText mEditText = null;
	ProgressBar mProgressBar;
	private Intent mIntent;
	private Button mOkButton = null;
	private Button mCancelButton = null;
	private TextView mTextView = null;

	private final View.OnClickListener onOkClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Hides the window and shows both the inline progress bar and a centered loading
			// dialog before handing off to onOkBtnClicked. This class never dismisses that dialog
			// or shows the window again.
			BaseConfirmWithTextviewActivity.this.setVisible(false);
			mProgressBar.setVisibility(View.VISIBLE);
			String strLoading = SnApp.getAppContext().getResources()
					.getString(R.string.loading_wait_dialog);
			IMProgressDialog.show(BaseConfirmWithTextviewActivity.this, null,
					strLoading, Gravity.CENTER);
			onOkBtnClicked();
		}

	};

	private final View.OnClickListener onCancelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onCancelBtnClicked();
		}
	};

	/**
	 * Must run after setContentView, since each lookup searches the confirm_dialog layout; until
	 * this runs mTextView is null and setTitle would throw.
	 */
	private void initWidgets() {
		mEditText = (EditText) findViewById(R.id.edit);
		mOkButton = (Button) findViewById(R.id.ok);
		mOkButton.setOnClickListener(onOkClickListener);
		mCancelButton = (Button) findViewById(R.id.cancel);
		mCancelButton.setOnClickListener(onCancelClickListener);
		mTextView = (TextView) findViewById(R.id.text);
		mProgressBar=(ProgressBar)findViewById(R.id.wait_progressbar2);
	}

	protected void getIntentData() {
		mIntent = this.getIntent();
		mJid = mIntent.getStringExtra(EXTRA_KEY_JID);
	}

	protected abstract void onCancelBtnClicked();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_dialog);
		getIntentData();
		initWidgets();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	protected abstract void onOkBtnClicked();

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a touch-down that BaseConfirmActivity.isOutOfBounds reports as outside closes the
		// screen, and that event is consumed. Every other event gets the default handling.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (BaseConfirmActivity.isOutOfBounds(this, event)) {
				finish();
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	public void setTitle(String strTitle) {
		mTextView.setText(strTitle);
	}
}
