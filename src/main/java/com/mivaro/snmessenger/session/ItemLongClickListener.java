/*
 * Handles a long press on a session row by opening a pop-up menu with two actions: pin or unpin
 * the session, or delete it through a three-button confirmation menu. It works directly on the
 * activity's shared fields (longClick, delbtn, longClickItem, mSessionId, listItemUI). The pressed
 * item is recorded there so the menu handlers can read it later. A visible delete button takes
 * priority, and the press then only hides it.
 */
package com.mivaro.snmessenger.session;

import android.view.View;
import android.widget.AdapterView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.receiver.util.MessageProcessingThread;
import com.mivaro.snmessenger.session.SessionListActivity.BtnOnClickListener;
import com.mivaro.snmessenger.session.SessionListActivity.MyComparators;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.widget.IMMenu;
import com.mivaro.snmessenger.widget.LongClickPopUpMenu;

import java.util.Collections;

class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final SessionListActivity activity;
	/**
	 * Header rows shift list positions, so this count is subtracted before listItemUI is indexed.
	 */
	private final int headerViewsCount;

	ItemLongClickListener(SessionListActivity parent, int headerViewsCount) {
		activity = parent;
		this.headerViewsCount = headerViewsCount;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		// Presses on header or footer rows are consumed without a menu. With 1 header and 5 items,
		// only positions 1 to 5 pass.
		if (position < this.headerViewsCount || position >= this.headerViewsCount + activity.listItemAdapter.getCount())
			return true;
		activity.longClick = new LongClickPopUpMenu(activity, view);
		// A delete button left open from an earlier gesture is hidden and the press ends here. The
		// popup built above is not shown.
		if (activity.delbtn != null) {
			activity.delbtn.setVisibility(View.GONE);
			activity.delbtn = null;
			return true;
		}

		// With one header, position 3 selects item 2 of listItemUI.
		activity.longClickItem = activity.listItemUI.get(position - this.headerViewsCount);
		MessageData data = activity.longClickItem.getMessageData();
		activity.mSessionId = data.getSessionID();
		LogX.d("Item", String.valueOf(activity.longClickItem.getSessionName()));

		// Both icon and label follow the current pinned state. A pinned session gets the cancel
		// choices, an unpinned one the set-top choices.
		activity.longClick.addMenuItem(activity.setTop(activity.mSessionId) ? R.string.ttf_cancle_set_top
				: R.string.ttf_set_top, activity.setTop(activity.mSessionId) ? R.string.cancel_topmost
				: R.string.set_session_top, new BtnOnClickListener() {

			/**
			 * 置顶   -- 取消置顶 点击事件
			 */
			@Override
			public void onClick(View v) {
				// Pinning marks the row at the captured position and re-sorts listItemUI with
				// MyComparators, so the item moves up before SessionInfo records it.
				if (!activity.setTop(activity.mSessionId)) {
					activity.mList = activity.listItemUI;
					activity.setTop(activity.mList, String.valueOf(position), View.VISIBLE);
					Collections.sort(activity.listItemUI, new MyComparators());
					SessionInfo.setTopMost(activity.mSessionId);
					MessageProcessingThread.cancelNewMessageNotification();
				} else {
					activity.setTop(activity.mSessionId, false);
					SessionInfo.unsetTopMost(activity.mSessionId);
				}
				activity.delbtn = null;
				activity.notifyData();
			}

		});
		/*
		 * 删除会话
		 */
		activity.longClick.addMenuItem(R.string.ttf_trash, R.string.delete_from_session, new BtnOnClickListener() {

			/**
			 * 长按删除会话
			 */
			@Override
			public void onClick(View v) {
				String item = activity.longClickItem.getSessionName();
				String mSessionId = activity.longClickItem.getMessageData().getSessionID();
				LogX.d("Item", String.valueOf(item) + " deleted");
				// A session without an id gets no confirmation menu.
				if (mSessionId == null)
					return;
				// Deleted on this phone only, or with the server's history too; the row goes when
				// DeleteSessionTask's recheck finds the session gone.
				IMMenu menu = new IMMenu(activity, 3);
				menu.setText(new int[] { R.string.delete_chat_history_only_local, R.string.delete_chat_history_with_server, R.string.cancel });
				menu.setOnClickListener(new SessionMenuClickListener(activity, mSessionId));
				menu.show();
				activity.delbtn = null;
			}

		});
		activity.longClick.showPopMenu();
		return true;
	}
}
