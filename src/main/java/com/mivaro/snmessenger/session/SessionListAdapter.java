/*
 * Fills each row of the session list from a SessionListEntity and its latest MessageData. Rows are
 * reused through a ViewHolder stored in the row's tag, so getView first resets every indicator and
 * then sets it again for the current session. Row state comes from several places: delivery
 * status, burn-after-reading and pin flags, the draft from SessionInfo, the notify setting from
 * NewMsgNotifyManager, and a snapshot of mentioned sessions from AtMeInfo. That snapshot is taken
 * when the adapter is built and refreshed in updateList. Avatars come from FriendPhotoContainer,
 * whose images recycle and updateUserPhoto release.
 */
package com.mivaro.snmessenger.session;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivaro.imengine.util.StringUtils;
import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SessionListBadgePane;
import com.mivaro.snmessenger.contacts.SpecialContacts;
import com.mivaro.snmessenger.friendcircle.ui.statedetails.AtSpannableString;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.obj.MessageData.DeliveryStatus;
import com.mivaro.snmessenger.obj.MessageData.Direction;
import com.mivaro.snmessenger.receiver.util.MessageProcessingThread;
import com.mivaro.snmessenger.session.newmsgnotify.NewMsgNotifyManager;
import com.mivaro.snmessenger.tools.IconText;
import com.mivaro.snmessenger.util.CacheableBitmapDrawable;
import com.mivaro.snmessenger.util.FileUtil;
import com.mivaro.snmessenger.util.LogX;

import java.lang.ref.WeakReference;
import java.util.List;

public class SessionListAdapter extends BaseAdapter {
	private static final String TAG = "SessionListAdapter";
	/**
	 * The Context is held weakly, and every resource lookup in getView goes through
	 * mContext.get().
	 */
	private final WeakReference<Context> mContext;
	private List<SessionListEntity> mSessionListData;
	private final FriendPhotoContainer mPhotoContainer = new FriendPhotoContainer();
	private final ExpressionSwitch mExpressionSwitch;
	/**
	 * IDs of sessions where the user was mentioned, refreshed only by the constructor and
	 * updateList, not by updateItem.
	 */
	private List<String> mSessionsAtMe;

	public SessionListAdapter(List<SessionListEntity> sessionListData,
			Context context) {
		super();
		mSessionListData = sessionListData;
		mContext = new WeakReference<Context>(context);
		mExpressionSwitch = new ExpressionSwitch();
		mSessionsAtMe = AtMeInfo.getTopMostSessions();
	}

	@Override
	public int getCount() {
		return mSessionListData.size();
	}

