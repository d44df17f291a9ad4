/*
 * Shows and edits the signed-in user's own profile. Base fields come from the local user database
 * and company fields appear only when logged in. The avatar can be replaced from the camera or the
 * gallery and is then uploaded, and thumbnails of the user's latest dynamic-state post are shown.
 * Background threads reach the UI only through two handlers: ResultHandler for upload and leader
 * results, and ActivityHandler for thumbnails. Avatar changes go from pick or capture to crop to
 * setPicToView, linked by request codes in onActivityResult, while two broadcasts reload the
 * profile or toggle the dynamic-state row.
 */
package com.mivaro.snmessenger.selfInfor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivaro.imengine.util.StringUtils;
import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.CircleView;
import com.mivaro.snmessenger.SNBaseActivity;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.database.operation.OperationDynamicState;
import com.mivaro.snmessenger.database.operation.OperationUser;
import com.mivaro.snmessenger.friendcircle.ui.DynamicStateUtils;
import com.mivaro.snmessenger.friendcircle.ui.stateshow.DynamicStateItem;
import com.mivaro.snmessenger.friendcircle.ui.stateshow.DynamicStateListActivity;
import com.mivaro.snmessenger.friendcircle.ui.stateshow.DynamicStatePic;
import com.mivaro.snmessenger.functionmanager.FunctionManager;
import com.mivaro.snmessenger.http.GetDynamicStatePicInfos;
import com.mivaro.snmessenger.iq.vcard.GetVCard;
import com.mivaro.snmessenger.model.UserItem;
import com.mivaro.snmessenger.obj.EmployeeData;
import com.mivaro.snmessenger.quickresponsecode.sn.SnQRCodeUtil;
import com.mivaro.snmessenger.selfInfor.createqrcode.QRCodeActivity;
import com.mivaro.snmessenger.session.PicViewActivity;
import com.mivaro.snmessenger.session.SessionTools;
import com.mivaro.snmessenger.tools.IconText;
import com.mivaro.snmessenger.tools.Utility;
import com.mivaro.snmessenger.ui.Jumper;
import com.mivaro.snmessenger.util.CacheableBitmapDrawable;
import com.mivaro.snmessenger.util.FileUtil;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.StaticPhotos;
import com.mivaro.snmessenger.widget.IMMenu;
import com.mivaro.snmessenger.widget.IMMenu.BaseIMMenuOnClickListener;
import com.mivaro.snmessenger.widget.LongClickPopUpMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 个人信息
 */
public class SelfInfoActivity extends SNBaseActivity implements OnLongClickListener{

	private final String tag ="SelfInfoActivity";
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult, driving the
	 * pick or capture, then crop, then upload chain.
	 */
	public static final int REQUEST_PICK = 1049856;
	public static final int REQUEST_CAPTURE = 1049600;
	public static final int REQUEST_CROP = 1050112;
	public static final int RESULT_MYICON_ACTIVITY = 1048832;
	/**
	 * These values must equal the literal cases in ResultHandler.handleMessage, which does not
	 * refer to these constants.
	 */
	private static final int MSG_START_UPLOAD_PHOTO = Integer.MAX_VALUE - 101;
	private static final int MSG_END_UPLOAD_PHOTO = Integer.MAX_VALUE - 102;
	private static final int SEARCH_LEADER_INFO = 1050368;
	
	/**
	 * Last avatar decoded by getPhotoPathAndInitUserPic. setPicToView does not replace it, so
	 * ResultHandler can show the earlier picture again after a failed upload.
	 */
	Bitmap mBitmapUserphoto = null;

	private TextView mAccountName;//账号
	TextView department;//部门
	TextView jobtitle;//职务
	TextView leader;//直属领导
	TextView telphone;//公司电话
	TextView extensionNumber;//分机号
	TextView email;//电子邮箱
	TextView location;//工作地点
    private LinearLayout leaderLayout;
	
