/*
 * Shows a bottom pop-up: the whole screen fades in while the panel slides up from the bottom.
 * Every tap closes it, including taps on the dimmed backdrop and on the cancel button.
 */
package com.mivaro.snmessenger.publicaccount;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SNBaseActivity;

public class PAInfoMoreActivity extends SNBaseActivity implements OnClickListener{

	private Button mBtnCancel;
	private LinearLayout mPopup,mLayout1,mLayout2,mLayout3;
	private RelativeLayout mLayout0;
	
	private void init() {
		mLayout0 = (RelativeLayout)findViewById(R.id.activity_pa_info_more);
		// The root layout is clickable, so a tap outside the panel reaches onClick and closes the
		// screen.
		mLayout0.setOnClickListener(this);
		mLayout0.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),R.anim.fade_in));
		mPopup = (LinearLayout)findViewById(R.id.popup);
		mPopup.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),R.anim.push_bottom_in));
		mLayout1 = (LinearLayout)findViewById(R.id.linearlayout1);
		mLayout1.setOnClickListener(this);
		mLayout2 = (LinearLayout)findViewById(R.id.linearlayout2);
		mLayout2.setOnClickListener(this);
		mLayout3 = (LinearLayout)findViewById(R.id.linearlayout3);
		mLayout3.setOnClickListener(this);
		mBtnCancel = (Button)findViewById(R.id.button_cancle);
		mBtnCancel.setOnClickListener(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pa_info_more);
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// finish() is called first; super.onBackPressed() then runs the platform's default back
		// handling.
		finish();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		// For the first two rows a toast shown after finish() is the only visible effect; the
		// third row only closes the screen.
		case R.id.linearlayout1:	
			finish();
			Toast.makeText(this, "转发", Toast.LENGTH_SHORT).show();
			break;
		case R.id.linearlayout2:
			finish();
			Toast.makeText(this, "清空聊天记录", Toast.LENGTH_SHORT).show();
			break;
		case R.id.linearlayout3:
			finish();
			break;
		case R.id.button_cancle:
			finish();
			break;
		case R.id.activity_pa_info_more:
			finish();
			break;
		default:
			finish();
		}
	}

}
