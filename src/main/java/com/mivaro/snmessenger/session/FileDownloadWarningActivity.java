/*
 * Confirm/cancel prompt that reports the user's choice through a static Handler: confirm posts
 * message 11, cancel posts 12, and both then close the screen. The WARNING_DIALOG intent extra
 * picks the text: 1, which is also the default, gives a 3G download warning, and any other value
 * gives a contact-card send prompt built from VCARD_NAME. setHandler must be called before the
 * screen is shown.
 */
package com.mivaro.snmessenger.session;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SNTabBaseActivity;
import com.mivaro.snmessenger.contacts.SelectContactsActivity;

public class FileDownloadWarningActivity extends SNTabBaseActivity implements
		View.OnClickListener {
	private int mode = -1;// 標記，1為3G下載提示，其餘為名片發送提示
	private static Handler handler;
	private String name = "";

	public static void setHandler(Handler h) {
		handler = h;
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.confirm:// 確定操作
			handler.sendEmptyMessage(11);
			break;
		case R.id.cancle_delete:// 取消繼續操作
			handler.sendEmptyMessage(12);
			// Modes 0 and 2 also call SelectContactsActivity.popPeople when the user backs out.
			if (mode == 0) {
				SelectContactsActivity.popPeople();
			} else if (mode == 2) {
				SelectContactsActivity.popPeople();
			}
			break;
		default:
			// Clicks on other views return without finishing the screen.
			return;
		}
		this.finish();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.delete_group);
		mode = this.getIntent()
				.getIntExtra("com.mivaro.saas.snmessenger.intent.extra.WARNING_DIALOG", 1);
		name = this.getIntent().getStringExtra("com.mivaro.saas.snmessenger.intent.extra.VCARD_NAME");
		
		Button confirm = (Button) findViewById(R.id.confirm);
		Button cancle = (Button) findViewById(R.id.cancle_delete);
		TextView title = (TextView) findViewById(R.id.group_title);
		TextView message = (TextView) findViewById(R.id.group_text);
		title.setVisibility(View.GONE);
		String str = "";
		if (mode == 1) {// 3G下載提示
			str = getResources().getString(R.string.confirm_file_download_3G);
			str = "\n" + str + "\n";
		} else {
			// Non-download modes read name.length(), so VCARD_NAME must be present. Names under
			// four characters get a blank line above and below; longer names get only a trailing
			// newline.
			if (name.length() < 4) {
				str = getResources().getString(R.string.vcard_file_send, name);
				str = "\n" + str + "\n";
			} else {
				str = getResources().getString(R.string.vcard_file_send, name)+"\n";
			}
		}
		// Turns literal backslash-n pairs from the string resource into real line breaks.
		message.setText(str.replace("\\n", "\n"));
		confirm.setOnClickListener(FileDownloadWarningActivity.this);
		cancle.setOnClickListener(FileDownloadWarningActivity.this);
	}
	
}
