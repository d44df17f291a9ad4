/*
 * Shows the user's group chats in a list that has two modes: the favourites mode, with starred
 * groups first and then favourite groups, and the all-groups mode. Rows come from the local
 * MeetingData store and are rebuilt with a one-character sort letter, then pushed into the adapter
 * through titleToggleButton or refreshGroupListView. A background runnable syncs rooms with the
 * XMPP server and reports back through mHandler on the main thread. Long-press menu items change a
 * group's type on the server and then in the local store and the list. A broadcast receiver
 * applies type changes made elsewhere. init must run after setContentView, and the receiver stays
 * registered from init until onDestroy.
 */
package com.mivaro.snmessenger.contacts;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivaro.imengine.aidl.IMultiUserChat;
import com.mivaro.imengine.aidl.IXmppConnectionWrapper;
import com.mivaro.imengine.util.StringUtils;
import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SNBaseActivity;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.contacts.GroupListView.OnRefreshListener;
import com.mivaro.snmessenger.contactslettersearch.SideBar;
import com.mivaro.snmessenger.database.operation.OperationFriends;
import com.mivaro.snmessenger.database.operation.OperationMembers;
import com.mivaro.snmessenger.friendcircle.Utils;
import com.mivaro.snmessenger.obj.MeetingData;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.search.SearchBar;
import com.mivaro.snmessenger.search.SearchBar.OnSearchTextChangedListener;
import com.mivaro.snmessenger.session.SessionActivity;
import com.mivaro.snmessenger.tools.HanziToPinyinTool;
import com.mivaro.snmessenger.tools.IconText;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.MeetingDataSyncUtils;
import com.mivaro.snmessenger.util.UserUtils;
import com.mivaro.snmessenger.widget.IMProgressDialog;
import com.mivaro.snmessenger.widget.LongClickPopUpMenu;
import com.mivaro.snmessenger.widget.VerticalPopupWindowBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

/**
 * Touch, item-click and long-click events of the list all come back to this activity, which init
 * registers on groupListView.
 */
public class GroupListActivity extends SNBaseActivity implements OnTouchListener, OnItemClickListener, OnItemLongClickListener  {
	private static final String TAG = "GroupListActivity";
	TextView noDataText;
	LinearLayout noListData;
	private WindowManager mWindowManager;
	private LongClickPopUpMenu longClick;
	/**
	 * Set on ACTION_DOWN and ACTION_MOVE in onTouch, which compares them against a 400 ms window.
	 */
	private long downtime;
	private long movetime;
	private TextView mDialogText;
	View titleLayout;
	// List view positions are offset by one from groupList, so 1 is subtracted from position.
	List<MeetingData> groupList = new ArrayList<MeetingData>();
	private IconText plusIcon, backIcon;
	private IconText searchIcon;
	private GroupListRefreshListener refreshListener;
	SearchBar searchBar;
	private GroupMoreWidgetListener moreWidgetListener;
	GroupListView groupListView;
	private GroupListAdapter groupAdapter;
	/**
	 * Handler message codes; their values overlap with the long-press operation codes below, but
	 * the two sets are read by different switches.
	 */
	private static final int REFRESH_GROUP_VIA_PULL = 1;
	private static final int COMPLETE_GROUP_REFRESH = 0;
	private static final int COMPLETE_GROUP_REFRESH_FAIL = 2;
	/**
	 * Operation codes given to GroupItemClickListener; its constructor maps each code to the type
	 * string sent to the server.
	 */
	private static final int SET_FAVIRATE_GROUP = 1;
	private static final int SET_STAR_GROUP = 2;
	private static final int CANCLE_STAR_GROUP = 3;
	private static final int CANCLE_FAVIRATE_GROUP = 4;
	/**
	 * Group type strings stored locally and sent to the server: "1" favourite, "2" starred, "0"
	 * ordinary.
	 */
	public static final String FAVIRATE_GROUP = "1";
	private static final String STAR_GROUP = "2";
	public static final String COMMEN_GROUP = "0";
	private SideBar sideBar;
	private GroupListBroadcastReceiver mReceiver;
	ProgressDialog dialog;
	private int lastFirstVisibleItem = -1;
	// 保存拼音之前的字符用于提高转换速度
	private final Hashtable<String, String> mName2Sortkey = new Hashtable<String, String>();

