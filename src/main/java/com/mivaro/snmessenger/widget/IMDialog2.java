/*
 * Builds a full-screen popup dialog from the im_dialog2 layout with an optional title, optional
 * content text, and cancel and confirm buttons. The constructor inflates the view and wires its
 * clicks once. Setters then change texts and flags, and show() lazily creates the PopupWindow and
 * centres the view in it. Each button click dismisses the popup first and then calls the optional
 * IMDialogOnClickListener. Taps elsewhere on the content view dismiss it while click-to-dismiss is
 * on.
 */
package com.mivaro.snmessenger.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;

import java.lang.ref.WeakReference;

/**
 * 带标题、内容以及取消/确定按钮的Dialog
 */
public final class IMDialog2 {
	/**
	 * Held weakly and read both by initView() to inflate the layout and by show() when it first
	 * creates the popup.
	 */
	private final WeakReference<Context> mContext;
	/**
	 * Stays null until the first show(). The click handlers dereference it, which works because
	 * the buttons can only be clicked once the popup is showing.
	 */
	PopupWindow mPopupWindow;
	private View mContentView;
	private Button mBtnCancle;
	private Button mBtnConfirm;
	private TextView title;
	private TextView content;
	/**
	 * Read only when show() first creates the popup, so changing it after that first call has no
	 * effect.
	 */
	private boolean mCanResponseKeyBack = true;
	IMDialogOnClickListener mClickListener;
	boolean mIsClickToDismiss = true;

	public IMDialog2(Context context) {
		mContext = new WeakReference<Context>(context);
		initView();
	}
	private void initView() {
		mContentView = View.inflate(mContext.get(), R.layout.im_dialog2, null);
		title = (TextView) mContentView
				.findViewById(R.id.menutitle);
		
		content = (TextView) mContentView
				.findViewById(R.id.content);
		
		// The title and content stay hidden until setTitle() or setContent() makes them visible,
		// so an unset one takes no space.
		title.setVisibility(View.GONE);
		content.setVisibility(View.GONE);
		//取消
		mBtnCancle = (Button) mContentView.findViewById(R.id.cancelMenu);
		//确定
		mBtnConfirm = (Button) mContentView.findViewById(R.id.okMenu);
		// 取消按钮
		mBtnCancle.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Dismissing before the callback means the listener already sees isShowing()
				// return false.
				mPopupWindow.dismiss();
				if (mClickListener != null) {
					mClickListener.onBtnCancleClick();
				}
			}
		});
		//确定按钮
		mBtnConfirm.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mPopupWindow.dismiss();
				if (mClickListener != null) {
					mClickListener.onBtnConfirmClick();
				}
			}
		});
		// This catches taps on the content view itself, meaning places not covered by a child that
		// handles its own clicks, such as the buttons.
		mContentView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mIsClickToDismiss) {
					mPopupWindow.dismiss();
				}
			}
		});
		mContentView.setAnimation(AnimationUtils.loadAnimation(mContext.get(),
				R.anim.fade_in));
	}
	public interface IMDialogOnClickListener {
		public void onBtnCancleClick();
		public void onBtnConfirmClick();
	}
	/**
	 * A no-op implementation, so callers override only the callbacks they need.
	 */
	public static class BaseIMDialogOnClickListener implements IMDialogOnClickListener {
		@Override
		public void onBtnCancleClick() { }
		@Override
		public void onBtnConfirmClick() { }
	}

	public final void dismiss() {
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
	}
	/**
	 * Returns false before the first show(), since no popup exists yet.
	 */
	public final boolean isShowing() {
		boolean isShowing = false;
		if (mPopupWindow != null) {
			isShowing = mPopupWindow.isShowing();
		}
		return isShowing;
	}
	/**
	 * 设置取消按钮的显示文本(资源ID)
	 */
	public final void setBtnCancleText(int _resid) {
		mBtnCancle.setText(_resid);
	}
	/**
	 * 设置取消按钮的显示文本(字符串)
	 */
	public final void setBtnCancleText(CharSequence _text) {
		mBtnCancle.setText(_text);
	}
	
	public final void setBtnConfirmText(int _resid) {
		mBtnConfirm.setText(_resid);
	}
	public final void setBtnConfirmText(CharSequence _text) {
		mBtnConfirm.setText(_text);
	}
	
	public final void setClickToDismiss(boolean _isdismiss) {
		mIsClickToDismiss = _isdismiss;
	}
	
	public final void setContent(int _resid) {
		content.setVisibility(View.VISIBLE);
		content.setText(_resid);
	}
	public final void setContent(CharSequence _text) {
		content.setVisibility(View.VISIBLE);
		content.setText(_text);
	}
	
	public final void setOnClickListener(IMDialogOnClickListener _listener) {
		mClickListener = _listener;
	}
	/**
	 * Only takes effect if called before the first show().
	 */
	public final void setResponseKeyBack(boolean _isresponse) {
		mCanResponseKeyBack = _isresponse;
	}

	public final void setTitle(int _resid) {
		title.setVisibility(View.VISIBLE);
		title.setText(_resid);
	}
	public final void setTitle(CharSequence _text) {
		title.setVisibility(View.VISIBLE);
		title.setText(_text);
	}
	
	public final void show() {
		// The popup is created once and reused, so its size, background and focus flags are fixed
		// by the state at the first call.
		if (mPopupWindow == null) {
			mPopupWindow = new PopupWindow(mContext.get());
			mPopupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
			mPopupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			if (mCanResponseKeyBack) {
				// Focus lets the popup receive key events such as back.
				mPopupWindow.setFocusable(true);
				mPopupWindow.setOutsideTouchable(true);
			}
		}
		mPopupWindow.setContentView(mContentView);
		mPopupWindow.update();
		if (mContentView != null) {
			mPopupWindow.showAtLocation(mContentView, Gravity.CENTER,
					0, 0);
		}
	}
	
}
