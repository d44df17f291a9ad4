/*
 * Settings screen for a one-to-one chat, driven by the partner JID, room JID and session id read
 * from the starting intent in onCreate. Each onResume rebuilds the member list from the friends
 * database and hands it to the grid adapter, and grid taps either open contact selection or a
 * profile screen. The pin-to-top toggle writes to SessionInfo at once, while the notification
 * toggle is saved by MsgNotifyToggleTask and flipped back if saving fails. Clearing history runs
 * ClearTask, which deletes or hides the session's messages, drops its pending countdown messages
 * from the shared SnApp list, then closes the chat and navigates away.
 */
package com.mivaro.snmessenger.meeting;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.Toast;

import com.mivaro.imengine.util.StringUtils;
import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.HomeActivity;
import com.mivaro.snmessenger.SNBaseActivity;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.contacts.ContactsListActivity;
import com.mivaro.snmessenger.contacts.DiscussionGroupActivity;
import com.mivaro.snmessenger.contacts.SpecialContacts;
import com.mivaro.snmessenger.database.operation.OperationFriends;
import com.mivaro.snmessenger.database.operation.OperationUser;
import com.mivaro.snmessenger.memberinfor.ContactStateFrdInforActivity;
import com.mivaro.snmessenger.memberinfor.StrangerInfroActivity;
import com.mivaro.snmessenger.model.FriendItem;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.selfInfor.SelfInfoActivity;
import com.mivaro.snmessenger.session.SessionActivity;
import com.mivaro.snmessenger.session.SessionInfo;
import com.mivaro.snmessenger.session.newmsgnotify.NewMsgNotifyManager;
import com.mivaro.snmessenger.tools.IconText;
import com.mivaro.snmessenger.ui.Jumper;
import com.mivaro.snmessenger.util.FriendUtils;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.widget.IMMenu;
import com.mivaro.snmessenger.widget.IMMenu.BaseIMMenuOnClickListener;
import com.mivaro.snmessenger.widget.IMProgressDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Shows the properties of a one-to-one chat: members, notification and top settings, history clearing.
 */
public class EditMeetingPropertiesActivity extends SNBaseActivity implements OnClickListener, OnCheckedChangeListener {

	private static final String TAG = EditMeetingPropertiesActivity.class.getSimpleName();

	public static final int REQ_TRANSFER_AUTHORITY = 0x404;

	/** Member grid **/
	GridView mGridView;
	/** Adapter for the member grid **/
	MeetingMembersAdapter mAdapter;
	/** Session id **/
	String mSessionId;
	/** JID of the chat partner **/
	String fJid;
	/** Room JID */
	private String mRoomJid;
	/** Members shown in the grid **/
	private List<MeetingMembersEntity> mMembers;
	/** Whether the screen was opened from the contact list **/
	boolean isFromContactListActivity = false;
	/**
	 * Never reassigned in this class, so the adapter built in onCreate always receives false.
	 */
	private boolean isAlreadyRoom = false;

	private TextView mNameRoom;
	ToggleButton setMessageNotify;
	private ToggleButton setGroupTop;
	/**
	 * Current user's id, read in onCreate and used as the owner key when looking up the partner in
	 * the friends database.
	 */
	private int uid;

	/**
	 * Loads the members and sets up the grid layout.
	 */
	private void createEmptyGridView() {
		// Replaces mMembers with a new list instead of filling the one the adapter was built on,
		// which is why onResume passes the result to refreshGridView.
		mMembers = getGridMembers();

		// With STRETCH_COLUMN_WIDTH the 100-pixel width is a minimum that columns widen from to
		// fill the row, and horizontal spacing is 0 + 0 = 0.
		int mColumnWidth = 100;
		int mMarginLeft = 0;
		int mMarginRight = 0;
		int mMarginTop = 15;

		mGridView.setColumnWidth(mColumnWidth);
		mGridView.setHorizontalSpacing(mMarginLeft + mMarginRight);
		mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		mGridView.setVerticalSpacing(mMarginTop);
	}

