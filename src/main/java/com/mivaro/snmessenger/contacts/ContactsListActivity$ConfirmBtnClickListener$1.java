package com.mivaro.snmessenger.contacts;

import android.view.Gravity;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.util.MeettingUtils;
import com.mivaro.snmessenger.widget.IMDialog2$BaseIMDialogOnClickListener;
import com.mivaro.snmessenger.widget.IMProgressDialog;

    class ContactsListActivity$ConfirmBtnClickListener$1 extends IMDialog2$BaseIMDialogOnClickListener {
        final ContactsListActivity$ConfirmBtnClickListener confirmListener;
        
        ContactsListActivity$ConfirmBtnClickListener$1(ContactsListActivity$ConfirmBtnClickListener confirmListener_) {
            this.confirmListener = confirmListener_;
        }
        
        @Override
        public void onBtnConfirmClick() {
            // Confirming the over-limit dialog sends the forward as a new room. Room creation
            // reports to dbChangeHandler, a progress dialog is shown, and this screen is finished.
            MeettingUtils.createRoom(confirmListener.activity.dbChangeHandler);
            String title = SnApp.getAppContext().getResources().getString(R.string.loading_wait_dialog);
            confirmListener.activity.mDialog = IMProgressDialog.show(confirmListener.activity, confirmListener.activity.dbChangeHandler, title, Gravity.CENTER);
            confirmListener.activity.finish();
        }
    }
