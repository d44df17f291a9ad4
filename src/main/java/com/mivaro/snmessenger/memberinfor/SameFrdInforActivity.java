/*
 * Shows the profile of another user, identified by a jid passed as an intent extra. It has three
 * parts: stored friend details, an optional company panel, and dynamic-state thumbnails. onCreate
 * reads the jid first, because init and both background tasks read fridJid. It then binds the
 * company views and starts SearchColleagueThread, whose result ColleagueInfoHandler writes back.
 * After that it binds the profile views and image views, builds the pop-up menu on the button that
 * init bound, and starts LoadPicturesRunnable, which reports to PictureHandler. The click-listener
 * classes in this package read and write the activity's package-private fields directly.
 */
package com.mivaro.snmessenger.memberinfor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivaro.imengine.entity.SameFriendInfo;
import com.mivaro.imengine.util.StringUtils;
import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.CircleView;
import com.mivaro.snmessenger.SNBaseActivity;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.database.operation.OperationSameFriends;
import com.mivaro.snmessenger.database.operation.OperationUser;
import com.mivaro.snmessenger.friendcircle.ui.stateshow.DynamicStateListActivity;
import com.mivaro.snmessenger.friendcircle.ui.stateshow.DynamicStatePic;
import com.mivaro.snmessenger.functionmanager.FunctionManager;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.session.PhotoContainer;
import com.mivaro.snmessenger.session.PicViewActivity;
import com.mivaro.snmessenger.session.SessionActivity;
import com.mivaro.snmessenger.util.CacheableBitmapDrawable;
import com.mivaro.snmessenger.util.FileUtil;
import com.mivaro.snmessenger.util.StaticPhotos;
import com.mivaro.snmessenger.widget.PopUpMenu;

import java.util.ArrayList;
import java.util.List;