	@Override
	public Object getItem(int position) {
		return mSessionListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The ID is the row position, so it changes whenever the list order changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final SessionListEntity sessionData = mSessionListData.get(position);
		final MessageData messageData = sessionData.getMessageData();
		ViewHolder viewHolder;

		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
			// Clears the avatar left from the row this view showed before, so an old picture is
			// not kept while the new one is chosen below.
			viewHolder.headIcon.setImageDrawable(null);
		} else {
			convertView = LayoutInflater.from(mContext.get()).inflate(
					R.layout.session_list_items, null);

			viewHolder = new ViewHolder();
			viewHolder.headIcon = (SessionListBadgePane) convertView
					.findViewById(R.id.header_layout);
			viewHolder.tvName = (TextView) convertView
					.findViewById(R.id.ItemTitle);
			viewHolder.tvContent = (TextView) convertView
					.findViewById(R.id.ItemText);
			viewHolder.date = (TextView) convertView
					.findViewById(R.id.ItemDate);
			viewHolder.redSpecialNotify = (TextView) convertView
					.findViewById(R.id.at_me);
			viewHolder.mute = (IconText) convertView.findViewById(R.id.mute);
			viewHolder.sendFailed = (ImageView) convertView
					.findViewById(R.id.send_fail_record);
			viewHolder.sending = (ImageView) convertView
					.findViewById(R.id.sending);
			viewHolder.setTopSample = convertView.findViewById(R.id.set_top);
			convertView.setTag(viewHolder);
		}
		// 恢复视图中的基本状态
		viewHolder.setTopSample.setVisibility(View.GONE);
		viewHolder.redSpecialNotify.setVisibility(View.GONE);
		viewHolder.headIcon.hideBadgeCount();
		viewHolder.headIcon.hideRedPoint();
		// True when new-message notifications are on for this user; the mute icon shows only when
		// they are off.
		final boolean newMsgNotify = NewMsgNotifyManager
				.isNewMsgNotify(messageData.getUser());
		viewHolder.mute.setVisibility(newMsgNotify ? View.GONE : View.VISIBLE);
		viewHolder.sendFailed.setVisibility(View.GONE);
		viewHolder.sending.setVisibility(View.GONE);
		// Only outgoing messages show send state: FAILED shows the failed icon unless the message
		// is a file-receive notice, and PENDING shows the sending icon.
		if (messageData.getDirection() == Direction.OUTGOING) {
			final DeliveryStatus status = messageData.getDeliveryStatus();
			if (status == DeliveryStatus.FAILED
			// 文件消息通知
					&& !messageData.isFileReceiveNotify()) {
				viewHolder.sendFailed.setVisibility(View.VISIBLE);
			} else if (status == DeliveryStatus.PENDING) {
				viewHolder.sending.setVisibility(View.VISIBLE);
			}
		}
		// Burn-after-reading sessions always get the orange-red side marker, even when pinned;
		// other pinned sessions get the theme green one.
		if (messageData.isMsgOfBAR()) {
			viewHolder.setTopSample.setVisibility(View.VISIBLE);
			viewHolder.setTopSample.setBackgroundResource(R.color.orange_red);
		} else {
			if (sessionData.isSetTop()) {
				viewHolder.setTopSample.setVisibility(View.VISIBLE);
				viewHolder.setTopSample
						.setBackgroundResource(R.color.theme_green);
			} else {
				viewHolder.setTopSample.setVisibility(View.GONE);
			}
		}
		final String sessionName = sessionData.getSessionName();
		viewHolder.tvName.setText(sessionName);
		LogX.d("viewHolder.getRemarkName", "===================>" + sessionName);
		final String sessionID = messageData.getSessionID();
		final String draftText = SessionInfo.getSessionInputText(sessionID);
		String showText = MessageProcessingThread.html2Text(
				messageData.getMessageBody(), true);
		boolean atme = mSessionsAtMe.contains(sessionID);

