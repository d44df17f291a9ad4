/*
 * Shows one friend-circle state in detail (publisher, text, location, pictures, praises and
 * comments) with controls to praise, comment, reply, copy and delete. onCreate fills the state,
 * comment and praise fields from the local database, builds the views, then starts
 * SyncDynamicStateThread to fetch the server copy. That thread and its runnables write the same
 * fields and ask ActivityHandler, by message number, to redraw through setWidigetData or
 * refreshPictureGridView. Comment and picture lists shared with worker threads are
 * CopyOnWriteArrayLists, changed inside synchronized blocks. Praise and comment changes go to the
 * server first, then to the local database.
 */
package com.mivaro.snmessenger.friendcircle.ui.statedetails;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivaro.imengine.util.StringUtils;
import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.CircleView;
import com.mivaro.snmessenger.SNBaseActivity;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.contacts.SelectContactsActivity;
import com.mivaro.snmessenger.database.operation.OperationDynamicState;
import com.mivaro.snmessenger.database.operation.OperationUser;
import com.mivaro.snmessenger.friendcircle.Utils;
import com.mivaro.snmessenger.friendcircle.ui.CommentOpreationAndShow;
import com.mivaro.snmessenger.friendcircle.ui.DynamicStateUtils;
import com.mivaro.snmessenger.friendcircle.ui.stateshow.DynamicStateItem;
import com.mivaro.snmessenger.friendcircle.ui.stateshow.DynamicStateListActivity;
import com.mivaro.snmessenger.friendcircle.ui.stateshow.DynamicStateLocation;
import com.mivaro.snmessenger.friendcircle.ui.stateshow.DynamicStatePic;
import com.mivaro.snmessenger.friendcircle.ui.stateshow.photoplay.DynamicStatePicShowAcitivity;
import com.mivaro.snmessenger.http.CancelPraiseDynamicState;
import com.mivaro.snmessenger.http.PraiseDynamicState;
import com.mivaro.snmessenger.location.LocationActivity;
import com.mivaro.snmessenger.model.FriendItem;
import com.mivaro.snmessenger.model.UserItem;
import com.mivaro.snmessenger.session.EmojiImageAdapter;
import com.mivaro.snmessenger.session.EmojiView;
import com.mivaro.snmessenger.session.ExpressionSwitch;
import com.mivaro.snmessenger.tools.IconText;
import com.mivaro.snmessenger.util.DensityUtils;
import com.mivaro.snmessenger.util.FriendUtils;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.UserUtils;
import com.mivaro.snmessenger.widget.IMMenu;
import com.mivaro.snmessenger.widget.PopUpMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The activity is the click listener for most of its own views; onClick dispatches on the view id.
 */
public class DynamicStateDetailActivity extends SNBaseActivity implements OnClickListener {
    private static final String TAG = "DynamicStateDetailActivity";
    
    /**
     * These two equal the message numbers 2 and 1 that ActivityHandler switches on.
     */
    private static final int REFRESH_PICTURE_LIST = 2;
    private static final int GET_DYNAMIC_STATE_SUCCESS = 1;
    /**
     * Picture cells are 60 by 60 dp, converted with DensityUtils.dip2px; the spacing constants are
     * added to those results unconverted.
     */
    private static final int WIDTH_PIC = 60;
    private static final int HIGTH_PIC = 60;
    private static final int HORIZONTAL_SPACE = 2;
    private static final int VERTICAL_SPACE = 2;

    private TextView mTVFriendName;
    private TextView mTVTime;
    TextView mTVContent;
    private TextView mTVLocation;
    private IconText mIVLoaction;
    private TextView mTVFriendPraised;
    private TextView mTVPriaiseNumberShow;
    private TextView mTVCommentNumberShow;
    private IconText mIVPraise;

    private ImageView mIVPraiseAndCommentDivision;
    private CircleView mCircleView;
    private GridView mPictureView;
    private GridViewPictureAdapter mPictureAdapter;
    private ListView mCommentsListView;
    private CommentListAdapter mCommentListAdapter;

    ExpressionSwitch mExpressionSwitch;
    private EmojiView mEmojiView;
    private LinearLayout mInputLayout;
    private LinearLayout mPraiseFriendNameLayout;
    private LinearLayout mCommentLayout;
    EditText mInputMessage;
    private IMMenu menu;
    IconText mBtnSendMessage;
    private IconText mExpression;
    private InputMethodManager mInputMethodManager;
    IconText mBtnDeleteDynamic;

    CommentOpreationAndShow commentOpreation;
    private final Map<String, String> notifySomeone = new HashMap<String, String>();
    /**
     * Maps the same display names to the full friend JIDs.
     */
    private final Map<String, String> notifyPeopleJid = new HashMap<String, String>(); 
    /**
     * True while the @ that opened the picker is still the last typed mention, so the first picked
     * name is appended without another @; onActivityResult sets it back to true at the end.
     */
    private boolean isWriteAt = true;
    
    PopUpMenu popUpMenu;
    PopUpMenu mCopyContentPopMenu;
    /**
     * Row index saved by deleteComment, so delCommentForResult can remove that row once the server
     * confirms the delete.
     */
    private int mDeletedCommentPosition;
    /**
     * Set while a comment menu opened by deleteComment is in use; the menu listeners and
     * delCommentForResult clear it.
     */
    public boolean mIsLongClick = false;

    /**
     * mStateItem is null when the local database has no copy of the state; SyncDynamicStateThread
     * and its runnables overwrite it and the lists below.
     */
    DynamicStateItem mStateItem;
    UserItem mUserItem;
    private CommentType mCommentType;
    List<CommentEntity> mCommentEntityList;
    List<PraiseEntity> mPraiseList;
    List<DynamicStatePic> mPictureList;
    
