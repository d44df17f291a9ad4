/*
 * Builds borderless dialogs sized to the screen around a caller's content view. The two
 * setDialogWindow variants make the dialog's width the shorter screen side minus a margin on each
 * side; the second also sets the window position and a transparent background. The
 * setProgressDialogWindow methods either size a custom dialog to half the shorter side plus
 * padding, or create a stock ProgressDialog. Some methods show the dialog before returning, others
 * leave showing it to the caller.
 */
package com.mivaro.snmessenger.tools;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout.LayoutParams;

import com.mivaro.saas.snmessenger.R;

public class CustomDialog {

    public static Dialog setDialogWindow(Activity activity, View contentView) {
        // A null argument, or an activity that is finishing, produces null instead of a dialog, so
        // callers must check the result.
        if (activity == null || contentView == null || activity.isFinishing()) {
            return null;
        }
        int horiMargin = activity.getResources().getDimensionPixelOffset(
                R.dimen.dialog_margin_left_right);

        Dialog customAlertDialog = new Dialog(activity, R.style.dialog);
        customAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = customAlertDialog.getWindow();

        LayoutParams windowLp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        window.setContentView(contentView, windowLp);

        Display display = activity.getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        // The shorter side is used so the width is the same in portrait and landscape. For
        // example, 720x1280 with a 16 px margin gives 720 - 32 = 688 px.
        int minWayOfScreen = width < height ? width : height;
        int dialogWidth = minWayOfScreen - horiMargin * 2;// 设置宽度
        // Only the width is fixed. The height follows the content view.
        window.setLayout(dialogWidth, LayoutParams.WRAP_CONTENT);
        return customAlertDialog;
    }

    /**
     * 对话框出现的位置由position指定.
     */
    public static Dialog setDialogWindow(Activity activity, View contentView, int position) {
        if (activity == null || contentView == null || activity.isFinishing()) {
            return null;
        }
        int horiMargin = activity.getResources().getDimensionPixelOffset(
                R.dimen.dialog_margin_left_right);

        Dialog customAlertDialog = new Dialog(activity, R.style.dialog);
        customAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = customAlertDialog.getWindow();
        // 设置对话框出现的位置
        window.setGravity(position);
        // 设置透明背景
        window.setBackgroundDrawableResource(android.R.color.transparent);
        LayoutParams windowLp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // The gap is 20 raw pixels and is not scaled by screen density.
        windowLp.bottomMargin = 20;
        window.setContentView(contentView, windowLp);

        // 设置window宽高
        Display display = activity.getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        int minWayOfScreen = width < height ? width : height;
        int dialogWidth = minWayOfScreen - horiMargin * 2;// 设置宽度
        window.setLayout(dialogWidth, LayoutParams.WRAP_CONTENT);
        return customAlertDialog;
    }

    /**
     * Unlike setDialogWindow, this skips the isFinishing check and shows the dialog before filling
     * it in, so the returned dialog is already on screen.
     */
    public static Dialog setProgressDialogWindow(Activity activity, View contentView) {
        if (activity == null || contentView == null) {
            return null;
        }

        int horiMargin = activity.getResources()
                .getDimensionPixelOffset(R.dimen.padding_Parent_left);

        Dialog customAlertDialog = new Dialog(activity,
                R.style.dialog);
        customAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customAlertDialog.show();
        Window window = customAlertDialog.getWindow();
        LayoutParams windowLp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        window.setContentView(contentView, windowLp);

        Display display = activity.getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        // Half the shorter side plus padding on both sides. For example, 720x1280 with 24 px
        // padding gives 360 + 48 = 408 px.
        int minWayOfScreen = width < height ? width / 2 : height / 2;
        int dialogWidth = minWayOfScreen + horiMargin + horiMargin;// 设置宽度
        window.setLayout(dialogWidth, LayoutParams.WRAP_CONTENT);
        return customAlertDialog;
    }

    /**
     * Returns an already-showing horizontal bar with a range of 0 to 100. The caller advances it
     * with percent values, and the user can cancel it with Back.
     */
    public static ProgressDialog setProgressDialogWindow(Activity activity) {

        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setMessage("Downloading file...");
        dialog.setIndeterminate(false);
        dialog.setMax(100);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setCancelable(true);
        dialog.show();
        return dialog;
    }

    /**
     * Same as above, but as a spinner with no message. The caller can set the text afterwards.
     */
    public static ProgressDialog setProgressDialogWindow2(Activity activity) {

        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setIndeterminate(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCancelable(true);
        dialog.show();
        return dialog;
    }
}
