/*
 * Shows the current user's contacts in one of two views: an alphabetical list with a letter side
 * bar, or expandable contact groups. It also works as a picker whose behaviour is set by the MODE
 * intent extra, which defaults to 10. Friend or room-member records are read from the local
 * database into contactlist, turned into ContactsEntity rows and sorted by letter, then shown by a
 * ContactsAdapter that holds that same list; group data goes through contactGroups and
 * contactGroupMembers into a ContactGroupExpandableAdapter. People picked in picker modes collect
 * in members, which the SelectedBar shows and ConfirmBtnClickListener turns into a forward, a
 * returned selection, a new discussion room or an invitation. Database changes, online-status
 * changes, group downloads and room or member results all arrive as messages on dbChangeHandler,
 * which updates these shared lists on the main thread; init must run before onCreate builds the
 * adapters.
 */
package com.mivaro.snmessenger.contacts;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mivaro.imengine.util.StringUtils;
import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.BounceListView;
import com.mivaro.snmessenger.IMSystem;
import com.mivaro.snmessenger.SNTabBaseActivity;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.contacts.request.ContactGroupInfo;
import com.mivaro.snmessenger.contactslettersearch.ContactsAdapter;
import com.mivaro.snmessenger.contactslettersearch.ContactsEntity;
import com.mivaro.snmessenger.contactslettersearch.SideBar;
import com.mivaro.snmessenger.database.operation.OperationFriends;
import com.mivaro.snmessenger.database.operation.OperationMembers;
import com.mivaro.snmessenger.database.operation.OperationUser;
import com.mivaro.snmessenger.database.provider.DBContentObserver;
import com.mivaro.snmessenger.friends.FriendsStatus;
import com.mivaro.snmessenger.meeting.MeetingMembersEntity;
import com.mivaro.snmessenger.model.FriendItem;
import com.mivaro.snmessenger.model.SNLocalIMDatabaseConfig;
import com.mivaro.snmessenger.model.UserItem;
import com.mivaro.snmessenger.obj.MeetingData;
import com.mivaro.snmessenger.search.SearchBar2;
import com.mivaro.snmessenger.tools.IconText;
import com.mivaro.snmessenger.tools.StopWatch;
import com.mivaro.snmessenger.tools.SystemBarTintManager;
import com.mivaro.snmessenger.util.FriendUtils;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.StaticPhotos;
import com.mivaro.snmessenger.util.UserUtils;
import com.mivaro.snmessenger.widget.ExitMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import android.view.Gravity;
import com.mivaro.snmessenger.util.MeettingUtils;
import com.mivaro.snmessenger.widget.IMDialog2;
import com.mivaro.snmessenger.widget.IMProgressDialog;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.session.SessionActivity;
import com.mivaro.snmessenger.util.MemberUtil;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Comparator;
import com.mivaro.snmessenger.HomeActivity;
import com.mivaro.snmessenger.ui.Jumper;

public class ContactsListActivity extends SNTabBaseActivity {

    /**
     * Same literal as the key the handler uses when it stores and skips the online group's member
     * map inside contactGroupMembers.
     */
    public static final String ONLINE_GROUP_ID = "ONLINE";

    /**
     * Message code handled by ActivityHandler: rebuilds the grouped view from the database and
     * orders its groups.
     */
    public static final int GET_CONTACT_GROUP_LIST_SUCCESS = 9995;

    /**
     * Message code handled by ActivityHandler; msg.obj carries the ContactsEntity whose online
     * state changed.
     */
    public static final int ONLINE_OFFLINE_STATUS_CHANGE = 9994;

    private static final String TAG = "ContactsListActivity";
    private final boolean menuDisplay = false;
    /**
     * Backing list of the alphabetical view. contactsList clears and refills it in place so the
     * adapter built in onCreate sees the new rows; the filtering methods that swap in a new list
     * instead pass it to adapter.updateList.
     */
    ArrayList<ContactsEntity> contactlist = new ArrayList<ContactsEntity>();
    protected ListView mAtHeadListView;
    protected AtHeadListAdapter mAtHeadListAdapter;
    ContactsAdapter adapter = null;
    ContactGroupExpandableAdapter exAdapter = null;
    int mToggleInt;
    boolean isVisibility = false;
    BounceListView mListView;
    SideBar indexBar;
    private TextView mDialogText;
    /**
     * Picker mode read from the MODE extra in onCreate. It picks the title, whether the selected
     * bar shows, which contacts are filtered out and what the confirm button does.
     */
    int mMode = 10;
    private String mFrom = "";
    /**
     * JID to selected flag. onCreate seeds every listed contact with false in non-10 modes; a
     * missing key reads as not selected in getIsSelected.
     */
    final HashMap<String, Boolean> isSelected = new HashMap<String, Boolean>();
    /**
     * People picked so far, in pick order. The selected bar shows and edits this list, and room
     * creation, invitation and forwarding all read it.
     */
    final List<MeetingMembersEntity> members = new ArrayList<MeetingMembersEntity>();
    final HashMap<String, MeetingMembersEntity> JIDMemebersMap = new HashMap<String, MeetingMembersEntity>();
    /**
     * Group ID to (JID to entity). getContactGroupItemList replaces the whole map, so the
     * expandable adapter is refreshed through updateList rather than relying on the instance it
     * was built with.
     */
    HashMap<String, HashMap<String, ContactsEntity>> contactGroupMembers = new HashMap<String, HashMap<String, ContactsEntity>>();
    List<ContactGroupInfo> contactGroups = new ArrayList<ContactGroupInfo>();
    /**
     * Members of the online group, keyed by JID. It is stored under the "ONLINE" key and edited in
     * place when status-change messages arrive.
     */
    HashMap<String, ContactsEntity> mOnlineContactMembers;
    SearchBar2 mSearchBar2;
    TextView noContacts;
    FriendItem[] friendItem;
    TextView signature;
    private String fJid;
    String deljid;
    int lengthold;
    Button delbutton;
    long downtime;
    long movetime;
    InputMethodManager imm;
    float myLastX = -1, myLastY = -1;
    float deltaX = 0, deltaY = 0;
    private DBContentObserver dbContentObserver;

    View titleLayout;
    LinearLayout contactsListViewLayout;
    LinearLayout contactsExpandableListViewLayout;
    ExpandableListView mExpandableListView;

    private IconText mLogoIcon;
    private IconText mBackIcon;
    TextView mTitleText;
    private IconText mCreateGroupIcon;
    TextView mClassifyText;
    private TextView mClassifyTextCount;
    private IconText mSearchIcon;
    private IconText mConfirmIcon;
    View mClassifyLayout;
    ContactsListHeadPart partOfHead;

    String mRoomJid;

    ProgressDialog mDialog;
    SelectedBar mSelectedBar;
    /**
     * Time of the last accepted touch action, on the elapsedRealtime clock; read and written only
     * by requestFingerAction.
     */
    private long mFingerActionTime = 0;
    /**
     * Single handler for every asynchronous result on this screen: the database observer, group
     * download, room creation and member invitation all report here.
     */
    final Handler dbChangeHandler = new ActivityHandler(this);
    private final MyBroadcastReceiver mReceiver = new MyBroadcastReceiver(this);

    /**
     * Copy of the filtered list kept after removeExistedMembersToContacts runs in the meeting-info
     * branch of mode 1; cleared in onDestroy.
     */
    private final ArrayList<ContactsEntity> tempContactList = new ArrayList<ContactsEntity>();
    private long interval = 0;

    /**
     * Local search filters the alphabetical adapter by the query, then redraws the grouped view so
     * both reflect the search.
     */
    private final SearchBar2.OnSearchLocalListener mySearchLocalListener = new SearchBar2.OnSearchLocalListener() {
        @Override
        public void startSearch(int searchId, String query) {
            adapter.updateListBySearch(1, query);
            exAdapter.notifyDataSetChanged();
        }
    };
    /**
     * Server search goes through the ServerSearchUtil singleton and reports to the adapter's
     * static listener, not to this activity.
     */
    private final SearchBar2.OnSearchServerListener mySearchServerListener = new SearchBar2.OnSearchServerListener() {
        @Override
        public void startSearch(int searchId, String query) {
            ServerSearchUtil.getInstance(ContactsListActivity.this, ContactsAdapter.serverSearchListener).searchContact(query);
        }
    };

    // 添加好友的姓名和JID到群成员中
    final void addSelfAndFriend(List<MeetingMembersEntity> peopleClosedGroupchat) {
        // Appends at most one entry, for the friend whose JID came in the JID extra, and only if
        // that friend is found in the database. The name falls back to the card ID when the
        // display name is empty. The room-creation handler puts this entry ahead of the picked
        // members.
        if (fJid != null) {
            FriendItem unKnown = OperationFriends.getDetailedFriendsInfoByJID(
                    this,
                    OperationUser.getOperationUserInstance(getApplicationContext()).getCurrentUserId(),
                    fJid);
            if (unKnown != null) {
                String nickName = unKnown.getfDisplayName();
                String CardName = TextUtils.isEmpty(nickName) ? unKnown.getCardID() : nickName;
                String localPhotoPath = unKnown.getLocalPhotoPath();
                String remotePhotoPath = unKnown.getRemotePhotoPath();
                peopleClosedGroupchat.add(new MeetingMembersEntity(CardName, fJid, localPhotoPath, remotePhotoPath));
            }
        }
    }