	/**
	 * Reads every stored group and returns it with sort letters assigned and sorted
	 * alphabetically; this is the source for the all-groups mode.
	 */
	private List<MeetingData> getAllGroupData() {
		List<MeetingData> ownerGroups = new ArrayList<MeetingData>();
		List<MeetingData> addGroups = new ArrayList<MeetingData>();
		List<MeetingData> groups = MeetingData.getAllMeetingData();
		groups = getFomatterMeetingData(groups);
		return groups;
	}

	/**
	 * Builds the favourites-mode list with starred groups ("2") first, keeping their stored order
	 * and marking each with the letter "*". Favourite groups ("1") follow, passed through
	 * getFomatterMeetingData so they are lettered and sorted. onItemLongClick relies on that "*"
	 * to tell starred rows apart.
	 */
	final List<MeetingData> getAllOffenUserGroup() {
		List<MeetingData> groups = new ArrayList<MeetingData>();
		List<MeetingData> ownerGroups = new ArrayList<MeetingData>();
		List<MeetingData> addGroups = new ArrayList<MeetingData>();
		ownerGroups = MeetingData.getGroupsWithCondition(FAVIRATE_GROUP);
		addGroups = MeetingData.getGroupsWithCondition(STAR_GROUP);
		List<MeetingData> starGroups = new ArrayList<MeetingData>();
		ownerGroups = getFomatterMeetingData(ownerGroups);
		MeetingData groupItem = null;
		MeetingData tmpItem = null;
		for (int i = 0; i < addGroups.size(); i++) {
			groupItem = addGroups.get(i);
			String roomName = groupItem.getNameOfMeetingRoom();
			String roomId = groupItem.getRoomJID();
			String creator = groupItem.getOwnerJID();
			tmpItem = new MeetingData(roomName, roomId, creator, "*");
			tmpItem.setGroupType(groupItem.getGroupType());
			starGroups.add(tmpItem);
		}
		groups.addAll(starGroups);
		groups.addAll(ownerGroups);
		return groups;
	}

	/***
	 * 对联系人用户名按照声母及【*】分组
	 */
	private String name2Hashkey(String name) {
		String its = "|";
		if (!TextUtils.isEmpty(name)) {
			// 获取拼音之前的字符用于提高转换速度
			its = mName2Sortkey.get(name);
			if (its == null) {
				its = OperationFriends.sortKeyAddSpecialChar(HanziToPinyinTool
						.getPinyinFromHanzi(name));
				mName2Sortkey.put(name, its);
			}
		}
		return its;
	}
	/**
	 * Orders rows by sort letter, with "#" replaced by "_" before comparing. Because '_' (0x5F)
	 * comes after 'Z' (0x5A), "#" rows fall after the uppercase letters: for "A", "#", "Z" the
	 * order is A, Z, #.
	 */
	private class ComparatorUser implements Comparator<MeetingData> {

		@Override
		public int compare(MeetingData user1, MeetingData user2) {
			String letter1 = user1.getmLetter();
			String letter2 = user2.getmLetter();
			letter1 = letter1.equals("#") ? "_" : letter1;
			letter2 = letter2.equals("#") ? "_" : letter2;
			return letter1.compareTo(letter2);
		}
	}
	/**
	 * Passing null reloads the list from the store for the current mode; a non-null list, such as
	 * search results, is shown as it is. Only a non-empty result switches from the empty-state
	 * view back to the list; an empty result leaves the visibility unchanged.
	 */
	final void refreshGroupListView(List<MeetingData> groups) {
		if (groups == null) {
			if (isSelectFaviorateGroup) {
				groupList = getAllOffenUserGroup();
			} else {
				groupList = getAllGroupData();
			}
		} else {
			groupList = groups;
		}
		if (!groupList.isEmpty()) {
			noListData.setVisibility(View.GONE);
			groupListView.setVisibility(View.VISIBLE);
		}
		groupAdapter.setGroupList(groupList);
		groupAdapter.notifyDataSetChanged();
	}
	/***
	 * 联系人名称格式化，转换成用于排序用的特殊字段
	 */
	public List<MeetingData> getFomatterMeetingData(List<MeetingData> groups) {
		List<MeetingData> unformatterGroups = new ArrayList<MeetingData>();
		int searchCount = groups.size();
		for (int i = 0; i < searchCount; i++) {
			MeetingData groupItem = groups.get(i);
			String roomName = groupItem.getNameOfMeetingRoom();
			String roomId = groupItem.getRoomJID();
			String creator = groupItem.getOwnerJID();
			String firstPinyin = name2Hashkey(roomName);
			char hashKey = '|';
			if (!TextUtils.isEmpty(firstPinyin)) {
				hashKey = firstPinyin.charAt(0);
				if(hashKey == '|') {
					hashKey = '#';
				}
			} else {
				hashKey = '#';
			}
			MeetingData tmpItem = new MeetingData(roomName, roomId, creator,
					String.valueOf(hashKey));
			tmpItem.setGroupType(groupItem.getGroupType());
			unformatterGroups.add(tmpItem);
		}
		Collections.sort(unformatterGroups, new ComparatorUser());
		return unformatterGroups;
	}

