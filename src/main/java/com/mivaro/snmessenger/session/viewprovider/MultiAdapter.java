/*
 * Feeds a chat session's message list to an Android list view and hands each row's inflation and
 * binding to the provider class that the message names through getViewProviderClass(). Provider
 * instances are created lazily by reflection and cached by class name. A row's view type is the
 * index of its provider class in the constructor's list, so recycled rows return only to the
 * provider that built them. Providers call back into the public view* helpers for avatars,
 * delivery state and time headers. They register holders with setmMapViewHolder2MsgId so that
 * onPercentChanged can find a live row and update it on the UI thread.
 */
package com.mivaro.snmessenger.session.viewprovider;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivaro.imengine.util.StringUtils;
import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.contacts.SpecialContacts;
import com.mivaro.snmessenger.database.operation.OperationMembers;
import com.mivaro.snmessenger.database.operation.OperationUser;
import com.mivaro.snmessenger.meeting.MeetingMembersEntity;
import com.mivaro.snmessenger.model.UserItem;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.obj.MessageData.DeliveryStatus;
import com.mivaro.snmessenger.session.FriendPhotoContainer;
import com.mivaro.snmessenger.session.SessionActivity;
import com.mivaro.snmessenger.session.SessionTools;
import com.mivaro.snmessenger.session.SessionTools.CacheMemberInfo;
import com.mivaro.snmessenger.session.listener.SendFailListener;
import com.mivaro.snmessenger.util.CacheableBitmapDrawable;
import com.mivaro.snmessenger.util.FriendUtils;
import com.mivaro.snmessenger.util.LogX;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 消息会话界面声明Adapter，直接从 BaseAdapter 扩展
 * 
 * 采用使用ViewProvider结构。
 * 
 */
public class MultiAdapter extends BaseAdapter {

	private final String tag = "MulitiAdapter";

	/**
	 * 加载消息列表的超实例引用
	 */
	private WeakReference<SessionActivity> mContext;

	/**
	 * 加载消息列表的layout
	 */
	private LayoutInflater mInflater;

	/**
	 * Provider classes in constructor order; a class's index here is its view type, so the order
	 * must not change while the list view uses this adapter.
	 */
	private List<Class<? extends IViewProvider>> mProviders = new ArrayList<Class<? extends IViewProvider>>();
	/**
	 * One lazily created provider instance per class, keyed by Class.getName() and shared by every
	 * row of that class.
	 */
	private HashMap<String, IViewProvider> mProvidersMap = new HashMap<String, IViewProvider>();

	/**
	 * Minimum gap between a message's timestamp and the previous one for viewShowTime to show a
	 * time header: 3 * 70000 = 210000, in whatever units getTimestamp() returns.
	 */
	private static final int TIMEINTERVAL = 3 * 70000;

	/**
	 * Padding placed on both sides of the time header text.
	 */
	private static final String SPACE2 = " ";

	/**
	 * Overwritten on every viewMyPhotoAndStatus call, so it holds only the photo from the most
	 * recent bind.
	 */
	private CacheableBitmapDrawable mMyselfPhoto = null; // 增加一个用户自己的用户头像

	/**
	 * Friend photos read by viewFriendPhoto and emptied per user by updateUserPhoto.
	 */
	private final FriendPhotoContainer mPhotoContainer = new FriendPhotoContainer();

	/**
	 * Keyed by user; updateUserPhoto removes one user's entry and onDestroy clears it all.
	 */
	public final ConcurrentHashMap<String, CacheMemberInfo> mCacheMemberInfo = new ConcurrentHashMap<String, CacheMemberInfo>();

	/**
	 * Stored as passed in; every access in this class locks on this list, so other code that
	 * changes it must lock the same object.
	 */
	private final List<MessageData> dataList;

	public boolean isAlreadyInput = false; // 用于判断此时发送消息的UI（即底部发送按钮）是否需要恢复初始状态
	// key - SessionViewHolder的引用
	// value - sessionId + "+" + msgId
	public ConcurrentHashMap<SessionViewHolder, String> mMapViewHolder2MsgId = new ConcurrentHashMap<SessionViewHolder, String>();

