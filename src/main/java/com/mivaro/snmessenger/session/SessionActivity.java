package com.mivaro.snmessenger.session;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.os.Vibrator;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.mivaro.imengine.XmppConnectionWrapper;
import com.mivaro.imengine.packet.SubscribeStrangerStatus;
import com.mivaro.imengine.util.StringUtils;
import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.HomeActivity;
import com.mivaro.snmessenger.SNTabBaseActivity;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.contacts.SelectContactsActivity;
import com.mivaro.snmessenger.contacts.SpecialContacts;
import com.mivaro.snmessenger.database.operation.OperationFriends;
import com.mivaro.snmessenger.database.operation.OperationUser;
import com.mivaro.snmessenger.filemanager.Common;
import com.mivaro.snmessenger.filemanager.FileManagerActivity;
import com.mivaro.snmessenger.filemanager.LocalFileInfo;
import com.mivaro.snmessenger.filemanager.SNCloudFileInfo;
import com.mivaro.snmessenger.filemanager.SNCloudFileUtil;
import com.mivaro.snmessenger.friendcircle.Utils;
import com.mivaro.snmessenger.friendcircle.ui.statedetails.AtSpannableString;
import com.mivaro.snmessenger.friends.FriendsStatus;
import com.mivaro.snmessenger.friends.ShakeListener;
import com.mivaro.snmessenger.http.PanAccountConfig;
import com.mivaro.snmessenger.iq.pan.PanListFileInfo;
import com.mivaro.snmessenger.meeting.EditMeetingPropertiesActivity;
import com.mivaro.snmessenger.meeting.MeetingMembersEntity;
import com.mivaro.snmessenger.meeting.MeetingUtils;
import com.mivaro.snmessenger.meeting.ShareFileInfo;
import com.mivaro.snmessenger.meetingInfo.MeetingInfoActivity;
import com.mivaro.snmessenger.model.FriendItem;
import com.mivaro.snmessenger.obj.MeetingData;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.obj.MessageDataContentObserver;
import com.mivaro.snmessenger.obj.util.MessageDataFormat;
import com.mivaro.snmessenger.picture.browser.BitmapUtil;
import com.mivaro.snmessenger.picture.browser.Image;
import com.mivaro.snmessenger.picture.browser.MediaSelectItem;
import com.mivaro.snmessenger.receiver.util.MessageProcessingThread;
import com.mivaro.snmessenger.rest.FileHttpMessageConverter;
import com.mivaro.snmessenger.session.listener.RecordListener;
import com.mivaro.snmessenger.session.newmsgnotify.NewMsgNotifyManager;
import com.mivaro.snmessenger.session.videorecord.CaptureVideoActivity;
import com.mivaro.snmessenger.session.videorecord.VideoPlaybackActivity;
import com.mivaro.snmessenger.session.viewprovider.MultiAdapter;
import com.mivaro.snmessenger.session.viewprovider.impl.coming.ComingAudioViewProvider;
import com.mivaro.snmessenger.session.viewprovider.impl.coming.ComingFileViewProvider;
import com.mivaro.snmessenger.session.viewprovider.impl.coming.ComingGifViewProvider;
import com.mivaro.snmessenger.session.viewprovider.impl.coming.ComingImageViewProvider;
import com.mivaro.snmessenger.session.viewprovider.impl.coming.ComingPaMsgViewProvider;
import com.mivaro.snmessenger.session.viewprovider.impl.coming.ComingPositionViewProvider;
import com.mivaro.snmessenger.session.viewprovider.impl.coming.ComingPublishViewProvider;
import com.mivaro.snmessenger.session.viewprovider.impl.coming.ComingShareFileViewProvider;
import com.mivaro.snmessenger.session.viewprovider.impl.coming.ComingSnCloudFileViewProvider;
import com.mivaro.snmessenger.session.viewprovider.impl.coming.ComingTextPcAutoReplayViewProvider;
import com.mivaro.snmessenger.session.viewprovider.impl.coming.ComingTextViewProvider;
import com.mivaro.snmessenger.session.viewprovider.impl.coming.ComingVcardViewProvider;
import com.mivaro.snmessenger.session.viewprovider.impl.coming.ComingVideoViewProvider;
import com.mivaro.snmessenger.session.viewprovider.impl.outgoing.OutAudioViewProvider;
import com.mivaro.snmessenger.session.viewprovider.impl.outgoing.OutFileViewProvider;
import com.mivaro.snmessenger.session.viewprovider.impl.outgoing.OutGifViewProvider;
import com.mivaro.snmessenger.session.viewprovider.impl.outgoing.OutImageViewProvider;
import com.mivaro.snmessenger.session.viewprovider.impl.outgoing.OutPaMsgViewProvider;
import com.mivaro.snmessenger.session.viewprovider.impl.outgoing.OutPositionViewProvider;
import com.mivaro.snmessenger.session.viewprovider.impl.outgoing.OutShareFileViewProvider;
import com.mivaro.snmessenger.session.viewprovider.impl.outgoing.OutSnCloudFileViewProvider;
import com.mivaro.snmessenger.session.viewprovider.impl.outgoing.OutTextViewProvider;
import com.mivaro.snmessenger.session.viewprovider.impl.outgoing.OutVcardViewProvider;
import com.mivaro.snmessenger.session.viewprovider.impl.outgoing.OutVideoViewProvider;
import com.mivaro.snmessenger.tools.FontManager;
import com.mivaro.snmessenger.tools.IconText;
import com.mivaro.snmessenger.tools.SystemBarTintManager;
import com.mivaro.snmessenger.tools.Utility;
import com.mivaro.snmessenger.util.FileUtil;
import com.mivaro.snmessenger.util.FriendUtils;
import com.mivaro.snmessenger.util.HashList;
import com.mivaro.snmessenger.util.HtmlUtils;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.UserUtils;
import com.mivaro.snmessenger.widget.IMDialog1;
import com.mivaro.snmessenger.widget.IMDialog2;
import com.mivaro.snmessenger.widget.PopUpMenu;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;

/**
 * Chat screen for one-to-one, group and notice sessions. It loads messages from the database into
 * mListDATA and sends text, media, files, locations and vCards. Burn mode is switched by dragging
 * the title bar or by shaking.
 */
