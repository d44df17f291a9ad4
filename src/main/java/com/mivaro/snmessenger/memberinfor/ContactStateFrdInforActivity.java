/*
 * Displays one friend's profile, loaded from the local database by the JID passed in the launching
 * intent, and offers actions on that friend: calling, texting, opening a chat, viewing the photo,
 * editing the remark, deleting, exporting to the phone contacts and opening their dynamic-state
 * list. onCreate loads the friend record, then runs init for the personal rows and, for employees
 * when logged in, initCompayInformation, which overwrites some of the values init wrote. A
 * background thread fetches the friend's dynamic-state pictures into mPicList and signals
 * ActivityHandler2, which draws up to three thumbnails on the main thread. Remark saves report
 * back through ActivityHandler, and child screens report back through onActivityResult.
 */
package com.mivaro.snmessenger.memberinfor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivaro.imengine.util.StringUtils;
import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.CircleView;
import com.mivaro.snmessenger.SNBaseActivity;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.command.NewUpdateFriendRemarkCommand;
import com.mivaro.snmessenger.contacts.SpecialContacts;
import com.mivaro.snmessenger.database.operation.OperationContactState;
import com.mivaro.snmessenger.database.operation.OperationDynamicState;
import com.mivaro.snmessenger.database.operation.OperationFriends;
import com.mivaro.snmessenger.friendcircle.ui.DynamicStateUtils;
import com.mivaro.snmessenger.friendcircle.ui.stateshow.DynamicStateItem;
import com.mivaro.snmessenger.friendcircle.ui.stateshow.DynamicStateListActivity;
import com.mivaro.snmessenger.friendcircle.ui.stateshow.DynamicStatePic;
import com.mivaro.snmessenger.functionmanager.FunctionManager;
import com.mivaro.snmessenger.http.GetDynamicStatePicInfos;
import com.mivaro.snmessenger.model.FriendItem;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.session.PhotoContainer;
import com.mivaro.snmessenger.session.PicViewActivity;
import com.mivaro.snmessenger.session.SessionActivity;
import com.mivaro.snmessenger.tools.IconText;
import com.mivaro.snmessenger.ui.Jumper;
import com.mivaro.snmessenger.util.CacheableBitmapDrawable;
import com.mivaro.snmessenger.util.FileUtil;
import com.mivaro.snmessenger.util.FriendUtils;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.StaticPhotos;
import com.mivaro.snmessenger.util.UserUtils;
import com.mivaro.snmessenger.widget.IMMenu;
import com.mivaro.snmessenger.widget.LongClickPopUpMenu;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is the view of the detailed friend information
 */
public class ContactStateFrdInforActivity extends SNBaseActivity implements OnClickListener, OnLongClickListener {
    final String tag = ContactStateFrdInforActivity.class.getSimpleName();
    /**
     * Among these result codes, onActivityResult only checks RESULT_SET_REMARK, and only for
     * REQUEST_CODE_BUTN (0), whatever RESULT_OK says.
     */
    public final static int REQUEST_CODE_BUTN = 0;
    public final static int RESULT_MODIFY_REMARK = 101;
    public final static int RESULT_ADD_BLACK = 102;
    public final static int RESULT_DELETE_FRIEND = 103;
    public final static int RESULT_SET_REMARK = 104;
    /**
     * Request codes for the edit-remark and delete screens; onActivityResult acts on them only
     * when the result is RESULT_OK.
     */
    private final int REQ_CODE_EDIT_REMARK = 1;
    private final int REQ_CODE_DELETE_PEOPLE = 2;

    /**
     * Rows registered for long clicks in init; onLongClick maps each row's view id to the text it
     * copies.
     */
    private LinearLayout copyNameAndJobNo;
    private LinearLayout copySignature;
    private LinearLayout copyDepartment;
    private LinearLayout copyTel;
    private LinearLayout copyExtensionNo;
    private LinearLayout copyEmail;
    private LinearLayout copyLocation;
    /**
     * Rebuilt on each long click; its copy item reads copyContent when tapped, so copyContent must
     * be set before the menu is shown.
     */
    LongClickPopUpMenu longClickCopyMenu;
    /**
     * Text picked by the latest long click; a row id outside the switch leaves the previous value
     * in place.
     */
    String copyContent = "";

