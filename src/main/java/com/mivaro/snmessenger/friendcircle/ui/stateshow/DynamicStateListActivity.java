/*
 * Shows a scrolling feed of dynamic-state posts in one of three modes, chosen by the MSG_MODE
 * extra: everyone's feed, one person's feed, or one topic, where friendJid holds the topic id.
 * Worker threads running GetDataFromServer fetch a page or the newest items from the server, write
 * them through OperationDynamicState, and post a message to ActivityHandler. On the main thread
 * the handler rereads the database into allDBDynamics and copies a window of NUMBER_OF_REFRESH
 * rows into showDynamicList, the same Vector the adapter draws. The paging state (mPage,
 * isPullDown, isFinished, sinceTime and the first-enter flags) is read and written by both the UI
 * thread and those workers. A bottom bar posts comments or replies with emoji and @-mentions,
 * long-press menus copy or delete comments, and the title bar fades with the header's position.
 */
package com.mivaro.snmessenger.friendcircle.ui.stateshow;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivaro.imengine.util.StringUtils;
import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.CircleView;
import com.mivaro.snmessenger.SNTabBaseActivity;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.contacts.SelectContactsActivity;
import com.mivaro.snmessenger.database.operation.OperationDynamicState;
import com.mivaro.snmessenger.database.operation.OperationFriends;
import com.mivaro.snmessenger.database.operation.OperationTopic;
import com.mivaro.snmessenger.database.operation.OperationUser;
import com.mivaro.snmessenger.friendcircle.DynamicManager;
import com.mivaro.snmessenger.friendcircle.Utils;
import com.mivaro.snmessenger.friendcircle.request.GetTopic;
import com.mivaro.snmessenger.friendcircle.request.topic.TopicBean;
import com.mivaro.snmessenger.friendcircle.ui.CommentOpreationAndShow;
import com.mivaro.snmessenger.friendcircle.ui.DynamicStateNotificationListActivity;
import com.mivaro.snmessenger.friendcircle.ui.DynamicStateUtils.AsyncDeleteStateItem;
import com.mivaro.snmessenger.friendcircle.ui.sendstate.DynamicStateSendActivity;
import com.mivaro.snmessenger.friendcircle.ui.statedetails.CommentEntity;
import com.mivaro.snmessenger.friendcircle.ui.statedetails.DynamicStateDetailActivity;
import com.mivaro.snmessenger.http.DeleteComment;
import com.mivaro.snmessenger.http.GetDynamicStateList;
import com.mivaro.snmessenger.http.GetDynamicStateList.GetDynamicStateListResult;
import com.mivaro.snmessenger.http.HttpTemplate;
import com.mivaro.snmessenger.http.PraiseCommentCountRequest;
import com.mivaro.snmessenger.http.PraiseCommentCountRequest.PraiseCommentCountRequestResult;
import com.mivaro.snmessenger.model.FriendItem;
import com.mivaro.snmessenger.model.UserItem;
import com.mivaro.snmessenger.obj.Topic;
import com.mivaro.snmessenger.selfInfor.SelfInfoActivity;
import com.mivaro.snmessenger.session.EmojiImageAdapter.EmojiTypes;
import com.mivaro.snmessenger.session.EmojiView;
import com.mivaro.snmessenger.session.ExpressionSwitch;
import com.mivaro.snmessenger.session.PhotoContainer;
import com.mivaro.snmessenger.session.SessionTools;
import com.mivaro.snmessenger.tools.IconText;
import com.mivaro.snmessenger.tools.SystemBarTintManager;
import com.mivaro.snmessenger.util.CacheableBitmapDrawable;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.MessageUtils.ImageMessageException;
import com.mivaro.snmessenger.util.SnCloudDiskUtil2;
import com.mivaro.snmessenger.util.UserUtils;
import com.mivaro.snmessenger.widget.LongClickPopUpMenu;
import com.mivaro.snmessenger.widget.PopUpMenu;

import org.springframework.web.client.RestClientException;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The activity is its own click, touch and item-click listener, and onClick and onTouch switch on
 * the view id. A view id that has no case falls to default in onClick, and in onTouch it falls
 * through to the double-tap check.
 */
