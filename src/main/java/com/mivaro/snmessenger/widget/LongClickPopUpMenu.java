/*
 * Builds a floating action menu anchored to a long-pressed view. The constructor inflates a layout
 * of eight icon-and-text rows, and addMenuItem fills them in order. showPopMenu hides unused rows,
 * works out a vertical offset that keeps the menu on screen, and drops it beside the anchor with
 * an x offset chosen by the Source. Tapping anywhere on the menu view dismisses it.
 */
package com.mivaro.snmessenger.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.tools.IconText;
import com.mivaro.snmessenger.util.DensityUtils;

import java.lang.ref.WeakReference;

//长按后弹出菜单，用来显示可以采取的动作，提供了弹出的位移校正功能，如果弹出超出屏幕范围，则向上移动弹出
//显示Icon，依赖于IconText类，
public class LongClickPopUpMenu {


	// 弹出菜单数
	private int mMenuCounts = 0;

	/**
	 * The three arrays are parallel: index i names the text, icon and row container of the same
	 * row, so their lengths must match and together set MAX_ITEM_COUNT.
	 */
	final int[] itemsText = {R.id.longclick_menu1, R.id.longclick_menu2, R.id.longclick_menu3, R.id.longclick_menu4, R.id.longclick_menu5, R.id.longclick_menu6, R.id.longclick_menu7, R.id.longclick_menu8};
	final int[] itemsIcon = {R.id.longclick_icon1, R.id.longclick_icon2, R.id.longclick_icon3, R.id.longclick_icon4, R.id.longclick_icon5, R.id.longclick_icon6, R.id.longclick_icon7, R.id.longclick_icon8};
	final int[] itemsLayout = {R.id.icon_and_text1, R.id.icon_and_text2, R.id.icon_and_text3, R.id.icon_and_text4, R.id.icon_and_text5, R.id.icon_and_text6, R.id.icon_and_text7, R.id.icon_and_text8};
	private final int MAX_ITEM_COUNT = itemsLayout.length;

	private final TextView[] mMenu = new TextView[MAX_ITEM_COUNT];
	private final IconText[] mIcon = new IconText[MAX_ITEM_COUNT];
	private final RelativeLayout[] mLayout = new RelativeLayout[MAX_ITEM_COUNT];

	private final View mClickOnView;
	private final View mMenuView;


	// 长按菜单
	private PopupWindow mPopupWindow;
	private final WeakReference< android.app.Activity > mContext;


	//通过该枚举来控制popupwindow的showAsDropDown显示位置
	public enum Source {
		NONE,		//默认情况下；
		Contacts,	//点击来自联系人列表；
		SessionAdapter, //点击来自会话窗口；

	};

	private Source mSource = Source.NONE;


	public LongClickPopUpMenu(final android.app.Activity cont, View v) {
		this(cont, v, Source.NONE);
	}

