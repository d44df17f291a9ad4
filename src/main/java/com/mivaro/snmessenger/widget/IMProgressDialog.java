/*
 * Shows one app-wide indeterminate progress dialog at a time and reports back-key presses to a
 * caller's Handler. Both the dialog and the Handler are held in static weak references, so each
 * show replaces the previous dialog and handler, and dismiss closes whichever dialog is still
 * alive.
 */
package com.mivaro.snmessenger.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import java.lang.ref.WeakReference;

public final class IMProgressDialog {
    public static final int PROGRESS_DLG_CANCLED = 190;

    private static WeakReference<ProgressDialog> dialog = null;
    static WeakReference<Handler> mHandler = null;

    private static DialogInterface.OnKeyListener progressDlgListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

            // The dialog is made non-cancelable, so the back key does not close it by itself;
            // instead the current Handler gets PROGRESS_DLG_CANCLED and is left to react, for
            // example by calling dismiss.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (null != mHandler) {
                    Handler curHandler = mHandler.get();

                    if (null != curHandler) {
                        curHandler.sendEmptyMessage(PROGRESS_DLG_CANCLED);
                    }
                }
            }
            // Returning false leaves the key event unconsumed for the dialog's own handling.
            return false;
        }
    };

    public static void dismiss() {
        if (dialog != null) {
            ProgressDialog dlg = dialog.get();

            if (dlg != null) {
                dlg.dismiss();
            }
            dialog = null;
        }
    }

    public static ProgressDialog show(Context ctx, Handler handler, int rId, final int gravity) {
        String message = ctx.getResources().getString(rId);
        return show(ctx, handler, message, gravity);
    }

    public static ProgressDialog show(Context ctx, Handler handler, CharSequence message, final int gravity) {
        try {
            // Closing any earlier dialog first keeps at most one dialog tracked at a time.
            dismiss();
            mHandler = new WeakReference<Handler>(handler);
            ProgressDialog dlg = ProgressDialog.show(ctx, null, message, true);
            dlg.setOnKeyListener(progressDlgListener);
            dlg.setCancelable(false);
            WindowManager.LayoutParams layout = dlg.getWindow().getAttributes();
            dlg.getWindow().setGravity(gravity);
            layout.alpha = 0.8f;
            layout.dimAmount = 0.2f;
            dlg.getWindow().setAttributes(layout);
            dialog = new WeakReference<ProgressDialog>(dlg);
            return dlg;
        } catch (Exception e) {
            // If building or styling the dialog throws, the message is shown as a long toast
            // instead and null is returned; by then mHandler already points at the new handler.
            Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();
        }
        return null;
    }
}
