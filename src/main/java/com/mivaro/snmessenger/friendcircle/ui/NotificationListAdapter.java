/*
 * List adapter for friend-circle notifications. For each row, getView fills a recycled or new view
 * holder, shows the sender's head picture via DynamicStateUtils and builds a line from the
 * notification type. It shows either the original post's picture or its text, with the markup
 * turned into plain tags. The row being bound is kept in mEntity, which formatTime and getHitText
 * read. A weakly held handler, registered with DownLoadStrangerInfo, refreshes the whole list when
 * it gets message 10000.
 */
package com.mivaro.snmessenger.friendcircle.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.CircleView;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.command.DownLoadStrangerInfo;
import com.mivaro.snmessenger.friendcircle.Utils;
import com.mivaro.snmessenger.session.ExpressionSwitch;
import com.mivaro.snmessenger.session.PhotoContainer;
import com.mivaro.snmessenger.util.CacheableBitmapDrawable;
import com.mivaro.snmessenger.util.FileUtil;
import com.mivaro.snmessenger.util.LogX;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.List;

public class NotificationListAdapter extends BaseAdapter {

	/**
	 * Kept by reference; changes to the caller's list appear after notifyDataSetChanged.
	 */
	private List<NotificationEntity> mList = null;
	private final LayoutInflater mInflater;
	/**
	 * Valid only while getView runs; it is set at the start of each bind.
	 */
	private NotificationEntity mEntity;
	private final ExpressionSwitch mExpressionSwitch;
	private static final String TAG = "NotificationListAdapter";

	public NotificationListAdapter(List<NotificationEntity> list,
			Activity activity) {
		mList = list;

		mInflater = LayoutInflater.from(activity);
		mExpressionSwitch = new ExpressionSwitch();
		// refreshHandler is declared lower down, but field initializers run before the constructor
		// body, so it is already set here.
		DownLoadStrangerInfo.setHandler(refreshHandler);
	}

	private void addPhotoToMemoryCache(String path,
			CacheableBitmapDrawable photo) {
		PhotoContainer.addPhotoToMemoryCache(path, photo);
	}

	/**
	 * Example: a createTime of "0" formats to the epoch in the device's time zone before
	 * Utils.formatDateString reshapes it. A null or non-numeric createTime throws
	 * NumberFormatException.
	 */
	private String formatTime() {
		SimpleDateFormat formatType = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String time = formatType.format(Long.valueOf(mEntity.getCreateTime()));
		time = Utils.formatDateString(time);
		return time;
	}

	/**
	 * The sender name is followed by a type-specific string: type 2 uses the mention text, type 1
	 * the praise text, and any other value, including 3, the comment text.
	 */
	private String getHitText() {
		String hitText = "";
		Resources res = SnApp.getAppContext().getResources();
		if (mEntity.getType() == NotificationEntity.TYPE_ATED) {
			hitText = mEntity.getSenderName()
					+ res.getString(R.string.dynamicstate_ated);
		} else if (mEntity.getType() == NotificationEntity.TYPE_PRAISED) {
			hitText = mEntity.getSenderName()
					+ res.getString(R.string.dynamicstate_praised);
		} else {
			hitText = mEntity.getSenderName()
					+ res.getString(R.string.dynamicstate_commented);
		}
		return hitText;
	}

	private CacheableBitmapDrawable getPhotoFromMemCache(String photoUrl) {
		return PhotoContainer.getPhotoFromMemCache(photoUrl);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup group) {

		mEntity = mList.get(position);

		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
			// Clear the reused icon so the previous row's sender picture does not show while this
			// row is bound.
			viewHolder.headIcon.setImageDrawable(null);
		} else {
			convertView = mInflater.inflate(
					R.layout.dynamic_state_notification_list_item, null);
			viewHolder = new ViewHolder(this);

			viewHolder.tvName = (TextView) convertView
					.findViewById(R.id.dynamic_state_notification_frd_name);
			viewHolder.headIcon = (CircleView) convertView
					.findViewById(R.id.dynamic_state_notification_frd_header);
			viewHolder.tvContent = (TextView) convertView
					.findViewById(R.id.dynamic_state_notification_frd_sign);
			viewHolder.tvDynamicStateContent = (TextView) convertView
					.findViewById(R.id.dynamic_state_notification_content);
			viewHolder.tvTime = (TextView) convertView
					.findViewById(R.id.dynamic_state_notification_time);

			convertView.setTag(viewHolder);
		}

		ItemClickListener mClickListener = new ItemClickListener(
				this, position);
		viewHolder.tvName.setOnClickListener(mClickListener);
		viewHolder.headIcon.setOnClickListener(mClickListener);
		viewHolder.tvDynamicStateContent.setOnClickListener(mClickListener);

		String senderJID = Utils.completeJid(mEntity.getSenderUID());
		String senderLocalPhotoPath = DynamicStateUtils
				.getLocalPhotoPath(senderJID);
		DynamicStateUtils.setPhotoIcon(viewHolder.headIcon,
				senderLocalPhotoPath);