    /**
     * State id taken from the starting intent in parseIntent.
     */
    String mStateId;
    /**
     * Local part of the current user's JID, from StringUtils.parseName; it is compared with
     * publisher and comment uids.
     */
    private String mUserId;
    
    /**
     * The value "mode_one_topic" selects topic storage in the database calls and the picture
     * viewer.
     */
    private String Mode = null;
    /**
     * Set when the @ watcher opens the contact picker and cleared in onActivityResult, so only one
     * picker opens per @.
     */
    boolean isAlreadyInput = false; 
    /**
     * Mirrors mStateItem.getIsPraise() == 1; refreshPraiseImage recomputes it on each redraw.
     */
    private boolean isPraise = false;
    
    
    /**
     * Lists start empty rather than null. getDataFromDB and initPictureGridView may later swap
     * mPraiseList and mPictureList for the item's own lists, which the null checks elsewhere allow
     * for.
     */
    public DynamicStateDetailActivity(){
        super();
        this.mCommentType = CommentType.CommentState;
        this.mStateItem = new DynamicStateItem();
        this.mCommentEntityList = new CopyOnWriteArrayList<CommentEntity>();
        this.mPraiseList = new ArrayList<PraiseEntity>();
        this.mPictureList = new CopyOnWriteArrayList<DynamicStatePic>();
        commentOpreation = new CommentOpreationAndShow();
    }
    /**
     * Built during construction, so ActivityHandler binds to the Looper of the thread that creates
     * the activity.
     */
    final Handler mGetDynamicStateHandler = new ActivityHandler(this);
    private final OnLongClickListener mContentLongClickListener = new ContentLongClickListener(this);

    /**
     * Every view registered with setOnClickListener(this) arrives here and is told apart by its
     * id.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            // The avatar and the name both open the state list of this state's publisher.
            case R.id.dynamic_state_friend_header:
                if(mStateItem != null) {
                    Utils.startActivtyToDynamicStateList(mStateItem.getPublisherUId(), mStateItem.getPublisherNickname(), this);
                }
                break;
            case R.id.dynamic_state_friend_name:
                if(mStateItem != null) {
                    Utils.startActivtyToDynamicStateList(mStateItem.getPublisherUId(), mStateItem.getPublisherNickname(), this);
                }
                break;
            case R.id.delete_item_icon://删除动态单元
                // The list screen is marked for reload as soon as the delete menu opens, whether
                // or not the delete is then confirmed.
                DynamicStateListActivity.setFLagReload(true);
                deleteDyanmicItem();
                break;
            case R.id.dynamic_state_image_location:
                DynamicStateLocation location = mStateItem != null ? mStateItem.getLocation() : null;
                // The location screen opens only when latitude, longitude and address are all
                // present, because toLocationActivity parses the first two.
                if(location != null && location.getLat() != null && location.getLng() != null && location.getAddress() != null) {
                    toLocationActivity(location);
                }
                break;
            case R.id.dynamic_state_location:
                DynamicStateLocation location2 = mStateItem != null ? mStateItem.getLocation() : null;
                if(location2 != null && location2.getLat() != null && location2.getLng() != null && location2.getAddress() != null) {
                    toLocationActivity(location2);
                }
                break;
            case R.id.dynamic_state_praise:
                if(mStateItem == null) {
                    break;
                }
                // A non-zero getIsPraise means the user has already praised, so the tap cancels;
                // either task disables the tapped view while its request runs.
                if(mStateItem.getIsPraise() != 0) {// 取消赞
                    new AsyncCancelPrasise(this, v).execute();
                } else {
                    new AsyncPraisePrasise(this, v).execute();
                }
                break;
            case R.id.dynamic_state_comment:
                showInputEditText();
                // A plain comment: the hint is set back from any reply prompt, and the type is
                // reset even though showInputEditText already did so.
                mInputMessage.setHint("评论");
                mCommentType = CommentType.CommentState;
                break;
            // The back title icon returns the state id with RESULT_OK before finishing.
            case R.id.title_icon1: {
            	Intent data = new Intent();
                data.putExtra("com.mivaro.saas.snmessenger.intent.extra.DYNAMIC_STATE_ID", mStateId);
                setIntent(data);
                setResult(Activity.RESULT_OK,data);
                finish();
                break;
            }
            case R.id.dynamic_state_insert_face: {
                this.showOrHideEmojiView();
                break;
            }
            case R.id.dynamic_state_input_message: {
                this.mEmojiView.setVisibility(View.GONE);
                this.mExpression.setText(getString(R.string.ttf_expression));
                break;
            }
            case R.id.dynamic_state_send_message: {
                // Sending is refused once ActivityHandler has cleared dynamicIsExist. Otherwise
                // commentOpreation builds the entity, which is appended and shown at once; a null
                // entity shows a failure toast. In both cases the box, hint, emoji panel and
                // keyboard are reset.
                if(dynamicIsExist) {
                    String comment = mInputMessage.getText().toString();
                    CommentEntity newCommentEntity = null;
                    // ReplyComment is set only by replyComment, which first gives commentOpreation
                    // the target comment.
                    if(mCommentType == CommentType.CommentState) {
                        newCommentEntity = commentOpreation.commentDynamicState(comment, mStateItem, notifySomeone);
                    } else  {// 回复评论
                        newCommentEntity = commentOpreation.replyCommentProcess(comment, notifySomeone, mStateItem);
                    }
                    if(newCommentEntity != null) {
                        mCommentEntityList.add(newCommentEntity);
                        mCommentListAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(this, "评论失败~", Toast.LENGTH_SHORT).show();
                    }
                    mInputMessage.setText("");
                    mInputMessage.setHint("评论");
                    mEmojiView.setVisibility(View.GONE);
                    mInputMethodManager.hideSoftInputFromWindow(mInputMessage.getWindowToken(), 0);
                }else {
                    Toast.makeText(this, "该条动态已经被删除,不能进行评论~", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }
    
    /**
     * Both extras may be absent, leaving mStateId or Mode null.
     */
    private void parseIntent(){
        Intent data = getIntent();         
        this.mStateId = data.getStringExtra("com.mivaro.saas.snmessenger.intent.extra.DYNAMIC_ID");
        this.Mode =  data.getStringExtra("com.mivaro.saas.snmessenger.intent.extra.MSG_MODE");
    }
    