public class SameFrdInforActivity extends SNBaseActivity implements
		View.OnClickListener {
	protected ImageView mDynamicStateImageView1;
	protected ImageView mDynamicStateImageView2;
	protected ImageView mDynamicStateImageView3;
	private final String tag = "SameFrdInforActivity";

	public final static String EXTRA_FROM = "extra.from";
	public final static String EXTRA_FRIEND_JID = "extra.fridJid";
	public static final int REQUEST_SAME_FRID_CODE = 1;
	public static final int RESULT_ADD_FRIEND = 101;
	public static final int RESULT_CANCLE = 102;

	private Button extendsive;
	private LinearLayout companyInfo;
	private LinearLayout companyInfoDetails;
	private ImageView expandButn;
	/**
	 * Created in onCreate after init, because it anchors to the extendsive button that init binds.
	 */
	PopUpMenu popUpMenu;
	TextView mName;
	private String name;
	private String sex;
	private String area;
	private String sign;
	private String mSessionId;
	TextView mCardId;
	TextView nameColleague;
	TextView department;
	TextView jobtitle;
	TextView telphone;
	TextView extensionNumber;
	TextView email;

	/**
	 * The nickname, which AddFriendClickListener passes to the add-friend command.
	 */
	String memberName;
	private SameFriendInfo sameFriendItem;
	private String localPhotoPath = null;
	private static final int SEARCH_COLLEAGUE_INFO = 5;
	/**
	 * Set once from EXTRA_FRIEND_JID in onCreate, then read by the two worker threads and the
	 * click listeners.
	 */
	String fridJid;
	private boolean iscolleague = false;

	/**
	 * Both handlers are built during construction, so they bind to the Looper of the thread that
	 * creates the activity.
	 */
	private final Handler mHandler = new ColleagueInfoHandler(this);
	final Handler mDownPictureHandler = new PictureHandler(this);
	/**
	 * Starts empty, and LoadPicturesRunnable later replaces it with the fetched list.
	 */
	List<DynamicStatePic> mPicList = new ArrayList<DynamicStatePic>();

	/**
	 * The jid argument is not consulted. The result is whether the application reports a
	 * successful login, and that alone decides whether the company panel is shown.
	 */
	public boolean getIsColleague(String jid) {
		return SnApp.getApplication().isLoginOK();
	}

	/**
	 * Fills the profile section from the stored SameFriendInfo for the current user id and
	 * fridJid, so fridJid must already be set.
	 */
	private void init() {
		extendsive = (Button) findViewById(R.id.extendsive_butn);
		extendsive.setOnClickListener(this);
		CircleView headView = (CircleView) findViewById(R.id.user_header2);
		// Without a mounted SD card the header shows the default portrait straight away.
		if (!FileUtil.isSDCARDMounted()) {
			headView.setImageResource(R.drawable.portrait_default);
		}
		headView.setOnClickListener(this);

		mName = (TextView) findViewById(R.id.nick_name2);
		ImageView sexImage = (ImageView) findViewById(R.id.sex2);
		TextView areaText = (TextView) findViewById(R.id.area2);
		TextView signText = (TextView) findViewById(R.id.sign);
		mCardId = (TextView) findViewById(R.id.remarkname2);
		Button sendMessage = (Button) findViewById(R.id.sendMessage2);
		Button back = (Button) findViewById(R.id.back2);

		View linearLayoutDA = findViewById(R.id.linearLayout2_tableRow3);
		linearLayoutDA.setOnClickListener(this);
		linearLayoutDA
				.setVisibility(FunctionManager.getInstance()
						.isEnterpriseMicroblogEnabled() ? View.VISIBLE
						: View.GONE);

		back.setOnClickListener(this);
		sendMessage.setOnClickListener(this);
		OperationUser operation = OperationUser
				.getOperationUserInstance(this);
		operation.getCurrentUserId();
		int userID2 = OperationUser.getOperationUserInstance(
				getApplicationContext()).getCurrentUserId();
		sameFriendItem = OperationSameFriends.getFriendItemsByJid(
				getApplicationContext(), userID2, fridJid);
		memberName = sameFriendItem.getNickname();
		// Null when no session with this jid exists yet, and the send-message branch checks for
		// that.
		mSessionId = MessageData.lookupSessionId(fridJid);
		name = sameFriendItem.getNickname();
		mName.setText(name);

		area = sameFriendItem.getRegion();
		if (area != null) {
			areaText.setText(area);
		}

		// "0" is male, "1" is female, anything else hides the icon
		sex = sameFriendItem.getSex();
		if ("0".equals(sex)) {
			sexImage.setVisibility(View.VISIBLE);
			sexImage.setImageResource(R.drawable.snim_button_male);
		} else if ("1".equals(sex)) {
			sexImage.setVisibility(View.VISIBLE);
			sexImage.setImageResource(R.drawable.snim_button_female);
		} else {
			sexImage.setVisibility(View.INVISIBLE);
		}

		sign = sameFriendItem.getSign();

		if (sign != null) {
			signText.setText(sign);
		}

		// The default portrait is used in every fallback case: no stored path, no SD card, a
		// decode that returns null, or an exception.
		localPhotoPath = sameFriendItem.getLocalPhotoPath();
		if (localPhotoPath != null) {
			try {
				if (!FileUtil.isSDCARDMounted()) {
					headView.setImageResource(R.drawable.portrait_default);
				} else {
					CacheableBitmapDrawable cbd = PhotoContainer
							.decodeImageUri2(localPhotoPath);
					if (cbd != null) {
						headView.setImageDrawable(cbd);
					} else {
						headView.setImageResource(R.drawable.portrait_default);
					}
				}
			} catch (Exception e) {
				headView.setImageResource(R.drawable.portrait_default);
			}
		} else {
			headView.setImageResource(R.drawable.portrait_default);
		}
		// Bound here, before onCreate starts the picture thread, so PictureHandler has real views
		// to draw into.
		mDynamicStateImageView1 = (ImageView) findViewById(R.id.image1);
		mDynamicStateImageView2 = (ImageView) findViewById(R.id.image2);
		mDynamicStateImageView3 = (ImageView) findViewById(R.id.image3);

	}

	/**
	 * Binds the company views before the lookup thread starts, so the handler's setText calls have
	 * targets. It runs only in the logged-in case.
	 */
	private void initCompayInformation() {
		ImageView call = (ImageView) findViewById(R.id.call_someone2);
		call.setOnClickListener(new CallClickListener(this));
		ImageView message = (ImageView) findViewById(R.id.message_someone2);
		message.setOnClickListener(new SmsClickListener(this));
		nameColleague = (TextView) findViewById(R.id.name_colleague);
		department = (TextView) findViewById(R.id.department);
		jobtitle = (TextView) findViewById(R.id.job_title);
		telphone = (TextView) findViewById(R.id.telphone);
		extensionNumber = (TextView) findViewById(R.id.extensionnumber);
		email = (TextView) findViewById(R.id.email);
		expandButn = (ImageView) findViewById(R.id.expandtheview);
		new SearchColleagueThread(this, mHandler).start();

	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();

		switch (v.getId()) {
		case R.id.back2:
			finish();
			break;
		case R.id.sendMessage2:
			intent.setClass(this, SessionActivity.class);
			intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_NAME", name);
			intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_ID", mSessionId);
			// A null session id adds the IS_EMPTY_MSG extra with value "1".
			if (mSessionId == null) {
				intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.IS_EMPTY_MSG ", "1");
			}
			intent.putExtra("com.mivaro.saas.extra.JID", fridJid);
			startActivity(intent);
			// The profile is finished after opening the session, so going back from the chat does
			// not return here.
			finish();
			break;
		case R.id.user_header2: {
			String photo = localPhotoPath;
			// With no local photo the viewer gets the default user photo URL instead.
			if (TextUtils.isEmpty(localPhotoPath)) {
				photo = StaticPhotos.getDefaultUserPhotoUrl();
			}
			intent.setClass(this, PicViewActivity.class);
			intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.PHOTO_URI", photo);
			startActivity(intent);
		}
			break;
		case R.id.extendsive_butn:
			// The menu is re-initialised on each tap. Entry 4 becomes add friend and entry 5
			// becomes cancel, each with a new listener.
			popUpMenu.initPopMenu();
			popUpMenu.showMenu();
			popUpMenu.getMenu4().setText(R.string.add_friends);
			popUpMenu.getMenu4().setOnClickListener(new AddFriendClickListener(this));
			popUpMenu.getMenu5().setText(R.string.cancel);
			popUpMenu.getMenu5().setOnClickListener(
					new DismissClickListener(this));
			break;
		case R.id.linearLayout3_title:
		case R.id.expandtheview:
			// Toggles the details panel. GONE becomes VISIBLE with the arrow pointing down, and
			// VISIBLE becomes GONE with the arrow pointing up. The background, padding and gravity
			// are set the same way in both branches.
			if (companyInfoDetails.getVisibility() == View.GONE) {

				companyInfo
						.setBackgroundResource(R.drawable.snim_list_item_general_top_bg);
				companyInfo.setPadding(30, 0, 30, 0);
				companyInfo.setGravity(Gravity.CENTER_VERTICAL);
				expandButn.setBackgroundResource(R.drawable.list_arrow_down);
				companyInfoDetails.setVisibility(View.VISIBLE);

			} else if (companyInfoDetails.getVisibility() == View.VISIBLE) {
				companyInfo
						.setBackgroundResource(R.drawable.snim_list_item_general_top_bg);
				companyInfo.setPadding(30, 0, 30, 0);
				companyInfo.setGravity(Gravity.CENTER_VERTICAL);
				expandButn.setBackgroundResource(R.drawable.list_arrow_up);
				companyInfoDetails.setVisibility(View.GONE);

			}
			break;
		case R.id.linearLayout2_tableRow3: {
			// Checked again at click time. The row is hidden when the feature was disabled during
			// init, and this branch shows a permission-denied toast.
			if (FunctionManager.getInstance()
					.isEnterpriseMicroblogEnabled()) {
				String friendJid = StringUtils.parseName(sameFriendItem
						.getJid());
				intent.setClass(this, DynamicStateListActivity.class);
				intent.putExtra(
						"com.mivaro.saas.snmessenger.intent.extra.MSG_MODE", "someone_list");
				intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_JID",
						friendJid);
				intent.putExtra(
						"com.mivaro.saas.snmessenger.intent.extra.FRIEND_NAME",
						sameFriendItem.getNickname());
				startActivity(intent);
			} else {
				Toast.makeText(this, R.string.funcion_permission_denied,
						Toast.LENGTH_SHORT).show();

			}

		}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acitivity_same_frid_info);
		Intent intent = getIntent();
		fridJid = intent.getStringExtra(EXTRA_FRIEND_JID);
		iscolleague = getIsColleague(fridJid);
		companyInfo = (LinearLayout) findViewById(R.id.linearLayout3_title);
		companyInfoDetails = (LinearLayout) findViewById(R.id.linearLayout3);
		// When logged in, the company panel starts expanded and its title toggles it. Otherwise
		// both layouts are removed and the colleague lookup never starts.
		if (iscolleague) {
			initCompayInformation();
			companyInfo.setOnClickListener(this);
			companyInfo.setVisibility(View.VISIBLE);
			companyInfoDetails.setVisibility(View.VISIBLE);
		} else {
			companyInfo.setVisibility(View.GONE);
			companyInfoDetails.setVisibility(View.GONE);
		}
		init();

		popUpMenu = new PopUpMenu(SameFrdInforActivity.this, 2,
				extendsive);
		syncDynamicStatePicInfo();
	}

	/**
	 * Starts a plain thread that is not tied to the activity lifecycle, and its results reach the
	 * UI only through mDownPictureHandler.
	 */
	private void syncDynamicStatePicInfo() {
		Thread thread = new Thread(new LoadPicturesRunnable(this));
		thread.start();
	}

}
