/*
 * A Handler that receives the failure codes posted by the two contact group queries. It does
 * nothing with them beyond what Handler does by default.
 */
package com.mivaro.snmessenger.contacts.request;

import android.os.Handler;
import android.os.Message;

/**
 * The no-argument Handler constructor binds to the creating thread's Looper, so every query that
 * builds one must be created on a thread with a Looper.
 */
public class ContactRequestHandler extends Handler {
	public static final int GET_CONTACT_GROUP_LIST_RESPONSE_NULL = 0;
	public static final int GET_CONTACT_GROUP_LIST_HAS_EXCEPTION = 2;
	public static final int GET_CONTACT_GROUP_DETAIL_RESPONSE_NULL = 3;
	public static final int GET_CONTACT_GROUP_DETAIL_HAS_EXCEPTION = 4;

	@Override
	public void handleMessage(Message msg) {
		int what = msg.what;

		super.handleMessage(msg);
	}
}