    /**
     * Loads the current user, the stored state item with its praises and pictures, and all stored
     * comments. mUserItem and mUserId must be set here before initWidiget or initData compare ids.
     * Comments load even when no item is stored, and the list is refilled in place under its lock.
     */
    private void getDataFromDB() {
    	boolean isTopic = TextUtils.equals(Mode, "mode_one_topic");
        this.mUserItem = OperationUser.getOperationUserInstance(getApplicationContext()).getCurrentUserSetting();
        mUserId = StringUtils.parseName(this.mUserItem.getJid());
        // Returns null when the state is not stored locally; SyncDynamicStateThread then supplies
        // it.
        this.mStateItem = OperationDynamicState.getInstance(getApplicationContext()).getDynamicStateItemByDid(mStateId,isTopic);
        if (this.mStateItem != null) {
            this.mPraiseList = this.mStateItem.getPraises();
            List<DynamicStatePic> pictures = OperationDynamicState.getInstance(getApplicationContext()).getPhotos(mStateId,isTopic);
            this.mStateItem.setPictures(pictures);
        }
        List<CommentEntity> comments = OperationDynamicState.getInstance(getApplicationContext()).getAllComments(mStateId);
        synchronized(mCommentEntityList) {
            this.mCommentEntityList.clear();
            if (comments != null) {
                for(CommentEntity comment:comments) {
                    this.mCommentEntityList.add(comment);
                }
            }
        }
    }
    
    /**
     * Hides the second and third title icons; only the first, the back arrow, is used.
     */
    private void initTitle(){
        final IconText closeBtn2 = (IconText) this.findViewById(R.id.title_icon3);
        closeBtn2.setVisibility(View.GONE);
        final IconText closeBtn = (IconText) this.findViewById(R.id.title_icon2);
        closeBtn.setVisibility(View.GONE);
    }
    
    /**
     * Looks up every view, wires the listeners and sets the initial visibility. It reads
     * mStateItem and mUserId, so it must run after getDataFromDB. The two pop-up menus are built
     * last because they anchor to views found above.
     */
    private void initWidiget() {
        if (this.mStateItem != null) {
            this.isPraise = (this.mStateItem.getIsPraise()==1);   
        }
        this.mTVFriendName = (TextView)this.findViewById(R.id.dynamic_state_friend_name);
        this.mTVFriendName.setOnClickListener(this);
        this.mTVTime = (TextView)this.findViewById(R.id.dynamic_state_time);
        this.mTVContent = (TextView) this.findViewById(R.id.dynamic_state_content);
        // LinkMovementMethod lets link spans in the content respond to taps; the long-press
        // listener below opens the copy menu.
        this.mTVContent.setMovementMethod(LinkMovementMethod.getInstance());
        this.mTVContent.setClickable(true);
        this.mTVContent.setOnLongClickListener(mContentLongClickListener);
        this.mTVLocation = (TextView)this.findViewById(R.id.dynamic_state_location);
        this.mTVLocation.setOnClickListener(this);
        this.mIVLoaction = (IconText)this.findViewById(R.id.dynamic_state_image_location);
        this.mIVLoaction.setOnClickListener(this);
        this.mTVFriendPraised = (TextView)this.findViewById(R.id.dynamic_state_friends_who_like);
        this.mTVFriendPraised.setClickable(true);
        this.mTVFriendPraised.setMovementMethod(LinkMovementMethod.getInstance());
        this.mTVPriaiseNumberShow = (TextView)this.findViewById(R.id.dynamic_state_praise_show);
        this.mTVCommentNumberShow= (TextView)this.findViewById(R.id.dynamic_state_comment_number);
        this.mIVPraise = (IconText) this.findViewById(R.id.dynamic_state_praise);
        this.mIVPraise.setOnClickListener(this);
        final IconText commentBtn = (IconText) this.findViewById(R.id.dynamic_state_comment);
        commentBtn.setOnClickListener(this);
        this.mIVPraiseAndCommentDivision = (ImageView)this.findViewById(R.id.dynamic_state_comment_praise_division);
        //头像
        this.mCircleView = (CircleView)this.findViewById(R.id.dynamic_state_friend_header);
        this.mCircleView.setOnClickListener(this);
        //title
        final IconText closeBtn = (IconText) this.findViewById(R.id.title_icon1);
        final TextView titleText = (TextView)this.findViewById(R.id.title_text);
        titleText.setText("详情");
        closeBtn.setText(R.string.ttf_arrows1_left);
        closeBtn.setTextColor(getResources().getColor(R.drawable.icon_color));
        closeBtn.setOnClickListener(this);
        this.mBtnDeleteDynamic = (IconText) this.findViewById(R.id.delete_item_icon);//更多操作
        this.mBtnDeleteDynamic.setOnClickListener(this);
        // The delete icon is hidden unless the current user published the state; initData repeats
        // this check on each redraw.
        if(this.mStateItem == null || !this.mUserId.equals(this.mStateItem.getPublisherUId())) {
            this.mBtnDeleteDynamic.setVisibility(View.INVISIBLE);
        }
        //图片区
        this.mPictureView = (GridView) this.findViewById(R.id.dynamic_state_picture_list);
        //表情区
        mEmojiView = (EmojiView) this.findViewById(R.id.expression_layout);
        mEmojiView.setCallback(new EmojiCallback(this));
        mEmojiView.init();
        this.mExpression = (IconText) this.findViewById(R.id.dynamic_state_insert_face);
        this.mExpression.setOnClickListener(this);
        //评论，点赞区
        this.mInputLayout = (LinearLayout) this.findViewById(R.id.dynamic_state_input_layout);
        this.mCommentLayout = (LinearLayout) this.findViewById(R.id.dynamic_state_comment_and_praise_layout);
        this.mPraiseFriendNameLayout = (LinearLayout)this.findViewById(R.id.dynamic_state_praise_friend_name_layout);
        // Without stored praises, the praise and comment areas start hidden; initData shows the
        // comment area again when comments or praises exist.
        if(this.mStateItem == null || this.mStateItem.getPraises() == null || this.mStateItem.getPraises().isEmpty()) {
            this.mCommentLayout.setVisibility(View.GONE);
            this.mPraiseFriendNameLayout.setVisibility(View.GONE);
        }
        // 文本输入框
        this.mInputMessage = (EditText) this.findViewById(R.id.dynamic_state_input_message);
        this.mInputMessage.setOnClickListener(this);
        this.mInputMessage.setHint("评论");
        mInputMessage.addTextChangedListener(new CommentTextWatcher(this));
        this.mBtnSendMessage = (IconText) this.findViewById(R.id.dynamic_state_send_message);
        // Send starts disabled; CommentTextWatcher enables it once the box holds text.
        this.mBtnSendMessage.setEnabled(false);
        this.mBtnSendMessage.setOnClickListener(this);
        this.mInputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        this.mExpressionSwitch = new ExpressionSwitch();
        this.mCommentsListView = (ListView) this.findViewById(R.id.dynamic_state_comments_list);
        // The adapter gets mCommentEntityList, which the add and remove paths change before
        // calling notifyDataSetChanged.
        this.mCommentListAdapter = new CommentListAdapter(this,mCommentEntityList);
        this.mCommentsListView.setAdapter(mCommentListAdapter);
        this.mCommentsListView.setOnItemLongClickListener(new ItemLongClickListener(this));
        popUpMenu = new PopUpMenu(this, 2, this.mTVFriendName);
        mCopyContentPopMenu = new PopUpMenu(this, 2,this.mTVContent);
    }


