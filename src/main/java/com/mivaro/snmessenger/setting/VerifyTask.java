package com.mivaro.snmessenger.setting;

import android.os.AsyncTask;
import android.widget.ToggleButton;

import com.mivaro.saas.snmessenger.R;

/**
 * Flips one notification toggle after a short delay. The toggle is picked by its view id.
 */
class VerifyTask extends AsyncTask<String, String, Boolean> {

	final NotifySettings notifySettings;
	
	/**
	 * Stays null for an unknown id. The task then returns false and changes nothing.
	 */
	private ToggleButton verifyButton = null;
	
	@SuppressWarnings("unused")
	public VerifyTask(NotifySettings notifySettings, int id) {
		super();
		this.notifySettings = notifySettings;
	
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

	
	@Override
	protected Boolean doInBackground(String... params) {

		try {
			// An interrupt only cuts the 100 ms delay short. The state is still read afterwards.
			Thread.sleep(100);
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

		super.onPostExecute(result);
	}
	
	protected void onPreExecute() {
		super.onPreExecute();
	}

}
