package com.mivaro.snmessenger.obj;

import android.os.AsyncTask;

import java.util.List;

/**
 * <b>Type of params is Object[]</b>
 * <br>The sequence of params are fixed as follows:
 * <ul>
 * <li>1st parameter is List<MessageData></li>
 * </ul>
 */
class BatchUpdateTask extends AsyncTask<Object, Void, Void> {
	@SuppressWarnings("unchecked")
	@Override
	protected Void doInBackground(Object... params) {
		MessageData.batchUpdate((List<MessageData>) params[0], true);
		return null;
	}
}