    /**
     * super runs first and may finish the activity; the emoji panel and keyboard are hidden
     * afterwards.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.mEmojiView.setVisibility(View.GONE);
        this.mInputMethodManager.hideSoftInputFromWindow(mInputMessage.getWindowToken(), 0);
    }

    /**
     * The order matters: the layout must exist before views are found, the intent is read before
     * the database load, and the data is loaded before the widgets read it. The sync thread starts
     * only after the views it updates exist. setWidigetData then shows the stored copy while the
     * fetch runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_state_new_detail);
        this.parseIntent();
        this.getDataFromDB();
        this.initTitle();
        this.initWidiget();
        this.initPictureGridView();
        this.syncDynamicState();
        this.setWidigetData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
 
    /**
     * Completes the publisher id to a JID and sets the locally cached avatar at that path on the
     * circle view.
     */
    private void refreshPhotoIcon() {
        if (mStateItem != null && this.mStateItem.getPublisherUId() != null) {
            String jid = Utils.completeJid(mStateItem.getPublisherUId());
            String path = DynamicStateUtils.getLocalPhotoPath(jid);
            DynamicStateUtils.setPhotoIcon(mCircleView, path);
        }
    }
    
    /**
     * Uses the pictures attached in getDataFromDB. With no stored item it returns early and leaves
     * mPictureAdapter unset until message 2 calls refreshPictureGridView. Any exception is logged,
     * not thrown.
     */
    private void initPictureGridView() {
        try {
            if (mStateItem == null) {
                return;
            }
            mPictureList = this.mStateItem.getPictures();
            setPictureGridViewLayout(mPictureList);
            mPictureAdapter = new GridViewPictureAdapter(this,mPictureList,this.mUserItem.getJid(), mStateId);
            this.mPictureView.setAdapter(mPictureAdapter);
        }catch(Exception e) {
            if (LogX.isLoggable()) {
                LogX.e(TAG, e.toString());
            }
        }
    }