	public LongClickPopUpMenu(final android.app.Activity cont, View v, Source source) {
		mContext = new WeakReference<android.app.Activity>(cont);
		mClickOnView = v;
		mSource = source;

		mMenuView = View.inflate(cont, R.layout.longclick_pop_menu, null);

		// 添加按钮监听
		// 注册一个全局的点击事件，当点击后消除window
		mMenuView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissMenu();
			}
		});

		for (int i = 0; i < MAX_ITEM_COUNT; ++i) {
			mMenu[i] = (TextView)mMenuView.findViewById(itemsText[i]);
		}

		for (int i = 0; i < MAX_ITEM_COUNT; ++i) {
			mIcon[i] = (IconText)mMenuView.findViewById(itemsIcon[i]);
		}

		for (int i = 0; i <  MAX_ITEM_COUNT; ++i) {
			mLayout[i] = (RelativeLayout)mMenuView.findViewById(itemsLayout[i]);
		}
	}



	/**
	 * 获取状态栏高度
     */
	private static int getStatusBarHeight(Context context) {
		// Reads the platform status bar height in pixels; if the lookup throws, 20dp converted to
		// pixels is used instead.
		int result = 0;
		try {
			result = Resources.getSystem().getDimensionPixelSize(
					Resources.getSystem().getIdentifier(
							"status_bar_height", "dimen", "android"));

		} catch (Exception e) {
			result = DensityUtils.dip2px(context, 20);
		}
		return result;
	}
	/**
	 * 对菜单可以进行添加，不需要初始化
	 * @param iconId
	 * @param textId
	 */
	public LongClickPopUpMenu addMenuItem(final int iconId, final int textId, final View.OnClickListener listener) {

		// Items past the eighth are ignored without error, and this is still returned so calls can
		// chain.
		if (mMenuCounts < MAX_ITEM_COUNT) {
			mIcon[mMenuCounts].setText(iconId);
			mMenu[mMenuCounts].setText(textId);

			mLayout[mMenuCounts].setOnClickListener(listener);

			++mMenuCounts;
		}

		return this;
	}

	public void dismissMenu() {
		mPopupWindow.dismiss();
	}

	public IconText getIconItem(int id) {
		// Ids are 1-based: id 1 returns the first row's view, matching the order of addMenuItem
		// calls.
		return mIcon[id - 1];
	}

	public TextView getMenuItem(int id) {
		return mMenu[id - 1];
	}

	/**
	 * 显示菜单，这个函数可以调用多次，每次按键调用就可以了
	 */
	public void showPopMenu() {
		final android.app.Activity cont = mContext.get();

		// Nothing is shown if the activity has been collected, there is no anchor, or no item was
		// added.
		if (cont == null || mClickOnView == null || mMenuCounts <= 0) {
			return ;
		}

		for (int i = 0; i < MAX_ITEM_COUNT; ++i) {
			mLayout[i].setVisibility((i < mMenuCounts)?View.VISIBLE:View.GONE);
		}

		Animation animation = AnimationUtils.loadAnimation(cont, R.anim.fade_in);
		mMenuView.startAnimation(animation);

		if (mPopupWindow == null) {
			// 初始化PopupWindow
			mPopupWindow = new PopupWindow(cont);
			mPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			// 设置BackgroundDrawable后就可以相应back键和其他的区域
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopupWindow.setFocusable(true);
			mPopupWindow.setOutsideTouchable(true);
		}

		//获取设备的尺寸
		DisplayMetrics dm=new DisplayMetrics();
		cont.getWindowManager().getDefaultDisplay().getMetrics(dm);

		//自适应定制Menu垂直显示
		//获取pop_menu的高，高度由itemHeight * N
		int itemHeight = DensityUtils.dip2px(cont, 64);
		// Each row is taken as 64dp tall; at density 2.0 that is 128px, so three items give a
		// 384px menu and arrowOffset is 42px.
		int menuHeight = itemHeight * mMenuCounts;

		//y方向上偏移位置
		int arrowOffset = itemHeight / 3;

		final int[] viewPos = new int[2];
		mClickOnView.getLocationOnScreen(viewPos);

		int dropDistance = 0;
		// When the anchor's top is within arrowOffset of the screen top, the offset aims the
		// menu's top at the status bar height plus half arrowOffset rather than above the view.
		if (viewPos[1] < arrowOffset) {
			dropDistance = -viewPos[1] - mClickOnView.getHeight() + getStatusBarHeight(cont) + arrowOffset / 2;
		} else {
			// showAsDropDown starts below the anchor, so subtracting its height plus arrowOffset
			// puts the menu's top arrowOffset above the anchor's top.
			dropDistance = -mClickOnView.getHeight() - arrowOffset;
		}

		//计算消息view，距离底部的距离
		int actionHeight = dm.heightPixels - viewPos[1] + arrowOffset;

		//当距离底边的距离不能容纳menu，向上平移一段距离
		if (actionHeight < menuHeight + arrowOffset) {
			// If the space from the anchor's top to the screen bottom cannot hold the menu, it is
			// lifted by the overflow. Example: screen 1920px, anchor top 1700, menu 384, offset 42
			// give actionHeight 262, below 426, so dropDistance drops by 384 - 220 + 42 = 206
			// more.
			dropDistance -= menuHeight - (dm.heightPixels - viewPos[1]) + arrowOffset;
		}

		mPopupWindow.setContentView(mMenuView);

		// Horizontal offset depends on the Source: 100px for Contacts; for SessionAdapter a fifth
		// of the anchor width when the anchor spans at least a quarter of the screen, otherwise
		// the full anchor width; 200dp for NONE.
		if (Source.Contacts == mSource) {
			mPopupWindow.showAsDropDown(mClickOnView, 100, dropDistance);
		} else if (Source.SessionAdapter == mSource) {
			int  width = dm.widthPixels;
			if (mClickOnView.getWidth() >= width / 4) {
				mPopupWindow.showAsDropDown(mClickOnView, mClickOnView.getWidth() / 5, dropDistance);
			} else {
				mPopupWindow.showAsDropDown(mClickOnView, mClickOnView.getWidth(), dropDistance);
			}
		} else {
			mPopupWindow.showAsDropDown(mClickOnView, DensityUtils.dip2px(cont, 200), dropDistance);
		}


		// 若菜单有变化则需要更新
		mPopupWindow.update();
	}

}
