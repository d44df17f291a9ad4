/*
 * Composes and posts a friend-circle status made of text with @-mentions and #topic# tags,
 * pictures and an optional location. Typing "@" or "#" at the end of the text, or tapping the
 * matching buttons, opens picker activities; onActivityResult appends the chosen names to the text
 * and records, for each name, the {{...}} markup that will replace it. On send, sendDynamicState
 * checks login and content and asks SendDynamicStateTimer whether to go on. UploadPicStateThread
 * then uploads the pictures in the background, and its callback rewrites the mentions and topics
 * into markup and builds and sends the request. A background RequestAtSystem fills atSystemMap,
 * which the contact picker and the mention rewriting use.
 */
package com.mivaro.snmessenger.friendcircle.ui.sendstate;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.Process;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.mivaro.imengine.util.StringUtils;
import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SNBaseActivity;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.contactslettersearch.ContactsEntity;
import com.mivaro.snmessenger.contacts.SelectContactsActivity;
import com.mivaro.snmessenger.database.operation.OperationDynamicState;
import com.mivaro.snmessenger.friendcircle.Utils;
import com.mivaro.snmessenger.friendcircle.request.SendStateDynamicHandler;
import com.mivaro.snmessenger.friendcircle.request.topic.TopicBean;
import com.mivaro.snmessenger.friendcircle.ui.DynamicStateUtils;
import com.mivaro.snmessenger.friendcircle.ui.OnListenerKeyBoardChange;
import com.mivaro.snmessenger.friendcircle.ui.OnListenerKeyBoardChange.OnResizeListener;
import com.mivaro.snmessenger.friendcircle.ui.stateshow.DynamicStateItem;
import com.mivaro.snmessenger.friendcircle.ui.stateshow.DynamicStateLocation;
import com.mivaro.snmessenger.friendcircle.ui.stateshow.DynamicStatePic;
import com.mivaro.snmessenger.friendcircle.ui.topicsearch.TopicMainActivity;
import com.mivaro.snmessenger.friends.Location;
import com.mivaro.snmessenger.http.RequestAtSystemsList;
import com.mivaro.snmessenger.http.SendDynamicStateRequest;
import com.mivaro.snmessenger.model.FriendItem;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.obj.Topic;
import com.mivaro.snmessenger.picture.browser.Image;
import com.mivaro.snmessenger.picture.browser.MediaSelectItem;
import com.mivaro.snmessenger.selfInfor.SelfInfoActivity;
import com.mivaro.snmessenger.session.EmojiImageAdapter.EmojiTypes;
import com.mivaro.snmessenger.session.EmojiView;
import com.mivaro.snmessenger.session.EmojiView.Callback;
import com.mivaro.snmessenger.session.ExpressionSwitch;
import com.mivaro.snmessenger.session.PicUtil;
import com.mivaro.snmessenger.session.PicturePreview;
import com.mivaro.snmessenger.session.SessionTools;
import com.mivaro.snmessenger.tools.DynamicPhotoShow;
import com.mivaro.snmessenger.tools.IconText;
import com.mivaro.snmessenger.tools.RecentPhotos;
import com.mivaro.snmessenger.util.FileUtil;
import com.mivaro.snmessenger.util.ImageSendRecv.ProcessingCallback;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.SnCloudDiskUtil2;
import com.mivaro.snmessenger.util.UserUtils;
import com.mivaro.snmessenger.widget.IMProgressDialog;
import com.mivaro.snmessenger.widget.PopUpMenu;

import java.io.File;
import java.lang.ref.WeakReference;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every view click, including the popup menu items and the recent-photo thumbnails, goes through
 * onClick and is told apart by view id; grid taps go through onItemClick.
 */