    /**
     * Sizes the grid to its picture count: up to 3 in one row, 4 as a 2 by 2 block, 5 or 6 as two
     * rows of 3, and more as three rows of 3. For example, where dip2px(60) returns 120, two
     * pictures give a width of 2*120 + 1*2 = 242 and a height of 120 + 2*2 = 124.
     */
    private void setPictureGridViewLayout(List<DynamicStatePic> picList) {
        this.mPictureView.setNumColumns(3);
        if (picList == null || picList.size() == 0) {
            this.mPictureView.setVisibility(View.GONE);
        } else {
            // The click listener is rebuilt on each layout so it captures the list passed in.
            this.mPictureView.setOnItemClickListener( new ClickStatePic(this, picList, mStateItem.getPublisherUId()));
            this.mPictureView.setVisibility(View.VISIBLE);
            LayoutParams params = null;
            if (picList.size() <= 3) {
                this.mPictureView.setNumColumns(picList.size());
                int width = picList.size() * DensityUtils.dip2px(WIDTH_PIC) + (picList.size() - 1) * HORIZONTAL_SPACE;
                params = new LayoutParams(width, DensityUtils.dip2px(HIGTH_PIC) + VERTICAL_SPACE *2);
            } else if (picList.size() > 3 && picList.size() <= 6) {
                // Four pictures use two columns so they form a square; the width adds three gaps
                // for the two columns.
                if (picList.size() == 4) {
                    this.mPictureView.setNumColumns(2);
                    int width = DensityUtils.dip2px(WIDTH_PIC) * 2 + HORIZONTAL_SPACE * 3;
                    params = new LayoutParams(width, DensityUtils.dip2px(HIGTH_PIC) * 2 + VERTICAL_SPACE* 3);
                } else {
                    int width = DensityUtils.dip2px(WIDTH_PIC) * 3 + HORIZONTAL_SPACE * 4;
                    params = new LayoutParams(width, DensityUtils.dip2px(HIGTH_PIC) * 2 + VERTICAL_SPACE* 3);
                }
            } else {
                // Seven or more pictures get a fixed block of three columns and three rows.
                int width = DensityUtils.dip2px(WIDTH_PIC) * 3 + HORIZONTAL_SPACE * 4;
                params = new LayoutParams(width, DensityUtils.dip2px(HIGTH_PIC) *3 + VERTICAL_SPACE* 4);
            }
            this.mPictureView.setLayoutParams(params);
        }
    }
    
