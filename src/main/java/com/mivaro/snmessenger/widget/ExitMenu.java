/*
 * Shows a full-screen menu popup from the activity's menu key, offering an exit item that asks for
 * confirmation before calling IMSystem.exit. All state is static: one PopupWindow and a weak
 * reference to the activity it was built for, so a different activity makes toggle rebuild the
 * popup. initPopuWindow needs mActivity set first, which toggle does before calling it.
 */
package com.mivaro.snmessenger.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.IMSystem;
import com.mivaro.snmessenger.SnApp;

import java.lang.ref.WeakReference;

public final class ExitMenu {

	static WeakReference<Activity> mActivity = null;
	
	/**弹出窗口*/
	static PopupWindow mPopupWindow;
	private ExitMenu(){}
	
	/**
	 * Flipped by the menu-key listener and reset to true whenever the popup is dismissed.
	 */
	static boolean isDismiss = true;
	
	/**初始化弹出菜单*/
	private static void initPopuWindow(int layoutID){
		LayoutInflater inflater = (LayoutInflater)SnApp.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupWindow_view = inflater.inflate(layoutID, null);
		
		final TextView exit = (TextView)popupWindow_view.findViewById(R.id.text_switch);
		/**退出登录*/
		
		popupWindow_view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
		
		{//需要提前放在这里..为了获取到mActivity..
			Animation menu_item_in = AnimationUtils.loadAnimation(mActivity.get(),R.anim.fade_in);
			popupWindow_view.startAnimation(menu_item_in);
		}
		
		if(mPopupWindow == null){
			// Only created while null; toggle nulls it when the activity changes, so the window is
			// never reused across activities.
			mPopupWindow = new PopupWindow(mActivity.get());
			mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			mPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT); 
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			//如果不设置背景的话..下面的这两句不起作用..
			mPopupWindow.setFocusable(true);
			mPopupWindow.setOutsideTouchable(true);
		}
		
		mPopupWindow.setContentView(popupWindow_view);
		mPopupWindow.update();
		
		mPopupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				isDismiss = true;
			}
		});
		
		//按menu键时
		popupWindow_view.setFocusableInTouchMode(true);
		popupWindow_view.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// The event action is not checked, so one press delivers both a down and an up
				// event. isDismiss goes from true to false on the down and back to true on the up,
				// and the popup is dismissed then.
				if(keyCode == KeyEvent.KEYCODE_MENU && mPopupWindow.isShowing()){
					isDismiss = !isDismiss;
					if(isDismiss){
						mPopupWindow.dismiss();
						return true;
					}
				}
				
				return false;
			}
		});
		
		exit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mActivity == null){
					return;
				}
				// The weak reference may have been cleared if the activity was destroyed; then the
				// click does nothing.
				final Activity activity = mActivity.get();
				if(activity != null){
					mPopupWindow.dismiss();
					//需要重新构造一个
					IMDialog2 dialog = new IMDialog2(activity);
					//弹出一个对话框..
					dialog.setTitle(R.string.exit_yi_qi_liao);
					dialog.setContent(R.string.exit_confirm);
					dialog.setOnClickListener(new IMDialog2.BaseIMDialogOnClickListener(){
						@Override
						public void onBtnConfirmClick() {
							IMSystem.exit();
						}
					});
					dialog.show();
				}
			}
		});
	}

	/**主窗口菜单键事件*/
	public static void toggle(Activity activity){
		if(mActivity == null || mActivity.get() == null || activity != mActivity.get()){
			mActivity = new WeakReference<Activity>(activity);
			mPopupWindow = null;
			
			initPopuWindow(R.layout.main_menu);
		}
		
		// toggle only opens the menu; an already showing popup is left for the menu-key listener
		// and outside touches to close.
		if(mPopupWindow == null || mPopupWindow.isShowing()){
			return;
		}
		
		final View view = activity.findViewById(android.R.id.content);
		if(view != null){
			/* 延时弹出窗口 */
			view.postDelayed(new Runnable() {
				@Override
				public void run() {
					mPopupWindow.showAtLocation(view, Gravity.BOTTOM , 0, 0);
				}
			}, 100);
		}
	}
}