	/**
	 * 实例化加载消息列表用的layout，与绑定ViewProvider，之后所有的绘制都需要依靠预先声明的ViewProvider
	 * 
	 * @param context
	 *            超实例
	 * @param data
	 *            消息列表数据
	 * @param providers
	 *            供加载构建itemView时使用的ViewProvider
	 */
	public MultiAdapter(SessionActivity context, List<MessageData> data, List<Class<? extends IViewProvider>> providers) {
		// Held weakly so the adapter does not keep the activity alive; mContext.get() can return
		// null once the activity is gone.
		mContext = new WeakReference<SessionActivity>(context);
		mInflater = LayoutInflater.from(context);
		this.dataList = data;
		// An empty provider list would leave getItemViewType with no type to return, so it is
		// rejected here.
		if (providers == null || providers.isEmpty()) {
			throw new IllegalArgumentException("providers must not null or size < 1");
		}
		mProviders = providers;
	}

	/**
	 * 初始化用户头像
	 */
	private CacheableBitmapDrawable initMyselfPhoto() {
		// Decodes the current user's photo from the local path stored in the user record; returns
		// null when there is no record or no bitmap, and the caller then falls back to the default
		// portrait.
		UserItem myInfo = null;
		int currentUID = OperationUser.getOperationUserInstance(SnApp.getAppContext()).getCurrentUserId();
		myInfo = OperationUser.getOperationUserInstance(SnApp.getAppContext()).getUserDetailInfoByUID(currentUID);
		if (myInfo != null) {
			Bitmap bitmap = SessionTools.decodeImageUri(myInfo.getLocalPhotoPath());
			if (bitmap != null) {
				return new CacheableBitmapDrawable(bitmap);
			}
			return null;
		}
		return null;
	}

	/**
	 * Reverse lookup of the holder bound to a message: builds the same "sessionId+msgId" key as
	 * setmMapViewHolder2MsgId (session "s1", id 7 gives "s1+7") and scans every entry; returns
	 * null when no row shows that message.
	 */
	private SessionViewHolder seekMapViewHolderByMsgId(MessageData msgData) {
		String msgConSession2Id = msgData.getSessionID() + "+" + msgData.getId();

		synchronized (mMapViewHolder2MsgId) {
			for (Map.Entry<SessionViewHolder, String> entry : mMapViewHolder2MsgId.entrySet()) {
				String contactAndMsgId = entry.getValue();
				if (msgConSession2Id.equals(contactAndMsgId)) {
					return entry.getKey();
				}
			}
			return null;
		}
	}

	@Override
	public int getCount() {
		synchronized (dataList) {
			int cnt = 0;
			if (dataList != null) {
				cnt = dataList.size();
			}
			return cnt;
		}

	}

	@Override
	public Object getItem(int position) {
		synchronized (dataList) {
			// Positions outside the list return null instead of throwing.
			if (dataList == null || position >= dataList.size() || position < 0) {
				return null;
			} else {
				return dataList.get(position);
			}
		}

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Maps a row to the index of its provider class in mProviders by class name, so with
		// providers [A, B] an item whose provider class is B gets type 1; out-of-range rows and
		// classes not in the list get 0.
		IItemBean data = null;
		synchronized (dataList) {
			if (dataList == null) {
				return 0;
			}

			if (position < 0 || position >= dataList.size()) {
				return 0;
			}
			data = dataList.get(position);
		}

		if (data.getViewProviderClass() == null) {
			throw new IllegalArgumentException("ItemBin\timplimention\tmethod\tgetViewProvider()\treturn\tnot\tnull");
		}

		Class<? extends IViewProvider> providerClass = data.getViewProviderClass();
		int cnt = mProviders.size();
		for (int i = 0; i < cnt; ++i) {
			if (providerClass.getName().equals(mProviders.get(i).getName())) {
				return i;
			}
		}
		return super.getItemViewType(position);
	}

