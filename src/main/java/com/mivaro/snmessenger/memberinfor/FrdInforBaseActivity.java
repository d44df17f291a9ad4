/*
 * Base profile screen for a person. Subclasses supply the button behaviour through `setButton`,
 * `onBtnFirstClicked`, `onExpandButonClicked` and `onGetActivityResult`. `onCreate` reads the
 * caller's extras into a `FriendItem`, binds the views, and starts two background jobs: an
 * employee lookup and a fetch of the person's latest post pictures. It then fills the header from
 * the `FriendItem`. Both jobs report back through the two weakly-referencing handlers, which write
 * directly into this class's package-visible fields, so names such as `nameColleague`, `mPicList`
 * and the three image views are shared with those classes. Long-pressing an info row offers to
 * copy its text through a popup menu.
 */
package com.mivaro.snmessenger.memberinfor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.mivaro.snmessenger.command.AddFrdHandler;
import com.mivaro.snmessenger.command.NewAddFriendCommand;
import com.mivaro.snmessenger.command.NewUpdateFriendRemarkCommand;
import com.mivaro.snmessenger.contacts.SpecialContacts;
import com.mivaro.snmessenger.database.operation.OperationDynamicState;
import com.mivaro.snmessenger.database.operation.OperationFriends;
import com.mivaro.snmessenger.database.operation.OperationUser;
import com.mivaro.snmessenger.friendcircle.Utils;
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
import com.mivaro.snmessenger.widget.LongClickPopUpMenu;

import java.util.ArrayList;
import java.util.List;

public abstract class FrdInforBaseActivity extends SNBaseActivity implements OnLongClickListener {

    public static final int EXTRA_ACTIVITY_NEWFRD = 1;
    public static final int EXTRA_ACTIVITY_SEARCHFRD = 2;
    public static final int EXTRA_ACTIVITY_STRANGERINFOR = 3;
    /**
     * Extra keys read by `initCompayInformation` to prefill the email and extension before the
     * employee lookup returns.
     */
    public static final String EXTRA_STRANGER_EMAIL = "extra.email";
    public static final String EXTRA_STRANGER_EXTENSION = "extra.extension";

    protected LinearLayout companyInfo;
    protected LinearLayout companyInfoDetails;
    protected TextView department;
    protected TextView extensionNumber;
    protected TextView jobtitle;
    protected TextView leader;
    protected TextView telphone;
    protected TextView email;
    protected IconText extendsive;
    protected ImageView expandButn;
    protected String mLeaderName;
    protected String mLeaderJid;
    protected CircleView mMembericon;
    protected TextView mTVName;
    protected TextView mTVCardID;
    protected TextView mTVArea;
    protected TextView mTVSignature;
    protected IconText mTVSex;
    protected ImageView mDynamicStateImageView1;
    protected ImageView mDynamicStateImageView2;
    protected ImageView mDynamicStateImageView3;

    protected String mArea;
    protected int mSex;
    protected String mName;
    protected String mRemarkName;
    protected String mSignature;
    protected String mLocalPhotoPath;
    protected String mAccountName;
    protected String mCardId;
    protected String mExtension;
    protected CacheableBitmapDrawable mBitmapDrawable;

    protected FriendItem mFriendItem = null;
    protected Intent mIntent = null;
    protected String mFridJid; // jid for new friend, stranger or friend.
    protected String mFromActivity;
    /**
     * Photo path from the "bmp" extra. `setWidgets` uses it when no local photo path is known, and
     * the header click forwards it to the picture viewer.
     */
    protected String bmp;
    
    protected TextView mTVRemarkName;
    protected Button setRemark;
    protected TextView workPlace;
    /**
     * Job number from the `FRIEND_CARD_ID` extra. `getIntentInfor` turns an absent extra into "",
     * so it is never null. It is passed to the lookup thread and preferred as the employee id for
     * the organization screen.
     */
    protected String jobNumber;
    /**
     * Package-visible because `EmployeeInforHandler` writes the real name here. Its text is also
     * what the set-remark button submits as the remark.
     */
    TextView nameColleague;
    protected int mUid;
    /**
     * Text picked by the most recent long-press. The copy menu's action reads it when tapped, not
     * when the menu is built.
     */
    String copyContent = "";

