/*
 * Confirm-button listener for the clear-location dialog. On confirm it asks LocationFriends to
 * remove the location and routes the outcome to a ClearLocationResultHandler.
 */
package com.mivaro.snmessenger.tools;

import android.content.Context;

import com.mivaro.snmessenger.friends.LocationFriends;
import com.mivaro.snmessenger.widget.IMDialog2;

import java.lang.ref.WeakReference;

/**
 * Clear location info的对话框确定按钮监听器.
 */
class ClearLocationClickListener extends IMDialog2.BaseIMDialogOnClickListener {

    private final WeakReference<Context> mContext;

    /**
     * Clear location info的对话框确定按钮监听器构造函数.
     *
     * @param context 当前Context
     */
    public ClearLocationClickListener(Context context) {
        // A weak reference keeps a pending dialog callback from holding the Context alive.
        mContext = new WeakReference<Context>(context);
    }

    @Override
    public void onBtnCancleClick() {
        super.onBtnCancleClick();
    }

    @Override
    public void onBtnConfirmClick() {

        Context context = mContext.get();
        // If the Context has already been collected, the confirm press does nothing.
        if (context != null) {
            new LocationFriends(context).isRemove(new ClearLocationResultHandler(context));
        }
    }
}
