/*
 * Wraps a centered full-screen PopupWindow around an inflated layout with a title, content text
 * and a single confirm button. The view is built in the constructor, while the PopupWindow is
 * created lazily on the first show, which is why dismiss and isShowing check for null. Setters may
 * be called before show. The click and dismiss listeners are read from fields at event time, so
 * they can also be replaced after show.
 */
package com.mivaro.snmessenger.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;

import java.lang.ref.WeakReference;

/**
 * 
 * 当前类说明: 透明的对话框
 */
public final class IMDialog1 {
	/**
	 * Weak reference, so the dialog does not hold the context; if it has been cleared, inflation
	 * and window creation receive null.
	 */
	private final WeakReference<Context> mContext;
	/**是否点击屏幕任意位置让窗口消失*/
	boolean mIsClickToDismiss = true;
	/**
	 * Read only when the PopupWindow is first created in show, so changing it after the first show
	 * has no effect.
	 */
	private boolean mCanResponseKeyBack = true;
	/**弹出窗口*/
	PopupWindow mPopupWindow;
	
	private View mContentView;
	
	IMDialogOnClickListener mClickListener;
	IMDialogOnDismissListener mDismissListener;
	private TextView title;
	private Button mBtnConfirm;
	private TextView content;
	
	/**弹出窗口点击事件*/
	public interface IMDialogOnClickListener{
		public void onBtnClick();
	}
	public static class BaseIMDialogOnClickListener implements IMDialogOnClickListener{
		@Override
		public void onBtnClick(){}
	}
	
	/**弹出窗口消失事件*/
	public interface IMDialogOnDismissListener{
		public void onDismiss();
	}
	
	public IMDialog1(Context context) {
		mContext = new WeakReference<Context>(context);
		
		initView();
	}
	
	/**初始化视图*/
	private void initView(){
		mContentView = View.inflate(mContext.get(), R.layout.im_dialog1, null);
		
		title = (TextView)mContentView.findViewById(R.id.menutitle);
		content = (TextView)mContentView.findViewById(R.id.content);
		mBtnConfirm = (Button)mContentView.findViewById(R.id.okMenu);
		mBtnConfirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses before calling the listener, so the listener runs with this window
				// already closed.
				mPopupWindow.dismiss();
				if(mClickListener != null){
					mClickListener.onBtnClick();
				}
			}
		});
		mContentView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With mIsClickToDismiss true, a tap on the content view itself closes the dialog;
				// a tap on a child that consumes the click, such as the confirm button, does not
				// reach this listener.
				if(mIsClickToDismiss){
					mPopupWindow.dismiss();
				}
			}
		});
		
		Animation animation = AnimationUtils.loadAnimation(mContext.get(), R.anim.fade_in);
		mContentView.setAnimation(animation);
		
	}
	
	/**取消*/
	public final void dismiss(){
		if(mPopupWindow != null){
			mPopupWindow.dismiss();
		}
	}
	
	/**是否正在显示中*/
	public final boolean isShowing(){
		return mPopupWindow != null  ? mPopupWindow.isShowing() : false;
	}
	
	/**设置确认按钮的文字*/
	public final void setBtnText(CharSequence charSequence){
		mBtnConfirm.setText(charSequence);
	}
	public final void setBtnText(int resId){
		mBtnConfirm.setText(resId);
	}
	
	/**设置是否点击屏幕任意位置让窗口消失  默认 true*/
	public final void setClickToDismiss(boolean clickToDismiss){
		mIsClickToDismiss = clickToDismiss;
	}
	
	/**设置内容..*/
	public final void setContent(CharSequence charSequence){
		content.setText(charSequence);
	}
	
	public final void setContent(int resId){
		content.setText(resId);
	}
	
	/**设置点击确认按钮的响应*/
	public final void setOnClickListener(IMDialogOnClickListener listener){
		mClickListener = listener;
	}
	
	/**设置窗口消失的回调*/
	public final void setOnDismissListener(IMDialogOnDismissListener listener){
		mDismissListener = listener;
	}
	
	/**设置能否处理{@link android.view.KeyEvent#KEYCODE_BACK}事件 总开关*/
	public final void setResponseKeyBack(boolean isResponseKeyBack){
		mCanResponseKeyBack = isResponseKeyBack;
	}

	/**设置标题..*/
	public final void setTitle(CharSequence title){
		// Setting a title forces the title view visible; no setter hides it again.
		this.title.setVisibility(View.VISIBLE);
		this.title.setText(title);
	}
	
	public final void setTitle(int resId){
		this.title.setVisibility(View.VISIBLE);
		this.title.setText(resId);
	}
	
	/**显示窗口*/
	public final void show(){
		if(mPopupWindow == null){
			mPopupWindow = new PopupWindow(mContext.get());
			mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			mPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT); 
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			//如果不设置背景的话..下面的这两句不起作用..
			if(mCanResponseKeyBack){
				mPopupWindow.setFocusable(true);
				mPopupWindow.setOutsideTouchable(true);
			}
		}
		
		// The same content view is reused on every show.
		mPopupWindow.setContentView(mContentView);
		mPopupWindow.update();
		
		if(mContentView != null){
			mPopupWindow.showAtLocation(mContentView, Gravity.CENTER , 0, 0);
		}

		// Registered again on each show; the wrapper reads mDismissListener at dismissal time and
		// skips it when null.
		mPopupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				if(mDismissListener != null){
					mDismissListener.onDismiss();
				}
			}
		});
	}
}
