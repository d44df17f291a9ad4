/*
 * Asks the user to confirm cancelling a state post and reports the answer as the activity result:
 * the button labelled yes returns RESULT_OK and the one labelled no returns RESULT_CANCELED.
 */
package com.mivaro.snmessenger.friendcircle.ui.sendstate;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.BaseActivity;

public class CancleSendDynamicStateActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_fail_dialog);
		TextView cancleTip = (TextView) findViewById(R.id.link_address);
		cancleTip.setText(R.string.if_cancel_send_dynamic);

		// The cancle_send button is labelled yes and the confirm_send button no, so the layout ids
		// do not match the labels shown.
		Button cancle = (Button) findViewById(R.id.cancle_send);
		cancle.setText(R.string.yes);

		Button notCacel = (Button) findViewById(R.id.confirm_send);
		notCacel.setText(R.string.no);
		notCacel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Any touch not consumed by a view closes the screen without setting a result, which the
	 * caller receives as RESULT_CANCELED, Android's default.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		finish();
		return true; 
	}
}