    // Contact information header bar VIEW
    private LinearLayout companyInfo;
    /**
     * Toggled between VISIBLE and GONE by clicks on the header or the arrow, and only for
     * employees.
     */
    private LinearLayout companyInfoDetails;
    private ImageView expandButn;
    /**
     * Key for every lookup here: the friend record, session id, bound phone and dynamic-state
     * pictures.
     */
    String fridJid;
    /**
     * Kept so the friend record can be reloaded with the same user id after a remark edit.
     */
    private int uid;
    /**
     * Set in init from the friend record; the photo click falls back to the default photo URL
     * while it is null or empty.
     */
    String localPhotoPath = null;


    // Contact information header bar
    private TextView department;
    private TextView leader;
    private TextView telphone;
    private TextView extensionNumber;
    TextView nameColleague;
    private TextView email;
    private TextView workPlace;

    // Basic friend information
    private TextView mName;
    TextView mRemarkName;
    private TextView mJobNo;
    private TextView mPhone;
    private TextView signature;
    /**
     * Phone number bound to this JID in the contact-state table; when null the phone row is
     * hidden.
     */
    private String bindPhone;
    private String telName;

    // extra data
    private String name;
    /**
     * Preferred over name as the chat session title; refreshed after a remark edit.
     */
    private String remarkName;
    private int sex;
    private String area;
    private String cardId;
    /**
     * Null when no session exists yet; onClick then adds the empty-message extra when opening the
     * chat.
     */
    private String mSessionId;
    private LinearLayout leaderLayout;
    /**
     * Written by initCompayInformation and read later by the leader row's click listener.
     */
    String leaderJid;
    String leaderName;