		String hitText = getHitText();
		String subtitle = formatTime();
		String originalUrl = mEntity.getOriginalUrl();
		String originalLocalPhotoPath = mEntity.getLocalPhotoPath();
		// A picture is shown only when both the URL and the local path are present; otherwise the
		// text content is parsed and shown with expressions replaced.
		if (originalLocalPhotoPath != null && originalUrl != null) {
			try {
				viewHolder.tvDynamicStateContent.setText("");
				CacheableBitmapDrawable photo = null;
				if (!FileUtil.isSDCARDMounted()) {

					viewHolder.tvDynamicStateContent
							.setBackgroundResource(R.drawable.portrait_default);
				} else {
					photo = getPhotoFromMemCache(originalLocalPhotoPath);

					if (photo == null) {

						photo = PhotoContainer
								.decodeImageUri2(originalLocalPhotoPath);
						addPhotoToMemoryCache(originalLocalPhotoPath, photo);
					}
				}
				viewHolder.tvDynamicStateContent.setBackgroundDrawable(photo);
			} catch (Exception e) {
				viewHolder.tvDynamicStateContent
						.setBackgroundResource(R.drawable.portrait_default);
			}
		} else {
			String originalContent = parseContent(mEntity.getContent());
			if (TextUtils.isEmpty(originalContent)) {
				viewHolder.tvDynamicStateContent.setText("");
			} else {
				viewHolder.tvDynamicStateContent.setText(mExpressionSwitch
						.replace(originalContent));
			}
			viewHolder.tvDynamicStateContent.setBackgroundDrawable(null);
		}

		viewHolder.tvName.setText(mEntity.getSenderName());
		viewHolder.tvContent.setText(hitText);
		viewHolder.tvTime.setText(subtitle);

		return convertView;
	}

	/**
	 * A single shared holder, reassigned on every getView call.
	 */
	private ViewHolder viewHolder = null;
	private final Handler refreshHandler = new ActivityHandler(this);

	/**
	 * Turns "{{@...|name}}" into "@name" and other "{{...}}" markup into
	 * "#topic#".
	 */
	private String parseContent(String content) {
		StringBuffer sb = new StringBuffer();
		String mentionName = null;
		while ((content.indexOf("{{") != -1) && (content.indexOf("}}") != -1)) {

			int start = content.indexOf("{{");
			int end = content.indexOf("}}");
			// A "}}" before the first "{{" stops parsing; the remaining text is kept only if
			// nothing was built yet.
			if (end < start) {
				if (sb.length() == 0) {
					sb.append(content);
				}
				break;
			}
			mentionName = content.substring(start + 2, end);
			boolean at = mentionName.startsWith("@");

			if (at) {
				mentionName = mentionName
						.substring(mentionName.indexOf("|") + 1);
			} else {
				int bar = mentionName.indexOf("|");
				if (bar > 1) {
					mentionName = mentionName.substring(1, bar - 1);
				}
			}

			sb.append(content.substring(0, start));
			if (at) {
				sb.append("@").append(mentionName);
			} else {
				sb.append("#").append(mentionName).append("#");
			}
			content = content.substring(end + 2);
			// The tail is appended only when no complete pair is left; otherwise the next loop
			// pass handles it.
			if (!((content.indexOf("{{") != -1) && (content.indexOf("}}") != -1))) {
				sb.append(content);
			}
		}
		String nameRet = sb.toString().trim();
		if (!TextUtils.isEmpty(nameRet)) {
			return nameRet;
		}
		// Reached when the built text is blank, for example when there is no markup and the loop
		// never runs, so the input is returned unchanged.
		return content;
	}

	/**
	 * Holds the adapter weakly so that queued messages do not keep it alive; once it has been
	 * collected, messages are ignored.
	 */
	static class ActivityHandler extends Handler {
		protected final WeakReference<NotificationListAdapter> mActivity;

		ActivityHandler(NotificationListAdapter activity) {
			mActivity = new WeakReference<NotificationListAdapter>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			NotificationListAdapter activity = mActivity.get();

			if (activity != null) {
				switch (msg.what) {
				case 10000:
					LogX.d("NotificationListAdapter", "refresh UI!!!!");
					activity.notifyDataSetChanged();
					break;
				default:
					break;
				}
			}
		}
	}

	static class ItemClickListener implements View.OnClickListener {

		final NotificationListAdapter adapter;

		public ItemClickListener(NotificationListAdapter adapter, int position) {
			this.adapter = adapter;
		}

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			default:
				break;
			}
		}
	}

	/**
	 * Stored as the row view's tag so that recycled rows skip findViewById.
	 */
	static class ViewHolder {

		CircleView headIcon;
		TextView tvName;
		TextView tvContent;
		TextView tvTime;
		TextView tvDynamicStateContent;
		final NotificationListAdapter adapter;

		ViewHolder(NotificationListAdapter adapter) {
			this.adapter = adapter;
		}
	}

}