@SuppressLint("HandlerLeak")
public class DynamicStateSendActivity extends SNBaseActivity implements
		OnClickListener, OnTouchListener ,OnItemClickListener{

	/**
	 * View id given to each recent-photo thumbnail in showPoup, so that onClick can tell these
	 * thumbnails apart from the layout ids in its switch.
	 */
	private final static int LATER_DYNAMIC_PHOTOS = 0x39c04;
	/**
	 * Request code for PicturePreview; a RESULT_OK from it replaces the whole picture list.
	 */
	public static final int IMAGE_PREVIEW = 0x3e9;
	/**
	 * Set when the camera is launched from menu1 and read by toCaptureImage once the capture
	 * result arrives.
	 */
	private File mCurrentPhotoFile;
	/**
	 * Latitude and longitude sent with the status; they are reset to 0 when the user turns the
	 * location off.
	 */
	double mLat;
	double mLng;
	EditText mInputMessage;
	private ImageView mInsertTopic;
	private ImageView mNotifySample;
	private LinearLayout mShowLocation;
	private TextView mLocationInfo;
	private GridView mGridView;
	private DynamicStateSendPicAdapter mPicAdapter;
	/**
	 * Local paths of the attached pictures, in grid order. The same list instance is handed to the
	 * adapter and to UploadPicStateThread, so every change must be followed by
	 * notifyDataSetChanged to show in the grid.
	 */
	private ArrayList<String> mPicUriList = new ArrayList<String>();
	private PopUpMenu mPopUpMenu;
	private IconText mCancle;
	private IconText mSendState;
	private final Map<String, String> mNotifySomeone = new HashMap<String, String>();
	private final HashMap<String, String> mAtSystems = new HashMap<String, String>();
	/**
	 * Display name to full JID, used only to tell the contact picker which people are already
	 * mentioned.
	 */
	private final Map<String, String> mNotifyPeopleJid = new HashMap<String, String>();
	/**
	 * Topic name to "{{#name#|id}}" markup, used by replaceTopicWithSpecifcalFromat.
	 */
	private final Map<String, String> mNotifyTopics = new HashMap<String, String>();
	private LocationClient mLocationClient  = null;
	private Location mLocationAdd  = null;
	/**
	 * Set by the expression button; onResize shows the emoji panel only while this is set and then
	 * clears it.
	 */
	boolean mIsClick = false;
	/**
	 * Whether a location is attached; show_location toggles it.
	 */
	private boolean mIsShowTheLocation = false;
	/**
	 * While true, the TextWatcher does not launch the contact picker. It is set before a picker
	 * opens, so the text appended on return cannot trigger it again, and cleared when a result
	 * comes back.
	 */
	boolean mIsClickAt = false;
	/**
	 * Same guard for the topic picker and the "#" trigger.
	 */
	boolean mIsClickAtTopic = false;
	/**
	 * Province, city and district sent with the status; they are empty strings when no location is
	 * attached.
	 */
	String mProvince="";
	String mCity="";
	String mDistrict="";
	ProgressDialog mDialog;
	DynamicStateItem mCurrentDynamicItem;
	SendDynamicStateRequest mSendStateRequest;
	/**
	 * Singleton that decides whether a send may go ahead; told afterwards whether the previous
	 * send succeeded.
	 */
	SendDynamicStateTimer mSynamicStateTimer;
	EmojiView mEmojiView;
	private Button mExpressionBtn;
	private InputMethodManager mInputMethodManager;
	ExpressionSwitch mExpressionSwitch ;
	/**
	 * Receives AT_SYSTEM_LIST from RequestAtSystem and text-setting messages that carry a
	 * "color"/"turn" bundle.
	 */
	final  MyHandler myHandler = new MyHandler(this);
	private PopupWindow mPopupWindow;
	/**
	 * Starts at 1, and onResume increments it. The "#" trigger in the TextWatcher requires a value
	 * other than 1, so the topic inserted in onCreate (before the first onResume) does not reopen
	 * the topic picker.
	 */
	int mFirstIn=1;
	private UploadPicStateThread currentUploadThread;
	/**
	 * ActivityHandler1 instance; onCreate posts a delayed message to it that opens the
	 * recent-photo popup.
	 */
	private Handler  mHandler;
	/**
	 * Thumbnail slots of the recent-photo popup, taken from DynamicPhotoShow.
	 */
	private List<ImageView> mImageListViews = new ArrayList<ImageView>();
	private TextView mShowTextView;
	private OnListenerKeyBoardChange mListenerKeyBoardLayout;
	/**
	 * Static weak references: mLastActivity is set on each onCreate, and mActivity holds the
	 * instance between onResume and onPause. Being weak, they do not keep a finished activity in
	 * memory.
	 */
	private static WeakReference<DynamicStateSendActivity> mLastActivity = new WeakReference<DynamicStateSendActivity>(null);
	private static WeakReference<DynamicStateSendActivity> mActivity = new WeakReference<DynamicStateSendActivity>(null);
	/**
	 * System name to system id. RequestAtSystem replaces the whole map from its background thread;
	 * it is empty until then.
	 */
	HashMap<String, String>  atSystemMap = new HashMap<String, String>();
	public final static int AT_SYSTEM_LIST = 30010;
	

	/**
	 * Most recently created instance, or null once it has been garbage-collected.
	 */
	public static synchronized DynamicStateSendActivity getLastActivity()
	{
		return mLastActivity.get();
	}

	/**
	 * Clears the old reference first, so passing null leaves no active activity.
	 */
	public static synchronized void setActivateActivity(DynamicStateSendActivity chatActivity)
	{
		mActivity.clear();
		if (chatActivity != null)
		{
			mActivity = new WeakReference<DynamicStateSendActivity>(chatActivity);
		}
		
	}
	
	public static synchronized DynamicStateSendActivity getActivateActivity()
	{
		return mActivity.get();
	}

	/**
	 * Utils.getMapFromString returns two maps: index 0 holds mention markup and index 1 holds
	 * topic markup. Both are merged into the existing maps, so restored text keeps its mentions
	 * and topics.
	 */
	public void addNotifyFridNotifySomeOne(String copyText) {

		SparseArray<HashMap<String, String>> from = Utils.getMapFromString(copyText);
		HashMap<String, String> someone = from.get(0);
		HashMap<String, String> notifyTopics = from.get(1);
		mNotifySomeone.putAll(someone);
		mNotifyTopics.putAll(notifyTopics);

	}

	/**
	 * Copy-text markup is restored before init, and the topic passed in the intent is inserted
	 * while mFirstIn is still 1, so the "#" watcher stays quiet. The recent-photo popup is posted
	 * with a 200 ms delay so that it is anchored to mGridView after onCreate has returned.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamic_state_send);
		// onPause resets this text to "", so it is applied only once.
		String copyText = Utils.getDynamicCopyText();
		if(!TextUtils.isEmpty(copyText)){
			addNotifyFridNotifySomeOne(copyText);
		}
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		mLastActivity = new WeakReference<DynamicStateSendActivity>(this);
		mHandler = new ActivityHandler1(this);
		initTitle();
		init();
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		Intent intent = getIntent();
		String topicId =intent.getStringExtra("com.mivaro.saas.snmessenger.intent.extra.TOPIC_ID");
		if(!TextUtils.isEmpty(topicId)){
			String 	topicName =intent.getStringExtra("com.mivaro.saas.snmessenger.intent.extra.TOPIC_NAME");
			// Integer.parseInt throws NumberFormatException if the topic id extra is not numeric.
			insertTopic(new Topic(Integer.parseInt(topicId), topicName));
		}
		// The system list is fetched off the UI thread; the result lands in atSystemMap.
		RequestAtSystem requestAtSystem = new RequestAtSystem(this);
		new Thread(requestAtSystem).start();
		mHandler.sendEmptyMessageDelayed(0, 200);
	}



	
	/**
	 * Holds the activity weakly, so a pending delayed message does not keep it alive; any message
	 * simply calls showPoup.
	 */
	static class ActivityHandler1 extends Handler {

		protected final WeakReference<DynamicStateSendActivity> mActivity;


		ActivityHandler1(DynamicStateSendActivity activity) {
			mActivity = new WeakReference<DynamicStateSendActivity>(activity);

		}

		@Override
		public void handleMessage(Message msg) {

			DynamicStateSendActivity activity = mActivity.get();
			if (activity != null) {
				activity.showPoup();
			}
		}
	};
	
	/**
	 * Returns without a popup when there are no recent photos. Each photo fills one slot in order,
	 * with its path stored as the tag and LATER_DYNAMIC_PHOTOS as its id, so a tap adds it in
	 * onClick; the remaining slots up to four are hidden. With a single photo, the text view is
	 * narrowed to 60 dp. Calling this again while the popup is showing dismisses it.
	 */
	public void showPoup() {

		List<String> photosForDynamic = RecentPhotos.getPhotosForDynamic();
		if(photosForDynamic==null||photosForDynamic.size()==0) return ;
		DynamicPhotoShow dynamicPhotoShow = new DynamicPhotoShow(this);
		mPopupWindow = dynamicPhotoShow.getPopupInstance();
		mImageListViews = dynamicPhotoShow.getImageViews();
		mShowTextView = dynamicPhotoShow.getTextView();
		for (int i = 0; i < photosForDynamic.size(); i++) {
			mImageListViews.get(i).setVisibility(View.VISIBLE);
			Bitmap bmp = SessionTools.decodeImageUri(photosForDynamic.get(i));
			mImageListViews.get(i).setImageBitmap(bmp);
			mImageListViews.get(i).setOnClickListener(this);
			mImageListViews.get(i).setTag(photosForDynamic.get(i));
			mImageListViews.get(i).setId(LATER_DYNAMIC_PHOTOS);
		}
		for (int i = photosForDynamic.size(); i < 4; i++) {
			mImageListViews.get(i).setVisibility(View.GONE);
		}
		if (photosForDynamic.size() == 1) {
			float condensity = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
			mShowTextView.setWidth((int) condensity);
		}
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			} else {
				mPopupWindow.showAsDropDown(mGridView, 10, 0);
			}
	}

	/**
	 * Location lookup starts here, so an address may already be available when show_location is
	 * tapped.
	 */
	private void init() {
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationAdd = new Location(mLocationClient);
		mLocationAdd.locationAddress();
		//获取InputMethodManager
		mInputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		
		mEmojiView = (EmojiView) findViewById(R.id.expression_layout);
		// delete sends a DEL key event to the input box. input inserts the emoji name at the
		// cursor, runs the whole text through ExpressionSwitch.replace and puts the cursor back
		// just after the insertion.
		mEmojiView.setCallback(new Callback() {
			@Override
			public void delete() {
				KeyEvent ke = new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_DEL);
				mInputMessage.onKeyDown(KeyEvent.KEYCODE_DEL, ke);
			}
			@Override
			public void input(String char_name) {
				if (char_name != null) {
					// 得到光标的位置
					int index = mInputMessage.getSelectionStart();
					// 在光标的位置插入新的字符串
					mInputMessage.getText().insert(index, char_name);
					// Read before setText, because setText resets the selection.
					int index1 = mInputMessage.getSelectionStart();
					String emoj = mInputMessage.getText().toString();
					mInputMessage.setText(mExpressionSwitch.replace(emoj));
					Selection.setSelection(mInputMessage.getText(), index1);
				}
			}
		});
		mEmojiView.init();
		// Root layout that reports the soft keyboard opening and closing.
		mListenerKeyBoardLayout=(OnListenerKeyBoardChange) findViewById(R.id.dynamic_state_send); 
		mListenerKeyBoardLayout.setOnResizeListener(
				new OnResizeListener() {
					
					@Override
					public void onResize(boolean mIsKeyboardShowing) {
						// The emoji panel becomes visible only when the keyboard opens right after
						// an expression-button tap; every other resize hides it.
						if (mIsKeyboardShowing&&mIsClick) {
							mIsClick = false;
							mEmojiView.setVisibility(View.VISIBLE);
						} else {
							mEmojiView.setVisibility(View.GONE);
						}
					}

				});
		//只对 leader 显示提示
		TextView tips = (TextView)findViewById(R.id.textview_tips);
		tips.setVisibility(Tools.isLeader()?View.VISIBLE:View.GONE);
		
		mExpressionBtn=(Button) findViewById(R.id.expression);
		mExpressionBtn.setOnClickListener(this);
		mInputMessage = (EditText)findViewById(R.id.editSample);
		mInputMessage.addTextChangedListener(mStateWatcher);
		mInputMessage.setOnTouchListener(this);
		mGridView = (GridView) findViewById(R.id.gridView);
		mGridView.setOnItemClickListener(this);
        mShowLocation = (LinearLayout) findViewById(R.id.show_location);
        mLocationInfo = (TextView)findViewById(R.id.location_info);
        mNotifySample = (ImageView) findViewById(R.id.notify_sample);
        mNotifySample.setOnClickListener(this);
        mInsertTopic = (ImageView) findViewById(R.id.insert_topic);
        mInsertTopic.setOnClickListener(this);
        mShowLocation.setOnClickListener(this);
        // The adapter gets the same list instance as mPicUriList, so changes to the list show
        // after notifyDataSetChanged.
        mPicAdapter = new DynamicStateSendPicAdapter(this,mPicUriList);
        mGridView.setAdapter(mPicAdapter);
        // Created last; the emoji callback uses it only when input arrives, which happens after
        // init.
        mExpressionSwitch = new ExpressionSwitch();
	}


	/**
	 * Watches typing for a trailing "@" or "#" and opens the contact or topic picker.
	 */
	private final TextWatcher mStateWatcher = new TextWatcher() {

		/**
		 * Unused
		 */
		public void afterTextChanged(Editable s) {
		}

		/**
		 * Unused
		 */
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		/**
		 * 输入@之后 转向人员选择界面 #输入之后 跳转到话题界面
		 */
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// count != 0 limits this to insertions, so deletions never trigger the picker.
			// Example: the text is "hi" and "@" is typed, so start=2, before=0 and s="hi@".
			// charAt(2) and the last character are both "@", so the contact picker opens.
			if(start >= 0 && count != 0&&!mIsClickAt){
				int offset = start + before;
				try{
					// start + before can point past the end when text is replaced; the resulting
					// exception is caught below and ignored.
					String typed = String.valueOf(s.charAt(offset));
					int length = s.length();
					if (TextUtils.equals(typed, "@")&& TextUtils.equals(String.valueOf(s.charAt(length - 1)), "@")) {
						// Tells onActivityResult that "@" is already in the text, so the first
						// name is appended without another "@".
						mIsWriteAt = true;
						Intent intent = new Intent(DynamicStateSendActivity.this,SelectContactsActivity.class);
						intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.MODE", 3005);
//                      标示选中的联系人是否需要显示发送的那么框 false 默认 true 显示
						intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.NEED_NOTIFY_SOME", true);
						mIsClickAt = true;
						// 10002 is the request code that onActivityResult matches for contact
						// results; the same code is used by the notify_sample button.
						startActivityForResult(intent, 10002);

					}
				}catch(Exception e){
					//忽略取字符时的异常
				}
		
			}
			// Unlike the "@" check, this reads charAt(start) and has no try/catch around it. It is
			// skipped while mFirstIn is 1, that is, before the first onResume.
			if(start >=0 && count != 0&&!mIsClickAtTopic&&mFirstIn!=1){
				String typed = String.valueOf(s.charAt(start));
				int length = s.length();
				// 输入#(井号) 也是选择话题
				if (TextUtils.equals(typed, "#")&& TextUtils.equals(String.valueOf(s.charAt(length - 1)), "#")) {
					// Tells insertTopicBean that the opening "#" is already typed.
					mIsWriteAtTopic= true;
					mIsClickAtTopic = true;
					// 点击输入#
					Intent mintent = new Intent(DynamicStateSendActivity.this,TopicMainActivity.class);
					mintent.putExtra("com.mivaro.saas.snmessenger.intent.extra.SELECTION_MODE", true);
					startActivityForResult(mintent, 10003);
				
				}
			
			}
		}
	};
	/**
	 * Returning false lets the EditText still handle the touch (focus and cursor). A touch down
	 * hides the emoji panel and brings the keyboard back.
	 */
	@Override  
	public boolean onTouch(View v, MotionEvent event) {  
	    switch (event.getAction()) {  
	    case MotionEvent.ACTION_DOWN: 
	    	hideEmojiView();
	        // 点击的是输入框区域，保留点击输入框的事件  
	        break;  
	    case MotionEvent.ACTION_SCROLL:  
	        onBackPressed();  
	        break;
	    }
	    return false;  
	}
	
	private void showOrHideEmojiView() {
		if (mEmojiView.getVisibility() != View.VISIBLE) {
			showEmojiView();
		} else {
			hideEmojiView();
		}
	}
	
	/**
	 * The input box is focused before hiding the keyboard, because hideSoftInputFromWindow uses
	 * getCurrentFocus() for the window token.
	 */
	private void showEmojiView(){
		mEmojiView.setVisibility(View.VISIBLE);
		mEmojiView.setEmojiView(EmojiTypes.CLOUD);
		mInputMessage.setVisibility(View.VISIBLE);
		mInputMessage.requestFocus();
		mExpressionBtn.setBackgroundResource(R.drawable.keyboard_bg);
		// 隐藏软键盘
		mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
				.getWindowToken(), 0);
	}
	
	private void hideEmojiView(){
		mEmojiView.setVisibility(View.GONE);
		mExpressionBtn.setBackgroundResource(R.drawable.expression_pressed_bg);
		// Shows the keyboard for whichever view currently has focus.
		mInputMethodManager.showSoftInput(getCurrentFocus(), 0);
	}


	@Override
	public void onClick(View v) { 
		switch (v.getId()) {
			
		case R.id.expression:
			// Set before toggling so that onResize can tell the keyboard change came from this
			// button.
			mIsClick = true;
			showOrHideEmojiView();
			break;
		case R.id.editSample:
			mExpressionBtn.setBackgroundResource(R.drawable.expression_pressed_bg);
			hideEmojiView();
			break;
		case R.id.notify_sample:
			// 进入@联系人界面
			mIsClickAt = true;
			Intent intent = new Intent(this,SelectContactsActivity.class);
			intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.MODE",3005);
//            标示选中的联系人是否  需要显示 发送的那么框 false 默认 true 显示
			intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.NEED_NOTIFY_SOME", true);
			// Passes the JIDs of people already mentioned by name, plus every known system name,
			// to the contact picker. Names without a recorded JID are dropped by getJidFromName.
			List<String> notify = getNotifyPeople(mInputMessage.getText().toString());
			ArrayList<String> notifyJid = getJidFromName(notify);
			ArrayList<String> listFromMap = getListFromMap(atSystemMap);
			intent.putStringArrayListExtra("com.mivaro.saas.snmessenger.intent.extra.NOTIFY_JID", notifyJid);
			intent.putStringArrayListExtra("com.mivaro.saas.snmessenger.intent.extra.AT_SYSTEM_NAME_LIST", listFromMap);

			startActivityForResult(intent, 10002);
			break;
		case R.id.insert_topic:
			mIsClickAtTopic = true;
			Intent mintent = new Intent(this, TopicMainActivity.class);
			mintent.putExtra("com.mivaro.saas.snmessenger.intent.extra.SELECTION_MODE", true);
			startActivityForResult(mintent,
					10003);
			break;
		// Toggles the location. If one is attached, it is cleared back to the label, empty strings
		// and zero coordinates. Otherwise province, city and district are read again; a null
		// province or city shows a failure message and leaves the flag false. The coordinates read
		// at the top are kept in the attach path.
		case R.id.show_location:
			mProvince= mLocationAdd.getProvince();
			mCity = mLocationAdd.getCity();
			mDistrict = mLocationAdd.getDistrict();
			mLat = mLocationAdd.getLatitude();
			mLng = mLocationAdd.getLontitude();
			mLocationInfo.setText(mProvince+mCity+mDistrict);
			if (mIsShowTheLocation) {
				mIsShowTheLocation = false;
				mLocationInfo.setText(R.string.show_locatioin);
				mProvince="";
				mCity="";
				mDistrict="";
				mLat = 0;
				mLng = 0;
				
			} else {
				mProvince= mLocationAdd.getProvince();
				mCity = mLocationAdd.getCity();
				mDistrict = mLocationAdd.getDistrict();
				if (mProvince==null||mCity==null) {
					mIsShowTheLocation = false;
					mLocationInfo.setText("获取地址失败,请重试！");
				}else{
					mIsShowTheLocation = true;
					mLocationInfo.setText(mProvince+","+mCity+","+mDistrict);
				}
			}
			break;
		case R.id.title_icon1:
			onBackPressed();
			break;
		case R.id.title_icon3:
			sendDynamicState();
			break;
		case R.id.menu1:
			mPopUpMenu.dismissMenu();
			// The returned file is read in toCaptureImage when the matching result arrives.
			mCurrentPhotoFile = SelfInfoActivity.toCapturePic(DynamicStateSendActivity.this);
			break;
		case R.id.menu3:
			mPopUpMenu.dismissMenu();
			if (mPicUriList != null) {
				// Picking is blocked at nine pictures; otherwise the current count is passed to
				// the picker.
				if (mPicUriList.size() < 9) {
					PicUtil.toGetPicActivity(this, true,mPicUriList == null ? 0 : mPicUriList.size());
				} else {
					Toast.makeText(SnApp.getAppContext(), R.string.exceed_max_picture,Toast.LENGTH_LONG).show();
				}
			} else {
				PicUtil.toGetPicActivity(this, true, 0);
			}

			break;
		case R.id.menu5:
			mPopUpMenu.dismissMenu();
			break; 	
		// A tapped thumbnail adds its path to the pictures. The visible slots are counted before
		// this one is hidden: if it was the last one visible, the popup closes; if two were
		// visible, the text view is narrowed as showPoup does for one photo. Example: three
		// visible, one tapped, so count=3, neither branch runs, and two remain.
		case LATER_DYNAMIC_PHOTOS:
			String photoPath=(String)v.getTag();;
			mPicUriList.add(photoPath);
			mPicAdapter.notifyDataSetChanged();
		    int count = 0;
			for (int i = 0; i < mImageListViews.size(); i++) {
				if (mImageListViews.get(i).getVisibility() == View.VISIBLE)
					count++;
			}
			if (count == 1) {
				if (mPopupWindow != null)
					mPopupWindow.dismiss();
			} else if (count == 2) {
				if (mShowTextView != null) {
					float condensity = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
					mShowTextView.setWidth((int) condensity);
				}
			}
			v.setVisibility(View.GONE);
			break;
		}
	}
	
	
	/**
	 * 插入话题
	 */
	private void insertTopic(Topic item){
		// Appends "#name#" at the end, records its markup and moves the cursor to the end.
		// mIsClickAtTopic is set even when item is null.
		if(item != null){
			String topicName = item.getTopicName();
			mNotifyTopics.put(topicName,"{{#"+topicName+"#|"+	item.getTopicId()+"}}");
			String s = mInputMessage.getText().toString();
			s = s+"#"+topicName+"#";
			mInputMessage.setText(s);
			Editable etext = mInputMessage.getText();
			Selection.setSelection(etext, etext.length());
		}
		mIsClickAtTopic = true;
	}
	
	boolean mIsWriteAt = false;
	boolean mIsWriteAtTopic = false;
	/**
	 * 插入话题
	 */
	private void insertTopicBean(TopicBean item){
		// If the user typed the opening "#", only the name and the closing "#" are appended.
		// Example: "hi #" with topic "food" becomes "hi #food#". Both topic flags are cleared
		// afterwards, so a later "#" can open the picker again.
		if(item != null){
			String topicName = item.getTopicName();
			mNotifyTopics.put(topicName,"{{#"+topicName+"#|"+	item.getTopicId()+"}}");
			String s = mInputMessage.getText().toString();
			if(!mIsWriteAtTopic){//未手动输入#时，话题前后都补上#
				s = s+"#"+topicName+"#";
				mInputMessage.setText(s);
			}else{
				mInputMessage.setText(s+topicName+"#");
				mIsWriteAtTopic=false;
			}
			mIsClickAtTopic = false;
			Editable etext = mInputMessage.getText();
			Selection.setSelection(etext, etext.length());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Marks this instance as the active one; the matching clear is in onPause.
		setActivateActivity(this);
		// The first onResume moves this from 1 to 2, which enables the "#" watcher.
		mFirstIn++;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		setActivateActivity(null);
		// Drops the restored copy text so onCreate does not apply it again.
		Utils.setDynamicCopyText("");
	}

	/**
	 * 点击返回键
	 */
	@Override
	public void onBackPressed() {
		// When there is text or a picture, back opens a confirmation screen with request code 6; a
		// RESULT_OK from it finishes this activity in onActivityResult.
		if (judgeIsLeagle()) {// 有内容时先确认是否放弃发送
			Intent mintent = new Intent(this,CancleSendDynamicStateActivity.class);
			startActivityForResult(mintent,
					6);
		}else{
			super.onBackPressed();
		}
	}

	/**
	 * Branches on the request code. Most branches fall through to notifyDataSetChanged at the end,
	 * so the grid reflects any list change; the contact and topic-OK branches return early.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Adds the captured photo through toCaptureImage.
		if(requestCode == 1049600){
			toCaptureImage();
		}else if(requestCode == 4){
			// 只刷新图片列表
		}else if(requestCode == 7){
			// Location result: province, city and district come from the extras bundle, and the
			// coordinates from int extras.
			if(intent == null){
				return;
			}
			Bundle extras = intent.getExtras();
			mProvince= extras.getString("provience");
			mCity= extras.getString("city");
			mDistrict= extras.getString("district");
			mLocationInfo.setText(mProvince+","+mCity+","+mDistrict);
			mLat = intent.getIntExtra("com.mivaro.saas.snmessenger.intent.extra.LOCATION_LAT ", 0);
			mLng = intent.getIntExtra("com.mivaro.saas.snmessenger.intent.extra.LOCATION_LON", 0);
		}
		else if(requestCode == 10002 && resultCode == 3){
//          获取要@的体系名称
			if(intent!=null){
				// Result code 3 from the contact picker. System names are appended first, then
				// friends. Each name gets a leading "@" unless the user had typed one; mIsWriteAt
				// is cleared after the first name. Example: "@" typed and systems A and B picked
				// gives "@A @B ".
				ArrayList<String> stringArrayListExtra = intent.getStringArrayListExtra("com.mivaro.saas.snmessenger.intent.extra.AT_SYSTEM_NAME_LIST");
				if(LogX.isLoggable()){
					LogX.d("DynamicStateSendActivity", "返回的即将要@的体系名称："+stringArrayListExtra);
				}
				if(stringArrayListExtra != null){
					if(stringArrayListExtra.size() != 0){
						for(int i = 0;i< stringArrayListExtra.size();i++){
//								将每一个名字进行放到输入框
							String input_content = mInputMessage.getText().toString();
							String name = stringArrayListExtra.get(i);
//								判断名字不为空
							if(!TextUtils.isEmpty(name)){
								String sysId = atSystemMap.get(name);
//								记录替换格式 {{@tx体系ID|体系名}}
								mAtSystems.put(name, "{{@tx"+sysId+"|"+name+"}}");
								if(!mIsWriteAt){
									mInputMessage.setText(input_content+"@"+name+" ");
								}else{
									mInputMessage.setText(input_content+name+" ");
									mIsWriteAt=false;
								}
							}

						}
					}
				}
			}
			// Friends picked in SelectContactsActivity. The remark is used when the display name
			// is empty. The markup holds the user part of the JID from StringUtils.parseName, and
			// the full JID is kept for preselection.
			List<FriendItem> listFriend = SelectContactsActivity.popListFriend();
			for(int i = 0;i< listFriend.size();i++){

				FriendItem friend = listFriend.get(i);
				String displayName = friend.getfDisplayName();
				if(TextUtils.isEmpty(displayName)) displayName = friend.getRemark();
				mNotifySomeone.put(displayName, "{{@"+StringUtils.parseName(friend.getFriendJID())+"|"+displayName+"}}");
				mNotifyPeopleJid.put(displayName, friend.getFriendJID());
				String s1 = mInputMessage.getText().toString();
//				选中的人员都追加到输入框末尾
				if(!mIsWriteAt){
					mInputMessage.setText(s1+"@"+displayName+" ");
				}else{
					mInputMessage.setText(s1+displayName+" ");
					mIsWriteAt=false;
				}
			}
			// Re-enables the "@" trigger and moves the cursor to the end of the appended names.
			mIsClickAt = false;
			Editable etext = mInputMessage.getText();
			Selection.setSelection(etext, etext.length());
			return;
		}else if(requestCode == 10003 && resultCode == RESULT_OK){
			// The chosen topic is read from a static holder on TopicMainActivity rather than from
			// the intent.
			TopicBean resultItem = TopicMainActivity.getResultItem();
			insertTopicBean(resultItem);
			return;
		}else if(requestCode == 10003 && resultCode != RESULT_OK){
			// Cancelling a picker resets its flags, so the next typed "#" or "@" can open it
			// again.
			mIsClickAtTopic = false;
			mIsWriteAtTopic = false;
		}else if(requestCode == 10002 && resultCode != 3){
			mIsClickAt = false;
			mIsWriteAt = false;
		}else if(requestCode == 6){
			// RESULT_OK from the discard confirmation closes any progress dialog and finishes.
			if(resultCode == RESULT_OK){
				if(mDialog != null && mDialog.isShowing()){
					mDialog.dismiss();
				}
				finish();
			}
		}else if(requestCode == 2 &&resultCode == RESULT_OK){
			// Pictures from the gallery picker are appended to the current list.
			Bundle extras = intent.getExtras();
			Parcelable[] array = extras.getParcelableArray("com.mivaro.saas.snmessenger.intent.extra.IMAGE_PATH");
			for(int i = 0;i< array.length;i++){
				MediaSelectItem maI = (MediaSelectItem) array[i];
				mPicUriList.add(maI.getPath());
			}
		}else if((requestCode == IMAGE_PREVIEW && resultCode == RESULT_OK)){
			// The preview returns the full remaining list; a null array leaves the list empty.
			Bundle extras = intent.getExtras();
			Parcelable[] array = extras.getParcelableArray("com.mivaro.saas.snmessenger.intent.extra.IMAGE_PATH");
			mPicUriList.clear();
			if(array != null){
				for(int i=0;i<array.length;i++){
					MediaSelectItem maI = (MediaSelectItem) array[i];
					String path = maI.getPath();
					mPicUriList.add(path);
				}
			}
		}
		mPicAdapter.notifyDataSetChanged();
	}

	/**
	 * 添加图片
	 * @param listImages
	 */
	public void addPictureUrl(ArrayList<String> listImages){
		// Appends without checking the nine-picture limit and does not refresh the grid; the new
		// entries appear at the next notifyDataSetChanged.
		for(int i =0;i< listImages.size();i++){
			mPicUriList.add(listImages.get(i));
		}
	}
	final String replaceWithSpecifcalFromat(List<String> mNotifyPeople , String input) {
		 List<String> copy = new ArrayList<String>();
		 for (int i = 0; i < mNotifyPeople.size(); i++) {
		 final String value = mNotifySomeone.get(mNotifyPeople.get(i));
		 if (value != null) {// 只处理有对应标记的名字
		 copy.add(value);// 收集带有特定标记的
		 input = input.replace("@"+mNotifyPeople.get(i)+" ", value + " ");// 对带有特定标记的位置进行替换
		 }
		 }
		 //AT系统
		 List<String> atSystemName = new ArrayList<String>();
		 atSystemName = getListFromMap(mAtSystems);

		for (int i = 0; i < atSystemName.size(); i++) {

			if(input.contains("@"+atSystemName.get(i))){
				input = input.replace("@" + atSystemName.get(i) ,mAtSystems.get(atSystemName.get(i)));
			}
		}
		 return input;

	}
	/**
	 * Copies the keys into a new list, in the map's own iteration order.
	 */
	private ArrayList<String> getListFromMap(HashMap<String, String> atSystems2) {
		ArrayList<String> atSystemName = new ArrayList<String>();
		Set<String> atSystemNameSet =  atSystems2.keySet();
		  for (Iterator it = atSystemNameSet.iterator(); it.hasNext();) {
			  	String atSystem =(String) it.next();
		       atSystemName.add(atSystem.toString());
		  }
		return atSystemName;
	}

	/**
	 * 将 #话题# 替换为话题的特定格式
	 */

	final String replaceTopicWithSpecifcalFromat(List<String> mNotifyPeople , String input) {
	 // Replaces "#name#" with the topic markup for each listed name that has an entry; other
	 // "#...#" spans stay as plain text.
	 List<String> copy = new ArrayList<String>();
	 for (int i = 0; i < mNotifyPeople.size(); i++) {
	 final String value = mNotifyTopics.get(mNotifyPeople.get(i));
	 if (value != null) {// 只处理有对应标记的话题
		 copy.add(value);// 收集带有特定标记的
		 input = input.replace("#"+mNotifyPeople.get(i)+"#", value);// 对带有特定标记的位置进行替换
		 }
	 }
	 
	 return input;

	}


	/**
	 * 发送动态
	 */
	private void sendDynamicState(){
		// Login is checked first, so nothing else runs when offline. After the content check, the
		// timer's verdict decides the outcome: 0 shows "too fast", 1 shows failure, 2 starts the
		// upload, and any other value does nothing.
		if (!SnApp.getApplication().isLoginOK()) {
			Toast.makeText(this, "亲~请检查网络连接！", Toast.LENGTH_SHORT).show();
			return;
		}
		mInputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		final String loading = SnApp.getAppContext().getResources().getString(R.string.loading_wait_dialog);
		if (!judgeIsLeagle()) {
			Toast.makeText(DynamicStateSendActivity.this, "亲！不能发送空动态~", Toast.LENGTH_SHORT).show();
			// Makes the send icon clickable again after an empty-content refusal.
			mSendState.setClickable(true);
		} else {
			mSynamicStateTimer = SendDynamicStateTimer.getInstanceTimer();
			String input = mInputMessage.getText().toString();
			int result = mSynamicStateTimer.sendState(input, mPicUriList);
			switch (result) {
			case 0:
				Toast.makeText(this, R.string.send_too_fast, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(this, R.string.send_failure, Toast.LENGTH_SHORT).show();
				break;
			case 2:
				// The dialog cannot be closed by touching outside; it is dismissed from the upload
				// callback.
				mDialog = IMProgressDialog.show(DynamicStateSendActivity.this, null, loading, Gravity.CENTER);
				mDialog.setCanceledOnTouchOutside(false);

				
				// The handler goes to the upload thread and comes back as the o3 argument of
				// onComplete.
				SendStateDynamicHandler sendStateDynamicHandler = new SendStateDynamicHandler();
				currentUploadThread = new UploadPicStateThread(mPicUriList,new ProcessingCallback() {
					@Override
					public void onComplete(boolean success, MessageData md, Object o, Object o2, Object o3) {
						SendStateDynamicHandler sendStateDynamicHandler = (SendStateDynamicHandler) o3;
						if (!success) {
							mDialog.dismiss();
							// The failure is reported through the handler with SEND_PIC_FAIL.
							sendStateDynamicHandler.sendEmptyMessage(SendStateDynamicHandler.SEND_PIC_FAIL);
							return;
						}
						List list = (List) o;
						List<String> mNotifyPeople = new ArrayList<String>();
						@SuppressLint("SimpleDateFormat")
						SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss     ");
						String time = fmt.format(new Date(System.currentTimeMillis()));
						String input = mInputMessage.getText().toString();
						// Collects each distinct "@name " in order of appearance. Example: "@Ann
						// hi @Bob @Ann " yields Ann, Bob.
						Pattern patten = Pattern.compile("@(.*?) ");
						Matcher m = patten.matcher(input);
						while (m.find()) {
							if (!mNotifyPeople.contains(m.group(1))) {
								mNotifyPeople.add(m.group(1));
							}
						}
						Utils.putMentionedNamesFirst(input, mNotifySomeone.keySet(), mNotifyPeople);
						input = replaceWithSpecifcalFromat(mNotifyPeople, input);
						// The list is reused for topic names, which are collected from the text
						// after the mentions have been rewritten.
						mNotifyPeople.clear();
						//收集 #话题# 中的话题名
						Pattern pattern = Pattern.compile("#(.*?)#");
						Matcher matcher = pattern.matcher(input);
						while (matcher.find()) {
							if (!mNotifyPeople.contains(matcher.group(1))) {
								mNotifyPeople.add(matcher.group(1));
							}
						}
						input = replaceTopicWithSpecifcalFromat(mNotifyPeople, input);
						ContactsEntity contactEntity = ((DynamicStateUtils.getInstances()).getContactEntity());
						// Uses the current location fields, which are empty strings and zeros when
						// no location is attached.
						DynamicStateLocation location = new DynamicStateLocation(String.valueOf(mLat),String.valueOf(mLng), mProvince, mCity, mDistrict);
						String userJid = UserUtils.currentUserJID();
						// The item id is "0", and the author is the user part of the current JID
						// together with the contact's name.
						DynamicStateSendActivity.this.mCurrentDynamicItem = new DynamicStateItem("0", StringUtils.parseName(userJid), contactEntity.getName(), input, time, 0, location, list, null, null, 0, 0);
						DynamicStateSendActivity.this.mSendStateRequest = new SendDynamicStateRequest(DynamicStateSendActivity.this.mCurrentDynamicItem, userJid, sendStateDynamicHandler);
						// The request is sent synchronously on this thread. Its result is handed
						// to the timer before finishing.
						boolean isSuccess = DynamicStateSendActivity.this.mSendStateRequest.sendState();
						DynamicStateSendActivity.this.mSynamicStateTimer.setPriorStateIsSuccess(isSuccess);
						if (!isSuccess) {
							mDialog.dismiss();
							return;
						}
						mDialog.dismiss();
						DynamicStateSendActivity.this.finish();
					
					}

					@Override
					public boolean onProcessing(long current, long total, MessageData md, Object o, Object o2, Object o3) {
						// Always returns false; upload progress is not shown.
						return false;
					}
				}, sendStateDynamicHandler);
				currentUploadThread.start();
				break;
			default:
				break;
			}

		}
	}
	
	private List<String> getNotifyPeople(String input) {
		List<String> mNotifyPeople = new ArrayList<String>();
		Pattern patten = Pattern.compile("@(.*?) ");
		Matcher m = patten.matcher(input);
		while (m.find()) {
			if (!mNotifyPeople.contains(m.group(1))) {
				mNotifyPeople.add(m.group(1));
			}

		}
		return mNotifyPeople;
	}
	/**
	 * Keeps only names with a recorded JID. Names only typed, system names and names restored from
	 * copy text have none, so they are skipped.
	 */
	private ArrayList<String> getJidFromName (List<String> nameList){
		ArrayList<String> atFriendJidList =new ArrayList<String>();
		   for(int i = 0;i<nameList.size() ;i++){
			   String friendName = nameList.get(i);
			   String jid = mNotifyPeopleJid.get(friendName);
			   if(jid != null){
				   atFriendJidList.add(jid);
			   }

		   }
		 return atFriendJidList;
	}


	/**
	 * 判断是否能发送动态
	 * @return
	 */
	private boolean judgeIsLeagle() {
		// Sendable when the text has any character or there is at least one picture.
		// Whitespace-only text counts, because TextUtils.isEmpty checks only for null or zero
		// length.
		boolean isOK = false;
		String input = mInputMessage.getText().toString();
		if (TextUtils.isEmpty(input) && mPicUriList.isEmpty()) {
			isOK = false;
		} else {
			isOK = true;
		}
		return isOK;
	}

	/**
	 * The left icon goes back and the right icon sends, both through onClick; the middle icon is
	 * hidden.
	 */
	private void initTitle() {
		((TextView) findViewById(R.id.title_text)).setText(R.string.send_dynamicstate);
		mCancle = (IconText) findViewById(R.id.title_icon1);
	    mCancle.setText(R.string.ttf_arrows1_left);
	    mCancle.setTextColor(getResources().getColor(R.drawable.icon_color));
		 mSendState = (IconText) findViewById(R.id.title_icon3);
		mSendState.setText(R.string.ttf_yes);
		mCancle.setOnClickListener(this);
		mSendState.setOnClickListener(this);
		((IconText) findViewById(R.id.title_icon2)).setVisibility(View.GONE);
	}


	/**
	 * When the grid has 10 items, a tap on the last one does nothing. Otherwise any position
	 * before the last opens the preview at that position, and the last position opens the
	 * camera/gallery menu.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
		/** 已有 9 张图片时，点击最后一项不做处理 */
		if (mGridView.getCount() != 10 || position != mGridView.getCount() - 1) {
		 if (position < mGridView.getCount() - 1) { 
//	                先把路径转换成 Image 列表
	                ArrayList<Image> listImage = new ArrayList<Image>();
	                for(String mPicturePath: mPicUriList){
	                	File file = new File(mPicturePath);
	                	String mPictureName = file.getName();
	                	// Each path becomes an Image holding only the file name, absolute path and
	                	// size; the other fields are 0 or null.
	                	Image mBean = new Image(0, null, mPictureName, null, file.getAbsolutePath(), file.length(), 0);
	                	listImage.add(mBean);
	                }
	                Intent preview = new Intent(this, PicturePreview.class);
	    			preview.putExtra("com.mivaro.saas.snmessenger.intent.extra.DYNAMIC_ALREADY_SELECT_IMAGE_PATH", listImage);
	    			preview.putExtra("com.mivaro.saas.snmessenger.intent.extra.DYANMIC_CLICK_IMAGE_POSITION", position);
	    			startActivityForResult(preview, IMAGE_PREVIEW);
		 } else if (position == mGridView.getCount() - 1) {
			// 点击添加项，弹出拍照/选图菜单
				mInputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
				// The menu is built once and reused. Its three entries route to onClick as menu1,
				// menu3 and menu5.
				if (mPopUpMenu == null) {
					mPopUpMenu = new PopUpMenu(this, 3,mInputMessage);
					mPopUpMenu.initPopMenu();
					mPopUpMenu.getMenu1().setText(R.string.camera);
					mPopUpMenu.getMenu3().setText(R.string.select_pic);
					mPopUpMenu.getMenu5().setText(R.string.cancle);
					mPopUpMenu.getMenu1().setOnClickListener(this);
					mPopUpMenu.getMenu3().setOnClickListener(this);
					mPopUpMenu.getMenu5().setOnClickListener(this);
				}
				mPopUpMenu.showMenu();
			}
		}
	}

	/**
	 * 将拍照得到的图片加入到图片集中
	 */

	private void toCaptureImage(){
		// Without a mounted SD card only a toast is shown. Otherwise the photo is added only if
		// the capture file exists.
		if (!FileUtil.isSDCARDMounted()) {
			Toast.makeText(this, R.string.no_sd_card, Toast.LENGTH_LONG).show();
		} else if (mCurrentPhotoFile != null && mCurrentPhotoFile.exists()) {
			mPicUriList.add(mCurrentPhotoFile.getAbsolutePath());
		}
	}

	/**
	 * Uploads each path in list order. Successes are collected as DynamicStatePic items in picList
	 * with their ids in picId; the indexes that failed go to failPic. Exactly one onComplete call
	 * reports the outcome, unless the thread is interrupted.
	 */
	public class UploadPicStateThread extends Thread {
		private final List<String> picUri;
		private final ProcessingCallback callback;
		private final List<String> picId;
		private final List<DynamicStatePic> picList;

		public UploadPicStateThread(List picUri, ProcessingCallback processingCallback, SendStateDynamicHandler mHandler2) {


			super();
			this.picUri = picUri;
			this.callback = processingCallback;
			this.picId = new ArrayList<String>();
			this.picList = new ArrayList<DynamicStatePic>();
			this.failPic = new ArrayList<Integer>();
			this.mHandler = mHandler2;

		}
		private final SendStateDynamicHandler mHandler;

		private final List<Integer> failPic;

		public void run()
		{
			// Background priority keeps the uploads from competing with the UI thread.
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			try
			{
				for (int i = 0; i < picUri.size(); i++) {
					String fromUSUserImage = UserUtils.currentUserJID();
					final String imageUrl = picUri.get(i);
					File file = new File(imageUrl);
		            String size = String.valueOf(file.length());
				
					Uri mPictureUri =Uri.parse("file://"+imageUrl);
					// An interrupt between pictures stops the loop and returns without calling the
					// callback.
					if (isInterrupted())
						return;
					File mPictureFile = FileUtil.getFileFromUri(mPictureUri);
					// Uploads the file and returns its server URL; an empty or null result marks
					// that picture as failed.
					String s1 = SnCloudDiskUtil2.doPhotoRestPut(SnApp.getAppContext(), mPictureFile, fromUSUserImage, null);
					//上传文件到服务器，返回上传后的文件地址

					
					if (!TextUtils.isEmpty(s1)) {
						picId.add(s1);
						// The same server URL serves as both original and thumbnail URL, and the
						// local path is kept as the thumbnail file.
						DynamicStatePic picItem = new DynamicStatePic(null, null,s1, size);
						picItem.setOriginalUrl(s1);// 原图文件的URL
						picItem.setThumbnailUrl(s1);// 缩略图文件的URL
						picItem.setThumbnail(imageUrl);// 缩略图文件的本地路径

						//更新数据库中动态的图片信息
						OperationDynamicState.getInstance(SnApp.getAppContext()).updateDynamicStateItemsPhoto(picItem, i+1, false);	
						picList.add(picItem);
					} else {
						failPic.add(i);
					}
				}

				// Fails only if there were pictures and none uploaded. A partial upload succeeds
				// with the uploaded subset, and an empty list succeeds with an empty picList,
				// which posts a text-only status.
				if ((picId.isEmpty()) && (!picUri.isEmpty()))
				{
					callback.onComplete(false, null, null, null, mHandler);
					return;
				}
				callback.onComplete(true, null, picList, failPic, mHandler);
			}
			catch (Exception e)
			{
				// Any exception during the uploads is reported as a failure through the same
				// callback.
				callback.onComplete(false, null, null, null, mHandler);
			}
		}
	}

	/**
	 * AT_SYSTEM_LIST needs no work here, because RequestAtSystem has already assigned atSystemMap.
	 * Any other message sets the input text from the "color" string, or clears it when "turn" is
	 * true.
	 */
	static class MyHandler extends Handler
	{
		protected final WeakReference<DynamicStateSendActivity> mActivity;
		MyHandler(DynamicStateSendActivity activity) {
			mActivity = new WeakReference<DynamicStateSendActivity>(activity);
		}
		public void handleMessage(android.os.Message msg) {
			
			super.handleMessage(msg);
        	final DynamicStateSendActivity activity;
			switch (msg.what)
	        {
	        	case DynamicStateSendActivity.AT_SYSTEM_LIST:
	        		break;
	        	default:
	        		activity = mActivity.get();
	        		if(activity == null) return ;
	        		Bundle bundle = msg.getData(); 
	        		String color = bundle.getString("color"); 
	        		boolean turn = bundle.getBoolean("turn");
	        		if(turn){//clear
	        			activity.mInputMessage.setText("");
	        		}else{
	        			activity.mInputMessage.setText(activity.mExpressionSwitch.replace(color));
	        			// The cursor is placed at the length of the original string, not of the
	        			// replaced text.
	        			activity.mInputMessage.setSelection(color.length());
	        		}
	        		break;
	        }
			
		}
	}

	/*
	 * 请求@体系列表
	 */

	
	public static class RequestAtSystem implements Runnable {

		/**
		 * Fetches the system list on a background thread, assigns it straight to the activity's
		 * atSystemMap and then posts AT_SYSTEM_LIST. If the activity has already been
		 * garbage-collected, get() returns null; the resulting exception is caught and printed.
		 */
		RequestAtSystemsList requestAtSystem;
		WeakReference<DynamicStateSendActivity> mContext;
		
		public RequestAtSystem(DynamicStateSendActivity context){
			mContext = new WeakReference<DynamicStateSendActivity>(context);
		}
		@Override
		public void run() {
			// Runs at background priority because the request blocks.
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			requestAtSystem = new RequestAtSystemsList(UserUtils.currentUserJID());
			try {
				mContext.get().atSystemMap = requestAtSystem.repuestAtSystemList();
				Message msg =mContext.get().myHandler.obtainMessage();
				msg.obj = mContext.get().atSystemMap;
				msg.what = DynamicStateSendActivity.AT_SYSTEM_LIST;
				mContext.get().myHandler.sendMessage(msg);
		
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	class ImageOnItemClickListener implements OnItemClickListener {

		public ImageOnItemClickListener() {
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}
	}


}
