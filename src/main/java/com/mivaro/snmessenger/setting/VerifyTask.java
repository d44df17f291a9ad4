package com.mivaro.snmessenger.setting;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.WindowManager;
import android.widget.ToggleButton;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.database.operation.OperationUser;
import com.mivaro.snmessenger.util.LogX;

/**
 * Flips one notification toggle after a short delay. The toggle is picked by its view id.
 * For PrivacySetting it flips the add-friend verify toggle after two seconds behind a progress
 * dialog, and saves the new state.
 */
class VerifyTask extends AsyncTask<String, String, Boolean> {

	final NotifySettings notifySettings;
	final PrivacySetting privacySetting;
	private ProgressDialog dialog;
	private final long delay;
	
	/**
	 * Stays null for an unknown id. The task then returns false and changes nothing.
	 */
	private ToggleButton verifyButton = null;
	
	@SuppressWarnings("unused")
	public VerifyTask(NotifySettings notifySettings, int id) {
		super();
		this.notifySettings = notifySettings;
		this.privacySetting = null;
		this.delay = 100;
	
		switch(id) {		
		case R.id.btn_notify_status_icon:
			verifyButton = notifySettings.btnStatusIcon;
			break;
		case R.id.btn_notify_sound:
			verifyButton = notifySettings.btnSound;
			break;
		case R.id.btn_notify_vibrate:
			verifyButton = notifySettings.btnVibrate;
			break;
		case R.id.btn_notify_screen_ctrl:
			verifyButton = notifySettings.btnScreenCtrl;
			break;
		case R.id.btn_notify_night_dnd:
			verifyButton = notifySettings.btnNightDnd;
			break;
		default:
			verifyButton = null;
			break;
		}
	}

	VerifyTask(PrivacySetting privacySetting) {
		this.notifySettings = null;
		this.privacySetting = privacySetting;
		this.verifyButton = privacySetting.verifyButton;
		this.delay = 2000;
	}

	@Override
	protected Boolean doInBackground(String... params) {

		try {
			// An interrupt only cuts the delay short. The state is still read afterwards.
			Thread.sleep(delay);
		} catch (InterruptedException e) {
		}
		if (this.verifyButton != null)
			return this.verifyButton.isChecked();
		else
			return false;
	}

	// flips the toggle to the opposite of its state before the delay
	protected void onPostExecute(Boolean result) {		
		if (this.verifyButton != null)
			this.verifyButton.setChecked(!result);
		if (privacySetting != null) {
			OperationUser.getOperationUserInstance(privacySetting.getApplicationContext())
					.saveCurrentUserAddFriendNeedVerify(!result);
			dialog.dismiss();
		}

		super.onPostExecute(result);
	}
	
	protected void onPreExecute() {
		if (privacySetting != null) {
			// The dialog is indeterminate and shown before the wait starts. onPostExecute
			// dismisses it after flipping the toggle.
			dialog = ProgressDialog.show(privacySetting, null, "正在切换", true);
			LogX.d("验证====1235");
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			lp.alpha = 0.6f;
			lp.dimAmount = 0.2f;
			dialog.getWindow().setAttributes(lp);
		}
		super.onPreExecute();
	}

}
