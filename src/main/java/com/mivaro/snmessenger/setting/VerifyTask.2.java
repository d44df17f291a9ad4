package com.mivaro.snmessenger.setting;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.WindowManager;

import com.mivaro.snmessenger.util.LogX;

/**
 * Waits two seconds in the background, then sets the verify toggle to the opposite of the state
 * read after the wait.
 */
class VerifyTask extends AsyncTask<String, String, Boolean> {
    final PrivacySetting privacySetting;
    private ProgressDialog dialog;

    VerifyTask(PrivacySetting privacySetting) {
        this.privacySetting = privacySetting;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
        }
        return privacySetting.verifyButton.isChecked();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        privacySetting.verifyButton.setChecked(!result);
        dialog.dismiss();
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        // The dialog is indeterminate and shown before the wait starts. onPostExecute dismisses it
        // after flipping the toggle.
        dialog = ProgressDialog.show(privacySetting, null, "正在切换", true);
        LogX.d("验证====1235");
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.alpha = 0.6f;
        lp.dimAmount = 0.2f;
        dialog.getWindow().setAttributes(lp);
        super.onPreExecute();
    }
}
