/*
 * Handles the result message sent after a location-clearing request. Message code 1 turns off the
 * LBS setting and finishes the current NearFrdsActivity instance. Code 2 shows a failure toast.
 */
package com.mivaro.snmessenger.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.friends.NearFrdsActivity;
import com.mivaro.snmessenger.friends.search.LbsSettings;

import java.lang.ref.WeakReference;

/**
 * Handler that handle location clearing result.
 */
class ClearLocationResultHandler extends Handler {

    private final WeakReference<Context> mContext;

    /**
     * Handler that handle location clearing result.
     *
     * @param context Current Context
     */
    public ClearLocationResultHandler(Context context) {
        mContext = new WeakReference<Context>(context);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        // Code 1 needs no Context: it switches off the stored LBS flag and closes the
        // nearby-friends screen through its static instance.
        case 1:
            LbsSettings.setLbsServiceEnabled(false);
            NearFrdsActivity.getInstance().finish();
            break;
        case 2:
            // The toast is shown only if the Context is still reachable. Otherwise the failure
            // passes silently.
            Context context = mContext.get();
            if (context != null) {
                Toast.makeText(context, context.getResources().getString(R.string.clear_fail),
                        Toast.LENGTH_SHORT).show();
            }
            break;
        default:
            break;
        }
        super.handleMessage(msg);
    }

}
