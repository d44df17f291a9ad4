/*
 * Lists the stored discussion rooms as a group list, with a title-bar search that filters rooms by
 * name, and opens a room's chat session when a row is tapped. MeetingData supplies the rooms.
 * addRoomToGroups turns the current rooms into ContactsEntity rows in discusslist, which
 * GroupsAdapter shows, and it keeps rooms and discusslist index-aligned so a tapped row maps back
 * to its room. When the launching intent carries a forwarded-message bundle, the screen works as a
 * forward target: it offers a create-new-group row and asks for confirmation before passing the
 * bundle to the session. onResume rebuilds the list from all rooms each time the screen returns.
 */
package com.mivaro.snmessenger.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SNBaseActivity;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.contactslettersearch.ContactsEntity;
import com.mivaro.snmessenger.database.operation.OperationMembers;
import com.mivaro.snmessenger.obj.MeetingData;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.search.SearchBar;
import com.mivaro.snmessenger.session.SessionActivity;
import com.mivaro.snmessenger.tools.IconText;
import com.mivaro.snmessenger.widget.PopUpMenu;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DiscussionGroupActivity extends SNBaseActivity implements View.OnClickListener {

	private GroupsAdapter adapter;

	/**
	 * Confirmation dialog used in forward mode before a room is opened; init builds it once,
	 * anchored to the back icon, and each tap re-initialises it.
	 */
	PopUpMenu popUpMenu;

	private ListView disListView;

	/**
	 * Row models for the adapter; addRoomToGroups keeps row i describing rooms.get(i).
	 */
	private List<ContactsEntity> discusslist;
	/**
	 * Rooms currently shown: either all rooms or only the search matches. onItemClick reads the
	 * tapped room from here, so this must be replaced together with discusslist.
	 */
	List<MeetingData> rooms;

	private InputMethodManager imm;

	private TextView noGroups;

	View titleLayout;

	/**
	 * Forwarded-message extra from the launching intent; null means normal browsing, and non-null
	 * switches on forward mode.
	 */
	Bundle bundle;

	SearchBar searchBar;

	/**
	 * Rebuilds discusslist from rooms in order, so positions line up with rooms; discusslist must
	 * already exist, and onCreate creates it before the first call. Each row gets the default
	 * group icon path, the group_name label and the room name. For three rooms, rows 0–2 are built
	 * and only row 2 gets setBottom(false); an empty list leaves discusslist cleared.
	 */
	private void addRoomToGroups(final List<MeetingData> rooms) {
		if (null != discusslist) {
			discusslist.clear();
		}
		for (int i = 0; i < rooms.size(); i++) {
			final MeetingData meetingData = rooms.get(i);
			String groupname = meetingData.getNameOfMeetingRoom();
			// A room without a JID yields a row whose JID is null.
			String jid = null;
			if (null != meetingData.getRoomJID()) {
				jid = meetingData.getRoomJID();
			}
			final ContactsEntity entity = new ContactsEntity(
					"group_default_path",
					getResources().getString(R.string.group_name),
					groupname,
					"",
					jid, true
			);
			if (i == rooms.size() - 1) {
				entity.setBottom(false);
			}
			discusslist.add(i, entity);
		}
	}

	/**
	 * Wires the title bar and search bar and reads the forward bundle. It runs before discusslist
	 * and imm exist, so it only registers listeners that fire later.
	 */
	private void init() {
		// title背景
		titleLayout = findViewById(R.id.groupstitle);
		final IconText title_back = (IconText) titleLayout
				.findViewById(R.id.title_icon1);
		title_back.setOnClickListener(this);

		final IconText search = (IconText) titleLayout
				.findViewById(R.id.title_icon2);
		final IconText add = (IconText) titleLayout
				.findViewById(R.id.title_icon3);
		// The search icon is hidden; the third title icon is the one that swaps the title bar for
		// the search bar.
		search.setVisibility(View.GONE);

		searchBar = (SearchBar) findViewById(R.id.search_local_grouplist);
		add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 隐藏titlebar搜索新建 显示searchbar
				titleLayout.setVisibility(View.GONE);
				searchBar.setVisibility(View.VISIBLE);

			}
		});
		final View layout_search = searchBar.findViewById(R.id.searchLayout);
		final IconText back_from_search = (IconText) layout_search.findViewById(R.id.title_back);
		back_from_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchBar.clear();
				// 显示titlebar搜索新建 隐藏searchbar
				titleLayout.setVisibility(View.VISIBLE);
				searchBar.setVisibility(View.GONE);
			}
		});
		searchBar.setHint("搜索的讨论组名称");
		searchBar.setSearchListener(new SearchBar.OnSearchTextChangedListener() {

			@Override
			public void onSearchTextChanged(final String searchText) {
				// Matching is a case-sensitive substring test over all rooms, not just the visible
				// ones: with rooms "Design" and "Dev team", "De" keeps both while "dev" keeps
				// none. Empty text restores the full list through refreshGroupListView(null).
				if (!TextUtils.isEmpty(searchText)) {
					final List<MeetingData> templist = new ArrayList<MeetingData>();
					final List<MeetingData> allRooms = MeetingData.getAllMeetingData();
					for (int i = 0; allRooms != null && i < allRooms.size(); i++) {
						final MeetingData room = allRooms.get(i);
						if (room.getNameOfMeetingRoom().contains(searchText)) {
							templist.add(room);
						}
					}
					refreshGroupListView(templist);
				} else {
					refreshGroupListView(null);
				}
			}
		});

		noGroups = (TextView) findViewById(R.id.nogroups);

		disListView = (ListView) findViewById(R.id.disGroups);
		final LinearLayout ll_createNewGroup = (LinearLayout) findViewById(R.id.create_new_group);
		bundle = getIntent().getBundleExtra("com.mivaro.saas.snmessenger.intent.extra.FWD_MSG");
		// Only forward mode shows the create-new-group row.
		if (bundle != null) {
			ll_createNewGroup.setVisibility(View.VISIBLE);
		} else {
			ll_createNewGroup.setVisibility(View.GONE);
		}
		ll_createNewGroup.setOnClickListener(this);
		title_back.setOnClickListener(this);
		popUpMenu = new PopUpMenu(this, 0, title_back);
	}

	/**
	 * 更新搜索结果列表
	 */
	final void refreshGroupListView(final List<MeetingData> templist) {
		// A null result (no search text) falls back to the full list; a search with no matches
		// shows no group. Without an adapter there are no groups at all.
		if (null == templist || adapter == null) {
			refreshList();
		} else {
			// rooms is replaced along with discusslist so that taps on filtered rows open the
			// matching room.
			rooms = templist;
			addRoomToGroups(rooms);
			adapter.updateList(discusslist);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Reloads every room from MeetingData, which drops any search filter, and switches between the
	 * empty-state text and the list. When onCreate found no rooms, this is where the adapter first
	 * gets created.
	 */
	final void refreshList() {
		rooms = MeetingData.getAllMeetingData();
		if (rooms == null || rooms.isEmpty()) {
			// Clearing keeps discusslist aligned with the null or empty rooms.
			discusslist.clear();
			noGroups.setVisibility(View.VISIBLE);
			disListView.setVisibility(View.GONE);
		} else {
			addRoomToGroups(rooms);
			// 首次进入时没有讨论组则尚未创建adapter
			if (adapter == null) {
				adapter = new GroupsAdapter(this, discusslist, false);
				disListView.setAdapter(adapter);
			}
			adapter.updateList(discusslist);
			noGroups.setVisibility(View.GONE);
			disListView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.title_icon1:
			// Hides the soft keyboard, using the title bar's window token, before the activity
			// finishes, so a keyboard opened for the search bar does not stay up.
			imm.hideSoftInputFromWindow(titleLayout
					.getWindowToken(), 0);
			finish();
			break;
		case R.id.create_new_group:
			// Opens ContactsListActivity with mode 0 and the FROM flag. The forward bundle is
			// passed on when present, and the request is marked with create_new_group_fwd.
			final Intent intent = new Intent();
			intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.MODE", 0);
			intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FROM", true);
			if (bundle != null) {
				intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FWD_MSG", bundle);
			}
			intent.putExtra("create_new_group_fwd", true);
			intent.setClass(DiscussionGroupActivity.this, ContactsListActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discussion_group_list);
		// init must come first: it looks up noGroups and disListView, which the code below uses.
		init();
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		discusslist = new ArrayList<ContactsEntity>();
		rooms = MeetingData.getAllMeetingData();
		if (rooms != null && !rooms.isEmpty()) {
			addRoomToGroups(rooms);
		}
		if (rooms == null || rooms.isEmpty()) {
			noGroups.setVisibility(View.VISIBLE);
			disListView.setVisibility(View.GONE);
		} else {
			noGroups.setVisibility(View.GONE);
			disListView.setVisibility(View.VISIBLE);
			// The adapter exists only when there are rooms; otherwise refreshList creates it once
			// rooms appear.
			adapter = new GroupsAdapter(this, discusslist, false);
			disListView.setAdapter(adapter);
		}

		disListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent, final View view,
					final int position, final long id) {
				// The bound check uses rooms, which after a search holds only the matches, so the
				// position indexes the filtered rooms.
				if (position >= 0 && position < rooms.size()) {
					final MeetingData m = rooms.get(position);

					// Its return value is not kept; this instance call comes before the static
					// getAllMembers call that loads the room's members.
					OperationMembers
							.getOperationMembersInstance(DiscussionGroupActivity.this);

					m.setMembersOfMeetingRoom(OperationMembers
							.getAllMembers(m.getRoomJID()));
					final Intent intent = new Intent();
					intent.setClass(DiscussionGroupActivity.this,
									SessionActivity.class);
					// The session id is looked up by room JID and sent to SessionActivity together
					// with the room name and JID.
					final String s = MessageData.lookupSessionId(m.getRoomJID());
					intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_NAME", m
									.getNameOfMeetingRoom());
					intent.putExtra("com.mivaro.saas.extra.ROOM_ID", m.getRoomJID());
					intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_ID", s);
					intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.S_FROM_CONTACTLISTACTIVITY ", true);
					intent.putExtra("com.mivaro.saas.extra.ROOM_ID", m.getRoomJID());

					// In forward mode the room opens only after the user confirms, and the bundle
					// is attached at that point; cancel just closes the popup and leaves this
					// screen open.
					if (bundle != null) {
						popUpMenu.initPopMenu();
						popUpMenu.showMenu();
						final Button okButton = popUpMenu.getOkButton();
						final Button cancleButton = popUpMenu.getCancleButton();
						popUpMenu
								.getContent()
								.setText(
										 String.format(
												 SnApp
												 .getAppContext()
												 .getResources()
												 .getString(R.string.confirm_forward_to_S),
														 m.getNameOfMeetingRoom()));
						okButton.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(final View v) {
								popUpMenu.dismissMenu();
								intent.putExtra(
										"com.mivaro.saas.snmessenger.intent.extra.FWD_MSG", bundle);
								SnApp.setFromContacts(true);
								startActivity(intent);
								finish();
							}
						});
						cancleButton.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(final View v) {
								popUpMenu.dismissMenu();
							}
						});
					} else {
						// The from-contacts flag is set before the session starts, and this screen
						// finishes so that back does not return to it.
						SnApp.setFromContacts(true);
						startActivity(intent);
						finish();
					}
				}
			}
		});
		//用于刷新讨论列表
		new RefreshRoomHandler(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Also runs right after onCreate, so the list is rebuilt on first show and on every
		// return, which discards any active search filter.
		refreshList();
	}

	/**
	 * Handler bound to the thread that creates it, the main thread in onCreate, so refreshList
	 * runs where views may be changed. The activity is held weakly so queued messages do not keep
	 * a finished activity alive, and once it has been collected, messages are ignored. Only what
	 * == 349638 triggers a refresh.
	 */
	static class RefreshRoomHandler extends Handler {
		protected final WeakReference<DiscussionGroupActivity> mActivity;
		RefreshRoomHandler(final DiscussionGroupActivity activity) {
			mActivity = new WeakReference<>(activity);
		}
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			final DiscussionGroupActivity activity = mActivity.get();
			if (null == activity) {
				return;
			}
			switch (msg.what) {
			case 349638:
				activity.refreshList();
				break;
			default:
				break;
			}
		}
	}
}
