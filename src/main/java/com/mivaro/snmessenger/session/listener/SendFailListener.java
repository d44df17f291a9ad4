/*
 * Shows an IMMenu with resend and cancel when the failed mark is tapped. The first button asks
 * SessionActivity to send the message again by its id; no handler is set for the second.
 */
package com.mivaro.snmessenger.session.listener;

import android.view.View;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.session.SessionActivity;
import com.mivaro.snmessenger.widget.IMMenu;

import java.lang.ref.WeakReference;

/**
 * A tap on the failed mark of an outgoing message offers to send it again.
 */
public class SendFailListener implements View.OnClickListener {
    private final MessageData mMessageData;
    /**
     * Held weakly, so the listener does not keep the activity alive; if the activity is gone, the
     * resend does nothing.
     */
    private final WeakReference<SessionActivity> mActivity;

    public SendFailListener(MessageData messageData, SessionActivity activity) {
        mMessageData = messageData;
        mActivity = new WeakReference<SessionActivity>(activity);
    }

    @Override
    public void onClick(View v) {
        IMMenu menu = new IMMenu(v.getContext(), IMMenu.MODE_101);
        // The order matches the buttons: the first string labels the button whose click
        // onBtn1Click handles.
        menu.setText(new int[] { R.string.resend_message, R.string.cancel });
        menu.setOnClickListener(new IMMenu.BaseIMMenuOnClickListener() {
            @Override
            public void onBtn1Click() {
                SessionActivity activity = mActivity.get();
                if (activity != null) {
                    activity.sendAgain(mMessageData.getId());
                }
            }
        });
        menu.show();
    }
}