	/**
	 * Builds the list of members shown in the grid.
	 * 
	 * @return List<MeetingMembersEntity>
	 */
	final List<MeetingMembersEntity> getGridMembers() {

		List<MeetingMembersEntity> members = new Vector<MeetingMembersEntity>();

		// When opened from the contact list the returned list is empty.
		if (!isFromContactListActivity) {
			FriendItem fi = OperationFriends.getDetailedFriendsInfoByJID(this, uid, fJid);
			if (fi != null) {
				String fName = fi.getfDisplayName();
				// TextUtils.isEmpty covers both null and "", so either falls back to the account
				// name.
				if (TextUtils.isEmpty(fName)) {
					fName = fi.getAccountName();
				}
				String localPhotoPath = fi.getLocalPhotoPath();
				String remotephotoPath = fi.getRemotePhotoPath();
				MeetingMembersEntity mme = new MeetingMembersEntity(fName, fJid, localPhotoPath, remotephotoPath);
				members.add(mme);
			} else {
				// Partner not found in the friends database: a placeholder with empty name and
				// photo paths still gives the JID a cell.
				members.add(new MeetingMembersEntity("", fJid, "", ""));
			}
		}
		return members;
	}

	/**
	 * Checks whether the session is pinned to the top.
	 * 
	 * @param sessionId
	 * @return true if the session is pinned
	 */
	private boolean getWheatherInSetTop(String sessionId) {
		boolean flag = false;
		// Linear scan; TextUtils.equals lets a null sessionId match only a null entry instead of
		// throwing.
		List<String> mList = SessionInfo.getTopMostSessions();
		for (int i = 0; i < mList.size(); i++) {
			if (TextUtils.equals(sessionId, mList.get(i))) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	/**
	 * Finds the views and wires up their listeners.
	 */
	private void initView() {

		mGridView = (GridView) findViewById(R.id.gridView);

		// Title bar
		final View title = findViewById(R.id.edit_meeting_title);
		IconText leftText = (IconText) title.findViewById(R.id.title_icon1);
		leftText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The title's left icon behaves exactly like the hardware back key.
				EditMeetingPropertiesActivity.this.onBackPressed();
			}
		});
		IconText rightText = (IconText) title.findViewById(R.id.title_icon2);
		IconText rightText1 = (IconText) title.findViewById(R.id.title_icon3);
		rightText.setVisibility(View.GONE);
		rightText1.setVisibility(View.GONE);

		LinearLayout clearHistory = (LinearLayout) (findViewById(R.id.linearLayout4_tableRow));
		mNameRoom = (TextView) title.findViewById(R.id.title_text);
		mNameRoom.setText(getResources().getString(R.string.group_info_title));

		// The notification toggle uses a click listener, not a checked-change listener, so
		// setChecked in onCreate and the revert in MsgNotifyToggleTask do not start another save.
		setMessageNotify = (ToggleButton) findViewById(R.id.new_message_notify);
		
		setGroupTop = (ToggleButton) findViewById(R.id.set_group_top);
		// Registered before onCreate sets the initial state, so checking a session that is already
		// pinned calls SessionInfo.setTopMost again for it.
		setGroupTop.setOnCheckedChangeListener(this);
		
		setMessageNotify.setOnClickListener(this);

		clearHistory.setOnClickListener(this);
		clearHistory.setVisibility(View.VISIBLE);

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the pin toggle is routed here; its change is applied synchronously with no failure
		// handling.
		switch (buttonView.getId()) {
		case R.id.set_group_top:
			if (isChecked) {
			SessionInfo.setTopMost(mSessionId);
			} else {
			SessionInfo.unsetTopMost(mSessionId);
			}
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_message_notify:
			// A ToggleButton has already flipped its checked state when onClick runs, so the task
			// saves the new value; disabling prevents overlapping saves until onPostExecute
			// re-enables it.
			setMessageNotify.setEnabled(false);
			new MsgNotifyToggleTask(this).execute();
			break;
		case R.id.linearLayout4_tableRow:
			// Three buttons: local-only clear, local-and-server clear, and cancel, which has no
			// override here.
			IMMenu imMenu = new IMMenu(this, 3);
			imMenu.setText(new int[] { R.string.clear_chat_history_only_local, R.string.clear_chat_history_with_server, R.string.cancel });
			imMenu.setOnClickListener(new BaseIMMenuOnClickListener() {
				@Override
				public void onBtn1Click() {
					/* Clear local history only */
					new ClearTask(EditMeetingPropertiesActivity.this, EditMeetingPropertiesActivity.this, mSessionId, false).execute();
				}

				@Override
				public void onBtn2Click() {
					/* Clear local and server history */
					new ClearTask(EditMeetingPropertiesActivity.this, EditMeetingPropertiesActivity.this, mSessionId, true).execute();
				}
			});

			imMenu.show();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_meeting_properties);
		uid = OperationUser.getOperationUserInstance(this).getCurrentUserId();
		fJid = this.getIntent().getStringExtra("com.mivaro.saas.snmessenger.intent.extra.START_MEETING");
		mRoomJid = this.getIntent().getStringExtra("com.mivaro.saas.extra.ROOM_ID");
		mSessionId = this.getIntent().getStringExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_ID");
		initView();
		// Without a partner JID both toggles keep their layout defaults.
		if (fJid != null) {
			if (NewMsgNotifyManager.isNewMsgNotify(fJid)) {
				setMessageNotify.setChecked(true);
			} else {
				setMessageNotify.setChecked(false);
			}
		
			if (getWheatherInSetTop(this.mSessionId)) {
				setGroupTop.setChecked(true);
			} else {
				setGroupTop.setChecked(false);
			}
		}
		// Set up the grid adapter
		mMembers = new Vector<MeetingMembersEntity>();
		mAdapter = new MeetingMembersAdapter(this, mMembers, isAlreadyRoom, "", mRoomJid);
		mAdapter.setMoveMemberButton(false);
		mGridView.setAdapter(mAdapter);