	private TextView mCardId;//工号
	private TextView mUsername;
	private TextView mSex,mSample,mAddressContent;
	/**
	 * Set by toCapturePic when the camera is launched; checked for existence when REQUEST_CAPTURE
	 * returns.
	 */
	File mCurrentPhotoFile;
	CircleView mUserPic;
	private LinearLayout copyEmail,copyTel,copyDepartment,copyName,copyExtensionNo,copyJobNo,copySignature,copyLocation;
	LongClickPopUpMenu longClickCopyMenu;
	/**
	 * Text chosen by the latest long press, read later by the copy menu's click listener.
	 */
	String copyContent = "";
	View mMyDynamicStateLayout;
	/**
	 * Found by initDynamicStateImages and used by ActivityHandler in this order as thumbnail slots
	 * one to three.
	 */
	ImageView mDynamicStateImageView1,
	mDynamicStateImageView2,
	mDynamicStateImageView3;
	/**用户item信息*/
	UserItem mUserItem;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_info);
        
        // initSelfBaseInformation ends by calling displaySelfInfoFromDB, so mUserItem is loaded
        // before initSelfCompayInformation reads it. The image views are also found before the
        // sync thread can post a refresh.
        initTitle();
        initSelfBaseInformation();
		initSelfCompayInformation();
		
		// One receiver serves both actions and dispatches on the intent action in onReceive.
		registerReceiver(mUpdateReceiver, new IntentFilter("com.mivaro.saas.snmessenger.intent.action.UPDATE_MY_SELF_INFO"));
		registerReceiver(mUpdateReceiver, new IntentFilter("com.mivaro.saas.snmessenger.intent.action.ENTERPRISE_MICROBLOG_ENABLE"));
		
		initDynamicStateImages();
		syncDynamicStatePicInfo();
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mUpdateReceiver);
		super.onDestroy();
	}
	
	private final BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivaro.saas.snmessenger.intent.action.UPDATE_MY_SELF_INFO".equals(action)) {
				displaySelfInfoFromDB();
			} else if ("com.mivaro.saas.snmessenger.intent.action.ENTERPRISE_MICROBLOG_ENABLE".equals(action)) {
				// Reads the feature flag again, so the row follows the current setting after the
				// broadcast.
				mMyDynamicStateLayout.setVisibility(FunctionManager
						.getInstance().isEnterpriseMicroblogEnabled() ? View.VISIBLE
								: View.GONE);
			}
		}
	};
	/**
	 * 重新从数据库读取信息
	 */
	final void displaySelfInfoFromDB() {
		// Any exception while loading or binding is logged and swallowed, leaving the views as
		// they were.
		try {
			OperationUser opUser = OperationUser.getOperationUserInstance(SnApp.getAppContext());
			// Replaces mUserItem with a fresh record for the current user id, so later clicks read
			// the reloaded values.
			mUserItem = opUser.getUserDetailInfoByUID(opUser.getCurrentUserId());
			// With no stored record for the current user the screen has nothing to show, so it
			// shows a toast and closes.
			if (mUserItem == null) {

				Toast.makeText(getApplicationContext(), R.string.err_response_from_server, Toast.LENGTH_SHORT).show();
				finish();
				
			} else {
				LogX.d(tag, "localPhotoPath = " + mUserItem.getLocalPhotoPath());
				// Called for its side effect of refreshing mBitmapUserphoto; the returned path is
				// not used here.
				getPhotoPathAndInitUserPic();
				if (mBitmapUserphoto != null) {
					mUserPic.setImageDrawable(new CacheableBitmapDrawable(mBitmapUserphoto));
				} else {
					mUserPic.setImageResource(R.drawable.portrait_default);
				}
				mAccountName.setText(mUserItem.getCardID());
				mCardId.setText(mUserItem.getCardID());
				
				mUsername.setText(mUserItem.getNickName());
				// Codes 0 and 1 get the two fixed labels; any other value shows blank.
				switch (mUserItem.getSex()) {
					case 0:
						mSex.setText("女");
						break;
					case 1:
						mSex.setText("男");
						break;
					default :
						mSex.setText("");
						break;
				}
				
			    if(mUserItem.getArea() == null){
					mAddressContent.setText("");
				}else{
					mAddressContent.setText(mUserItem.getArea());
				}
				if(mUserItem.getSignature() == null){
					mSample.setText("");
				}else{
					mSample.setText(Utils.toDBC(mUserItem.getSignature()));
				}
				
				TextView locationView = (TextView) findViewById(R.id.location);
				if(mUserItem.getCompanyWorkPlace() == null){
					locationView.setText("");
				}else{
					locationView.setText(mUserItem.getCompanyWorkPlace());
				}
				
				// Both numbers share one view and the space between them is always added: company
				// "123" with no user mobile gives "123 ", and no numbers at all gives " ".
				TextView telphoneView = (TextView) findViewById(R.id.telphone);
				String companyMobile = mUserItem.getCompanyMobile();
				String userMobile = mUserItem.getUserMobile();
				StringBuilder calloutPhone = new StringBuilder("");
				calloutPhone.append(TextUtils.isEmpty(companyMobile) ? "": companyMobile);
				calloutPhone.append(" ");
				calloutPhone.append(TextUtils.isEmpty(userMobile) ? "" : userMobile);
				telphoneView.setText(calloutPhone.toString());
			}
		} catch (Exception e) {
			LogX.e("SelfInfoActivity",e.toString(),e);
		}
	}
	
	/**
	 * 返回小头像本地路径
	 */
	final String getPhotoPathAndInitUserPic(){
		// Returns the local path only when the SD card is mounted and the file decodes; in every
		// other case, including a decode exception, it returns the default photo URL.
		// mBitmapUserphoto takes the decode result, possibly null, when decoding completes, and
		// otherwise keeps its previous value.
		String photoPath = null;
		if(mUserItem.getLocalPhotoPath() !=null){
			try {
				if(FileUtil.isSDCARDMounted()){
					mBitmapUserphoto = SessionTools.decodeImageUri(mUserItem.getLocalPhotoPath());
					if(mBitmapUserphoto !=null){
						LogX.d(tag, "Method[getPhotoPath]:本地头像有路径，并且图片存在，使用本地头像");
						return mUserItem.getLocalPhotoPath();
					}else{
						LogX.d(tag, "Method[getPhotoPath]:本地头像有路径，但图片不存在，使用默认头像");
					}
				}else{
					LogX.d(tag, "Method[getPhotoPath]:无SD卡，头像路径错误，设置为默认");
				}
			} catch (Exception e) {
				LogX.e(tag, "Method[getPhotoPath]:头像路径错误，设置为默认，出错原因：" , e);
			}
		}else{
			LogX.d(tag, "Method[getPhotoPath]:无路径，使用默认头像");
		}
		photoPath = StaticPhotos.getDefaultUserPhotoUrl();
		return photoPath;
	}
	
	/**
	 * 初始化标题栏
	 */
	private void initTitle() {
		// Only the back icon is active; the other two title icons are hidden.
		IconText backButton = (IconText) findViewById(R.id.title_icon1);
		
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		IconText button3 = (IconText) findViewById(R.id.title_icon3);
		IconText button2 = (IconText) findViewById(R.id.title_icon2);
		TextView titleText = (TextView) findViewById(R.id.title_text);
		
		button3.setVisibility(View.GONE);
		button2.setVisibility(View.GONE);
		titleText.setText(R.string.self_info);
	}
	
	/**
	 * 初始化小头像下部分
	 */
	private void initSelfBaseInformation() {
		// These eight rows get the long-press copy menu, and each id has a case in onLongClick
		// that picks the text to copy.
		copyName = (LinearLayout) findViewById(R.id.linearLayout1_tableRow4);
		copyJobNo = (LinearLayout) findViewById(R.id.linearLayout1_tableRow2);
		copySignature = (LinearLayout) findViewById(R.id.linearLayout2_tableRow3);
		copyDepartment = (LinearLayout) findViewById(R.id.linearLayout3_tableRow1);
		copyTel = (LinearLayout) findViewById(R.id.linearLayout3_tableRow3);
		copyExtensionNo = (LinearLayout) findViewById(R.id.linearLayout3_tableRow5);
		copyEmail = (LinearLayout) findViewById(R.id.linearLayout3_tableRow6);
		copyLocation = (LinearLayout) findViewById(R.id.linearLayout3_tableRow7);
		
		copyName.setOnLongClickListener(this);
		copyJobNo.setOnLongClickListener(this);
		copySignature.setOnLongClickListener(this);
		copyDepartment.setOnLongClickListener(this);
		copyTel.setOnLongClickListener(this);
		copyExtensionNo.setOnLongClickListener(this);
		copyEmail.setOnLongClickListener(this);
		copyLocation.setOnLongClickListener(this);
		//头像
		findViewById(R.id.linearLayout1_tableRow1).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				IMMenu imMenu = new IMMenu(v.getContext(), 3);
				imMenu.setText(new int[]{R.string.camera, R.string.select_pic, R.string.cancle});
				// Button 1 launches the camera and keeps the returned file for REQUEST_CAPTURE,
				// button 2 opens the gallery picker, and the third label has no handler here.
				imMenu.setOnClickListener(new BaseIMMenuOnClickListener() {
					
					@Override
					public void onBtn2Click() {
						toGetPic(SelfInfoActivity.this);
					}
					
					@Override
					public void onBtn1Click() {
						// Null when there is no SD card or the camera check fails, in which case
						// onActivityResult skips the crop.
						mCurrentPhotoFile = toCapturePic(SelfInfoActivity.this);
					}
				});
				imMenu.show();
			}
		});
		//二维码
		findViewById(R.id.linearLayout1_tableRow5).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(SelfInfoActivity.this, QRCodeActivity.class);
					intent.putExtra("ENCODE_TYPE", "TEXT_TYPE");
					// The QR screen gets the current user's code text and the avatar path, either
					// the local file or the default URL.
					intent.putExtra("ENCODE_DATA", SnQRCodeUtil.genCurUserQRCode());
					intent.putExtra("ENCODE_PIC_URL", getPhotoPathAndInitUserPic());
					startActivity(intent);
			}
		});
		//性别
		findViewById(R.id.linearLayout2_tableRow1).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.SEX", mUserItem.getSex());
				intent.setClass(SelfInfoActivity.this, SexActivity.class);
				startActivity(intent);
			}
		});
		//地区
		findViewById(R.id.linearLayout2_tableRow2).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SelfInfoActivity.this, ProvinceActivity.class);
				startActivity(intent);
				
			}
		});
		//签名
		copySignature.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// MODE 0 edits the signature; the work place row below opens the same
				// EditInfoActivity with MODE 1.
				intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.MODE", 0);
				intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.INFO", mUserItem.getSignature());
				intent.setClass(SelfInfoActivity.this, EditInfoActivity.class);
				startActivity(intent);
			}
		});
		//企说
		mMyDynamicStateLayout = findViewById(R.id.linearLayout2_tableRow4);
		mMyDynamicStateLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is checked again at click time because it can change after the row was
				// shown; when it is disabled a toast appears instead.
				if(FunctionManager.getInstance().isEnterpriseMicroblogEnabled() == true) {
					String jid = StringUtils.parseName(mUserItem.getJid());
					Intent intent = new Intent();
					intent.setClass(SelfInfoActivity.this, DynamicStateListActivity.class);
					intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.MSG_MODE", "someone_list");
					intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_JID", jid);
					intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_NAME", mUserItem.getNickName());
					startActivity(intent);
				} else {
					Toast.makeText(SelfInfoActivity.this, R.string.funcion_permission_denied, Toast.LENGTH_SHORT).show();
				}
			}

		});
		// Initial visibility; mUpdateReceiver updates it on the enable broadcast.
		mMyDynamicStateLayout.setVisibility(FunctionManager.getInstance().isEnterpriseMicroblogEnabled() == true ? View.VISIBLE
						: View.GONE);
		//工作地点
		copyLocation.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(),EditInfoActivity.class);
				intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.MODE", 1);
				intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.INFO", mUserItem.getCompanyWorkPlace());
				startActivity(intent);
			}
		});
		mUserPic = (CircleView) findViewById(R.id.user_header);
		mUserPic.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SelfInfoActivity.this, PicViewActivity.class);
				// Decodes again, so the viewer gets the default URL when there is no usable local
				// file.
				intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.PHOTO_URI", getPhotoPathAndInitUserPic());
				startActivity(intent);
			}
		});
		
		copyTel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SelfInfoActivity.this, EditMobileActivity.class);
				
				// Null or empty numbers become "" and others are trimmed, so the editor never
				// receives null.
				String companyMobile = mUserItem.getCompanyMobile();
				companyMobile = TextUtils.isEmpty(companyMobile) ? "": companyMobile.trim();
				
				String userMobile = mUserItem.getUserMobile();
				userMobile = TextUtils.isEmpty(userMobile) ? "" : userMobile.trim();
				intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.COMPANY_MOBILE", companyMobile);
				intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.USER_MOBILE", userMobile);
				startActivity(intent);
			}
		});
		
		mAccountName = (TextView) findViewById(R.id.accountname);//账号
		mCardId = (TextView) findViewById(R.id.suning_id);;//工号
		
		mUsername = (TextView) findViewById(R.id.username);
		mSex = (TextView) findViewById(R.id.sex_info);
		mAddressContent = (TextView) findViewById(R.id.address_area_content);//省市区
		mSample = (TextView) findViewById(R.id.samplesText);//签名
		// Runs only after every view it binds, mUserPic included, has been found above.
		displaySelfInfoFromDB();
	}
	
	/**
	 * 初始化公司信息
	 */
	private void initSelfCompayInformation() {
		LinearLayout companyLayout = (LinearLayout) findViewById(R.id.linearLayout3);
		// Company fields are filled only for a logged-in session with a loaded user. Otherwise the
		// section is hidden and these TextView fields stay unassigned.
		if(SnApp.getApplication().isLoginOK() && mUserItem != null) {
			companyLayout.setVisibility(View.VISIBLE);
			department = (TextView) findViewById(R.id.department);
			department.setText(mUserItem.getCompanyDepartment());
			
			jobtitle = (TextView) findViewById(R.id.job_title);
			jobtitle.setText(mUserItem.getCompanyDuty());
			
			leader = (TextView) findViewById(R.id.leader_name);
			leaderLayout  = (LinearLayout) findViewById(R.id.linearLayout3_tableRow4);
			leaderLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Uses the leader name and JID stored on mUserItem, which ResultHandler sets
					// when the vCard lookup returns.
					Jumper.jump2EmployeeInfoActivity(SelfInfoActivity.this, mUserItem.getUserLeader(), mUserItem.getUserLeaderJid());
				}
			});
			
			telphone = (TextView) findViewById(R.id.telphone);
			StringBuilder calloutPhone =new StringBuilder("");
			// Here the space follows only a non-null company number: "123" and "456" give "123
			// 456", while null and "456" give "456".
			calloutPhone.append(mUserItem.getCompanyMobile() == null ? "" : mUserItem.getCompanyMobile() + " ");
			calloutPhone.append(mUserItem.getUserMobile() == null ? "" : mUserItem.getUserMobile());
			telphone.setText(calloutPhone);
			
			extensionNumber = (TextView) findViewById(R.id.extensionnumber);
			extensionNumber.setText(mUserItem.getCompanyExtension());
			
			email = (TextView) findViewById(R.id.email);
			email.setText(mUserItem.getCompanyEmail());
			
			location = (TextView) findViewById(R.id.location);
			location.setText(mUserItem.getCompanyWorkPlace());
			
		}else {
			companyLayout.setVisibility(View.GONE);
		}
	}

	private void setPicToView(Intent picdata) {
		// The crop result carries the bitmap in the "data" extra; without extras nothing is stored
		// or uploaded.
		final Bundle extras = picdata.getExtras();
		if (extras == null) {
			return;
		}
		Bitmap photo = extras.getParcelable("data");
		
		// The bitmap is written to storage on the calling thread before the upload starts. src is
		// both the upload source and the path sent with a success message.
		final String src = Utils.storeInSD(photo);
		// Posts start, end and then the outcome, in that order. ResultHandler relies on this
		// order, so the outcome message dismisses the dialog shown at the end.
		new Thread() {
			public void run() {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				// 更新界面显示上传状态
				handler.sendEmptyMessage(MSG_START_UPLOAD_PHOTO);
				
				boolean result = false;
				// An exception leaves result false, so it is reported as a failed upload (3002).
				try {
					// 原图保存在服务器上
					result = Utils.asyncPhoto2Server(src);
				} catch (Exception e) {
					LogX.e(tag, e.toString());
				}
				
				handler.sendEmptyMessage(MSG_END_UPLOAD_PHOTO);
				if (!result) {
					LogX.w(tag, "头像上传服务器失败");
					// 头像上传失败
					handler.sendEmptyMessage(3002);
				} else {
					// 头像上传成功
					handler.sendMessage(handler.obtainMessage(3001, src));
				}
			};
		}.start();
	}

	/**
	 * Built during field initialisation with this activity, which ResultHandler holds weakly.
	 */
	final ResultHandler handler = new ResultHandler(this);

	/**
	 * 同步圈说图片信息
	 */
	List<DynamicStatePic> mPicList = new ArrayList<DynamicStatePic>();
	/**
	 * Does nothing when not logged in. Otherwise a background thread first posts the direct leader
	 * details, then replaces mPicList with the server's picture list for this user.
	 */
	private void syncDynamicStatePicInfo() {
		if (SnApp.getApplication().isLoginOK() == false) {
			return;
		}
		new Thread(new Runnable() {
			EmployeeData result = null;
			Message msg;
			
			@Override
			public void run() {
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				try {
					result = GetVCard.getUserDetail(mUserItem.getJid());
					if (result != null) {
						msg = handler.obtainMessage();
						msg.what = SEARCH_LEADER_INFO;
						msg.obj = result;
						handler.sendMessage(msg);
					}
					
					GetDynamicStatePicInfos getDynamicState = new GetDynamicStatePicInfos(mUserItem.getJid());
					mPicList = getDynamicState.getDynamicState();
					
					if (mPicList == null || mPicList.size() == 0) {
						return;
					}
					
					// Only the first picture's DId is used to find the post locally. Local
					// thumbnails are copied by position, and positions past the local list get
					// null, which ActivityHandler skips: three server pictures with two local ones
					// leave the third null.
					String did = mPicList.get(0).getDId();
					DynamicStateItem item = OperationDynamicState.getInstance(getApplicationContext()).getDynamicStateItemByDid(did, false);
					//说说已存在本地的历史消息库中，直接获取其缩略图
					if (item != null) {
						List<DynamicStatePic> localPics = item.getPictures();
						for (int i = 0; i < mPicList.size(); i++) {
							if (localPics.size() > i) {
								mPicList.get(i).setThumbnail(localPics.get(i).getThumbnail());
							} else {
								mPicList.get(i).setThumbnail(null);
							}
						}
						// One refresh is enough here because every thumbnail is already set.
						mDownPictureHandler.sendEmptyMessage(1);
					} else {//否则下载新的图片文件
						for (int i = 0; i < mPicList.size(); i++) {
							String thumbUrl = mPicList.get(i).getOriginalUrl();
							String path = DynamicStateUtils.downloadThumbnailPicture(thumbUrl);
							mPicList.get(i).setThumbnail(path);
							// A refresh is posted after each download, so thumbnails appear one at
							// a time as they arrive.
							mDownPictureHandler.sendEmptyMessage(1);
						}
					}
				} catch (Exception e) {
					// Failures are only logged, and only when logging is enabled; the screen keeps
					// what it already shows.
					if (LogX.isLoggable()) {
						LogX.e(tag, e.toString());
					}
				}
			}
		}).start();
	}

	
	/**
	 * 启动相机拍照
	 */
	@SuppressLint("SdCardPath")
	public static File toCapturePic(Activity activity) {
		// Returns null when there is no SD card or when the camera check fails or throws.
		// Otherwise it returns the file the camera app is asked to write, which does not exist
		// yet.
		File tempFile = null;
		// The name comes from the current time with a 12-hour hour field, so 14:05:09 gives the
		// time part 020509.
		String filename = DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
		// 首先保证有SD卡
		if (FileUtil.isSDCARDMounted()) {
			try {
				if (!Utility.isCameraCanUse()) {
					Toast.makeText(SnApp.getAppContext(), "获取摄像头失败",Toast.LENGTH_LONG).show();
				} else {
					// Uses the public Pictures directory and creates it when it is missing.
					File pathFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
					if(!pathFile.exists()) {
						pathFile.mkdirs();
					}
					tempFile = new File(pathFile,filename);
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
					// With EXTRA_OUTPUT the camera writes the image to tempFile, which is why
					// onActivityResult checks that file and not the result intent.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
					activity.startActivityForResult(intent, REQUEST_CAPTURE);
				}
				
			} catch (Exception e) {
				Toast.makeText(SnApp.getAppContext(), "没有照片", Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(SnApp.getAppContext(), "无SD卡", Toast.LENGTH_SHORT).show();
			tempFile = null;
		}
		return tempFile;
	}
	
	/**
	 * 获取图片
	 */
	public static void toGetPic(Activity activity) {
		if (FileUtil.isSDCARDMounted()) {
			// Asks for openable image content; the chosen URI comes back under REQUEST_PICK.
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			activity.startActivityForResult(intent, REQUEST_PICK);
		} else {
			Toast.makeText(SnApp.getAppContext(), "无SD卡", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/**
	 * Receives message 1 from the sync thread to redraw the thumbnails.
	 */
	final Handler mDownPictureHandler = new ActivityHandler(this);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each branch decides from data or from the captured file rather than from resultCode: a
		// cancelled camera leaves no file, so no crop starts.
		switch (requestCode) {
			case REQUEST_PICK:
				if (LogX.isLoggable()) {
					LogX.d(tag, "这里啦REQUEST_PICK");
				}
				if (data != null) {
					try {
						// The picked content URI is turned into a file path and back into a file
						// URI before cropping; any failure on the way shows a toast and ends the
						// flow.
						startActivityForResult(Utils.startPhotoZoom(Uri.fromFile(new File(FileUtil.getPathFromUri(data.getData())))), REQUEST_CROP);
					} catch (Exception e) {
						Toast.makeText(this, "没有照片", Toast.LENGTH_LONG).show();
					}
				}
				break;
			case REQUEST_CAPTURE:
				if (LogX.isLoggable()) {
					LogX.d(tag, "这里啦REQUEST_CAPTURE");
				}
				if (mCurrentPhotoFile != null && mCurrentPhotoFile.exists()) {
					startActivityForResult(Utils.startPhotoZoom(Uri.fromFile(mCurrentPhotoFile)), REQUEST_CROP);
					// deleteOnExit only marks the capture for removal when the JVM exits, so the
					// crop activity can still read it now.
					mCurrentPhotoFile.deleteOnExit();
				}
				break;
			case REQUEST_CROP:
				if (data != null) {
					// The crop output is stored and uploaded as the new avatar.
					setPicToView(data);
				}
				break;
			default:
				break;
		}
	}
	
	private void initDynamicStateImages() {
		mDynamicStateImageView1 = (ImageView) findViewById(R.id.image1);
		mDynamicStateImageView2 = (ImageView) findViewById(R.id.image2);
		mDynamicStateImageView3 = (ImageView) findViewById(R.id.image3);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public boolean onLongClick(View v) {
		// An id not listed here leaves copyContent as the previous long press set it.
		switch (v.getId()) {
		case R.id.linearLayout1_tableRow4:
			copyContent = mUsername.getText().toString();
			break;
		case R.id.linearLayout1_tableRow2:
			copyContent = mAccountName.getText().toString();
			break;
		case R.id.linearLayout2_tableRow3:
			copyContent = mSample.getText().toString();
			break;
	    case R.id.linearLayout3_tableRow1:
			copyContent = department.getText().toString();
			break;
		case R.id.linearLayout3_tableRow7:
			copyContent = location.getText().toString();
			break;
		case R.id.linearLayout3_tableRow3:
			copyContent = telphone.getText().toString();
			break;
		case R.id.linearLayout3_tableRow5:
			copyContent = extensionNumber.getText().toString();
			break;

		case R.id.linearLayout3_tableRow6:
			copyContent = email.getText().toString();
			break;
		}
		longClickCopyMenu = new LongClickPopUpMenu(this, v);
		longClickCopyMenu.addMenuItem(R.string.ttf_window_back, R.string.copy_text, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SnApp.copyToClipboard(copyContent);
				Toast.makeText(SelfInfoActivity.this, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
				longClickCopyMenu.dismissMenu();
			}
		});
		// The menu is built every time but shown only when there is text to copy, so a long press
		// on an empty email field shows nothing.
		if (copyContent != null && !copyContent.equals("")) {
			longClickCopyMenu.showPopMenu();
		}
		
		// Consuming the long press keeps rows that also have a click listener (signature,
		// phone, work place) from receiving their click on release.
		return true;
	}
}