	/**
	 * 获取相应消息 roomSenderJid 对应的群成员
	 * 
	 * @param msg
	 * @return
	 */
	public MeetingMembersEntity getNameOfGroupMember(MessageData msg) {
		// Both the sender jid and each member jid go through FriendUtils.rightJid before they are
		// compared; returns the first member of the group msg.getUser() whose jid matches, or null
		// when none does or the member list is null.
		String senderJid = FriendUtils.rightJid(msg.getRoomSenderJid());
		OperationMembers.getOperationMembersInstance(SnApp.getAppContext());
		List<MeetingMembersEntity> members = OperationMembers.getAllMembers(msg.getUser());
		if (members != null) {
			for (MeetingMembersEntity entity : members) {
				String jid = FriendUtils.rightJid(entity.getJid());
				if (TextUtils.equals(senderJid, jid)) {
					return entity;
				}
			}
		}
		return null;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		/*
		 * mapViewHolder2MsgId不在这里集中释放对象，在 onDestroy()中释放
		 */
		synchronized (dataList) {
			// Rows outside the list get a hidden, empty TextView instead of an exception.
			if (dataList == null || position >= dataList.size() || position < 0) {
				TextView tv = new TextView(mContext.get());
				view = tv;
				view.setVisibility(View.GONE);
				return tv;
			}
		}
		IItemBean data = null;

		synchronized (dataList) {
			data = dataList.get(position);
		}

		if (data.getViewProviderClass() == null) {
			throw new IllegalArgumentException(data + "\tgetViewProviderClass() return not null");
		}

		Class<? extends IViewProvider> clazz = data.getViewProviderClass();
		String clazzName = clazz.getName();
		// A provider is built once per class on first use through newInstance, so each provider
		// class needs an accessible no-argument constructor; a class missing from the
		// constructor's list throws, and a reflection failure returns the passed-in view
		// unchanged.
		IViewProvider providerObj = mProvidersMap.get(clazzName);
		if (providerObj == null) { // 后期引入同步控制机制应该考虑锁定 IViewProvider
			boolean containsProvider = false;
			int cnt = mProviders.size();
			for (int i = 0; i < cnt; ++i) {

				if (clazzName.equals(mProviders.get(i).getName())) {
					containsProvider = true;
				}
			}
			if (containsProvider == false) {
				throw new IllegalArgumentException(clazzName + "not add this provider");
			}
			try {
				providerObj = data.getViewProviderClass().newInstance();
				mProvidersMap.put(clazzName, providerObj);
			} catch (InstantiationException e) {
				return view;
			} catch (IllegalAccessException e) {
				return view;
			}
		}

		// 只复用同一ViewProvider创建的view
		View sessionView = view;
		// A recycled view goes only to the provider named in the SessionViewHolder its tag
		// carries; otherwise the provider gets null and inflates a new row, so every recycled view
		// must carry such a tag.
		if (view != null) {
			SessionViewHolder otherHolder = (SessionViewHolder) view.getTag();
			if (otherHolder.mViewProviderName.equals(clazzName) == false) {
				sessionView = null;
			}
		}

		synchronized (dataList) {
			// The provider runs while the list lock is held, so its reads of neighbouring items,
			// as in viewShowTime, see a consistent list; the returned view must carry a
			// SessionViewHolder tag.
			view = providerObj.getItemView(mContext.get(), this, sessionView, mInflater, position, dataList.get(position));
		}
		SessionViewHolder holder = (SessionViewHolder) view.getTag();
		// Stamping the provider name lets the reuse check above work the next time this view is
		// recycled.
		holder.mViewProviderName = clazzName;

		return view;
	}

	@Override
	public int getViewTypeCount() {
		// Returns at least 1, because the list view needs a positive type count; that is the value
		// once onDestroy has emptied mProviders.
		int c = mProviders.size();
		return c <= 0 ? 1 : c;
	}