    private void contactsList(List<MeetingMembersEntity> members) {
        // Rebuilds contactlist from room members. A null list counts as zero members and leaves
        // the list empty.
        recycle(contactlist);
        int length = members != null ? members.size() : 0;
        String currentUserJID = OperationUser.getOperationUserInstance(this).getCurrentUserJID();

        for (int i = 0; i < length; i++) {
            String sectionIndex = "";
            String jid = members.get(i).getJid();
            // The current user is left out of the list.
            if (!currentUserJID.equals(jid)) {
                String y = members.get(i).getName();
                String part = members.get(i).getLocalPhotoPath();  // 本地头像地址
                String signature = members.get(i).getSignature();
                // 取y的排序键
                String sortKey = SortKey.getSortKeyByName(y);
                if (TextUtils.isEmpty(sortKey)) {
                    sectionIndex = "#";
                } else if (sortKey.charAt(0) == '|') {
                    sectionIndex = "#";
                } else {
                    sectionIndex = "" + sortKey.charAt(0);
                }

                if (LogX.isLoggable()) {
                    LogX.d("联系人" + "name=" + y + ", sortKey=" + sortKey + ", letter=" + sectionIndex + ", time=" + StopWatch.currentTimeMillis());
                }
                ContactsEntity item = new ContactsEntity(part, sectionIndex, y, signature, jid, true);

                // Only the member at the last index is marked. If that member is the current user,
                // who was skipped above, no row gets the mark.
                if (i == length - 1) {
                    if (LogX.isLoggable()) {
                        LogX.d("The count of friends' list", i + 1 + "");
                    }
                    item.setBottom(false);
                    if (LogX.isLoggable()) {
                        LogX.d(item.unBottom() + "");
                    }
                }

                contactlist.add(item);
            }
        }

        // The comparator looks only at the section letter. Collections.sort is stable, so rows
        // with the same letter keep their source order.
        ComparatorUser cmpt = new ComparatorUser();
        Collections.sort(contactlist, cmpt);

    }

    private int getAllNumber() {
        return contactlist.size();
    }

    /**
     * Rebuilds the grouped view's data. It reads every group with its member JIDs, looks up each
     * JID as a friend, drops the current user and JIDs with no friend record, and marks each
     * entry's online state. It then gathers the online members across all groups. If anything
     * throws, it logs and returns: contactGroups has already been replaced at that point, but
     * contactGroupMembers keeps its previous map.
     */
    final void getContactGroupItemList() {
        contactGroups = OperationMembers.getAllContactGroupsAndMembers();
        int currentUserId = OperationUser.getOperationUserInstance(SnApp.getAppContext()).getCurrentUserId();
        String currentUserJid = UserUtils.currentUserJID();
        // Local map that shadows the field. It is published only at the end, so a failure midway
        // never leaves a partly built map in the field.
        HashMap<String, HashMap<String, ContactsEntity>> contactGroupMembers = new HashMap<String, HashMap<String, ContactsEntity>>();
        try {
            for (ContactGroupInfo contactGroup : contactGroups) {
                HashMap<String, ContactsEntity> groupMember = new HashMap<String, ContactsEntity>();
                List<String> memberJids = contactGroup.getMemberJids();
                if (memberJids != null && !memberJids.isEmpty()) {
                    for (String jid : memberJids) {
                        FriendItem unknownFriend = OperationFriends.getDetailedFriendsInfoByJID(SnApp.getAppContext(), currentUserId, jid);
                        if (unknownFriend != null && !TextUtils.equals(jid, currentUserJid)) {
                            // 实际用到的属性
                            boolean isEmployee = unknownFriend.isEmployee();

                            String loginName = unknownFriend.getAccountName();
                            String remark = unknownFriend.getRemark();
                            String fDisplayName = unknownFriend.getfDisplayName();

                            String fSignature = unknownFriend.getSignature();
                            String photoPath = unknownFriend.getLocalPhotoPath();
                            String editfSignature = unknownFriend.getSignature();
                            String sortKey = unknownFriend.getFriendSortkey();//无用

                            // The shown name prefers the remark, then the display name, then the
                            // account name. For example, an empty remark with display name "Li"
                            // gives "Li"; if both are empty, the account name is used.
                            String y;
                            if (TextUtils.isEmpty(remark)) {
                                y = TextUtils.isEmpty(fDisplayName) ? loginName : fDisplayName;
                            } else {
                                y = remark;
                            }
                            String sectionIndex;
                            sortKey = SortKey.getSortKeyByName(y);
                            if (TextUtils.isEmpty(sortKey)) {
                                sectionIndex = "#";
                            } else if (sortKey.charAt(0) == '|') {
                                sectionIndex = "#";
                            } else {
                                sectionIndex = "" + sortKey.charAt(0);
                            }

                            if (LogX.isLoggable()) {
                                LogX.d("联系人" + "name=" + y + ", sortKey=" + sortKey + ", letter=" + sectionIndex + ", time=" + StopWatch.currentTimeMillis());
                            }
                            ContactsEntity item = new ContactsEntity(photoPath, sectionIndex, y, editfSignature, jid, isEmployee);
                            LogX.d(TAG, "FriendsStatus.isOnlineWithPlatform--2--begin");
                            item.setOnline(FriendsStatus.isOnlineWithPlatform(jid));
                            LogX.d(TAG, "FriendsStatus.isOnlineWithPlatform----end");
                            groupMember.put(jid, item);
                        }
                    }
                    // Every group gets an entry, even an empty one, so a lookup by any group ID
                    // finds a map.
                    contactGroupMembers.put(contactGroup.getGroupID(), groupMember);
                } else {
                    contactGroupMembers.put(contactGroup.getGroupID(), groupMember);
                }
            }
            mOnlineContactMembers = ContactGroupUtil.getAllOnlineMembers(contactGroups, contactGroupMembers);
        } catch (Exception e) {
            LogX.e(TAG, e.toString());
            return;
        }
        this.contactGroupMembers = contactGroupMembers;
    }

    final void getContactList() {
        List<MeetingMembersEntity> members = null;
        // Mode 4 lists the members of the room in mRoomJid. Every other mode lists the user's
        // friends.
        if (mMode == 4) {
            // 如果是群组聊天室模式
            if (mRoomJid != null) {
                members = OperationMembers.getAllMembers(mRoomJid);
                // Members whose local photo path is empty get their avatar synced before the list
                // is built.
                for (MeetingMembersEntity entity : members) {
                    String downLoadPath = entity.getRemotePhotoPath();
                    if (TextUtils.isEmpty(entity.getLocalPhotoPath())) {
                        try {
                            // A temporary FriendItem with both paths null is handed to
                            // syncFriendPhoto, and the local path it ends up with is copied back
                            // onto the member. A failure is logged and the loop goes on to the
                            // next member.
                            FriendItem item = new FriendItem();
                            item.setFriendJID(entity.getJid());
                            item.setRemotePhotoPath(null);
                            item.setLocalPhotoPath(null);

                            FriendUtils.syncFriendPhoto(item, StaticPhotos.isSystemAvatar(downLoadPath), downLoadPath);
                            entity.setLocalPhotoPath(item.getLocalPhotoPath());
                        } catch (Exception e) {
                            LogX.e("download photo error : " + e.toString());
                        }
                    }
                }
            }
            contactsList(members);

        } else {
            // 如果是普通模式
            friendItem = getItemList();  // 获得所有好友的LIST
            if (LogX.isLoggable()) {
                LogX.d("lengthold = " + lengthold);
            }

            contactsList(friendItem);
        }
    }


    /**
     * Label in the form "online/total", for example "3/10" when 3 of 10 listed contacts count as
     * online.
     */
    final String getContcatsOnlineAndAll() {
        return getOnlineNumber() + "/" + getAllNumber();
    }

    public static boolean getFromMeetingInfo() {
        return isFromMeetingInfo;
    }

    /*
     * 获得好友列表ITEM
     */
    private FriendItem[] getItemList() {

        int currentUserId = OperationUser.getOperationUserInstance(
                getApplicationContext()).getCurrentUserId();
        List<FriendItem> nameList = OperationFriends
                .getAllFriendItemsForList(getApplicationContext(), currentUserId);

        boolean hasNewFriendComeIn = OperationFriends.hasNewFriendComeIn(
                getApplicationContext(), currentUserId);

        try {
            if (LogX.isLoggable()) {
                LogX.d("ItemList = = = = ");
            }
            int length = 0;
            if (nameList != null) {
                length = nameList.size();
            }
            if (length == 0) {
                indexBar.setVisibility(View.GONE);
                if (hasNewFriendComeIn) {
                    noContacts.setVisibility(View.INVISIBLE);
                }
            } else {
                noContacts.setVisibility(View.GONE);
            }

            FriendItem[] strings = new FriendItem[length];
            for (int i = 0; i < length; i++) {
                strings[i] = nameList.get(i);
                if (LogX.isLoggable()) {
                    LogX.d(" 好友" + i, strings[i] + "==========" + strings[i].getFriendJID());
                }
            }
            return strings;
        } catch (Exception e) {
            if (LogX.isLoggable()) {
                LogX.e(TAG, e.toString());
            }
        }
        return null;
    }

