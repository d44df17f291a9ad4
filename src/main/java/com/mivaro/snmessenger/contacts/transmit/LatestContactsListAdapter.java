/*
 * Adapter that draws the recent-session rows shown in ForwardMessageActivity, each with the
 * session name and an avatar chosen from the session's latest message data. Rows are recycled
 * through a ViewHolder kept in the view tag. Photos come from a FriendPhotoContainer owned by the
 * adapter, which recycle() releases when the owning activity is destroyed.
 */
package com.mivaro.snmessenger.contacts.transmit;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivaro.imengine.util.StringUtils;
import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.CircleView;
import com.mivaro.snmessenger.contacts.SpecialContacts;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.session.FriendPhotoContainer;
import com.mivaro.snmessenger.session.SessionListEntity;
import com.mivaro.snmessenger.util.CacheableBitmapDrawable;
import com.mivaro.snmessenger.util.FileUtil;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 最近联系人列表适配器
 * 
 */
public class LatestContactsListAdapter extends BaseAdapter {

	/** 用于保存会话列表数据 */
	private List<SessionListEntity> mSessionMessageList;

	/** 上下文对象 */
	private final WeakReference<Context> mContext;

	/**
	 * Photo cache owned by this adapter; cleared by recycle().
	 */
	private final FriendPhotoContainer mPhotoContainer = new FriendPhotoContainer();

	/**
	 * 构造函数
	 */
	public LatestContactsListAdapter(List<SessionListEntity> sessionList,
			Context context) {
		mSessionMessageList = sessionList;
		// Held weakly so the adapter does not keep the Context alive; getView inflates rows
		// through mContext.get().
		mContext = new WeakReference<Context>(context);
	}

	@Override
	public int getCount() {

		// The list is the caller's own object, stored without copying, so the row count follows
		// that list.
		return mSessionMessageList.size();
	}

	@Override
	public Object getItem(int position) {

		return mSessionMessageList.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The position doubles as the item ID, so IDs are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		SessionListEntity pushInfo = mSessionMessageList.get(position);
		ViewHolder viewHolder = null;

		MessageData messageData = pushInfo.getMessageData();


		// A recycled row already carries its ViewHolder in the tag; a new row is inflated and
		// tagged once.
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(mContext.get()).inflate(
					R.layout.latest_contacts_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.headIcon = (CircleView) convertView
					.findViewById(R.id.user_header);
			viewHolder.sessionName = (TextView) convertView
					.findViewById(R.id.session_title);
			convertView.setTag(viewHolder);
		}


		// 设置联系人的名字
		String sessionName = pushInfo.getSessionName();
		viewHolder.sessionName.setText(sessionName);

		// The avatar is chosen in order: group, user starting with "pa", notice message, then
		// everyone else.
		if (messageData.isGroupChat()) {
			viewHolder.headIcon.setImageResource(R.drawable.portrait_group);
		}
		// 如果是公共账号
		else if (messageData.getUser().startsWith("pa")) {
			// Cached photos are looked up only while external storage is mounted; otherwise, or on
			// a cache miss, the public-account default is shown.
			if (FileUtil.isSDCARDMounted()) {
				CacheableBitmapDrawable cacheableBitmapDrawable = mPhotoContainer
						.getPhoto(messageData.getUser(), null);
				if (cacheableBitmapDrawable != null) {
					// A failure while setting the drawable is ignored, leaving the row's previous
					// image.
					try {
						viewHolder.headIcon
								.setImageDrawable(cacheableBitmapDrawable);
					} catch (Exception ignored) {
					}
				} else {
					viewHolder.headIcon
							.setImageResource(R.drawable.g_portrait_public_online);
				}
			} else {
				viewHolder.headIcon
						.setImageResource(R.drawable.g_portrait_public_online);
			}
		} else if (messageData.isMsgOfNotice()) {
			viewHolder.headIcon.setImageResource(R.drawable.portrait_notice);
		} else {
			if (FileUtil.isSDCARDMounted()) {
				CacheableBitmapDrawable cacheableBitmapDrawable = mPhotoContainer
						.getPhoto(messageData.getUser(), null);
				if (cacheableBitmapDrawable != null) {
					try {
						viewHolder.headIcon
								.setImageDrawable(cacheableBitmapDrawable);
					} catch (Exception ignored) {
					}
				} else {
					viewHolder.headIcon
							.setImageResource(R.drawable.portrait_default);
				}
			} else {
				viewHolder.headIcon
						.setImageResource(R.drawable.portrait_default);
			}
			// This runs after the photo has been set, so this special contact's icon overrides any
			// cached photo.
			if (TextUtils.equals(SpecialContacts.BEAN_JID_NODE, StringUtils
					.parseName(messageData.getUser()))) {
				viewHolder.headIcon.setImageResource(R.drawable.portrait_douya);
			}
		}

		return convertView;
	}

	/** ListItem的内容对象，用于getView方法中 */
	private class ViewHolder {

		CircleView headIcon; // 用户头像
		TextView sessionName; // 会话的名字
	}

	/** 回收图片资源，供外部调用 */
	public void recycle() {

		// Called from ForwardMessageActivity.onDestroy once the list is no longer shown.
		mPhotoContainer.recycle();

	}
}
