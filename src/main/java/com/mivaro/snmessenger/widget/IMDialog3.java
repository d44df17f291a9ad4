/*
 * Builds a full-screen popup dialog from the im_dialog3 layout with an optional title, optional
 * content, a cancel button and two confirm buttons. The constructor inflates the layout and
 * attaches all click handlers once. The text setters and flags can be used before or after
 * showing, except the back-key flag. show() lazily creates a single PopupWindow and centres the
 * view. Each button dismisses the popup and then calls its matching method on the optional
 * IMDialogOnClickListener. Touching the content view outside the buttons dismisses it unless
 * click-to-dismiss was turned off.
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
 * 带标题、内容、取消按钮以及两个确定按钮的Dialog
 */
public final class IMDialog3 {
	/**
	 * Weak so the dialog does not keep the context alive; it is dereferenced in initView() and
	 * again when show() first builds the popup.
	 */
	private final WeakReference<Context> mContext;
	/**
	 * Null until show() runs, and the button handlers rely on it having been created by then.
	 */
	PopupWindow mPopupWindow;
	private View mContentView;
	private Button mBtnCancle;
	private Button mBtnConfirm1;
	private Button mBtnConfirm2;
	private TextView title;
	private TextView content;
	/**
	 * Consulted only inside the first show(), when the popup is built.
	 */
	private boolean mCanResponseKeyBack = true;
	IMDialogOnClickListener mClickListener;
	boolean mIsClickToDismiss = true;

	public IMDialog3(Context context) {
		mContext = new WeakReference<Context>(context);
		initView();
	}
	private void initView() {
		mContentView = View.inflate(mContext.get(), R.layout.im_dialog3, null);
		title = (TextView) mContentView
				.findViewById(R.id.menutitle);
		
		content = (TextView) mContentView
				.findViewById(R.id.content);
		
		// Hidden by default; setTitle() and setContent() reveal them.
		title.setVisibility(View.GONE);
		content.setVisibility(View.GONE);
		mBtnCancle = (Button) mContentView.findViewById(R.id.cancelMenu);
		// okMenu maps to onBtn1Click() and setBtnConfirmText(), while ok2Menu maps to
		// onBtn2Click() and setBtnConfirm2Text().
		mBtnConfirm1 = (Button) mContentView.findViewById(R.id.okMenu);
		mBtnConfirm2 = (Button) mContentView.findViewById(R.id.ok2Menu);
		// 取消按钮
		mBtnCancle.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mPopupWindow.dismiss();
				if (mClickListener != null) {
					mClickListener.onBtnCancleClick();
				}
			}
		});
		// 第一个确定按钮
		mBtnConfirm1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The popup is dismissed even when no listener is set, so a bare dialog still
				// closes on any button.
				mPopupWindow.dismiss();
				if (mClickListener != null) {
					mClickListener.onBtn1Click();
				}
			}
		});
		// 第二个确定按钮
		mBtnConfirm2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mPopupWindow.dismiss();
				if (mClickListener != null) {
					mClickListener.onBtn2Click();
				}
			}
		});
		// Handles taps on the full-screen content view outside the clickable children, closing the
		// dialog when mIsClickToDismiss is true.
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
		public void onBtn1Click();
		public void onBtn2Click();
		public void onBtnCancleClick();
	}
	/**
	 * Empty defaults, so callers can override just one of the three callbacks.
	 */
	public static class BaseIMDialogOnClickListener implements IMDialogOnClickListener {
		@Override
		public void onBtn1Click() { }
		@Override
		public void onBtn2Click() { }
		@Override
		public void onBtnCancleClick() { }
	}

	public final void dismiss() {
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
	}
	public final boolean isShowing() {
		// Returns false if show() was never called.
		return (mPopupWindow != null)?mPopupWindow.isShowing():false;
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
	
	public final void setBtnConfirm2Text(int _resid) {
		mBtnConfirm2.setText(_resid);
	}
	public final void setBtnConfirm2Text(CharSequence _text) {
		mBtnConfirm2.setText(_text);
	}
	
	/**
	 * Despite the name, this sets the first confirm button; the second has its own setter.
	 */
	public final void setBtnConfirmText(int _resid) {
		mBtnConfirm1.setText(_resid);
	}
	public final void setBtnConfirmText(CharSequence _text) {
		mBtnConfirm1.setText(_text);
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
	 * Has no effect once the popup exists, because show() reads the flag only on creation.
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
		// On the first call the popup is sized to match the parent, given a background drawable,
		// and made focusable and outside-touchable only if back-key response is enabled.
		if (mPopupWindow == null) {
			mPopupWindow = new PopupWindow(mContext.get());
			mPopupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
			mPopupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			if (mCanResponseKeyBack) {
				mPopupWindow.setFocusable(true);
				mPopupWindow.setOutsideTouchable(true);
			}
		}
		// Reassigned on every show() so the reused popup always hosts the same inflated view.
		mPopupWindow.setContentView(mContentView);
		mPopupWindow.update();
		if (mContentView != null) {
			mPopupWindow.showAtLocation(mContentView, Gravity.CENTER,
					0, 0);
		}
	}
	
}
