/*
 * Shows a group's settings screen, with owner-only transfer and dismiss rows and a member-only
 * leave button. onCreate reads the room and session ids from the intent, loads the stored room
 * record and wires the views. Each onResume reloads that record, fills the views, and starts a
 * BaseInfoThread whose result codes return through RefreshUIHandler. Owner status comes from
 * comparing the stored owner JID with the current user's JID. Leave, dismiss and transfer go to
 * MemberUtil with that same handler. Two registered receivers close the screen or toggle the
 * shared-file row when their broadcasts arrive.
 */
package com.mivaro.snmessenger.meetingInfo;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.CircleView;
import com.mivaro.snmessenger.HomeActivity;
import com.mivaro.snmessenger.SNTabBaseActivity;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.contacts.ContactsListActivity;
import com.mivaro.snmessenger.contacts.GroupListActivity;
import com.mivaro.snmessenger.contacts.SelectContactsActivity;
import com.mivaro.snmessenger.contacts.TransferAuthorityContactsActivity;
import com.mivaro.snmessenger.database.operation.OperationMembers;
import com.mivaro.snmessenger.database.operation.OperationUser;
import com.mivaro.snmessenger.functionmanager.FunctionManager;
import com.mivaro.snmessenger.meeting.ChangeNameOfMeetingRoom;
import com.mivaro.snmessenger.meeting.ShareFilesActivity;
import com.mivaro.snmessenger.model.FriendItem;
import com.mivaro.snmessenger.obj.MeetingData;
import com.mivaro.snmessenger.session.SessionActivity;
import com.mivaro.snmessenger.session.SessionInfo;
import com.mivaro.snmessenger.session.newmsgnotify.NewMsgNotifyManager;
import com.mivaro.snmessenger.tools.DampView;
import com.mivaro.snmessenger.tools.IconText;
import com.mivaro.snmessenger.tools.SystemBarTintManager;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.MemberUtil;
import com.mivaro.snmessenger.util.UserUtils;
import com.mivaro.snmessenger.widget.IMDialog2;
import com.mivaro.snmessenger.widget.IMMenu;
import com.mivaro.snmessenger.widget.IMProgressDialog;

import java.io.File;
import java.util.List;

/**群主进行转交权限，解散群，普通成员退出某个群以及进入群功能界面*/