    /*
     * 获得自己在UserInfo中的信息
     */
    final List<MeetingMembersEntity> getMyslefInfo() {
        // Returns a one-element list for the current user, used by the room-creation handler to
        // add the user to the new room's member table. A null nickname falls back to the login
        // name.
        int currentUserId = OperationUser.getOperationUserInstance(SnApp.getApplication()).getCurrentUserId();
        UserItem userInfo = OperationUser.getOperationUserInstance(SnApp.getApplication())
                .getUserDetailInfoByUID(currentUserId);
        String photoPath = userInfo.getLocalPhotoPath();//本地路径
        String downLoadPath = userInfo.getRemotePhotoPath();//远程下载路径
        String myName = userInfo.getNickName();
        if (myName == null) {
            myName = userInfo.getLoginName();
        }
        String jid = userInfo.getJid();
        MeetingMembersEntity me = new MeetingMembersEntity(myName, jid, photoPath, downLoadPath);
        List<MeetingMembersEntity> peopleClosedGroupchat = new ArrayList<MeetingMembersEntity>();
        peopleClosedGroupchat.add(me);
        return peopleClosedGroupchat;

    }

    /**
     * A row counts as not online when it is not an employee or its status is OFFLINE. For example,
     * 5 rows with 1 non-employee and 2 offline employees give 5 - 3 = 2.
     */
    private int getOnlineNumber() {// 获得在线联系人数量
        int unOnline = 0;
        for (int i = contactlist.size() - 1; i >= 0; i--) {

            if ((!contactlist.get(i).getIsEmployee())) {
                unOnline = unOnline + 1;
            } else if (contactlist.get(i).getOnline() == FriendsStatus.OnlineStatus.OFFLINE) {
                unOnline = unOnline + 1;
            }
        }
        return contactlist.size() - unOnline;
    }

    public static TranslateAnimation getTranAnimation() {
        return tranAnimation;
    }

