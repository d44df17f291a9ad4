/*
 * Shows one message's text full screen without a title bar, and any tap on the text or the
 * background closes it. The text comes from an intent extra and goes through AtSpannableString and
 * then ExpressionSwitchMiddle. While the screen is alive, a receiver listens for the
 * delete-message broadcast. If the message was flagged as burn-after-reading, that broadcast shows
 * a toast and closes the screen.
 */
package com.mivaro.snmessenger.session;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.BaseActivity;
import com.mivaro.snmessenger.friendcircle.ui.statedetails.AtSpannableString;

public class ShowTheTextFullScreen extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Read from the intent in onCreate; it decides whether a delete broadcast closes this screen.
	 */
	boolean isBurnOfMsg = false;
	private MyReceiver mReceiver;
	@Override
	public void onClick(View v) {
		this.finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_full_screen);
		ExpressionSwitchMiddle expressionSwitch = new ExpressionSwitchMiddle(this);
		TextView fullScreenText = (TextView) findViewById(R.id.full_screen_show);
		View fullScreenView = findViewById(R.id.fullscreenshow);
		String showText = getIntent().getStringExtra("com.mivaro.saas.snmessenger.intent.extra.CONTENT");
		isBurnOfMsg = getIntent().getBooleanExtra("com.mivaro.saas.snmessenger.intent.extra.IS_BURN_MSG", false);
		AtSpannableString atSpannableString = new AtSpannableString(SessionListActivity.getActivateActivity(),showText);
		Spannable spannable = atSpannableString.getAtStringSpan();
		// toString() drops the mention spans, so only plain text is passed to the expression
		// replacement.
		fullScreenText.setText(expressionSwitch.replace(spannable.toString()));
		fullScreenText.setOnClickListener(this);
		fullScreenView.setOnClickListener(this);
		IntentFilter deleteMsg = new IntentFilter();
		deleteMsg.addAction("com.mivaro.saas.snmessenger.intent.action.DELETE_MSG");
		mReceiver = new MyReceiver();
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// this activity.
		registerReceiver(mReceiver, deleteMsg);
	}
	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	private class MyReceiver extends BroadcastReceiver {
		private MyReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if(TextUtils.equals(intent.getAction(), "com.mivaro.saas.snmessenger.intent.action.DELETE_MSG")){
				// Screens for ordinary messages ignore the broadcast and stay open.
				if (isBurnOfMsg) {
					Toast.makeText(ShowTheTextFullScreen.this, R.string.has_been_burned,
							Toast.LENGTH_SHORT).show();
					ShowTheTextFullScreen.this.finish();
				}
			}
		}
	}

}
