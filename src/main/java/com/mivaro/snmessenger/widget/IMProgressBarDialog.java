/*
 * Shows a centred, full-screen popup holding a title, a progress bar and one button. The
 * constructor only inflates and wires the views. The popup itself is created on the first show(),
 * so dismiss() and isShowing() check for it first. Setters change the views directly and can be
 * called before or after showing. The button closes the popup and then notifies the click
 * listener, and any closing reaches the dismiss listener once show() has registered it.
 */
package com.mivaro.snmessenger.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;

import java.lang.ref.WeakReference;

/**
 * 带进度条的Popwindow
 */
public final class IMProgressBarDialog {
    PopupWindow mPopupWindow;
    private View mContentView;
    private TextView mTitle;
    private ProgressBar mProgressBar;
    private Button mBtn;
    IMDialogOnClickListener mClickListener;
    IMDialogOnDismissListener mDismissListener;
    private final WeakReference<Context> mContext;
    /**
     * Read on each background tap, so changing it takes effect even while the popup is showing.
     */
    boolean mIsClickToDismiss = true;

    /**
     * Read only when show() first builds the popup, so changing it afterwards has no effect on
     * that popup.
     */
    private boolean mCanResponseKeyBack = true;

    /**
     * @param context
     *            context
     */
    public IMProgressBarDialog(Context context) {
        super();
        mContext = new WeakReference<Context>(context);
        initView();
    }

    private void initView() {
        mContentView = View.inflate(mContext.get(), R.layout.im_progressbar_dialog, null);
        mTitle = (TextView) mContentView.findViewById(R.id.progress_title);
        mProgressBar = (ProgressBar) mContentView.findViewById(R.id.progressbar);
        mBtn = (Button) mContentView.findViewById(R.id.progress_button);
        mBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button can only be reached while the popup is showing, so the popup exists
                // by the time this runs.
                mPopupWindow.dismiss();
                if (null != mClickListener) {
                    mClickListener.onBtnClick();
                }
            }
        });

        // 监听事件
        mContentView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // With click-to-dismiss off, background taps are ignored. The dialog then stays
                // open until the button, dismiss() or, if enabled, the back key closes it.
                if (mIsClickToDismiss) {
                    mPopupWindow.dismiss();
                }
            }
        });
        mContentView.setAnimation(AnimationUtils.loadAnimation(mContext.get(), R.anim.fade_in));
    }

    public final void dismiss() {
        if (null != mPopupWindow) {
            mPopupWindow.dismiss();
        }
    }

    public final boolean isShowing() {
        // False before the first show(), when no popup exists yet.
        return null != mPopupWindow ? mPopupWindow.isShowing() : false;
    }

    public final void setBtnText(int resid) {
        mBtn.setText(resid);
    }

    public final void setBtnText(CharSequence text) {
        mBtn.setText(text);
    }

    public final void setClickToDismiss(boolean clickToDismiss) {
        this.mIsClickToDismiss = clickToDismiss;
    }

    public final void setOnClickListener(IMDialogOnClickListener listener) {
        this.mClickListener = listener;
    }

    public final void setOnDismissListener(IMDialogOnDismissListener dismissListener) {
        this.mDismissListener = dismissListener;
    }

    public final void setProgress(int progress) {
        mProgressBar.setProgress(progress);
    }

    public final void setProgressBarVisibility(int visibility) {
        mProgressBar.setVisibility(visibility);
    }

    public final void setResponseKeyBack(boolean canResponseKeyBack) {
        this.mCanResponseKeyBack = canResponseKeyBack;
    }

    /**
     * The title becomes visible when it is first set, so a dialog with no title set keeps the
     * layout's own visibility for it.
     */
    public final void setTitle(int resid) {
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText(resid);
    }

    public final void setTitle(CharSequence title) {
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText(title);
    }

    public final void show() {
        if (null == mPopupWindow) {
            // Built once and reused on every later show().
            mPopupWindow = new PopupWindow(mContext.get());
            mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            mPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            // Focusable plus outside-touchable lets the back key and outside touches close the
            // popup. When this is off, neither is set.
            if (mCanResponseKeyBack) { // back键
                mPopupWindow.setFocusable(true);
                mPopupWindow.setOutsideTouchable(true);
            }
        }
        // 设置关联的View
        mPopupWindow.setContentView(mContentView);
        mPopupWindow.update();
        if (null != mContentView) {
            mPopupWindow.showAtLocation(mContentView, Gravity.CENTER, 0, 0);
        }
        // Registered again on each show(). It reads mDismissListener at the moment of closing, so
        // the most recently set listener is the one notified.
        mPopupWindow.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                if (null != mDismissListener) {
                    mDismissListener.onDismiss();
                }
            }
        });
    }

    public interface IMDialogOnClickListener {
        void onBtnClick();
    }

    /**
     * 取消回调
     * 
     * @see IMProgressBarDialog
     */
    public interface IMDialogOnDismissListener {
        /**
         * dismiss 回调
         */
        void onDismiss();
    }

    /**
     * Empty handler for callers that need a non-null listener but do not react to the button.
     */
    public static class BaseIMDialogOnClickListener implements IMDialogOnClickListener {

        @Override
        public void onBtnClick() {

        }

    }
}