public class MeetingInfoActivity extends SNTabBaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Log tag shared with the other classes of this screen.
     */
    static final String TAG = MeetingInfoActivity.class.getSimpleName();

    /**
     * Current user's JID, read in getGroupInfoFromDB and compared with the owner JID in
     * isAdministrator.
     */
    private String mUserJid;
    /**
     * Stored room record, loaded in onCreate and reloaded on every onResume. It is null when the
     * room is not in the local database yet.
     */
    private MeetingData mMeetingData;

    /**
     * 1:1 aspect ratio and 150 by 150 output, passed to the crop intent in startPhotoZoom.
     */
    private static final int PHOTO_ZOOM_ASPECTX = 1;
    private static final int PHOTO_ZOOM_ASPECTY = 1;
    private static final int PHOTO_ZOOM_OUTPUTX = 150;
    private static final int PHOTO_ZOOM_OUTPUTY = 150;
    /**
     * Result codes of the room fetch. BaseInfoThread and RefreshUIHandler use the same values as
     * literals.
     */
    private static final int SUCCESS_GET_ROOM_INFO = 2002;
    private static final int FAIL_GET_ROOM_INFO = 2001;
    private static final int IS_ALREADY_UNEXIST = 2003;
    private static final int IS_ALREADY_DISMISS = 2004;
    private static final int DONOT_LOGIN = 2005;
    private View mNameLayout;
    private View mIntroduceLayout;
    private View mMemberLayout;
    View mSharedFileLayout;
    private View mInviteLayout;
    /**
     * Session id from the intent; it keys pin-to-top and the history clearing.
     */
    String mSessionId;

    /**
     * Room JID from the intent. It keys the stored record and the notification setting, is sent in
     * the server calls, and is matched against broadcasts.
     */
    String mRoomJid;
    private ToggleButton mBtnSetTop;
    ToggleButton mBtnSetNotice;
    private ToggleButton mBtnSetFavoriate;
    ProgressBar mProgressBar;
    private List<String> mMemberJids;


    /**
     * Read from an intent extra, defaulting to false. It chooses whether leaving this screen after
     * a clear, leave or dismiss opens the group list (true) or home (false).
     */
    boolean mIsFromContact;
    /**
     * Progress dialog for a pending leave or dismiss. The handler dismisses it on failure or
     * timeout, and handleAfterLeaveOrDismissGroup dismisses it on completion.
     */
    ProgressDialog mDialog;
    private IconText mLeaveRoomIcon;
    private CircleView mGroupIcon;
    private TextView mGroupName;
    private TextView mTotalNumberOfMembers;
    private LinearLayout mDismissLayout,mTransferLayout;
    private View mDismissLine,mTransferLine;
    private View mPublishLayout;

    private File mCurrentPhotoFile;
    /**
     * Public pictures directory, created on demand in onActivityResult.
     */
    private static final File PHOTO_DIR = Environment
            .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

    /**
     * Current fetch thread. startThread replaces it when it is null or finished, stopThread clears
     * it, and the thread clears it itself after a successful fetch.
     */
    BaseInfoThread mThread;

    private final boolean mNeedRename = true;
    private TextView mPublish;

    /**
     * Single handler passed to BaseInfoThread and MemberUtil, so every result is applied on the
     * main thread.
     */
    final Handler mRefreshHandler = new RefreshUIHandler(this);

    public static final int LENGTH_GROUP_NAME = 32;

    private boolean mIsFavorite = false;
    /**
     * Exist-type strings from the room info. onCheckedChanged also sends "0" and "1" from them as
     * the group type when the favorite toggle changes.
     */
    private static final String ALREADY_UNEXIST = "0";
    private static final String STILL_EXIST = "1";
    private static final String GROUP_DISMISS = "3";
    /**
     * Group type values of the stored record; both 1 and 2 make the favorite toggle start checked
     * in initView.
     */
    private static final int COMMENT_GROUP = 0x00;
    private static final int FAVIRORITE_GROUP = 0x01;
    private static final int STAR_GROUP = 0x02;
    /**
     * 30 * 1000 = 30000 ms, the delay before dismissGroup's no-response message.
     */
    private static final long LEAVE_FROM_ROOM_NO_RESPONSE_MESSAGE_DELAY_MILLIS = 30 * 1000;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_info_layout);
        Intent intent = getIntent();
        if (null != intent) {
            getDataFromIntent(intent);
        }
        long t = System.currentTimeMillis();
        LogX.w(TAG, "--onCreate DB 1--");
        // Must run before initView, which reads mMeetingData and mUserJid for the name arrow and
        // the favorite toggle.
        getGroupInfoFromDB();
        long t1 = t - System.currentTimeMillis();
        LogX.w(TAG, "--onCreate DB 2-->"+t1);
        initView();
        // KITKAT is the first level with FLAG_TRANSLUCENT_STATUS, which setTranslucentStatus
        // sets.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.theme_green_transprant);
        }
        // Both receivers registered here are unregistered in onDestroy, so registration and
        // unregistration must stay paired.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.mivaro.saas.snmessenger.intent.action.NOTIFY_ISKICKEDOR_DESTORY");
        registerReceiver(mReceiver, intentFilter);
        // there is a broadcast when the file sharing status changes.
        final IntentFilter intentFilter2 = new IntentFilter("com.mivaro.saas.snmessenger.intent.action.GROUP_SHARING_ENABLE");
        registerReceiver(mUpdateReceiver, intentFilter2);
    }


    /**
     * Missing extras leave mRoomJid and mSessionId null and mIsFromContact false.
     */
    private void getDataFromIntent(Intent intent) {
        mRoomJid = intent.getStringExtra("com.mivaro.saas.extra.ROOM_ID");
        mSessionId = intent.getStringExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_ID");
        mIsFromContact = intent.getBooleanExtra(
                "com.mivaro.saas.snmessenger.intent.extra.S_FROM_CONTACTLISTACTIVITY ", false);
    }

    private void getGroupInfoFromDB() {
        // Null for a room not stored yet. isAdministrator and initView then treat the user as a
        // member of a non-favorite group.
        mMeetingData = MeetingData.getMeetingData(mRoomJid);
        mUserJid = UserUtils.currentUserJID();
    }

    private void initView() {
        ImageView actionBar = (ImageView) findViewById(R.id.image_view);
        DampView bounceScrollView = (DampView) findViewById(R.id.dampview);
        bounceScrollView.setImageView(actionBar);
        IconText back = (IconText) findViewById(R.id.back);
        mProgressBar = (ProgressBar) findViewById(R.id.progress);
        mGroupIcon = (CircleView) findViewById(R.id.group_header);
        mGroupName = (TextView) findViewById(R.id.group_name);
        mTotalNumberOfMembers = (TextView) findViewById(R.id.member_number);
        mNameLayout = findViewById(R.id.meeting_group_name);
        mIntroduceLayout = findViewById(R.id.meeting_group_info);
        mPublishLayout = findViewById(R.id.meeting_group_publish);
        mPublishLayout.setVisibility(View.GONE);
        mPublish = (TextView) findViewById(R.id.group_publish);
        mSharedFileLayout = findViewById(R.id.meeting_group_file);
        mMemberLayout = findViewById(R.id.meeting_group_membernumber);
        mInviteLayout = findViewById(R.id.group_invite_member);

        mBtnSetNotice = (ToggleButton) findViewById(R.id.new_message_notification_button);
        mBtnSetTop = (ToggleButton) findViewById(R.id.set_group_top_button);
        mBtnSetFavoriate = (ToggleButton) findViewById(R.id.save_group_button);

        mLeaveRoomIcon = (IconText) findViewById(R.id.leave_room_button);
        LinearLayout clearChatHistory = (LinearLayout) findViewById(R.id.clear_chat_history);
        mTransferLayout = (LinearLayout) findViewById(R.id.transfer_authority_button);
        mTransferLine = findViewById(R.id.transfer_authority_button_line);
        mDismissLayout = (LinearLayout) findViewById(R.id.dismiss_group);
        mDismissLine = findViewById(R.id.dismiss_group_line);

        IconText arrorView = (IconText) findViewById(R.id.group_name_arrow);
        mNameLayout.setVisibility(View.VISIBLE);
        // The shared-file row follows the feature switch here, and again whenever mUpdateReceiver
        // gets its broadcast.
        mSharedFileLayout.setVisibility(FunctionManager.getInstance().isGroupSharingEnabled() ? View.VISIBLE : View.GONE);
        mMemberLayout.setVisibility(View.VISIBLE);

        // The notification toggle reacts through onClick, not onCheckedChanged, so
        // MsgNotifyToggleTask can flip it back on failure without firing another save.
        boolean isNewMsgNotify = NewMsgNotifyManager.isNewMsgNotify(mRoomJid);

        mBtnSetNotice.setChecked(isNewMsgNotify);

        if (isSetTop(mSessionId)) {
            mBtnSetTop.setChecked(true);
        } else {
            mBtnSetTop.setChecked(false);
        }

        // The name arrow appears only for the owner, matching the owner check on the name row's
        // click.
        if (isAdministrator()) {
            arrorView.setVisibility(View.VISIBLE);
        } else {
            arrorView.setVisibility(View.INVISIBLE);
        }

        // A null group type counts as 0. For example, "2" equals STAR_GROUP, so the toggle starts
        // checked, while "0" leaves it unchecked.
        if (null != mMeetingData) {
            String temp = mMeetingData.getGroupType();
            if (null == temp) {
                temp = String.valueOf(COMMENT_GROUP);
            }
            mIsFavorite = Integer.parseInt(temp) == FAVIRORITE_GROUP;
            if (!mIsFavorite) {
                mIsFavorite = Integer.parseInt(temp) == STAR_GROUP;
            }
        }
        if (mIsFavorite) {
            mBtnSetFavoriate.setChecked(true);
        } else {
            mBtnSetFavoriate.setChecked(false);
        }
        clearChatHistory.setVisibility(View.VISIBLE);

        back.setOnClickListener(this);
        mNameLayout.setOnClickListener(this);
        mIntroduceLayout.setOnClickListener(this);
        mPublishLayout.setOnClickListener(this);
        mMemberLayout.setOnClickListener(this);
        mSharedFileLayout.setOnClickListener(this);
        mInviteLayout.setOnClickListener(this);
        mLeaveRoomIcon.setOnClickListener(this);
        clearChatHistory.setOnClickListener(this);
        mTransferLayout.setOnClickListener(this);
        mDismissLayout.setOnClickListener(this);
        // The checked states above are set before these listeners are attached, so initialising
        // the pin and favorite toggles fires no callback.
        mBtnSetTop.setOnCheckedChangeListener(this);
        mBtnSetNotice.setOnClickListener(this);
        mBtnSetFavoriate.setOnCheckedChangeListener(this);
    }

    /**
     * True only when the stored owner JID and the current user JID are both non-empty and equal; a
     * missing record gives false.
     */
    private boolean isAdministrator() {
        boolean isAd = false;
        if (null != mMeetingData) {
            String roomOwner = mMeetingData.getOwnerJID();
            if (!TextUtils.isEmpty(roomOwner)) {
                if (!TextUtils.isEmpty(mUserJid) && roomOwner.equals(mUserJid)) {
                    isAd = true;
                }
            }
        }
        return isAd;
    }

    /**
     * A session is pinned when its id is in the top-most list; a null list means not pinned.
     */
    private boolean isSetTop(String sessionId) {
        List<String> mTopMost = SessionInfo.getTopMostSessions();
        if (null != mTopMost) {
            return mTopMost.contains(sessionId);
        }
        return false;
    }

    /**
     * Applies the 2002 result. For example, 5 members shows "5" directly followed by the people
     * string.
     */
    final void refreshShowData(int totalNumberOfMembers,
                               String subJect) {
        mGroupName.setText(subJect);
        StringBuffer sb = new StringBuffer();
        sb.append(totalNumberOfMembers).append(getText(R.string.people));
        mTotalNumberOfMembers.setText(sb);
    }

    /**
     * Takes the room JID from the stored record; with no record, nothing is sent and no dialog
     * appears. The handler's leave cases later close the dialog or the screen.
     */
    final void leaveGroup() {
        MeetingData md = MeetingData.getMeetingData(mRoomJid);
        String roomJid = null;
        if (null != md) {
            roomJid = md.getRoomJID();
        }
        if (null != roomJid) {
            MemberUtil.leaveRoom(this, roomJid, mRefreshHandler);
            String prompt = getResources().getString(R.string.loading_wait_dialog);
            mDialog = IMProgressDialog.show(this, mRefreshHandler, prompt, Gravity.CENTER);
        }
    }

    /**
     * Sets or clears only the translucent-status bit, keeping the window's other flags.
     */
    @SuppressLint("InlinedApi")
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    public void onClick(View v) {
        // One Intent built up front and filled in by the rows that open a screen.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.back:
                this.onBackPressed();
                break;

            case R.id.clear_chat_history:
                // Three buttons: local-only clear, clear including the server, and cancel. The
                // first two start ClearTask with clearServer false or true.
                final IMMenu alertMenu = new IMMenu(this, 3);
                int[] str = {R.string.clear_chat_history_only_local, R.string.clear_chat_history_with_server,
                        R.string.cancel};
                alertMenu.setText(str);

                alertMenu.setOnClickListener(new IMMenu.BaseIMMenuOnClickListener() {

                    @Override
                    public void onBtn1Click() {
                        new ClearTask(MeetingInfoActivity.this, mSessionId, false).execute();
                    }

                    @Override
                    public void onBtn2Click() {
                        new ClearTask(MeetingInfoActivity.this, mSessionId, true).execute();
                    }
                });
                alertMenu.show();
                break;
            case R.id.meeting_group_name:
                // Only the owner can open the rename screen; its request code 1023 makes
                // onActivityResult reload the name.
                if (isAdministrator()) {
                    intent.setClass(this,
                            ChangeNameOfMeetingRoom.class);
                    intent.putExtra("com.mivaro.saas.extra.ROOM_ID", mRoomJid);
                    startActivityForResult(intent, 1023);
                } else {
                    LogX.w(TAG, "Error status, start to modify group name!!!");
                }
                break;

            case R.id.meeting_group_publish:
                intent.setClass(this, MeetingPublishList.class);
                intent.putExtra("com.mivaro.saas.extra.ROOM_ID", mRoomJid);
                startActivity(intent);
                break;

            case R.id.meeting_group_file:
                intent.setClass(this, ShareFilesActivity.class);
                // The owner check here uses the JID from OperationUser rather than mUserJid. The
                // owner gets SHARE_FILE true.
                String currentJID = OperationUser.getOperationUserInstance(this).getCurrentUserJID();
                if (null != mMeetingData && null != mMeetingData.getOwnerJID()
                        && mMeetingData.getOwnerJID().equals(currentJID)) {
                    intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.SHARE_FILE", true);
                } else {
                    intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.SHARE_FILE", false);
                }
                intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.ROOM_JID", mRoomJid);
                startActivity(intent);
                break;

            // Opens the member list for result under request 1020 with the owner flag. A 1028
            // result then leads to the transfer dialog in onActivityResult.
            case R.id.meeting_group_membernumber:
                intent.setClass(this,
                        GroupMemberList.class);

                intent.putExtra("com.mivaro.saas.extra.ROOM_ID", mRoomJid);
                intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.MEETING_INFO_TYPE",
                        "manage_member");
                intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.MODE",
                        1002);
                boolean b = isAdministrator();
                LogX.d(TAG, "---onclick---is admin ---> " + b);
                intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.IS_ADMINISTRATOR", b);
                startActivityForResult(intent, 1020);
                break;
            case R.id.group_invite_member:
                Intent intent2 = new Intent(this, ContactsListActivity.class);
                intent2.putExtra("com.mivaro.saas.extra.ROOM_ID", mRoomJid);
                intent2.putExtra("com.mivaro.saas.snmessenger.intent.extra.MODE",
                        1);
                intent2.putExtra("extra_from_meetinginfo", true);
                MeetingInfoActivity.this.startActivity(intent2);
                break;
            case R.id.new_message_notification_button:
                // The toggle stays disabled until MsgNotifyToggleTask finishes, so a second tap
                // cannot start an overlapping save.
                mBtnSetNotice.setEnabled(false);
                new MsgNotifyToggleTask(this).execute();
                break;
            // A contact is picked first; the confirmation dialog is shown from onActivityResult
            // when request 1020 returns 1028.
            case R.id.transfer_authority_button:
                intent.setClass(this, TransferAuthorityContactsActivity.class);
                intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.MODE",
                        4);
                intent.putExtra("com.mivaro.saas.extra.ROOM_ID", mRoomJid);
                intent.putExtra("extra_from_meetinginfo", true);
                startActivityForResult(intent,
                        1020);
                break;
            case R.id.dismiss_group:
                showDealDialog(R.id.dismiss_group);
                break;
            case R.id.leave_room_button:
                showDealDialog(R.id.leave_room_button);
                break;
            default:
                break;
        }
    }

    /**
     * The parameter is the new owner's JID, supplied by DealDialogClickListener. Names come from
     * the member table and the current owner from the stored record, so md must be non-null here.
     */
    final void transferAuthority(String roomJid) {
        String friendOneJid = roomJid;
        String friendOnName = OperationMembers.getOperationMembersInstance(
                SnApp.getApplication()).getNameOfMember(mRoomJid,
                friendOneJid);
        MeetingData md = MeetingData.getMeetingData(mRoomJid);
        String friendTwoJid = md.getOwnerJID();
        String friendTwoName = OperationMembers
                .getOperationMembersInstance(SnApp.getApplication())
                .getNameOfMember(mRoomJid, friendTwoJid);
        if (!TextUtils.isEmpty(mRoomJid)) {
            MemberUtil.transferAuthority(mRoomJid, friendTwoName, friendTwoJid,
                    friendOnName, friendOneJid, mRefreshHandler);
        }
    }

    /**
     * Calls popPeople for every code. Only the transfer confirmation uses the JID, and a null
     * contact leaves it null so the listener skips the transfer.
     */
    private void showDealDialog(int code) {
        IMDialog2 dialog = new IMDialog2(MeetingInfoActivity.this);
        String jid = null;
        FriendItem fi = SelectContactsActivity.popPeople();
        if (null != fi) {
            jid = fi.getFriendJID();
        }
        switch (code) {
            case R.id.transfer_authority_button:
                dialog.setTitle(R.string.confirm_transfer_authority_dialog);
                break;
            case R.id.leave_room_button:
                dialog.setTitle(R.string.leave_room_dialog);
                break;
            case R.id.dismiss_group:
                dialog.setTitle(R.string.dismiss_group_text);
            default:
                break;
        }
        dialog.setOnClickListener(new DealDialogClickListener(this, code, jid));
        dialog.show();
    }

    /**
     * The progress dialog and the 30-second timeout start even when no room JID was found. On
     * timeout the handler replaces the dialog with a notice whose button finishes the screen.
     */
    final void dismissGroup() {
        MeetingData data = MeetingData.getMeetingData(mRoomJid);
        String roomJid = null;
        if (null != data) {
            roomJid = data.getRoomJID();
        }
        if (!TextUtils.isEmpty(roomJid)) {
            MemberUtil.dismissGroup(this, roomJid, mRefreshHandler);
        }
        Resources resource = SnApp.getAppContext().getResources();
        String pleaseWait = resource.getString(R.string.loading_wait_dialog);

        mDialog = IMProgressDialog.show(this, mRefreshHandler, pleaseWait, Gravity.CENTER);
        // if the server does not answer in time, a no-response dialog is shown
        mRefreshHandler.sendEmptyMessageDelayed(MemberUtil.LEAVE_FROM_ROOM_NO_RESPONSE, LEAVE_FROM_ROOM_NO_RESPONSE_MESSAGE_DELAY_MILLIS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The photo directory is created on every result, before the request code is checked.
        if (!PHOTO_DIR.exists()) {
            PHOTO_DIR.mkdirs();// 创建照片的存储目录
        }
        // Only request 1020 with result 1028 and a selected contact name opens the transfer
        // confirmation.
        if (requestCode == 1020) {
            switch (resultCode) {
                case 1028:
                    String friendOnName = SelectContactsActivity
                            .getNameOfSelectedPeople();
                    if (null != friendOnName) {
                        showDealDialog(R.id.transfer_authority_button);
                    }
                    break;

                default:
                    break;
            }
        }
        switch (requestCode) {

            // After a rename, the name is reloaded from the stored record, which must exist.
            case 1023:
                MeetingData md = MeetingData.getMeetingData(mRoomJid);
                mGroupName.setText(md.getNameOfMeetingRoom());
                break;

            // 拍照
            case 1049600:
                if (LogX.isLoggable()) {
                    LogX.d(TAG, "---Here is REQUEST_CAPTURE---");
                }
                // The captured file is sent to cropping with request 1050112 and marked for
                // deletion when the VM exits.
                if (null != mCurrentPhotoFile) {
                    if (mCurrentPhotoFile.exists()) {
                        Uri uri = Uri.fromFile(mCurrentPhotoFile);
                        Intent intent = startPhotoZoom(uri);
                        startActivityForResult(intent, 1050112);
                        mCurrentPhotoFile.deleteOnExit();
                    }
                }
                break;

            case 1049856:
                if (LogX.isLoggable()) {
                    LogX.d(TAG, "---Here is REQUEST_PICK---");
                }
                // A picked image goes to the crop screen; if starting it throws, a no_pic toast is
                // shown instead.
                if (null != data) {
                    try {
                        startActivityForResult(startPhotoZoom(data.getData()),
                                1050112);
                    } catch (Exception e) {
                        Toast.makeText(
                                this,
                                getResources().getText(
                                        R.string.no_pic),
                                Toast.LENGTH_LONG).show();
                    }
                }
                break;

            // The crop result's bitmap is read from the extras and set on mGroupIcon.
            case 1050112:
                if (data != null) {
                    setPicToView(data);
                }

                break;

            default:
                break;
        }

    }

    private void setPicToView(Intent picData) {
        Bundle extras = picData.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("com.mivaro.saas.snmessenger.intent.extra.DATA");
            Drawable drawable = new BitmapDrawable(SnApp.getAppContext()
                    .getResources(), photo);
            mGroupIcon.setImageDrawable(drawable);
        }
    }

    /**
     * return-data true asks the crop screen to return the cropped bitmap in the result extras,
     * which setPicToView reads.
     */
    private static Intent startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", PHOTO_ZOOM_ASPECTX);
        intent.putExtra("aspectY", PHOTO_ZOOM_ASPECTY);
        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", PHOTO_ZOOM_OUTPUTX);
        intent.putExtra("outputY", PHOTO_ZOOM_OUTPUTY);
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true);
        return intent;
    }

    @Override
    protected void onDestroy() {
        // Stops the fetch thread and drops every pending handler message, including the dismiss
        // timeout, then unregisters both receivers from onCreate.
        super.onDestroy();
        stopThread();
        mRefreshHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(mReceiver);
        unregisterReceiver(mUpdateReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloaded on every resume so changes made in other screens, such as a rename, appear.
        mMeetingData = MeetingData.getMeetingData(mRoomJid);
        if (null != mMeetingData) {
            mProgressBar.setVisibility(View.GONE);
            mGroupName.setText(mMeetingData.getNameOfMeetingRoom());
            // For example, 3 members shows "3 " followed by the people string. An empty list shows
            // the progress bar and blanks the count until code 2002 arrives.
            mMemberJids = mMeetingData.getMemberJidsOfMeetingRoom(mRoomJid);
            mTotalNumberOfMembers.setText(
                    new StringBuilder()
                            .append(String.valueOf(mMemberJids.size()))
                            .append(" ").append(getText(R.string.people))
                            .toString());
            boolean ad = isAdministrator();
            refreshUI(ad);
            if (null == mMemberJids || mMemberJids.isEmpty()) {
                mProgressBar.setVisibility(View.VISIBLE);
                mTotalNumberOfMembers.setText("");
            }
        } else {
            mProgressBar.setVisibility(View.VISIBLE);
            mTotalNumberOfMembers.setText("");
        }

        // Publish text cached in the "pbs_new" preferences under the part of the room JID before
        // "@"; for example, "abc@x" uses key "abc".
        String oldInfo = getSharedPreferences("pbs_new",
                MODE_PRIVATE).getString(mRoomJid.split("@")[0], "");
        if (!TextUtils.isEmpty(oldInfo) && !oldInfo.equals("")) {
            mPublish.setText(oldInfo);
        }

        // Runs on every resume; startThread does nothing while a previous fetch is still alive.
        startThread();
    }

    /**
     * Only flags a running thread and drops the reference. The thread is not interrupted; it
     * finishes its blocking calls and returns at its next checkpoint.
     */
    private void stopThread() {
        if (null != mThread) {
            if (mThread.isAlive()) {
                mThread.setFlag(true);
                mThread = null;
                LogX.d(TAG, "---begin stopThread---");
            }
        }
    }

    /**
     * The owner sees the transfer and dismiss rows with their dividers and no leave button; a
     * member sees only the leave button.
     */
    final void refreshUI(boolean isAd) {
        LogX.d(TAG, "---refreshUI---isAd--> " + isAd);
        if (isAd) {
            mTransferLayout.setVisibility(View.VISIBLE);
            mTransferLine.setVisibility(View.VISIBLE);
            mDismissLayout.setVisibility(View.VISIBLE);
            mDismissLine.setVisibility(View.VISIBLE);
            mLeaveRoomIcon.setVisibility(View.GONE);
        } else {
            mTransferLayout.setVisibility(View.GONE);
            mTransferLine.setVisibility(View.GONE);
            mDismissLayout.setVisibility(View.GONE);
            mDismissLine.setVisibility(View.GONE);
            mLeaveRoomIcon.setVisibility(View.VISIBLE);
        }
    }

    private void startThread() {
        if (null == mThread || !(mThread.isAlive())) {
            mThread = new BaseInfoThread(this, mRefreshHandler, mRoomJid);
            mThread.start();
        }
    }

    /**
     * Sets the enabled state of the listed rows and toggles to the argument. The leave button, the
     * clear-history row and back are not included, so they stay usable after a failed fetch.
     */
    final void setEnableFalse(boolean enable) {
        mNameLayout.setEnabled(enable);
        mIntroduceLayout.setEnabled(enable);
        mPublishLayout.setEnabled(enable);
        mSharedFileLayout.setEnabled(enable);
        mMemberLayout.setEnabled(enable);
        mInviteLayout.setEnabled(enable);
        mBtnSetNotice.setEnabled(enable);
        mBtnSetTop.setEnabled(enable);
        mBtnSetFavoriate.setEnabled(enable);
        mDismissLayout.setEnabled(enable);
        mTransferLayout.setEnabled(enable);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, final boolean isChecked) {

        switch (button.getId()) {
            // The pin state is saved directly on the main thread.
            case R.id.set_group_top_button:
                if (isChecked) {
                    SessionInfo
                            .setTopMost(mSessionId);
                } else {
                    SessionInfo
                            .unsetTopMost(mSessionId);
                }
                break;

            case R.id.save_group_button:
                // Runs the server call off the main thread. Unchecked sends "0" and checked sends
                // "1"; when not logged in nothing is sent. The local record is updated only when
                // setGroupType returned true.
                new Thread() {
                    @Override
                    public void run() {
                        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                        super.run();
                        String ret = ALREADY_UNEXIST;
                        boolean sentFlag = false;
                        try {
                            if (SnApp.getApplication().isLoginOK()) {
                                if (!isChecked) {
                                    sentFlag = SnApp.getApplication().getMultiUserChat().setGroupType(mRoomJid, String.valueOf(ALREADY_UNEXIST));
                                    ret = ALREADY_UNEXIST;
                                } else {
                                    sentFlag = SnApp.getApplication().getMultiUserChat().setGroupType(mRoomJid, String.valueOf(STILL_EXIST));
                                    ret = STILL_EXIST;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (sentFlag) {
                            MeetingData.updateTypeOfMeetingRoom(mRoomJid, ret);
                        }
                    }
                }.start();
                break;

            default:
                break;
        }
    }

    /**
     * Receiver for the kicked-or-destroyed broadcast; it closes this screen when the room matches.
     */
    private final MyBroadcastReceiver mReceiver = new MyBroadcastReceiver(this);

    /**
     * Shared by a successful leave and the kicked-or-destroyed broadcast. It finishes the open
     * chat screen, opens home or the group list, dismisses the pending dialog, and finishes this
     * activity.
     */
    final void handleAfterLeaveOrDismissGroup() {
        if (null != SessionActivity.getLastActivity()) {
            SessionActivity.getLastActivity().finish();
        }
        Intent intent = new Intent();
        if (!mIsFromContact) {
            intent.setClass(MeetingInfoActivity.this, HomeActivity.class);
        } else {
            intent.setClass(MeetingInfoActivity.this, GroupListActivity.class);
        }
        MeetingInfoActivity.this.startActivity(intent);
        if (null != mDialog) {
            mDialog.dismiss();
        }
        finish();
    }

    /**
     * Re-reads the feature switch whenever the group-sharing broadcast arrives, showing or hiding
     * the shared-file row.
     */
    private final BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();
            if ("com.mivaro.saas.snmessenger.intent.action.GROUP_SHARING_ENABLE".equals(action)) {
                mSharedFileLayout.setVisibility(FunctionManager.getInstance().isGroupSharingEnabled() ? View.VISIBLE : View.GONE);
            }
        }
    };
}
