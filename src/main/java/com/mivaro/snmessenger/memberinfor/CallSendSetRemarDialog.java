/*
 * Shows a small action dialog for one phone number taken from the launching intent: dial opens the
 * system dialer, send message opens the SMS composer, and cancel closes the dialog. onCreate must
 * read the extras before init(), because init() uses the "whichone" value to decide whether the
 * remark button is shown.
 */
package com.mivaro.snmessenger.memberinfor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SNBaseActivity;

public class CallSendSetRemarDialog extends SNBaseActivity implements
		View.OnClickListener {
	public static final String EXTRA_SEX = "extra.Sex";
	private String tel;
	private String whichOneTel;
	private Button call;
	private Button sendMessage;
	private Button setRemark;
	private Button cancle;
	private Intent intent;

	private void init() {
		call = (Button) findViewById(R.id.call);
		sendMessage = (Button) findViewById(R.id.send_message);
		setRemark = (Button) findViewById(R.id.set_remark);
		cancle = (Button) findViewById(R.id.cancle);
		call.setOnClickListener(this);
		sendMessage.setOnClickListener(this);
		setRemark.setOnClickListener(this);
		cancle.setOnClickListener(this);
		// Only the exact value "second" hides the remark button; null or any other value leaves it
		// visible.
		if ("second".equals(whichOneTel)) {
			setRemark.setVisibility(View.GONE);
		} else {
			setRemark.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.call:

			// With an empty or missing number nothing starts, and the return skips finish(), so
			// the dialog stays open.
			if (!TextUtils.isEmpty(tel)) {
				Intent callIntent = new Intent();
				callIntent.setAction(Intent.ACTION_DIAL);
				callIntent.setData(Uri.parse("tel:" + tel));
				startActivity(callIntent);
				break;
			}
			return;
		case R.id.send_message:
			if (!TextUtils.isEmpty(tel)) {
				Uri sendSmsUri = Uri.parse("smsto:" + tel);
				Intent sendSmsActivity = new Intent(Intent.ACTION_SENDTO,
						sendSmsUri);
				sendSmsActivity
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(sendSmsActivity);
				break;
			}
			return;

		case R.id.cancle:
			break;
		default:
			return;
		}
		// Reached only through a break, so cancel, dialing and messaging all close the dialog.
		finish();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_send_set_dilaog);
		intent = getIntent();
		whichOneTel = intent.getStringExtra("whichone");
		tel = intent.getStringExtra("tel");
		init();
	}

	/**
	 * Touches that no child view consumes arrive here, so tapping outside the buttons closes the
	 * dialog.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

}
