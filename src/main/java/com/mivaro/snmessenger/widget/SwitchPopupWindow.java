package com.mivaro.snmessenger.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.tools.IconText;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Useage:
 * SwitchPopupWindow mSwitchPopupWindow = new SwitchPopupWindow(this, list);
 * mSwitchPopupWindow.setOnSwitchItemCheckListener(new SwitchPopupWindow.SwitchItemClickListener() 
 * {
 * 	   @Override
 * 	   public void onClick(int position, int menuId) {
 * 		  
 * 	   }
 * })
 * 
 */
public final class SwitchPopupWindow {

	/**
	 * Pixels the popup sits below its anchor.
	 */
	private static final int POPWINDOW_OFF_Y = 10;
	final WeakReference< Context > mContext;

	private PopupWindow popupWindow;
	private ListView mSwitchListView;

	SwitchItemClickListener mItemClickListenr;
	final List<PopMenuItem> mList;

	private SwitchPopupWindowAdapter mAdapter;

	/**
	 * The list is held, not copied. The adapter and the click callback both index it by position,
	 * so it must not shrink while the popup is in use.
	 */
	public SwitchPopupWindow(Context context, List<PopMenuItem> list) {
		mContext = new WeakReference <Context> (context);
		mList = list;
		init();
	}

	private void init() {
		final View contentView = LayoutInflater.from(mContext.get()).inflate(R.layout.switch_popup_window, null);
		popupWindow = new PopupWindow(mContext.get());
		
		mSwitchListView = (ListView) contentView.findViewById(R.id.switch_listview);

		mAdapter = new SwitchPopupWindowAdapter(mList);
		mSwitchListView.setAdapter(mAdapter);
		mSwitchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With no listener set, clicks are ignored; the window is not dismissed here.
				if (mItemClickListenr != null) {
					// menuId is the item's text resource id, so two items sharing a text id are
					// told apart only by position.
					mItemClickListenr.onClick(position, mList.get(position).getTextId());
				}
			}
		});
		
		popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置BackgroundDrawable后就可以相应back键和其他的区域
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		
		popupWindow.setContentView(contentView);
		popupWindow.update();
	}


	public final void dismiss() {
		if ( popupWindow != null) {
			popupWindow.dismiss();
		}
	}

	public final boolean isShowing() {
		return popupWindow != null ? popupWindow.isShowing() : false;
	}

	public final void setOnSwitchItemCheckListener(SwitchItemClickListener listener)
	{
		mItemClickListenr = listener;
	}

	public final void show(View parent) {
		if (parent != null)
		{
			// Shifts the popup left by a fifth of the anchor width: a 200 px anchor gives -40.
			popupWindow.showAsDropDown(parent, (-parent.getWidth() / 5), POPWINDOW_OFF_Y);
		}
	}

	/**
	 * 供点击按钮切换后使用的ListView的Adapter
	 */
	class SwitchPopupWindowAdapter extends BaseAdapter
	{
		private List<PopMenuItem> mList;

		public SwitchPopupWindowAdapter(List list) {
			super();
			this.mList = list;
		}

		/**
		 * The number of items in the list
		 * @see android.widget.ListAdapter#getCount()
		 */
		@Override
		public int getCount() {
			// A null list shows as an empty menu.
			return mList != null ? mList.size() : 0;
		}

		/**
		 * Returns the menu item at the given position.
		 *
		 * @see android.widget.ListAdapter#getItem(int)
		 */
		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		/**
		 * Use the item's text resource id as its id.
		 *
		 * @see android.widget.ListAdapter#getItemId(int)
		 */
		@Override
		public long getItemId(int position) {
			// Same value that the click callback passes as menuId.
			return mList.get(position).getTextId();
		}

		/**
		 * Make a view to hold each row.
		 *
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			PopMenuItem item = mList.get(position);
			ViewHolder holder;

			// When convertView is not null, we can reuse it directly, there is
			// no need to re-inflate it. We only inflate a new View when the
			// convertView supplied by ListView is null.
			if (convertView != null) {
				// Reused rows always carry the holder set when they were inflated below.
				holder = (ViewHolder) convertView.getTag();
			} else {
				// Inflate a new view
				convertView = LayoutInflater.from(mContext.get()).inflate(R.layout.switch_popup_window_item, null);
				holder = new ViewHolder();
				holder.menuIcon = (IconText) convertView.findViewById(R.id.menu_icon);
				holder.menuText = (TextView) convertView.findViewById(R.id.menu_text);

				convertView.setTag(holder);
			}

			holder.menuIcon.setText(item.getIconId());
			holder.menuText.setText(item.getTextId());

			return convertView;
		}

		class ViewHolder {
			IconText menuIcon;
			TextView menuText;

		}
	}

	/**
	 *	点击菜单项时的回调
	 */
	public interface SwitchItemClickListener
	{
		/**
		 * menuId is the clicked item's text resource id.
		 */
		void onClick(int position, int menuId);
	}



}