		// A colour value of 0 is fully transparent, so tapped cells show no selector highlight.
		mGridView.setSelector(new ColorDrawable(0));
		ItemClickEvent l = new ItemClickEvent(this);
		mGridView.setOnItemClickListener(l);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resets the add-selection flag that ItemClickEvent sets when the add cell is tapped, so
		// returning from contact selection shows the normal grid.
		mAdapter.setAddSeclection(false);
		mMembers.clear();
		createEmptyGridView();
		mAdapter.refreshGridView(mMembers);
	}

	static class ItemClickEvent implements OnItemClickListener {

		final EditMeetingPropertiesActivity owner;

		ItemClickEvent(EditMeetingPropertiesActivity a) {
			owner = a;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The cell at count minus 2 is treated as the add cell; for example, with a count of
			// 3, position 1 opens contact selection.
			if (position == owner.mGridView.getCount() - 2) {
				// "Add" item: open contact selection
				owner.mAdapter.setAddSeclection(true);
				owner.mAdapter.notifyDataSetChanged();
				Intent intent = new Intent(owner, ContactsListActivity.class);
				// With a partner JID, mode 0 and that JID are passed and this screen finishes
				// before the contact list starts; otherwise mode 2 is used.
				if (owner.fJid != null) {
					intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.MODE", 0);
					intent.putExtra("com.mivaro.saas.extra.JID", owner.fJid);
					owner.finish();
				} else {
					intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.MODE", 2);
				}
				owner.startActivity(intent);
			} else {
				// Member item: open the member's profile
				String currentUserJID = OperationUser.getOperationUserInstance(owner).getCurrentUserJID();
				// Rebuilds the member list from the database instead of reading the adapter, and
				// ignores positions beyond it.
				List<MeetingMembersEntity> list = owner.getGridMembers();
				if (list == null || position >= list.size())
					return;
				MeetingMembersEntity mme = list.get(position);
				if (list == null) {
					return;
				}
				String jid = mme.getJid();
				// Both an empty JID and the literal text "null" open nothing.
				if (TextUtils.isEmpty(jid) || "null".equals(jid)) {
					return;
				}
				// A JID whose node part equals SpecialContacts.BEAN_JID_NODE opens no profile.
				if (TextUtils.equals(StringUtils.parseName(jid), SpecialContacts.BEAN_JID_NODE)) {
					return;
				} else {
					if (jid.equals(currentUserJID)) {
						Intent intent = new Intent(owner, SelfInfoActivity.class);

						owner.startActivity(intent);
					} else {
						int userId = FriendUtils.currentUserID();
						FriendItem fi = OperationFriends.getDetailedFriendsInfoByJID(SnApp.getAppContext(), userId, FriendUtils.rightJid(jid));
						Intent intent = null;
						// Only a stored friend with status 0 gets the contact info screen; anyone
						// else gets the stranger screen, with photo paths passed through
						// Jumper.nullPath.
						if (fi != null && fi.getStatus() == 0) {
							intent = new Intent(owner, ContactStateFrdInforActivity.class);
							intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_JID", jid);
						} else {
							intent = new Intent(owner, StrangerInfroActivity.class);
							intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_JID", jid);
							intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.LOCAL_PHOTO_PATH", Jumper.nullPath(mme.getLocalPhotoPath()));
							intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.REMOTE_PHOTO_PATH", Jumper.nullPath(mme.getRemotePhotoPath()));
						}

						owner.startActivity(intent);
					}
				}
			}
		}

	}

	/**
	 * Saves the notification setting off the main thread, reading the partner JID and toggle state
	 * directly from the owning activity.
	 */
	static class MsgNotifyToggleTask extends AsyncTask<String, String, Boolean> {

		final EditMeetingPropertiesActivity owner;

		MsgNotifyToggleTask(EditMeetingPropertiesActivity a) {
			super();
			owner = a;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			return NewMsgNotifyManager.setNewMsgNotify(owner.fJid, owner.setMessageNotify.isChecked());
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!result) {
				// Revert the toggle on failure
				Toast.makeText(owner, R.string.failure_settings, Toast.LENGTH_SHORT).show();
				// Flipping back through setChecked does not reach onClick, so the revert starts no
				// new save.
				owner.setMessageNotify.setChecked(!owner.setMessageNotify.isChecked());
			}
			owner.setMessageNotify.setEnabled(true);
			super.onPostExecute(result);
		}
	}

	/**
	 * Clears a session's history in the background, showing a progress dialog before and
	 * navigating away after; the UI steps reach the activity only through the weak reference.
	 */
	static class ClearTask extends AsyncTask<String, String, Boolean> {

		private final String sessionId;
		private final boolean deleteServerToo;
		private final WeakReference<EditMeetingPropertiesActivity> mWRContext;
		final EditMeetingPropertiesActivity owner;
		private ProgressDialog dialog;

		public ClearTask(EditMeetingPropertiesActivity a, EditMeetingPropertiesActivity context1, String sessionId, boolean flag) {
			super();
			owner = a;
			mWRContext = new WeakReference<EditMeetingPropertiesActivity>(context1);
			this.sessionId = sessionId;
			this.deleteServerToo = flag;
		}

		@Override
		protected Boolean doInBackground(String... params) {

			// Server deletion goes through deleteAllBySessionID; a local-only clear just hides the
			// session in the database.
			if (deleteServerToo) {
				MessageData.deleteAllBySessionID(sessionId, deleteServerToo);
			} else {
				MessageData.hideSessionFromDB(sessionId);
			}
			// Mark pending burn-after-reading messages as burned and drop them
			List<MessageData> mList = new ArrayList<MessageData>();
			List<MessageData> sCuntDownMsgDataList = null;
			// Only the entries of sessionId are marked burned, and the lock keeps other users of
			// the list out meanwhile.
			synchronized (SnApp.sCuntDownMsgDataList) {
				sCuntDownMsgDataList = SnApp.sCuntDownMsgDataList;
				for (MessageData mMessageData : sCuntDownMsgDataList) {
					LogX.d("CuntDownMsgDataList", "ClearTask--" + mMessageData.getId());
					if (TextUtils.equals(mMessageData.getSessionID(), sessionId)) {
						mList.add(mMessageData);
					}
				}
				// Matches are flagged as burned before they leave the shared list, and only when
				// this session had any.
				if (mList.size() != 0) {
					MessageData.setServerBurned(mList, true);
					SnApp.sCuntDownMsgDataList.removeAll(mList);
					for (MessageData mMessageData : SnApp.sCuntDownMsgDataList) {
						LogX.d("CuntDownMsgDataList", "ClearTask finish--" + mMessageData.getId());
					}
				}
			}
			// Always reports success, and onPostExecute does not read the result.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (dialog != null) {
				dialog.dismiss();
			}
			dialog = null;
			super.onPostExecute(result);
			// Closes the open chat screen, if any, so the cleared conversation is not left behind
			// in the back stack.
			if (SessionActivity.getLastActivity() != null) {
				SessionActivity.getLastActivity().finish();
			}

			// If the activity has already been collected there is no toast and no navigation; the
			// deletion still stands.
			EditMeetingPropertiesActivity context = mWRContext.get();
			if (context != null) {
				Toast.makeText(context, "\u6e05\u9664\u6210\u529f", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				// Returns to the home screen normally, or to the discussion group screen when
				// opened from the contact list.
				if (!context.isFromContactListActivity) {
					intent.setClass(context, HomeActivity.class);
				} else {
					intent.setClass(context, DiscussionGroupActivity.class);
				}
				context.startActivity(intent);
				context.finish();
			}
		}

		@Override
		protected void onPreExecute() {
			EditMeetingPropertiesActivity context = mWRContext.get();
			// The dialog is created only while the activity is alive, which is why onPostExecute
			// checks it for null.
			if (context != null) {
				dialog = IMProgressDialog.show(context, null, "\u6e05\u9664\u4e2d...\u8bf7\u7a0d\u5019...", Gravity.CENTER);
			}
			super.onPreExecute();
		}
	}
}
