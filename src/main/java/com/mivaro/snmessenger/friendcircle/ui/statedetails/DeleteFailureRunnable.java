/*
 * Failure callback given to AsyncDeleteStateItem. It re-enables the delete button so the user can
 * try again. It shows the login failure toast only when the app reports it is not logged in, so
 * other failures stay silent.
 */
package com.mivaro.snmessenger.friendcircle.ui.statedetails;

import android.widget.Toast;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;

class DeleteFailureRunnable implements Runnable {
    final DeleteDynamicClickListener deleteClickListener;
    DeleteFailureRunnable(final DeleteDynamicClickListener deleteClickListener) {
       this.deleteClickListener = deleteClickListener; 
    }
    @Override
    public void run() {
        deleteClickListener.activity.mBtnDeleteDynamic.setEnabled(true);
        if(!SnApp.getApplication().isLoginOK()){
            Toast.makeText(SnApp.getAppContext(), SnApp.getAppContext().getResources().getString(R.string.login_fail), Toast.LENGTH_SHORT).show();
        }
    }
};
