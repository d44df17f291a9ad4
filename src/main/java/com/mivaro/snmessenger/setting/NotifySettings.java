/*
 * Notification settings screen with five toggles, for sound, vibrate, screen wake-up, night
 * do-not-disturb and the status bar icon. Each toggle starts from the value held by the
 * notifysetting NotifySettings store and writes back through onCheckedChanged. Touches on the
 * toggles are consumed here, and on release a VerifyTask flips the toggle after a short delay.
 * That flip fires onCheckedChanged, which saves the new value. Touches on the six table rows go
 * first to the row and then to the scroll view.
 */
package com.mivaro.snmessenger.setting;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.CustomerScrollView;
import com.mivaro.snmessenger.SNBaseActivity;
import com.mivaro.snmessenger.tools.IconText;

public class NotifySettings extends SNBaseActivity implements View.OnTouchListener,
		CompoundButton.OnCheckedChangeListener {
	ToggleButton btnSound;
	ToggleButton btnVibrate;
	ToggleButton btnScreenCtrl;
	ToggleButton btnNightDnd;
	ToggleButton btnStatusIcon;
	
	/**
	 * The custom scroll view that row touches are forwarded to in onTouch, so that dragging on a
	 * row still scrolls the page.
	 */
	private CustomerScrollView scrollView1;

	private void init() {
		View view = findViewById(R.id.notice_layout);
		IconText iconLeft = (IconText) view.findViewById(R.id.title_icon1);
		iconLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title = (TextView) view.findViewById(R.id.title_text);
		title.setText(getResources().getString(R.string.notify_settings));
		IconText rightFirst = (IconText) view.findViewById(R.id.title_icon2);
		IconText rightSecond = (IconText) view.findViewById(R.id.title_icon3);
		rightFirst.setVisibility(View.GONE);
		rightSecond.setVisibility(View.GONE);
		
		// Each of the six rows uses this activity as its touch listener, so that onTouch can pass
		// row drags on to the scroll view.
		scrollView1 = (CustomerScrollView) findViewById(R.id.scrollView1);
		View linearLayout1_tableRow = findViewById(R.id.linearLayout1_tableRow);
		linearLayout1_tableRow.setOnTouchListener(this);

		View linearLayout2_tableRow = findViewById(R.id.linearLayout2_tableRow);
		linearLayout2_tableRow.setOnTouchListener(this);
		
		View linearLayout2_5_tableRow = findViewById(R.id.linearLayout2_5_tableRow);
		linearLayout2_5_tableRow.setOnTouchListener(this);
		
		View linearLayout3_tableRow = findViewById(R.id.linearLayout3_tableRow);
		linearLayout3_tableRow.setOnTouchListener(this);
		
		View linearLayout4_tableRow = findViewById(R.id.linearLayout4_tableRow);
		linearLayout4_tableRow.setOnTouchListener(this);
		
		View linearLayout5_tableRow = findViewById(R.id.linearLayout5_tableRow);
		linearLayout5_tableRow.setOnTouchListener(this);
		


		btnSound = (ToggleButton) findViewById(R.id.btn_notify_sound);
		// The initial state is set before the change listener is attached, so loading the saved
		// value does not write it straight back to the store.
		btnSound.setChecked(com.mivaro.snmessenger.setting.notifysetting.NotifySettings.getSoundStat());
		btnSound.setOnCheckedChangeListener(this);
		// The touch listener takes over the toggle's own click handling, so it can only change
		// state through VerifyTask.
		btnSound.setOnTouchListener(this);

		btnVibrate = (ToggleButton) findViewById(R.id.btn_notify_vibrate);
		btnVibrate.setChecked(com.mivaro.snmessenger.setting.notifysetting.NotifySettings.getVibrateStat());
		btnVibrate.setOnCheckedChangeListener(this);
		btnVibrate.setOnTouchListener(this);

		btnScreenCtrl = (ToggleButton) findViewById(R.id.btn_notify_screen_ctrl);
		btnScreenCtrl.setChecked(com.mivaro.snmessenger.setting.notifysetting.NotifySettings.getWakeUpStat());
		btnScreenCtrl.setOnCheckedChangeListener(this);
		btnScreenCtrl.setOnTouchListener(this);

		btnNightDnd = (ToggleButton) findViewById(R.id.btn_notify_night_dnd);
		btnNightDnd.setChecked(com.mivaro.snmessenger.setting.notifysetting.NotifySettings.getNightDndStat());
		btnNightDnd.setOnCheckedChangeListener(this);
		btnNightDnd.setOnTouchListener(this);

		btnStatusIcon = (ToggleButton) findViewById(R.id.btn_notify_status_icon);
		btnStatusIcon.setChecked(com.mivaro.snmessenger.setting.notifysetting.NotifySettings.getTaskbarIconStat());
		btnStatusIcon.setOnCheckedChangeListener(this);
		btnStatusIcon.setOnTouchListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each toggle id maps to one setter in the store. Ids not listed here change nothing.
		switch (buttonView.getId()) {
		case R.id.btn_notify_status_icon:
			com.mivaro.snmessenger.setting.notifysetting.NotifySettings.setTaskbarIconStat(isChecked);
			break;
		case R.id.btn_notify_sound:
			com.mivaro.snmessenger.setting.notifysetting.NotifySettings.setSoundStat(isChecked);
			break;
		case R.id.btn_notify_vibrate:
			com.mivaro.snmessenger.setting.notifysetting.NotifySettings.setVibrateStat(isChecked);
			break;
		case R.id.btn_notify_screen_ctrl:
			com.mivaro.snmessenger.setting.notifysetting.NotifySettings.setWakeUpStat(isChecked);
			break;
		case R.id.btn_notify_night_dnd:
			com.mivaro.snmessenger.setting.notifysetting.NotifySettings.setNightDndStat(isChecked);
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notify_settings);
		init();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		boolean passed = false;
		switch (v.getId()) {		
		// All six row ids share this branch. Any id outside both groups returns false, leaving the
		// touch unconsumed.
		case R.id.linearLayout2_tableRow:
		case R.id.linearLayout3_tableRow:
		case R.id.linearLayout4_tableRow:
		case R.id.linearLayout5_tableRow:
		case R.id.linearLayout1_tableRow:
		case R.id.linearLayout2_5_tableRow:

			// let the row handle the touch, then pass it on to the scroll view
			v.onTouchEvent(event);
			
			// The row first gets the event in its own coordinates. The event is then shifted by
			// the row's left and top within its parent before the scroll view receives it.
			event.offsetLocation(v.getLeft(), v.getTop());
			
			// The scroll view's answer becomes the return value, so whether the row gesture is
			// consumed depends on the scroll view.
			passed = scrollView1.onTouchEvent(event);
			break;
		// Returning true on ACTION_DOWN keeps the rest of the gesture coming here. Returning true
		// on ACTION_UP stops the button from toggling itself, so the state changes once, in the
		// task.
		case R.id.btn_notify_status_icon:
		case R.id.btn_notify_sound:
		case R.id.btn_notify_vibrate:
		case R.id.btn_notify_screen_ctrl:
		case R.id.btn_notify_night_dnd:
			// the touch is consumed; the toggle is flipped by VerifyTask
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				passed = true;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// VerifyTask reads the button's state after a 100 ms delay and sets the opposite.
				// For example, a checked sound toggle becomes unchecked, and setSoundStat(false)
				// is then called through onCheckedChanged. MOVE and CANCEL events return false.
				VerifyTask task = new VerifyTask(this, v.getId());
				task.execute();
				passed = true;
			}
		}
		return passed;
	}

}
