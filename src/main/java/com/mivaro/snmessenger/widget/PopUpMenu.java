/*
 * Bottom-anchored full-screen popup menu built from one layout. Callers construct it with a row
 * count and an anchor view, then call initPopMenu to inflate the layout, bind the title, content,
 * button and menu views, and choose which panels show, then call showMenu. The getters return null
 * until initPopMenu runs, and showMenu, isShowing and dismissMenu need the window that initPopMenu
 * creates. Setters only replace the stored references and do not change what the popup displays.
 */
package com.mivaro.snmessenger.widget;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;

import java.lang.ref.WeakReference;

public class PopUpMenu {
	/**
	 * Used only as the anchor whose window receives the popup in showMenu.
	 */
	private final View parentView;// 父控件

	private final int menuCounts;// 弹出菜单数

	private TextView content;

	private Button cancleButton;
	private Button menu4;
	private Button menu5;
	private Button okButton;

	private TextView menu1;

	private TextView menu2;

	private TextView menu3;

	PopupWindow mpopupWindow;
	private final WeakReference<Activity> mContext;

	private TextView title;

	public PopUpMenu(final Activity cont, final int count, final View v) {

		mContext = new WeakReference<Activity>(cont);

		menuCounts = count;
		parentView = v;

	}

	public void dismissMenu() {
		mpopupWindow.dismiss();
	}

	public Button getCancleButton() {
		return cancleButton;
	}

	public TextView getContent() {
		return content;
	}

	public TextView getMenu1() {
		return menu1;
	}

	public TextView getMenu2() {
		return menu2;
	}

	public TextView getMenu3() {
		return menu3;
	}

	public Button getMenu4() {
		return menu4;
	}

	public Button getMenu5() {
		return menu5;
	}

	public Button getOkButton() {
		return okButton;
	}

	public TextView getTitle() {
		return title;
	}

	/**
	 * Each call inflates a fresh layout and rebinds every view field, replacing views passed to
	 * the setters, but the PopupWindow itself is created once and reused.
	 */
	public void initPopMenu() {
		View contentView = View.inflate(mContext.get(), R.layout.popup_menu,
				null);
		View midMenu = contentView.findViewById(R.id.mid_pop_menu);
		title = (TextView) contentView.findViewById(R.id.menutitle);
		content = (TextView) contentView.findViewById(R.id.content);
		cancleButton = (Button) contentView.findViewById(R.id.cancelMenu);
		okButton = (Button) contentView.findViewById(R.id.okMenu);

		View bottomMenu = contentView.findViewById(R.id.bottom_popup_menu);

		menu1 = (TextView) contentView.findViewById(R.id.menu1);

		menu2 = (TextView) contentView.findViewById(R.id.menu2);

		menu3 = (TextView) contentView.findViewById(R.id.menu3);

		menu4 = (Button) contentView.findViewById(R.id.menu4);
		menu5 = (Button) contentView.findViewById(R.id.menu5);

		// Count 2 shows only the bottom panel with menu4; 3 hides menu2 and menu4; 4 hides menu4;
		// 0 shows the middle panel instead of the bottom one; any other count keeps the layout's
		// own visibility.
		if (2 == menuCounts) {
			midMenu.setVisibility(View.GONE);
			bottomMenu.setVisibility(View.VISIBLE);
			menu1.setVisibility(View.GONE);
			menu2.setVisibility(View.GONE);
			menu3.setVisibility(View.GONE);
			menu4.setVisibility(View.VISIBLE);
		} else if (3 == menuCounts) {
			midMenu.setVisibility(View.GONE);
			bottomMenu.setVisibility(View.VISIBLE);
			menu2.setVisibility(View.GONE);
			menu4.setVisibility(View.GONE);
		} else if (4 == menuCounts) {
			midMenu.setVisibility(View.GONE);
			bottomMenu.setVisibility(View.VISIBLE);
			menu4.setVisibility(View.GONE);
		} else if (menuCounts == 0) {
			midMenu.setVisibility(View.VISIBLE);
			bottomMenu.setVisibility(View.GONE);
		}
		// A tap on any part of the content that does not handle the click itself closes the popup.
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mpopupWindow.dismiss();
			}
		});
		Animation animation = AnimationUtils.loadAnimation(mContext.get(),
				R.anim.fade_in);
		// setAnimation attaches the fade-in so it runs when the view is next drawn, rather than
		// starting at once.
		contentView.setAnimation(animation);

		if (mpopupWindow == null) {
			// 初始化PopupWindow
			mpopupWindow = new PopupWindow(mContext.get());
			// MATCH_PARENT in both directions makes the popup cover the whole window.
			mpopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			mpopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			// 设置BackgroundDrawable后就可以相应back键和其他的区域
			mpopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mpopupWindow.setFocusable(true);
			mpopupWindow.setOutsideTouchable(true);
		}

		mpopupWindow.setContentView(contentView);
		mpopupWindow.update();
	}

	public boolean isShowing() {
		return mpopupWindow.isShowing();
	}

	public void setCancleButton(Button cancleButton) {
		this.cancleButton = cancleButton;
	}

	public void setContent(TextView content) {
		this.content = content;
	}

	public void setMenu1(TextView menu1) {
		this.menu1 = menu1;
	}

	public void setMenu2(TextView menu2) {
		this.menu2 = menu2;
	}

	public void setMenu3(TextView menu3) {
		this.menu3 = menu3;
	}

	public void setMenu4(Button menu4) {
		this.menu4 = menu4;
	}

	public void setMenu5(Button menu5) {
		this.menu5 = menu5;
	}

	public void setOkButton(Button okButton) {
		this.okButton = okButton;
	}

	public void setTitle(TextView title) {
		this.title = title;
	}

	public void showMenu() {

		if (parentView != null) {
			// Gravity.BOTTOM with zero offsets places the popup at the bottom of parentView's
			// window; with no parent nothing is shown.
			mpopupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
		}
	}
}
