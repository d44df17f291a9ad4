package com.mivaro.snmessenger.session;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.contacts.ContactsListActivity;
import com.mivaro.snmessenger.friendcircle.ui.sendstate.DynamicStateSendActivity;
import com.mivaro.snmessenger.functionmanager.FunctionManager;
import com.mivaro.snmessenger.widget.VerticalPopupWindowBuilder;

import java.lang.ref.WeakReference;

/**
 * Click handler for the session list's "more" button; it toggles a drop-down menu of actions. Each
 * time it opens, the menu gets "start group chat", plus "send dynamic state" when the enterprise
 * microblog feature is on, plus "ignore unread" when the activity reports unread sessions. Each
 * menu action dismisses the popup and sets mPopupWindow to null, so the next click builds the menu
 * again. The activity is held weakly and used only when it is still available.
 */
public final class SessionMoreListener implements View.OnClickListener {
	final WeakReference<SessionListActivity> mActivity;

	PopupWindow mPopupWindow;
	
	SessionMoreListener(SessionListActivity sessionListActivity) {
		// A weak reference lets the activity be collected while this listener is still attached to
		// a view.
		mActivity = new WeakReference<SessionListActivity>(sessionListActivity);
	}

	@Override
	public final void onClick(final View v) {
		// A popup that is not showing is dropped, so each opening rebuilds the menu items to match
		// the current feature and unread state; a showing popup is dismissed below.
		if (mPopupWindow != null && !mPopupWindow.isShowing()) {
			mPopupWindow = null;
		}
		if (mPopupWindow == null) {
			final VerticalPopupWindowBuilder builder = new VerticalPopupWindowBuilder(
					v.getContext());
			builder.addMenu(R.string.ttf_chat_add, R.string.init_chat,
					new View.OnClickListener() {
						public void onClick(View v) {
							// 响应发起群聊
							final Intent intent = new Intent(v.getContext(),
									ContactsListActivity.class);
							// Opens the contacts list with a mode extra and the name of the
							// calling screen as its FROM extra.
							intent.putExtra(
									"com.mivaro.saas.snmessenger.intent.extra.MODE",
									2);
							intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FROM",
									"SessionListActivity");
							v.getContext().startActivity(intent);
							mPopupWindow.dismiss();
							mPopupWindow = null;
						}

					});
			if (FunctionManager.getInstance().isEnterpriseMicroblogEnabled()) {
				builder.addMenu(R.string.ttf_edit_publish,
						R.string.send_dynamicstate, new View.OnClickListener() {
							public void onClick(final View v) {
								// The feature is checked again at tap time, because the menu may
								// have been built while it was still enabled; if it is now off, a
								// permission-denied toast is shown instead.
								if (!FunctionManager.getInstance()
										.isEnterpriseMicroblogEnabled()) {
									Context mContext = mActivity.get();
									if (mContext != null) {
										Toast.makeText(mContext,
												R.string.funcion_permission_denied, Toast.LENGTH_SHORT).show();
									}
									mPopupWindow.dismiss();
									mPopupWindow = null;
									return;
								}
								Intent intent = new Intent();
								intent.setClass(v.getContext(),
										DynamicStateSendActivity.class);
								v.getContext().startActivity(intent);
								mPopupWindow.dismiss();
								mPopupWindow = null;
							}
						});
			}
			// 存在未读会话时才显示忽略未读消息的菜单
			SessionListActivity activity = mActivity.get();
			if (activity != null && activity.hasUnreadSession()) {
				builder.addMenu(R.string.ttf_clear_unread,
						R.string.ignore_unread_message, new View.OnClickListener() {
							public void onClick(View v) {
								SessionListActivity mContext = mActivity.get();
								if (mContext != null) {
									mContext.readAllSessions();
								}
								mPopupWindow.dismiss();
								mPopupWindow = null;
							}

						});
			}
			mPopupWindow = builder.create();
		}
		// A second click while the menu is open closes it; otherwise the menu drops down from the
		// button, shifted 200 pixels left and 20 down.
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		} else {
			mPopupWindow.showAsDropDown(v, -200, 20);
		}
	}
}