	/**
	 * Views must be looked up and the adapter created before titleToggleButton runs, because it
	 * writes to noDataText, noListData, groupListView and groupAdapter.
	 */
	public void init() {
		mReceiver = new GroupListBroadcastReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.mivaro.saas.IM.intent.ON_GROUP_TYPE_CHANGED");
		// Registered here and unregistered in onDestroy.
		registerReceiver(mReceiver, filter);
		titleLayout = findViewById(R.id.group_list_title);
		plusIcon = (IconText) titleLayout.findViewById(R.id.title_icon2);
		backIcon = (IconText) titleLayout.findViewById(R.id.title_icon1);
		searchIcon = (IconText)titleLayout.findViewById(R.id.title_icon3);
		moreWidgetListener = new GroupMoreWidgetListener(this);
		plusIcon.setOnClickListener(moreWidgetListener);
		backIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
		noListData = (LinearLayout) findViewById(R.id.no_group);
		noDataText = (TextView) findViewById(R.id.no_data_text);
		sideBar = (SideBar) findViewById(R.id.sideBar);
		searchBar = (SearchBar)findViewById(R.id.search_local_grouplist);
		searchIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				titleLayout.setVisibility(View.GONE);
				searchBar.setVisibility(View.VISIBLE);
			}
		});
		// The search bar's back button clears the query and swaps the title bar back in.
		IconText iconText = (IconText) searchBar.findViewById(R.id.searchLayout).findViewById(R.id.title_back);
		iconText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				searchBar.clear();
				titleLayout.setVisibility(View.VISIBLE);
				searchBar.setVisibility(View.GONE);
			}
		});
		searchBar.setHint("搜索的讨论组名称");
		// Each text change reloads the current mode's groups from the store and keeps those whose
		// room name contains the text; the match is a plain substring match and is case-sensitive.
		// Clearing the text restores the full list for the mode.
		searchBar.setSearchListener(new OnSearchTextChangedListener() {
			@Override
			public void onSearchTextChanged(String searchString) {
				List<MeetingData> searchGroupList = new ArrayList<MeetingData>();
				if(!TextUtils.isEmpty(searchString)) {
					List<MeetingData> allGroups = isSelectFaviorateGroup ? getAllOffenUserGroup() : getAllGroupData();
					for(int i = 0; i < allGroups.size(); i++) {
						MeetingData data = allGroups.get(i);
						if(data.getNameOfMeetingRoom().contains(searchString)) {
							searchGroupList.add(data);
						}
					}
					refreshGroupListView(searchGroupList);
				} else {
					refreshGroupListView(null);
				}
			}
		});
		groupListView = (GroupListView) findViewById(R.id.group_list);
		groupAdapter = new GroupListAdapter(groupList, this);
		// isSelectFaviorateGroup starts as true, so the activity opens in favourites mode.
		this.titleToggleButton(isSelectFaviorateGroup);
		groupListView.setAdapter(groupAdapter);
		refreshListener = new GroupListRefreshListener(this);
		groupListView.setOnRefreshListener(refreshListener);
		groupListView.setOnItemClickListener(this);
		groupListView.setOnItemLongClickListener(this);
		groupListView.setOnTouchListener(this);
		sideBar.setListView(groupListView);
		LayoutInflater inflater = LayoutInflater.from(this);
		// Letter overlay shown by the side bar; it is attached to the window in onResume, not
		// here.
		mDialogText = (TextView) inflater.inflate(R.layout.list_position, null);
		mDialogText.setVisibility(View.INVISIBLE);
		this.mWindowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_list_activity);
		init();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mReceiver != null) {
			this.unregisterReceiver(mReceiver);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position >= 1 && position <= groupList.size()) {
			MeetingData meetingRoom = groupList.get(position - 1);
			OperationMembers.getOperationMembersInstance(this);
			meetingRoom.setMembersOfMeetingRoom(OperationMembers
					.getAllMembers(meetingRoom.getRoomJID()));
			Intent intent = new Intent();
			intent.setClass(this, SessionActivity.class);
			String roomId = meetingRoom.getRoomJID();
			String sessionId = MessageData.lookupSessionId(roomId);
			intent.putExtra(
					"com.mivaro.saas.snmessenger.intent.extra.SESSION_NAME",
					meetingRoom.getNameOfMeetingRoom());
			intent.putExtra("com.mivaro.saas.extra.ROOM_ID", roomId);
			intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_ID",
					sessionId);
			intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.S_FROM_CONTACTLISTACTIVITY ", true);
			SnApp.setFromContacts(true);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (position == 0)
			return true;
		String userJid = UserUtils.currentUserJID();
		userJid = StringUtils.parseName(userJid);
		MeetingData clickItem = groupList.get(position - 1);
		String roomJid = clickItem.getRoomJID();
		String mLetter = clickItem.getmLetter();
		longClick = new LongClickPopUpMenu(this, view, LongClickPopUpMenu.Source.Contacts);
		if (TextUtils.equals("*", mLetter)) {
			longClick.addMenuItem(R.string.ttf_cancle_set_top,R.string.cancle_star_group, new GroupItemClickListener(this, roomJid, userJid, longClick, CANCLE_STAR_GROUP, position));
			longClick.addMenuItem(R.string.ttf_group_transfer,R.string.remove_from_list, new GroupItemClickListener(this, roomJid, userJid, longClick, CANCLE_FAVIRATE_GROUP, position));
		} else {
			longClick.addMenuItem(R.string.ttf_set_top,R.string.set_star_group, new GroupItemClickListener(this, roomJid, userJid, longClick, SET_STAR_GROUP, position));
			longClick.addMenuItem(R.string.ttf_group_transfer,R.string.remove_from_list, new GroupItemClickListener(this, roomJid, userJid, longClick, CANCLE_FAVIRATE_GROUP, position));
		}
		longClick.showPopMenu();
		return true;
	}
	private float myLastX = -1;
	private float myLastY = -1;
	private float deltaX = 0;
	private float deltaY = 0;

	@Override
	protected void onPause() {
		super.onPause();
		try {
			mWindowManager.removeView(mDialogText);
		} catch (Exception e) {
			LogX.e("", e.toString());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		LayoutParams lp = new LayoutParams(
				LayoutParams.WRAP_CONTENT, 
				LayoutParams.WRAP_CONTENT,
				LayoutParams.TYPE_APPLICATION, 
				LayoutParams.FLAG_NOT_FOCUSABLE
				| LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		try {
			mWindowManager.addView(mDialogText, lp);
			sideBar.setTextView(mDialogText);
		} catch (Exception e) {
			LogX.e("", e.toString());
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			myLastX = event.getX();
			myLastY = event.getY();
			downtime = SystemClock.elapsedRealtime();
		}else if(event.getAction()==MotionEvent.ACTION_MOVE){
			deltaX = event.getX();
			deltaY = event.getY();
			LogX.d("===movetime=====", movetime+"");
			movetime = SystemClock.elapsedRealtime();
			if(movetime-downtime <400){
				//下滑操作
				if(deltaY-myLastY>100 && Math.abs(deltaX-myLastX)<70){
				}else if(deltaY-myLastY<-100 && Math.abs(deltaX-myLastX)<70){
				}
			}
			return false;
		}
		return false;
	}
	boolean isSelectFaviorateGroup = true;
	/**
	 * 标题切换
	 * 
	 * @param isMyLabelFlag
	 *            一直我的群组还是所有群组标志
	 */
	void titleToggleButton(boolean isMyLabelFlag) {
		this.isSelectFaviorateGroup = isMyLabelFlag;
		if (isMyLabelFlag) {
			groupList = getAllOffenUserGroup();
		} else {
			groupList = getAllGroupData();
		}
		if (groupList == null || groupList.isEmpty()) {
			if (isSelectFaviorateGroup) {
				noDataText.setText(getResources().getString(
						R.string.save_gorup_text));
			} else {
				noDataText.setText(getResources().getString(R.string.no_group));
			}
			noListData.setVisibility(View.VISIBLE);
			groupListView.setVisibility(View.GONE);
		} else {
			noListData.setVisibility(View.GONE);
			groupListView.setVisibility(View.VISIBLE);
			groupAdapter.setGroupList(groupList);
			groupAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Pull-to-refresh starts a sync with flag false, which makes the thread answer with
	 * REFRESH_GROUP_VIA_PULL so the pull header is closed.
	 */
	public class GroupListRefreshListener implements OnRefreshListener {
		final GroupListActivity activity;

		public GroupListRefreshListener(GroupListActivity activity) {
			this.activity = activity;
		}
		@Override
		public void onRefresh() {
			RefreshGroupListThread refreshThread = new RefreshGroupListThread(
					false, activity.mHandler);
			new Thread(refreshThread).start();
		}
	}

	/**
	 * Created as a field during activity construction, so it is bound to the main thread's looper
	 * and its handling touches views safely. COMPLETE_GROUP_REFRESH dismisses dialog without a
	 * null check; that code is only sent by the menu refresh, which creates the dialog before
	 * starting the thread. FAIL can come from either path, so it checks for a dialog and also
	 * closes the pull header.
	 */
	final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case COMPLETE_GROUP_REFRESH:
				GroupListActivity.this.refreshGroupListView(null);
				GroupListActivity.this.dialog.dismiss();
				break;
			case REFRESH_GROUP_VIA_PULL:
				GroupListActivity.this.refreshGroupListView(null);
				groupListView.onRefreshComplete();
				break;
			case COMPLETE_GROUP_REFRESH_FAIL:
				if (GroupListActivity.this.dialog != null) {
					GroupListActivity.this.dialog.dismiss();
				}
				groupListView.onRefreshComplete();
				break;
			}
		};
	};

	/**
	 * Runs on a plain background thread and talks to the UI only through the given Handler.
	 * flagRefreshVia selects which completion code is sent.
	 */
	class RefreshGroupListThread implements Runnable {
		private final MeetingDataSyncUtils syncUtils = MeetingDataSyncUtils
				.getMeetingDataSyncInstance();
		private final Handler mHandler;
		private boolean flagRefreshVia = false;

		public RefreshGroupListThread(boolean flagRefreshVia, Handler mHandler) {
			this.mHandler = mHandler;
			this.flagRefreshVia = flagRefreshVia;
		}
		@Override
		public void run() {
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			LogX.d("GroupListRefreshListener", "Sync Room's info -----begin-------");
			try {
				IMultiUserChat multiUserChat = null;
				IXmppConnectionWrapper xmppConnection = null;
				// Without a login or a multi-user chat service there is nothing to sync, so FAIL
				// is sent and the run stops early.
				if (SnApp.getApplication().isLoginOK()) {
					xmppConnection = SnApp.getApplication().
							getXmppConnection();
				}
				if (xmppConnection != null) {
					multiUserChat = xmppConnection.getMultiUserChat();
				}
				if (multiUserChat == null) {
					mHandler.sendEmptyMessage(COMPLETE_GROUP_REFRESH_FAIL);
					return;
				}
				// Rooms the server lists are compared with the stored rooms; stored rooms that are
				// missing on the server are deleted, and each listed room's info is then updated.
				List<String> roomShouldAdd = multiUserChat.getRooms();
				// RoomIds
				List<MeetingData> sqlMeetingDataList = MeetingData
						.getAllMeetingData();
				List<String> roomShouldDelete = syncUtils.getRoomShouldDelete(
						roomShouldAdd, sqlMeetingDataList);
				if (roomShouldDelete != null && !roomShouldDelete.isEmpty()) {
					syncUtils.deleteUnExistRoom(roomShouldDelete);
				}
				LogX.d("SyncRoom", "finish deleting existed room------");
				for (int i = 0; i < roomShouldAdd.size(); i++) {
					String roomid = roomShouldAdd.get(i);
					// Each room is updated in its own try so that one failing room does not stop
					// the rest.
					try {
						syncUtils.updateRoomInfo(roomid, xmppConnection);
					} catch (Exception e) {
						LogX.e(TAG, "", e);
					}
				}
			} catch (Exception e) {
				LogX.e(TAG, "", e);
			}
			// Reached after any outer exception too, so a success code is still sent and the
			// dialog or pull header is always released.
			if (flagRefreshVia) {
				mHandler.sendEmptyMessage(COMPLETE_GROUP_REFRESH);
			} else {
				mHandler.sendEmptyMessage(REFRESH_GROUP_VIA_PULL);
			}
		}
	}

	/**
	 * Handles one long-press menu item: it sends the new group type to the server and, only if
	 * that succeeds, updates the local store and groupList.
	 */
	class GroupItemClickListener implements android.view.View.OnClickListener {
		final GroupListActivity activity;
		private String resultGroupType;

		private final String roomJid;
		LongClickPopUpMenu longClick;
		private final int opreFourType;
		private final MeetingData clickItem;
		private final int position;
		private String groupType;

		/***
		 * 
		 * @param activity
		 *            Activity引用
		 * @param roomJid
		 *            被长按讨论组的jid
		 * @param currentUserJid
		 *            当前登陆用户的jid
		 * @param longClickChatBox
		 *            弹出菜单的容器
		 * @param opreFourType
		 *            操作类型
		 * @param position
		 *            被长按的item所在的位置
		 */
		public GroupItemClickListener(GroupListActivity activity, String roomJid,
				String currentUserJid, LongClickPopUpMenu longClickChatBox,
				int opreFourType, int position) {
			super();
			this.activity = activity;
			this.roomJid = roomJid;
			this.longClick = longClickChatBox;
			this.opreFourType = opreFourType;
			switch(opreFourType){
			case 1:
				groupType = FAVIRATE_GROUP;
				break;
			case 2:
				groupType = STAR_GROUP;
				break;
			case 3:
				groupType = FAVIRATE_GROUP;
				break;
			case 4:
				groupType = COMMEN_GROUP;
				break;
			}
			this.position = position;
			// The clicked row is captured when the menu is built, so later list changes do not
			// alter which item this listener moves.
			this.clickItem = activity.groupList.get(position - 1);
		}

		@Override
		public void onClick(View v) {
			longClick.dismissMenu();
			boolean result = false;
			try {
				// When not logged in, result stays false and nothing is changed locally.
				if (SnApp.getApplication().isLoginOK()) {
					result = SnApp.getApplication().getMultiUserChat().setGroupType(roomJid, String.valueOf(groupType));
				}
				if (result && activity.isSelectFaviorateGroup) {
					switch (opreFourType) {
					case GroupListActivity.SET_FAVIRATE_GROUP:
						resultGroupType = FAVIRATE_GROUP;
						MeetingData.updateTypeOfMeetingRoom(roomJid, resultGroupType);
						break;
					// Removing from favourites drops the row in place, without reloading.
					case GroupListActivity.CANCLE_FAVIRATE_GROUP:
						resultGroupType = COMMEN_GROUP;
						MeetingData.updateTypeOfMeetingRoom(roomJid, resultGroupType);
						activity.groupList.remove(position - 1);
						break;
					// Unstarring reloads the whole favourites list, because the group has to
					// rejoin the sorted favourites under its real letter.
					case GroupListActivity.CANCLE_STAR_GROUP:
						resultGroupType = FAVIRATE_GROUP;
						MeetingData.updateTypeOfMeetingRoom(roomJid, resultGroupType);
						activity.groupList = activity.getAllOffenUserGroup();
						break;
					// Starring moves the row to index 0 and marks it "*". This matches where
					// getAllOffenUserGroup puts starred groups, so no reload from the store is
					// needed.
					case GroupListActivity.SET_STAR_GROUP:
						resultGroupType = STAR_GROUP;
						MeetingData.updateTypeOfMeetingRoom(roomJid, resultGroupType);
						activity.groupList.remove(position - 1);
						clickItem.setGroupType(resultGroupType);
						clickItem.setmLetter("*");
						activity.groupList.add(0, clickItem);
						break;
					}
					// An emptied favourites list gets the favourites empty text and hides the
					// list, because refreshGroupListView does not switch to the empty view on its
					// own.
					if (activity.groupList.isEmpty()) {
						activity.noDataText.setText(activity.getResources().getString(R.string.save_gorup_text));
						activity.noListData.setVisibility(View.VISIBLE);
						activity.groupListView.setVisibility(View.GONE);
					} else {
						activity.refreshGroupListView(activity.groupList);
					}
				} else if (result && !activity.isSelectFaviorateGroup) {
					switch (opreFourType) {
					case GroupListActivity.CANCLE_FAVIRATE_GROUP:
						resultGroupType = COMMEN_GROUP;
						MeetingData.updateTypeOfMeetingRoom(roomJid, resultGroupType);
						break;
					case GroupListActivity.SET_FAVIRATE_GROUP:
						resultGroupType = FAVIRATE_GROUP;
						break;
					}
					MeetingData.updateTypeOfMeetingRoom(roomJid, resultGroupType);
					activity.refreshGroupListView(null);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds the title-bar popup only on the first click and reuses it afterwards; each click
	 * toggles it between shown and dismissed.
	 */
	class GroupMoreWidgetListener implements android.view.View.OnClickListener {

		PopupWindow mPopupWindow;
		final GroupListActivity activity;

		GroupMoreWidgetListener(GroupListActivity activity) {
			this.activity = activity;
		}
		@Override
		public void onClick(View v) {
			if (mPopupWindow == null) {
				mPopupWindow = new VerticalPopupWindowBuilder(v.getContext())
						.addMenu(R.string.ttf_chat_add, R.string.init_chat,
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(v
												.getContext(),
												ContactsListActivity.class);
										// Starts a new chat by opening ContactsListActivity with
										// mode 2, tagged as coming from SessionListActivity.
										intent.putExtra(
												"com.mivaro.saas.snmessenger.intent.extra.MODE",
												2);
										intent.putExtra(
												"com.mivaro.saas.snmessenger.intent.extra.FROM",
												"SessionListActivity");
										v.getContext().startActivity(intent);
										mPopupWindow.dismiss();// 关闭弹出框
									}
								})
						.addMenu(R.string.ttf_refresh, R.string.refresh_group_list,
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										mPopupWindow.dismiss();
										String progressInfo = SnApp
												.getAppContext()
												.getResources()
												.getString(
														R.string.loading_wait_dialog);
										// The dialog is created before the thread starts, and flag
										// true makes the thread answer with
										// COMPLETE_GROUP_REFRESH, which dismisses it.
										activity.dialog = IMProgressDialog.show(
												activity, null, progressInfo,
												Gravity.CENTER);
										activity.dialog.setCancelable(true);
										RefreshGroupListThread refreshThread = new RefreshGroupListThread(
												true, activity.mHandler);
										new Thread(refreshThread).start();
									}
								}).create();
			}
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			} else {
				mPopupWindow.showAsDropDown(v, -200, 10);
			}
		}
	}
	/**
	 * Applies group type changes announced by broadcast: the room id is completed with
	 * Utils.completeRoomJid, the type is stored and the current mode's list is reloaded. Intents
	 * with an empty room id are ignored, and the type is read from the extra "gourp_type".
	 */
	class GroupListBroadcastReceiver extends BroadcastReceiver {
		final GroupListActivity activity;

		GroupListBroadcastReceiver(GroupListActivity activity) {
			this.activity = activity;
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			if (TextUtils.equals(intent.getAction(),
					"com.mivaro.saas.IM.intent.ON_GROUP_TYPE_CHANGED")) {
				String completeJid = intent
						.getStringExtra("com.mivaro.saas.extra.ROOM_ID");
				String groupType = intent.getStringExtra("gourp_type");
				if (!TextUtils.isEmpty(completeJid)) {
					completeJid = Utils.completeRoomJid(completeJid);
					MeetingData.updateTypeOfMeetingRoom(completeJid, groupType);
					activity.refreshGroupListView(null);
				}
			}
		}
	}
}