    /**
     * Copies the state item into the text views and refreshes the avatar, the praise and comment
     * displays, and the delete icon. It reads mStateItem without a null check, so callers must
     * ensure it is set, as setWidigetData does.
     */
    private void initData(){
        this.refreshPhotoIcon();
        this.mTVFriendName.setText(this.mStateItem.getPublisherNickname());
        if(this.mStateItem.getLocation() != null && this.mStateItem.getLocation().getAddress() != null) {
            this.mTVLocation.setText(this.mStateItem.getLocation().getAddress());
        } else{
            this.mTVLocation.setText("");
            this.mIVLoaction.setVisibility(View.INVISIBLE);
        }
        this.mTVTime.setText((Utils.formatDateString(this.mStateItem.getCreateTime())));
        this.setContentText();
        this.refreshPraiseFriendName();
        this.refreshPraiseNumber();
        this.refreshPraiseImage();
        this.refreshCommentNumber();
        this.refrshCommentAndPraiseDivision();
        // The comment area shows when there is at least one comment or one praise.
        if((mCommentEntityList != null && !mCommentEntityList.isEmpty()) || (mPraiseList != null && !mPraiseList.isEmpty())) {
            mCommentLayout.setVisibility(View.VISIBLE);
        } else {
            mCommentLayout.setVisibility(View.GONE);
        }
        if(this.mStateItem != null && this.mUserId.equals(this.mStateItem.getPublisherUId())) {
            this.mBtnDeleteDynamic.setVisibility(View.VISIBLE);
        } else {
            this.mBtnDeleteDynamic.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The divider between praises and comments appears only when both lists have entries.
     */
    private void refrshCommentAndPraiseDivision() {
        if(mCommentEntityList == null || mCommentEntityList.isEmpty() || mPraiseList == null || mPraiseList.isEmpty()) {
            this.mIVPraiseAndCommentDivision.setVisibility(View.GONE);
        } else {
            this.mIVPraiseAndCommentDivision.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A praised state colours the icon orange-red; otherwise it is mid gray.
     */
    private void refreshPraiseImage() {
        this.isPraise = (this.mStateItem.getIsPraise()==1);
        if(isPraise) {
            this.mIVPraise.setTextColor(getResources().getColor(R.color.orange_red));
        }else {
            this.mIVPraise.setTextColor(getResources().getColor(R.color.mid_gray));
        }
    }

    /**
     * The count comes from the item, not from mPraiseList's size; the praise and cancel methods
     * move it by one.
     */
    private void refreshPraiseNumber() {
        int numberOfPraise = this.mStateItem.getNumberOfPraises();
        this.mTVPriaiseNumberShow.setText(String.valueOf(numberOfPraise));
    }

    /**
     * An empty list shows no number instead of 0.
     */
    private void refreshCommentNumber() {
        if(mCommentEntityList == null || mCommentEntityList.isEmpty()) {
            this.mTVCommentNumberShow.setText("");
        } else {
            int commentNumber = this.mCommentEntityList.size();
            this.mTVCommentNumberShow.setText( String.valueOf(commentNumber));
        }
    }

    /**
     * PraiseSpannableString builds the praiser text from the list and the item count. The layout
     * hides whenever the list is null or empty, whatever the count is.
     */
    private void refreshPraiseFriendName() {
        PraiseSpannableString praiseSpan = new PraiseSpannableString(this,this.mPraiseList);
        int numberOfPraise = this.mStateItem.getNumberOfPraises();
        CharSequence praiseFriendString = praiseSpan.getPraiseStringSpan(numberOfPraise);
        this.mTVFriendPraised.setText(praiseFriendString);
        if(this.mPraiseList == null || this.mPraiseList.isEmpty()) {
            this.mPraiseFriendNameLayout.setVisibility(View.GONE);
        } else {
            this.mPraiseFriendNameLayout.setVisibility(View.VISIBLE);
        }
    }
    
    
    /**
     * The text goes through AtSpannableString first, then through ExpressionSwitch.replace, the
     * same conversion EmojiCallback applies to typed emoji.
     */
    private void setContentText() {
        AtSpannableString atSpan = new AtSpannableString(this,this.mStateItem.getContent());
        SpannableString charingS = atSpan.getAtStringSpan();
        this.mTVContent.setText(mExpressionSwitch.replace(charingS));
    }
    
    /**
     * Remembers the row for delCommentForResult, opens the matching comment menu, and sets
     * long-click mode, which the menu listeners clear.
     */
    public void deleteComment(int position) {
        this.mDeletedCommentPosition = position;
        toDelCommentActivity(position);
        mIsLongClick = true;
    }

    /**
     * Starts a reply to the given comment unless a comment menu is showing, so a tap while the
     * menu is open does not also begin a reply. The target goes to commentOpreation, and the hint
     * reads the reply prompt plus the name and a colon.
     */
    public void replyComment(String sourceUid, String sourceName, String commentId) {
        if(menu == null) {
            commentOpreation.replyComment(sourceUid, sourceName, commentId);
            showInputEditText();
            this.mInputMessage.setHint("回复" + sourceName + ":");
            // The type is set after showInputEditText, which resets it to CommentState; swapping
            // the two would send replies as plain comments.
            mCommentType = CommentType.ReplyComment;
        } else {
            if (!menu.getPoupWindow().isShowing()) {
                commentOpreation.replyComment(sourceUid, sourceName, commentId);
                showInputEditText();
                this.mInputMessage.setHint("回复" + sourceName + ":");
                mCommentType = CommentType.ReplyComment;
            }
        }
    }

    /**
     * Chooses the menu by the row's delete flag: 1 gives copy and cancel, and any other value
     * gives copy, a red delete and cancel. position must be a valid index into mCommentEntityList.
     */
    private void toDelCommentActivity(int position) {
        CommentEntity commentEntity = mCommentEntityList.get(position);
        String commentId = commentEntity.getCommentId();
        String content = commentEntity.getContent();
        if(mCommentEntityList.get(position).getDeleteFlag() == 1) {
            menu = new IMMenu(this, 2);
            menu.setText(new int[] {R.string.copy_comment_content, R.string.cancle});
            menu.setTextColor(new int[] {Color.WHITE, Color.WHITE});
            menu.setOnClickListener(new CopyCommentMenuListener(this,content));
            menu.show();
        }else {
            menu = new IMMenu(this, 3);
            menu.setText(new int[] {R.string.copy_comment_content, R.string.delete_comment_from_list, R.string.cancle});
            menu.setTextColor(new int[] {Color.WHITE, getResources().getColor(R.color.red), Color.WHITE});
            menu.setOnClickListener(new CommentMenuListener(this, content,commentId));
            menu.show();
        }
    }
    
    private void toLocationActivity(DynamicStateLocation location) {
        Intent intent = new Intent();
        intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.LOCATION_TYPE", 2);
        // The decimal point is removed and the digits are parsed as a long, so a latitude of
        // "31.23" is sent as 3123. Text that is still not a number afterwards makes Long.parseLong
        // throw NumberFormatException.
        intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.LOCATION_LAT ", Long.parseLong(location.getLat().replace(".", "")));
        intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.LOCATION_LON", Long.parseLong(location.getLng().replace(".", "")));
        intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.LOCATION_INFO ", location.getAddress());
        intent.setClass(this, LocationActivity.class);
        this.startActivity(intent);
    }

    /**
     * 删除评论后更新列表及界面
     */
    final void delCommentForResult(int request) {
        // -1 means the server deleted the comment: the saved row is removed only if it still
        // exists. For example, position 3 is skipped when just 3 rows remain. Both branches redraw
        // and leave long-click mode.
        if(-1 == request) {
            if(this.mCommentEntityList != null) {
                synchronized(mCommentEntityList) {
                    if(this.mCommentEntityList.size() > mDeletedCommentPosition) {
                        mCommentEntityList.remove(mDeletedCommentPosition);
                    }
                }
            }
            setWidigetData();
            mIsLongClick = false;
        } else {
            setWidigetData();
            mIsLongClick = false;
        }
    }

    /**
     * Finishes the screen when the request is -1 and does nothing otherwise.
     */
    private void delDynamicsateForResult(int request) {
        if(-1 == request) {
            DynamicStateDetailActivity.this.finish();
        }
    }

    final void setWidigetData(){
        // Redraws everything from mStateItem and refreshes the comment list, and is skipped while
        // the item is null. Any exception is logged instead of thrown out of the handler message.
        try {
            if (this.mStateItem != null) {
                initData();
                if(mCommentEntityList != null) {
                    mCommentListAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            if (LogX.isLoggable()) {
                LogX.e(TAG, e.toString());
            }
        }
    }
    
    /**
     * 刷新图片区
     */
    final void refreshPictureGridView() {
        // Runs for message 2. It builds a new adapter rather than only notifying, since the sync
        // thread may have replaced mPictureList with a new list object.
        this.setPictureGridViewLayout(this.mPictureList);
        this.mPictureAdapter = new GridViewPictureAdapter(this,this.mPictureList,this.mUserItem.getJid(),this.mStateId);
        this.mPictureView.setAdapter(mPictureAdapter);
        this.mPictureAdapter.notifyDataSetChanged();
    }

    /**
     * Cleared by ActivityHandler on message 10002, after which onClick refuses to send comments.
     */
    boolean dynamicIsExist = true;
    /**
     * 同步服务器上的朋友圈
     */
    private void syncDynamicState() {
        // Each call starts a new thread; onCreate calls this once.
        new SyncDynamicStateThread(this).start();
    }

    /**
     * 获取图片原图地址列表
     */
    private ArrayList<String> getImageIdFromItem(List<DynamicStatePic> list){
        // Each picture's original URL is collected in list order, so an index here matches a grid
        // position.
        ArrayList<String> imageList = new ArrayList<String>();
        for (int i=0; i<list.size(); i++) {
            imageList.add(list.get(i).getOriginalUrl());
        }
        return imageList;
    }
    
    final void startPicViewActivity(List<DynamicStatePic> list, int position, String friendJid) {
    	// The viewer gets every original URL, the tapped position, the topic flag and the state
    	// id, and is started with FLAG_ACTIVITY_NEW_TASK.
    	boolean isTopic = TextUtils.equals(Mode, "mode_one_topic");
        ArrayList<String> imageList = getImageIdFromItem(list);
        Intent it = new Intent();
        it.setClass(this, DynamicStatePicShowAcitivity.class);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.putStringArrayListExtra("com.mivaro.saas.snmessenger.intent.extra.PIC_URIS", imageList);
        it.putExtra("com.mivaro.saas.extra.JID", UserUtils.currentUserJID());
        it.putExtra("com.mivaro.saas.snmessenger.intent.extra.POSITION", position);
        it.putExtra("com.mivaro.saas.snmessenger.intent.extra.IS_TOPIC", isTopic);
        it.putExtra("com.mivaro.saas.snmessenger.intent.extra.STATE_ID", mStateId);
        this.startActivity(it);
    }

    public void deleteDyanmicItem(){
        // Like the copy menu, this one is initialised and shown before its entries are set. The
        // delete and cancel listeners are rebuilt on each open with the current user's JID.
        popUpMenu.initPopMenu();
        popUpMenu.showMenu();
        popUpMenu.getMenu4().setText(R.string.delete_dynamicstate);
        popUpMenu.getMenu4().setTextColor(getResources().getColor(R.color.red));
        popUpMenu.getMenu5().setText(R.string.cancle);
        final String jid = UserUtils.currentUserJID();
        popUpMenu.getMenu4().setOnClickListener(new DeleteDynamicClickListener(this, jid));
        popUpMenu.getMenu5().setOnClickListener(new CancelDeleteClickListener(this));
    }
    
    /**
     * The emoji icon toggles the panel depending on whether it is currently visible.
     */
    private void showOrHideEmojiView(){
        if(this.mEmojiView.getVisibility() != View.VISIBLE) {
            showEmojiView();
        } else {
            hideEmojiView();
        }
    }

    /**
     * Shows the panel, focuses the box and hides the soft keyboard, so only one input method is on
     * screen; the icon changes to a keyboard glyph.
     */
    private void showEmojiView() {
        mEmojiView.setVisibility(View.VISIBLE);
        mEmojiView.setEmojiView(EmojiImageAdapter.EmojiTypes.CLOUD);
        mInputMessage.setVisibility(View.VISIBLE);
        mInputMessage.requestFocus();
        mExpression.setText(getString(R.string.ttf_keyboard));
        mInputMethodManager.hideSoftInputFromWindow(
                mInputMessage.getWindowToken(), 0);
    }
    
    /**
     * toggleSoftInput switches the keyboard's state rather than forcing it open.
     */
    private void hideEmojiView() {
        mEmojiView.setVisibility(View.GONE);
        mExpression.setText(R.string.ttf_expression);
        mInputMethodManager.toggleSoftInput(0,
              InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Resets the type to CommentState; replyComment sets ReplyComment after calling this.
     */
    private void showInputEditText() {
        this.mCommentType = CommentType.CommentState;
        mInputMethodManager.showSoftInputFromInputMethod(mInputLayout.getWindowToken(), 0);
        if(mEmojiView.getVisibility() == View.VISIBLE) {
            mEmojiView.setVisibility(View.GONE);
        }
        this.mInputMessage.requestFocus();
    }

    /**
     * 点赞通信
     */
    final void praiseDynamicState() {
        // Runs on the AsyncPraisePrasise worker thread. After the server accepts, the new praise
        // goes to the front of mPraiseList. Only if the database insert succeeds are the flag, the
        // count (for example 4 becomes 5), and the stored count and flag updated.
        PraiseDynamicState.PraiseResult  praiseResult = 
                new PraiseDynamicState(mStateId, mUserItem.getJid(),mUserItem.getNickName(),
                        this.mStateItem.getPublisherUId(),this.mStateItem.getPublisherNickname()).praise();
        if(praiseResult != null && praiseResult.isSuccess) {
            String praiseID = praiseResult.getPraiseId();
            PraiseEntity praise = new PraiseEntity(praiseID, mUserId, mUserItem.getNickName());
            mPraiseList.add(0, praise);
            boolean isSuccess = OperationDynamicState.getInstance(getApplicationContext())
                    .addPraise(praise, mStateId);
            if(isSuccess) {
                this.mStateItem.setIsPraise(1);
                int praiseNum = this.mStateItem.getNumberOfPraises();
                praiseNum = praiseNum + 1;
                this.mStateItem.setNumberOfPraises(praiseNum);
                this.mStateItem.setPraises(this.mPraiseList);
                OperationDynamicState.getInstance(getApplicationContext())
                                        .updateDynamicStateItemPraiseNumber(mStateId, mStateItem.getNumberOfPraises());
                OperationDynamicState.getInstance(getApplicationContext())
                                        .updateDynamicStateItemIsPraiseFlag(mStateId, 1);
            }
        } else {
            if(!SnApp.getApplication().isLoginOK()){
                // Called from doInBackground: the toast is shown through the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DynamicStateDetailActivity.this, getResources().getString(R.string.login_fail), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * 取消赞
     */
    final void cancelPraiseDynamicState() {
        // Runs on the AsyncCancelPrasise worker thread. After the server confirms, it removes the
        // first praise whose uid has mUserId as its local part, from both the database and the
        // list. It then clears the flag and lowers the count by one (for example 5 becomes 4),
        // even when no matching praise was found. Exceptions are logged.
        try {
            Boolean result = new CancelPraiseDynamicState(mStateId,mUserItem.getJid()).cancelPraise();
            if(result) {
                for (int i = 0; i < mPraiseList.size(); i++) {
                    String jid = mPraiseList.get(i).getPraiseUid();
                    // Praise uids may be full JIDs, so the comparison uses their local part, the
                    // same form as mUserId.
                    if (mUserId.equals(StringUtils.parseName(jid))) {
                        OperationDynamicState.getInstance(getApplicationContext()).deletePraiseByUID(mStateId, jid);
                        mPraiseList.remove(i);
                        // Stopping here keeps the loop from going on over a list that was just
                        // shortened.
                        break;
                    }
                }
                this.mStateItem.setIsPraise(0);
                int praiseNum = this.mStateItem.getNumberOfPraises();
                this.mStateItem.setNumberOfPraises(praiseNum - 1);
                this.mStateItem.setPraises(this.mPraiseList);
                OperationDynamicState.getInstance(getApplicationContext()).updateDynamicStateItemPraiseNumber(mStateId, mStateItem.getNumberOfPraises());
                OperationDynamicState.getInstance(getApplicationContext())
                                        .updateDynamicStateItemIsPraiseFlag(mStateId, 0);
            } else {
                if(!SnApp.getApplication().isLoginOK()){
                    // Called from doInBackground: the toast is shown through the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(DynamicStateDetailActivity.this, getResources().getString(R.string.login_fail), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        } catch(Exception e) {
            if (LogX.isLoggable()) {
                LogX.e(TAG,e.toString());
            }
        }
    }

    /**
     * 动态发布者或评论者本人可以删除该评论
     */
    final boolean checkCanCommentBeDeleted(CommentEntity comment) {
        // True for the state's publisher or for the owner of getReplyCmtUid; mStateItem must be
        // non-null.
        String publisherUid = this.mStateItem.getPublisherUId();
        String replyUid = comment.getReplyCmtUid();
        return mUserId.equals(publisherUid) || mUserId.equals(replyUid);
    }
    
    /**
     * Stores the state only for a friend or for the current user; an id without @ is first
     * completed to a JID with Utils.completeJid. Comments are written one by one, then the comment
     * count is set to the list size, then the item and each praise are written. The comment list
     * is locked while it is read.
     */
    final void addDynamicStateToDb(String fJid){
        if(!fJid.contains("@")) {
            fJid = Utils.completeJid(fJid);
        }
        boolean isFriend = FriendUtils.isAlreadyFriend(fJid);
        boolean isMySelf = mUserItem.getJid().equals(fJid);
        if(isFriend || isMySelf) {
            if (this.mCommentEntityList != null) {
                synchronized(this.mCommentEntityList) {
                    int commentNumber = this.mCommentEntityList.size();
                    for(int i = 0; i < commentNumber; i++) {
                        OperationDynamicState.getInstance(getApplicationContext()).addComment(this.mCommentEntityList.get(i));
                    }
                    OperationDynamicState.getInstance(getApplicationContext()).updateDynamicStateItemCommentNumber(mStateId, commentNumber);
                }
            }
            OperationDynamicState.getInstance(getApplicationContext()).addDynamicStateItem(this.mStateItem,false);
            if (this.mPraiseList != null) {
                for(int i = 0; i < this.mPraiseList.size(); i++) {
                    OperationDynamicState.getInstance(getApplicationContext()).addPraise(this.mPraiseList.get(i), mStateId);
                }
            }
        } 
    }
    
    /**
     * Applies the same friend-or-self rule as addDynamicStateToDb to one picture.
     * SyncDynamicStateThread passes ranks from 1, and the mode selects topic storage.
     */
    final void addDynamicStatePicturesToDb(String fJid, String did, DynamicStatePic bitmap, int rank){
        if(!fJid.contains("@")) {
            fJid = Utils.completeJid(fJid);
        }
        boolean isFriend = FriendUtils.isAlreadyFriend(fJid);
        boolean isMySelf = this.mUserItem.getJid().equals(fJid);
        boolean isTopic = TextUtils.equals(Mode, "mode_one_topic");
        if (isFriend ||isMySelf){
            OperationDynamicState.getInstance(getApplicationContext()).addDynamicStateItemsPhoto(did, bitmap, rank, isTopic);
        }   
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 10002 && resultCode == 3){
            List<FriendItem> selectList = SelectContactsActivity.popListFriend();
            for(int i = 0; i < selectList.size(); i++) {
                FriendItem fi = selectList.get(i);
                String name = fi.getfDisplayName();
                if(name.equals("")) {
                    name = fi.getRemark();
                }
                String atName = "{{@" + StringUtils.parseName(fi.getFriendJID()) + "|" + name +"}}";
                notifySomeone.put(name, atName);
                notifyPeopleJid.put(name, fi.getFriendJID());
                    final String text = mInputMessage.getText().toString();
                if(!this.isWriteAt) {
                    mInputMessage.setText(text + "@" + name + " ");
                } else {
                    this.isWriteAt = false;
                    mInputMessage.setText(text + name + " ");
                }
            }
        }
        // This runs for every result: the cursor moves to the end and both flags reset, so the
        // next @ can open the picker again.
        Editable etext = mInputMessage.getText();
        Selection.setSelection(etext, etext.length());
        this.isAlreadyInput = false;
        isWriteAt = true;
    }
    
}