    // friend items
    FriendItem friendItem;
    /**
     * Thumbnail targets: picture i of mPicList is drawn into the i-th of these three views.
     */
    protected ImageView mDynamicStateImageView1;
    protected ImageView mDynamicStateImageView2;
    protected ImageView mDynamicStateImageView3;
    /**
     * Replaced from the background thread with the fetched list, then read on the main thread by
     * ActivityHandler2.
     */
    List<DynamicStatePic> mPicList = new ArrayList<DynamicStatePic>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_frid_info2);

        // Every later database, session and network lookup keys on this JID.
        fridJid = getIntent().getStringExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_JID");
        companyInfo = (LinearLayout) findViewById(R.id.linearLayout3_title);
        // Header clicks go to onClick, which expands or collapses companyInfoDetails.
        companyInfo.setOnClickListener(this);
        companyInfoDetails = (LinearLayout) findViewById(R.id.linearLayout3);
        companyInfoDetails = (LinearLayout) findViewById(R.id.linearLayout3);

        // Query database to get friend details
        uid = UserUtils.currentUserID();
        friendItem = OperationFriends.getDetailedFriendsInfoByJID(getApplicationContext(), uid, fridJid);
        // Without a record the toast shows and the activity finishes; nothing else is set up and
        // no picture fetch starts.
        if (friendItem == null) {
            Toast.makeText(this, R.string.no_such_friend, Toast.LENGTH_SHORT).show();
            this.finish();
        } else {
            // Cached so click handlers read the same employee flag later; it must be set before
            // init, whose menu listener reads it.
            isEmployee = friendItem.isEmployee();
            // init must run first: initCompayInformation replaces the job-number text with the
            // card ID and rewrites the name.
            init();
            // The company section appears only when the app reports a successful login.
            if (getIsColleague(fridJid)) {
                expandButn = (ImageView) findViewById(R.id.expandtheview);
                expandButn.setOnClickListener(this);
                // Employees start with the company details expanded.
                if (isEmployee) {// Add staff menu
                    initCompayInformation();
                    companyInfo.setVisibility(View.VISIBLE);
                    companyInfoDetails.setVisibility(View.VISIBLE);
                } else {// Hide staff menu
                    companyInfo.setBackgroundResource(R.drawable.snim_list_item_general_top_bg);
                    companyInfo.setPadding(30, 0, 30, 0);
                    companyInfo.setGravity(Gravity.CENTER_VERTICAL);
                    expandButn.setBackgroundResource(R.drawable.list_arrow_up);
                    companyInfoDetails.setVisibility(View.GONE);
                }
            } else {
                // Not logged in: the header and the details are both hidden.
                companyInfo.setVisibility(View.GONE);
                companyInfoDetails.setVisibility(View.GONE);
            }
            // Runs last, so the thumbnail views are already found when the handler draws into
            // them.
            syncDynamicStatePicInfo();
        }
    }

    /**
     * Default before onCreate; it is overwritten from the friend record before any view uses it.
     */
    boolean isEmployee = true;

    /** Initialize the widget*/
    private void init() {

        // Rows whose content can be copied by a long click
        copyNameAndJobNo = (LinearLayout) findViewById(R.id.linearlayout1);
        copySignature = (LinearLayout) this.findViewById(R.id.linearLayout2_tableRow2);
        copyDepartment = (LinearLayout) this.findViewById(R.id.linearLayout3_tableRow1);
        copyTel = (LinearLayout) this.findViewById(R.id.linearLayout3_tableRow3);
        copyExtensionNo = (LinearLayout) this.findViewById(R.id.linearLayout3_tableRow4);
        copyEmail = (LinearLayout) this.findViewById(R.id.linearLayout3_tableRow5);
        copyLocation = (LinearLayout) this.findViewById(R.id.linearLayout3_tableRow6);
        copyNameAndJobNo.setOnLongClickListener(this);
        copySignature.setOnLongClickListener(this);
        copyDepartment.setOnLongClickListener(this);
        copyTel.setOnLongClickListener(this);
        copyExtensionNo.setOnLongClickListener(this);
        copyEmail.setOnLongClickListener(this);
        copyLocation.setOnLongClickListener(this);
        // Employees get a four-entry menu (edit remark, delete, export to contacts, cancel);
        // others get two (delete, cancel).
        IconText removeFriendInTopRight = (IconText) findViewById(R.id.extendsive_butn);
        removeFriendInTopRight.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (isEmployee) {
                    IMMenu imm = new IMMenu(v.getContext(), 4);
                    imm.setText(new int[]{R.string.modifyname, R.string.delete_frid, R.string.export_to_mobile, R.string.cancel});
                    // The delete entry is drawn in the red text colour.
                    imm.setTextColor(new int[]{-1, getResources().getColor(R.color.text_red), -1, -1});
                    // Null is sent as the FROM extra to the delete screen.
                    final String fromActivity = null;
                    imm.setOnClickListener(new IMMenu.BaseIMMenuOnClickListener() {
                        @Override
                        public void onBtn1Click() {
                            // Opens the name editor with the current remark text; the result
                            // arrives in onActivityResult under REQ_CODE_EDIT_REMARK.
                            Intent intent = new Intent();
                            intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FROM_ACTIVITY ",
                                    "FriendsInfo");// Tells the editor that a friend's remark is being modified
                            intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.NAME",
                                    mRemarkName.getText().toString());
                            intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_JID", fridJid);
                            intent.setClass(ContactStateFrdInforActivity.this, EditNameActivity.class);
                            startActivityForResult(intent, REQ_CODE_EDIT_REMARK);
                        }

                        @Override
                        public void onBtn2Click() {
                            // Opens the delete screen; a RESULT_OK reply under
                            // REQ_CODE_DELETE_PEOPLE closes this profile.
                            Intent intent1 = new Intent();
                            intent1.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_JID", fridJid);
                            // Extra identifying the calling activity
                            intent1.putExtra("com.mivaro.saas.snmessenger.intent.extra.FROM", fromActivity);
                            intent1.setClass(ContactStateFrdInforActivity.this, DeleteFridActivity.class);
                            startActivityForResult(intent1, REQ_CODE_DELETE_PEOPLE);
                        }

                        @Override
                        public void onBtn3Click() {
                            // Builds an intent from the friend record for the phone's contacts
                            // app; any exception from starting it is caught, so the tap then has
                            // no effect.
                            Intent intent = FriendUtils.friendItem2ContactsIntent(friendItem);
                            try {
                                startActivity(intent);
                            } catch (Exception e) {
                            }
                        }
                    });
                    imm.show();
                } else {
                    // For non-employees the first button is delete, using the same extras and
                    // request code as the employee menu.
                    IMMenu imm = new IMMenu(v.getContext(), 2);
                    imm.setText(new int[]{R.string.delete_frid, R.string.cancel});
                    final String fromActivity = null;
                    imm.setOnClickListener(new IMMenu.BaseIMMenuOnClickListener() {
                        @Override
                        public void onBtn1Click() {
                            Intent intent1 = new Intent();
                            intent1.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_JID", fridJid);
                            // Extra identifying the calling activity
                            intent1.putExtra("com.mivaro.saas.snmessenger.intent.extra.FROM", fromActivity);
                            intent1.setClass(ContactStateFrdInforActivity.this, DeleteFridActivity.class);
                            startActivityForResult(intent1, REQ_CODE_DELETE_PEOPLE);
                        }
                    });
                    imm.show();
                }
            }
        });

        final CircleView userIcon = (CircleView) findViewById(R.id.user_header2);
        // Without mounted external storage the default portrait is shown first; the photo logic
        // below may replace it.
        if (!FileUtil.isSDCARDMounted()) {
            userIcon.setImageResource(R.drawable.portrait_default);
        }

        userIcon.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                // Read at click time, so the path set later in init is the one used.
                String photoFile = localPhotoPath;
                if (TextUtils.isEmpty(photoFile)) {
                    photoFile = StaticPhotos.getDefaultUserPhotoUrl();
                }

                intent.setClass(ContactStateFrdInforActivity.this, PicViewActivity.class);
                intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.PHOTO_URI", photoFile);
                ContactStateFrdInforActivity.this.startActivity(intent);
            }
        });

        // Handled in onClick, which dials the text in the company phone row.
        IconText callSomeOneInTopRight = (IconText) findViewById(R.id.call_someone1);
        callSomeOneInTopRight.setOnClickListener(this);

        IconText callSomeOneInTopRight2 = (IconText) findViewById(R.id.call_someone2);
        callSomeOneInTopRight2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The friend's mobile list is read at click time and handed to a new
                // ContactSomeOneListener with the call action; the SMS button below does the same
                // with ACTION_SENDTO.
                List<String> mobiles = friendItem.getMobiles();
                new ContactSomeOneListener(Intent.ACTION_CALL, mobiles).onClick(v);
            }
        });

        IconText message2First = (IconText) findViewById(R.id.message_someone2);
        message2First.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> mobiles = friendItem.getMobiles();
                new ContactSomeOneListener(Intent.ACTION_SENDTO, mobiles).onClick(v);
            }
        });

        IconText callSomeOneInTopRight3 = (IconText) findViewById(R.id.call_someone3);
        // The third call button is always hidden.
        callSomeOneInTopRight3.setVisibility(View.GONE);

        IconText adminIcon = (IconText) findViewById(R.id.admin_icon);

        mName = (TextView) findViewById(R.id.nick_name2);

        mRemarkName = (TextView) findViewById(R.id.beizhuname2);
        mJobNo = (TextView) findViewById(R.id.suning_id2);
        IconText sexIcon = (IconText) findViewById(R.id.sex2);
        TextView area = (TextView) findViewById(R.id.area2);
        mPhone = (TextView) findViewById(R.id.phone);
        View rowPhone = findViewById(R.id.linearLayout2_tableRow3);
        signature = (TextView) findViewById(R.id.signature2);

        // Handled in onClick, which opens the chat and finishes this activity.
        View sendMessageInButtom = findViewById(R.id.sendMessage2);
        sendMessageInButtom.setOnClickListener(this);
        View showLocation = findViewById(R.id.get_location_in_ost);
        // The location entry exists only for employees.
        if (!friendItem.isEmployee()) {
            showLocation.setVisibility(View.GONE);
        }

        showLocation.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps to the organization screen with the "EMP" type and the account name only
                // after a successful login; otherwise a centred toast is shown.
                if (SnApp.getApplication().isLoginOK()) {
                    Jumper.jump2OrganizationActivity(v.getContext(), "EMP", friendItem.getAccountName());
                } else {
                    Toast toast = Toast.makeText(SnApp.getAppContext(), "您还没有登录成功，请登录后再试",
                            100);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });

        IconText back = (IconText) findViewById(R.id.back2);
        back.setOnClickListener(this);

        // The dynamic-state row is visible only when the enterprise microblog function is enabled;
        // onClick checks the flag again.
        View funDynamicStateItem = findViewById(R.id.linearLayout2_tableRow4);
        funDynamicStateItem.setOnClickListener(this);
        funDynamicStateItem
                .setVisibility(FunctionManager.getInstance().isEnterpriseMicroblogEnabled() ? View.VISIBLE : View.GONE);

        // Query friends of information
        mSessionId = MessageData.lookupSessionId(fridJid);
        cardId = friendItem.getCardID();
        // Shows the account name; for employees initCompayInformation replaces it with the card
        // ID.
        mJobNo.setText(friendItem.getAccountName());
        LogX.d(tag, "ID: " + cardId);

        // The admin icon shows only when getAdmin() is exactly 1.
        if (friendItem.getAdmin() == 1) {
            adminIcon.setVisibility(View.VISIBLE);
        } else {
            adminIcon.setVisibility(View.GONE);
        }

        remarkName = friendItem.getRemark();
        mRemarkName.setText(remarkName);

        // Falls back to the remark when the display name is missing; e.g. display name "null" with
        // remark "Boss" shows "Boss".
        name = patchForDisplayName(friendItem.getfDisplayName(), friendItem);
        mName.setText(name);

        // Writes the field; the local TextView named area shadows it, so this.area is needed.
        this.area = friendItem.getArea();
        if (this.area != null) {
            area.setText(this.area);
        }

        signature.setText(friendItem.getSignature());

        sex = friendItem.getSex();
        // 1 shows the male icon and 0 the female icon; any other value makes the icon INVISIBLE,
        // which keeps its space in the layout.
        if (sex == 1) {
            sexIcon.setVisibility(View.VISIBLE);
            sexIcon.setText(R.string.ttf_sex_male);
            sexIcon.setTextColor(getResources().getColor(R.color.male_icon_color));
        } else if (sex == 0) {
            sexIcon.setVisibility(View.VISIBLE);
            sexIcon.setText(R.string.ttf_sex_female);
            sexIcon.setTextColor(getResources().getColor(R.color.female_icon_color));
        } else {
            sexIcon.setVisibility(View.INVISIBLE);
        }

        bindPhone = OperationContactState.getPhoneNumberByJid(getApplicationContext(), fridJid);
        if (bindPhone != null) {
            // Shown as the contact-state name, a space, then the bound number.
            telName = OperationContactState.getNameByJid(getApplicationContext(), fridJid);
            mPhone.setText(telName + " " + bindPhone);
        } else {
            rowPhone.setVisibility(View.GONE);
        }

        localPhotoPath = friendItem.getLocalPhotoPath();
        // Local pictures decode directly; any other path is parsed as a URI and decoded only if
        // its file exists; a missing file, an exception or a null path gives the default portrait.
        if (localPhotoPath != null) {
            try {
                if (StaticPhotos.isLocalPic(localPhotoPath)) {
                    userIcon.setImageDrawable(PhotoContainer.decodeImageUri2(localPhotoPath));
                } else {
                    File file = new File(Uri.parse(localPhotoPath).getPath());
                    if (file.exists()) {
                        userIcon.setImageDrawable(PhotoContainer.decodeImageUri2(localPhotoPath));
                    } else {
                        userIcon.setImageResource(R.drawable.portrait_default);
                    }
                }
            } catch (Exception e) {
                userIcon.setImageResource(R.drawable.portrait_default);
                LogX.e(tag, "" + e.toString());
            }
        } else {
            userIcon.setImageResource(R.drawable.portrait_default);
        }

        // The top-right menu, and with it deleting, is hidden for the special contact whose JID
        // node equals SpecialContacts.BEAN_JID_NODE.
        if (TextUtils.equals(SpecialContacts.BEAN_JID_NODE, StringUtils.parseName(fridJid))) {
            removeFriendInTopRight.setVisibility(View.GONE);
        }

        // These views become VISIBLE only when ActivityHandler2 draws a thumbnail into them.
        mDynamicStateImageView1 = (ImageView) findViewById(R.id.image1);
        mDynamicStateImageView2 = (ImageView) findViewById(R.id.image2);
        mDynamicStateImageView3 = (ImageView) findViewById(R.id.image3);
    }

    /** Initialize the colleagues information*/
    private void initCompayInformation() {
        department = (TextView) findViewById(R.id.department);
        TextView duty = (TextView) findViewById(R.id.job_title);
        leader = (TextView) findViewById(R.id.leader_name);
        leaderLayout = (LinearLayout) findViewById(R.id.linearLayout3_tableRow7);
        // The listener reads leaderName and leaderJid at click time, after they are filled below.
        leaderLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Jumper.jump2EmployeeInfoActivity(ContactStateFrdInforActivity.this, leaderName, leaderJid);
            }

        });
        telphone = (TextView) findViewById(R.id.telphone);
        extensionNumber = (TextView) findViewById(R.id.extensionnumber);
        nameColleague = (TextView) findViewById(R.id.name_colleague);

        // Saves the text in nameColleague as the friend's remark; see the set_remark case in
        // onClick.
        Button saverRemark = (Button) findViewById(R.id.set_remark);
        saverRemark.setOnClickListener(this);
        email = (TextView) findViewById(R.id.email);
        workPlace = (TextView) findViewById(R.id.workplace);
        expandButn = (ImageView) findViewById(R.id.expandtheview);
        expandButn.setOnClickListener(this);

        // onCreate only calls this with a non-null record, but the guard keeps the method safe to
        // call on its own.
        if (friendItem != null) {
            nameColleague.setText(friendItem.getfDisplayName());
            department.setText(friendItem.getDepartment());
            duty.setText(friendItem.getDuty());
            leaderJid = friendItem.getLeaderJid();
            leaderName = friendItem.getLeaderName();
            leader.setText(leaderName);

            // Office number and personal mobile are joined with a space when the mobile is
            // non-empty, e.g. "1234" and "5678" give "1234 5678"; the call button and the
            // long-click copy both use this text.
            String tel = friendItem.getMobile();
            if (!TextUtils.isEmpty(friendItem.getUserMobile())) {
                tel = tel + " " + friendItem.getUserMobile();
            }
            telphone.setText(tel);

            extensionNumber.setText(friendItem.getExtension());
            email.setText(friendItem.getEmail());
            // Overwrites the account name that init put here.
            mJobNo.setText(friendItem.getCardID());
            workPlace.setText(friendItem.getWorkPlace());
            // Recomputes the same patched name init set.
            mName.setText(patchForDisplayName(friendItem.getfDisplayName(), friendItem));
        }
    }

    @Override
    public void onClick(View v) {
        // One intent is shared by all cases; only the cases that start an activity fill it.
        Intent intent = new Intent();
        int id = v.getId();
        switch (id) {

            // Header and arrow share this toggle, which runs only for employees: expanding sets
            // the down arrow, collapsing sets the up arrow.
            case R.id.linearLayout3_title:
            case R.id.expandtheview:
                if (isEmployee) {
                    if (companyInfoDetails.getVisibility() == View.GONE) {
                        companyInfo.setBackgroundResource(R.drawable.snim_list_item_general_top_bg);
                        companyInfo.setPadding(30, 0, 30, 0);
                        companyInfo.setGravity(Gravity.CENTER_VERTICAL);
                        expandButn.setBackgroundResource(R.drawable.list_arrow_down);
                        companyInfoDetails.setVisibility(View.VISIBLE);
                    } else if (companyInfoDetails.getVisibility() == View.VISIBLE) {
                        companyInfo.setBackgroundResource(R.drawable.snim_list_item_general_top_bg);
                        companyInfo.setPadding(30, 0, 30, 0);
                        companyInfo.setGravity(Gravity.CENTER_VERTICAL);
                        expandButn.setBackgroundResource(R.drawable.list_arrow_up);
                        companyInfoDetails.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.back2:
                this.finish();
                break;
            case R.id.set_remark:
                // The remark sent is whatever is in nameColleague; the command reports to handler,
                // and on success ActivityHandler copies the same text into the remark view.
                String remark = nameColleague.getText().toString();
                NewUpdateFriendRemarkCommand newUpdateFriendRemarkCommand = new NewUpdateFriendRemarkCommand(fridJid,
                        remark, handler);
                newUpdateFriendRemarkCommand.execute();
                break;
            case R.id.call_someone1: // Dial the office phone
                String mobile = telphone.getText().toString();
                if (!TextUtils.isEmpty(mobile)) {
                    // ACTION_DIAL only opens the dialer with the number filled in; it places no
                    // call.
                    intent.setAction(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + mobile));
                    startActivity(intent);
                }
                // Nothing happens when the company phone text is empty.
                break;
            case R.id.linearLayout2_tableRow4:
                // Open the list of this person's dynamic states
                if (FunctionManager.getInstance().isEnterpriseMicroblogEnabled()) {
                    // This local shadows the field and holds only the node part of the friend's
                    // JID, which the list screen receives.
                    String fridJid = StringUtils.parseName(friendItem.getFriendJID());
                    intent.setClass(this, DynamicStateListActivity.class);
                    intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.MSG_MODE", "someone_list");
                    intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_JID", fridJid);
                    intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_NAME",
                            friendItem.getfDisplayName());
                    startActivity(intent);
                } else {
                    Toast.makeText(this, R.string.funcion_permission_denied, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.sendMessage2:
                intent.setClass(this, SessionActivity.class);
                // Prefer the remark name as the session name
                if (!TextUtils.isEmpty(remarkName)) {
                    intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_NAME", remarkName);
                } else {
                    intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_NAME", name);
                }
                intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_ID", mSessionId);
                // Flags a chat with no earlier session; an existing session id is passed without
                // the flag.
                if (mSessionId == null) {
                    intent.putExtra("com.mivaro.saas" + ".snmessenger.intent.extra.IS_EMPTY_MSG ", "1");
                }
                intent.putExtra("com.mivaro.saas.extra.JID", fridJid);
                startActivity(intent);
                // The profile closes once the chat opens, so back returns to the screen before it.
                finish();
                break;

            default:
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful returns are handled here; a cancelled edit or delete leaves the screen
        // unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQ_CODE_EDIT_REMARK:
                    // Whenever the remark changes (including being cleared), set this flag
                    // so other activities know to refresh
                    SnApp.setHasRemarkModified(true);
                    // The record is reloaded from the database; the text changes only when the
                    // stored remark is non-null.
                    friendItem = OperationFriends.getDetailedFriendsInfoByJID(getApplicationContext(), uid, fridJid);
                    remarkName = friendItem.getRemark();
                    if (remarkName != null) {
                        mRemarkName.setText(remarkName);
                    }
                    break;
                case REQ_CODE_DELETE_PEOPLE:
                    // After a confirmed delete there is no friend left to show.
                    finish();
                    break;
            }
        }
        // Checked separately from RESULT_OK: any result code under request 0 is matched against
        // RESULT_SET_REMARK, which reloads the remark like the edit case but leaves the modified
        // flag alone.
        if (requestCode == REQUEST_CODE_BUTN) {
            switch (resultCode) {
                case RESULT_SET_REMARK:
                    friendItem = OperationFriends.getDetailedFriendsInfoByJID(getApplicationContext(), uid, fridJid);
                    remarkName = friendItem.getRemark();
                    if (remarkName != null) {
                        mRemarkName.setText(remarkName);
                    }
                    break;
            }
        }
    }

    /**
     * Draws thumbnails on the main thread after the background fetch; it holds the activity only
     * weakly, so a closed activity is skipped.
     */
    static class ActivityHandler2 extends Handler {
        protected final WeakReference<ContactStateFrdInforActivity> mActivity; // weak reference so the activity can be collected

        ActivityHandler2(ContactStateFrdInforActivity activity) {
            mActivity = new WeakReference<ContactStateFrdInforActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // What 1 is the only message syncDynamicStatePicInfo sends.
            switch (msg.what) {
                case 1:
                    refreshDyanmicStateImages();
                    break;
            }
        }

        /** Refresh Dynamic State of the picture to display */
        private void refreshDyanmicStateImages() {
            // Picture i goes to view i, and empty thumbnails are skipped, so a null path leaves
            // its view as it was.
            ContactStateFrdInforActivity target = mActivity.get();
            if (target != null && target.mPicList != null && !target.mPicList.isEmpty()) {
                List<ImageView> imageList = new ArrayList<ImageView>();
                imageList.add(target.mDynamicStateImageView1);
                imageList.add(target.mDynamicStateImageView2);
                imageList.add(target.mDynamicStateImageView3);
                for (int i = 0; i < target.mPicList.size(); i++) {
                    String thumbnailPath = target.mPicList.get(i).getThumbnail();
                    if (!TextUtils.isEmpty(thumbnailPath)) {
                        CacheableBitmapDrawable bd = PhotoContainer.decodeImageUri2(thumbnailPath);
                        imageList.get(i).setBackgroundDrawable(bd);
                        imageList.get(i).setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Both handlers are built during field initialisation on the thread that creates the activity,
     * so their messages run on that thread's looper.
     */
    final Handler mDownPictureHandler = new ActivityHandler2(this);
    /**
     * Receives the outcome of NewUpdateFriendRemarkCommand from the set_remark button.
     */
    private final Handler handler = new ActivityHandler(this);

    /**
     * Turns the remark command's result into UI changes; messages arriving after the activity is
     * gone are dropped.
     */
    static class ActivityHandler extends Handler {
        protected final WeakReference<ContactStateFrdInforActivity> mActivity; // weak reference so the activity can be collected

        ActivityHandler(ContactStateFrdInforActivity activity) {
            mActivity = new WeakReference<ContactStateFrdInforActivity>(activity);
        }

        public void handleMessage(Message msg) {

            ContactStateFrdInforActivity target = mActivity.get();
            if (target == null) {
                return;
            }
            switch (msg.what) {
                // On success the remark view takes the text that was sent, read again from
                // nameColleague.
                case FriendUtils.MSG_DEL_OR_MODI_SUCCESS: // remark updated
                    target.mRemarkName.setText(target.nameColleague.getText().toString());
                    break;
                case FriendUtils.MSG_DEL_OR_MODI_FAILURE: // remark update failed
                    Toast.makeText(SnApp.getAppContext(), R.string.changefai, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * Fetches the friend's dynamic-state picture list on a background-priority thread and fills
     * each thumbnail path, then signals ActivityHandler2 with what 1.
     */
    private void syncDynamicStatePicInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                try {
                    GetDynamicStatePicInfos getDynamicStatePicInfos = new GetDynamicStatePicInfos(fridJid);
                    mPicList = getDynamicStatePicInfos.getDynamicState();

                    // With no pictures no message is sent, so the image views stay as laid out.
                    if (mPicList == null || mPicList.size() == 0) {
                        return;
                    }
                    // The first picture's DId finds the locally stored dynamic state whose
                    // thumbnails can be reused.
                    String did = mPicList.get(0).getDId();
                    DynamicStateItem dynamicStateItem = OperationDynamicState.getInstance(getApplicationContext())
                            .getDynamicStateItemByDid(did, false);

                    // the dynamic state is already cached locally
                    if (dynamicStateItem != null) {
                        List<DynamicStatePic> dynamicStatePicInfos = dynamicStateItem.getPictures();
                        for (int i = 0; i < mPicList.size(); i++) {
                            if (dynamicStatePicInfos.size() > i) {
                                mPicList.get(i).setThumbnail(dynamicStatePicInfos.get(i).getThumbnail());
                            } else {
                                mPicList.get(i).setThumbnail(null);
                            }
                        }
                        mDownPictureHandler.sendEmptyMessage(1);
                    } else {
                        // Nothing is cached, so each thumbnail is downloaded from its original URL
                        // and a message is sent after each one; every redraw shows all thumbnails
                        // filled so far.
                        for (int i = 0; i < mPicList.size(); i++) {
                            String thumbpic = DynamicStateUtils.downloadThumbnailPicture(mPicList.get(i)
                                    .getOriginalUrl());
                            mPicList.get(i).setThumbnail(thumbpic);
                            mDownPictureHandler.sendEmptyMessage(1);
                        }
                    }

                } catch (Exception e) {
                    if (LogX.isLoggable()) {
                        LogX.e(tag, e.toString());
                    }
                }
            }
        }).start();
    }

    /** Fall back to the remark when the display name is missing */
    private String patchForDisplayName(String fDisplayName, FriendItem friendItem) {
        String returnName = fDisplayName;
        if (TextUtils.isEmpty(fDisplayName) || TextUtils.equals("null", fDisplayName) || TextUtils.equals("NULL", fDisplayName)) {
            returnName = friendItem.getRemark();
        }
        if (TextUtils.isEmpty(returnName) || TextUtils.equals("null", returnName) || TextUtils.equals("NULL", returnName)) {
            returnName = "";
        }
        return returnName;
    }

    /**
     * The result depends only on the app's login state; the JID argument is not read.
     */
    public boolean getIsColleague(String jid) {
        return SnApp.getApplication().isLoginOK();
    }


    /**
     * Picks the text of the long-pressed row, builds a copy menu and shows it only when that text
     * is non-empty. Returns false in every case, so the long press is not consumed.
     */
    @Override
    public boolean onLongClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.linearlayout1:
                // The name row copies the name and job number joined by a space.
                copyContent = mName.getText().toString() + " " + mJobNo.getText().toString();
                break;
            case R.id.linearLayout2_tableRow2:
                copyContent = signature.getText().toString();
                break;
            case R.id.linearLayout3_tableRow1:
                copyContent = department.getText().toString();
                break;
            case R.id.linearLayout3_tableRow3:
                copyContent = telphone.getText().toString();
                break;
            case R.id.linearLayout3_tableRow4:
                copyContent = extensionNumber.getText().toString();
                break;
            case R.id.linearLayout3_tableRow5:
                copyContent = email.getText().toString();
                break;
            case R.id.linearLayout3_tableRow6:
                copyContent = workPlace.getText().toString();
                break;
            default:
                break;
        }
        longClickCopyMenu = new LongClickPopUpMenu(ContactStateFrdInforActivity.this, v);
        longClickCopyMenu.addMenuItem(R.string.ttf_window_back, R.string.copy_text, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // copyContent is read when the menu item is tapped, not when the menu is built.
                SnApp.copyToClipboard(copyContent);
                Toast.makeText(ContactStateFrdInforActivity.this, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
                longClickCopyMenu.dismissMenu();
            }
        });

        if (copyContent == null || copyContent.equals("")) {
            return false;
        } else {
            longClickCopyMenu.showPopMenu();
        }
        return false;
    }
}