@SuppressWarnings("deprecation")
public class SessionActivity extends SNTabBaseActivity implements OnRefreshListener,
        GestureDetector.OnGestureListener, View.OnClickListener, View.OnTouchListener {

    private static final String ATSTR = "@";
    private static final int BURN_AFTER_READ_MAX_TEXT_LENGTH = 100; // 阅后即焚消息最大字数
    private static final int IMAGE_POUP_WIN_SESSION = 1234567;
    private static final int MAX_SINGLE_EMOJI_LENGTH = 7;
    private static final int MAX_TEXT_LENGTH_SEND = 2000;
    private static final String POINT = ".";
    private static final int RECEIVE_DELETED_MESSAGE_ID = 99901;
    private static final long RESTORE_SHAKE_LISTENER_DELAY = 2000;
    private static final String SPACE = " ";
    private static final String TAG = "SessionActivity";
    private static final int TITLE_BAR_TRANSLATE_BACK_DURATION = 300;

    private static File sCameraFileSource;
    private static WeakReference<SessionActivity> sActivity = new WeakReference<SessionActivity>(null);
    private static WeakReference<SessionActivity> sLastActivity = new WeakReference<SessionActivity>(null);
    static List<Integer> sCachedMessageIds = new ArrayList<Integer>();

    final Handler handler = new RecordTimeHandler(this);
    public final Handler mHandler = new DataChangeHandler(this, this, Looper.getMainLooper());

    private final int mRedResid = R.color.orange_red_alpha_80;
    private final int mThemeGreenid = R.color.theme_green;
    private final int mRedBubble = R.drawable.snim_dialogue_send_red;
    private final int mThemeBubble = R.drawable.snim_dialogue_send;

    // 被@的人：显示名 -> 发送格式
    final Map<String, String> notifySomeone = new HashMap<String, String>();
    // 被@的人：显示名 -> jid
    final Map<String, String> notifyPeopleJid = new HashMap<String, String>();

    ListView mListView;
    InputBarAddBtnExSelection mExtendSive;
    //录音窗口
    FrameLayout mSpeakEnterance;
    ImageView mAudioImage;
    TextView mRecordText;
    int mTotalUnreadNumber;
    TextView mTxtJmpUnreadThisTime;
    // 调用方规定session的名称。如果没设置则默认为获取到的朋友的昵称。
    public String mSessionName;
    //群通知
    private String mContentSysMsg;
    String mRoomJid = null;
    String mSessionId;
    boolean mIsGroupChat = false;
    boolean mIsMySelf;
    private ChangeTitleHandle mTitleHandler = null;

    private File mPicturesDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

    private Vibrator mVibrator;
    // 作为mListDATA 更新界面
    public MultiAdapter mChatAdpater = null;
    /**
     * Reads and writes in this class lock on the list itself. The adapter is built on the same
     * instance.
     */
    public HashList<Integer, MessageData> mListDATA = new HashList<Integer, MessageData>();
    SensorManager mSensorManager;
    private boolean mIsCurrentRecord = false;
    private float mStartX = 0;
    private float mStartY = 0;
    private boolean mIsBarModeUiSwitched = false;
    private boolean mIsTitleBarDown = false;
    boolean mIsSendRecord = true;
    boolean mIsMaxTimeOfAudio = false;
    private int mInitAudioMode = 0;
    ProximitySensorEventListener mProximitySensorEventListener;

    PopUpMenu mPopup;
    int mStoreMenuClickNum = 0;
    TextView mAddMember;

    private String mCurrentUserName;
    AudioManager mAudioManager;
    String mUserJid;
    String mFriendJid;

    private IconText mPullDownSwitch;
    /**
     * 免打扰的标记
     */
    private TextView mIsMute;
    boolean mIsEmployee = true;
    private boolean mIsNotice = false;
    private MeetingData mCurrentRoom;
    /**
     * 含有@我的消息列表
     */
    List<AtMeInfo.MsgIdContent> mAtContentList = new Vector<AtMeInfo.MsgIdContent>();
    AtMeInfo.MsgIdContent mCurrentAtContent;
    /**
     * 标题栏双击计数
     */
    private int mCount = 0;

    /**
     * 收到但尚未显示在可见区域的新消息数
     */
    private int mCountOfNewMessageRecvNotShow = 0;
    private long mFirstClickTime = 0;
    private long mSecClickTime = 0;
    private long mFirstId = 0;

    PopupWindow mPopupWindow = null;

    private OnScrollViewScroll mOnScrollViewScroll;// 滑动监听事件

    private int mDownMotionY;
    private int mMoveDistance;
    private ObjectAnimator mTranslateAnim;
    ShakeListener mShakeListener = null;

    IMDialog1 mBurnAfterReadNotifyDialog; // 阅后即焚模式提示框

    boolean mIsFirstBarflag = false; // 第一次加入阅后即焚模式提示标示
    boolean mBarMode = false; // 阅后即焚模式标注
    boolean mFirstStartTimer = true;
    private boolean mIsWriteAt = true;

    /**
     * 用于获取键盘的事件
     */
    InputMethodManager mInputMethodManger;

    EditText mInputMessage;
    Button mPressSpeak;
    IconText mExpressionBtn;
    ExpressionSwitch mExpressionSwitch;
    EmojiView mEmojiView;

    TextView mAddelement;

    LinearLayout mBottomLayout;
    Button mSwitchin;
    Button mSwitchout;

    AnimationDrawable mRecordAnim;
    final String RECORDER_PATH = Environment.getExternalStorageDirectory() + "/DouYa/";

    Button mRecord;

    private View mClearUnreadView;

    private final MyBroadcastReceiver mReceiver = new MyBroadcastReceiver(this);
    private TextView mTitleView;
    private LinearLayout mAtLayout;
    private TextView mAtContent;
    View mTitleBar;
    PopupWindow mTotalUnreadPopupWindow;
    private TextView mTotalUnreadText;
    private TextView mBurnModeText;
    private TextView mNormalModeText;
    IconText mSend;
    private TextView mBack;
    IconText mTitleStatusView;
    Handler mSolvePrombleHandler = new SessionActivityHandler(this);
    private TextWatcher mInputTextWatcher;
    private GestureDetector mGestureDetector;
    private MessageData mContentForward;
    View mUnreadTotalTip;
    private View mUnreadTxtCountLayout;
    private TextView mUnreadTxtCountText;
    View mSeparateSelectMode;
    SwipeRefreshLayout mSwipeLayout;
    SystemBarTintManager mTintManager;

    /**
     * 重新设置当前的聊天会话名称
     *
     * @param name 名称
     */
    final void setSessionName(String name) {
        if (null != mTitleView) {
            mTitleView.setText(name);
            if (mTitleView.getParent() != null) {
                // The parent is laid out again so it re-measures for the new title.
                mTitleView.getParent().requestLayout();
            }
        }
    }

    /**
     * 设置标题上的用户在线状态。例如,在线, 离线, PC etc.
     *
     * @param status -
     */
    private void setTitleStatus(FriendsStatus.OnlineStatus status) {
        int iconId = R.string.ttf_status_off_line;
        switch (status) {
            case PC_ONLY:
                iconId = R.string.ttf_pc;
                break;
            case MOBILE_ONLY:
                iconId = R.string.online_mobile_only;
                break;
            case ANDROID_ONLY: {
                iconId = R.string.ttf_android;
                break;
            }
            case IPHONE_ONLY: {
                iconId = R.string.ttf_iphone;
                break;
            }
            case PC_AND_ANDROID: {
                iconId = R.string.ttf_pc_android;
                break;
            }
            case PC_AND_IPHONE: {
                iconId = R.string.ttf_pc_iphone;
                break;
            }
            default:
                break;
        }
        setTitleStatus(iconId);
    }

    private void setTitleStatus(int statusIconResId) {
        // 如果是公众号，则隐藏在线状态
        if ((null != mFriendJid) && mFriendJid.startsWith("pa")) {
            mTitleStatusView.setVisibility(View.GONE);
        } else {
            String statusText = getResources().getString(statusIconResId);
            // The status text is set only when it changes.
            if (!TextUtils.equals(statusText, mTitleStatusView.getText())) {
                LogX.d(TAG, "setText:::" + mSessionName + statusText);
                mTitleStatusView.setText(statusText);
            }
        }
    }

    public synchronized static void setActivateActivity(SessionActivity sessionActivivty) {
        // The old reference is cleared first, so a null argument leaves no active activity.
        sActivity.clear();
        if (null == sessionActivivty) {
            return;
        }
        sActivity = new WeakReference<SessionActivity>(sessionActivivty);
    }

    public synchronized static SessionActivity getActivateActivity() {
        return sActivity.get();
    }

    public synchronized static SessionActivity getLastActivity() {
        return sLastActivity.get();
    }

    final String correctSessionName(String oldName) {
        // Only a group chat named exactly "讨论组" is renamed, to the contact of the last listed row
        // that has one, scanning backward. The result is also stored in mSessionName.
        if (this.mIsGroupChat && (!this.mListDATA.isEmpty()) && TextUtils.equals(oldName, "讨论组")) {
            synchronized (this.mListDATA) {
                for (int index = this.mListDATA.size() - 1; index >= 0; --index) {
                    MessageData msg = this.mListDATA.get(index);
                    String name = msg.getContact();
                    if (!TextUtils.isEmpty(name)) {
                        oldName = name;
                        break;
                    }
                }
            }
        }

        this.mSessionName = oldName;
        return oldName;
    }

    /**
     * Dragging the title bar switches burn mode only in one-to-one chats with another user outside
     * notice sessions. Those other cases return false. Every other event is consumed.
     */
    private boolean handleTitleBarDrag(MotionEvent event) {
        if (mIsGroupChat) {
            return false;
        }
        if (mIsMySelf) {
            return false;
        }
        if (mIsNotice) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownMotionY = (int) event.getRawY();
            if (mTranslateAnim != null && mTranslateAnim.isRunning()) {
                mTranslateAnim.end();
                mTranslateAnim = null;
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            mMoveDistance = (int) (event.getRawY() - mDownMotionY);
            // Only downward moves after a down on the title bar (mIsTitleBarDown, set in onTouch)
            // move the bar.
            if (mIsTitleBarDown && mMoveDistance > 0) {
                // The offset is capped just under half the bar height: with a 120 px bar, at most
                // 59 px.
                if (mMoveDistance >= mTitleBar.getHeight() / 2) {
                    mMoveDistance = mTitleBar.getHeight() / 2 - 1;
                }
                mTitleBar.setTranslationY(mMoveDistance);
                // Passing a third of the height (40 px for a 120 px bar) toggles the mode once per
                // gesture. mIsBarModeUiSwitched blocks a second toggle until ACTION_UP clears it.
                if (mMoveDistance > mTitleBar.getHeight() / 3 && mIsBarModeUiSwitched == false) {
                    reverseBarModeUiState();
                    mIsBarModeUiSwitched = true;
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (mIsTitleBarDown && mMoveDistance > 0) {
                if (mTranslateAnim != null && mTranslateAnim.isRunning()) {
                    mTranslateAnim.end();
                    mTranslateAnim = null;
                }
                // Slides the bar back from the released offset to 0 over
                // TITLE_BAR_TRANSLATE_BACK_DURATION ms.
                mTranslateAnim = ObjectAnimator.ofFloat(mTitleBar, "TranslationY", mMoveDistance, 0);
                mTranslateAnim.setDuration(TITLE_BAR_TRANSLATE_BACK_DURATION);
                mTranslateAnim.start();
            }

            // Every release ends the gesture, so the next drag needs a new down on the title bar.
            mDownMotionY = -1;
            mIsTitleBarDown = false;
            mIsBarModeUiSwitched = false;
        }
        return true;
    }

    /**
     * Flips burn mode and swaps the title bar, status bar and input bubble between red and theme
     * green. The extension panel is hidden in both directions.
     */
    private void reverseBarModeUiState() {
        if (mBarMode == false) {
            mBarMode = true;
            mExtendSive.setVisibility(View.GONE);
            mBurnModeText.setTextColor(getResources().getColor(R.color.white));
            mNormalModeText.setTextColor(getResources().getColor(R.color.light_white));
            mTitleBar.setBackgroundResource(mRedResid);
            mInputMessage.setBackgroundResource(mRedBubble);
            if (mTintManager != null) {
                mTintManager.setStatusBarTintResource(mRedResid);
            }
        } else {
            mBarMode = false;
            mExtendSive.setVisibility(View.GONE);
            mBurnModeText.setTextColor(getResources().getColor(R.color.light_white));
            mNormalModeText.setTextColor(getResources().getColor(R.color.white));
            mTitleBar.setBackgroundResource(mThemeGreenid);
            mInputMessage.setBackgroundResource(mThemeBubble);
            if (mTintManager != null) {
                mTintManager.setStatusBarTintResource(mThemeGreenid);
            }
        }
    }

    private void init() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        mTitleView = (TextView) findViewById(R.id.session_name);
        mTitleBar = findViewById(R.id.rl_layout);
        mTitleBar.setOnTouchListener(this);

        mPullDownSwitch = (IconText) findViewById(R.id.pull_down);

        mBurnModeText = (TextView) findViewById(R.id.burn_mode);
        mNormalModeText = (TextView) findViewById(R.id.normal_mode);
        mTitleStatusView = (IconText) findViewById(R.id.friend_status);
        // 初始化ListView
        mListView = (ListView) findViewById(R.id.listview);

        // 免打扰的标记
        mIsMute = (TextView) findViewById(R.id.mute);
        mIsMute.setVisibility(View.GONE);

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mInitAudioMode = mAudioManager.getMode();

        LogX.d(TAG, mAudioManager.getMode() + "==============0");
        // 底部
        mRecordText = (TextView) findViewById(R.id.record_text);
        // 录音图片
        mSpeakEnterance = (FrameLayout) findViewById(R.id.frame_speak);

        mAudioImage = (ImageView) findViewById(R.id.speak_enterance);
        mAudioImage.setBackgroundResource(R.anim.speak_animation);
        mRecordAnim = (AnimationDrawable) mAudioImage.getBackground();

        mUnreadTxtCountText = (TextView) this.findViewById(R.id.txtCount1);
        mUnreadTxtCountLayout = findViewById(R.id.unread_tip_layout);
        mUnreadTxtCountLayout.setOnClickListener(this);
        mAddelement = (TextView) findViewById(R.id.addElement);
        mAddelement.setOnClickListener(this);

        mSend = (IconText) findViewById(R.id.send_message);
        mSend.setOnClickListener(this);

        mBack = (TextView) findViewById(R.id.back);
        mBack.setOnClickListener(this);
        mAddMember = (TextView) findViewById(R.id.add_member);
        mAddMember.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A group opens its group info, a one-to-one chat its chat settings.
                Intent intent = new Intent(SnApp.getAppContext(), mIsGroupChat ? MeetingInfoActivity.class
                        : EditMeetingPropertiesActivity.class);
                intent.putExtra("com.mivaro.saas.extra.ROOM_ID", mRoomJid);
                intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.START_MEETING", mFriendJid);
                intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_ID", mSessionId);
                startActivity(intent);
            }
        });
        mGestureDetector = new GestureDetector(SessionActivity.getActivateActivity(), SessionActivity.this);
        mInputMessage = (EditText) findViewById(R.id.input_message);
        mInputTextWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the user's own typing counts, not a draft restored before onResume.
                if (getActivateActivity() != SessionActivity.this) {
                    return;
                }
                // Typing "@" in a group opens the member picker; the answer comes back as
                // request 10002.
                if (mIsGroupChat && count == 1 && !mChatAdpater.isAlreadyInput && s.charAt(start) == '@') {
                    mChatAdpater.isAlreadyInput = true;
                    mIsWriteAt = true;
                    Intent intent = new Intent(SessionActivity.this, SelectContactsActivity.class);
                    intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.MODE", 3005);
                    intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.NEED_NOTIFY_SOME", true);
                    intent.putExtra("com.mivaro.saas.extra.ROOM_ID", mRoomJid);
                    startActivityForResult(intent, 10002);
                }
                // The friend sees "typing" from the first character on.
                if (!mIsGroupChat && mFriendJid != null && count > 0 && s.length() == count) {
                    try {
                        SnApp.getConnection().sendChatState(mFriendJid, true, false);
                    } catch (Exception e) {
                        LogX.e(TAG, "" + e.getMessage());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An emptied input ends the typing state.
                if (!mIsGroupChat && mFriendJid != null && editable.length() == 0
                        && getActivateActivity() == SessionActivity.this) {
                    try {
                        SnApp.getConnection().sendChatState(mFriendJid, false, false);
                    } catch (Exception e) {
                        LogX.e(TAG, "" + e.getMessage());
                    }
                }
            }
        };
        mInputMessage.addTextChangedListener(mInputTextWatcher);
        mBottomLayout = (LinearLayout) findViewById(R.id.tab_part);
        mInputMessage.setOnClickListener(this);
        mExpressionBtn = (IconText) findViewById(R.id.insert_mode);
        mExtendSive = (InputBarAddBtnExSelection) findViewById(R.id.input_bar_add_btn_ex_selection);

        mExpressionBtn.setOnClickListener(this);
        mEmojiView = (EmojiView) findViewById(R.id.expression_layout);
        mEmojiView.setCallback(new SessionEmojiCallback(this));
        mEmojiView.init();
        mEmojiView.setEmojiView(EmojiImageAdapter.EmojiTypes.CLOUD);

        // @我 提示栏
        mAtLayout = (LinearLayout) findViewById(R.id.at_info);
        mAtContent = (TextView) findViewById(R.id.at_me_content);
        mAtContent.setOnClickListener(this);

        final IconText deleteAtInfo = (IconText) findViewById(R.id.delete_at_info);
        deleteAtInfo.setOnClickListener(this);

        // 总未读消息提示框
        mUnreadTotalTip = findViewById(R.id.unread_total_tip);
        mUnreadTotalTip.setOnClickListener(this);
        createTotalUnreadPop();

        mTxtJmpUnreadThisTime = (TextView) findViewById(R.id.txtJmpUnreadThisTime);
        mTxtJmpUnreadThisTime.setOnClickListener(this);
        mRecord = (Button) this.findViewById(R.id.record);
        Typeface iconFont = FontManager.getTypefaceByFontName(this, SnApp.getIconFont());
        mRecord.setTypeface(iconFont);
        mRecord.setOnClickListener(this);
        mPressSpeak = (Button) findViewById(R.id.press_speak);
        mPressSpeak.setOnTouchListener(this);

        // The input mode and draft saved on leaving are restored for this session id.
        boolean isUsePressSpeak = SessionInfo.getSessionInputStat(mSessionId);
        String preView = SessionInfo.getSessionInputText(mSessionId);

        long sid = getIntent().getLongExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_TIMESTAMP", 0);

        // Messages are loaded before the chat type is known. The first loaded message decides
        // group and notice mode and fills a missing jid. With no messages, only a non-empty room
        // jid marks a group chat.
        loadData(0, sid);
        synchronized (mListDATA) {
            if (!mListDATA.isEmpty()) {
                MessageData firstMessage = mListDATA.get(0);
                mIsGroupChat = firstMessage.isGroupChat();
                mIsNotice = firstMessage.isMsgOfNotice();
                if (mFriendJid == null && !mIsGroupChat) {
                    mFriendJid = firstMessage.getUser();
                }
                if (mRoomJid == null && mIsGroupChat) {
                    mRoomJid = firstMessage.getUser();
                }
            } else {
                if (!TextUtils.isEmpty(mRoomJid)) {
                    mIsGroupChat = true;
                }
            }
        }

        if (mIsGroupChat) {
            mPullDownSwitch.setVisibility(View.GONE);
            mTitleStatusView.setVisibility(View.GONE);
            mAtContentList = AtMeInfo.getSessionAtContentList(mSessionId);
            mCurrentAtContent = setContentLayout(mAtContentList);
        } else {
            mTitleStatusView.setVisibility(View.VISIBLE);
            mAtLayout.setVisibility(View.GONE);
            mPullDownSwitch.setVisibility(View.VISIBLE);
            if (TextUtils.equals(SpecialContacts.BEAN_JID_NODE, StringUtils.parseName(mFriendJid))) {
                mAddMember.setVisibility(View.GONE);
                mTitleStatusView.setVisibility(View.GONE);
            } else if (mIsMySelf) {
                mPullDownSwitch.setVisibility(View.GONE);
            }
        }

        // 下拉刷新
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        // The tag is a Boolean busy flag. While it is true, onRefresh starts no history sync.
        mSwipeLayout.setTag(false);
        mSwipeLayout.setOnRefreshListener(this);

        mSwipeLayout.setColorSchemeResources(R.color.swiplayout1,
                R.color.swiplayout3,
                R.color.swiplayout2,
                R.color.swiplayout4);

        // 触摸列表时隐藏键盘
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Hides the keyboard on any touch but returns false, so the list still scrolls.
                mInputMethodManger.hideSoftInputFromWindow(mInputMessage.getWindowToken(), 0); //强制隐藏键盘
                return false;
            }
        });

        ArrayList providers = new ArrayList();
        providers.add(ComingAudioViewProvider.class);
        providers.add(ComingFileViewProvider.class);
        providers.add(ComingGifViewProvider.class);
        providers.add(ComingImageViewProvider.class);
        providers.add(ComingPaMsgViewProvider.class);
        providers.add(ComingPositionViewProvider.class);
        providers.add(ComingShareFileViewProvider.class);
        providers.add(ComingSnCloudFileViewProvider.class);
        providers.add(ComingTextPcAutoReplayViewProvider.class);
        providers.add(ComingTextViewProvider.class);
        providers.add(ComingVcardViewProvider.class);
        providers.add(ComingVideoViewProvider.class);
        providers.add(ComingPublishViewProvider.class);

        providers.add(OutAudioViewProvider.class);
        providers.add(OutFileViewProvider.class);
        providers.add(OutGifViewProvider.class);
        providers.add(OutImageViewProvider.class);
        providers.add(OutPaMsgViewProvider.class);
        providers.add(OutPositionViewProvider.class);
        providers.add(OutShareFileViewProvider.class);
        providers.add(OutSnCloudFileViewProvider.class);
        providers.add(OutTextViewProvider.class);
        providers.add(OutVcardViewProvider.class);
        providers.add(OutVideoViewProvider.class);

        synchronized (mListDATA) {
            // Burned messages are filtered out and burn timers restarted before the adapter sees
            // the list.
            BurnAfterReadingTimer.filterBurnedMsgAndRestartTimer(mListDATA);
            mChatAdpater = new MultiAdapter(this, mListDATA, providers);
            mListView.setAdapter(mChatAdpater);
            mOnScrollViewScroll = new OnScrollViewScroll(new WeakReference<>(this), null,
                    mListDATA);
        }

        // 本地临时保存录音和文本输入的标记
        if (isUsePressSpeak) {
            mPressSpeak.setVisibility(View.VISIBLE);
            mInputMessage.setVisibility(View.GONE);
            mRecord.setText(R.string.ttf_keyboard);
        } else {
            mPressSpeak.setVisibility(View.GONE);
            mInputMessage.setVisibility(View.VISIBLE);
            mInputMessage.setText(mExpressionSwitch.replace(preView));
            // The cursor goes to the end of the restored draft.
            mInputMessage.setSelection(preView.length());
            mRecord.setText(R.string.ttf_record_icon);
        }

        // 没有指定时间戳时自动定位到最底部
        if (sid <= 0) {
            // Without a start timestamp the list opens at the bottom. With one, setting the
            // adapter again shows the loaded range from its first row.
            listViewScrollBottom();
        } else {
            mListView.setAdapter(mChatAdpater);
        }

        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mProximitySensorEventListener = new ProximitySensorEventListener(this);
        if (mRoomJid != null) {
            mCurrentRoom = MeetingData.getMeetingData(mRoomJid);
        }

        mListView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                return true;
            }
        });
    }

    final void listViewScrollBottom() {
        synchronized (mListDATA) {
            mListView.setSelection(mListDATA.size() - 1);
            // The same selection is repeated after 500 ms to reach rows that appear or change
            // height after this call.
            handler.postDelayed(new Runnable() {
                public void run() {
                    synchronized (mListDATA) {
                        mListView.setSelection(mListDATA.size() - 1);
                    }
                }
            }, 500);
        }
    }

    /**
     * New rows scroll into view only when the last visible row is within max(3, half the visible
     * rows) of the end. Example: 50 rows with rows 36 to 46 visible gives half = 5 and distance 4,
     * so the list scrolls. Otherwise the tip counter starts at newCount when the tip is hidden, or
     * grows by newCount when it is showing. A newCount of 0 never reveals the tip.
     */
    final void listViewAutoBottom(int newCount) {
        int lastPosition = mListView.getLastVisiblePosition();
        int halfVisible = (lastPosition - mListView.getFirstVisiblePosition()) / 2;
        synchronized (mListDATA) {
            if (mListDATA.size() - lastPosition < Math.max(3, halfVisible)) {
                mListView.setSelection(mListDATA.size() - 1);
                hideUnreadCounter();
            } else {
                int visibility = mUnreadTxtCountLayout.getVisibility();
                if (View.GONE == visibility) {
                    mCountOfNewMessageRecvNotShow = newCount;
                    if (mCountOfNewMessageRecvNotShow > 0) {
                        mUnreadTxtCountText.setText(formatCountOfNewMessageRecvNotShow());
                        mUnreadTxtCountLayout.setVisibility(View.VISIBLE);
                    }
                } else if (visibility == View.VISIBLE) {
                    mCountOfNewMessageRecvNotShow += newCount;
                    if (mCountOfNewMessageRecvNotShow > 0) {
                        mUnreadTxtCountText.setText(formatCountOfNewMessageRecvNotShow());
                    }
                }
            }
        }
    }

    /**
     * Pads the count for the tip badge, with one extra trailing space for a single digit: 5 gives
     * " 5  ", 42 gives " 42 ", 100 or more gives " 99+ ", and 0 or less gives two spaces.
     */
    private String formatCountOfNewMessageRecvNotShow() {
        int count = mCountOfNewMessageRecvNotShow;
        String countText;
        if (count < 100 && count > 0) {
            countText = String.valueOf(count);
        } else if (count >= 100) {
            countText = "99+";
        } else {
            countText = "";
        }
        return !TextUtils.isEmpty(countText) && countText.length() == 1 ? " " + countText + "  "
                : " " + countText + " ";
    }

    final void loadData(int count) {
        loadData(count, -1L);
    }

    /**
     * 从数据库加载消息，按时间戳插入到列表中
     *
     * @param count     额外加载的条数
     * @param timestamp 大于0时从该时间点开始加载
     */
    final synchronized void loadData(int count, long timestamp) {
        List<MessageData> session;
        if (TextUtils.isEmpty(mSessionId)) {
            // A new chat has no stored session yet.
            session = null;
        } else if (timestamp <= 0) {
            // Without a timestamp, count + 12 rows are requested, so loadData(0) asks for 12 and
            // each extra count adds one. With a timestamp, the range that starts at that time is
            // read instead.
            session = MessageData.getSession(mSessionId, count + 12, 0, false, false);
        } else {
            session = MessageData.getSession(mSessionId, timestamp, false);
        }
        if ((session != null ? session.size() : 0) > 0) {
            synchronized (mListDATA) {
                for (MessageData msg : session) {
                    if (msg.isMsgHidden()) {
                        continue;
                    }
                    Integer id = msg.getId();
                    // A message already listed under its id is skipped, so loading an overlapping
                    // range never duplicates a row.
                    if (mListDATA.containsKey(id)) {
                        continue;
                    }
                    // Outgoing messages that MessageSendPool still holds for this session are
                    // shown as PENDING, whatever status the database returned.
                    if (msg.getDirection() == MessageData.Direction.OUTGOING
                            && MessageSendPool.hasPoolKey(mSessionId, msg.getId())) {
                        msg.setDeliveryStatus(MessageData.DeliveryStatus.PENDING);
                    }
                    // Insertion step: walk left from the newest row past every row that is newer
                    // than this message, or whose timestamp is 10000 or less, then insert after
                    // where the walk stopped. Rows with such small timestamps therefore stay below
                    // anything inserted here. An equal timestamp lands after the existing row.
                    // Example: rows [100000, 200000, 5000] and a new 150000 give [100000, 150000,
                    // 200000, 5000].
                    long msgTimestamp = msg.getTimestamp();
                    int index = mListDATA.size() - 1;
                    while (index >= 0) {
                        long listTimestamp = mListDATA.get(index).getTimestamp();
                        if (msgTimestamp < listTimestamp || listTimestamp <= 10000L) {
                            index--;
                        } else {
                            break;
                        }
                    }
                    mListDATA.add(index + 1, id, msg);
                }
            }
        }
    }

    private void notifyListViewDeleteData(int id) {
        synchronized (mListDATA) {
            int size = mListDATA.size();
            for (int index = 0; index < size; index++) {
                // Removes only the first row with this id.
                if (mListDATA.get(index).getId() == id) {
                    mListDATA.remove(index);
                    break;
                }
            }
        }
        mChatAdpater.notifyDataSetChanged();
    }

    final void notifyListViewDeleteDaten(List<Integer> ids) {
        LogX.d("BAR", "---handler delete message from UI---");
        // Each id scans the list and refreshes the adapter separately.
        for (Integer id : ids) {
            notifyListViewDeleteData(id);
        }
    }

    /**
     * Shows the first @ entry and returns it, or hides the bar and returns null when the list is
     * empty.
     */
    final AtMeInfo.MsgIdContent setContentLayout(List<AtMeInfo.MsgIdContent> list) {
        AtMeInfo.MsgIdContent atMeInfo = null;

        if (!list.isEmpty()) {
            atMeInfo = list.get(0);
            SpannableString contentAt = new AtSpannableString(this, atMeInfo.content).getAtStringSpan();
            mAtContent.setText(mExpressionSwitch.replace(contentAt));
            mAtLayout.setVisibility(View.VISIBLE);
        } else {
            mAtLayout.setVisibility(View.GONE);
        }

        return atMeInfo;
    }

    private void initNoticeModeUI() {
        mAddMember.setVisibility(View.GONE);
        mBottomLayout.setVisibility(View.GONE);
        mTitleStatusView.setVisibility(View.GONE);
        mPullDownSwitch.setVisibility(View.GONE);
    }

    private void initPopuWindow() {
        mPopup = new PopUpMenu(this, 2, findViewById(R.id.session));
        mPopup.initPopMenu();
        mSwitchin = mPopup.getMenu4();
        mSwitchout = mPopup.getMenu5();
        mSwitchin.setText(R.string.in_mode);
        mSwitchout.setText(R.string.out_mode);
        mSwitchin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mAudioManager.setMode(AudioManager.MODE_IN_CALL);
                mSwitchin.setId(v.getId());
                mSeparateSelectMode.setId(mSwitchout.getId());
                mPopup.dismissMenu();
            }
        });
        mSwitchout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mAudioManager.setMode(AudioManager.MODE_NORMAL);
                mSeparateSelectMode.setId(mSwitchin.getId());
                mSwitchout.setId(v.getId());
                mPopup.dismissMenu();
            }
        });
    }

    /**
     * 与跳转过来的页面来进行通信
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 10002 with result 1003 is the return from member selection. Each member is registered
        // twice: name to "{{@node|name}}" for sending, and name to jid.
        if (requestCode == 10002 && resultCode == 1003) {
            // 获取选中的讨论组成员
            final List<MeetingMembersEntity> noticeList = SelectContactsActivity.popNotifyList();
            if (noticeList != null) {
                for (MeetingMembersEntity meetingMem : noticeList) {
                    final String name = meetingMem.getName();
                    final String jid = meetingMem.getJid();
                    notifySomeone.put(name, "{{@" + StringUtils.parseName(jid) + "|" + name + "}}");
                    notifyPeopleJid.put(name, jid);
                    String focus = mInputMessage.getText().toString();
                    // The first picked name is appended without "@" and every later one with it;
                    // the flag is set back to true after the loop. Example: input "hi @" with
                    // members A and B picked becomes "hi @A @B ".
                    if (!mIsWriteAt) {
                        StringBuilder currenInputBuilder = new StringBuilder();
                        currenInputBuilder.append(focus).append("@").append(name).append(" ");
                        mInputMessage.setText(currenInputBuilder);
                    } else {
                        StringBuilder currenInputBuilder = new StringBuilder();
                        currenInputBuilder.append(focus).append(name).append(" ");
                        mInputMessage.setText(currenInputBuilder);
                        mIsWriteAt = false;
                    }
                }
                mChatAdpater.isAlreadyInput = false;
                mIsWriteAt = true;
                Editable etable = mInputMessage.getText();
                Selection.setSelection(etable, etable.length());
            } else {
                // A null list means everyone. "全体成员" is mapped to "{{@all|全体成员}}" and gets no jid
                // entry; the same append rule as above applies.
                notifySomeone.put("全体成员", "{{@all|全体成员}}");

                final String name = "全体成员";
                String focus = mInputMessage.getText().toString();
                if (!mIsWriteAt) {
                    StringBuilder currenInputBuilder = new StringBuilder();
                    currenInputBuilder.append(focus).append("@").append(name).append(" ");
                    mInputMessage.setText(currenInputBuilder);
                } else {
                    StringBuilder currenInputBuilder = new StringBuilder();
                    currenInputBuilder.append(focus).append(name).append(" ");
                    mInputMessage.setText(currenInputBuilder);
                    mIsWriteAt = false;
                }
                mChatAdpater.isAlreadyInput = false;
                mIsWriteAt = true;
                Editable etable = mInputMessage.getText();
                Selection.setSelection(etable, etable.length());
            }
        } else if (requestCode == 10002) {
            mChatAdpater.isAlreadyInput = false;
            mIsWriteAt = true;
        } else {
            switch (requestCode) {
                // Request 2 returns images from the preview started by toPreview(list); they go to
                // toSendMedias.
                case 2: {
                    if (RESULT_OK == resultCode && data != null) {
                        Parcelable[] images = data.getExtras()
                                .getParcelableArray("com.mivaro.saas.snmessenger.intent.extra.IMAGE_PATH");
                        toSendMedias(images);
                    }
                    break;
                }
                // Request 3 is the location picker. Any returned data is sent, whatever the result
                // code.
                case 3: {
                    if (null != data) {
                        sendLocationInfo(data);
                    }
                    break;
                }
                case 4: {
                    if (data != null) {
                        // Request 4: result 2 carries local or shared files, result 3 cloud files.
                        if (resultCode == 2) {
                            ArrayList<?> list = data.getParcelableArrayListExtra(
                                    "com.mivaro.saas.snmessenger.intent.extra.FILE_SELECTION");
                            if (list != null) {
                                fileSend(list);
                            }
                            break;
                        }
                        if (resultCode == 3) {
                            ArrayList<PanListFileInfo> list = data.getParcelableArrayListExtra(
                                    "com.mivaro.saas.snmessenger.intent.extra.FILE_SELECTION");
                            if (list != null) {
                                snCloudFileSend(list);
                            }
                        }
                    }
                    break;
                }
                // Request 6 is the camera. The photo is already in sCameraFileSource, so only the
                // preview starts, which returns as request 8.
                case 6: {
                    if (RESULT_OK == resultCode) {
                        toPreview();
                    }
                    break;
                }
                // Request 7 is a resend; an id of 0 means none was given.
                case 7:
                    if (data != null) {
                        int id = data.getIntExtra("com.mivaro.saas.snmessenger.intent.extra.MSG_ID", 0);
                        if (LogX.isLoggable()) {
                            LogX.d(TAG, "in case re-send " + id);
                        }
                        if (0 != id) {
                            sendAgain(id);
                        }
                    }
                    break;
                // Request 8 returns photos confirmed in the camera preview.
                case 8: {
                    if (RESULT_OK == resultCode && data != null) {
                        Parcelable[] images = data.getExtras()
                                .getParcelableArray("com.mivaro.saas.snmessenger.intent.extra.IMAGE_PATH");
                        if (images != null) {
                            toCaptureImages(images);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * 获取图片的来源
     */
    void getPic(int activity) {
        switch (activity) {
            case 6: {
                if (FileUtil.isSDCARDMounted()) {
                    try {
                        if (!Utility.isCameraCanUse()) {
                            Toast.makeText(this, R.string.get_camera_fail, Toast.LENGTH_LONG).show();
                            break;
                        }
                        mPicturesDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                        if (null == mPicturesDirectory) {
                            Toast.makeText(this, R.string.get_external_directory_fail, Toast.LENGTH_LONG).show();
                            break;
                        }
                        if (!mPicturesDirectory.exists()) {
                            if (!mPicturesDirectory.mkdirs()) {
                                Toast.makeText(this, R.string.create_directory_fail, Toast.LENGTH_LONG).show();
                                break;
                            }
                        }
                        // The photo name is the capture time to the second plus "SN.jpg", in the
                        // public Pictures folder.
                        String filename = DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + "SN.jpg";
                        // Static, so the path is still known when the camera result arrives and
                        // when toPreview and toCaptureImages read the photo later.
                        sCameraFileSource = new File(mPicturesDirectory, filename);
                        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE", null);
                        // "output" tells the camera app where to write. Case 6 of onActivityResult
                        // therefore reads the file, not the returned data.
                        intent.putExtra("output", Uri.fromFile(sCameraFileSource));
                        intent.putExtra("orientation", 0);
                        startActivityForResult(intent, 6);
                        if (LogX.isLoggable()) {
                            LogX.d(TAG, "这里啦CAMERA_IMAGE_CAPTURE");
                        }
                    } catch (Exception e) {
                        Toast.makeText(this, R.string.no_photos, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.no_sd_card, Toast.LENGTH_LONG).show();
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        mIsFirstBarflag = SessionTools.getFirstBarMsgFlag();
        // 第一次时显示提示框
        if (mIsFirstBarflag) {
            // The first-time burn-mode dialog is shown at most once, guarded by the flag stored in
            // SessionTools.
            if (SessionTools.getDialogShowFlag()) {
                return;
            }
            showFirstBarMsgDialog();
            SessionTools.setDialogShowFlag();
        }
    }

    @Override
    public void onClick(View v) {
        // COMPLEX_UNIT_PX returns the value unchanged, so the offset is 35 px on every screen.
        final float offset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 35,
                getResources().getDisplayMetrics());
        switch (v.getId()) {
            case R.id.send_message: {
                // The limit is checked on the raw text before HTML encoding: 101 characters in
                // burn mode are refused.
                if (mBarMode && mInputMessage.getText().toString().length() > BURN_AFTER_READ_MAX_TEXT_LENGTH) {
                    Toast.makeText(SessionActivity.this, R.string.burn_after_reading_msg_limit, Toast.LENGTH_SHORT)
                            .show();
                    break;
                }
                try {
                    if (!mIsGroupChat) {
                        SnApp.getConnection().sendChatState(mFriendJid, false, false);
                    }
                } catch (Exception e) {
                    LogX.e(TAG, "" + e.getMessage());
                }
                // The text is HTML-encoded before splitting, so encoded entities count toward the
                // 4000 limit.
                sendTextMsg(HtmlUtils.htmlEncode(mInputMessage.getText().toString()), false);
                //滚动到底部
                listViewScrollBottom();
                break;
            }

            case R.id.back: {
                back();
                break;
            }

            case R.id.record: {
                if (mIsCurrentRecord) {
                    mIsCurrentRecord = false;
                    showKeyboard();
                } else {
                    mIsCurrentRecord = true;
                    showRecord();
                }
                break;
            }
            case R.id.addElement: {
                mChatAdpater.notifyDataSetChanged();

                mInputMethodManger.hideSoftInputFromWindow(mInputMessage.getWindowToken(), 0);

                if (mInputMessage.getVisibility() == View.GONE) {
                    mPressSpeak.setVisibility(View.GONE);
                    mInputMessage.setVisibility(View.VISIBLE);
                    mInputMessage.requestFocus();

                    mRecord.setText(R.string.ttf_record_icon);
                }

                if (mExtendSive.getVisibility() == View.GONE) {
                    mEmojiView.setVisibility(View.GONE);
                    mExtendSive.setVisibility(View.VISIBLE);
                    mExtendSive.setLayout(mIsGroupChat, mIsMySelf);
                    mExtendSive.setfileIcon(mBarMode);
                } else if (mExtendSive.getVisibility() == View.VISIBLE && mEmojiView.getVisibility() == View.GONE) {
                    mExtendSive.setVisibility(View.GONE);
                } else {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mInputMessage.clearFocus();
                            mExpressionBtn.setText(R.string.ttf_expression);
                        }
                    }, 100);
                }
                // After 200 ms the list moves by the offset to the end while the extension panel
                // is open, else scrolls to the bottom. A separate scroll to the bottom also runs
                // after 100 ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mExtendSive.getVisibility() != View.GONE) {
                            mListView.smoothScrollByOffset((int) offset); //上滑偏移
                            mListView.setSelection(mListView.getCount());
                        } else {
                            listViewScrollBottom();
                        }
                    }
                }, 200);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listViewScrollBottom();
                    }
                }, 100);
                break;
            }
            case R.id.listview: {
                mInputMethodManger.hideSoftInputFromWindow(mInputMessage.getWindowToken(), 0); //强制隐藏键盘
                break;
            }
            case R.id.input_message: {
                if (LogX.isLoggable()) {
                    LogX.d("mInputMessage", "mInputMessage==========click");
                }

                mExtendSive.setVisibility(View.GONE);
                mExpressionBtn.setText(R.string.ttf_expression);
                mEmojiView.setVisibility(View.GONE);
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // 获得焦点
                        mInputMessage.requestFocus();
                        mInputMethodManger.showSoftInput(mInputMessage, InputMethodManager.SHOW_FORCED);
                        listViewScrollBottom();
                    }
                }, 100);
                break;
            }
            case R.id.insert_mode: {
                mIsCurrentRecord = false;
                showOrHideEmojiView();
                listViewAutoBottom(0);
                break;
            }
            // 全部已读
            case R.id.clear_unread: {
                clearUnread();
                break;
            }
            // 头部总未读提示框
            case R.id.unread_total_tip: {
                showTotalUnreadPop();
                break;
            }
            // 收到新消息的底部提示框
            case R.id.unread_tip_layout: {
                if (mCountOfNewMessageRecvNotShow > 0) {
                    synchronized (mListDATA) {
                        // Jumps to the first unseen row: 40 rows with 3 unseen selects position
                        // 37.
                        mListView.setSelection(mListDATA.size() - mCountOfNewMessageRecvNotShow);
                    }
                }
                hideUnreadCounter();
                break;
            }
            // 本次与上次之间的未读消息提示框
            case R.id.txtJmpUnreadThisTime: {
                long lastQuitTimestamp = SessionTools.getSessionQuitLastMessageTimestamp(mSessionId);
                // 0 means no quit timestamp is stored (onDestroy resets it to 0), so only the tip
                // check runs again.
                if (0 == lastQuitTimestamp) {
                    setJumpUnreadClicker();
                } else {
                    scrollToUnreadMessage(MessageData.getFirstLocalUnreadMessage(mSessionId, lastQuitTimestamp));
                }
                break;
            }
            case R.id.at_me_content:
                if (mIsGroupChat) {
                    MessageData firstUnReadMessge = null;
                    int position = 0;
                    try {
                        firstUnReadMessge = MessageData.getMessage(mSessionId, mCurrentAtContent.msgId);
                    } catch (Exception e) {
                        firstUnReadMessge = null;
                    }
                    if (firstUnReadMessge != null) {
                        // Loads from the mentioned message's time so its row exists, then counts
                        // its index. If the row is absent, the index ends equal to the list size.
                        loadData(0, firstUnReadMessge.getTimestamp());
                        synchronized (mListDATA) {
                            for (MessageData msg : mListDATA) {
                                if (msg.getId() == mCurrentAtContent.msgId) {
                                    break;
                                }
                                position++;
                            }
                        }
                        mChatAdpater.notifyDataSetChanged();
                        // For index 0 to 2, setting the adapter again shows the list from row 0.
                        // Otherwise two rows above are selected after 500 ms, e.g. index 10
                        // selects row 8.
                        if (position <= 2) {
                            mListView.setAdapter(mChatAdpater);
                        } else {
                            final int atPosition = position;
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mListView.setSelection(atPosition - 2);
                                }
                            }, 500);
                        }
                    }
                }
                if (mAtLayout.getVisibility() == View.VISIBLE) {
                    // The shown @ entry is cleared whether the jump worked or not, and the next
                    // entry, if any, takes its place.
                    AtMeInfo.unsetAtContent(mSessionId, mCurrentAtContent.msgId);
                    if (mIsGroupChat) {
                        mAtContentList.remove(mCurrentAtContent);
                    }
                    mCurrentAtContent = setContentLayout(mAtContentList);
                }
                break;
            case R.id.delete_at_info:
                if (mAtLayout.getVisibility() == View.VISIBLE) {
                    AtMeInfo.unsetAtContent(mSessionId, mCurrentAtContent.msgId);
                    if (mIsGroupChat) {
                        mAtContentList.remove(mCurrentAtContent);
                    }
                    mCurrentAtContent = setContentLayout(mAtContentList);
                }
                break;
            case R.id.txtJmpUnread_layout: {
                MessageData firstUnReadMessge = MessageData.getFirstLocalUnreadMessage(mSessionId);
                scrollToUnreadMessage(firstUnReadMessge);
                break;
            }
            case IMAGE_POUP_WIN_SESSION: {
                mPopupWindow.dismiss();
                // The view's tag holds the image file path.
                String value = (String) v.getTag();
                ArrayList<Image> urisArr = new ArrayList<Image>();
                File f = new File(value);
                Image image = new Image(0, null, f.getName(), null, f.getAbsolutePath(), f.length(), 0);
                urisArr.add(image);
                toPreview(urisArr);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogX.d(TAG, "in OnCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.session);

        mUserJid = UserUtils.currentUserJID();
        mCurrentUserName = UserUtils.currentUserName();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        this.mInputMethodManger = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        sLastActivity = new WeakReference<SessionActivity>(this);

        // Emoji表情转换类
        mExpressionSwitch = new ExpressionSwitch();

        Intent intent = getIntent();
        mSessionId = intent.getStringExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_ID");
        mSessionName = intent.getStringExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_NAME");
        mFriendJid = intent.getStringExtra("com.mivaro.saas.extra.JID");

        mRoomJid = intent.getStringExtra("com.mivaro.saas.extra.ROOM_ID");
        mContentSysMsg = intent.getStringExtra("com.mivaro.saas.snmessenger.intent.extra.SYSTEM_MESSAGE");
        mIsMySelf = TextUtils.equals(UserUtils.currentUserJID(), mFriendJid);

        final String emptyQueryString = intent.getStringExtra("com.mivaro.saas.snmessenger.intent.extra.IS_EMPTY_MSG ");
        // 不为空则清空数据
        if (!TextUtils.isEmpty(emptyQueryString)) {
            // A non-empty extra starts the screen with no session id and an empty list. The first
            // message created later supplies the id.
            mSessionId = null;
            synchronized (mListDATA) {
                mListDATA.clear();
            }
        }

        LogX.d(TAG, "EndsearchDataBaseBySessionId");

        // init() reads mSessionId, mRoomJid and mFriendJid and uses mExpressionSwitch, so all of
        // them are set above first.
        init();
        if ((!mIsGroupChat) && (null == mFriendJid)) {
            mBottomLayout.setVisibility(View.GONE);
            mAddMember.setVisibility(View.GONE);
        }
        if (mIsNotice) {
            initNoticeModeUI();
        }

        LogX.d(TAG, "EndInit");
        mSeparateSelectMode = new TextView(this);
        // Done after init(), because correctSessionName needs the loaded messages and the chat
        // type.
        String correctedTitle = correctSessionName(mSessionName);
        setSessionName(correctedTitle);
        LogX.d(TAG, "retisterReceiver");
        IntentFilter filter = new IntentFilter();

        filter.addAction("com.mivaro.saas.snmessenger.intent.action.MSG_PHOTO_CHANGES");
        filter.addAction("com.mivaro.saas.snmessenger.intent.action.RECORD_TIME");
        filter.addAction("com.mivaro.saas.snmessenger.intent.action.RECORD_CLOCK");
        filter.addAction("com.mivaro.saas.snmessenger.intent.action.ADAPTER_UPDATE");
        filter.addAction("com.mivaro.saas.snmessenger.intent.action.DELETE_MSG");
        filter.addAction("com.mivaro.saas.snmessenger.intent.action.TYPING_STATE");
        filter.addAction("com.mivaro.saas.snmessenger.intent.action.FRIENDS_STATUS_CHANGED");
        filter.addAction("com.mivaro.saas.snmessenger.intent.action.MEDIA_CAPTURE");
        filter.addAction("com.mivaro.saas.snmessenger.intent.action.NOTIFY_ISKICKEDOR_DESTORY");
        filter.addAction("com.mivaro.saas.snmessenger.intent.action.NOTIFY_IS_REJOIN");
        filter.addAction("com.mivaro.saas.snmessenger.intent.action.NOTIFY_AT_SOMEONE");
        filter.addAction("com.mivaro.saas.snmessenger.intent.action.AT_ME_INFO");
        filter.addAction("com.mivaro.saas.snmessenger.intent.action.FILE_HAS_BEEN_ROLLBACK");
        filter.addAction("com.mivaro.saas.snmessenger.intent.action.MSG_EMPLOYEE_FIRED");
        filter.addAction("com.mivaro.saas.snmessenger.intent.action.PICTURE_DOWNLOADED");

        // Registered here and unregistered in onDestroy; the two must stay paired. Not exported
        // where the platform offers it: other apps must not send MEDIA_CAPTURE, which names a
        // file to send.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter);
        }
        LogX.d(TAG, "EndRegisterReceiver");

        if (null != mFriendJid) {
            FriendsStatus.broadcastRefreshUI(mFriendJid);
        }
        initPopuWindow();
        LogX.d(TAG, "endInitPopuWindow");
        // 转发的消息或文件
        Bundle bundle = intent.getBundleExtra("com.mivaro.saas.snmessenger.intent.extra.FWD_MSG");
        if (null == bundle) {
            mContentForward = null;
        } else if (null != bundle.getParcelableArrayList("com.mivaro.saas.snmessenger.intent.extra.FILE_SELECTION")) {
            int from = bundle.getInt("com.mivaro.saas.snmessenger.intent.extra.FILE_FROM_TYPE");
            // Type 3 means the list holds cloud files (PanListFileInfo). Any other type is sent as
            // local or shared files.
            if (from == 3) {
                ArrayList<PanListFileInfo> bList1 = bundle.getParcelableArrayList(
                        "com.mivaro.saas.snmessenger.intent.extra.FILE_SELECTION");
                LogX.d("SessionActivity", bundle.getParcelableArrayList(
                        "com.mivaro.saas.snmessenger.intent.extra.FILE_SELECTION").size() + "snCloudFileSend");
                snCloudFileSend(bList1);
            } else {
                ArrayList<Parcelable> bList = bundle.getParcelableArrayList(
                        "com.mivaro.saas.snmessenger.intent.extra.FILE_SELECTION");
                LogX.d("SessionActivity", bundle.getParcelableArrayList(
                        "com.mivaro.saas.snmessenger.intent.extra.FILE_SELECTION").size() + "fileSend");
                fileSend(bList);
            }
        } else if (null != bundle.getParcelableArrayList("com.mivaro.saas.snmessenger.intent.extra.SHARE_FILE_TRANSMIT")) {
            ArrayList<Parcelable> bList = bundle.getParcelableArrayList(
                    "com.mivaro.saas.snmessenger.intent.extra.SHARE_FILE_TRANSMIT");
            fileSend(bList);
        } else {
            String sessionId = bundle.getString("com.mivaro.saas.snmessenger.intent.extra.SESSION_ID");
            int msgId = bundle.getInt("com.mivaro.saas.snmessenger.intent.extra.MSG_ID");
            // A plain forwarded message is only looked up here and sent in onResume. The extra is
            // removed so a later read of this intent does not look it up again.
            mContentForward = MessageData.getMessage(sessionId, msgId);
            intent.removeExtra("com.mivaro.saas.snmessenger.intent.extra.FWD_MSG");
        }

        mTitleHandler = new ChangeTitleHandle(this);
        MeetingUtils.setHandler(mTitleHandler);
        if (mIsGroupChat) {
            if (mCurrentRoom == null) {
                // A group without stored meeting data shows "讨论组", which correctSessionName may
                // replace with a contact name from the messages.
                setSessionName(correctSessionName("讨论组"));
            } else {
                mBottomLayout.setVisibility(View.VISIBLE);
            }
        }

        if (!mIsGroupChat) {
            LogX.d(TAG, "所会话的用户的Jid" + mFriendJid);
            int currentUserID = UserUtils.currentUserID();
            // 用户是否存在好友关系
            FriendItem detailedFriendsInfoByJID = OperationFriends.getDetailedFriendsInfoByJID(this,
                    currentUserID, mFriendJid);
            // For friends, a non-employee gets no input bar or add-member button, and the status
            // shows "leave".
            boolean friendSendRecord = FriendUtils.isAlreadyFriend(mFriendJid);
            if (friendSendRecord && null != detailedFriendsInfoByJID) {
                mIsEmployee = detailedFriendsInfoByJID.isEmployee();
                if (!mIsEmployee) {
                    mBottomLayout.setVisibility(View.GONE);
                    mAddMember.setVisibility(View.GONE);
                    mTitleStatusView.setVisibility(View.VISIBLE);
                    mTitleStatusView.setText(R.string.leave);
                } else {
                    mBottomLayout.setVisibility(View.VISIBLE);
                    mAddMember.setVisibility(View.VISIBLE);
                }
                // 先取备注，备注为空了，就取displayName，displayName也为空了，就取用户名
                FriendItem mFriendItem = OperationFriends.getDetailedFriendsInfoByJID(
                        SessionActivity.this.getApplicationContext(), currentUserID, mFriendJid);
                if (null != mFriendItem) {
                    mSessionName = mFriendItem.getRemark();

                    if (TextUtils.isEmpty(mSessionName)) {
                        mSessionName = mFriendItem.getfDisplayName();
                    }

                    if (TextUtils.isEmpty(mSessionName)) {
                        mSessionName = mFriendItem.getAccountName();
                    }
                }
                setSessionName(correctSessionName(mSessionName));
            }

            // Strangers are subscribed with "add" here. onDestroy sends the matching "delete".
            if (!friendSendRecord && SnApp.getApplication().isLoginOK()) {
                LogX.d(TAG, "所会话用户是陌生人，开始查询jid");

                List<String> strangerJidArray = new ArrayList<String>();
                strangerJidArray.add(mFriendJid);
                SubscribeStrangerStatusTask jidTask = new SubscribeStrangerStatusTask(
                        SessionActivity.this);
                jidTask.execute("add", strangerJidArray);
            }
        }

        // 观察聊天消息
        MessageDataContentObserver.registerContentObserver(mHandler, mIsGroupChat ? mRoomJid : mFriendJid);

        // 同步服务器上的聊天记录
        if (!getIntent().hasExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_TIMESTAMP")
                && SnApp.getApplication().isLoginOK()) {
            // History is synced on entry only when no start timestamp was given and login is done;
            // the busy flag blocks onRefresh meanwhile.
            mSwipeLayout.setTag(true);
            new SessionTools.MyUpSyncHistoryThread(this, mHandler, mIsGroupChat,
                    mIsGroupChat ? mRoomJid : mFriendJid, null).start();
        }
        LogX.d(TAG, "out OnCreate");

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            mTintManager = new SystemBarTintManager(this);
            mTintManager.setStatusBarTintEnabled(true);
            mTintManager.setStatusBarTintResource(R.color.theme_green);
        }
        SnApp.getApplication().addActivity(this);
        mBurnAfterReadNotifyDialog = new IMDialog1(this);

        mVibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);
        // Shake detection exists only in one-to-one chats with another user. mShakeListener is
        // null otherwise, so every use checks for null.
        if ((mIsGroupChat) || TextUtils.equals(mUserJid, mFriendJid)) {
            mShakeListener = null;
        } else {
            mShakeListener = new ShakeListener(this);
            mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
                public void onShake() {
                    // The listener stops on the first shake, so one shake opens the dialog once.
                    // The dialog's dismiss listener starts it again.
                    mShakeListener.stop();
                    startVibrato();
                    showDialog();
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add("menu");
        return (super.onCreateOptionsMenu(menu));
    }

    @Override
    public void onDestroy() {
        if (LogX.isLoggable()) {
            LogX.d(TAG, "onDestroy()");
        }

        if (null != mShakeListener) {
            mShakeListener.stop();
        }

        // Undoes registrations made in onCreate: receiver and content observer.
        unregisterReceiver(mReceiver);

        MessageDataContentObserver.unregisterContentObserver(mHandler);
        if (!TextUtils.isEmpty(mSessionId)) {
            // 如果下一次是重新进入的会话，则不显示“以下为历史消息”顶部提示
            SessionTools.setSessionQuitLastMessageTimestamp(mSessionId, 0);
            //停止获取该会话历史消息的循环
            SessionTools.MyDownSyncHistoryThread.stopThread(mIsGroupChat ? mRoomJid : mFriendJid);
        }

        super.onDestroy();

        mAudioImage = null;
        mIsMute = null;
        SessionTools.destroyGifView();
        mChatAdpater.onDestroy();

        // 释放资源
        SessionTools.releaseResourse();
        RecordListener.releaseMediaPlayer();
        if (!TextUtils.isEmpty(mSessionId)) {
            SessionListActivity.makeCleanSessionSize(mSessionId, MessageData.getSessionCount(mSessionId));
        }

        // 未读弹窗
        if (null != mTotalUnreadPopupWindow && mTotalUnreadPopupWindow.isShowing()) {
            mTotalUnreadPopupWindow.dismiss();
        }

        if (null != mPopupWindow) {
            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
        }

        if (null != mPopup) {
            if (mPopup.isShowing()) {
                mPopup.dismissMenu();
            }
        }

        // Removes the stranger subscription added in onCreate, under the same not-a-friend and
        // logged-in conditions.
        if (!mIsGroupChat
                && !FriendUtils.isAlreadyFriend(mFriendJid) && SnApp.getApplication().isLoginOK()) {
            List<String> strangerJidArray = new ArrayList<String>();
            strangerJidArray.add(mFriendJid);
            SubscribeStrangerStatusTask jidTask = new SubscribeStrangerStatusTask(
                    SessionActivity.this);
            jidTask.execute("delete", strangerJidArray);
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 == null || e2 == null) {
            return false;
        }

        // 向右滑动
        if ((int) (e2.getX() - e1.getX()) >= 80
                && Math.abs(e2.getY() - e1.getY()) < 100) {
            // A right swipe of at least 80 px with under 100 px of vertical drift leaves the chat,
            // but only while neither panel is open. The fling is never reported as consumed.
            if (mEmojiView.getVisibility() != View.VISIBLE && mExtendSive.getVisibility() != View.VISIBLE) {
                back();
            }
            return false;
        }
        return false;
    }

    // 按返回键,结束当前Activity
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the extension panel, then the emoji panel, and only then leaves. The draft
        // is saved on every back press. Other keys except DEL report not handled.
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean isUsePressSpeak = mInputMessage.getVisibility() == View.GONE;
            // 本地临时保存录音和文本输入的标记
            SessionInfo.setSessionInputStat(mSessionId, isUsePressSpeak);
            // 本地临时保存所输入的文本
            String text = mInputMessage.getText().toString();
            SessionInfo.setSessionInputText(mSessionId, text);
            // 停止播放
            RecordListener.stopMediaPlayer();
            try {
                if (!mIsGroupChat) {
                    SnApp.getConnection().sendChatState(mFriendJid, false, false);
                }
            } catch (Exception e) {
                if (LogX.isLoggable()) {
                    LogX.e(TAG, "" + e.getMessage());
                }
            }

            boolean showSession = SnApp.isFromContacts();
            SnApp.setFromContacts(false);

            if (mExtendSive.getVisibility() == View.VISIBLE) {
                mExtendSive.setVisibility(View.GONE);
            } else {
                if (mEmojiView.getVisibility() == View.VISIBLE) {
                    mEmojiView.setVisibility(View.GONE);
                    mExpressionBtn.setText(R.string.ttf_expression);
                } else {
                    if (showSession) {
                        finish();
                    } else {
                        // When not opened from contacts, leaving goes to the home screen.
                        startActivity(new Intent(this, HomeActivity.class));
                        finish();
                    }
                    // The audio mode is reset only when the screen is actually left.
                    mAudioManager.setMode(AudioManager.MODE_NORMAL);
                }
            }
            result = true;
        } else if (keyCode == KeyEvent.KEYCODE_DEL) {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        mStoreMenuClickNum++;
        if (null == mPopup) {
            return false;
        }
        if (!mPopup.isShowing()) {
            int audioMode;

            // The first menu opening uses the audio mode saved in init(); later ones use the
            // current mode.
            if (mStoreMenuClickNum == 1) {
                audioMode = mInitAudioMode;
            } else {
                audioMode = mAudioManager.getMode();
                if (LogX.isLoggable()) {
                    LogX.d(TAG, "open menu aaaaaaaaaaaaaaaaaaaa" + audioMode);
                }
            }

            if (audioMode == AudioManager.MODE_NORMAL) {
                mSeparateSelectMode.setId(mSwitchout.getId());
            }
            mPopup.showMenu();
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (null != mShakeListener) {
            mShakeListener.stop();
        }

        SessionTools.resetAutoReply(mSessionId);
        // From here getActivateActivity() returns null until onResume sets this instance again.
        setActivateActivity(null);
        RecordListener.stopMediaPlayer();
        mAudioManager.setMode(AudioManager.MODE_NORMAL);
        // The proximity sensor is registered again in onResume on a separate thread.
        mSensorManager.unregisterListener(mProximitySensorEventListener);
        mListView.setOnScrollListener(null);
    }

    @Override
    public void onRefresh() {
        if (!(Boolean) mSwipeLayout.getTag()) {
            mSwipeLayout.setTag(true);
            MessageData msg = null;
            synchronized (mListDATA) {
                if (!mListDATA.isEmpty()) {
                    // Picks as sync anchor the first listed row with a timestamp above 10000 that
                    // is not a system message and has a body. Since the list is sorted by time,
                    // this is the oldest such row. It is null when none qualifies.
                    for (MessageData m : mListDATA) {
                        if (m.getTimestamp() > 10000 &&
                                !m.isSystemMessage() &&
                                !TextUtils.isEmpty(m.getMessageBody())) {
                            msg = m;
                            break;
                        }
                    }
                }
            }
            new SessionTools.MyUpSyncHistoryThread(this, mHandler, mIsGroupChat, mIsGroupChat ? mRoomJid : mFriendJid, msg).start();
        }
    }

    @Override
    public void onResume() {
        if (LogX.isLoggable()) {
            LogX.d(TAG, "onResume() begin--->");
        }
        super.onResume();

        // 下载讨论组成员信息
        if (mIsGroupChat && !SnApp.containsRoom(mRoomJid)
                && SnApp.getApplication().isLoginOK()) {
            LogX.d("SyncRoom", " SessionActivty -- onResume---download members--");
            MeetingUtils.getMembersFromServer(mRoomJid);
        }
        mListView.setOnScrollListener(mOnScrollViewScroll);

        if (null != mShakeListener) {
            mShakeListener.start();
        }

        SessionTools.resetAutoReply(mSessionId);

        // 重新获取新的姓名
        if (SnApp.hasRemarkModified()) {
            // The flag is cleared first, so the name is reread once per remark change.
            SnApp.setHasRemarkModified(false);
            int rosterID = OperationUser.getOperationUserInstance(
                    this.getApplicationContext()).getCurrentUserId();
            // 先取备注，备注为空了，就取displayName，displayName也为空了，就取用户名
            FriendItem mFriendItem = OperationFriends.getDetailedFriendsInfoByJID(
                    getApplicationContext(), rosterID, mFriendJid);
            if (null != mFriendItem) {
                mSessionName = mFriendItem.getRemark();

                if (TextUtils.isEmpty(mSessionName)) {
                    mSessionName = mFriendItem.getfDisplayName();
                }

                if (TextUtils.isEmpty(mSessionName)) {
                    mSessionName = mFriendItem.getAccountName();
                }
            }
            setSessionName(correctSessionName(mSessionName));
        }

        // 重新获取讨论组名字，讨论组不存在时显示为“讨论组”
        if (mIsGroupChat) {
            mCurrentRoom = MeetingData.getMeetingData(mRoomJid);
            // A missing meeting record shows the name "讨论组".
            String meetName = (mCurrentRoom != null ? mCurrentRoom.getNameOfMeetingRoom() : "讨论组");

            setSessionName(correctSessionName(meetName));
        }

        /*
         * 如果当前会话是免打扰的，则显示免打扰图标
         */
        final boolean notify = NewMsgNotifyManager.isNewMsgNotify(mIsGroupChat ? mRoomJid
                : mFriendJid);
        // The mute icon is shown when new-message notification is off for this chat.
        mIsMute.setVisibility(notify ? View.GONE : View.VISIBLE);
        LogX.d(TAG, "update the remark");

        if (LogX.isLoggable()) {
            LogX.d(TAG, "onResume(刷新列表，在锁屏状态下！！！！)");
        }
        // From here getActivateActivity() returns this instance.
        setActivateActivity(this);

        // 设置当前聊天会话内所有消息为已读
        if (MessageData.setServerRead(mSessionId, true)) {
            // 清除新消息提醒
            MessageProcessingThread.cancelNewMessageNotification();
        }
        // 延迟进行注册距离传感器
        LogX.d(TAG, "registerSensor");
        RegisterSensorThread rs = new RegisterSensorThread(this);
        rs.start();

        if (null != mContentSysMsg && 0 != mContentSysMsg.length()) {
            LogX.d("SYSMSG", "SessionActivity---> onResume--->sending create room's message:");
            LogX.d("SYSMSG", "SessionActivity---> onResume--->" + mContentSysMsg);
            mContentSysMsg = "";
        }

        // 有待转发的消息就发送
        if (null != mContentForward) {
            // The pending forward is sent once and then dropped.
            forwardMessage(mContentForward);
            mContentForward = null;
        }

        // 选中了名片联系人时弹出确认框
        String selectName = SelectContactsActivity.getNameOfSelectedPeople();
        // A contact picked for a vCard opens a confirmation screen that reports back through
        // mHandler.
        if (null != selectName) {
            Intent i = new Intent();
            i.setClass(this, FileDownloadWarningActivity.class);
            i.putExtra("com.mivaro.saas.snmessenger.intent.extra.WARNING_DIALOG", 0);
            i.putExtra("com.mivaro.saas.snmessenger.intent.extra.VCARD_NAME", selectName);
            startActivity(i);
            FileDownloadWarningActivity.setHandler(mHandler);
        }

        setJumpUnreadClicker();

        if (LogX.isLoggable()) {
            LogX.d(TAG, "onResume() end--->");
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.rl_layout: {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mIsTitleBarDown = true;
                    // 双击标题栏回到顶部
                    if (mFirstClickTime != 0 && mFirstId != 0 && System.currentTimeMillis()
                            - mFirstClickTime > 500) {
                        mCount = 0;
                        mFirstClickTime = 0;
                        mFirstId = 0;
                    }
                    // Two downs on the same view within 500 ms select row 0. A first tap older
                    // than 500 ms was discarded just above, and the counter is reset after the
                    // second tap whether it was fast enough or not.
                    mCount++;
                    if (mCount == 1) {
                        mFirstClickTime = System.currentTimeMillis();
                        mFirstId = v.getId();
                    } else if (mCount == 2) {
                        mSecClickTime = System.currentTimeMillis();
                        if (mSecClickTime - mFirstClickTime < 500 && v.getId() == mFirstId) {
                            mListView.setSelection(0);
                        }
                        mCount = 0;
                        mFirstClickTime = 0;
                        mSecClickTime = 0;
                        mFirstId = 0;
                    }

                    // Every down on the title bar while row 0 is visible also asks onRefresh for
                    // older history. onRefresh does nothing while a sync is marked running.
                    if (mListView.getFirstVisiblePosition() == 0) {
                        onRefresh();
                    }
                }
                break;
            }
            case R.id.press_speak: {// 按下语音录制按钮时
                if (LogX.isLoggable()) {
                    LogX.d("isPressed", "isPressed-----------------------1");
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {// 按下
                    mStartX = event.getRawX();
                    mStartY = event.getRawY();

                    // Without a mounted SD card no recording starts, and the touch is still not
                    // consumed.
                    if (!FileUtil.isSDCARDMounted()) {
                        Toast.makeText(getApplicationContext(), R.string.plug_out_sdcard, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    mIsSendRecord = true;
                    mRecordText.setText(R.string.record_text);
                    // Shows the recording window with its animation.
                    handler.post(new SpeakAnimationRunnable(this));
                    try {
                        if (!mIsGroupChat) {
                            SnApp.getConnection().sendChatState(mFriendJid, false, true);
                        }
                    } catch (Exception e) {
                        if (LogX.isLoggable()) {
                            LogX.e(TAG, "" + e.getMessage());
                        }
                    }
                    Intent startRecordIntent = new Intent("com.mivaro.saas.snmessenger.intent.action.RECORDER_START");
                    // String concatenation turns a null session id into the text "null".
                    startRecordIntent.putExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_ID",
                            "" + mSessionId);
                    sendBroadcast(startRecordIntent);
                    // Input and speak button are enabled again 500 ms after recording starts.
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            mInputMessage.setEnabled(true);
                            mPressSpeak.setEnabled(true);
                        }

                    }, 500);
                } else
                // 放开
                if (MotionEvent.ACTION_UP == event.getAction()) {
                    if (LogX.isLoggable()) {
                        LogX.d("UP", "UP-----------------------1");
                    }
                    mSpeakEnterance.setVisibility(View.GONE);

                    try {
                        if (!mIsGroupChat) {
                            SnApp.getConnection().sendChatState(mFriendJid, false, false);
                        }
                    } catch (Exception e) {
                        if (LogX.isLoggable()) {
                            LogX.e(TAG, "" + e.getMessage());
                        }
                    }
                    Intent intentStop = new Intent("com.mivaro.saas.snmessenger.intent.action.RECORDER_STOP");
                    sendBroadcast(intentStop);
                } else
                // 移动
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    float tempX = event.getRawX();
                    float tempY = event.getRawY();
                    // Positive values mean the finger moved up or left of where it went down.
                    float tempMoveX = mStartX - tempX;
                    float tempMoveY = mStartY - tempY;
                    if (LogX.isLoggable()) {
                        LogX.d("xxxx", "startX" + mStartX + "--startY" + mStartY + "--stopX" + tempX + "--stopY" + tempY);
                    }
                    // 在x轴,y轴移动的范围
                    if (tempMoveY < mPressSpeak.getHeight() / 2 && tempMoveX < (mPressSpeak.getWidth() * 2) / 3) {
                        // Staying under half the button height upward and under two thirds of its
                        // width leftward keeps the send state. For a 300×100 px button, moving 50
                        // px up or 200 px left switches to cancel. The text comparison restarts
                        // the animation only on the change back.
                        if (!TextUtils.equals(mRecordText.getText(), getResources().getString(R.string.record_text))) {
                            mAudioImage.setBackgroundResource(R.anim.speak_animation);
                            mRecordText.setText(R.string.record_text);
                            mRecordAnim = (AnimationDrawable) mAudioImage.getBackground();
                            mRecordAnim.start();
                        }
                        mIsSendRecord = true;
                    } else {
                        // 滑出范围，松开取消发送
                        if (!TextUtils.equals(mRecordText.getText(), getResources().getString(R.string.touch_up_text))) {
                            mAudioImage.setBackgroundResource(R.drawable.g_send_cancel);
                            mRecordText.setText(R.string.touch_up_text);
                        }
                        mIsSendRecord = false;
                    }
                }
                break;
            }
            default:
                break;
        }
        return false;
    }

    /**
     * 处理 Activity 中的触摸事件
     *
     * @param ev 触摸事件
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event reaches the gesture detector before normal dispatch, so the swipe in onFling
        // is seen even when a child view consumes the touch.
        mGestureDetector.onTouchEvent(ev);
        return (super.dispatchTouchEvent(ev));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // API 11 is the first level with View.setTranslationY and ObjectAnimator, which the drag
        // uses.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // 下拉标题栏切换阅后即焚模式
            if (handleTitleBarDrag(event)) {
                return true;
            }
        }

        return super.onTouchEvent(event);
    }

    public void pasteClickText(String str, String peopleName) {
        SpannableString atResult = new AtSpannableString(this, str).getAtStringSpan();
        int start = mInputMessage.getSelectionStart();
        mInputMessage.getText().insert(start, atResult + SPACE);
        int endSelection = mInputMessage.getSelectionStart();
        String editTextString = mInputMessage.getText().toString();
        // setText replaces the text, so emoji conversion is applied again and the cursor is put
        // back at the end of the insertion.
        mInputMessage.setText(mExpressionSwitch.replace(editTextString));
        Selection.setSelection(mInputMessage.getText(), endSelection);
        notifySomeone.put(peopleName, str);
    }

    public void setImageSource(MessageData messageData, int position) {
        mChatAdpater.notifyDataSetChanged();
    }

    /**
     * 转发其他页面传过来的消息
     */
    final void forwardMessage(MessageData data) {
        MessageData msg;
        switch (data.getContentTypeClass()) {
            case TEXT:
                sendTextMessage(data.getMessageBody(), false);
                break;
            case IMAGE: {
                // One-to-one forwards get a fresh XMPP id; the group branch reuses the source
                // message's id.
                String oldMsgId = Message.nextID();
                String body = data.getMessageBodyWhenSendPicture();
                if (!mIsGroupChat) {
                    msg =
                            MessageData.fromXmppMessage(MessageData.Direction.OUTGOING, mFriendJid,
                                    data.getMessageBody(), oldMsgId, null);
                    if (mBarMode) {
                        msg.setMsgType(1);
                    } else {
                        msg.setMsgType(0);
                    }
                } else {
                    msg =
                            MessageData.fromXmppMessage(MessageData.Direction.OUTGOING, mRoomJid, UserUtils
                                            .currentUserJID(), data.getMessageBody(), data.getXmppMsgId(),
                                    null);
                    msg.setRoomSenderName(UserUtils.currentUserName());
                }

                if (MessageData.create(msg)) {
                    if (mSessionId == null) {
                        mSessionId = msg.getSessionID();
                    }

                    synchronized (mListDATA) {
                        mListDATA.add(Integer.valueOf(msg.getId()), msg);
                    }
                    mChatAdpater.onDeliveryStatusChanged(msg.getSessionID(), msg.getId(), msg
                            .getDeliveryStatus());
                    mChatAdpater.notifyDataSetChanged();
                    listViewScrollBottom();
                    hideUnreadCounter();
                    if (!mIsGroupChat) {
                        MessageSender.sendMessageAsynchronous(mFriendJid, body, msg);
                    } else {
                        MessageSender.sendMessageAsynchronous(mRoomJid, body, msg);
                    }
                }
                break;
            }
            case AUDIO: {
                String oldVoice = data.getAttachmentCached();
                long voiceSize = data.getAttachmentSize();
                int voiceDuration = data.getMediaDuration();
                //将语音复制一份到应用程序files文件夹下
                File file = FileHttpMessageConverter.getFilesDir(SnApp.getAppContext());
                // Only attachments stored under the app files dir are copied, to "<millis>.<ext>".
                // If the copy fails, the old path is used.
                if (oldVoice.contains(file.getAbsolutePath())) {
                    String prefix =
                            String.valueOf(System.currentTimeMillis());
                    String extension = FileUtil.getFileExtension(oldVoice);
                    final String name = prefix + '.' + extension;
                    File newVoiceFile = new File(file, name);
                    File src = new File(oldVoice);
                    if (FileUtil.copyFile(src, newVoiceFile)) {
                        oldVoice = newVoiceFile.getAbsolutePath();
                    }
                }
                if (mFriendJid != null) {
                    msg =
                            new MessageData(MessageData.Direction.OUTGOING, mFriendJid,
                                    oldVoice, voiceSize, SessionTools.path2name(oldVoice),
                                    voiceDuration, mSessionName);
                    if (mBarMode) {
                        msg.setMsgType(1);
                    } else {
                        msg.setMsgType(0);
                    }
                } else {
                    msg =
                            new MessageData(MessageData.Direction.OUTGOING, mRoomJid, mUserJid, oldVoice,
                                    voiceSize, SessionTools.path2name(oldVoice), voiceDuration,
                                    mSessionName);
                    msg.setRoomSenderJid(mUserJid);
                }
                msg.setAttachmentCached(oldVoice);
                msg.setDeliveryStatus(MessageData.DeliveryStatus.PENDING);
                boolean ret = MessageData.create(msg);
                if (ret) {
                    if (mSessionId == null) {
                        mSessionId = msg.getSessionID();
                    }
                    synchronized (mListDATA) {
                        mListDATA.add(Integer.valueOf(msg.getId()), msg);
                    }
                    mChatAdpater.onDeliveryStatusChanged(msg.getSessionID(), msg.getId(), msg
                            .getDeliveryStatus());
                    mChatAdpater.notifyDataSetChanged();
                    listViewScrollBottom();
                    hideUnreadCounter();
                    SessionTools.sendAttachment(msg);
                    mPressSpeak.setEnabled(true);
                }
                break;
            }
            case VIDEO: {
                String message = data.getImageThumbnailCached();
                String oldVideo = data.getAttachmentCached();
                long messageTime = data.getMediaDuration();
                int videoRotate = data.getVideoRotate();
                //将缩略图和视频复制一份到应用程序files文件夹下
                File files = FileHttpMessageConverter.getFilesDir(SnApp.getAppContext());
                if (oldVideo.contains(files.getAbsolutePath())) {
                    if (!TextUtils.isEmpty(message)) {
                        String fPrefix =
                                String.valueOf(System.currentTimeMillis());
                        String fExtension = FileUtil.getFileExtension(message);
                        final String fFileName = fPrefix + '.' + fExtension;
                        File fFile = new File(files, fFileName);
                        File fOldFileName = new File(message);
                        if (FileUtil.copyFile(fOldFileName, fFile)) {
                            message = fFile.getAbsolutePath();
                        }
                    }

                    String prefix =
                            String.valueOf(System.currentTimeMillis());
                    String extension = FileUtil.getFileExtension(oldVideo);
                    final String name = prefix + '.' + extension;
                    File fVideoName = new File(files, name);
                    File fOldVideoName = new File(oldVideo);
                    if (FileUtil.copyFile(fOldVideoName, fVideoName)) {
                        oldVideo = fVideoName.getAbsolutePath();
                    }
                }
                onSendMP4(message, oldVideo, messageTime, videoRotate);
                break;
            }
            case FILE: {
                String contentId = data.getAttachmentCached();
                if (contentId != null) {
                    String currentUserName = OperationUser.getOperationUserInstance(this)
                            .getCurrentUserName();
                    String jid = OperationUser.getOperationUserInstance(this).getCurrentUserJID();
                    long size = data.getAttachmentSize();
                    String name = data.getAttachmentFileName();
                    if (!mIsGroupChat) {
                        msg =
                                new MessageData(MessageData.Direction.OUTGOING, mFriendJid, contentId,
                                        size, name, mSessionName, true);
                    } else {
                        msg =
                                new MessageData(MessageData.Direction.OUTGOING, mRoomJid, jid, contentId,
                                        size, name, mSessionName, true);
                        msg.setRoomSenderJid(mUserJid);
                        msg.setRoomSenderName(currentUserName);
                    }
                    msg.setAttachmentCached(contentId);
                    msg.setDeliveryStatus(MessageData.DeliveryStatus.PENDING);
                    if (MessageData.create(msg)) {
                        if (mSessionId == null) {
                            mSessionId = msg.getSessionID();
                        }
                        synchronized (mListDATA) {
                            mListDATA.add(Integer.valueOf(msg.getId()), msg);
                        }
                        mChatAdpater.onDeliveryStatusChanged(msg.getSessionID(), msg.getId(), msg
                                .getDeliveryStatus());
                        mChatAdpater.notifyDataSetChanged();
                        listViewScrollBottom();
                        hideUnreadCounter();
                        SessionTools.sendAttachment(msg);
                    } else {
                        Toast.makeText(this, R.string.create_message_data_fail, Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;
                }
                // 没有本地文件时继续按下一种类型处理
            }
            case SHARE_FILE: {
                String contentId = data.getAttachmentRemoteFileId();
                if (!TextUtils.isEmpty(contentId)) {
                    String name = data.getAttachmentFileName();
                    String fileName = data.getAttachmentRemoteFileId();
                    long size = data.getAttachmentSize();
                    if (!mIsGroupChat) {
                        msg =
                                new MessageData(MessageData.Direction.OUTGOING, mFriendJid, fileName,
                                        size, name, mSessionName);
                    } else {
                        msg =
                                new MessageData(MessageData.Direction.OUTGOING, mRoomJid, mUserJid, fileName,
                                        size, name, mSessionName);
                        msg.setRoomSenderJid(mUserJid);
                    }
                    msg.setAttachmentCached(null);
                    msg.setDeliveryStatus(MessageData.DeliveryStatus.PENDING);
                    if (LogX.isLoggable()) {
                        LogX.d(TAG, "fileId: " + fileName);
                    }
                    if (MessageData.create(msg)) {
                        if (mSessionId == null) {
                            mSessionId = msg.getSessionID();
                        }
                        synchronized (mListDATA) {
                            mListDATA.add(Integer.valueOf(msg.getId()), msg);
                        }
                        mChatAdpater.onDeliveryStatusChanged(msg.getSessionID(), msg.getId(), msg
                                .getDeliveryStatus());
                        mChatAdpater.notifyDataSetChanged();
                        listViewScrollBottom();
                        hideUnreadCounter();
                        SessionTools.forwardAttachment(msg);
                    }
                    break;
                }
                // 没有远程文件ID时继续按下一种类型处理
            }
            case SNCLOUD_FILE: {
                // data转化为ShareFileInfo
                ArrayList<ShareFileInfo> sList = new ArrayList<ShareFileInfo>();
                String now = SNCloudFileUtil.getTimeFormatted();
                String currentAuthor = OperationUser.getOperationUserInstance(this)
                        .getCurrentUserName();
                String authorJid = OperationUser.getOperationUserInstance(this).getCurrentUserJID();
                SNCloudFileInfo c = data.getSNCloudFileInfo();
                if (c != null) {
                    String shareFileName = c.getFileName();
                    String fileId = c.getFileId();
                    long size = 0;
                    try {
                        final String sizeStr = c.getFileSize();
                        // A size that does not parse stays 0, and the check below then drops the
                        // file, as it does a name without '.'.
                        size = Long.valueOf(sizeStr);
                    } catch (Exception e) {
                        LogX.e(TAG, "transform filesize error: " + e.toString());
                    }

                    ShareFileInfo share =
                            new ShareFileInfo(shareFileName, currentAuthor, authorJid, size, now, "");
                    share.setFileID(fileId);
                    boolean bExtention = shareFileName.contains(POINT);
                    if (0 != size && bExtention) {
                        sList.add(share);
                    } else {
                        LogX.d(TAG, "Extension's check is failed! :" + shareFileName);
                    }
                    if (!sList.isEmpty()) {
                        sendSNCloudFiles(sList);
                    }
                }
                break;
            }
            case VCARD: {
                FriendItem vcard = new FriendItem();
                vcard.setAccountName(data.getVCardPersonID());
                vcard.setRemotePhotoPath(data.getVCardPhotoUrl());
                vcard.setfDisplayName(data.getVCardPersonName());
                vcard.setFriendJID(data.getVCardPersonJID());
                toSendVcard(vcard);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * @param imageOfCompressDir 是否压缩到应用私有目录
     * @param path               源图片路径
     */
    public void toSendImage(boolean imageOfCompressDir, String path) {
        if (LogX.isLoggable()) {
            LogX.d("Image_code==========>get the image from pic", "" + path);
        }

        MessageData msg;
        int size = 0;
        String tmp = path;

        if (tmp != null) {
            try {
                File src = new File(tmp);

                Uri out = Uri.parse("file://" + tmp);
                // Uncompressed images are sent in place, rotated first when BitmapUtil reports a
                // rotation. Compressed ones are written to a new date-time "SNTMP.jpg" file in the
                // app files dir, which is sent instead.
                if (imageOfCompressDir == false) {
                    if (BitmapUtil.getRotateDegree(tmp) != 0) {
                        size = SessionTools.rotateBitmap(src, out);
                    } else {
                        size = (int) src.length();
                    }
                } else {
                    File dir = FileHttpMessageConverter.getFilesDir(this);
                    String name =
                            DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA))
                                    + "SNTMP.jpg";
                    src = new File(dir, name);
                    tmp = src.getAbsolutePath();
                    size = SessionTools.compressImage(src, out);
                }
            } catch (Exception e) {
                LogX.e(TAG, e.toString());
                size = 0;
            }
        }
        // A size of 0, from a null path, an exception or an empty file, ends with a toast and no
        // message.
        if (size != 0) {
            String postfix = SessionTools.path2name(tmp);
            if (!mIsGroupChat) {
                msg =
                        new MessageData(MessageData.Direction.OUTGOING, mFriendJid, tmp, size, postfix,
                                mSessionName);
                if (mBarMode) {
                    msg.setMsgType(1);
                } else {
                    msg.setMsgType(0);
                }
            } else {
                msg =
                        new MessageData(MessageData.Direction.OUTGOING, mRoomJid, mUserJid, tmp, size,
                                postfix, mSessionName);
                msg.setRoomSenderJid(mUserJid);
            }
            msg.setAttachmentCached(tmp);
            msg.setDeliveryStatus(MessageData.DeliveryStatus.PENDING);
            if (LogX.isLoggable()) {
                LogX.d(TAG, "path: " + tmp);
            }
            if (MessageData.create(msg)) {
                if (mSessionId == null) {
                    mSessionId = msg.getSessionID();
                }
                synchronized (mListDATA) {
                    mListDATA.add(Integer.valueOf(msg.getId()), msg);
                }
                mChatAdpater.onDeliveryStatusChanged(msg.getSessionID(), msg.getId(), msg
                        .getDeliveryStatus());
                mChatAdpater.notifyDataSetChanged();
                listViewScrollBottom();
                hideUnreadCounter();
                SessionTools.sendAttachment(msg);
            } else {
                Toast.makeText(this, R.string.create_message_data_fail, Toast.LENGTH_SHORT)
                        .show();
            }
        } else {
            Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Send captured image from camera.
     *
     * @param imageOfCompressDir true or false
     * @param tmp                path of captured local image
     */
    public void toCaptureImage(boolean imageOfCompressDir, String tmp) {
        if (LogX.isLoggable()) {
            LogX.d(TAG, "camera_image_capture_into2");
        }

        if (!FileUtil.isSDCARDMounted()) {
            if (LogX.isLoggable()) {
                LogX.w(TAG, "SD card is not avaiable/writeable right now.");
            }

            Toast.makeText(sActivity.get(), R.string.no_sd_card, Toast.LENGTH_LONG).show();
            return;
        }
        // Needs the photo taken through getPic. Without it the method returns with no toast.
        if (null == sCameraFileSource || !sCameraFileSource.exists()) {
            return;
        }
        if (LogX.isLoggable()) {
            LogX.d(TAG, "get image file (source) size = " + sCameraFileSource.length());
        }

        int size;
        Uri out = Uri.parse("file://" + tmp);
        // When compressing, sCameraFileSource is pointed at a same-named file in the app files
        // dir, and the message refers to that file.
        if (imageOfCompressDir == true) {
            File dir = FileHttpMessageConverter.getFilesDir(this);
            sCameraFileSource = new File(dir, sCameraFileSource.getName());
            if (!sCameraFileSource.exists()) {
                try {
                    sCameraFileSource.createNewFile();
                } catch (IOException e) {
                    LogX.e(TAG, e.toString());
                }
            }
            size = SessionTools.compressImage(sCameraFileSource, out);
            out = Uri.parse("file://" + sCameraFileSource.getAbsolutePath());
        } else {
            if (BitmapUtil.getRotateDegree(tmp) != 0) {
                size = SessionTools.rotateBitmap(sCameraFileSource, out);
            } else {
                size = (int) sCameraFileSource.length();
            }
        }
        if (out == null || size == 0) {
            Toast.makeText(SessionActivity.getActivateActivity(), "获取图片失败", Toast.LENGTH_SHORT).show();
            return;
        }
        if (LogX.isLoggable()) {
            LogX.d(TAG, out.toString());
        }
        MessageData msg;
        if (!mIsGroupChat) {
            msg =
                    new MessageData(MessageData.Direction.OUTGOING, mFriendJid, out.toString(), size,
                            sCameraFileSource.getName(), mSessionName);
            if (mBarMode) {
                msg.setMsgType(1);
            } else {
                msg.setMsgType(0);
            }
        } else {
            msg =
                    new MessageData(MessageData.Direction.OUTGOING, mRoomJid, mUserJid, out.toString(),
                            size, sCameraFileSource.getName(), mSessionName);
            msg.setRoomSenderJid(mUserJid);
        }
        msg.setAttachmentCached(out.toString());
        msg.setDeliveryStatus(MessageData.DeliveryStatus.PENDING);
        if (MessageData.create(msg)) {
            if (mSessionId == null) {
                mSessionId = msg.getSessionID();
            }
            synchronized (mListDATA) {
                mListDATA.add(Integer.valueOf(msg.getId()), msg);
            }
            mChatAdpater.onDeliveryStatusChanged(msg.getSessionID(), msg.getId(), msg
                    .getDeliveryStatus());
            mChatAdpater.notifyDataSetChanged();

            listViewScrollBottom();
            hideUnreadCounter();
            SessionTools.sendAttachment(msg);
        } else {
            Toast.makeText(SessionActivity.getActivateActivity(),
                    R.string.create_message_data_fail, Toast.LENGTH_SHORT).show();
        }
    }

    public void toCaptureImages(Parcelable[] imgMedia) {
        if (null == imgMedia || imgMedia.length == 0) {
            return;
        }

        if (!FileUtil.isSDCARDMounted()) {
            Toast.makeText(sActivity.get(), R.string.no_sd_card, Toast.LENGTH_LONG).show();
            return;
        }

        // Returns silently when the camera photo is missing.
        if (null == sCameraFileSource || !sCameraFileSource.exists()) {
            return;
        }
        MediaSelectItem item;
        String tmp;
        MessageData msg;
        int errorMsgID = 0; // 仅显示第一个错误信息.
        for (Parcelable aImgMedia : imgMedia) {
            item = (MediaSelectItem) aImgMedia;
            boolean isCompress = item.isCompressed();
            tmp = item.getPath();
            int size;
            Uri out = Uri.parse("file://" + tmp);
            if (isCompress) {
                File dir = FileHttpMessageConverter.getFilesDir(this);
                sCameraFileSource = new File(dir, sCameraFileSource.getName());
                if (!sCameraFileSource.exists()) {
                    try {
                        sCameraFileSource.createNewFile();
                    } catch (IOException e) {
                        LogX.e(TAG, e.toString());
                    }
                }
                size = SessionTools.compressImage(sCameraFileSource, out);
                out = Uri.parse("file://" + sCameraFileSource.getAbsolutePath());
            } else {
                if (BitmapUtil.getRotateDegree(tmp) != 0) {
                    size = SessionTools.rotateBitmap(sCameraFileSource, out);
                } else {
                    size = (int) sCameraFileSource.length();
                }
            }
            if (out == null || size == 0) {
                if (errorMsgID == 0) {
                    errorMsgID = R.string.get_picture_fail; // 图片错误.
                }
                continue;
            }
            if (!mIsGroupChat) {
                msg =
                        new MessageData(MessageData.Direction.OUTGOING, mFriendJid, out.toString(), size,
                                sCameraFileSource.getName(), mSessionName);
                if (mBarMode) {
                    msg.setMsgType(1);
                } else {
                    msg.setMsgType(0);
                }
            } else {
                msg =
                        new MessageData(MessageData.Direction.OUTGOING, mRoomJid, mUserJid, out.toString(),
                                size, sCameraFileSource.getName(), mSessionName);
                msg.setRoomSenderJid(mUserJid);
            }
            msg.setAttachmentCached(out.toString());
            msg.setDeliveryStatus(MessageData.DeliveryStatus.PENDING);
            if (MessageData.create(msg)) {
                if (mSessionId == null) {
                    mSessionId = msg.getSessionID();
                }
                synchronized (mListDATA) {
                    mListDATA.add(Integer.valueOf(msg.getId()), msg);
                }
                mChatAdpater.onDeliveryStatusChanged(msg.getSessionID(), msg.getId(), msg
                        .getDeliveryStatus());
                SessionTools.sendAttachment(msg);
            } else if (errorMsgID == 0) {
                errorMsgID = R.string.create_message_data_fail; // 数据错误.
            }
        }

        if (0 != errorMsgID) {
            Toast.makeText(SessionActivity.getActivateActivity(), errorMsgID, Toast.LENGTH_SHORT).show();
        }
        // The list is refreshed and scrolled once after the loop rather than per image.
        mChatAdpater.notifyDataSetChanged();
        listViewScrollBottom();
        hideUnreadCounter();
    }

    public void toSendMedias(Parcelable[] imgMedia) {
        if (null != imgMedia) {
            if (imgMedia.length == 0) {
                return;
            }
        } else {
            return;
        }

        MediaSelectItem item;
        String tmp, message;
        MessageData msg;
        int errorMsgID = 0; // 仅显示第一个错误信息.
        for (Parcelable aImgMedia : imgMedia) {
            item = (MediaSelectItem) aImgMedia;
            boolean isCompress = item.isCompressed();
            tmp = item.getPath();
            if (((MediaSelectItem) aImgMedia).getMediaType().equals("media_video")) {
                message = ((MediaSelectItem) aImgMedia).getFirstFramePath();
                long duration = ((MediaSelectItem) aImgMedia).getDuration();
                if (!TextUtils.isEmpty(message)) {
                    // Duration is converted from ms to s (15300 gives 15) and rotation is always
                    // passed as 90. A video without a first-frame image is not sent.
                    onSendMP4(message, tmp, duration / 1000, 90);
                } else {
                    Toast.makeText(this, R.string.video_break, Toast.LENGTH_SHORT).show();
                }
            } else {
                long size = 0;
                if (tmp != null) {
                    try {
                        File src = new File(tmp);
                        Uri out = Uri.parse("file://" + tmp);
                        // A compressed copy keeps the source file name inside the app files dir.
                        if (isCompress) {
                            File dir = FileHttpMessageConverter.getFilesDir(this);
                            File f = new File(dir, src.getName());
                            if (!f.exists()) {
                                f.createNewFile();
                            }
                            tmp = f.getAbsolutePath();
                            size = SessionTools.compressImage(f, out);
                        } else {
                            if (BitmapUtil.getRotateDegree(tmp) != 0) {
                                size = SessionTools.rotateBitmap(src, out);
                            } else {
                                size = src.length();
                            }
                        }
                    } catch (Exception e) {
                        if (LogX.isLoggable()) {
                            LogX.e(TAG, e.toString());
                        }
                    }
                }

                if (size > 0) {
                    String postfix = SessionTools.path2name(tmp);

                    if (!mIsGroupChat) {
                        msg = new MessageData(MessageData.Direction.OUTGOING, mFriendJid, tmp, size,
                                postfix, mSessionName);
                        if (mBarMode) {
                            msg.setMsgType(1);
                        } else {
                            msg.setMsgType(0);
                        }
                    } else {
                        msg = new MessageData(MessageData.Direction.OUTGOING, mRoomJid, mUserJid,
                                tmp, size, postfix, mSessionName);
                        msg.setRoomSenderJid(mUserJid);
                    }

                    msg.setAttachmentCached(tmp);
                    msg.setDeliveryStatus(MessageData.DeliveryStatus.PENDING);
                    if (MessageData.create(msg)) {
                        if (mSessionId == null) {
                            mSessionId = msg.getSessionID();
                        }
                        synchronized (mListDATA) {
                            mListDATA.add(Integer.valueOf(msg.getId()), msg);
                        }
                        mChatAdpater.onDeliveryStatusChanged(msg.getSessionID(), msg.getId(),
                                msg.getDeliveryStatus());
                        SessionTools.sendAttachment(msg);
                    } else if (errorMsgID == 0) {
                        errorMsgID = R.string.create_message_data_fail; // 数据错误.
                    }
                } else if (errorMsgID == 0) {
                    errorMsgID = R.string.get_picture_fail; // 图片错误.
                }
            }
        }

        mChatAdpater.notifyDataSetChanged();
        listViewScrollBottom();
        hideUnreadCounter();
        if (0 != errorMsgID) {
            Toast.makeText(this, errorMsgID, Toast.LENGTH_SHORT).show();
        }
    }

    void toCaptureVideoActivity() {
        String exceptionMsg = "获取摄像头失败";
        if (Utility.isCameraCanUse()) {
            // Clears the static paths so an earlier capture's files are not picked up.
            VideoPlaybackActivity.setFirstFramePath(null);
            VideoPlaybackActivity.setVideoPath(null);
            Intent intent = new Intent(SessionActivity.this, CaptureVideoActivity.class);
            intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_ID", mSessionId);
            startActivity(intent);
        } else {
            Toast.makeText(SnApp.getAppContext(), exceptionMsg,
                    Toast.LENGTH_LONG).show();
        }
    }

    void back() {
        boolean isUsePressSpeak = mInputMessage.getVisibility() == View.GONE;
        String text = mInputMessage.getText().toString();
        // 本地临时保存录音和文本输入的标记
        SessionInfo.setSessionInputStat(mSessionId, isUsePressSpeak);
        // 本地临时保存所输入的文本
        SessionInfo.setSessionInputText(mSessionId, text);
        // 停止播放
        RecordListener.stopMediaPlayer();

        boolean showSession = SnApp.isFromContacts();
        SnApp.setFromContacts(false);
        // When not opened from contacts, the home screen is started before this one finishes.
        if (!showSession) {
            startActivity(new Intent(this, HomeActivity.class));
        }
        finish();
    }

    boolean getBarMode() {
        return mBarMode;
    }

    /**
     * @return 讨论组返回讨论组的JID，否则返回好友的JID
     */
    public String getFriendJid() {
        return mIsGroupChat ? mRoomJid : mFriendJid;
    }

    public int getNewUnreadMessageCount() {
        return mCountOfNewMessageRecvNotShow;
    }

    /**
     * @return 当前会话的SessionID
     */
    public String getSessionId() {
        return mSessionId;
    }

    public void hideKeyboard() {
        mInputMethodManger.hideSoftInputFromWindow(mInputMessage.getWindowToken(), 0);
    }

    public void hideUnreadCounter() {
        mUnreadTxtCountLayout.setVisibility(View.GONE);
        mCountOfNewMessageRecvNotShow = 0;
    }

    private void scrollToUnreadMessage(MessageData unreadMsg) {
        MessageData latest;
        int count = 0;
        int position = 0;
        if (null != unreadMsg) {
            long tapTimestamp = unreadMsg.getTimestamp();
            // A timestamp of 0 skips everything and only logs a warning.
            if (0 != tapTimestamp) {
                // Loads the range from the unread message's time so its row is present before
                // searching.
                loadData(0, tapTimestamp);
                synchronized (mListDATA) {
                    count = mListDATA.size();
                    if (count > 0) {
                        latest = mListDATA.get(count - 1);
                    } else {
                        latest = unreadMsg;
                    }
                    int ainId = unreadMsg.getId();
                    // If the row is not found, position stays 0 and the list shows the top.
                    for (MessageData m : mListDATA) {
                        if (ainId == m.getId()) {
                            position = mListDATA.indexOf(m);
                            break;
                        }
                    }
                }
                mListView.setSelection(position);
                boolean isLogin = SnApp.getApplication().isLoginOK();
                if (isLogin) {
                    String tid = mIsGroupChat ? mRoomJid : mFriendJid;
                    String syncingTid = SessionTools.MyDownSyncHistoryThread.getRunningJid();
                    boolean isHistoryFlagSyncing = TextUtils.equals(syncingTid, tid);
                    // A down-sync thread starts unless one is already running for this chat's jid.
                    // latest is the newest listed row, or the unread message itself when the list
                    // is empty.
                    if (!isHistoryFlagSyncing) {
                        new SessionTools.MyDownSyncHistoryThread(this, mHandler, mIsGroupChat, tid, unreadMsg, latest).start();
                    }
                }
                return;
            }
        }
        LogX.w(TAG, "get unread message error");
    }

    final void setJumpUnreadClicker() {
        // Checked after 250 ms. This only reveals the jump tip and never hides it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A new chat has no stored session to look in.
                if (TextUtils.isEmpty(mSessionId)) {
                    return;
                }
                MessageData unreadMsg = MessageData.getFirstLocalUnreadMessage(mSessionId);
                if (null != unreadMsg) {
                    mTxtJmpUnreadThisTime.setVisibility(View.VISIBLE);
                    mTxtJmpUnreadThisTime.setOnClickListener(SessionActivity.this);
                }
            }
        }, 250);
    }

    /**
     * 发送位置信息
     */
    private void sendLocationInfo(Intent data) {
        if (null != data) {
            final MessageData msg;
            // A missing coordinate defaults to -1.
            long latitude = data.getLongExtra("com.mivaro.saas.snmessenger.intent.extra.LOCATION_LAT ", -1);
            long longtitude = data.getLongExtra("com.mivaro.saas.snmessenger.intent.extra.LOCATION_LON", -1);
            String info = data.getStringExtra("com.mivaro.saas.snmessenger.intent.extra.LOCATION_INFO ");
            if (!mIsGroupChat) {
                msg =
                        MessageDataFormat.makeNormalLocation(MessageData.Direction.OUTGOING, mFriendJid, mSessionName,
                                latitude, longtitude, info);
                if (mBarMode) {
                    msg.setMsgType(1);
                } else {
                    msg.setMsgType(0);
                }
            } else {
                msg =
                        MessageDataFormat.makeGroupLocation(MessageData.Direction.OUTGOING, mUserJid, mRoomJid,
                                mSessionName, latitude, longtitude, info);
                msg.setRoomSenderJid(mUserJid);
            }
            msg.setDeliveryStatus(MessageData.DeliveryStatus.PENDING);
            boolean ret = MessageData.create(msg);
            if (ret) {
                if (mSessionId == null) {
                    mSessionId = msg.getSessionID();
                }
                assert ((mListDATA == null));
                synchronized (mListDATA) {
                    mListDATA.add(Integer.valueOf(msg.getId()), msg);
                }
                mChatAdpater.notifyDataSetChanged();
                listViewScrollBottom();
                hideUnreadCounter();
            } else {
                Toast.makeText(this, R.string.create_message_data_fail, Toast.LENGTH_SHORT).show();
            }
            try {
                LogX.d("------------------>", "sendMessage");
                if (!mIsGroupChat) {
                    MessageSender.sendMessageAsynchronous(mFriendJid, msg.getMessageBody(), msg);
                } else {
                    MessageSender.sendMessageAsynchronous(mRoomJid, msg.getMessageBody(), msg);
                }
            } catch (Exception e) {
                LogX.e(TAG, e.toString());
            }
            listViewScrollBottom();
            hideUnreadCounter();
        }
    }

    /**
     * Send message
     *
     * @param msg         -
     * @param isMyOwnJids -
     */
    private void sendMessage(MessageData msg, boolean isMyOwnJids) {
        msg.setDeliveryStatus(MessageData.DeliveryStatus.PENDING);
        MessageData.create(msg);
        if (mSessionId == null) {
            mSessionId = msg.getSessionID();
        }

        synchronized (mListDATA) {
            mListDATA.add(Integer.valueOf(msg.getId()), msg);
        }

        mChatAdpater.notifyDataSetChanged();
        try {
            LogX.d("------------------>", "sendMessage");
            if (false == isMyOwnJids) {
                if (!mIsGroupChat) {
                    MessageSender.sendMessageAsynchronous(mFriendJid, msg.getMessageBody(), msg);
                } else {
                    MessageSender.sendMessageAsynchronous(mRoomJid, msg.getMessageBody(), msg);
                }
            }
        } catch (Exception e) {
            LogX.e(TAG, e.toString());
        }

        mInputMessage.setText(""); // if send ok, set it to be empty.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listViewScrollBottom();
            }
        }, 100);
    }

    /**
     * 发送文本信息
     *
     * @param content  消息内容
     * @param isMySelf 是发送给自己
     */
    private void sendTextMessage(String content, boolean isMySelf) {
        MessageData msg;
        // The lazy pattern takes the text from "@" up to the first space after it. Each captured
        // name is kept once.
        final String patternStr = "@(.*?) ";
        List<String> nameKey = new ArrayList<String>();//存储被at的人
        Pattern p = Pattern.compile(patternStr);
        Matcher m = p.matcher(content);
        while (m.find()) {
            if (!nameKey.contains(m.group(1))) {
                nameKey.add(m.group(1));
            }
        }
        Utils.putMentionedNamesFirst(content, notifySomeone.keySet(), nameKey);
        //把@的人替换为发送用的格式
        String finalMessage = replaceWithSpecifcalFromat(nameKey, content);
        nameKey.clear();//清空当前的@用户列表
        LogX.d("-------------->", content);
        LogX.d("-------------->", content.length());

        if (!mIsGroupChat) {
            msg = new MessageData(MessageData.Direction.OUTGOING, mFriendJid, content, mSessionName);
            msg.setDeliveryStatus(MessageData.DeliveryStatus.PENDING);
            // Message type 1 is set while burn mode is on and 0 otherwise. Only one-to-one
            // messages get a type, here and in every other send path of this class.
            if (mBarMode) {
                msg.setMsgType(1);
            } else {
                msg.setMsgType(0);
            }
        } else {
            // In group chats the stored body is the rewritten text wrapped in
            // <html><body>…</body></html>, while the text sent below is the unwrapped rewritten
            // text. One-to-one chats store and send the raw content, so mention rewriting has no
            // effect there.
            msg = new MessageData(MessageData.Direction.OUTGOING, mRoomJid, mUserJid, "<html><body>" + finalMessage + "</body></html>", isMySelf, mSessionName);
        }

        MessageData.create(msg);

        if (mSessionId == null) {
            mSessionId = msg.getSessionID();
        }
        synchronized (mListDATA) {
            mListDATA.add(Integer.valueOf(msg.getId()), msg);
        }

        mChatAdpater.notifyDataSetChanged();

        try {
            LogX.d("------------------>", "sendMessage");
            // With isMySelf true the message is only stored and listed; nothing is handed to
            // MessageSender.
            if (false == isMySelf) {
                if (!mIsGroupChat) {
                    MessageSender.sendMessageAsynchronous(mFriendJid, content, msg);
                } else {
                    MessageSender.sendMessageAsynchronous(mRoomJid, finalMessage, msg);
                }
            }
        } catch (Exception e) {
            if (LogX.isLoggable()) {
                LogX.e(TAG, e.toString());
            }
        }

        mInputMessage.setText(""); // if send ok, set it to be empty.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listViewScrollBottom();
            }
        }, 100);
    }

    /**
     * 替换文本为特定格式
     *
     * @param nameKey @列表
     */
    private String replaceWithSpecifcalFromat(List<String> nameKey, String focus) {
        String editString = focus;
        List<String> tempKey = new ArrayList<String>();
        for (int i = 0; i < nameKey.size(); i++) {
            String aFormatName = notifySomeone.get(nameKey.get(i));
            if (null != aFormatName) {
                tempKey.add(aFormatName);
                // Only names registered in notifySomeone are rewritten: "@X " becomes the stored
                // send format plus a space, e.g. "{{@x|X}} ". Every occurrence is replaced, and
                // unregistered mentions stay as typed.
                editString = editString.replace("@" + nameKey.get(i) + " ", aFormatName + " ");
            }
        }
        return editString;
    }

    /**
     * 发送文本消息，空消息不发送
     *
     * @param content  消息内容
     * @param isMySelf 是否自己发给自己
     */
    private void sendTextMsg(String content, boolean isMySelf) {
        // Text that is empty or only whitespace is refused with a toast.
        if (TextUtils.isEmpty(content.trim())) {
            Toast.makeText(SessionActivity.this, getString(R.string.can_not_send_empty_message),
                    Toast.LENGTH_LONG).show();
        } else {
            splitMessageAndSend(content, isMySelf);
        }
    }

    /**
     * 获取一条消息的长度，用于分割超过规定长度的消息
     *
     * @param text 消息内容
     * @return 分割位置，不需要分割时返回-1
     */
    private int getOneMessageLength(String text) {
        int length = text.length();
        int textLength = 0;
        char[] ch = text.toCharArray();
        for (int i = 0; i < length; i++) {
            // Each char weighs 1 if it encodes to a single byte in the platform default charset,
            // otherwise 2. The split limit of 4000 is in these units. Example: 2500 Chinese
            // characters weigh 5000, so the first part gets the first 2000 of them.
            byte[] bytes = String.valueOf(ch[i]).getBytes();
            if (bytes.length == 1) {
                textLength++;
            } else {
                textLength += 2;
            }
            // 不要把 "/:" 开头的表情代码拆开
            if (textLength > 3993 && i < length - 2 && textLength < 4000
                    && ch[i + 1] == '/' && ch[i + 2] == ':') {
                // Between weights 3994 and 3999, if the next two chars are "/:" the part ends
                // after char i, so that code goes whole into the next part. Example: in ASCII text
                // whose chars 3995 and 3996 are "/:", the split index is 3995.
                return i + 1;
            }
            // The returned index is the first char of the next part, so no part weighs more than
            // 4000. Example: 5000 ASCII chars split at 4000, leaving 1000 for a second message.
            if (textLength > 4000) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 分割消息并发送
     *
     * @param content  消息内容
     * @param isMySelf 是否自己发给自己
     */
    private void splitMessageAndSend(String content, boolean isMySelf) {
        // Each part goes through sendTextMessage on its own, so mentions are rewritten and the
        // input box cleared once per part. The loop ends when the remainder needs no split (-1).
        while (true) {
            int oneMessageLength = getOneMessageLength(content);
            if (oneMessageLength == -1) {
                sendTextMessage(content, isMySelf);
                break;
            }
            sendTextMessage(content.substring(0, oneMessageLength), isMySelf);
            content = content.substring(oneMessageLength);
        }
    }

    /**
     * 显示输入键盘
     */
    private void showKeyboard() {
        mRecord.setText(R.string.ttf_record_icon);
        mExtendSive.setVisibility(View.GONE);
        mEmojiView.setVisibility(View.GONE);
        mPressSpeak.setVisibility(View.GONE);
        mInputMessage.setVisibility(View.VISIBLE);
        mInputMessage.requestFocus();
        mExpressionBtn.setText(R.string.ttf_expression);
        mInputMethodManger.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 显示语音录制条
     */
    private void showRecord() {
        mRecord.setText(R.string.ttf_keyboard);
        mExtendSive.setVisibility(View.GONE);
        mEmojiView.setVisibility(View.GONE);
        mPressSpeak.setVisibility(View.VISIBLE);
        mInputMessage.setVisibility(View.GONE);
        mExpressionBtn.setText(R.string.ttf_expression);

        mInputMethodManger.hideSoftInputFromWindow(mInputMessage.getWindowToken(), 0);
    }

    /**
     * 显示或隐藏表情框
     */
    private void showOrHideEmojiView() {
        if (mEmojiView.getVisibility() == View.VISIBLE) {
            hideEmojiView();
        } else {
            showEmojiView();
        }
    }

    /**
     * 显示表情框
     */
    private void showEmojiView() {
        mInputMethodManger.hideSoftInputFromWindow(mInputMessage.getWindowToken(), 0); // 强制隐藏键盘
        handler.postDelayed(new Runnable() {
            public void run() {
                mExpressionBtn.setText(R.string.ttf_input_method);
                mEmojiView.setVisibility(View.VISIBLE);
                mInputMessage.setVisibility(View.VISIBLE);

                listViewScrollBottom();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        mExtendSive.setVisibility(View.GONE);
                    }
                }, 100);
            }
        }, 100);
    }

    /**
     * 隐藏表情框
     */
    private void hideEmojiView() {
        mEmojiView.setVisibility(View.GONE);
        mExpressionBtn.setText(R.string.ttf_expression);
        mInputMethodManger.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 从数据库重新读取指定消息，并更新列表中的对应项
     */
    final void notifyListViewReloadData(String sessionId, int id) {
        MessageData data = MessageData.getMessage(sessionId, id);
        if (data != null) {
            int listSize;
            synchronized (mListDATA) {
                listSize = mListDATA.size();
                for (int itr = 0; itr < listSize; itr++) {
                    MessageData msg = mListDATA.get(itr);
                    if (msg.getId() == id) {
                        // Fields are copied into the listed object instead of replacing it, so its
                        // key and position stay the same.
                        msg.setMessageBody(data.getMessageBody());
                        msg.setDeliveryStatus(data.getDeliveryStatus());
                        msg.setAttachmentCached(data.getAttachmentCached());
                        msg.setAttachmentFileName(data.getAttachmentFileName());
                        msg.setImageThumbnailCached(data.getImageThumbnailCached());
                        break;
                    }
                }
            }

            mChatAdpater.notifyDataSetChanged();
        }
    }

    /**
     * 发送视频文件
     *
     * @param imagePath_S 视频缩略图路径
     * @param videoPath_S 视频路径
     * @param messageTime 视频时长
     * @param rotate      视频旋转的角度
     */
    final void onSendMP4(String imagePath_S, String videoPath_S, long messageTime, int rotate) {
        MessageData sendMP4MessageData;
        String message = videoPath_S;
        String message_S = imagePath_S;

        String fileName = SessionTools.parseFileName(message);
        String fileName_S = SessionTools.parseFileName(message_S);
        long fileSize = 0;
        long fileSize_S = 0;
        try {
            File file = new File(message);
            File file_S = new File(message_S);
            // File.length() is 0 for a missing file, so missing files are sent with size 0. The
            // duration below is cast to int.
            fileSize = file.length();
            fileSize_S = file_S.length();
        } catch (Exception e) {
            LogX.d(TAG, e.toString());
        }

        if (!mIsGroupChat) {
            sendMP4MessageData =
                    MessageDataFormat.makeVideo(MessageData.Direction.OUTGOING, null, mFriendJid,
                            mCurrentUserName, message, fileName, fileSize, (int) messageTime, rotate,
                            message_S, fileName_S, fileSize_S);
            if (mBarMode) {
                sendMP4MessageData.setMsgType(1);
            } else {
                sendMP4MessageData.setMsgType(0);
            }
        } else {
            sendMP4MessageData =
                    MessageDataFormat.makeVideo(MessageData.Direction.OUTGOING, mUserJid, mRoomJid,
                            mCurrentUserName, message, fileName, fileSize, (int) messageTime, rotate,
                            message_S, fileName_S, fileSize_S);
            sendMP4MessageData.setRoomSenderJid(mUserJid);
        }
        sendMP4MessageData.setImageThumbnailCached(message_S);
        sendMP4MessageData.setAttachmentCached(message);
        sendMP4MessageData.setDeliveryStatus(MessageData.DeliveryStatus.PENDING);
        if (MessageData.create(sendMP4MessageData)) {
            if (mSessionId == null) {
                mSessionId = sendMP4MessageData.getSessionID();
            }
            synchronized (mListDATA) {
                mListDATA.add(Integer.valueOf(sendMP4MessageData.getId()), sendMP4MessageData);
            }
            mChatAdpater.onDeliveryStatusChanged(sendMP4MessageData.getSessionID(),
                    sendMP4MessageData.getId(), sendMP4MessageData.getDeliveryStatus());
            mChatAdpater.notifyDataSetChanged();
            listViewScrollBottom();
            hideUnreadCounter();

            SessionTools.sendAttachment(sendMP4MessageData);
        } else {
            Toast
                    .makeText(this, R.string.create_message_data_fail, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Send vCard
     *
     * @param personItem The vCard holder
     */
    final void toSendVcard(FriendItem personItem) {
        MessageData msg;
        final String names = personItem.getAccountName();
        final String photoPath = personItem.getRemotePhotoPath();
        final String dName = personItem.getfDisplayName();
        final String nickName = personItem.getFriendJID();

        if (!mIsGroupChat) {
            msg =
                    MessageDataFormat.makeVCard(MessageData.Direction.OUTGOING, null, mFriendJid,
                            mSessionName, dName, names, nickName, photoPath);
            if (mBarMode) {
                msg.setMsgType(1);
            } else {
                msg.setMsgType(0);
            }
        } else {
            msg =
                    MessageDataFormat.makeVCard(MessageData.Direction.OUTGOING, mUserJid, mRoomJid,
                            mSessionName, dName, names, nickName, photoPath);
            msg.setRoomSenderJid(mUserJid);
        }
        msg.setDeliveryStatus(MessageData.DeliveryStatus.PENDING);
        boolean ret = MessageData.create(msg);
        if (ret) {
            if (mSessionId == null) {
                mSessionId = msg.getSessionID();
            }
            synchronized (mListDATA) {
                mListDATA.add(Integer.valueOf(msg.getId()), msg);
            }
            mChatAdpater.notifyDataSetChanged();
            listViewScrollBottom();
            hideUnreadCounter();
        } else {
            Toast.makeText(this, R.string.create_message_data_fail, Toast.LENGTH_SHORT).show();
        }
        try {
            if (LogX.isLoggable()) {
                LogX.d("------------------>", "sendMessage");
            }

            if (!mIsGroupChat) {
                MessageSender.sendMessageAsynchronous(mFriendJid, msg.getMessageBody(), msg);
            } else {
                MessageSender.sendMessageAsynchronous(mRoomJid, msg.getMessageBody(), msg);
            }
        } catch (Exception e) {
            if (LogX.isLoggable()) {
                LogX.e(TAG, e.toString());
            }
        }
        listViewScrollBottom();
        hideUnreadCounter();
    }

    public void sendAgain(int position) {
        if (LogX.isLoggable()) {
            LogX.d(TAG, "sendAgain( " + position + " ) --->");
        }

        mChatAdpater.notifyDataSetChanged();
        // position is a message id: case 7 of onActivityResult passes MSG_ID here. The listed copy
        // is sent, so that the send's outcome and the server's receipt update the same object.
        MessageData msg = mListDATA.containsKey(position) ? mListDATA.get(Integer.valueOf(position))
                : MessageData.getMessage(mSessionId, position);
        if (!msg.isOutgoingMessage()) {
            if (LogX.isLoggable()) {
                LogX.w(TAG, "You can not send a incoming message. Program wrong!");
            }
        } else {
            if (!msg.isAttachment()) {
                try {
                    if (!mIsGroupChat) {
                        msg.setDeliveryStatus(MessageData.DeliveryStatus.PENDING);
                        mChatAdpater.onDeliveryStatusChanged(msg.getSessionID(), msg.getId(),
                                MessageData.DeliveryStatus.PENDING);
                        mChatAdpater.notifyDataSetChanged();
                        MessageSender.sendMessageAsynchronous(mFriendJid, msg.getMessageBody(), msg);
                        // The one-to-one text branch returns before MessageData.update, so its
                        // PENDING status is not written to the database here.
                        return;
                    }
                    MessageSender.sendMessageAsynchronous(mRoomJid, msg.getMessageBody(), msg);
                } catch (Exception e) {
                    if (LogX.isLoggable()) {
                        LogX.e(TAG, "" + e.getMessage());
                    }
                }
            } else {
                // Resending an attachment needs a connection object; without one the message is
                // marked FAILED.
                if (SnApp.getConnection() != null) {
                    msg.setDeliveryStatus(MessageData.DeliveryStatus.PENDING);
                    mChatAdpater.onDeliveryStatusChanged(msg.getSessionID(), msg.getId(),
                            MessageData.DeliveryStatus.PENDING);
                    mChatAdpater.notifyDataSetChanged();
                    SessionTools.sendAttachment(msg);
                } else { // not connected.
                    msg.setDeliveryStatus(MessageData.DeliveryStatus.FAILED);
                }
            }
            MessageData.update(msg);
            mChatAdpater.onDeliveryStatusChanged(msg.getSessionID(), msg.getId(), msg
                    .getDeliveryStatus());
            mChatAdpater.notifyDataSetChanged();
        }
    }

    /**
     * Send file
     */
    private void fileSend(ArrayList<?> list) {
        if (list == null) {
            return;
        }
        String shareFileName = null;
        String path = null;
        long size = 0;
        long fileTotalSize = 0; // 所有文件大小总和
        String now = SNCloudFileUtil.getTimeFormatted();
        String currentAuthor = OperationUser.getOperationUserInstance(this).getCurrentUserName();
        String authorJid = OperationUser.getOperationUserInstance(this).getCurrentUserJID();
        // Only the node part before "@" is kept as author id.
        if (authorJid.contains("@")) {
            authorJid = StringUtils.parseName(authorJid);
        }
        final ArrayList<ShareFileInfo> sList = new ArrayList<ShareFileInfo>();
        for (int i = 0; i < list.size(); i++) {
            String fileId;
            if (list.get(i) instanceof LocalFileInfo) {
                path = ((LocalFileInfo) list.get(i)).path;
                File file = new File(path);
                shareFileName = file.getName();
                size = file.length();                   // 此处单位为字节（byte）
                fileId = "";
            } else if (list.get(i) instanceof ShareFileInfo) {
                ShareFileInfo fileInfo = (ShareFileInfo) list.get(i);
                path = fileInfo.getPath();
                shareFileName = fileInfo.getName();              // 获取文件名
                size = fileInfo.getSize();                    // 获取文件大小，此处单位为字节（byte）
                fileId = fileInfo.getFileDownloadID();
            } else {
                fileId = "";
            }

            // Files of size 0 or with no '.' in the name are skipped and do not count toward the
            // total.
            boolean bExtention = shareFileName.contains(POINT);
            if (0 != size && bExtention) {
                ShareFileInfo share = new ShareFileInfo(shareFileName, currentAuthor, authorJid,
                        size, now, "");
                share.setFileDownloadID(fileId);
                share.setPath(path);
                sList.add(share);
                fileTotalSize += size;
            } else {
                LogX.d(TAG, "Extension's check is failed! :" + shareFileName);
            }
        }
        // 非WiFi下发送大文件前先提示
        if (fileTotalSize > 5000000L && !Common.isWifiConnected()) {
            // Over 5000000 bytes in total (about 4.8 MiB) without Wi-Fi, files are sent only after
            // OK is pressed. Cancel drops them.
            final PopUpMenu popMenu = new PopUpMenu(this, 0, mListView);
            popMenu.initPopMenu();
            popMenu.showMenu();
            popMenu.getContent().setText(R.string.file_send_big_file_tip);
            popMenu.getCancleButton().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    popMenu.dismissMenu();
                }
            });
            popMenu.getOkButton().setText(R.string.file_send_big_file_OK);
            popMenu.getOkButton().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!sList.isEmpty()) {
                        sendOfflineFiles(sList);
                    }
                    popMenu.dismissMenu();
                }
            });
        } else {
            if (!sList.isEmpty()) {
                sendOfflineFiles(sList);
            }
        }
    }

    /**
     * 发送云盘上的文件
     */
    private void snCloudFileSend(ArrayList<PanListFileInfo> list) {
        if (list == null) {
            return;
        }
        String shareFileName;
        String path;
        long size;
        String now = SNCloudFileUtil.getTimeFormatted();
        String currentAuthor = OperationUser.getOperationUserInstance(this).getCurrentUserName();
        String authorJid = OperationUser.getOperationUserInstance(this).getCurrentUserJID();
        if (authorJid.contains("@")) {
            authorJid = StringUtils.parseName(authorJid);
        }
        final ArrayList<ShareFileInfo> sList = new ArrayList<ShareFileInfo>();
        for (int i = 0; i < list.size(); i++) {
            path = list.get(i).getPathName();
            shareFileName = list.get(i).getName();
            // A size that is not a plain number makes Long.parseLong throw NumberFormatException.
            size = Long.parseLong(list.get(i).getSize());

            ShareFileInfo share = new ShareFileInfo(shareFileName, currentAuthor, authorJid, size,
                    now, "");
            share.setFileID(list.get(i).getId());
            boolean bExtention = shareFileName.contains(POINT);
            if (0 != size && bExtention) {
                share.setPath(path);
                sList.add(share);
            } else {
                LogX.d(TAG, "Extension's check is failed! :" + shareFileName);
            }
        }

        // 需要提示时由对话框确认后再发送
        if (FileManagerActivity.needShowDialog(list)) {
            IMDialog2 tempDialog = new IMDialog2(this);
            tempDialog.setTitle(R.string.file_send_big_file_tip);

            tempDialog.setOnClickListener(new IMDialog2.BaseIMDialogOnClickListener() {

                @Override
                public void onBtnConfirmClick() {
                    if (!sList.isEmpty()) {
                        sendSNCloudFiles(sList);
                    }
                }
            });
            tempDialog.show();
        } else {
            if (!sList.isEmpty()) {
                sendSNCloudFiles(sList);
            }
        }
    }

    /**
     * Send offline file
     */
    final void sendOfflineFiles(List<ShareFileInfo> sList) {
        if (LogX.isLoggable()) {
            LogX.d(TAG, "sendOfflineFiles");
        }

        MessageData msg;
        for (ShareFileInfo share : sList) {
            // The download id is stored as the message's remote URI.
            String fileName = share.getFileDownloadID();
            String path = share.getPath();
            String name = share.getName();
            long size = share.getSize();
            if (!mIsGroupChat) {
                msg = new MessageData(MessageData.Direction.OUTGOING, mFriendJid, path, size, name,
                        mSessionName, true);
                msg.setAttachmentRemoteUri(fileName);
            } else {
                msg = new MessageData(MessageData.Direction.OUTGOING, mRoomJid, share.getAuthorJID(), path, size, name,
                        mSessionName, true);
                msg.setRoomSenderJid(mUserJid);
                msg.setRoomSenderName(share.getAuthor());
                msg.setAttachmentRemoteUri(fileName);
            }
            msg.setAttachmentCached(path);
            msg.setDeliveryStatus(MessageData.DeliveryStatus.PENDING);

            if (MessageData.create(msg)) {
                if (mSessionId == null) {
                    mSessionId = msg.getSessionID();
                }

                synchronized (mListDATA) {
                    mListDATA.add(Integer.valueOf(msg.getId()), msg);
                }
                mChatAdpater.onDeliveryStatusChanged(msg.getSessionID(), msg.getId(), msg
                        .getDeliveryStatus());
                mChatAdpater.notifyDataSetChanged();
                listViewScrollBottom();
                hideUnreadCounter();
                SessionTools.sendAttachment(msg);
            } else {
                Toast.makeText(this, R.string.create_message_data_fail, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 发送云盘文件消息
     */
    final void sendSNCloudFiles(List<ShareFileInfo> sList) {
        if (LogX.isLoggable()) {
            LogX.d(TAG, "sendSNCloudFiles");
        }
        MessageData msg;
        for (ShareFileInfo share : sList) {
            SNCloudFileInfo cloudFile =
                    new SNCloudFileInfo(share.getFileID(), PanAccountConfig.getUserId(), "1",
                            share.getName(), String.valueOf(share.getSize()), "");
            if (!mIsGroupChat) {
                msg =
                        MessageDataFormat.makeSNCloudFile(MessageData.Direction.OUTGOING,
                                mFriendJid, mUserJid, mSessionName, cloudFile, share, false);
            } else {
                msg =
                        MessageDataFormat.makeSNCloudFile(MessageData.Direction.OUTGOING,
                                mRoomJid, mUserJid, mSessionName, cloudFile, share, true);
                msg.setRoomSenderJid(mUserJid);
            }
            sendMessage(msg, false);
        }
    }

    /**
     * 预览拍摄的图片
     */
    private void toPreview() {
        ArrayList<Image> uris = new ArrayList<Image>();
        if (null != sCameraFileSource && sCameraFileSource.exists()) {
            if (null != sCameraFileSource.getAbsolutePath()) {
                uris.add(new Image(0, null, sCameraFileSource.getName(), null, sCameraFileSource
                        .getAbsolutePath(), sCameraFileSource.length(), 0));
            }
            Intent intent = new Intent();
            intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.CAMERA_PREVIEW_URI", uris);
            intent.setClass(this, PicturePreview.class);
            // The preview returns as request 8.
            this.startActivityForResult(intent, 8);
        }
    }

    /**
     * 多图片预览发送
     */
    private void toPreview(ArrayList<Image> uriStr) {
        Intent intent = new Intent();
        intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.CAMERA_PREVIEW_URI", uriStr);
        intent.setClass(this, PicturePreview.class);
        // The preview returns as request 2.
        this.startActivityForResult(intent, 2);
    }

    /**
     * 切换阅后即焚模式：普通模式下显示提示框，阅后即焚模式下切回普通模式
     */
    public void showDialog() {
        // In normal mode this shows the intro dialog, and its button switches to burn mode. In
        // burn mode it switches straight back to normal.
        if (!mBarMode) {
            mInputMethodManger.hideSoftInputFromWindow(mInputMessage.getWindowToken(), 0); // 强制隐藏键盘
            mBurnAfterReadNotifyDialog.setTitle(R.string.welcome_txt);
            String begin =
                    new StringBuilder().append(getResources().getString(R.string.first_notify))
                            .append("\n").toString();
            String second =
                    new StringBuilder().append(getResources().getString(R.string.second_notify))
                            .append("\n").toString();
            String third =
                    new StringBuilder().append(getResources().getString(R.string.third_notify))
                            .append("\n").toString();
            String content = new StringBuilder().append(begin).append(second).append(third).toString();
            mBurnAfterReadNotifyDialog.setContent(content);
            mBurnAfterReadNotifyDialog.setBtnText(R.string.start_session);
            mBurnAfterReadNotifyDialog.setOnClickListener(new IMDialog1.IMDialogOnClickListener() {
                @Override
                public void onBtnClick() {
                    // Clears the drag flag so a pending title-bar drag cannot toggle the mode
                    // again.
                    mIsTitleBarDown = false;
                    reverseBarModeUiState();
                    mBurnAfterReadNotifyDialog.dismiss();
                    if (null != mShakeListener) {
                        mShakeListener.stop();
                    }
                }
            });
            mBurnAfterReadNotifyDialog.setOnDismissListener(new IMDialog1.IMDialogOnDismissListener() {
                @Override
                public void onDismiss() {
                    if (null != mShakeListener) {
                        mShakeListener.start();
                    }
                }
            });
            mBurnAfterReadNotifyDialog.show();
        } else {
            mExtendSive.setVisibility(View.GONE);
            mBarMode = false;
            mTitleBar.setBackgroundResource(mThemeGreenid);
            mInputMessage.setBackgroundResource(mThemeBubble);
            if (null != mTintManager) {
                mTintManager.setStatusBarTintResource(mThemeGreenid);
            }
            if (null != mShakeListener) {
                // Back in normal mode, shakes are watched again only after
                // RESTORE_SHAKE_LISTENER_DELAY (2000 ms).
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (null != mShakeListener) {
                            mShakeListener.start();
                        }
                    }
                }, RESTORE_SHAKE_LISTENER_DELAY);
            }
        }
    }

    /**
     * 第一次进入时的阅后即焚提示
     */
    public void showFirstBarMsgDialog() {
        mInputMethodManger.hideSoftInputFromWindow(mInputMessage.getWindowToken(), 0);
        mBurnAfterReadNotifyDialog.setTitle(R.string.notify);
        String notifyText = getResources().getString(R.string.first_bar_notify);
        mBurnAfterReadNotifyDialog.setContent("" + notifyText);
        mBurnAfterReadNotifyDialog.setBtnText(R.string.know);
        mBurnAfterReadNotifyDialog.setOnClickListener(new IMDialog1.IMDialogOnClickListener() {
            @Override
            public void onBtnClick() {
                mBurnAfterReadNotifyDialog.dismiss();
            }
        });
        mBurnAfterReadNotifyDialog.setOnDismissListener(new IMDialog1.IMDialogOnDismissListener() {
            @Override
            public void onDismiss() {
                if (null != mShakeListener) {
                    mShakeListener.start();
                }
            }
        });
        mBurnAfterReadNotifyDialog.show();
    }

    public synchronized void addMessageId(int msgId) {
        sCachedMessageIds.add(msgId);
    }

    @SuppressWarnings("unchecked")
    public void addNotifyFridNotifySomeOne(String noticeName) {
        Map<String, String> temp = new HashMap<String, String>();
        // Only the first map from the parsed string is merged into notifySomeone.
        temp = Utils.getMapFromString(noticeName).get(0);
        notifySomeone.putAll(temp);
    }

    /**
     * 开始振动
     */
    final void startVibrato() {
        long[] pattern = {400L, 100L, 400L, 100L};
        // The pattern starts with a pause: off 400 ms, on 100 ms, off 400 ms, on 100 ms. Repeat
        // index -1 plays it once.
        mVibrator.vibrate(pattern, -1);
    }

    /**
     * 对可见范围内收到的阅后即焚消息开始计时
     */
    final void startTimer(int first, int last) {
        ArrayList<MessageData> list = new ArrayList<MessageData>();
        // first and last are both inclusive list positions.
        for (int index = first; index < last + 1; index++) {
            MessageData msg;
            synchronized (mListDATA) {
                msg = mListDATA.get(index);
            }
            MessageData.ContentTypeClass type = msg.getContentTypeClass();
            if (!msg.isOutgoingMessage() && type != MessageData.ContentTypeClass.VIDEO
                    && type != MessageData.ContentTypeClass.AUDIO && msg.isMsgOfBAR() && !msg.isBurned()
                    && !msg.isBurnTimerStart()) {
                list.add(msg);
            }
        }
        if (list.size() != 0) {
            // Starts a 30000 ms (30 s) burn timer for the collected messages and stores that in
            // the database.
            BurnAfterReadingTimer.startTimerAndUpdateDB(30000L, list);
        }
    }

    private void clearUnread() {
        updateTotalUnread(0);
        mTxtJmpUnreadThisTime.setText("");
        mTxtJmpUnreadThisTime.setVisibility(View.GONE);
        synchronized (mListDATA) {
            for (MessageData msg : mListDATA) {
                msg.setReadWithoutNotifyServer();
            }
        }
        mChatAdpater.notifyDataSetChanged();
        // Rows are marked read locally first; the server call runs on a background thread.
        new Thread() {
            @Override
            public void run() {
                MessageData.setServerRead(mSessionId, true);
            }
        }.start();
    }

    final void updateTotalUnread(int totalUnreadNumber) {
        mTotalUnreadNumber = totalUnreadNumber;
        // A total of 0 or less clears the text and closes the popup.
        mTotalUnreadText.setText(mTotalUnreadNumber <= 0 ? ""
                : getString(R.string.aggregate_unread_num_format, Integer.valueOf(mTotalUnreadNumber)));
        if (mTotalUnreadNumber <= 0) {
            dismissTotalUnreadPopup();
        }
    }

    private void dismissTotalUnreadPopup() {
        if (mTotalUnreadPopupWindow != null && mTotalUnreadPopupWindow.isShowing()) {
            mTotalUnreadPopupWindow.dismiss();
        }
    }

    private void createTotalUnreadPop() {
        if (null == mTotalUnreadPopupWindow) {// 已经初始化则不重复创建
            LayoutInflater inflater = (LayoutInflater) getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

            View contentView = inflater.inflate(R.layout.session_total_unread_pop,
                    null);

            mTotalUnreadText = (TextView) contentView.findViewById(R.id.txtJmpUnread);
            contentView.setOnClickListener(this);
            mClearUnreadView = contentView.findViewById(R.id.clear_unread);
            mClearUnreadView.setOnClickListener(this);
            mTotalUnreadPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // With a background drawable and focus, touches outside the popup and the back key
            // dismiss it.
            mTotalUnreadPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mTotalUnreadPopupWindow.setFocusable(true);
            mTotalUnreadPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    // Dismissing the popup always brings the tip back.
                    mUnreadTotalTip.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // Sets or clears only the translucent status flag and keeps the other window flags.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    private void showTotalUnreadPop() {
        if (!mTotalUnreadPopupWindow.isShowing()) {
            mUnreadTotalTip.setVisibility(View.GONE);
            // A y offset of minus the tip's height places the popup over the hidden tip instead of
            // below it; a 48 px tip gives -48.
            final int height = -mUnreadTotalTip.getHeight();
            mTotalUnreadPopupWindow.showAsDropDown(mUnreadTotalTip, 0, height);
        }
    }

    /**
     * Handles the chat screen's registered broadcasts: recordings, message updates and deletes,
     * typing and presence, captured videos, group events and @-mentions.
     */
    static class MyBroadcastReceiver extends BroadcastReceiver {
        final SessionActivity activity;

        MyBroadcastReceiver(SessionActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogX.d(TAG, "onReceive( \"" + action + "\" )");
            String sessionId = intent.getStringExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_ID");
            int msgId = intent.getIntExtra("com.mivaro.saas.snmessenger.intent.extra.MSG_ID", -1);
            String jid = intent.getStringExtra("com.mivaro.saas.extra.JID");
            String roomJid = intent.getStringExtra("com.mivaro.saas.snmessenger.intent.extra.ROOM_JID");
            if ("com.mivaro.saas.snmessenger.intent.action.MSG_PHOTO_CHANGES".equals(action)) {
                activity.handler.postDelayed(new UpdatePhotoRunnable(this, jid), 800L);
            } else if ("com.mivaro.saas.snmessenger.intent.action.RECORD_TIME".equals(action)) {
                activity.handler.post(new HideSpeakRunnable(this));
                if (activity.mRecordAnim != null) {
                    activity.mRecordAnim.stop();
                }
                File file = new File(activity.RECORDER_PATH, new File(
                        intent.getStringExtra("com.mivaro.saas.snmessenger.intent.extra.RECORD_DURATION")).getName());
                int duration = intent.getIntExtra("com.mivaro.saas.snmessenger.intent.extra.DURATION_TIME", 0);
                activity.mIsMaxTimeOfAudio = false;
                // A recording released outside the button, or shorter than a second, is dropped.
                if (!activity.mIsSendRecord || duration < 1 || !file.isFile()) {
                    if (activity.mIsSendRecord) {
                        Toast.makeText(activity, R.string.record_time_too_short, Toast.LENGTH_SHORT).show();
                    }
                    file.delete();
                } else {
                    sendAudio(file, duration);
                }
            } else if ("com.mivaro.saas.snmessenger.intent.action.RECORD_CLOCK".equals(action)) {
                // The recording nears its limit: count the last seconds down, then stop it.
                new CountdownThread(this).start();
            } else if ("com.mivaro.saas.snmessenger.intent.action.ADAPTER_UPDATE".equals(action)) {
                if (msgId != -1 && !TextUtils.isEmpty(sessionId)) {
                    activity.notifyListViewReloadData(sessionId, msgId);
                } else {
                    activity.mChatAdpater.notifyDataSetChanged();
                }
            } else if ("com.mivaro.saas.snmessenger.intent.action.DELETE_MSG".equals(action)) {
                activity.notifyListViewDeleteData(msgId);
            } else if ("com.mivaro.saas.snmessenger.intent.action.TYPING_STATE".equals(action)) {
                if (!activity.mIsGroupChat && TextUtils.equals(StringUtils.parseBareAddress(jid),
                        StringUtils.parseBareAddress(activity.mFriendJid))) {
                    String chatState = intent.getStringExtra("chatState");
                    if ("composing".equals(chatState)) {
                        activity.setSessionName(activity.getString(R.string.typing_state));
                    } else if ("speaking".equals(chatState)) {
                        activity.setSessionName(activity.getString(R.string.speaking_state));
                    } else {
                        activity.setSessionName(activity.correctSessionName(activity.mSessionName));
                    }
                }
            } else if ("com.mivaro.saas.snmessenger.intent.action.FRIENDS_STATUS_CHANGED".equals(action)) {
                if (!activity.mIsGroupChat && activity.mFriendJid != null) {
                    activity.setTitleStatus(FriendsStatus.isOnlineWithPlatform(activity.mFriendJid));
                }
            } else if ("com.mivaro.saas.snmessenger.intent.action.MEDIA_CAPTURE".equals(action)) {
                // A video confirmed in VideoPlaybackActivity.
                activity.onSendMP4(intent.getStringExtra("com.mivaro.saas.snmessenger.intent.extra.FIRST_FRAME_PATH"),
                        intent.getStringExtra("com.mivaro.saas.snmessenger.intent.extra.VIDEO_PATH"),
                        intent.getLongExtra("com.mivaro.saas.snmessenger.intent.extra.MEDIA_DURATION", 0),
                        intent.getIntExtra("com.mivaro.saas.snmessenger.intent.extra.VIDEO_ROTATE", 0));
            } else if ("com.mivaro.saas.snmessenger.intent.action.NOTIFY_ISKICKEDOR_DESTORY".equals(action)) {
                // Kicked out of the room, or the room is gone: no more sending here.
                if (activity.mIsGroupChat && TextUtils.equals(roomJid, activity.mRoomJid)) {
                    activity.mBottomLayout.setVisibility(View.GONE);
                    activity.mAddMember.setVisibility(View.GONE);
                }
            } else if ("com.mivaro.saas.snmessenger.intent.action.NOTIFY_IS_REJOIN".equals(action)) {
                if (activity.mIsGroupChat && TextUtils.equals(roomJid, activity.mRoomJid)) {
                    activity.mBottomLayout.setVisibility(View.VISIBLE);
                    activity.mAddMember.setVisibility(View.VISIBLE);
                }
            } else if ("com.mivaro.saas.snmessenger.intent.action.NOTIFY_AT_SOMEONE".equals(action)) {
                // A long press on a member's avatar: "@name " goes into the input.
                String atJid = intent.getStringExtra("com.mivaro.saas.snmessenger.intent.extra.AT_SOMEONE_JID");
                String name = intent.getStringExtra("com.mivaro.saas.snmessenger.intent.extra.AT_SOMEONE_NAME");
                activity.notifySomeone.put(name, "{{@" + StringUtils.parseName(atJid) + "|" + name + "}}");
                activity.notifyPeopleJid.put(name, atJid);
                activity.mInputMessage.getText().append("@").append(name).append(SPACE);
                activity.mChatAdpater.isAlreadyInput = false;
                Selection.setSelection(activity.mInputMessage.getText(), activity.mInputMessage.getText().length());
            } else if ("com.mivaro.saas.snmessenger.intent.action.AT_ME_INFO".equals(action)) {
                activity.mAtContentList = AtMeInfo.getSessionAtContentList(activity.mSessionId);
                activity.mCurrentAtContent = activity.setContentLayout(activity.mAtContentList);
            } else if ("com.mivaro.saas.snmessenger.intent.action.FILE_HAS_BEEN_ROLLBACK".equals(action)) {
                if (TextUtils.equals(sessionId, activity.mSessionId)) {
                    Toast.makeText(activity, R.string.file_has_been_rollback, Toast.LENGTH_SHORT).show();
                    activity.notifyListViewReloadData(sessionId, msgId);
                }
            } else if ("com.mivaro.saas.snmessenger.intent.action.MSG_EMPLOYEE_FIRED".equals(action)) {
                // A friend who left the company can no longer be written to.
                if (!activity.mIsGroupChat && TextUtils.equals(jid, activity.mFriendJid)) {
                    activity.mIsEmployee = false;
                    activity.mBottomLayout.setVisibility(View.GONE);
                }
            } else if ("com.mivaro.saas.snmessenger.intent.action.PICTURE_DOWNLOADED".equals(action)) {
                if (TextUtils.equals(sessionId, activity.mSessionId)) {
                    activity.notifyListViewReloadData(sessionId, msgId);
                }
            }
        }

        /**
         * Stores the recorded file as an audio message of this chat and sends it.
         */
        private void sendAudio(File file, int duration) {
            String path = file.getAbsolutePath();
            MessageData msg;
            if (!activity.mIsGroupChat) {
                msg = new MessageData(MessageData.Direction.OUTGOING, activity.mFriendJid, path, file.length(),
                        SessionTools.path2name(path), duration, activity.mSessionName);
                msg.setMsgType(activity.mBarMode ? 1 : 0);
            } else {
                msg = new MessageData(MessageData.Direction.OUTGOING, activity.mRoomJid, activity.mUserJid, path,
                        file.length(), SessionTools.path2name(path), duration, activity.mSessionName);
                msg.setRoomSenderJid(activity.mUserJid);
            }
            msg.setAttachmentCached(path);
            msg.setDeliveryStatus(MessageData.DeliveryStatus.PENDING);
            if (MessageData.create(msg)) {
                if (activity.mSessionId == null) {
                    activity.mSessionId = msg.getSessionID();
                }
                synchronized (activity.mListDATA) {
                    activity.mListDATA.add(Integer.valueOf(msg.getId()), msg);
                }
                activity.mChatAdpater.notifyDataSetChanged();
                activity.listViewScrollBottom();
                SessionTools.sendAttachment(msg);
            } else {
                Toast.makeText(activity, R.string.create_message_data_fail, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Near the ear (the proximity sensor covered), voice plays through the earpiece; away from it,
     * through the speaker.
     */
    static class ProximitySensorEventListener implements SensorEventListener {
        final SessionActivity activity;

        ProximitySensorEventListener(SessionActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            boolean near = event.values[0] < event.sensor.getMaximumRange();
            activity.mAudioManager.setMode(near ? AudioManager.MODE_IN_CALL : AudioManager.MODE_NORMAL);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }

    /**
     * Registers the proximity listener off the UI thread.
     */
    static class RegisterSensorThread extends Thread {
        final SessionActivity activity;

        RegisterSensorThread(SessionActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            Sensor proximity = activity.mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            if (proximity != null) {
                activity.mSensorManager.registerListener(activity.mProximitySensorEventListener, proximity,
                        SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    /**
     * Subscribes to ("add") or drops ("delete") the presence of strangers, with the
     * jabber:iq:strangersubscribe IQ. Arguments: the action, then the list of jids.
     */
    static class SubscribeStrangerStatusTask extends AsyncTask<Object, Void, Boolean> {
        final WeakReference<SessionActivity> mActivity;

        SubscribeStrangerStatusTask(SessionActivity activity) {
            mActivity = new WeakReference<SessionActivity>(activity);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected Boolean doInBackground(Object... params) {
            try {
                SubscribeStrangerStatus iq = new SubscribeStrangerStatus((String) params[0], (List<String>) params[1]);
                iq.setType(IQ.Type.SET);
                // The engine runs in this process, so its wrapper is the local object.
                ((XmppConnectionWrapper) SnApp.getConnection()).getAdaptee().sendPacket(iq);
                return true;
            } catch (Exception e) {
                LogX.e(TAG, "" + e.getMessage());
                return false;
            }
        }
    }
}