public class DynamicStateListActivity extends SNTabBaseActivity implements
        View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener {
    /**
     * onFooterRefresh posts this code once isFinished is set. The footer then pages through the
     * rows already held in allDBDynamics, with no server request and no database read.
     */
    private static final int ADD_DATA_FROMDB_REFRESH = 7;
    /**
     * isReloaded,停留在当前页面并重新加载数据库
     */
    private static boolean isReloaded = false;
    // 朋友圈列表Activity标记
    private static final String TAG = "DynamicStateListActivity";
    /**
     * 总朋友圈列表
     */
    public static final String ALL_LIST = "all_dyanmic";
    /**
     * 个人朋友圈列表
     */
    public static final String SOME_ONE_LIST = "someone_list";
    /**
     * 话题详细列表页的模式
     */
    public static final String MODE_ONE_TOPIC = "mode_one_topic";
    /**
     * A new menu is built on every long press in toDelCommentActivity. The copy handler dismisses
     * the menu through this field, so it always refers to the most recent menu.
     */
    LongClickPopUpMenu mCopyContentPopMenu;
    /**
     * 发送评论按钮
     */
    IconText sendComment;
    /**
     * 输入框控件
     */
    EditTextPreIme mInputMessage;
    /**
     * 文本到表情图片的转换类
     */
    ExpressionSwitch mExpressionSwitch;
    /**
     * 底部输入栏的父视图
     */
    LinearLayout rlBottom;
    // 表情面板
    private EmojiView mEmojiView;
    /**
     * 每次显示的条数
     */
    public static final int NUMBER_OF_REFRESH = 10;

    // 软键盘
    InputMethodManager mInputMethodManager;
    // 切换表情和文字键盘
    private IconText mExpression;
    /**
     * @字符类型常量值
     */
    private static final String AT = "@";
    /**
     * The handler only calls refreshData for this code, so the adapter redraws what
     * showDynamicList already holds without rereading the database.
     */
    private static final int GET_DYNAMIC_FROM_DB_SUCCESS = 3;
    /**
     * image of title
     */
    ImageView img;
    /**
     * 输入@后是否已打开联系人选择页
     */
    boolean isAlreadyInput = false;
    private static final int REFRESH_PRAISE_SHOW = 2;
    /**
     * 回复评论或者发表评论
     */
    private enum CommentType {ReplyComment, CommentState}

    /**
     * 当前评论类型
     */
    private CommentType mCommentType = CommentType.CommentState;

    private final Map<String, String> notifySomeone = new HashMap<String, String>();
    /**
     * Filled together with notifySomeone in onActivityResult. It holds the friend's full JID under
     * the same display-name key.
     */
    private final Map<String, String> notifyPeopleJid = new HashMap<String, String>();

    /**
     * The post that the bottom input bar and the comment-delete menu act on. showInputEditText and
     * deleteComment set it. The send button and delCommentForResult change its comment list and
     * comment count in place, and the adapter shows those changes after notifyDataSetChanged.
     */
    private DynamicStateItem currentStateItem;
    /**
     * 判断是否有@人，没有@人的时候，在评论里面默认出现@，有@人@之后就不再出现@
     */
    private boolean isWriteAt = true;
    /**
     * 向服务器请求获取新数据的序列号
     */
    String sinceTime;
    /**
     * onCreate overwrites this default with the MSG_MODE extra. Any value other than
     * MODE_ONE_TOPIC, null included, takes the non-topic branches. There, a null friendJid selects
     * the whole feed and a non-null one selects that person's feed.
     */
    String Mode = ALL_LIST;
    /**
     * 被查看朋友圈的朋友的jid
     */
    String friendJid = null;
    /**
     * 当前jid
     */
    private String currentJid;
    /**
     * 是否是查看自己的朋友圈
     */
    private boolean isMySelf;
    /**
     * 标题栏文字
     */
    private TextView titleName;
    /**
     * 被查看朋友圈的朋友的名字（话题模式下为话题名）
     */
    private String nameOfFriend = "";
    /**
     * 当前用户ID号
     */
    private int mUID;
    /**
     * 话题时要用到
     */
    String mTag = null;
    /**
     * 话题详情页要用到
     */
    public static final int REFRESH_TOPIC_PIC = 52001;
    /**
     * 上拉加载的页码，默认值为2.
     */
    int mPage = 2;
    /**
     * 朋友圈消息拉取完毕的标识
     */
    boolean isFinished = false;

    /**
     * These listeners hold the activity with a strong reference. The handler and the worker
     * runnables use weak references instead.
     */
    private RefreshListenerOfList refreshListener;
    private ChangeTitleBackGround changeTitle;

    /**
     * Holds the reply target that setReplayInfo passes to replyComment. The send button later
     * calls replyCommentProcess on this same instance when mCommentType is ReplyComment.
     */
    CommentOpreationAndShow commentOpreation = new CommentOpreationAndShow();

    /**
     * Built during construction, on the thread that creates the activity. Messages and runnables
     * posted to it from worker threads therefore run on the UI thread, which is where every list
     * and view change below happens.
     */
    final Handler mGetDynamicStateListHandler = new ActivityHandler(this);

    /**
     * Static, with a weak reference, so a message still in the queue does not keep a finished
     * activity alive. onDestroy also clears the queue.
     */
    static class ActivityHandler extends Handler {
        protected final WeakReference<DynamicStateListActivity> mActivity;

        ActivityHandler(DynamicStateListActivity activity) {
            if (activity != null) {
                mActivity = new WeakReference<DynamicStateListActivity>(activity);
            } else {
                mActivity = null;
            }
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DynamicStateListActivity activity = null;
            if (mActivity != null) {
                activity = mActivity.get();
            }
            // The reference is null when the handler was built with a null activity, and get
            // returns null once the activity has been collected. In both cases the message is
            // dropped.
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case GET_DYNAMIC_FROM_DB_SUCCESS: {
                    // 刷新列表显示
                    activity.refreshData();
                    break;
                }
                // The server call failed or returned no list. Only the header spinner, the footer
                // spinner and the progress bar are stopped; both lists stay as they were.
                case GET_DYNAMIC_FROM_SERVER_FAIL: {
                    activity.mListView.onFooterRefreshComplete();
                    activity.mListView.onHeaderRefreshComplete();
                    activity.progress.setVisibility(View.GONE);
                    break;
                }
                // Advances the page, rereads the database and appends the next window after the
                // rows already shown. Example: 10 rows shown and 25 in allDBDynamics.
                // loadShowData(10) appends indexes 14 down to 5, and mPage goes from 2 to 3, so
                // the next footer request asks for page 3.
                case GET_DYNAMIC_FROM_SERVER_PULLUP: {
                    LogX.d(TAG, "GET_DYNAMIC_FROM_SERVER_PULLUP");
                    activity.mPage = activity.mPage + 1;
                    activity.readDynamicDataFromDB();
                    activity.loadShowData(activity.showDynamicList.size());
                    activity.mListView.onFooterRefreshComplete();
                    activity.mListView.onHeaderRefreshComplete();
                    activity.refreshData();

                    break;
                }
                // The worker sends this before its PULLUP message, so this reset runs first. It
                // returns mPage to 2 and stops further footer requests. It then rebuilds the list
                // from offset 0, and the PULLUP that follows appends to that rebuilt list.
                case GET_DYNAMIC_FROM_SERVER_COMPLETE: {
                    activity.progress.setVisibility(View.GONE);
                    activity.mPage = 2;
                    activity.isFinished = true;
                    // 继续执行下拉刷新的重新加载
                }
                // Used after new server rows are stored, and again after comment and praise counts
                // are updated. Rereading the database and rebuilding from offset 0 makes the
                // newest stored values show in the first window.
                case GET_DYNAMIC_FROM_SERVER_PULLDOWN: {
                    LogX.d(TAG, "GET_DYNAMIC_FROM_SERVER_PULLDOWN");
                    activity.readDynamicDataFromDB();
                    activity.loadShowData(0);
                    activity.refreshData();
                    activity.mListView.onFooterRefreshComplete();
                    activity.mListView.onHeaderRefreshComplete();
                    activity.progress.setVisibility(View.GONE);
                    break;
                }
                // The database is not reread here. The next window is appended from the current
                // allDBDynamics, and once every row is shown the offset passes the list size and
                // nothing is added.
                case ADD_DATA_FROMDB_REFRESH: {
                    activity.mListView.onFooterRefreshComplete();
                    activity.loadShowData(activity.showDynamicList.size());
                    activity.refreshData();

                    break;
                }
                // RequestToicPic sends this after it has stored the downloaded file. msg.obj
                // carries the absolute file path, which is passed to SessionTools.decodeImageUri
                // on the UI thread.
                case REFRESH_TOPIC_PIC: {
                    final String filePath = (String) msg.obj;
                    SessionTools.decodeImageUri(filePath);
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * Copies up to NUMBER_OF_REFRESH rows, walking backwards from the end of allDBDynamics and
     * skipping the offset rows already taken. An offset of 0 clears showDynamicList first. The
     * lock is taken on the list object that allDBDynamics points to at this moment.
     */
    final void loadShowData(int offset) {
        if (offset == 0) {
            showDynamicList.clear();
        }
        synchronized (allDBDynamics) {
            final int num = allDBDynamics.size(); // 现有的总数
            // The loop runs from index num - offset - 1 down to the larger of 0 and num - 10 -
            // offset. With num 25 and offset 0 it takes indexes 24 to 15. With offset 20 it takes
            // indexes 4 to 0, which is five rows. With an offset of num or more it takes nothing.
            for (int i = num - offset - 1; i >= 0
                    && i >= num - NUMBER_OF_REFRESH - offset; i--) {
                DynamicStateItem item = allDBDynamics.get(i);
                showDynamicList.add(item);
            }
        }
    }

    /**
     * Replaces the allDBDynamics reference with a list returned by the database layer rather than
     * filling the old one. The source is chosen by mode: the topic id in friendJid, then all
     * items, then one JID.
     */
    final void readDynamicDataFromDB() {
        OperationDynamicState instance = OperationDynamicState
                .getInstance(this);
        // In topic mode friendJid holds the topic id taken from the FRIEND_JID extra, so it is
        // passed as the topic id here.
        if (TextUtils.equals(Mode, MODE_ONE_TOPIC)) {
            allDBDynamics = instance.getDynamicStateItemsByTopicID(friendJid);
        } else {
            if (friendJid == null) {

                allDBDynamics = instance.getAllDynamicStateItems();
            } else {
                allDBDynamics = instance
                        .getDynamicStateItemsByJID(friendJid);
            }
        }

    }

    /*
     * 刷新列表，并根据是否有数据显示空提示
     */
    final void refreshData() {
        // mAdapter is null only before onCreate has built it. noDynamic, bound in initViews,
        // toggles the empty hint from the size of showDynamicList alone, not from allDBDynamics.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        if (showDynamicList.isEmpty()) {
            noDynamic.setVisibility(View.VISIBLE);
        } else {
            noDynamic.setVisibility(View.GONE);

        }
    }

    private IconText notification;
    private IconText sexIcon;
    /**
     * Unread-notification badge. onResume hides it when the count is zero, and the topic and
     * friend branches of initViews hide it.
     */
    private TextView notifyNum;
    private TextView userSignature;
    private TextView userAddress;
    /**
     * Shown only in topic mode. GetDataFromServer fills it through runOnUiThread when the server
     * returns a non-empty description.
     */
    TextView descriptionOfTopic;
    private TextView nameOfUser;
    /**
     * 列表头部视图
     */
    View headView;
    /**
     * onDestroy clears its drawable and sets the field to null.
     */
    private CircleView mMainUserHeader;
    private RelativeLayout marginView;
    /**
     * dynamic_list_title
     */
    View dynamicListTitleBar;
    /**
     * Empty-state hint toggled by refreshData.
     */
    private TextView noDynamic;
    /**
     * CustomListView reports header and footer refreshes to RefreshListenerOfList and scroll
     * changes to ChangeTitleBackGround.
     */
    CustomListView mListView;
    /**
     * Created in onCreate around showDynamicList itself. Every update therefore has to change that
     * Vector in place (clear, add, remove) and then call notifyDataSetChanged.
     */
    private DynamicStateListAdapter mAdapter;
    /**
     * Made visible by onHeaderRefresh. It is hidden by the FAIL, COMPLETE and PULLDOWN handler
     * cases.
     */
    ProgressBar progress;

    /**
     * Each flag starts true and is set false by the first pull-down worker of its mode. That first
     * request is made with sinceTime null, and later pull-downs read sinceTime from the database.
     */
    boolean mIsFirstEnterDynamic = true;
    boolean mIsFirstEnterTopic = true;
    /**
     * 第一次刷新
     */
    private boolean isFirst = true;
    /**
     * 数据刷新方向
     */
    boolean isPullDown = true;

    // 保存首页列表item的所有显示数据
    List<DynamicStateItem> showDynamicList;
    // 保存朋友圈的DB数据

    private List<DynamicStateItem> allDBDynamics;

    /**
     * 刷新朋友圈http请求线程
     */
    Thread requestDynamicList;

    /**
     * Message codes that GetDataFromServer sends to mGetDynamicStateListHandler. FAIL only stops
     * the spinners, PULLDOWN rebuilds the list from offset 0, PULLUP appends, and COMPLETE resets
     * paging before falling into the PULLDOWN case.
     */
    private static final int GET_DYNAMIC_FROM_SERVER_FAIL = 0;
    /**
     * Request code for the detail screen. onActivityResult uses the returned DYNAMIC_STATE_ID to
     * swap that row for a fresh database copy.
     */
    public static final int REQUEST_DETAILS = 1003;
    private static final int GET_DYNAMIC_FROM_SERVER_COMPLETE = 4;
    private static final int GET_DYNAMIC_FROM_SERVER_PULLDOWN = 5;
    private static final int GET_DYNAMIC_FROM_SERVER_PULLUP = 6;
    /**
     * 刷新朋友圈http请求线程对象
     */
    Thread mHeadRefreshDynamicList = new Thread(new GetDataFromServer(this));
    private static final int NUM_OF_PRAISE = 6;

    /**
     * footer refresh thread
     */
    Thread mFooterRefreshDynamicListThread = new Thread(new GetDataFromServer(this));

    /**
     * Called on the UI thread once the server and the database have both deleted the comment. Any
     * other result code leaves the in-memory item untouched.
     */
    final void delCommentForResult(int resultCode, CommentEntity entity) {
        if (RESULT_OK == resultCode) {
            mAdapter.notifyDataSetChanged();

            List<CommentEntity> dynamicComments = currentStateItem
                    .getDynamicComments();
            // Removal goes through List.remove(Object), so it matches by CommentEntity.equals. The
            // count is then lowered by one, independent of whether a match was found.
            dynamicComments.remove(entity);
            currentStateItem.setDynamicComments(dynamicComments);
            int numberOfComments = currentStateItem.getNumberOfComments();
            currentStateItem.setNumberOfComments(numberOfComments - 1);
            mAdapter.notifyDataSetChanged();

        }
    }

    /**
     * 隐藏表情面板
     */
    private void hideEmojiView() {
        // showEmojiView hid the soft keyboard. Toggling it here flips that state, so closing the
        // emoji panel brings the keyboard back.
        mEmojiView.setVisibility(View.GONE);
        mExpression.setText(R.string.ttf_expression);

        mInputMethodManager.toggleSoftInput(0,
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 初始化底部评论输入栏
     */
    private void initDynamicNewLayout() {
        // The send button stays disabled until afterTextChanged sees at least one character.
        rlBottom = (LinearLayout) findViewById(R.id.rl_bottom);
        mInputMessage = (EditTextPreIme) findViewById(R.id.dynamic_state_input_message);
        mInputMessage.setOnClickListener(this);
        sendComment = (IconText) findViewById(R.id.dynamic_state_send_message);
        sendComment.setEnabled(false);
        sendComment.setOnClickListener(this);
        mEmojiView = (EmojiView) findViewById(R.id.expression_layout);

        // The callback is set before init, and it writes picked emoji into mInputMessage at the
        // cursor.
        mEmojiView.setCallback(new EmojiCallback(this));
        mEmojiView.init();
        mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mExpression = (IconText) this.findViewById(R.id.dynamic_state_insert_face);
        mExpression.setOnClickListener(this);
        TextWatcher textWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // A count of zero means the change only deleted text, so pure deletions are
                // skipped. Only the first inserted character at start is tested: typing "@" at
                // position 5 gives start 5, count 1 and opens the picker. Pasting "a@b" tests only
                // "a" and opens nothing.
                if (start >= 0 && count != 0 && !isAlreadyInput) {
                    final String at = String.valueOf(s.charAt(start));
                    if (TextUtils.equals(at, AT)) {
                        Intent intent = new Intent(
                                DynamicStateListActivity.this,
                                SelectContactsActivity.class);
                        intent.putExtra(
                                "com.mivaro.saas.snmessenger.intent.extra.MODE",
                                3005);
                        intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.NEED_NOTIFY_SOME",
                                true);
                        // Request code 10002 ties this launch to the branch in onActivityResult
                        // that reads the picked friends.
                        startActivityForResult(intent, 10002);
                        // Stays true while onActivityResult rewrites the text with setText. A
                        // rewritten text that starts with "@" therefore does not reopen the
                        // picker, because the flag is only reset after those calls.
                        isAlreadyInput = true;
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including setText("") after sending, which turns the
                // button off again.
                sendComment.setEnabled(s.length() != 0);
            }
        };
        mInputMessage.addTextChangedListener(textWatcher);

        mExpressionSwitch = new ExpressionSwitch();

    }

    /**
     * statusBarTintManager
     */

    SystemBarTintManager tintManager = null;
    /**
     * Has to run before initViews, which adds headView to the list and fills the header views
     * found here. titleName is already bound in onCreate.
     */
    private void initTitle() {
        // Inflated without a parent. initViews attaches it as the list header and
        // ChangeTitleBackGround measures it.
        headView = LayoutInflater.from(this).inflate(R.layout.header_dynamic_state, null);
        IconText it = (IconText) findViewById(R.id.logo);
        it.setText(R.string.ttf_arrows1_left);
        it.setTextColor(getResources().getColor(R.color.white));
        it.setOnClickListener(this);
        IconText combobox = (IconText) findViewById(R.id.title_search);
        combobox.setText(R.string.ttf_edit_publish);
        combobox.setOnClickListener(this);
        notification = (IconText) findViewById(R.id.title_add);
        notification.setText(R.string.ttf_at);
        notification.setOnClickListener(this);
        notifyNum = (TextView) findViewById(R.id.is_no_mute);
        nameOfUser = (TextView) headView.findViewById(R.id.user_name);
        userAddress = (TextView) headView.findViewById(R.id.user_address);
        userSignature = (TextView) headView.findViewById(R.id.user_signature);
        sexIcon = (IconText) headView.findViewById(R.id.sex);
        nameOfUser.setOnClickListener(this);
        descriptionOfTopic = (TextView) headView.findViewById(R.id.description_of_topic_layout);
        descriptionOfTopic.setVisibility(View.GONE);

    }

    /**
     * Fills the header from the topic table, the current user's profile, or the friend's record,
     * depending on Mode and friendJid. It reads intent extras and the database on the UI thread.
     */
    private void initViews() {
        progress = (ProgressBar) findViewById(R.id.receiving_pg);
        dynamicListTitleBar = findViewById(R.id.dynamic_list_title);
        dynamicListTitleBar.setBackgroundColor(getResources().getColor(R.color.theme_green_transprant));
        // On KitKat and later the status bar is made translucent and tinted. The title bar is then
        // given a top margin equal to the status bar height, so it sits below the bar instead of
        // under it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.theme_green_transprant);// 通知栏所需颜色
            final int statusBarHeight = tintManager.getConfig().getStatusBarHeight();
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) dynamicListTitleBar.getLayoutParams();
            lp.setMargins(0, statusBarHeight, 0, 0);
            dynamicListTitleBar.setLayoutParams(lp);
        }
        dynamicListTitleBar.setOnTouchListener(this);
        noDynamic = (TextView) findViewById(R.id.dynamic_state_no_dynamic);
        noDynamic.setVisibility(View.GONE);
        mListView = (CustomListView) findViewById(R.id.dynamicstate_items);
        // Passing false makes the header row not selectable. onItemClick still subtracts 2 from
        // the position before indexing showDynamicList.
        mListView.addHeaderView(headView, null, false);// 添加headView
        mListView.setHeadView(headView);
        mMainUserHeader = (CircleView) findViewById(R.id.user_head);
        mMainUserHeader.setOnClickListener(this);
        // The current user's id, used only in the friend lookup below.
        mUID = UserUtils.currentUserID();
        img = (ImageView) headView.findViewById(R.id.title_image);
        // Topic mode hides the personal fields and titles the page "#name#", using the topic name
        // passed as FRIEND_NAME.
        if (TextUtils.equals(Mode, MODE_ONE_TOPIC)) {
            // 如果话题
            img.setBackgroundResource(R.drawable.bg_mount);
            userSignature.setVisibility(View.GONE);
            userAddress.setVisibility(View.GONE);
            sexIcon.setVisibility(View.GONE);
            nameOfUser.setVisibility(View.GONE);
            final String topicName = nameOfFriend;
            titleName.setText("#" + topicName + "#");
            String decodeImageUri = getIntent().getStringExtra("com.mivaro.saas.snmessenger.intent.extra.PIC_URL");
            String id = getIntent().getStringExtra("com.mivaro.saas.snmessenger.intent.extra.CLASSIFY_ID");
            // The topic picture is only downloaded when the local copy named by PIC_URL does not
            // decode. The download runs on its own thread, and its result reaches the handler as
            // REFRESH_TOPIC_PIC.
            if (SessionTools.decodeImageUri(decodeImageUri) == null) {
                RequestToicPic reToicPic = new RequestToicPic(id, friendJid,
                        decodeImageUri, DynamicStateListActivity.this);
                Thread toicPic = new Thread(reToicPic);
                toicPic.start();
            }
            descriptionOfTopic.setVisibility(View.VISIBLE);
            notification.setVisibility(View.GONE);
            notifyNum.setVisibility(View.GONE);
            // Looks up the stored topic by friendJid. When there is no row, or its local picture
            // does not decode, the hot-topic icon is shown.
            final TopicBean details = OperationTopic.newInstance(this)
                    .getTopicItem("", friendJid);
            Bitmap bmd = null;
            if (details != null) {
                bmd = SessionTools.decodeImageUri(details.getTopicLocalPath());

            }

            if (bmd != null) {
                mMainUserHeader.setImageDrawable(new CacheableBitmapDrawable(bmd));

            } else {
                mMainUserHeader
                        .setImageResource(R.drawable.head_icon_hot_topic);
            }
        } else {
            // The whole feed and the user's own feed both show the current user in the header.
            if ((friendJid == null) || isMySelf) {
                OperationUser operationUserInstance = OperationUser
                        .getOperationUserInstance(SnApp.getAppContext());
                UserItem operationUserItem = operationUserInstance
                        .getUserDetailInfoByUID(UserUtils.currentUserID());
                if (operationUserItem != null) {
                    // The bitmap is read from the memory cache, or decoded and then cached. An
                    // empty photo path leaves the header image as the layout set it, and a path
                    // that fails to decode shows the default portrait.
                    String photoPath = operationUserInstance.getCurrentPhoto();
                    if (!TextUtils.isEmpty(photoPath)) {
                        CacheableBitmapDrawable bitmap = PhotoContainer
                                .getPhotoFromMemCache(photoPath);
                        if (bitmap == null) {
                            bitmap = PhotoContainer.decodeImageUri2(photoPath);
                            if (bitmap != null) {
                                PhotoContainer.addPhotoToMemoryCache(photoPath,
                                        bitmap);
                            }
                        }
                        if (bitmap == null) {
                            mMainUserHeader
                                    .setImageResource(R.drawable.portrait_default);
                        } else {
                            mMainUserHeader.setImageDrawable(bitmap);
                        }
                    }
                    nameOfUser.setText(operationUserItem.getLoginName());
                    userSignature.setText(operationUserItem.getSignature());
                    userAddress.setText(operationUserItem.getArea());
                    if (operationUserItem.getSex() == 0) {// female
                        sexIcon.setText(R.string.ttf_sex_female);
                    } else {
                        sexIcon.setText(R.string.ttf_sex_male);
                    }

                } else {
                    mMainUserHeader
                            .setImageResource(R.drawable.portrait_default);
                }
                // Only the whole feed and the own feed show the notification entry and its badge.
                notification.setVisibility(View.VISIBLE);
                notifyNum.setVisibility(View.VISIBLE);
            } else {
                if (!isMySelf) {
                    titleName.setText(nameOfFriend);
                }
                nameOfUser.setText(nameOfFriend);
                // friendJid was stripped by parseName in onCreate, so Utils.completeJid is applied
                // before the friend lookup.
                FriendItem friendItem = OperationFriends
                        .getDetailedFriendsInfoByJID(
                                SnApp.getAppContext(),
                                mUID,
                                Utils.completeJid(friendJid));
                if (friendItem != null) {

                    // A friend with no local photo path, or one that fails to decode, gets the
                    // default portrait. The memory cache is filled on a successful decode.
                    String photoPath = friendItem.getLocalPhotoPath();
                    BitmapDrawable bitmap = null;
                    if (photoPath != null) {
                        bitmap = PhotoContainer
                                .getPictureFromMemCache(photoPath);
                        if (bitmap == null) {
                            bitmap = PhotoContainer.decodeImageUri(friendItem
                                    .getLocalPhotoPath());
                            if (bitmap != null) {
                                PhotoContainer.addPictureToMemoryCache(
                                        photoPath, bitmap);
                            }
                        }
                    }

                    if (bitmap == null) {
                        mMainUserHeader
                                .setImageResource(R.drawable.portrait_default);
                    } else {
                        mMainUserHeader.setImageDrawable(bitmap);
                    }
                    userSignature.setText(friendItem.getSignature());
                    userAddress.setText(friendItem.getArea());
                    if (friendItem.getSex() == 0) {// male
                        sexIcon.setText(R.string.ttf_sex_male);
                    } else {
                        sexIcon.setText(R.string.ttf_sex_female);
                    }

                }
                // Friend feeds hide the notification entry.
                notification.setVisibility(View.GONE);
                notifyNum.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_state_list);
        Intent intent = getIntent();
        // Mode and friendJid may be null when the extras are missing. A null friendJid selects the
        // whole feed.
        Mode = intent
                .getStringExtra("com.mivaro.saas.snmessenger.intent.extra.MSG_MODE");
        nameOfFriend = intent
                .getStringExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_NAME");
        friendJid = intent
                .getStringExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_JID");
        // friendJid is reduced with StringUtils.parseName, the same form the current user's JID is
        // reduced to below, so the two can be compared with TextUtils.equals.
        friendJid = StringUtils.parseName(friendJid);
        // 获取当前登录用户JID以判断进入的是自己的还是别人的朋友圈
        currentJid = UserUtils.currentUserJID();
        titleName = (TextView) findViewById(R.id.title_text);
        if (TextUtils.equals(Mode, MODE_ONE_TOPIC)) {
            titleName.setText(R.string.topic);
        } else {
            // isMySelf is true only when the viewed JID equals the user's own. For another person
            // the title is set later in initViews from nameOfFriend.
            if ((friendJid == null)
                    || !TextUtils.equals(friendJid,
                    StringUtils.parseName(currentJid))) {
                isMySelf = false;
                if (friendJid == null) {
                    titleName.setText(getResources().getString(
                            R.string.dynamicstate));
                }
            } else {
                isMySelf = true;
                titleName.setText(getResources()
                        .getString(R.string.my_dynamic));
            }
        }
        // initTitle, initViews and initDynamicNewLayout run before the Vectors below are created,
        // so none of them may touch the lists. The adapter is built only after both lists exist.
        initTitle();
        initViews();
        initDynamicNewLayout();
        // Vectors synchronize each single call, since a GetDataFromServer thread walks
        // showDynamicList while the UI thread changes it.
        allDBDynamics = new Vector<DynamicStateItem>();
        showDynamicList = new Vector<DynamicStateItem>();

        // The adapter gets the topic-mode flag and friendJid with the shared list. No data is
        // loaded here; the first load happens in onResume.
        mAdapter = new DynamicStateListAdapter(this, showDynamicList, null,
                mListView, TextUtils.equals(Mode, MODE_ONE_TOPIC), friendJid);


        mListView.setAdapter(mAdapter);

        // refreshListener starts the pull-down and pull-up workers, and changeTitle drives the
        // title bar alpha.
        refreshListener = new RefreshListenerOfList(this);
        changeTitle = new ChangeTitleBackGround(this);
        mListView.setOnRefreshListener(refreshListener);
        mListView.setOnChangeListener(changeTitle);
        mListView.onFooterRefreshComplete();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the header drawable.
        if (mMainUserHeader != null) {
            mMainUserHeader.setImageDrawable(null);
            mMainUserHeader = null;
        }

        // A null token removes every pending message and posted runnable. This includes the
        // delayed start of requestDynamicList from onResume, if it has not fired yet.
        mGetDynamicStateListHandler.removeCallbacksAndMessages(null);

        // Only the field is cleared. A worker that is already running continues, and its handler
        // messages were already removed above.
        requestDynamicList = null;

        // 本地缓存过多时删除最早的一批
        if (allDBDynamics.size() >= 500) {
            // When 500 or more rows are loaded, the ids of the first 20 in allDBDynamics are
            // deleted through DynamicManager. That is the end opposite to the one loadShowData
            // shows first. Example: 500 rows leave 480.
            List<String> arrayList = new Vector<String>();
            final int count = 20;
            for (int i = 0; i < count; i++) {
                arrayList.add(allDBDynamics.get(i).getDynamicStateItemId());
            }
            DynamicManager.deleteDynamicStateItems(arrayList);
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press closes the comment bar and the keyboard, and a second one finishes
        // the screen.
        if (rlBottom.getVisibility() == View.VISIBLE) {
            rlBottom.setVisibility(View.GONE);
            mInputMethodManager.hideSoftInputFromWindow(
                    mInputMessage.getWindowToken(), 0);
        } else {
            DynamicStateListActivity.this.finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 前两项为列表头部
        if (position > 1) {
            // Positions 0 and 1 are skipped, and position 2 opens showDynamicList item 0.
            Intent intent = new Intent(this, DynamicStateDetailActivity.class);
            intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.DYNAMIC_ID",
                    showDynamicList.get(position - 2).getDynamicStateItemId());
            intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.MSG_MODE", Mode);
            startActivityForResult(intent, REQUEST_DETAILS);
        }
    }

    private void showEmojiView() {
        mEmojiView.setVisibility(View.VISIBLE);
        mEmojiView.setEmojiView(EmojiTypes.CLOUD);
        mInputMessage.setVisibility(View.VISIBLE);
        mInputMessage.requestFocus();
        mExpression.setText(R.string.ttf_keyboard);
        mInputMethodManager.hideSoftInputFromWindow(mInputMessage.getWindowToken(), 0);
    }

    private void showOrHideEmojiView() {
        int viewVisibility = mEmojiView.getVisibility();
        if (viewVisibility != View.VISIBLE) {
            showEmojiView();
        } else {
            hideEmojiView();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The topic flag is passed on to getDynamicStateItemByDid so the database reads the
        // matching set of rows.
        boolean modoTopic = TextUtils.equals(Mode, MODE_ONE_TOPIC);
        switch (requestCode) {

            case REQUEST_DETAILS: {
                // When no row matches the returned id, or data is null, the list is left
                // unchanged.
                if (data != null) {
                    String did = data
                            .getStringExtra("com.mivaro.saas.snmessenger.intent.extra.DYNAMIC_STATE_ID");
                    final int size = showDynamicList.size();
                    for (int i = 0; i < size; i++) {
                        DynamicStateItem item1 = showDynamicList.get(i);
                        String did1 = item1.getDynamicStateItemId();
                        if (TextUtils.equals(did, did1)) {
                            // 采用数据库中的数据更新首页列表中的信息
                            DynamicStateItem item = OperationDynamicState
                                    .getInstance(getApplicationContext())
                                    .getDynamicStateItemByDid(did1, modoTopic);
                            // Remove-then-add at the same index keeps the row's position.
                            // allDBDynamics still holds the old object until the next database
                            // read.
                            showDynamicList.remove(i);
                            showDynamicList.add(i, item);
                            mAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
                break;
            }

            default: {
                break;
            }
        }
        // Result code 3 from the picker launched with request code 10002. popListFriend returns
        // the picked friends.
        if (requestCode == 10002 && 3 == resultCode) {

            final List<FriendItem> popListFriend = SelectContactsActivity
                    .popListFriend();
            for (int i = 0; i < popListFriend.size(); i++) {
                FriendItem friendItem = popListFriend.get(i);
                String showName = friendItem.getfDisplayName();
                // An empty display name falls back to the friend's remark, and that name becomes
                // the key in both maps.
                if (showName.equals("")) {
                    showName = friendItem.getRemark();

                }
                String str = StringUtils.parseName(friendItem
                        .getFriendJID());

                // The markup is kept in notifySomeone, while only the plain name goes into the
                // visible text.
                notifySomeone.put(showName, "{{" + "@" + str + "|"
                        + showName + "}}");
                notifyPeopleJid.put(showName, friendItem.getFriendJID());
                String content = mInputMessage.getText().toString();
                // The first name follows the "@" the user typed, so no "@" is added. Later names
                // get their own. Example: "hi @" with friends A and B picked becomes "hi @A @B ".
                if (isWriteAt) {
                    mInputMessage.setText(content + showName + " ");
                    isWriteAt = false;
                } else {
                    mInputMessage.setText(content + "@" + showName + " ");

                }

            }

        }
        // Runs for every request code. It puts the cursor at the end, allows the picker to open
        // again, and restores the "first name needs no @" rule.
        Editable etext = mInputMessage.getText();
        Selection.setSelection(etext, etext.length());
        isAlreadyInput = false;
        isWriteAt = true;
    }

    @Override
    public void onClick(View v) {
        // One Intent is made for every click. Only the cases that set a class start it.
        Intent intent = new Intent();
        switch (v.getId()) {
            // Flips between the emoji panel and the soft keyboard.
            case R.id.dynamic_state_insert_face: {
                showOrHideEmojiView();
                break;
            }
            case R.id.dynamic_state_input_message: {
                // Tapping the input field closes the emoji panel and restores the emoji icon.
                mEmojiView.setVisibility(View.GONE);
                mExpression.setText(R.string.ttf_expression);
                break;
            }
            case R.id.dynamic_state_send_message: {
                // The mode chosen by showInputEditText or setReplayInfo decides whether this sends
                // a new comment on currentStateItem or a reply to the comment stored in
                // commentOpreation.
                final String message = mInputMessage.getText().toString();
                CommentEntity comment1 = null;
                if (mCommentType == CommentType.CommentState) {
                    comment1 = commentOpreation.commentDynamicState(message,
                            currentStateItem, notifySomeone);
                    // 发表评论方法
                } else {

                    comment1 = commentOpreation.replyCommentProcess(message,
                            null, currentStateItem);
                    // 弹出输入框回复
                }
                // On success the comment is appended to the in-memory item and its count rises by
                // one, so the row updates without a reload. A null comment only shows a toast.
                if (comment1 != null) {
                    List<CommentEntity> dynamicComments = currentStateItem
                            .getDynamicComments();
                    dynamicComments.add(comment1);
                    currentStateItem.setDynamicComments(dynamicComments);
                    int numberOfComments = currentStateItem
                            .getNumberOfComments();
                    currentStateItem.setNumberOfComments(numberOfComments + 1);
                    mAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, "评论失败，请重试~", Toast.LENGTH_SHORT)
                            .show();
                }
                // The input, the bar, the emoji panel and the keyboard are reset in both the
                // success and the failure case.
                mInputMessage.setText("");

                rlBottom.setVisibility(View.GONE);
                mEmojiView.setVisibility(View.GONE);
                mInputMethodManager.hideSoftInputFromWindow(
                        mInputMessage.getWindowToken(), 0);
                break;
            }
            // 发表动态点击后进入发表页
            case R.id.title_search: {
                // Sets the static reload flag, so the next onResume of this screen rereads the
                // database and shows a post made on the send screen.
                setFLagReload(true);
                intent.setClass(this, DynamicStateSendActivity.class);
                // In topic mode the send screen receives the topic id and name, so the new post is
                // attached to this topic.
                if (TextUtils.equals(Mode, MODE_ONE_TOPIC)) {
                    intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.TOPIC_ID", friendJid);
                    intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.TOPIC_NAME",
                            nameOfFriend);
                } else {
                    intent.removeExtra("com.mivaro.saas.snmessenger.intent.extra.TOPIC_ID");
                    intent.removeExtra("com.mivaro.saas.snmessenger.intent.extra.TOPIC_NAME");
                }
                startActivity(intent);
                break;
            }
            // 点击头像或者名字进入对应的朋友圈或资料页
            case R.id.user_head:
            // Taps on the header picture or name do nothing in topic mode.
            case R.id.user_name: {
                if (!TextUtils.equals(Mode, MODE_ONE_TOPIC)) {
                    // In the whole feed, the tap opens this same screen again in SOME_ONE_LIST
                    // mode for the user's own JID. There, isMySelf becomes true and the next tap
                    // opens SelfInfoActivity.
                    if (friendJid == null) {
                        String jid = UserUtils.currentUserJID();
                        String username = nameOfUser.getText().toString();
                        intent.setClass(this, DynamicStateListActivity.class);
                        intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.MSG_MODE",
                                SOME_ONE_LIST);
                        intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_JID",
                                StringUtils.parseName(jid));
                        intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_NAME", username);
                        startActivity(intent);
                    } else {
                        if (isMySelf) {
                            intent.setClass(this, SelfInfoActivity.class);
                            startActivity(intent);
                        } else {
                            Utils.startActivtyToFriends(friendJid, this);
                        }
                    }
                }
                break;
            }
            case R.id.logo: {
                DynamicStateListActivity.this.finish();
                break;
            }
            // 通知消息入口
            case R.id.title_add: {
                // Zeroes the stored notification count before opening the notification list.
                DynamicManager.setNotifyNum(0);
                intent.setClass(this, DynamicStateNotificationListActivity.class);
                startActivity(intent);
                Intent intent2 = new Intent();
                // Broadcasts a count of 0 under the DYNAMIC_COUNT action, so any receiver of that
                // action can clear its badge.
                intent2.setAction("com.mivaro.saas.IM.intent.DYNAMIC_COUNT");
                intent2.putExtra("size", 0);
                SnApp.getAppContext().sendBroadcast(intent2);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * 请求朋友圈新动态的http线程
     */
    static class GetDataFromServer implements Runnable {
        /**
         * The activity is held weakly only until run starts. After the first get, the local
         * variable keeps the activity reachable for the rest of the run.
         */
        private final WeakReference<DynamicStateListActivity> mActivity;
        private final boolean mPullDown;

        public GetDataFromServer(DynamicStateListActivity activity) {
            mActivity = new WeakReference<DynamicStateListActivity>(activity);
            // The refresh direction is copied at construction, so callers must set isPullDown
            // before creating the runnable. Later changes to the field do not reach a runnable
            // that already exists.
            mPullDown = activity.isPullDown;
        }

        @Override
        public void run() {

            // Fetches one page (pull-up) or the newest items (pull-down), stores them and tells
            // the handler. On pull-down it then refreshes comment and praise counts for the rows
            // shown. It also writes activity fields such as mTag, sinceTime and the first-enter
            // flags from this worker thread.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            final DynamicStateListActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            try {
                // Toast.makeText in the permission-denied branch needs a Looper on the calling
                // thread. Each GetDataFromServer is run on a fresh Thread, so prepare is called
                // once per thread.
                Looper.prepare();
                List<DynamicStateItem> dynamicList = null;
                boolean modoTopic = TextUtils.equals(activity.Mode, MODE_ONE_TOPIC);
                if (modoTopic) {

                    GetTopic request;
                    if (!mPullDown) {
                        // A topic pull-up asks by page number mPage.
                        activity.mTag = null;

                        request = new GetTopic(activity.friendJid,
                                20, activity.mPage, null,
                                false, 6);
                    } else {
                        // A topic pull-down sends sinceTime null the first time. After that it
                        // uses the value stored in the database for topic rows.
                        if (activity.mIsFirstEnterTopic) {
                            activity.mIsFirstEnterTopic = false;
                            activity.sinceTime = null;
                        } else {
                            activity.sinceTime = OperationDynamicState.getInstance(activity)
                                    .getSinceTime(true);
                        }
                        request = new GetTopic(activity.friendJid,
                                activity.sinceTime, true, 6);
                    }
                    // A null topic leaves dynamicList null, which leads to the FAIL message below.
                    final Topic topic = request.getTopic();
                    if (topic != null) {
                        if (!TextUtils.isEmpty(topic
                                .getTopicDescription())) {
                            // Views may only be touched on the UI thread, so the description is
                            // set through runOnUiThread.
                            activity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    activity.descriptionOfTopic.setText(topic
                                            .getTopicDescription());
                                }
                            });

                        }
                        int count = 0;
                        if (topic.getDynamicStateList() != null) {
                            dynamicList = topic.getDynamicStateList();
                            count = topic.getCount();
                            // Only pull-up checks for the last page. Example: count 25 gives 25 %
                            // 10 = 5, so the page is last when mPage - 1 equals 2, that is mPage
                            // 3. Count 30 is last when mPage equals 3. Both cases mean mPage
                            // equals count divided by NUMBER_OF_REFRESH, rounded up.
                            if (!mPullDown) {
                                if (count % NUMBER_OF_REFRESH == 0) {
                                    if (activity.mPage == count
                                            / NUMBER_OF_REFRESH) {
                                        Message message = activity.mGetDynamicStateListHandler
                                                .obtainMessage();
                                        message.what = GET_DYNAMIC_FROM_SERVER_COMPLETE;
                                        activity.mGetDynamicStateListHandler.sendMessage(message);
                                    }
                                } else {

                                    if (activity.mPage - 1 == count
                                            / NUMBER_OF_REFRESH) {
                                        Message message = activity.mGetDynamicStateListHandler
                                                .obtainMessage();
                                        message.what = GET_DYNAMIC_FROM_SERVER_COMPLETE;
                                        activity.mGetDynamicStateListHandler.sendMessage(message);
                                    }
                                }
                            }
                        }
                    }
                } else {


                    // The server request is identified by the local part of the current user's
                    // JID.
                    String cuser = StringUtils.parseName(UserUtils
                            .currentUserJID());
                    GetDynamicStateList request;
                    if (!mPullDown) {
                        // A pull-up on the whole feed asks by mTag, which is cleared first, and
                        // the page. A pull-up on one person's feed asks by friendJid and the page.
                        if (TextUtils.isEmpty(activity.friendJid)) {
                            activity.mTag = null;
                            request = new GetDynamicStateList(cuser,
                                    activity.mTag, activity.mPage
                            );
                        } else {
                            request = new GetDynamicStateList(cuser,
                                    activity.friendJid, null, true, activity.mPage
                            );
                        }
                    } else {
                        // As in the topic branch, the first pull-down sends sinceTime null and
                        // later ones read it from the database. The topic flag is false here
                        // because this is the non-topic branch.
                        if (activity.mIsFirstEnterDynamic) {
                            activity.mIsFirstEnterDynamic = false;
                            activity.sinceTime = null;
                        } else {
                            activity.sinceTime = OperationDynamicState.getInstance(activity).getSinceTime(
                                    TextUtils.equals(activity.Mode, MODE_ONE_TOPIC));
                        }

                        // 下拉刷新无页数概念，设为1
                        request = new GetDynamicStateList(cuser,
                                activity.friendJid, null, true, 1);
                    }

                    GetDynamicStateListResult dynamicStateListResult = request
                            .getDynamicStateList();
                    // A null result leaves dynamicList null, which is then reported as FAIL.
                    if (dynamicStateListResult != null) {
                        dynamicList = dynamicStateListResult
                                .getDynamicStateList();
                        final int count = dynamicStateListResult.getCount();
                        // 已拉取到最后一页时，标记数据加载完毕
                        if (!mPullDown) {
                            // The same last-page test as in the topic branch: COMPLETE is sent
                            // when mPage equals count / 10 rounded up.
                            if (count % NUMBER_OF_REFRESH == 0) {
                                if (activity.mPage == count / NUMBER_OF_REFRESH) {
                                    Message message = activity.mGetDynamicStateListHandler
                                            .obtainMessage();
                                    message.what = GET_DYNAMIC_FROM_SERVER_COMPLETE;
                                    activity.mGetDynamicStateListHandler.sendMessage(message);
                                }
                            } else {

                                if (activity.mPage - 1 == count / NUMBER_OF_REFRESH) {
                                    Message message = activity.mGetDynamicStateListHandler
                                            .obtainMessage();
                                    message.what = GET_DYNAMIC_FROM_SERVER_COMPLETE;
                                    activity.mGetDynamicStateListHandler.sendMessage(message);
                                }
                            }
                        }
                    }
                }
                // dynamicList is stored only when it is non-null. An empty list still counts as
                // success and still triggers a reload.
                if (dynamicList != null) {
                    OperationDynamicState operationInstance = OperationDynamicState
                            .getInstance(activity);
                    // 以下服务器数据存储和发送DB更新请求为同步方法
                    synchronized (this) {
                        // The two booleans passed to addDynamicStateItems differ by mode: topic,
                        // the whole feed with friendJid null, or one person.
                        if (modoTopic) {

                            operationInstance.addDynamicStateItems(dynamicList,
                                    true, true);
                        } else {
                            if (activity.friendJid == null) {
                                operationInstance.addDynamicStateItems(
                                        dynamicList, false, false);
                            } else {
                                operationInstance.addDynamicStateItems(
                                        dynamicList, false, true);

                            }
                        }
                    }
                    if (activity.mGetDynamicStateListHandler != null) {
                        Message msg = activity.mGetDynamicStateListHandler
                                .obtainMessage();
                        // The handler message matches the direction this runnable captured. It
                        // makes the UI thread reread the database that was just written.
                        if (mPullDown) {
                            msg.what = GET_DYNAMIC_FROM_SERVER_PULLDOWN;
                            activity.mGetDynamicStateListHandler.sendMessage(msg);
                        } else {
                            msg.what = GET_DYNAMIC_FROM_SERVER_PULLUP;
                            activity.mGetDynamicStateListHandler.sendMessage(msg);
                        }
                    }
                } else {
                    // A null result from either request is reported as FAIL, which only stops the
                    // spinners.
                    activity.mGetDynamicStateListHandler
                            .sendEmptyMessage(GET_DYNAMIC_FROM_SERVER_FAIL);

                }
                // 下拉刷新时更新当前显示项的评论数和赞数
                if (mPullDown) {
                    // The second phase runs only on pull-down. It refreshes comment and praise
                    // counts for the rows already shown.
                    String raw_user_id = OperationUser.getOperationUserInstance(activity).getCurrentUserJID();
                    raw_user_id = StringUtils.parseName(raw_user_id);
                    PraiseCommentCountRequest pccReq;
                    List<String> dynamicStateIdList = new Vector<String>();

                    // Rows with an empty id are left out with a warning. With no ids left, no
                    // request is made and this phase ends.
                    for (DynamicStateItem item : activity.showDynamicList) {
                        String did = item
                                .getDynamicStateItemId();
                        if (!TextUtils.isEmpty(did)) {
                            dynamicStateIdList.add(did);
                        } else {
                            LogX.w(TAG, "DID has problem.");
                        }
                    }
                    pccReq = null;
                    if (!dynamicStateIdList.isEmpty()) {
                        pccReq = new PraiseCommentCountRequest(
                                dynamicStateIdList, raw_user_id);

                    }
                    PraiseCommentCountRequestResult pccresutRequestResult = null;
                    if (pccReq != null) {
                        pccresutRequestResult = pccReq
                                .requestPraiseCommentCount();
                    }
                    if (pccresutRequestResult != null) {
                        final int resultCode = pccresutRequestResult
                                .getResultCode();
                        // Result code 0 stores the new counts, then sends PULLDOWN again so the
                        // shown rows reload with them. mPullDown is true inside this block, so
                        // only the PULLDOWN branch runs.
                        if (resultCode == 0) {
                            List<SavePraiseCommentCountDataStructure> list = pccresutRequestResult
                                    .getList();
                            OperationDynamicState opeInstance = OperationDynamicState
                                    .getInstance(activity);
                            // 以下服务器数据存储和发送DB更新请求为同步方法
                            synchronized (this) {
                                opeInstance.updateBulkCommentAndPraiseNumber(list);
                            }
                            if (activity.mGetDynamicStateListHandler != null) {
                                Message msg = activity.mGetDynamicStateListHandler
                                        .obtainMessage();
                                if (mPullDown) {
                                    msg.what = GET_DYNAMIC_FROM_SERVER_PULLDOWN;
                                    activity.mGetDynamicStateListHandler.sendMessage(msg);
                                } else {
                                    msg.what = GET_DYNAMIC_FROM_SERVER_PULLUP;
                                    activity.mGetDynamicStateListHandler.sendMessage(msg);
                                }
                            }

                        } else if (resultCode == HttpTemplate.FUNCION_PERMISSION_DENIED) {
                            // This toast is created on the worker thread, which is why
                            // Looper.prepare was called earlier.
                            Toast.makeText(activity,
                                    R.string.funcion_permission_denied,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception is only logged, and only when logging is enabled. No message is
                // sent to the handler from this path.
                if (LogX.isLoggable()) {
                    LogX.e(TAG, e.toString());
                }
            }
            // Ends the Looper prepared at the start of run. The early return for a collected
            // activity happens before prepare, so it skips this call.
            Looper.myLooper().quit();
        }
    }

    /**
     * Downloads a topic's head picture on a background thread. It records the local file path for
     * the topic and posts REFRESH_TOPIC_PIC with that path. Every failure, a null file included,
     * ends in one of the catch blocks and is logged.
     */
    static class RequestToicPic implements Runnable {
        private final String id;

        private final String url;
        private String imageUri;
        private final String fjid;
        private final WeakReference<DynamicStateListActivity> mActivity;

        public RequestToicPic(String id, String url, String imageUri,
                              DynamicStateListActivity activity) {
            super();
            this.id = id;
            // initViews passes friendJid, the topic id in topic mode, as this url argument. It
            // goes to updateTopicHeadPic together with id.
            this.url = url;
            this.imageUri = imageUri;
            // The current user's JID, passed to the photo download.
            fjid = UserUtils.currentUserJID();
            mActivity = new WeakReference<DynamicStateListActivity>(activity);
        }

        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            try {
                // A name with no dot gets ".jpg" appended: "abc" becomes "abc.jpg", while "a.png"
                // is left as it is. A null imageUri throws here and the NullPointerException catch
                // logs it.
                if (!imageUri.contains(".")) {
                    imageUri = imageUri + ".jpg";
                }
                File file = null;
                file = SnCloudDiskUtil2.doPhotoRestGet(SnApp.getAppContext(),
                        imageUri, fjid, true, 30000, null);
                // A null file throws here. The database update and the message below are then
                // skipped.
                final String absolutePath = file.getAbsolutePath();
                final OperationTopic instance = OperationTopic
                        .newInstance(SnApp.getAppContext());
                instance.updateTopicHeadPic(absolutePath, url, id);
                // The activity is checked only after the download and the database write. If it is
                // gone, the stored path remains but no message is sent.
                final DynamicStateListActivity activity = mActivity.get();
                if (activity != null) {
                    Message msg = activity.mGetDynamicStateListHandler
                            .obtainMessage();
                    msg.obj = absolutePath;
                    msg.what = REFRESH_TOPIC_PIC;
                    activity.mGetDynamicStateListHandler.sendMessage(msg);
                }
            } catch (RestClientException e) {
                LogX.e("", "", e);
            } catch (NullPointerException e) {
                LogX.e("", "", e);
            } catch (IllegalStateException e) {
                LogX.e("", "", e);
            } catch (ImageMessageException e) {
                LogX.e("", "", e);
            } catch (Exception e) {
                LogX.e("", "", e);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume, and any resume after setFLagReload(true), rereads the database and
        // rebuilds the first window. Both flags are cleared, so other resumes keep the list as it
        // is.
        if (isFirst || isReloaded) {
            isFirst = false;
            isReloaded = false;
            readDynamicDataFromDB();
            loadShowData(0);
            refreshData();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 500);
        }
        // Clears the stored new-dynamic JID every time this screen resumes.
        DynamicManager.setNewDynamicJid(null);
        // In topic mode the badge is hidden at zero and not shown otherwise.
        if (DynamicManager.getNotifyNum() == 0) {
            notifyNum.setVisibility(View.GONE);
        } else {
            if (!TextUtils.equals(Mode, MODE_ONE_TOPIC)) {
                notifyNum.setVisibility(View.VISIBLE);
            }
        }
        // requestDynamicList is null only on the first resume, because onDestroy is the only other
        // place that sets it to null. This automatic fetch therefore runs once per activity
        // instance, as a pull-down, since isPullDown starts true.
        if (requestDynamicList == null) {

            requestDynamicList = new Thread(new GetDataFromServer(this));
            // The start is posted through mGetDynamicStateListHandler 500 ms later, so onDestroy's
            // removeCallbacksAndMessages cancels it if the screen closes first.
            mGetDynamicStateListHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestDynamicList.start();
                }
            }, 500);
        }
    }

    /**
     * Static, so one flag serves every instance of this screen. Setting it to true makes the next
     * onResume rebuild the list from the database.
     */
    public static void setFLagReload(boolean is) {
        isReloaded = is;
    }

    /**
     * Holds the activity strongly. EmojiView calls it with picked text, or to delete one
     * character.
     */
    static class EmojiCallback implements EmojiView.Callback {
        final DynamicStateListActivity activity;

        EmojiCallback(DynamicStateListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void input(String text) {
            if (text != null) {
                // The cursor is read again after the insert, because setText below moves it.
                // Selection.setSelection then puts it back after the inserted text.
                int cursor = activity.mInputMessage.getSelectionStart();
                activity.mInputMessage.getText().insert(cursor, text);
                cursor = activity.mInputMessage.getSelectionStart();
                String mEntry = activity.mInputMessage.getText().toString();
                activity.mInputMessage.setText(activity.mExpressionSwitch.replace(mEntry));
                // 调整光标
                Selection.setSelection(activity.mInputMessage.getText(), cursor);
            }
        }

        @Override
        public void delete() {
            // Sends a real DEL key event, so the input field handles the deletion the same way it
            // handles the keyboard's delete key.
            KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
            activity.mInputMessage.onKeyDown(KeyEvent.KEYCODE_DEL, event);
        }
    }

    /**
     * State for detecting a double tap: the number of taps, the time of each tap, and the id of
     * the view first tapped.
     */
    private int count = 0;
    private long firstClickTime = 0;
    private long secClickTime = 0;
    private long firstId = 0;

    /**
     * initViews registers this only on the title bar. Touches on it are checked for a double tap,
     * which scrolls the list back to the top.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.dynamic_list_title: {
                break;
            }
            case R.id.dynamicstate_items: {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        // Any drag on the list closes the comment bar.
                        rlBottom.setVisibility(View.GONE);
                        break;
                }
                break;
            }
            // Only changes the colours of the notification entry. Returning false lets its click
            // handler run, and skips the double-tap check.
            case R.id.title_add: {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        notification.setTextColor(getResources().getColor(R.color.white));
                        notification.setBackgroundResource(R.drawable.g_btn_pressed);
                        break;
                    case MotionEvent.ACTION_UP:
                        notification.setTextColor(getResources().getColor(R.color.text_blue));
                        notification.setBackgroundResource(R.drawable.g_btn_normal);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        notification.setTextColor(getResources().getColor(R.color.text_blue));
                        notification.setBackgroundResource(R.drawable.g_btn_normal);
                        break;
                }
                return false;
            }
        }
        // 双击同一视图时列表回到顶部
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A first tap older than 5 seconds is forgotten before this tap is counted.
            if (firstClickTime != 0 && firstId != 0
                    && SystemClock.elapsedRealtime() - firstClickTime > 5000L) {
                count = 0;
                firstClickTime = 0;
                firstId = 0;
            }
            // Example: a down at 1000 ms and another at 1300 ms on the same view differ by 300,
            // which is under 500, so the list jumps to row 0. Downs at 1000 and 1700 differ by
            // 700: nothing happens and the counters reset.
            count++;
            if (count == 1) {
                firstClickTime = SystemClock.elapsedRealtime();
                firstId = v.getId();
            } else if (count == 2) {
                secClickTime = SystemClock.elapsedRealtime();
                if (secClickTime - firstClickTime < 500L && v.getId() == firstId) {
                    mListView.setSelection(0);
                }
                count = 0;
                firstClickTime = 0;
                secClickTime = 0;
                firstId = 0;
            }
        }
        // Returning true consumes the touch, so the title bar does not pass it on.
        return true;
    }

    /**
     * Builds the long-press menu for one comment. Deletion is sent to the server on a worker
     * thread, and the database and the in-memory item are updated back on the UI thread.
     */
    private void toDelCommentActivity(final CommentEntity entity, View view) {
        final String coment = entity.getCommentId();
        final String content = entity.getContent();
        final String dynamicStateId = entity.getStatusId();
        LogX.d("DynamicStateListActivity", "longclick!!!");
        mCopyContentPopMenu = new LongClickPopUpMenu(this, view);
        // Blank or null content adds no item and shows no menu, so such comments cannot be copied
        // or deleted from here.
        if ((content != null) && (content.trim().length() != 0)) {
            mCopyContentPopMenu.addMenuItem(R.string.ttf_window_back, R.string.copy_text1,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SnApp.copyToClipboard(content);
                            mCopyContentPopMenu.dismissMenu();
                        }
                    });
            // A delete flag of 1 shows the copy item only. Any other value adds the delete item.
            if (entity.getDeleteFlag() == 1) {
                mCopyContentPopMenu.showPopMenu();
            } else {
                mCopyContentPopMenu.addMenuItem(R.string.ttf_trash,
                        R.string.del_verify, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The current user's settings are read on the UI thread before the
                                // thread starts, and their JID is sent with the delete request.
                                final UserItem operationUserInstance12 = OperationUser
                                        .getOperationUserInstance(getApplicationContext())
                                        .getCurrentUserSetting();
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DeleteComment dcResult = new DeleteComment(
                                                dynamicStateId,
                                                operationUserInstance12.getJid(),
                                                coment);
                                        // The server call blocks this worker thread. Its result is
                                        // then applied on the UI thread, because the database
                                        // write is followed by adapter updates.
                                        final boolean success = dcResult
                                                .deleteComment();
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (success) {
                                                    OperationDynamicState opeInstance = OperationDynamicState
                                                            .getInstance(getApplicationContext());
                                                    opeInstance.deleteComment(entity);
                                                    // RESULT_OK: the comment is also removed
                                                    // from currentStateItem in memory. That item was set by
                                                    // deleteComment before the menu opened.
                                                    delCommentForResult(RESULT_OK, entity);
                                                } else {
                                                    // On failure a toast is shown only when the user is
                                                    // not logged in. Otherwise nothing changes.
                                                    if (!SnApp.getApplication().isLoginOK()) {
                                                        Toast.makeText(
                                                                SnApp.getAppContext(),
                                                                getResources().getString(
                                                                        R.string.login_fail),
                                                                Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }).start();

                            }
                        });
                mCopyContentPopMenu.showPopMenu();
            }
        }
    }

    /**
     * 删除回复或者评论
     *
     * @param entity
     */
    public void deleteComment(CommentEntity entity, View view,
                              DynamicStateItem dynamicState) {
        // Sets the target post first, because delCommentForResult later removes the comment from
        // currentStateItem.
        this.currentStateItem = dynamicState;
        toDelCommentActivity(entity, view);

    }

    /**
     * 删除朋友圈状态
     *
     * @param item 朋友圈项
     * @param view 当前viewholder
     */
    public void deleteDyanmicItem(final DynamicStateItem item,
                                  final View view) {
        // Shows a delete/cancel menu for one post. The delete is sent through
        // AsyncDeleteStateItem, with one callback for success and one for failure.
        final String dynamicStateItemId = item.getDynamicStateItemId();
        final PopUpMenu popUpMenu = new PopUpMenu(this, 2,
                getCurrentFocus());
        popUpMenu.initPopMenu();
        popUpMenu.showMenu();
        popUpMenu.getMenu4().setText(R.string.delete_dynamicstate);
        popUpMenu.getMenu4().setTextColor(getResources().getColor(R.color.red));
        popUpMenu.getMenu5().setText(R.string.cancle);
        final String currentUserJID = UserUtils.currentUserJID();
        popUpMenu.getMenu4().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On success the post is removed from showDynamicList only, and refreshData
                // updates the view and the empty hint. allDBDynamics keeps the row until the next
                // database read.
                new AsyncDeleteStateItem().execute(
                        currentUserJID,
                        dynamicStateItemId, new Runnable() {
                            @Override
                            public void run() {
                                view.setEnabled(true);
                                showDynamicList.remove(item);
                                refreshData();
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                view.setEnabled(true);
                                if (!SnApp.getApplication().isLoginOK()) {
                                    Toast.makeText(
                                            SnApp.getAppContext(),
                                            SnApp.getAppContext()
                                                    .getResources()
                                                    .getString(
                                                            R.string.login_fail),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                popUpMenu.dismissMenu();
                // The row view stays disabled until one of the two callbacks enables it again,
                // which blocks a second delete while one is pending.
                view.setEnabled(false);
            }
        });
        popUpMenu.getMenu5().setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popUpMenu.dismissMenu();
                    }
                });
    }

    /**
     * Turns the list's pull gestures into worker threads. One Thread field is used for the header
     * and another for the footer, so each direction has at most one fetch running at a time.
     */
    static class RefreshListenerOfList implements
            CustomListView.OnRefreshListener {
        final DynamicStateListActivity activity;

        RefreshListenerOfList(DynamicStateListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onHeaderRefresh() {
            activity.progress.setVisibility(View.VISIBLE);
            LogX.d(TAG, "onHeaderRefresh---->Begin!!!");
            // mPage, mTag and isPullDown are set before new GetDataFromServer(activity), because
            // its constructor copies isPullDown and run reads the other two.
            activity.mPage = 2;
            activity.mTag = null;
            activity.isPullDown = true;
            // A Thread that has not been started reports isAlive false, so the pre-built field
            // value is replaced on the first pull. While an earlier header fetch is still running,
            // this pull starts nothing.
            if (!activity.mHeadRefreshDynamicList.isAlive()) {
                activity.mHeadRefreshDynamicList = new Thread(
                        new GetDataFromServer(activity));
                activity.mHeadRefreshDynamicList.start();
            }
            LogX.d(TAG, "onHeaderRefresh---->End!!!");
        }

        @Override
        public void onFooterRefresh() {
            LogX.d(TAG, "onFooterRefresh---->Begin!!!");
            // Before isFinished is set, the footer starts a server fetch for page mPage.
            activity.isPullDown = false;
            if (!activity.isFinished) {
                if (!activity.mFooterRefreshDynamicListThread.isAlive()) {
                    activity.mFooterRefreshDynamicListThread = new Thread(
                            new GetDataFromServer(activity));
                    activity.mFooterRefreshDynamicListThread.start();
                }
            } else {
                // After the last page, the footer only posts ADD_DATA_FROMDB_REFRESH after 100 ms,
                // so the next rows come from memory.
                activity.mGetDynamicStateListHandler.sendEmptyMessageDelayed(ADD_DATA_FROMDB_REFRESH, 100);
            }
            LogX.d(TAG, "onFooterRefresh---->End!!!");
        }

        @Override
        public boolean isListEnd() {

            // Always returns false.
            return false;
        }
    }

    public void setReplayInfo(DynamicStateItem item, String name,
                              CommentEntity entity) {
        // showInputEditText resets the hint to "评论" and the type to CommentState. The reply hint
        // and ReplyComment are therefore set after that call, not before it.
        commentOpreation.replyComment(entity.getCommentId(),
                entity.getReplyCmtNick(), entity.getReplyCmtUid());
        showInputEditText(item);
        mInputMessage.setHint("回复" + name + ":");
        mCommentType = CommentType.ReplyComment;

    }

    public void showInputEditText(DynamicStateItem item) {
        // Closes the emoji panel, shows the bar, and makes the given item the comment target.
        if (mEmojiView.getVisibility() == View.VISIBLE) {
            mEmojiView.setVisibility(View.GONE);
        }
        rlBottom.setVisibility(View.VISIBLE);
        currentStateItem = item;
        mInputMessage.requestFocus();
        mInputMessage.setHint("评论");
        mCommentType = CommentType.CommentState;
        // The keyboard toggle runs 500 ms later through a new Handler, after the bar has been made
        // visible and focused.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mInputMethodManager.toggleSoftInput(0,
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 500);
    }


    /**
     * Sets the title bar and the status bar tint from the list's scroll state. Alpha runs from 48,
     * when the header is fully shown, to 216, when the header's bottom reaches the bottom of the
     * title bar. It only acts on KitKat and later, where initViews created tintManager.
     */
    static class ChangeTitleBackGround implements CustomListView.OnChangeTitle {
        //透明度的最大值
        private static final int TITLE_BAR_ALPHA_MAX = 216;
        //透明度最小值
        private static final int TITLE_BAR_ALPHA_MIN = 48;


        final DynamicStateListActivity activity;

        ChangeTitleBackGround(DynamicStateListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void changeTitleBackGound(int scrollY) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Once scrollY is positive, the bar and the status bar get the opaque theme colour
                // and no alpha is computed.
                if (scrollY > 0) {
                    activity.dynamicListTitleBar.setBackgroundColor(activity.getResources()
                            .getColor(R.color.theme_green));
                    activity.tintManager.setStatusBarTintResource(R.color.theme_green);
                } else if (activity.headView != null) {
                    // 根据头部视图与标题栏的相对位置计算透明度
                    int[] headLocatioInWindow = new int[2];
                    // Example: header height minus bottom padding is 600 and the title bar's
                    // bottom is at 150. With the header top at y 0, the header bottom is 600 and
                    // alpha is 48. At y -225 it is 48 + 168 * 225 / 450 = 132. The multiplication
                    // happens before the integer division.
                    activity.headView.getLocationInWindow(headLocatioInWindow);
                    int bottomOfHeadView = activity.headView.getPaddingBottom();
                    int height = activity.headView.getHeight() - bottomOfHeadView;
                    int headViewBottom = headLocatioInWindow[1] + height;
                    int[] headLocatioInWindow2 = new int[2];
                    activity.dynamicListTitleBar.getLocationInWindow(headLocatioInWindow2);
                    int headViewBottom2 = headLocatioInWindow2[1] + activity.dynamicListTitleBar.getHeight();
                    int alpha = TITLE_BAR_ALPHA_MAX;
                    // The condition keeps the divisor height - headViewBottom2 positive. Once the
                    // header bottom moves above the title bar's bottom, alpha stays at 216.
                    if (height > headViewBottom2 && headViewBottom >= headViewBottom2) {
                        alpha = TITLE_BAR_ALPHA_MIN + (TITLE_BAR_ALPHA_MAX - TITLE_BAR_ALPHA_MIN)
                                * (height - headViewBottom) / (height - headViewBottom2);
                    }
                    activity.dynamicListTitleBar.setBackgroundColor(activity.getResources()
                            .getColor(R.color.theme_green_no_transprant));
                    activity.tintManager.setStatusBarTintResource(R.color.theme_green_no_transprant);
                    // The same alpha is applied to the title bar background and to the status bar
                    // tint, so the two fade together.
                    activity.dynamicListTitleBar.getBackground().setAlpha(alpha);
                    activity.tintManager.setStatusBarTintAlpha(alpha);
                }
            }
        }
    }

    /**
     * Sets or clears FLAG_TRANSLUCENT_STATUS on the window attributes. initViews calls it only on
     * KitKat and later, the level the annotation targets.
     */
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

}