    public static final int BUTN_FIRST_RESULT = 0x3e9;
    public static final int BUTN_SEOND_RESULT = 0x3ea;
    public static final int BUTN_THIRD_RESULT = 0x3eb;
    public static final int BUTN_CANCLE = 0x3ec;

    protected View mBtnFirst;
    protected TextView mBtnFirstText;
    /**
     * Shown only when the looked-up record's administrator flag is 1.
     */
    IconText mAdminIcon;
    protected IconText callSomeOne3;
    protected boolean isNeedInvite = false; // 发送邀请或者发送消息逻辑使用的标志
    protected boolean isOnline = false; // 在线登录标志

    protected final String tag = FrdInforBaseActivity.class.getSimpleName();

    private LinearLayout copyNameAndJobNo;
    private LinearLayout copySignature;
    private LinearLayout copyDepartment;
    private LinearLayout copyTel;
    private LinearLayout copyExtensionNo;
    private LinearLayout copyEmail;
    private LinearLayout copyLocation;
    LongClickPopUpMenu longClickCopyMenu;

    protected LinearLayout leaderLayot;

    /**
     * Pictures of the person's latest post. It starts empty and is replaced as a whole by the
     * background sync thread. `DynamicPicHandler` reads it on the main thread after being
     * signalled.
     */
    List<DynamicStatePic> mPicList = new ArrayList<DynamicStatePic>();