	/**
	 * 发送消息状态改变
	 * 
	 * @param msgId
	 *            消息ID
	 * @param deliveryStatus
	 *            新状态
	 * @return 是否更新 true - 更新 false - 不更新
	 */
	public boolean onDeliveryStatusChanged(String sessionId, final int msgId, final DeliveryStatus deliveryStatus) {

		if (LogX.isLoggable()) {
			LogX.d(tag, "onDeliveryStatusChanged()");
		}
		// Sets the new state on the first message whose id equals msgId, matching by msgId alone,
		// and returns true; only the data changes, so the row shows the new state when the list is
		// next drawn.
		synchronized (dataList) {
			if (dataList != null) {
				Iterator<MessageData> iter = dataList.iterator();
				while (iter.hasNext()) {
					MessageData messageData = iter.next();
					if (messageData.getId() == msgId) {
						if (LogX.isLoggable()) {
							LogX.d(tag, "onDeliveryStatusChanged()  -   MSGID:" + msgId + " new STAT:" + deliveryStatus);
						}
						messageData.setDeliveryStatus(deliveryStatus);
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * SessionActivity生命周期的onDestroy()调用通知
	 */
	public void onDestroy() {
		// Once both provider collections are empty, getView throws for any item, so the adapter
		// must not render after this call.
		synchronized (mProviders) {
			mProviders.clear();
		}
		synchronized (mProvidersMap) {
			mProvidersMap.clear();
		}
		synchronized (mCacheMemberInfo) {
			mCacheMemberInfo.clear();
		}
		synchronized (mMapViewHolder2MsgId) {
			mMapViewHolder2MsgId.clear();
		}
	}

	/**
	 * 当前发送状态改变，用于做进度条的UI实时变化。
	 * 
	 * @param msgId
	 * @param percent
	 */
	public boolean onPercentChanged(String sessionId, final int msgId, final int percent, final SessionActivity activity) {

		if (LogX.isLoggable()) {
			LogX.d(tag, "onPercentChanged()");
		}
		// Matches on both msgId and sessionId and stores the percent on the message, so a later
		// rebind shows it. It then updates the row directly only if the holder map still links a
		// holder to this message, posting the view change through runOnUiThread.
		synchronized (dataList) {
			if (percent == 50) {
				dataList.size();
			}
			if (dataList != null) {
				Iterator<MessageData> iter = dataList.iterator();
				while (iter.hasNext()) {
					final MessageData messageData = iter.next();
					if (messageData.getId() == msgId && TextUtils.equals(messageData.getSessionID(), sessionId)) {
						if (LogX.isLoggable()) {
							LogX.d(tag, "onPercentChanged()\t-\tMSGID:" + msgId + "\tnew\tpercent:" + percent);
						}
						messageData.setPercent(percent);
						final SessionViewHolder holder = seekMapViewHolderByMsgId(messageData);
						if (holder != null && activity != null) {
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// Bars advance only while visible, so rows already shown as
									// finished or failed stay as they are; the percent text is
									// always shown, for example 35 becomes "35%".
									if (holder.progress != null && holder.progress.getVisibility() == View.VISIBLE) {
										holder.progress.setProgress(percent);
									}
									if (holder.progress2 != null && holder.progress2.getVisibility() == View.VISIBLE) {
										holder.progress2.setProgress(percent);
									}
									if (holder.tvDownloadUploadPercent != null) {
										holder.tvDownloadUploadPercent.setText(String.valueOf(percent) + "%");
										holder.tvDownloadUploadPercent.setVisibility(View.VISIBLE);
									}
								}
							});
						}
						return true;
					}

				}
			}
		}

		return false;
	}

	public void setmMapViewHolder2MsgId(SessionViewHolder holder, MessageData msgData) {
		// Putting a recycled holder again overwrites its old key, so each holder maps to the
		// message it last displayed.
		String msgConSession2Id = msgData.getSessionID() + "+" + msgData.getId();

		synchronized (mMapViewHolder2MsgId) {
			mMapViewHolder2MsgId.put(holder, msgConSession2Id);
		}

	}

	/**
	 * 更新时重新下载
	 * 
	 * @param user
	 *            联系人jid
	 */
	public void updateUserPhoto(String user) {
		if (user == null) {
			return;
		}
		// Dropping both the cached photo and the member info makes the next bind load them again
		// for this user.
		mPhotoContainer.recycle(user);
		mCacheMemberInfo.remove(user);
	}

	/**
	 * 显示好友用户头像
	 */

	public void viewFriendPhoto(MessageData msgData, SessionViewHolder holder, String senderJid, String roomSenderName) {
		CacheableBitmapDrawable cachableBtmpDrwb = null;
		// Group messages look up the photo by sender jid and room sender name; single chats look
		// it up by the conversation's user.
		if (msgData.isGroupChat()) {
			cachableBtmpDrwb = mPhotoContainer.getPhoto(senderJid, roomSenderName);
		} else {
			cachableBtmpDrwb = mPhotoContainer.getPhoto(msgData.getUser(), null);
		}

		if (cachableBtmpDrwb != null) {
			try {
				holder.headIcon.setImageDrawable(cachableBtmpDrwb);
			} catch (Exception e) {
				LogX.e(tag, e.toString());
				cachableBtmpDrwb = null;
			}

		}
		if (cachableBtmpDrwb == null) {
			// A sender whose jid node equals SpecialContacts.BEAN_JID_NODE gets portrait_douya,
			// notice messages get portrait_notice, and every other sender gets portrait_default.
			if (TextUtils.equals(SpecialContacts.BEAN_JID_NODE, StringUtils.parseName(senderJid))) {
				holder.headIcon.setImageResource(R.drawable.portrait_douya);
			} else {
				if (msgData.isMsgOfNotice()) {
					holder.headIcon.setImageResource(R.drawable.portrait_notice);
				} else {
					holder.headIcon.setImageResource(R.drawable.portrait_default);
				}
			}
		}
	}

	/**
	 * 设置我方头像与消息状态,需要分类型
	 * 
	 * @param messageData
	 * @param holder
	 */
	public void viewMyPhotoAndStatus(MessageData messageData, SessionViewHolder holder, SessionActivity activity) {

		// The own photo is looked up and decoded again on every bind.
		mMyselfPhoto = initMyselfPhoto();
		if (mMyselfPhoto != null) {
			try {
				holder.headIcon.setImageDrawable(mMyselfPhoto);
			} catch (Exception e) {
				LogX.e(tag, e.toString());
				mMyselfPhoto = null;
			}
		}
		if (mMyselfPhoto == null) {
			holder.headIcon.setImageResource(R.drawable.portrait_default);
		}

		// 自己的消息出错状态的处理
		DeliveryStatus deliveryStatus = messageData.getDeliveryStatus();
		// FAILED and NONE are both shown as failed: the retry icons get a SendFailListener for
		// this message unless it is a system message, and every progress view is hidden.
		if (deliveryStatus == DeliveryStatus.FAILED || deliveryStatus == DeliveryStatus.NONE) {
			if (holder.mFailSend != null) {
				if (messageData.isSystemMessage()) {
					holder.mFailSend.setVisibility(View.GONE);
				} else {
					holder.mFailSend.setVisibility(View.VISIBLE);
					holder.mFailSend.setOnClickListener(new SendFailListener(messageData, activity));
				}
			}
			if (holder.sendFail != null) {
				if (messageData.isSystemMessage()) {
					holder.sendFail.setVisibility(View.GONE);
				} else {
					holder.sendFail.setVisibility(View.VISIBLE);
					holder.sendFail.setOnClickListener(new SendFailListener(messageData, activity));
				}
			}
			if (holder.progress != null) {
				holder.progress.setVisibility(View.GONE);
			}
			if (holder.progress2 != null) {
				holder.progress2.setVisibility(View.GONE);
			}
			if (holder.progressLayout != null) {
				holder.progressLayout.setVisibility(View.GONE);
			}
			if (holder.tvDownloadUploadPercent != null) {
				holder.tvDownloadUploadPercent.setVisibility(View.GONE);
			}
			if (holder.fileDownloadStatus != null) {
				// A recalled message shows has_callback whether it is in the failed or the
				// succeeded state.
				if (messageData.isCallBack()) {
					holder.fileDownloadStatus.setText(R.string.has_callback);
				} else {
					holder.fileDownloadStatus.setText(R.string.unsend);
				}
			}
		} else if (deliveryStatus == DeliveryStatus.SUCCEED) {
			if (holder.mFailSend != null) {
				holder.mFailSend.setVisibility(View.GONE);
			}
			if (holder.progress != null) {
				holder.progress.setVisibility(View.GONE);
			}
			if (holder.progress2 != null) {
				holder.progress2.setVisibility(View.GONE);
			}
			if (holder.progressLayout != null) {
				holder.progressLayout.setVisibility(View.GONE);
			}
			if (holder.sendFail != null) {
				holder.sendFail.setVisibility(View.GONE);
			}
			if (holder.tvDownloadUploadPercent != null) {
				holder.tvDownloadUploadPercent.setVisibility(View.GONE);
			}
			if (holder.fileDownloadStatus != null) {
				if (messageData.isCallBack()) {
					holder.fileDownloadStatus.setText(R.string.has_callback);
				} else {
					holder.fileDownloadStatus.setText(R.string.send_complete);
				}
			}

		} else if (deliveryStatus == DeliveryStatus.PENDING) {
			if (holder.mFailSend != null) {
				holder.mFailSend.setVisibility(View.GONE);
			}
			// Pending rows show progress with the stored percent, so a rebound row resumes where
			// onPercentChanged left off.
			if (holder.progress != null) {
				holder.progress.setVisibility(View.VISIBLE);
			}
			if (holder.progress2 != null) {
				holder.progress2.setVisibility(View.VISIBLE);
				holder.progress2.setProgress(messageData.getPercent());
			}
			if (holder.progressLayout != null) {
				holder.progressLayout.setVisibility(View.VISIBLE);
			}
			if (holder.sendFail != null) {
				holder.sendFail.setVisibility(View.GONE);
			}

			if (holder.tvDownloadUploadPercent != null) {
				holder.tvDownloadUploadPercent.setText(String.valueOf(messageData.getPercent()) + "%");
				holder.tvDownloadUploadPercent.setVisibility(View.VISIBLE);

			}
			if (holder.fileDownloadStatus != null) {
				holder.fileDownloadStatus.setText(R.string.sending);
			}
		}
		// 单聊中我方发出的消息显示已到达/已读状态
		if (holder.ampStatus != null && messageData.isOutgoingMessage() && !messageData.isSystemMessage() && !messageData.isGroupChat()) {
			switch (messageData.getServerStatus()) {
			case ARRIVE:
				holder.ampStatus.setText(R.string.arrive);
				holder.ampStatus.setVisibility(View.VISIBLE);
				break;
			case READ:
				holder.ampStatus.setText(R.string.read);
				holder.ampStatus.setVisibility(View.VISIBLE);
				break;
			default:
				holder.ampStatus.setVisibility(View.GONE);
				break;
			}
		}
	}

	/**
	 * 双方都需控制时间和名称
	 * 
	 * @param msgData
	 * @param holder
	 */
	public void viewShowTime(int position, MessageData msgData, SessionViewHolder holder) {

		// The sender name shows only for group chats; an empty name is shown as blank text and
		// logged.
		if (holder.nameOfGroupMember != null) {
			if (msgData.isGroupChat()) {
				holder.nameOfGroupMember.setVisibility(View.VISIBLE);
				String roomSenderName = msgData.getRoomSenderName();
				// 设置 成员名称 ,如果为空就用默认空替代
				if (!TextUtils.isEmpty(roomSenderName)) {
					holder.nameOfGroupMember.setText(roomSenderName);
				} else {
					holder.nameOfGroupMember.setText("");
					LogX.w(tag, "viewShowTime ---> messageData name is null");
				}
			} else {
				holder.nameOfGroupMember.setVisibility(View.GONE);
			}
		}

		long msgTime = msgData.getTimestamp();
		// The header shows for the first row and whenever the gap to the previous row is at least
		// TIMEINTERVAL: with a previous timestamp of 1000 and a current one of 150000, the gap of
		// 149000 is below 210000, so the header is hidden.
		if (position != 0) {
			long mCurrentMessageTime = 0;
			synchronized (dataList) {
				mCurrentMessageTime = dataList.get(position - 1).getTimestamp();
			}
			if (msgTime - mCurrentMessageTime < TIMEINTERVAL) { // 与上一条消息间隔过短，时间轴不显示
				holder.tvSendTime.setVisibility(View.GONE);
			} else {
				holder.tvSendTime.setVisibility(View.VISIBLE);
				holder.tvSendTime.setText(SPACE2 + msgData.getTimestampString() + SPACE2);
			}
		} else { // 第一条记录显示时间
			holder.tvSendTime.setVisibility(View.VISIBLE);
			holder.tvSendTime.setText(SPACE2 + msgData.getTimestampString() + SPACE2);
		}
	}

}