    /**
     * 初始化
     */
    private void init() {
        // Looks up views and wires listeners. It must run before onCreate creates the adapters and
        // before onResume adds mDialogText to the window.
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        titleLayout = findViewById(R.id.contactstitle);

        mListView = (BounceListView) findViewById(R.id.contacts_listview);

        contactsListViewLayout = (LinearLayout) findViewById(R.id.contacts_listview_layout);
        contactsExpandableListViewLayout = (LinearLayout) findViewById(R.id.contacts_expandiblelistview_layout);
        mExpandableListView = (ExpandableListView) findViewById(R.id.contacts_expandiblelistview);

        indexBar = (SideBar) findViewById(R.id.sideBar);
        // Inflated without a parent; onResume adds it to the window as a floating letter popup,
        // and onPause removes it.
        mDialogText = (TextView) LayoutInflater.from(this).inflate(
                R.layout.list_position, null);
        noContacts = (TextView) findViewById(R.id.noContacts);

        mLogoIcon = (IconText) titleLayout.findViewById(R.id.logo_icon);
        mBackIcon = (IconText) titleLayout.findViewById(R.id.back_icon);
        mTitleText = (TextView) titleLayout.findViewById(R.id.title_text);
        mClassifyText = (TextView) titleLayout.findViewById(R.id.classify_text);
        mClassifyTextCount = (TextView) titleLayout.findViewById(R.id.classify_count);
        mClassifyLayout = titleLayout.findViewById(R.id.classify_layout);
        mCreateGroupIcon = (IconText) titleLayout.findViewById(R.id.create_icon);
        mSearchIcon = (IconText) titleLayout.findViewById(R.id.search_icon);
        mConfirmIcon = (IconText) findViewById(R.id.confirm_icon);

        mCreateGroupIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setClass(ContactsListActivity.this, ContactsGroupChatActivity.class);
                intent.putExtra("directlyCallContactsChatActivity", true);
                startActivity(intent);
            }
        });

        mSearchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchBar2.manualPopupShow(SearchBar2.SEARCHLISTID_ALL);
            }
        });

        mConfirmIcon.setOnClickListener(new ConfirmBtnClickListener());
        mCreateGroupIcon.setVisibility(View.VISIBLE);
        mSearchIcon.setVisibility(View.VISIBLE);

        //点击分组图标切换展开分组列表
        mClassifyLayout.setOnClickListener(new ContactsClassifyListener(this));
        // Double-tapping the title bar scrolls whichever list is visible back to the top.
        setTitleDoubleClickListener();

        View headView = LayoutInflater.from(this).inflate(R.layout.head, null);
        mSearchBar2 = (SearchBar2) findViewById(R.id.search_bar2);
        View searchTitle = mSearchBar2.findViewById(R.id.searchLayout);
        IconText searchCancelIcon = (IconText) searchTitle.findViewById(R.id.title_back);

        searchCancelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchBar2.manualPopupHide(SearchBar2.SEARCHLISTID_ALL);
            }
        });

        mSearchBar2.setSearchLocalListener(mySearchLocalListener);
        mSearchBar2.setSearchServerListener(mySearchServerListener);

        partOfHead = (ContactsListHeadPart) headView.findViewById(R.id.contacts_list_head_part);
        // Modes 2 and 10 use their own header mode; every other mode shares header mode 10.
        if (mMode == 2) {
            partOfHead.setMode(2);
        } else {
            partOfHead.setMode(10);
        }

        mAtHeadListView = (ListView) headView.findViewById(R.id.at_head);
        // Each list gets its own header view, inflated from the same layout.
        mListView.addHeaderView(headView);
        // A View can have only one parent, so the expandable list gets its own inflated header
        // with the same mode rule.
        View groupHeadView = LayoutInflater.from(this).inflate(R.layout.head, null);
        ((ContactsListHeadPart) groupHeadView.findViewById(R.id.contacts_list_head_part)).setMode(mMode == 2 ? 2 : 10);
        mExpandableListView.addHeaderView(groupHeadView);

        mBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactsListActivity.this.finish();
            }
        });
        mDialogText.setVisibility(View.INVISIBLE);

        mSelectedBar = (SelectedBar) findViewById(R.id.selected_bar);
        // The member list object is handed over by reference, so later removals done here only
        // need setMembers and refresh to redraw the bar.
        mSelectedBar.setMembers(members, mRoomJid);
        mSelectedBar.setMyClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SelectedBar.MySelectedViewHolder holder = (SelectedBar.MySelectedViewHolder) v.getTag();
                int pos = holder.pos;
                int len = holder.inline;
                if (LogX.isLoggable()) {
                    LogX.d("mSelectedBar", " ---- holder.pos = " + holder.pos + ", holder.len = "
                            + len + ", pos = " + pos);
                }
                // The holder position counts the bar's leading cells, so subtracting holder.inline
                // gives the index in members. For example, pos 5 with inline 2 removes members[3];
                // a result outside the list is ignored.
                pos -= len;
                if (pos < 0 || pos >= members.size()) {
                    return;
                }
                members.remove(pos);
                mSelectedBar.setMembers(members, mRoomJid);
                // Deselects the person in both this activity's map and the adapter's own map, so
                // the list row loses its check mark when notifyDataSetChanged runs.
                if (isSelected.get(holder.imView.id) != null) {
                    isSelected.put(holder.imView.id, false);
                }
                for (ContactsEntity item : contactlist) {
                    if (item.getJid().equals(holder.imView.id)) {
                        adapter.getIsSelected().put(item.getJid(), false);
                        break;
                    }
                }

                adapter.notifyDataSetChanged();
                mSelectedBar.refresh();

            }
        });
        // The selected bar's confirm button does what the title's confirm icon does.
        mSelectedBar.setMyClickListener(new SelectedBar.MyClickedListener() {
            @Override
            public void onConfirmClicked() {
                new ConfirmBtnClickListener().onClick(mSelectedBar);
            }

            @Override
            public void onItemClicked(int position) {
            }
        });
    }

    /**
     * 标记列表中已在会议室中的联系人
     *
     * @param peopleClosedGroupchat
     */
    final void isReadyInRoom(List<ContactsEntity> peopleClosedGroupchat) {
        // Sets the group-member flag on each given entity by whether its JID is in the room named
        // by mRoomJid. It does nothing for an empty list or an unknown room. The search-result
        // message runs it before the results replace contactlist.
        if (peopleClosedGroupchat == null || peopleClosedGroupchat.isEmpty()) {
            return;
        }
        MeetingData meetingData = MeetingData.getMeetingData(mRoomJid);
        if (meetingData == null || meetingData.getRoomJID() == null) {
            return;
        }
        List<MeetingMembersEntity> meetingMembers = meetingData.getMembersOfMeetingRoom(meetingData.getRoomJID());
        List<String> membersJID = new ArrayList<String>();
        for (MeetingMembersEntity person : meetingMembers) {
            membersJID.add(person.getJid());
        }

        for (ContactsEntity contacts : peopleClosedGroupchat) {
            if (membersJID.contains(contacts.getJid())) {
                contacts.setGroupMember(true);
                if (LogX.isLoggable()) {
                    LogX.d(TAG, "isReadyInRoom---true---jid-->" + contacts.getJid());
                }
            } else {
                contacts.setGroupMember(false);
                if (LogX.isLoggable()) {
                    LogX.d(TAG, "isReadyInRoom----false--jid-->" + contacts.getJid());
                }
            }
        }

    }

    /**
     * 发送一键点击联系人标签的广播
     */
    public static void oneClick() {
        // This activity's own receiver also listens for this action.
        Intent i = new Intent();
        i.setAction("com.mivaro.saas.snmessenger.intent.action.ONE_CLICK_CONTACTS_TAB");
        SnApp.getAppContext().sendBroadcast(i);
    }

    // 生成邀请成员加入讨论组的系统消息
    static String prepareSystemMsg(List<MeetingMembersEntity> members, String roomJid) {
        StringBuilder msg = new StringBuilder();
        msg.append("你邀请了");
        // 取得群主的JID
        MeetingData meetingData = MeetingData.getMeetingData(roomJid);
        if (meetingData != null) {
            String owerJid = meetingData.getOwnerJID();

            for (int i = 0; i < members.size(); i++) {
                if (!owerJid.equals(members.get(i).getJid())) {
                    if (msg.length() > 65) {
                        break;
                    }
                    msg.append(members.get(i).getName() + "、");
                }
            }
        }

        if (msg.length() > 65) {
            msg.deleteCharAt(msg.length() - 1);
            msg.append("...");
        } else {
            msg.deleteCharAt(msg.length() - 1);
        }

        msg.append("加入讨论组");
        if (LogX.isLoggable()) {
            LogX.d("SYSMSG", "prepareSystemMsg--->create Room-->members.size():"
                    + members.size());
            LogX.d("SYSMSG", "prepareSystemMsg--->msg:" + msg);
        }
        return msg.toString();
    }

    /**
     * 清空contactlist里面所有元素
     *
     * @param contactlist
     */
    final void recycle(
            List<ContactsEntity> contactlist) {
        // Clears in place, so any adapter holding the same list also sees it empty. Null is
        // ignored.
        if (contactlist != null) {
            contactlist.clear();
        }
    }

    /**
     * 刷新列表
     */
    final synchronized void refreshList(boolean d) {
        if (TextUtils.isEmpty(mSearchBar2.getSearchText())) {
            // 表示不是搜索状态
            try {
                if (LogX.isLoggable()) {
                    LogX.d("正在====ContactsList====0");
                }
                getContactList();

                if (d) {
                    setContactsText(false, getContcatsOnlineAndAll());
                }

                isVisibility = true;
                if (mMode != 10) {
                    removeExistedMembersToContacts();
                }
                if (adapter == null) {
                    adapter = new ContactsAdapter(this, contactlist,
                            isVisibility, mMode);
                    mListView.setAdapter(adapter);
                    indexBar.setListView(mListView);
                }

                adapter.notifyDataSetChanged();


                mSelectedBar.refresh();

                // Remembers the list size after this refresh; getContactList logs it on the next
                // run.
                lengthold = contactlist.size();
            } catch (Exception e) {
                if (LogX.isLoggable()) {
                    LogX.d("Exception = = = ");
                }
            }
        }
    }

    /**
     * 从联系人列表中移除已提醒过的人
     *
     * @param idList
     */
    private void removeAlreadyNotifyPeople(List<String> idList) {
        // Keeps only rows whose JID is not in idList, comparing every row against every ID. The
        // new list then replaces contactlist and is pushed to the adapter.
        ArrayList<ContactsEntity> templist = new ArrayList<ContactsEntity>();
        for (int i = 0; i < contactlist.size(); i++) {
            boolean find = false;
            for (int j = 0; j < idList.size(); j++) {
                if (TextUtils.equals(contactlist.get(i).getJid(), idList.get(j))) {
                    find = true;
                    break;
                }

            }
            if (!find) {
                templist.add(contactlist.get(i));
            }
            if (LogX.isLoggable()) {
                LogX.d(TAG, "removeExistedMembersToContacts---add");
            }
        }
        if (LogX.isLoggable()) {
            LogX.d("TAG", "removeExistedMembersToContacts---templist:" + templist.size());
        }

        recycle(contactlist);
        contactlist = templist;
        adapter.updateList(contactlist);
    }

    /**
     * 从联系人中删除已存在的群成员
     */
    final void removeExistedMembersToContacts() {
        // 先从contactlist移除BEAN_JID_NODE联系人
        for (int i = 0; i < contactlist.size(); i++) {
            // Rows whose JID node equals SpecialContacts.BEAN_JID_NODE are dropped first, in every
            // picker mode.
            if (TextUtils.equals(StringUtils.parseName(contactlist.get(i).getJid()), SpecialContacts.BEAN_JID_NODE)) {
                contactlist.remove(i);
            }
        }
        // Mode 0 also hides the friend passed in the JID extra.
        if (mMode == 0) {
            for (int i = 0; i < contactlist.size(); i++) {
                if (contactlist.get(i).getJid().equals(fJid)) {
                    contactlist.remove(i);
                }
            }
        } else if (mMode == 1) {
            OperationMembers.getOperationMembersInstance(ContactsListActivity.this);

            // Mode 1 checks the rows against the current members of the room in mRoomJid.
            List<MeetingMembersEntity> allMembers = OperationMembers.getAllMembers(mRoomJid);

            // Without the meeting-info flag, rows already in the room are dropped into a new list
            // that replaces contactlist.
            if (!isFromMeetingInfo) {
                ArrayList<ContactsEntity> templist = new ArrayList<ContactsEntity>();

                for (int i = 0; i < contactlist.size(); i++) {
                    boolean find = false;
                    for (int j = 0; j < allMembers.size(); j++) {
                        if (contactlist.get(i).getJid().equals(allMembers.get(j).getJid())) {
                            find = true;
                            break;
                        }

                    }
                    if (!find) {
                        templist.add(contactlist.get(i));
                    }
                    if (LogX.isLoggable()) {
                        LogX.d(TAG, "removeExistedMembersToContacts---add");
                    }
                }
                if (LogX.isLoggable()) {
                    LogX.d("TAG", "removeExistedMembersToContacts---templist:" + templist.size());
                }

                recycle(contactlist);
                contactlist = templist;
                adapter.updateList(contactlist);
            } else {
                List<String> memeberJids = new ArrayList<String>();
                for (MeetingMembersEntity membersEntity : allMembers) {
                    memeberJids.add(membersEntity.getJid());
                }
                // 只保留不在群中的员工
                Iterator<ContactsEntity> it = contactlist.iterator();
                // With the meeting-info flag, only employees who are not yet in the room stay.
                // Anyone already in the room, and any non-employee, is removed in place.
                while (it.hasNext()) {
                    ContactsEntity entity = it.next();
                    if (!memeberJids.contains(entity.getJid()) && entity.getIsEmployee()) {
                        continue;
                    }
                    LogX.d(TAG, "removeExistedMembersToContacts---remove from contactlist--->" + entity.getName());
                    it.remove();
                }
                LogX.d(TAG, "removeExistedMembersToContacts---after remove memebers---size--->" + contactlist.size());
                // Keeps a separate snapshot of what remains after filtering.
                tempContactList.clear();
                for (ContactsEntity entity : contactlist) {
                    tempContactList.add(entity);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Allows one action per 500 ms, measured from the last accepted action, because a refused call
     * does not move the timestamp. For example, calls at 1000, 1300 and 1600 ms return true,
     * false, true.
     */
    final synchronized boolean requestFingerAction() {
        long now = SystemClock.elapsedRealtime();
        if (now - mFingerActionTime < 500) {
            return false;
        }
        mFingerActionTime = now;
        return true;
    }

    /**
     * The count is shown only in the all-contacts view; the grouped view passes null and hides it.
     */
    final void setContactsText(boolean isClassifyMode, String count) {
        if (!isClassifyMode) {
            mClassifyText.setText(R.string.all_contacts);
            mClassifyTextCount.setVisibility(View.VISIBLE);
        } else {
            mClassifyText.setText(R.string.grouping_contacts);
            mClassifyTextCount.setVisibility(View.GONE);
        }
        mClassifyTextCount.setText(count);
    }

    /**
     * 双击TitleBar切换在第一个联系人位置顶部显示
     */
    private void setTitleDoubleClickListener() {
        // An ACTION_UP within 500 ms of the previous recorded up counts as a double tap and
        // scrolls the visible list to its top. The double tap returns before lastClickTime is
        // updated, so the next tap is still timed from the first one. Every event is consumed.
        titleLayout.setOnTouchListener(new View.OnTouchListener() {
            private long lastClickTime = 0;
            private static final int DOUBLE_TIME = 500;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        if (System.currentTimeMillis() - lastClickTime < DOUBLE_TIME) {
                            if (contactsListViewLayout.getVisibility() == View.VISIBLE) {
                                mListView.setSelection(0);
                            } else {
                                mExpandableListView.setSelection(0);
                            }

                            return true;
                        }
                        lastClickTime = System.currentTimeMillis();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Static, so the flag is shared by every instance of this activity. Each picker sets it from
     * its own intent extra in onCreate, and onResume in modes 10 and 2 clears it.
     */
    static boolean isFromMeetingInfo = false;

    /**
     * The animation is static, so it is shared by all instances; the confirm listener cancels it
     * when it hides the delete button.
     */
    public static void setTranAnimation(TranslateAnimation tranAnimation) {
        ContactsListActivity.tranAnimation = tranAnimation;
    }

    static TranslateAnimation tranAnimation = null;


    /**
     * 设置状态栏透明度，4.4以上才有效.
     *
     * @param show true透明
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean show) {
        Window window = getWindow();
        WindowManager.LayoutParams winParams = window.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (show) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        window.setAttributes(winParams);
    }

    private void showLogo(boolean b) {
        // The logo and the back icon are never shown together.
        mLogoIcon.setVisibility(b ? View.VISIBLE : View.GONE);
        mBackIcon.setVisibility(b ? View.GONE : View.VISIBLE);
    }

    /**
     * @param contactList 分组信息的集合
     */
    final void sortGroups(List<ContactGroupInfo> contactList) {

        // 按字典排序
        final ComparatorGroups comparator = new ComparatorGroups();
        LogX.d("Compare", "length--->" + contactList.size());
        for (ContactGroupInfo item : contactList) {
            LogX.d("Compare", "---sortGroups---sortKey--->" + item.getGroupNameSortKey());
        }
        Collections.sort(contactList, comparator);

    }

    // 由好友数组生成联系人列表并按字母排序
    protected void contactsList(FriendItem[] friendItems) {

        // Rebuilds contactlist from friends. Mode 3005 leaves out the current user, and modes 2
        // and 0 leave out non-employees. Each row also gets its online status.
        recycle(contactlist);
        int length = friendItems != null ? friendItems.length : 0;
        String currentUserJid = UserUtils.currentUserJID();
        for (int i = 0; i < length; i++) {
            FriendItem unknownFriend = friendItems[i];
            String friendJid = unknownFriend.getFriendJID();
            if (mMode == 3005 && currentUserJid.equals(friendJid)) {
                continue;
            }
            // 模式2和模式0下跳过非员工
            if (!unknownFriend.isEmployee() && (mMode == 2 || mMode == 0)) {
                continue;
            }
            ContactsEntity item = new ContactsEntity(unknownFriend);
            // The mark is tied to the array index, so if the last friend is skipped by the filters
            // above, no row gets it.
            if (i == length - 1) {
                item.setBottom(false);
            }
            item.setOnline(FriendsStatus.isOnlineWithPlatform(friendJid));

            contactlist.add(item);
        }
        ComparatorUser cmpt = new ComparatorUser();
        Collections.sort(contactlist, cmpt);
    }

    public boolean getIsSelected(String JID) {

        // A JID that was never recorded reads as not selected.
        return isSelected.get(JID) == null ? false : isSelected.get(JID);

    }

    /**
     * Order matters here. The extras, including the static meeting-info flag and the mode, are
     * read before init, because init uses mMode to set up the headers. The adapters are bound to
     * the list instances before the asynchronous load starts. Picker modes then set the title and
     * filter the list, and the database observer and the status and one-click receivers are
     * registered last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (LogX.isLoggable()) {
            LogX.d(TAG, "onCreate-----------------begin");
            interval = System.currentTimeMillis();
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts_list);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        if (getIntent().getStringExtra("com.mivaro.saas.snmessenger.intent.extra.FROM") != null) {
            mFrom = getIntent().getStringExtra("com.mivaro.saas.snmessenger.intent.extra.FROM");
        } else {
            mFrom = "";
        }

        // Written to a static field, so it is shared by every instance of this activity.
        isFromMeetingInfo = getIntent().getBooleanExtra("extra_from_meetinginfo", false);
        LogX.d("mFrom==========", mFrom);
        mMode = this.getIntent().getIntExtra("com.mivaro.saas.snmessenger.intent.extra.MODE",
                10);
        init();// 初始化列表
        // 初始化isVisibility和isSelected
        isVisibility = true;
        fJid = this.getIntent().getStringExtra("com.mivaro.saas.extra.JID");
        mRoomJid = this.getIntent().getStringExtra("com.mivaro.saas.extra.ROOM_ID");

        // The adapter keeps this exact contactlist instance, which is why contactsList refills it
        // in place.
        adapter = new ContactsAdapter(this, contactlist, isVisibility, mMode); // 普通
        mListView.setAdapter(adapter);

        exAdapter = new ContactGroupExpandableAdapter(this, this.contactGroups, this.contactGroupMembers);
        mExpandableListView.setAdapter(exAdapter);
        // 异步加载数据
        new MyAsyncTask(this).runAll();
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        if (mMode != 10) {

            // 在添加成员情况下，状态栏用自定义颜色
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // In picker modes on KitKat and later, the status bar is made translucent and
                // tinted, and the tab layout is padded by the status bar's height so its content
                // starts below the bar.
                View statusTopMenu = findViewById(R.id.tab_layout);

                setTranslucentStatus(true);
                SystemBarTintManager tintManager = new SystemBarTintManager(this);
                tintManager.setStatusBarTintEnabled(true);
                tintManager.setStatusBarTintResource(R.color.theme_green);

                statusTopMenu.setPadding(0, tintManager.getConfig().getStatusBarHeight(), 0, 0);

            }

            mTitleText.setVisibility(View.VISIBLE);
            mClassifyLayout.setVisibility(View.GONE);
            Intent intent = getIntent();
            boolean needNotifySome = intent.getBooleanExtra("com.mivaro.saas.snmessenger.intent.extra.NEED_NOTIFY_SOME", false);

            // The CUSTOM_TITLE extra, or add_member, is only the default. Modes 3, 4, 2 and 3005
            // override it, and NEED_NOTIFY_SOME overrides it again further down.
            int titleText = intent.getIntExtra("com.mivaro.saas.snmessenger.intent.extra.CUSTOM_TITLE", R.string.add_member);
            mTitleText.setText(titleText);
            if (3 == mMode) {
                mTitleText.setText(R.string.create_vcard);
            } else if (4 == mMode) {
                mTitleText.setText(R.string.transfer_authority);
            } else if (2 == mMode) {
                mTitleText.setText(R.string.init_chat);
            } else if (3005 == mMode) {
                mTitleText.setText(R.string.notifysome);
            }

            mCreateGroupIcon.setVisibility(View.GONE);
            mSearchIcon.setVisibility(View.VISIBLE);
            // The first test is always true inside this branch, so the meeting-info flag alone
            // hides the confirm icon.
            if (mMode != 10 && isFromMeetingInfo) {
                mConfirmIcon.setVisibility(View.GONE);
            } else {
                mConfirmIcon.setVisibility(View.VISIBLE);
            }

            mTitleText.setCompoundDrawables(null, null, null, null);
            removeExistedMembersToContacts();
            // 初始时所有联系人都未选中
            for (int i = 0; i < contactlist.size(); i++) {
                // Every listed contact starts out unselected.
                isSelected.put(contactlist.get(i).getJid(), false);
            }

            if (needNotifySome) {
                mTitleText.setText(R.string.notifysome);
                // In mode 3 with NEED_NOTIFY_SOME, people whose JIDs came in the NOTIFY_JID extra
                // are taken off the list.
                if (mMode == 3) {

                    ArrayList<String> idList = getIntent().getStringArrayListExtra("com.mivaro.saas.snmessenger.intent.extra.NOTIFY_JID");
                    if (idList != null) {
                        removeAlreadyNotifyPeople(idList);
                    }
                }

            }


        } else {
            mClassifyLayout.setVisibility(View.VISIBLE);
            mTitleText.setVisibility(View.GONE);
        }
        // ExpandiableListView - HeadView
        if (mMode == 10 || mMode == 2) {
            // Header part shown only in modes 10 and 2.
            partOfHead.setVisibility(View.VISIBLE);
        } else {
            partOfHead.setVisibility(View.GONE);
        }
        indexBar.setListView(mListView);

        mListView.setOnItemClickListener(new ListViewItemClick(this));
        mListView.setOnItemLongClickListener(new ListViewItemLongClick(this));
        mListView.setOnTouchListener(new ListViewTouch(this));

        // With descendants included, a change anywhere under the Friends URI posts to
        // dbChangeHandler, which refreshes the list.
        dbContentObserver = new DBContentObserver(dbChangeHandler);
        this.getContentResolver().registerContentObserver(SNLocalIMDatabaseConfig.Friends.CONTENT_URI, true, dbContentObserver);

        //注册好友状态改变广播和一键点击广播
        IntentFilter filter = new IntentFilter();
        // Status-change broadcasts and the one-click broadcast sent by oneClick both go to
        // mReceiver.
        filter.addAction("com.mivaro.saas.snmessenger.intent.action.FRIENDS_STATUS_CHANGED");
        filter.addAction("com.mivaro.saas.snmessenger.intent.action.ONE_CLICK_CONTACTS_TAB");
        registerReceiver(mReceiver, filter);

        // Modes 4 and 1 list room members, so no status refresh is requested for them.
        if (mMode != 4 && mMode != 1) {
            FriendsStatus.broadcastRefreshUI(null);
        }
        setContactsText(false, getContcatsOnlineAndAll());

        if (LogX.isLoggable()) {
            interval = System.currentTimeMillis() - interval;
            LogX.d(TAG, "onCreate-----------------end-->" + interval);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters exactly what onCreate registered, so no callback reaches a destroyed
        // activity.
        if (LogX.isLoggable()) {
            LogX.d(TAG, "----onDestroy--------");
        }
        this.getContentResolver().unregisterContentObserver(dbContentObserver);
        unregisterReceiver(mReceiver);

        recycle(tempContactList);

        super.onDestroy();

    }

    /**
     * 返回键：普通模式下将程序转入后台，其他模式关闭此Activity；菜单键切换退出菜单
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (mMode == 10) {
                    if (LogX.isLoggable()) {
                        LogX.d("BACK2===", keyCode + "===false");
                    }
                    IMSystem.runAppInBackground(this);
                    return true;
                } else {
                    finish();
                    return true;
                }

            case KeyEvent.KEYCODE_MENU:
                // 自定义显示菜单

                ExitMenu.toggle(this);
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Undoes the addView done in onResume so the overlay does not outlive the visible
        // activity.
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.removeView(mDialogText);
        super.onPause();

    }

    @Override
    protected void onResume() {
        // The meeting-info flag is cleared for modes 10 and 2. The letter popup is added as a
        // window that takes no touch or focus, and a failure to add it is only logged. The
        // selected bar, logo and list contents then depend on the mode.
        super.onResume();

        if (mMode == 10 || mMode == 2) {
            isFromMeetingInfo = false;
        }
        if (LogX.isLoggable()) {
            LogX.d(TAG, "onResume-----------------begin");
            LogX.d(TAG, "mode:" + mMode);
            LogX.d(TAG, "isFromMeetingInfo = " + isFromMeetingInfo);
            interval = System.currentTimeMillis();
        }

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        try {
            windowManager.addView(mDialogText, lp);
            indexBar.setTextView(mDialogText);
        } catch (Exception e) {
            LogX.e(TAG, e.toString());
        }

        // Multi-select modes, such as 0, 1, 2 and 3005, show the selected bar and the back icon.
        if (mMode != 10 && mMode != 3 && mMode != 4) {
            // 支持多选，显示已选栏
            mSelectedBar.setVisibility(View.VISIBLE);
            showLogo(false);
        } else if (mMode == 3) {
            mSelectedBar.setVisibility(View.GONE);
            showLogo(true);
        } else if (mMode == 4) {
            mSelectedBar.setVisibility(View.GONE);
            showLogo(false);
            // Mode 4 rebuilds the list from the room members each time the activity resumes.
            List<MeetingMembersEntity> members = null;
            if (mRoomJid != null) {
                // 如果是群组聊天室模式
                members = OperationMembers.getAllMembers(mRoomJid);
            }
            contactsList(members);
            adapter.updateList(contactlist);
        } else {

            mSelectedBar.setVisibility(View.GONE);
            showLogo(true);
            LogX.d(TAG, "========contactlist:" + contactlist.size());

            // Mode 10 refreshes without touching the count label.
            refreshList(false);

            adapter.updateList(contactlist);

        }

        if (LogX.isLoggable()) {
            interval = System.currentTimeMillis() - interval;
            LogX.d(TAG, "onResume-----------------end--->" + interval);
        }
    }

    /**
     * 1 switches to the alphabetical view and refreshes it with the count label. 2 switches to the
     * grouped view, shows the cached groups at once, and starts a server group fetch that is given
     * dbChangeHandler. Any other value does nothing.
     */
    public void titleToggleButton(int switchId) {
        if (switchId == 1) {
            indexBar.setVisibility(View.VISIBLE);
            contactsListViewLayout.setVisibility(View.VISIBLE);
            contactsExpandableListViewLayout.setVisibility(View.GONE);
            refreshList(true);
        } else if (switchId == 2) {
            indexBar.setVisibility(View.GONE);
            contactsListViewLayout.setVisibility(View.GONE);
            contactsExpandableListViewLayout.setVisibility(View.VISIBLE);
            exAdapter.updateList(this.contactGroups, this.contactGroupMembers);
            new GetGroupIDFromServer(this, dbChangeHandler).start();
            setContactsText(true, null);
        }
    }


    /**
     * Holds the activity through a WeakReference and drops every message once the activity has
     * been collected. Each case reads and writes the activity's shared lists on the main thread.
     */
    static class ActivityHandler extends Handler {
        final ContactsListActivity outer;
        protected final WeakReference<ContactsListActivity> mActivity;
        
        ActivityHandler(ContactsListActivity act) {
            this.outer = act;
            mActivity = new WeakReference<ContactsListActivity>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ContactsListActivity activity = mActivity.get();
            if (null == activity) {
                return;
            }
            switch (msg.what) {
                case 2010:
                    // Search results: the progress dialog is closed, the results are checked for
                    // room membership, and they replace contactlist's contents in place.
                    activity.mDialog.dismiss();
                    @SuppressWarnings("unchecked")
                    List<ContactsEntity> result = (List<ContactsEntity>)msg.obj;
                    if (result != null) {
                        // 判断是否选择了已经在讨论组成员
                        activity.isReadyInRoom(result);
                        activity.recycle(activity.contactlist);
                        for (ContactsEntity contactsEntity : result) {
                            activity.contactlist.add(contactsEntity);
                        }

                        // In mode 4, only results that are members of the room stay in the list.
                        if (activity.mMode == 4) {
                            List<MeetingMembersEntity> allMemebers = null;
                            if (activity.mRoomJid != null) {
                                allMemebers = OperationMembers.getAllMembers(activity.mRoomJid);
                            }
                            if (allMemebers != null && allMemebers.size() != 0) {
                                List<String> allmemberJids = new ArrayList<String>();
                                for (MeetingMembersEntity meetingMembersEntity : allMemebers) {
                                    allmemberJids.add(meetingMembersEntity.getJid());
                                }
                                Iterator<ContactsEntity> it = activity.contactlist.iterator();
                                while (it.hasNext()) {
                                    ContactsEntity infosComparatorEntity = it.next();
                                    if (!allmemberJids.contains(infosComparatorEntity.getJid())) {
                                        it.remove();
                                    }
                                }
                            }

                            if (LogX.isLoggable()) {
                                LogX.d("ContactsListActivity", "ActivityHandler ---after search ---size--->" + activity.contactlist.size());
                            }
                        }

                        // The empty hint is shown when no rows are left.
                        if (activity.contactlist != null && !activity.contactlist.isEmpty()) {
                            activity.noContacts.setVisibility(View.GONE);
                        } else {
                            activity.noContacts.setVisibility(View.VISIBLE);
                        }
                        activity.adapter.notifyDataSetChanged();
                    }
                    break;

                case DBContentObserver.DB_HAS_CHANGED:
                    // The list is refreshed either way; the count label is refreshed only when the
                    // classify text is not "分组".
                    if (outer.mClassifyText.getText().equals("分组")) {// 分组列表
                        activity.refreshList(false);
                        
                    } else { // 字母列表
                        activity.refreshList(true);
                    }
                    if (LogX.isLoggable()) {
                        LogX.d("ContactsListActivity", "ActivityHandler------refresh list---");
                    }
                    break;

                /*
                 * 监控成员状态变更
                 */
                case ONLINE_OFFLINE_STATUS_CHANGE: {
                    if (LogX.isLoggable()) {
                        LogX.d("ContactsListActivity", "ActivityHandler-----member status changed---");
                    }
                    // The first group is taken to be the online group, which matches the
                    // GET_CONTACT_GROUP_LIST_SUCCESS case putting "当前在线" at index 0 when it
                    // exists. Status changes of the current user are ignored.
                    ContactsEntity user = (ContactsEntity) msg.obj;
                    //TODO 分组第一组为在线联系人
                    if (activity.contactGroups.isEmpty()) {
                        break;
                    }
                    ContactGroupInfo contactGroupInfo = activity.contactGroups.get(0);
                    String jid = user.getJid();
                    String currentJid = UserUtils.currentUserJID();
                    if (TextUtils.equals(user.getJid(), currentJid)) {
                        if (LogX.isLoggable()) {
                            Log.e("ContactsListActivity", "当前用户的状态变化，忽略");
                        }
                    } else {
                        if (activity.mOnlineContactMembers != null) {
                            List<String> onlineJids = contactGroupInfo.getMemberJids();
                            // Going offline removes the JID from the group's JID list and the
                            // online map, then sets the group's online count to the new size. A
                            // JID that is already absent ends the case with no redraw.
                            if (user.getOnline() == FriendsStatus.OnlineStatus.OFFLINE) {
                                if (LogX.isLoggable()) {
                                    LogX.d("ContactsListActivity", "remove offline member's jid--->" + jid + "---name--->" + user.getName());
                                }
                                if (!onlineJids.contains(jid)) {
                                    break;
                                }
                                onlineJids.remove(jid);
                                activity.mOnlineContactMembers.remove(jid);
                                contactGroupInfo.setmGroupOnline(onlineJids.size());
                            } else {
                                if (LogX.isLoggable()) {
                                    LogX.d("ContactsListActivity", "add online member's jid--->" + jid + "---name--->" + user.getName());
                                }
                                // Coming online adds the entity and re-sorts the group's members.
                                // A JID that is already present ends the case with no redraw.
                                if (onlineJids.contains(jid)) {
                                    break;
                                }
                                activity.mOnlineContactMembers.put(jid, user);
                                onlineJids.add(jid);
                                ContactGroupUtil.sortContactGroupMembers(contactGroupInfo, activity.mOnlineContactMembers, null);
                                contactGroupInfo.setmGroupOnline(onlineJids.size());
                            }

                            // 更新联系人的状态
                            for (Map.Entry<String, HashMap<String, ContactsEntity>> contactGroupMemberEntry : activity.contactGroupMembers.entrySet()) {
                                // The online map is skipped because its entries were just edited
                                // above; every other group's copy of this person gets the new
                                // status.
                                if (TextUtils.equals(contactGroupMemberEntry.getKey(), "ONLINE")) {
                                    continue;
                                }
                                HashMap<String, ContactsEntity> contactsListInfosMap = contactGroupMemberEntry.getValue();
                                for (Map.Entry<String, ContactsEntity> member : contactsListInfosMap.entrySet()) {
                                    ContactsEntity infosComparatorEntity = member.getValue();
                                    if (TextUtils.equals(infosComparatorEntity.getJid(), jid)) {
                                        infosComparatorEntity.setOnline(user.getOnline());
                                    }
                                }
                            }
                            activity.exAdapter.updateList(activity.contactGroups, activity.contactGroupMembers);
                        }
                    }
                }
                break;

                /*联系人分组列表获取成功*/
                case GET_CONTACT_GROUP_LIST_SUCCESS: {
                    if (LogX.isLoggable()) {
                        LogX.d("ContactsListActivity", "ActivityHandler-----get contact group list success---");
                    }
                    // Rebuilds the groups, takes out "常用联系人" and "当前在线", sorts the rest, then
                    // inserts the common group and after it the online group at index 0. The order
                    // becomes online, common, then the sorted groups. For example, [B, 当前在线, A,
                    // 常用联系人] becomes [当前在线, 常用联系人, A, B].
                    activity.getContactGroupItemList();

                    if (activity.contactGroupMembers != null && activity.contactGroups != null && !activity.contactGroups.isEmpty()
                            && !activity.contactGroupMembers.isEmpty()) {
                        ContactGroupInfo friendsGroup = null;
                        ContactGroupInfo onlineGroup = null;
                        for (ContactGroupInfo contactGroup : activity.contactGroups) {
                            if (contactGroup.getGroupName().equals("常用联系人")) {
                                friendsGroup = contactGroup;
                            }
                            if (contactGroup.getGroupName().equals("当前在线")) {
                                onlineGroup = contactGroup;
                            }
                        }
                        if (friendsGroup != null) {
                            activity.contactGroups.remove(friendsGroup);
                        }
                        if (onlineGroup != null) {
                            activity.contactGroups.remove(onlineGroup);
                        }
                        if (LogX.isLoggable()) {
                            LogX.d("Compare", "ActivityHandler-----sortGroups---");
                        }
                        activity.sortGroups(activity.contactGroups);

                        if (onlineGroup != null && TextUtils.equals(onlineGroup.getGroupName(), "当前在线")) {
                            // The online group's members are found under the "ONLINE" key, taken
                            // from the map getContactGroupItemList computed.
                            activity.contactGroupMembers.put("ONLINE", activity.mOnlineContactMembers);
                        } else {
                            if (LogX.isLoggable()) {
                                LogX.w("ContactsListActivity", "ActivityHandler-----获取 当前在线 联系人分组 失败!---");
                            }
                        }
                        if (friendsGroup != null) {
                            activity.contactGroups.add(0, friendsGroup);
                        }

                        // 当前在线放在最前面
                        if (onlineGroup != null) {
                            activity.contactGroups.add(0, onlineGroup);
                        }

                        // Reuses the adapter when it exists, so the view keeps its state;
                        // otherwise it binds a new one.
                        if (activity.exAdapter != null) {
                            activity.exAdapter.updateList(activity.contactGroups, activity.contactGroupMembers);
                        } else {
                            activity.exAdapter = new ContactGroupExpandableAdapter(activity, activity.contactGroups, activity.contactGroupMembers);
                            activity.mExpandableListView.setAdapter(activity.exAdapter);
                        }
                    }
                    break;
                }

                /*创建讨论组成功*/
                case MeettingUtils.CREATE_ROOM_SUCCESS:
                    if (LogX.isLoggable()) {
                        LogX.d("ContactsListActivity", "ActivityHandler-----create room success---");
                    }
                    // msg.obj is the new room's JID. When the room is known locally, the current
                    // user is first written to its member table.
                    activity.mRoomJid = (String) msg.obj;
                    MeetingData meetingData = MeetingData.getMeetingData(activity.mRoomJid);
                    // 判断会议是否存在于 数据库中
                    if (meetingData != null) {
                        String roomJID = meetingData.getRoomJID();
                        List<MeetingMembersEntity> listmyInfo = activity.getMyslefInfo();
                        OperationMembers.getOperationMembersInstance(SnApp.getAppContext())
                                .addSomeMembers(roomJID, listmyInfo);
                    }
                    // The invitation list is the JID-extra friend, if found, followed by every
                    // picked person. Results come back to this handler as ADD_MEMEBERS_SUCCESS or
                    // ADD_MEMEBERS_FAIL.
                    List<MeetingMembersEntity> members = new ArrayList<MeetingMembersEntity>();
                    activity.addSelfAndFriend(members);
                    members.addAll(activity.members);
                    MemberUtil.addNewMemebers(activity.mRoomJid, members, this);
                    break;

                // Closes the progress dialog shown by the confirm listener and reports the
                // failure.
                case MemberUtil.ADD_MEMEBERS_FAIL:
                    if (LogX.isLoggable()) {
                        LogX.d("ContactsListActivity", "ActivityHandler-----create room failure---");
                    }
                    activity.mDialog.dismiss();
                    Toast.makeText(activity,"邀请讨论组成员失败！",Toast.LENGTH_SHORT).show();
                    break;

                /*邀请成员成功*/
                case MemberUtil.ADD_MEMEBERS_SUCCESS:
                    if (LogX.isLoggable()) {
                        LogX.d("ContactsListActivity", "ActivityHandler-----add member success---");
                    }
                    // With the meeting-info flag, or in a mode other than 0, 2 and 3 with no
                    // forward bundle, the activity just closes. Otherwise it opens the room's
                    // session with the invitation notice and any forwarded message. If the room is
                    // not found locally, SessionActivity is started with no extras.
                    Bundle bundle = activity.getIntent().getBundleExtra("com.mivaro.saas.snmessenger.intent.extra.FWD_MSG");
                    Intent intent = new Intent();
                    if (LogX.isLoggable()) {
                        LogX.d("ContactsListActivity", "mMode ===============" + activity.mMode + "--isFromMeetingInfo->" + ContactsListActivity.isFromMeetingInfo);
                    }
                    if (ContactsListActivity.isFromMeetingInfo) {
                        activity.mDialog.dismiss();
                        activity.finish();
                        break;
                    }
                    if (activity.mMode != 0
                            && 2 != activity.mMode
                            && 3 != activity.mMode
                            && bundle == null) {
                        activity.mDialog.dismiss();
                        activity.finish();
                        break;
                    }
                    intent.setClass(activity, SessionActivity.class);
                    activity.mRoomJid = (String) msg.obj;

                    MeetingData meeting = MeetingData.getMeetingData(activity.mRoomJid);
                    if (meeting != null) {
                        String id = MessageData.lookupSessionId(meeting.getRoomJID());
                        intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_NAME", meeting.getNameOfMeetingRoom());
                        intent.putExtra("com.mivaro.saas.extra.ROOM_ID", meeting.getRoomJID());
                        intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_ID", id);
                        intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.SYSTEM_MESSAGE", ContactsListActivity.prepareSystemMsg(activity.members, meeting.getRoomJID()));
                        // 转发消息
                        intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FWD_MSG", bundle);
                        intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.S_FROM_CONTACTLISTACTIVITY ", true);
                    }
                    
                    activity.mDialog.dismiss();
                    activity.startActivity(intent);
                    activity.finish();
                    break;

                // Closes the progress dialog and reports that the room could not be created.
                case MeettingUtils.CREATE_ROOM_FAIL:
                    if (LogX.isLoggable()) {
                        LogX.d("ContactsListActivity", "ActivityHandler-----create room failure---");
                    }
                    activity.mDialog.dismiss();
                    Toast.makeText(activity,"讨论组创建失败",Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }
        }
    }

    // 联系人A-Z排序
    static class ComparatorUser implements Comparator<ContactsEntity> {

        /**
         * Orders rows by section letter only. "#" is compared as "_", which sorts after the
         * uppercase letters A to Z and before lowercase letters. For example, "#" against "Z"
         * compares "_" with "Z" and gives a positive result.
         */
        public int compare(ContactsEntity o1, ContactsEntity o2) {
            String cha1 = o1.getLetter();
            String cha2 = o2.getLetter();
            if (cha1.equals("#")) {
                cha1 = "_";
            }
            if (cha2.equals("#")) {
                cha2 = "_";
            }
            return cha1.compareTo(cha2);
        }

    }

    // 联系人分组排序类
    static class ComparatorGroups implements Comparator<ContactGroupInfo> {
        public int compare(ContactGroupInfo o1, ContactGroupInfo o2) {

        	// If either sort key is empty, the result is -1 whichever side is empty. Otherwise
        	// both keys are lowercased and compared byte by byte over the length of the shorter
        	// original key, and the first differing byte decides. When one key is a prefix of the
        	// other, the shorter key sorts first. For example, "abc" against "abd" gives -1 at the
        	// third byte, and "ab" against "abc" gives -1 from the length step.
        	int signal = -1;
        	int result=0;
        	LogX.d("Compare", "---compareTo---begin---");
        	//1信息空检查
        	if (TextUtils.isEmpty(o1.getGroupNameSortKey()) || TextUtils.isEmpty(o2.getGroupNameSortKey())) {
        		LogX.d("Compare", "---compareTo---SortKey is empty---");
        		return signal;
        	}
        	//2长度比较
        	int i=0;
        	int l1=o1.getGroupNameSortKey().length();
        	int l2=o2.getGroupNameSortKey().length();
        	if (l1<l2) {
        		i=l1;
        		result=-1;
        	}else if (l1>l2) {
        		i=l2;
        		result=1;
        	}else {
        		i=l1;
        	}
        	//3循环比较
        	String c1=o1.getGroupNameSortKey().toLowerCase();
        	String c2=o2.getGroupNameSortKey().toLowerCase();
        	// getBytes uses the platform's default charset, so multi-byte characters are compared
        	// byte by byte, not character by character.
        	byte[] b1 = c1.getBytes();
        	byte[] b2 = c2.getBytes();
        	LogX.d("Compare", "---compareTo---sortKey1---"+o1.getGroupNameSortKey());
        	LogX.d("Compare", "---compareTo---sortKey2---"+o2.getGroupNameSortKey());
        	for (int j = 0; j < i; j++) {
        		byte d1=b1[j];
        		byte d2=b2[j];
        		LogX.d("Compare", "---compareTo---ascii---"+d1);
        		LogX.d("Compare", "---compareTo---ascii---"+d2);
        		if (d1>d2) {
        			return 1;
        		}else if(d1<d2){
        			return -1;
        		}
			}

        	LogX.d("Compare", "---compareTo---end---");
        	return result;
        }
    }

    // 讨论组创建按钮监听器
    class ConfirmBtnClickListener implements View.OnClickListener {
        final ContactsListActivity activity;
        
        ConfirmBtnClickListener() {
            this.activity = ContactsListActivity.this;
        }

        /**
         * Confirm handler shared by the title icon and the selected bar. It first hides any
         * visible delete button and cancels its animation. A forward bundle takes the first
         * branch, mode 3005 returns the picks to the caller, and other modes create a room or
         * invite into one. Room creation and invitation show a progress dialog that the handler
         * later dismisses.
         */
        @Override
        public void onClick(View v) {
        	
        	if(this.activity.delbutton!=null){
        		this.activity.delbutton.setVisibility(View.GONE);
        		this.activity.delbutton = null;
        		if(ContactsListActivity.tranAnimation!=null)
        			ContactsListActivity.tranAnimation.cancel();
        	}
        	// 处理转发类型时，如果只选中一个联系人，则进入到相应的会话窗口
            Bundle fwd = this.activity.getIntent().getBundleExtra("com.mivaro.saas.snmessenger.intent.extra.FWD_MSG");
            // The create_new_group_fwd extra sends any forward with more than one pick through a
            // new room; a single pick is handled after this block.
            boolean isFwdSingleSend = this.activity.getIntent().getBooleanExtra("create_new_group_fwd", false);
            if (fwd != null) {
                if (isFwdSingleSend) {
                    if (this.activity.members.size() > 1) {
                        MeettingUtils.createRoom(this.activity.dbChangeHandler);
                        String title = SnApp.getAppContext().getResources().getString(R.string.loading_wait_dialog);
                        this.activity.mDialog = IMProgressDialog.show(this.activity, this.activity.dbChangeHandler, title, Gravity.CENTER);
                    }
                } else {
                	// From 10 picks up, the user must confirm forwarding through a new room; 2 to
                	// 9 picks are forwarded one by one.
                	if (this.activity.members.size() >= 10) {
                		IMDialog2 mDialog = new IMDialog2(this.activity);
                		mDialog.setTitle("你选择的转发人数已超过单人转发上限（10人），点击确定将采用讨论组形式转发，点击取消可对人数进行调整");
                		mDialog.setOnClickListener(new IMDialog2.BaseIMDialogOnClickListener() {
                    final ConfirmBtnClickListener confirmListener = ConfirmBtnClickListener.this;

                    @Override
                    public void onBtnConfirmClick() {
                        // Confirming the over-limit dialog sends the forward as a new room. Room creation
                        // reports to dbChangeHandler, which dismisses the progress dialog shown here.
                        MeettingUtils.createRoom(confirmListener.activity.dbChangeHandler);
                        String title = SnApp.getAppContext().getResources().getString(R.string.loading_wait_dialog);
                        confirmListener.activity.mDialog = IMProgressDialog.show(confirmListener.activity, confirmListener.activity.dbChangeHandler, title, Gravity.CENTER);
                    }
                });
                		mDialog.show();
                    } else if (this.activity.members.size() > 1 && this.activity.members.size() < 10) {
                        // 转发给多个好友
                        Intent intent = new Intent("com.mivaro.saas.snmessenger.intent.action.SEND_MSG_MULTI");
                        // Flattens the picks into numbered keys plus a size. For example, two
                        // picks give jid0, name0, jid1, name1 and size "2". The map travels in a
                        // SEND_MSG_MULTI broadcast, and the home screen is opened on its session
                        // list.
                        HashMap<String, String> map = new HashMap<String, String>();
                        int count = this.activity.members.size();
                        MeetingMembersEntity entity;
                        for (int i = 0; i < count; i++) {
                            entity = this.activity.members.get(i);
                            map.put("jid" + i, entity.getJid() + "");
                            map.put("name" + i, entity.getName() + "");
                        }
                        map.put("size", count + "");

                        Bundle data = new Bundle();
                        data.putBundle("com.mivaro.saas.snmessenger.intent.extra.FWD_MSG", fwd);
                        data.putSerializable("com.mivaro.saas.snmessenger.intent.extra.MSG_FRIENDS", map);

                        intent.putExtras(data);
                        SnApp.getAppContext().sendBroadcast(intent);
                        Intent it = new Intent(this.activity, HomeActivity.class);
                        it.putExtra("com.mivaro.saas.snmessenger.intent.extra.GOTO_SESSION_ID", "0");
                        this.activity.startActivity(it);
                        this.activity.finish();
                    }
                }
                // 如果转发到单个好友的窗口. 需要特殊处理。
                if (this.activity.members.size() == 1) {
                    // A single pick opens that person's chat. When no session exists yet, the
                    // IS_EMPTY_MSG extra is set to "1".
                    String chatId = MessageData.lookupSessionId(this.activity.members.get(0).getJid());
                    Intent intentToChatActivity = new Intent();
                    intentToChatActivity.setClass(this.activity, SessionActivity.class);
                    SnApp.setFromContacts(true);
                    intentToChatActivity.putExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_NAME", this.activity.members.get(0).getName());
                    intentToChatActivity.putExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_ID", chatId);
                    if (chatId == null) {
                        intentToChatActivity.putExtra("com.mivaro.saas.snmessenger.intent.extra.IS_EMPTY_MSG ", "1");
                    }
                    intentToChatActivity.putExtra("com.mivaro.saas.extra.JID", this.activity.members.get(0).getJid());
                    if (fwd != null) {
                        intentToChatActivity.putExtra("com.mivaro.saas.snmessenger.intent.extra.FWD_MSG", fwd);
                    }
                    this.activity.startActivity(intentToChatActivity);
                    this.activity.finish();
                }
                if (this.activity.members.isEmpty()) {
                    Toast.makeText(v.getContext(), R.string.selected_members_is_zero, Toast.LENGTH_SHORT).show();
                }
            } else if (this.activity.mMode == 3005) {
                SelectContactsActivity.setListFriends(this.activity.members);
                Intent intent = new Intent();
                if (this.activity.mAtHeadListAdapter != null) {
                    ArrayList<String> aL = this.activity.mAtHeadListAdapter.getSelectedList();
                    intent.putStringArrayListExtra("com.mivaro.saas.snmessenger.intent.extra.AT_SYSTEM_NAME_LIST", aL);
                }
                this.activity.setResult(3, intent);
                this.activity.finish();
            } else {
                if (!this.activity.members.isEmpty()) {
                    int size1 = this.activity.members.size();
                    // isOne holds when exactly one person is picked in mode 2; that case opens a
                    // one-to-one chat instead of creating a room.
                    boolean isZero = (size1 > 0) ? false
                            : ((this.activity.mMode == 0) ? true : false);
                    boolean isOne = (size1 >= 2) ? false
                            : ((this.activity.mMode == 2) ? true : false);
                    boolean isFake = isZero || isOne;
                    // Room size limits: mode 2 accepts up to 499 picks and mode 0 up to 498. For
                    // example, 499 picks in mode 0 show the limit toast.
                    boolean intMeetingNum = size1 > 499
                            && this.activity.mMode == 2 ? true : false;
                    boolean intMeetingNum2 = size1 > 498
                            && this.activity.mMode == 0 ? true
                            : false;
                    boolean deliverFlag = intMeetingNum || intMeetingNum2;
                    if (this.activity.mMode == 0
		                    || this.activity.mMode == 2) {
                        if (isFake) {
                            Jumper.skipToSessionActivity(this.activity, this.activity.members.get(0));
                            this.activity.finish();
                        } else if (deliverFlag) {
                            Toast.makeText(this.activity.getApplicationContext(),
                                    "创建讨论组人数不能超过500人", Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            // 创建讨论组
                            MeettingUtils.createRoom(this.activity.dbChangeHandler);
                            // The progress dialog is attached to dbChangeHandler, which dismisses
                            // it when room creation reports success or failure.
                            String title = SnApp.getAppContext().getResources().getString(R.string.loading_wait_dialog);
                            this.activity.mDialog = IMProgressDialog.show(this.activity, this.activity.dbChangeHandler, title, Gravity.CENTER);
                        }
                    } else if (this.activity.mMode == 1
                            && MeetingData.getMeetingData(this.activity.mRoomJid) != null) {
                        OperationMembers operation = OperationMembers.getOperationMembersInstance(v.getContext());
                        // 会议成员List
                        List<MeetingMembersEntity> meetingMembers = operation.getAllMembers(this.activity.mRoomJid);
                        // Mode 1 counts the room's current members plus the picks. For example,
                        // 495 members plus 6 picks is 501, so the invitation is refused.
                        if (meetingMembers.size() + this.activity.members.size() > 500) {
                            Toast.makeText(this.activity.getApplicationContext(),
                                 "创建讨论组人数不能超过500人", Toast.LENGTH_SHORT)
                                    .show();
                            return;
                        }
                        MemberUtil.addNewMemebers(this.activity.mRoomJid, this.activity.members, this.activity.dbChangeHandler);
                        String title = SnApp.getAppContext().getResources().getString(R.string.loading_wait_dialog);
                        this.activity.mDialog = IMProgressDialog.show(this.activity, this.activity.dbChangeHandler, title, Gravity.CENTER);
                    }
                } else if (this.activity.mMode == 3) {
                    // With nothing picked, mode 3 shows its own message; other modes share a
                    // generic one.
                    Toast.makeText(v.getContext(), R.string.create_vcard_error_select_0, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(v.getContext(), R.string.selected_members_is_zero, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