    private final OnClickListener onBackClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }

    };

    /**
     * Picks the URI for the picture viewer. It uses the local path when set, and falls back to the
     * default photo URL only when both the local path and bmp are missing. When bmp is set, it is
     * also added as an extra. It reuses the launch intent `mIntent`, so all of the caller's extras
     * travel to the viewer too.
     */
    private final OnClickListener onHeaderIconClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            LogX.d(tag, "head_pic clicked!");

            String uriStr = mLocalPhotoPath;

            if (TextUtils.isEmpty(mLocalPhotoPath) && bmp == null) {
                uriStr = StaticPhotos.getDefaultUserPhotoUrl();
            } else if (bmp != null) {
                mIntent.putExtra("bmp", bmp);
            }

            mIntent.setClass(FrdInforBaseActivity.this, PicViewActivity.class);
            mIntent.putExtra("com.mivaro.saas.snmessenger.intent.extra.PHOTO_URI", uriStr);
            startActivity(mIntent);
        }
    };

    private final OnClickListener onBtnFirstClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            onBtnFirstClicked();
        }
    };

    /**
     * Opens the person's post list, keyed by the name part of the JID. When the feature is off it
     * only shows a toast, although `initWidgets` already hides this row in that case.
     */
    private final OnClickListener onBtnToFrdCircleListener = new OnClickListener() {
        public void onClick(View v) {
            if (FunctionManager.getInstance().isEnterpriseMicroblogEnabled()) {
                final String jid = StringUtils.parseName(mFriendItem.getFriendJID());
                Intent intentSomeone = new Intent(FrdInforBaseActivity.this,
                        DynamicStateListActivity.class);
                intentSomeone.putExtra("com.mivaro.saas.snmessenger.intent.extra.MSG_MODE",
                        "someone_list");
                intentSomeone.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_JID", jid);
                intentSomeone.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_NAME",
                        mFriendItem.getfDisplayName());
                startActivity(intentSomeone);
            } else {
                Toast.makeText(FrdInforBaseActivity.this,
                        R.string.funcion_permission_denied, Toast.LENGTH_SHORT).show();
            }
        }
    };

    private final OnClickListener onExpandButnListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            onExpandButonClicked();
        }
    };

    /**
     * Both handlers are built while the activity is constructed on the main thread, so their
     * messages are handled there. Each holds this activity only weakly.
     */
    final Handler mDownPictureHandler = new DynamicPicHandler(this);

    final Handler mHandler = new EmployeeInforHandler(this);

    /**
     * Copies the launch extras into fields and a new `FriendItem`. A missing sex extra becomes -1,
     * which `setWidgets` treats as unknown and hides. The card ID extra goes into `jobNumber`, not
     * into the `FriendItem`.
     */
    protected void getIntentInfor() {
        mIntent = this.getIntent();
        mFridJid = mIntent.getStringExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_JID");
        bmp = mIntent.getStringExtra("bmp");
        int sex = mIntent.getIntExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_SEX", -1);
        jobNumber = mIntent.getStringExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_CARD_ID");
        if (jobNumber == null) {
            jobNumber = "";
        }
        String area = mIntent.getStringExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_AREA");

        String friendName = mIntent.getStringExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_DISPLAY_NAME");

        String accountName = mIntent.getStringExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_ACCOUNT_NAME");

        String signature = mIntent.getStringExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_SIGNATURE");

        String localPhotoPath = mIntent.getStringExtra("com.mivaro.saas.snmessenger.intent.extra.LOCAL_PHOTO_PATH");

        String remotePhotoPath = mIntent.getStringExtra("com.mivaro.saas.snmessenger.intent.extra.REMOTE_PHOTO_PATH");

        String remark = mIntent.getStringExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_REMARK");

        mFriendItem = new FriendItem();
        mFriendItem.setAccountName(accountName);
        mFriendItem.setArea(area);
        mFriendItem.setfDisplayName(friendName);
        mFriendItem.setFriendJID(mFridJid);
        mFriendItem.setSignature(signature);
        mFriendItem.setSex(sex);
        mFriendItem.setLocalPhotoPath(localPhotoPath);
        mFriendItem.setRemotePhotoPath(remotePhotoPath);
        mFriendItem.setRemark(remark);
    }

    /**
     * Copies a `FriendItem` into the display fields that `setWidgets` reads. A null item only logs
     * and leaves the previous values in place.
     */
    protected void initVariables(FriendItem item) {

        if (item == null) {
            if (LogX.isLoggable()) {
                LogX.w(tag, "frienditem is null!");
            }
            return;
        }

        mRemarkName = item.getRemark();
        mAccountName = item.getAccountName();
        mCardId = item.getCardID();
        mName = item.getfDisplayName();
        mArea = item.getArea();
        mSignature = item.getSignature();
        mSex = item.getSex();
        mLocalPhotoPath = item.getLocalPhotoPath();
        mBitmapDrawable = null;// prevent reuse of old drawable!

        if (LogX.isLoggable()) {
            LogX.d(tag, "mName is: " + mName);
            LogX.d(tag, "mRemarkName is: " + mRemarkName);
            LogX.d(tag, "豆芽ID: " + mCardId);
            LogX.d(tag, "mArea is: " + mArea);
            LogX.d(tag, "mSignature is: " + mSignature);
            LogX.d(tag, "mSex is: " + mSex);
            LogX.d(tag, "mLocalPhotoPath is: " + mLocalPhotoPath);
        }
    }

    /**
     * Binds the company section, wires its buttons, starts the employee lookup, then prefills from
     * intent extras. It needs `companyInfo` and `mTVCardID` to be bound already, which `onCreate`
     * and `initWidgets` do first. Starting the thread before the prefill is fine. Its result is
     * handled on the main thread, which cannot happen until `onCreate` returns, so a found record
     * always replaces these prefilled values.
     */
    private void initCompayInformation() {
        department = (TextView) findViewById(R.id.department);
        jobtitle = (TextView) findViewById(R.id.job_title);

        leader = (TextView) findViewById(R.id.leader_name);

        leaderLayot = (LinearLayout) findViewById(R.id.linearLayout3_tableRow7);

        leaderLayot.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
               Jumper.jump2EmployeeInfoActivity(FrdInforBaseActivity.this, mLeaderName, mLeaderJid);
            }
        });

        telphone = (TextView) findViewById(R.id.telphone);
        extensionNumber = (TextView) findViewById(R.id.extensionnumber);
        email = (TextView) findViewById(R.id.email);
        workPlace = (TextView) findViewById(R.id.workplace);

        nameColleague = (TextView) findViewById(R.id.name_colleague);

        setRemark = (Button) findViewById(R.id.set_remark);
        // Sends the name view's text as the new remark. The command reports back to `mHandler`,
        // whose success case copies the same text into the remark view.
        setRemark.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String remark = nameColleague.getText().toString();
                NewUpdateFriendRemarkCommand command
                        = new NewUpdateFriendRemarkCommand(mFridJid, remark, mHandler);
                command.execute();
            }
        });

        // Splits the phone line back into separate numbers with `FriendItem.getMobiles`, since the
        // handler may have joined two with a space. The numbers are passed with `ACTION_CALL` to
        // `ContactSomeOneListener`. An empty phone line does nothing.
        IconText btn = (IconText) findViewById(R.id.call_someone2);
        btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String mobileNumbers = telphone.getText().toString();
                if (!TextUtils.isEmpty(mobileNumbers)) {
                    List<String> numbers = FriendItem.getMobiles(mobileNumbers);
                    OnClickListener listener = new ContactSomeOneListener(Intent.ACTION_CALL, numbers);
                    listener.onClick(v);
                }
            }
        });

        // Same as the call button, but uses `ACTION_SENDTO` for a text message.
        btn = (IconText) findViewById(R.id.message_someone2);
        btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String mobileNumbers = telphone.getText().toString();
                if (!TextUtils.isEmpty(mobileNumbers)) {
                    List<String> numbers = FriendItem.getMobiles(mobileNumbers);
                    OnClickListener listener = new ContactSomeOneListener(Intent.ACTION_SENDTO, numbers);
                    listener.onClick(v);
                }
            }
        });

        callSomeOne3 = (IconText) findViewById(R.id.call_someone3);

        expandButn = (ImageView) findViewById(R.id.expandtheview);
        // Toggles the details block. Background, padding and gravity are set the same way in both
        // branches; only the arrow drawable and the visibility differ. The padding values are raw
        // pixels.
        companyInfo.setOnClickListener(new OnClickListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {

                if (companyInfoDetails.getVisibility() == View.GONE) {
                    companyInfo
                            .setBackgroundResource(R.drawable.snim_list_item_general_top_bg);

                    companyInfo.setPadding(30, 0, 30, 0);
                    companyInfo.setGravity(Gravity.CENTER_VERTICAL);

                    expandButn
                            .setBackgroundResource(R.drawable.list_arrow_down);
                    companyInfoDetails.setVisibility(View.VISIBLE);
                } else if (companyInfoDetails.getVisibility() == View.VISIBLE) {
                    companyInfo
                            .setBackgroundResource(R.drawable.snim_list_item_general_top_bg);

                    companyInfo.setPadding(30, 0, 30, 0);
                    companyInfo.setGravity(Gravity.CENTER_VERTICAL);
                    expandButn.setBackgroundResource(R.drawable.list_arrow_up);
                    companyInfoDetails.setVisibility(View.GONE);
                }

            }
        });

        // The thread holds `mHandler`, not the activity, so a result arriving after the screen is
        // gone is dropped by the handler's weak reference.
        new SearchSuningUserThread(mHandler, mFridJid, jobNumber).start();

        Intent intent = getIntent();

        String department = intent
                .getStringExtra("com.mivaro.saas.snmessenger.intent.extra.STRANGER_DEPARTMENT");
        if (!TextUtils.isEmpty(department)) {
            this.department.setText(department);
        }


        String duty = intent
                .getStringExtra("com.mivaro.saas.snmessenger.intent.extra.STRANGER_DUTY");
        if (!TextUtils.isEmpty(duty)) {
            this.jobtitle.setText(duty);
        }

        String mobile = intent
                .getStringExtra("com.mivaro.saas.snmessenger.intent.extra.STRANGER_MOBILE");
        if (!TextUtils.isEmpty(mobile)) {
            this.telphone.setText(FriendItem.getMobile(mobile));
        }

        String extension = intent.getStringExtra(EXTRA_STRANGER_EXTENSION);
        if (!TextUtils.isEmpty(extension)) {
            this.extensionNumber.setText(extension);
        }

        String _email = intent.getStringExtra(EXTRA_STRANGER_EMAIL);
        if (!TextUtils.isEmpty(_email)) {
            this.email.setText(_email);
        }

        // The card ID shows here first. `setWidgets` replaces it with the account name when one is
        // set, and a found employee record replaces it again.
        String cardID = intent
                .getStringExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_CARD_ID");
        if (!TextUtils.isEmpty(cardID)) {
            this.mTVCardID.setText(cardID);
        }
    }

    /**
     * Whatever the request code, result code or data, subclasses only receive the argument-less
     * `onGetActivityResult`.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        onGetActivityResult();
    }

    abstract protected void onGetActivityResult();

    /**
     * Binds the header and the copyable rows. Every copy row uses this activity as its long-click
     * listener, and `onLongClick` tells the rows apart by view id, so a row added here needs a
     * matching case there.
     */
    private void initWidgets() {
        copyNameAndJobNo = (LinearLayout) findViewById(R.id.linearlayout1);
        copySignature = (LinearLayout) findViewById(R.id.linearLayout2_tableRow2);
        copyDepartment = (LinearLayout) findViewById(R.id.linearLayout3_tableRow1);
        copyTel = (LinearLayout) findViewById(R.id.linearLayout3_tableRow3);
        copyExtensionNo = (LinearLayout) findViewById(R.id.linearLayout3_tableRow4);
        copyEmail = (LinearLayout) findViewById(R.id.linearLayout3_tableRow5);
        copyLocation = (LinearLayout) findViewById(R.id.linearLayout3_tableRow6);

        copyNameAndJobNo.setOnLongClickListener(this);
        copySignature.setOnLongClickListener(this);
        copyDepartment.setOnLongClickListener(this);
        copyTel.setOnLongClickListener(this);
        copyExtensionNo.setOnLongClickListener(this);
        copyEmail.setOnLongClickListener(this);
        copyLocation.setOnLongClickListener(this);

        mMembericon = (CircleView) findViewById(R.id.user_header);
        // Without mounted external storage, the header starts with the default portrait.
        if (!FileUtil.isSDCARDMounted()) {
            mMembericon.setImageResource(R.drawable.portrait_default);
        }
        mMembericon.setOnClickListener(onHeaderIconClickListener);

        mTVName = (TextView) findViewById(R.id.nick_name);

        mAdminIcon = (IconText) findViewById(R.id.admin_icon);

        mTVRemarkName = (TextView) findViewById(R.id.beizhuname);
        mTVCardID = (TextView) findViewById(R.id.suning_id);

        mTVSex = (IconText) findViewById(R.id.sex);

        mTVArea = (TextView) findViewById(R.id.area);

        mTVSignature = (TextView) findViewById(R.id.signature);

        mBtnFirst = findViewById(R.id.btn_first);
        mBtnFirstText = (TextView) findViewById(R.id.send_or_invite_text);
        mBtnFirst.setOnClickListener(onBtnFirstClickListener);

        IconText btnBack = (IconText) findViewById(R.id.back);
        btnBack.setOnClickListener(onBackClickListener);

        View btnToFrdCircle = findViewById(R.id.linearLayout2_tableRow3);
        btnToFrdCircle.setOnClickListener(onBtnToFrdCircleListener);
        if (FunctionManager.getInstance().isEnterpriseMicroblogEnabled()) {
            btnToFrdCircle.setVisibility(View.VISIBLE);
        } else {
            btnToFrdCircle.setVisibility(View.GONE);
        }

        mDynamicStateImageView1 = (ImageView) findViewById(R.id.image1);
        mDynamicStateImageView2 = (ImageView) findViewById(R.id.image2);
        mDynamicStateImageView3 = (ImageView) findViewById(R.id.image3);

        View getLocationBtnInOrg = findViewById(R.id.get_location_in_ost);
        String friendJid = mFriendItem.getFriendJID();
        // The organization button is hidden for non-employees and for the special contact whose
        // JID node is `SpecialContacts.BEAN_JID_NODE`.
        if (!mFriendItem.isEmployee() || TextUtils.equals(StringUtils.parseName(friendJid), SpecialContacts.BEAN_JID_NODE)) {
            getLocationBtnInOrg.setVisibility(View.GONE);
        }
        getLocationBtnInOrg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Requires a successful login. The employee id is the job number from the intent,
                // or the displayed card ID text when the job number is empty.
                if(SnApp.getApplication().isLoginOK()) {
                    String empid= "";
                    if (!TextUtils.isEmpty(jobNumber)) {
                        empid = jobNumber;
                    } else {
                        empid = mTVCardID.getText().toString();
                    }
                    Jumper.jump2OrganizationActivity(v.getContext(), "EMP", empid);
                } else {
                    Toast toast = Toast.makeText(SnApp.getAppContext(), R.string.network_offline, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }

        });

    }

    /**
     * Order matters here. `getIntentInfor` must run before `initWidgets`, which reads
     * `mFriendItem`. `companyInfo` must be bound before `initCompayInformation` attaches its
     * listener. `setWidgets` runs after `initCompayInformation`, so the account name overrides the
     * card ID extra.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.acitivity_frid_base_info);
        getIntentInfor();

        isOnline = SnApp.getApplication().isLoginOK();

        // 得到企业名称
        companyInfo = (LinearLayout) findViewById(R.id.linearLayout3_title);

        // 得到详细的公司信息
        companyInfoDetails = (LinearLayout) findViewById(R.id.linearLayout3);
        View settingRemark = findViewById(R.id.linearLayout2);

        initWidgets();

        // 初始化公司信息界面
        initCompayInformation();

        // Editing the remark needs a JID and an existing friendship. Without a JID, the whole
        // remark row is hidden as well.
        if (TextUtils.isEmpty(mFridJid)) {
            settingRemark.setVisibility(View.GONE);
            //表示不能修改
            setRemark.setVisibility(View.GONE);
        } else if (FriendUtils.isAlreadyFriend(mFridJid)) {
            setRemark.setVisibility(View.VISIBLE);
        } else {
            //非好友不能修改好友备注
            setRemark.setVisibility(View.GONE);
        }

        // 如果没有网络，就把有关员工信息的部分隐藏
        if (isOnline == true) {
            companyInfo.setVisibility(View.VISIBLE);
            companyInfoDetails.setVisibility(View.VISIBLE);
        } else {
            companyInfo.setVisibility(View.GONE);
            companyInfoDetails.setVisibility(View.GONE);
        }

        extendsive = (IconText) findViewById(R.id.extendsive_butn);
        extendsive.setOnClickListener(onExpandButnListener);

        initVariables(mFriendItem);

        setWidgets();

        setButton();

        syncDynamicStatePicInfo();
    }

    /**
     * Re-renders the header from another `FriendItem`. `mFriendItem` itself is not replaced, so
     * the JID lookup in `setWidgets` and the click handlers still use the item built from the
     * launch intent.
     */
    protected void resetWidigets(FriendItem item) {
        initVariables(item);
        setWidgets();
    }

    /**
     * Decodes `mLocalPhotoPath` and shows it, or the default portrait when decoding returns null.
     * Any exception is logged and leaves the current image as it was.
     */
    private void loadPhotoAndShow() {
        try {
            mBitmapDrawable = PhotoContainer.decodeImageUri2(mLocalPhotoPath);
            if (mBitmapDrawable != null) {
                mMembericon.setImageDrawable(mBitmapDrawable);
            }else{
                mMembericon.setImageResource(R.drawable.portrait_default);
            }
        } catch (Exception e) {
            LogX.e(tag, e.toString()+"");
        }
    }

    /**
     * The name falls back to the remark when it is empty or the literal text "null". For the photo
     * it tries, in order: the local path, the bmp extra, then the path stored in the friends
     * database for the current user and this JID (a JID without "@" is completed first). If none
     * is found, the default portrait is used. The special contact's portrait is applied last, so
     * it always wins.
     */
    private void setWidgets() {

        if (TextUtils.isEmpty(mName) || TextUtils.equals(mName, "null")) {
            mTVName.setText(mRemarkName);
        }else {
            mTVName.setText(mName);
        }
        mTVRemarkName.setText(mRemarkName);
        if (!TextUtils.isEmpty(mAccountName)) {
            mTVCardID.setText(mAccountName);
        }
        mTVArea.setText(mArea);
        mTVSignature.setText(mSignature);

        // 1 shows the male glyph in its own colour and 0 shows the female glyph. Any other value,
        // such as the -1 default, makes the view invisible but keeps its space in the layout.
        if (mSex == 1) { // 男
            mTVSex.setVisibility(View.VISIBLE);
            mTVSex.setText(R.string.ttf_sex_male);
            mTVSex.setTextColor(this.getResources().getColor(R.color.male_icon_color));
        } else if (mSex == 0) { // 女
            mTVSex.setVisibility(View.VISIBLE);
            mTVSex.setText(R.string.ttf_sex_female);
        } else {
            // 隐藏性别
            mTVSex.setVisibility(View.INVISIBLE);
        }
        if(mLocalPhotoPath== null&&bmp!=null){
            mLocalPhotoPath = bmp;
        }
        if (mLocalPhotoPath != null) {
            loadPhotoAndShow();

        } else {
            String jid = mFriendItem.getFriendJID();
            if (jid != null) {
                if (!jid.contains("@")) {// 补充jid
                    jid = Utils.completeJid(jid);
                }
                FriendItem item = OperationFriends.getDetailedFriendsInfoByJID(this,
                        OperationUser.getOperationUserInstance(this).getCurrentUserId(), jid);
                if (item != null) {
                    mLocalPhotoPath = item.getLocalPhotoPath();
                }
                if (mLocalPhotoPath != null) {
                    loadPhotoAndShow();

                    LogX.d(tag, "mLocalPhotoPath:" + mLocalPhotoPath);

                } else {
                    mMembericon.setImageResource(R.drawable.portrait_default);
                }
            } else {
                mMembericon.setImageResource(R.drawable.portrait_default);
            }
        }

        if (TextUtils.equals(StringUtils.parseName(mFridJid), SpecialContacts.BEAN_JID_NODE)) {
            mMembericon.setImageResource(R.drawable.portrait_douya);
        }
    }

    /**
     * Fetches the latest post's pictures for `mFridJid` on a background thread. If that post (the
     * first item's `DId`) is already stored locally, thumbnails are taken by position from the
     * stored post and the handler is signalled once. Otherwise each thumbnail is downloaded in
     * turn and the handler is signalled after each one, so the images appear one by one. A null or
     * empty list, or an exception before any message is sent, leaves the views untouched.
     */
    private void syncDynamicStatePicInfo() {

        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

                try {
                    GetDynamicStatePicInfos stateHttp = new GetDynamicStatePicInfos(mFridJid);
                    mPicList = stateHttp.getDynamicState();
                    if (mPicList == null || mPicList.size() == 0) {
                        return;
                    }
                    String did = mPicList.get(0).getDId();
                    OperationDynamicState operateInstance = OperationDynamicState
                            .getInstance(getApplicationContext());
                    DynamicStateItem dynamicState = operateInstance.getDynamicStateItemByDid(did,
                            false);
                    if (dynamicState != null) {
                        List<DynamicStatePic> statePics = dynamicState.getPictures();
                        for (int i = 0; i < mPicList.size(); i++) {
                            // Example: three fetched pictures and a stored post with two give
                            // thumbnails `stored[0]`, `stored[1]` and null. The handler then
                            // leaves the third view as it was.
                            if (statePics.size() > i) {
                                mPicList.get(i).setThumbnail(statePics.get(i).getThumbnail());
                            } else {
                                mPicList.get(i).setThumbnail(null);
                            }
                        }
                        mDownPictureHandler.sendEmptyMessage(1);
                        return;
                    }

                    for (int i = 0; i < mPicList.size(); i++) {
                        String imageFileUrl = mPicList.get(i).getOriginalUrl();
                        String localFileUri = DynamicStateUtils
                                .downloadThumbnailPicture(imageFileUrl);
                        mPicList.get(i).setThumbnail(localFileUri);
                        mDownPictureHandler.sendEmptyMessage(1);
                    }

                } catch (Exception e) {
                    if (LogX.isLoggable()) {
                        LogX.e(tag, e.toString() + "");
                    }
                }
            }
        });
        thread.start();
    }

    abstract protected void onBtnFirstClicked();

    /**
     * Sends an add-friend command for the launch item's JID and display name. The outcome goes to
     * a new `AddFrdHandler`, not to this activity's handlers.
     */
    protected void addFriend(Context context) {
        NewAddFriendCommand command = new NewAddFriendCommand(mFriendItem.getFriendJID(), mFriendItem.getfDisplayName(), new AddFrdHandler());
        command.execute();
    }

    abstract protected void setButton();

    abstract protected void onExpandButonClicked();

    /**
     * Opens a chat with `mFridJid` under the given name, passing the existing session id if one is
     * found. When none is found, it adds the empty-message flag instead. This screen finishes
     * afterwards, so it is not left underneath the chat.
     */
    protected void toSessionActivity(Context context, String sessionName) {
        String jid = mFridJid;
        String sessionId = MessageData.lookupSessionId(jid);

        Intent intent = new Intent();
        intent.setClass(context, SessionActivity.class);

        intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_NAME", sessionName);

        intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_ID", sessionId);

        if(sessionId == null) {   
            intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.IS_EMPTY_MSG ", "1");
        }

        intent.putExtra("com.mivaro.saas.extra.JID", jid);

        startActivity(intent);

        finish();
    }

    /**
     * Compares the current user's JID with `jid` after both pass through `FriendUtils.rightJid`,
     * so differences that this normalization removes do not count. A null `jid` is never treated
     * as the user.
     */
    protected boolean isMyself(String jid) {

        if (jid == null) {
            return false;
        }
        String currentJid = OperationUser.getOperationUserInstance(SnApp.getAppContext()).getCurrentUserJID();
        if (TextUtils.equals(FriendUtils.rightJid(currentJid), FriendUtils.rightJid(jid))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Takes the text of the pressed row, then builds a one-item popup whose action copies it. The
     * menu opens only when the text is non-empty, and an unknown id keeps the previous
     * `copyContent`. Returning false leaves the long click unconsumed.
     */
    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.linearlayout1:
                // The name row copies the name and the card ID joined by a space: name "A" and ID
                // "7" give "A 7".
                copyContent = mTVName.getText().toString() + " "
                        + mTVCardID.getText().toString();
                break;
            case R.id.linearLayout2_tableRow2:
                copyContent = mTVSignature.getText().toString();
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

        longClickCopyMenu = new LongClickPopUpMenu(FrdInforBaseActivity.this,
              v);
        longClickCopyMenu.addMenuItem(
                R.string.ttf_window_back, R.string.copy_text,
                new OnClickListener() {
                    public void onClick(View v) {
                        SnApp.copyToClipboard(copyContent);
                        Toast.makeText(FrdInforBaseActivity.this, "已复制到剪贴板",
                                Toast.LENGTH_SHORT).show();
                        longClickCopyMenu.dismissMenu();
                    }
                });
        if(copyContent != null && !copyContent.equals("")){
            longClickCopyMenu.showPopMenu();
        }

        return false;
    }


}
