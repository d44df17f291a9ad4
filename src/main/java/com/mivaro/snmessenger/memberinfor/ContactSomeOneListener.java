/*
 * Click listener that contacts one person by phone, either placing a call or opening an SMS
 * composer; which of the two is fixed once by the action string passed to the constructor. On
 * click it checks how many numbers the list holds. With one number it contacts that number at
 * once. With two or three it offers them in an IMMenu whose last entry is the "取消" label, and each
 * numbered button routes its number through contactSomeOne.
 */
package com.mivaro.snmessenger.memberinfor;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.mivaro.snmessenger.widget.IMMenu;

import java.util.List;

import junit.framework.Assert;

/* 联系某人的事件
 */
public class ContactSomeOneListener implements View.OnClickListener {
	final List<String> mobilesList2;

	/**
	 * ACTION_CALL gives mode 1 and ACTION_SENDTO gives mode 0; any other action gives -1, for
	 * which contactSomeOne does nothing. The JUnit asserts throw if the list is null or holds more
	 * than three numbers.
	 */
	public ContactSomeOneListener(final String action,
			final List<String> mobilesList2) {
		super();
		this.mobilesList2 = mobilesList2;
		if (TextUtils.equals(action, Intent.ACTION_CALL)) {
			mode = 1;
		} else if (TextUtils.equals(action, Intent.ACTION_SENDTO)) {
			mode = 0;
		} else {
			mode = -1;
		}
		Assert.assertTrue(this.mobilesList2 != null);
		Assert.assertTrue(this.mobilesList2.size() <= 3);
	}

	private static void callSomeOne(Context context, String phone) {
		Intent callIntent = new Intent();
		callIntent.setAction(Intent.ACTION_CALL);
		// An empty number builds the intent but never starts it.
		if (!TextUtils.isEmpty(phone)) {
			callIntent.setData(Uri.parse("tel:" + phone));
			context.startActivity(callIntent);
		}
	}

	final void contactSomeOne(Context context, String phone) {
		if (mode == 0) {
			sendToSomeOne(context, phone);
		} else if (mode == 1) {
			callSomeOne(context, phone);
		}
	}

	public static final String callNumber = "call_number";
	private final int mode;

	private static void sendToSomeOne(Context context, String phone) {
		Uri sendSmsUri = Uri.parse("smsto:" + phone);
		Intent sendSmsActivity = new Intent(Intent.ACTION_SENDTO, sendSmsUri);
		// FLAG_ACTIVITY_NEW_TASK lets the SMS screen start even when the context is not an
		// Activity.
		sendSmsActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(sendSmsActivity);
	}

	@Override
	public void onClick(final View view) {
		// An empty list falls to the default branch, so the click does nothing.
		switch (mobilesList2.size()) {
		case 1:
			contactSomeOne(view.getContext(), mobilesList2.get(0));
			break;
		case 2: {
			// The count passed to IMMenu equals the number of labels set, the numbers plus cancel;
			// the cancel button gets no override here.
			IMMenu menu = new IMMenu(view.getContext(), 3);
			menu.setText(new String[] {
					mobilesList2.get(0),
					mobilesList2.get(1),
					"取消" });
			menu.setOnClickListener(new IMMenu.BaseIMMenuOnClickListener() {
				@Override
				public void onBtn1Click() {
					contactSomeOne(view.getContext(), mobilesList2.get(0));
				}

				@Override
				public void onBtn2Click() {
					contactSomeOne(view.getContext(), mobilesList2.get(1));
				}

			});
			menu.show();
		}
			break;
		case 3:
			IMMenu menu = new IMMenu(view.getContext(), 4);
			menu.setText(new String[] {
					mobilesList2.get(0),
					mobilesList2.get(1),
					mobilesList2.get(2),
					"取消" });
			menu.setOnClickListener(new IMMenu.BaseIMMenuOnClickListener() {

				@Override
				public void onBtn3Click() {
					contactSomeOne(view.getContext(), mobilesList2.get(2));
				}

				@Override
				public void onBtn2Click() {
					contactSomeOne(view.getContext(), mobilesList2.get(1));
				}

				@Override
				public void onBtn1Click() {
					contactSomeOne(view.getContext(), mobilesList2.get(0));
				}
			});
			menu.show();
			break;
		default:
			break;
		}
	}

}