		// The preview is the message body turned into plain text, given mention spans by
		// AtSpannableString, and then passed through mExpressionSwitch.replace2chinese.
		SpannableString atText = new AtSpannableString(
				SessionListActivity.getActivateActivity(), showText)
				.getAtStringSpan();
		CharSequence cachedText = mExpressionSwitch.replace2chinese(atText);
		// Label priority is mention first, then draft, then a proclamation system message. A
		// mention keeps the message preview, while a draft replaces it with the draft text.
		if (atme) {
			viewHolder.redSpecialNotify.setVisibility(View.VISIBLE);
			viewHolder.redSpecialNotify.setText(mContext.get().getResources()
					.getString(R.string.someone_at_me));
		} else if (!TextUtils.isEmpty(draftText)) {
			viewHolder.redSpecialNotify.setVisibility(View.VISIBLE);
			// 有草稿时隐藏发送失败图标。
			viewHolder.sendFailed.setVisibility(View.GONE);
			viewHolder.redSpecialNotify.setText(mContext.get().getResources()
					.getString(R.string.draft_text));
			cachedText = draftText;
		} else {
			String str = mContext.get().getResources()
					.getString(R.string.proclamation);
			// A system message that starts with the proclamation string gets its first four
			// characters coloured red. The red label stays hidden here because of the reset above.
			if (showText.startsWith(str) && messageData.isSystemMessage()
					&& !TextUtils.isEmpty(showText)) {
				SpannableString ss = new SpannableString(showText);
				ss.setSpan(new ForegroundColorSpan(Color.RED), 0, 4,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				cachedText = ss;
			} else {
				viewHolder.redSpecialNotify.setVisibility(View.GONE);
			}
		}

		// Muted sessions with more than one unread message get a count prefix on the raw body
		// text. For example, 3 unread gives the unread_message string formatted with 3 followed by
		// showText. This replaces any draft, mention or colour text chosen above.
		int unreadNum = messageData.getServerUnreadCountOfTheSession();
		if (!newMsgNotify && unreadNum > 1) {
			String str = mContext.get().getResources()
					.getString(R.string.unread_message, unreadNum);
			cachedText = str + showText;
		}

		if (messageData.isMsgOfBAR()) {
			viewHolder.tvContent.setText(R.string.burn_after_reading_msg_notice);
		} else {
			viewHolder.tvContent.setText(cachedText);
		}

		// With unread messages, notify-on sessions show the numeric badge and muted ones only a
		// red point. So 5 unread shows "5" when notify is on, and a red point plus the text prefix
		// when muted.
		if (unreadNum <= 0) {
			viewHolder.headIcon.hideBadgeCount();
			viewHolder.headIcon.hideRedPoint();
		} else {
			if (newMsgNotify) {
				viewHolder.headIcon.setBadgeCount(unreadNum);
			} else {
				viewHolder.headIcon.showRedPoint();
			}
		}

		viewHolder.date.setText(messageData.getTimestampString4SessionList());
		if (messageData.isGroupChat()) {
			viewHolder.headIcon.setImageResource(R.drawable.portrait_group);
		} else {
			// User IDs starting with "pa" use the public portrait whenever the SD card is not
			// mounted or the container has no cached photo.
			if (messageData.getUser().startsWith("pa")) {
				if (FileUtil.isSDCARDMounted()) {
					CacheableBitmapDrawable cachedPhoto = mPhotoContainer
							.getPhoto(messageData.getUser(), null);
					if (cachedPhoto != null) {
						try {
							viewHolder.headIcon.setImageDrawable(cachedPhoto);
						} catch (Exception se) {
							LogX.e(TAG, se.toString());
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
					CacheableBitmapDrawable cachedPhoto = mPhotoContainer
							.getPhoto(messageData.getUser(), null);
					if (cachedPhoto != null) {
						try {
							viewHolder.headIcon.setImageDrawable(cachedPhoto);
						} catch (Exception se) {
							LogX.e(TAG, se.toString());
						}
					} else {
						viewHolder.headIcon
								.setImageResource(R.drawable.portrait_default);
					}
				} else {
					viewHolder.headIcon
							.setImageResource(R.drawable.portrait_default);
				}
				// This contact's fixed portrait overrides any photo set just above.
				if (TextUtils.equals(SpecialContacts.BEAN_JID_NODE,
						StringUtils.parseName(messageData.getUser()))) {
					viewHolder.headIcon.setImageResource(R.drawable.portrait_douya);
				}
			}
		}
		return convertView;
	}

	/**
	 * Releases the images held by the photo container; rows drawn later load their photos again.
	 */
	public void recycle() {
		mPhotoContainer.recycle();
	}

	/**
	 * 刷新列表数据
	 */
	public void updateItem() {
		// Redraws the rows with the current data and the existing mention snapshot.
		notifyDataSetChanged();
	}

	public void updateList(final List<SessionListEntity> newList) {
		// The mention snapshot is refreshed before the list is swapped, so the redraw uses both
		// new values.
		mSessionsAtMe = AtMeInfo.getTopMostSessions();
		mSessionListData = newList;
		notifyDataSetChanged();
	}

	public void updateUserPhoto(final String userid) {
		// Drops the cached photo of this one user, so the next getView for that user loads it
		// again.
		mPhotoContainer.recycle(userid);
	}

	/**
	 * Holds a row's child views so reused rows skip findViewById; each is set once when the row is
	 * inflated.
	 */
	public static final class ViewHolder {
		SessionListBadgePane headIcon;
		TextView tvName;
		TextView tvContent;
		TextView date;
		TextView redSpecialNotify;
		IconText mute;
		ImageView sendFailed;
		ImageView sending;
		View setTopSample;
	}
}
