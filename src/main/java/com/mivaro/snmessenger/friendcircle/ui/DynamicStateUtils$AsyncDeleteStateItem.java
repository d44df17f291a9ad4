package com.mivaro.snmessenger.friendcircle.ui;

import android.os.AsyncTask;
import android.widget.Toast;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.database.operation.OperationDynamicState;
import com.mivaro.snmessenger.http.DeleteDynamicStateItem;

/**
 * Deletes one status item on the server and, only after the server succeeds, from the local
 * database. Parameters are the uid, the item ID, a success Runnable and a fail Runnable. All four
 * slots must be passed; either Runnable may be null.
 */
public class DynamicStateUtils$AsyncDeleteStateItem extends AsyncTask<Object, Void, Boolean> {

	private Runnable mOnSucceedRunnable = null;
	private Runnable mOnFailRunnable = null;
	// set in the background, shown on the UI thread
	private boolean mPermissionDenied = false;

	@Override
	protected Boolean doInBackground(Object... objects) {
		int deleteResult;
		String uid = (String) objects[0];
		String deleteItemID = (String) objects[1];

		if (objects[2] != null) {
			mOnSucceedRunnable = (Runnable) objects[2];
		}

		if (objects[3] != null) {
			mOnFailRunnable = (Runnable) objects[3];
		}

		DeleteDynamicStateItem deleteStateItem = new DeleteDynamicStateItem(
				uid, deleteItemID);
		deleteResult = deleteStateItem.deleteDynamicState();

		// Only a server result of 0 counts as success.
		boolean result = (deleteResult == 0);
		// Delete from db if success on server
		if (result) {
			OperationDynamicState.getInstance(SnApp.getAppContext())
					.deleteDynamicStateItemByDID(deleteItemID);
		} else if (deleteResult == 490) {
			mPermissionDenied = true;
		}

		return result;
	}

	@Override
	protected void onPostExecute(Boolean deleteResult) {
		// The permission toast is shown in addition to running the fail Runnable.
		if (mPermissionDenied) {
			Toast.makeText(SnApp.getAppContext(),
					R.string.funcion_permission_denied, Toast.LENGTH_SHORT)
					.show();
		}
		if (deleteResult) {
			if (mOnSucceedRunnable != null) {
				mOnSucceedRunnable.run();
			}
		} else {
			if (mOnFailRunnable != null) {
				mOnFailRunnable.run();
			}
			// delete fail
		}
	}
}
