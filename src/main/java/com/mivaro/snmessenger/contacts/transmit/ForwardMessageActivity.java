/*
 * Lets the user choose where to forward a message: either a payload handed in by another screen,
 * or content shared from another app through a SEND intent. For a shared file or text, onCreate
 * first stores a self-addressed outgoing message in the message database and replaces mBundle with
 * that message's session ID and message ID. If the user is not logged in, that bundle goes to the
 * login screen instead. init then lists recent sessions. Tapping a session asks for confirmation
 * and opens it with mBundle attached, while the title and header views open search, group or
 * contact pickers carrying the same bundle.
 */
package com.mivaro.snmessenger.contacts.transmit;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SNBaseActivity;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.StartPager;
import com.mivaro.snmessenger.contacts.ContactsListActivity;
import com.mivaro.snmessenger.contacts.DiscussionGroupActivity;
import com.mivaro.snmessenger.filemanager.LocalFileInfo;
import com.mivaro.snmessenger.login.LoginActivity;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.session.SessionActivity;
import com.mivaro.snmessenger.session.SessionListEntity;
import com.mivaro.snmessenger.session.SessionTools;
import com.mivaro.snmessenger.session.TitleSearchActivity;
import com.mivaro.snmessenger.tools.IconText;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.widget.PopUpMenu;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.List;

public class ForwardMessageActivity extends SNBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private final String TAG="ForwardMessageActivity";
	private LatestContactsListAdapter listItemAdapter;
	private List<SessionListEntity> mSessionList;
	/**
	 * Forward payload passed to every next screen under the FWD_MSG extra; null when building a
	 * shared message failed, in which case the group and contact pickers ignore clicks.
	 */
	Bundle mBundle;
	PopUpMenu mPopUpMenu;
	/**
	 * Filesystem path resolved from a shared stream URI; set only on the SEND path.
	 */
	private String mUploadFilepath;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forward_message_activity);

		Intent intent = getIntent();
		String action = intent.getAction();

		// A stream share wins over text when both extras are present; a SEND with neither closes
		// the activity.
		if ("android.intent.action.SEND".equals(action)) {// 说明是分享

			mBundle = intent.getExtras();
			if (mBundle.containsKey(Intent.EXTRA_STREAM)) {
				try {
					Uri streamUri = mBundle
							.getParcelable(Intent.EXTRA_STREAM);
					mUploadFilepath = getRealPathFromURI(
							ForwardMessageActivity.this, streamUri);
					// A file whose canonical path lies in this app's data directory is refused
					// before any message is created.
					if (isInsideDataDir(mUploadFilepath)) {
						finish();
						return;
					}
					mBundle = getShareFileInfo(mUploadFilepath);
				} catch (Exception e) {
					mBundle = null;
                    LogX.e(getClass().getName(), e.toString());
				}
			} else if (mBundle.containsKey(Intent.EXTRA_TEXT)) {
				String streamUri = mBundle
						.getString(Intent.EXTRA_TEXT);
				try {
					mBundle = getShareTextInfo(streamUri);
				} catch (Exception e) {
					mBundle = null;
                    LogX.e(getClass().getName(), e.toString());
				}
			}else {
				finish();
				return;
			}
			// Login is checked only after the payload is stored, so the new session and message
			// IDs travel on to LoginActivity under FWD_MSG along with the SEND action.
			if (SnApp.getApplication().isLoginOK() == false) {
				Intent loginIntent = new Intent();
				loginIntent
						.setClass(ForwardMessageActivity.this, LoginActivity.class);
				loginIntent.setAction(Intent.ACTION_SEND);
				if (mBundle != null) {
					loginIntent.putExtra(
							"com.mivaro.saas.snmessenger.intent.extra.FWD_MSG",
							mBundle);
				}
				startActivity(loginIntent);
				finish();
				return;

			}
		}else if("com.mivaro.saas.snmessenger.intent.action_FILE_TRANSMIT".equals(action)){
		   mBundle = intent.getExtras();
		}else{
		   // Internal forwards nest the payload under FWD_MSG; if it is absent, mBundle stays
		   // null.
		   mBundle = intent
			  .getBundleExtra("com.mivaro.saas.snmessenger.intent.extra.FWD_MSG");
		}
		init();
	}
	/**
	 * Compares canonical paths, so ".." segments and symbolic links are resolved before the check;
	 * a null path counts as outside.
	 */
	private boolean isInsideDataDir(String path) {
		if (path == null) {
			return false;
		}
		try {
			String base = new File(getApplicationInfo().dataDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// Appending the separator stops a sibling with the same prefix from matching, e.g.
			// base /data/data/x against /data/data/xy/f gives false, while /data/data/x/f gives
			// true.
			return target.equals(base) || target.startsWith(base + File.separator);
		} catch (IOException e) {
			// If either path cannot be canonicalised, the file is treated as inside, so the share
			// is refused.
			return true;
		}
	}

	private String getRealPathFromURI(Activity activity,Uri contentUri) {
		String mPath;
		if (TextUtils.equals(contentUri.getScheme(),"file")) {
			try {
				mPath = URLDecoder.decode(contentUri.toString(), "UTF-8")
						.replace("file://", "");
			} catch (Exception e) {
				// Fallback keeps the percent escapes undecoded.
				mPath = contentUri.toString().replace("file://", "");
			}
		} else {
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = activity.managedQuery(contentUri, proj, null, null,
					null);
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			mPath = cursor.getString(column_index);
		}
		return mPath;
	}
	
	/**
	 * 分享的文件，通过消息数据库模拟自发自收的消息
	 * @param mUploadFilepath 文件路径
	 * @return 包含会话ID和消息ID的Bundle，创建失败时为null
	 */
	private Bundle getShareFileInfo(String mUploadFilepath) {
		
		// MessageData.create fills in the session and message IDs read below; if it fails, null is
		// returned.
		Bundle mBundle = null;
		
		LocalFileInfo dInfo = new LocalFileInfo(mUploadFilepath);
		MessageData mData =null;
		mData = new MessageData(MessageData.Direction.OUTGOING,

				"sn00000000@server",
				mUploadFilepath,
				dInfo.length,dInfo.name(),"00000000",true
				);
		// The attachment is marked as cached at the shared file's own path, with an empty remote
		// URI and a delivered status.
		mData.setAttachmentCached(mUploadFilepath);
		mData.setAttachmentRemoteUri("");
		mData.setDeliveryStatus(MessageData.DeliveryStatus.SUCCEED);
		mData.setCurrentUser(1073741823);
		if (MessageData.create(mData)) {
			mBundle = new Bundle();
			mBundle.putString(
					"com.mivaro.saas.snmessenger.intent.extra.SESSION_ID",
					mData.getSessionID());
			mBundle.putInt("com.mivaro.saas.snmessenger.intent.extra.MSG_ID",
					mData.getId());
		}
		return mBundle;
	}
	
	/**
	 *处理分享的文本信息
	 *
	 *@param simpleText 文本消息内容
	 *@return  Bundle mbundle 转为bundle 对象
	 **/
	private Bundle getShareTextInfo(String simpleText){
		Bundle mbundle = null;
		MessageData mData =null;
		mData = new MessageData(MessageData.Direction.OUTGOING,

				"sn00000000@server", simpleText, null);
		mData.setDeliveryStatus(MessageData.DeliveryStatus.SUCCEED);
		mData.setCurrentUser(1073741823);
		// Returns null when storing fails, which leaves mBundle null in onCreate.
		if (MessageData.create(mData)) {
			mbundle = new Bundle();
			mbundle.putString(
					"com.mivaro.saas.snmessenger.intent.extra.SESSION_ID",
					mData.getSessionID());
			mbundle.putInt("com.mivaro.saas.snmessenger.intent.extra.MSG_ID",
					mData.getId());
		
	          }
		  return mbundle;
	}
	
	/**
	 * Runs once, after setContentView; it wires the title icons (left is back, right is search)
	 * and builds the popup that onItemClick and showMenu reuse.
	 */
	private void init() {

		View view=findViewById(R.id.transmitLayout);
		IconText mTitle_Icon=(IconText)view.findViewById(R.id.title_icon1);
		TextView mTitle_Txt=(TextView)view.findViewById(R.id.title_text);
		mTitle_Txt.setText(getResources().getString(R.string.selection));
		IconText mTitle_Icon_Right=(IconText)view.findViewById(R.id.title_icon3);
		IconText mTitle_Icon_other=(IconText)view.findViewById(R.id.title_icon2);
		mTitle_Icon_other.setVisibility(View.GONE);
		mTitle_Icon_Right.setOnClickListener(this);

		View fwdTitle = findViewById(R.id.select_contacts);
		View selectGroup = findViewById(R.id.select_group);
		ListView mList = (ListView) findViewById(R.id.recent_contacts_list);

		mTitle_Icon.setOnClickListener(this);
		fwdTitle.setOnClickListener(this);
        
		selectGroup.setOnClickListener(this);
		mList.setOnItemClickListener(this);

		mPopUpMenu=new PopUpMenu(ForwardMessageActivity.this, 0, mList);
		mPopUpMenu.initPopMenu();
		// The adapter gets this same list, so positions in onItemClick index the rows exactly as
		// they were drawn.
		mSessionList = SessionTools.getNormalSessionList();
		listItemAdapter = new LatestContactsListAdapter(mSessionList, this);
		mList.setAdapter(listItemAdapter);
		mList.setTag("");
	}
	@Override
	public void onDestroy() {

		// onCreate can finish and return before init runs, so the adapter may be null here.
		if (listItemAdapter != null) {
			listItemAdapter.recycle();
		}

		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		// Back and unhandled views return before the slide animation; the navigation cases reach
		// it even when mBundle is null and nothing was started.
		switch(v.getId()){
		//点击搜索
		case R.id.title_icon3:
			Intent intent = new Intent();
			intent.setClass(v.getContext(), TitleSearchActivity.class);
			// Search opens even without a payload.
			if (mBundle!=null) {
				intent.putExtra(
				"com.mivaro.saas.snmessenger.intent.extra.FWD_MSG",mBundle);
			}
			startActivity(intent);
			break;
		case R.id.title_icon1:
			//后退
			finish();
			return;
		case R.id.select_group:
			if (mBundle!=null) {
				Intent intent1 = new Intent();
				intent1.putExtra("com.mivaro.saas.snmessenger.intent.extra.FWD_MSG", mBundle);
				intent1.setClass(ForwardMessageActivity.this, DiscussionGroupActivity.class);
				startActivity(intent1);
			}
			
			break;
			
		// title_search shares the contact-picker handling.
		case R.id.title_search:
		case R.id.select_contacts:
			if (mBundle != null) {
				Intent intent2 = new Intent(this,ContactsListActivity.class);
				intent2.putExtra("com.mivaro.saas.snmessenger.intent.extra.MODE", 0);
				intent2.putExtra("com.mivaro.saas.snmessenger.intent.extra.FROM", true);
				intent2.putExtra("com.mivaro.saas.snmessenger.intent.extra.CUSTOM_TITLE",R.string.select_people);
				intent2.putExtra("com.mivaro.saas.snmessenger.intent.extra.FWD_MSG", mBundle);
				startActivity(intent2);
			}
			break;
			
		default:
			return ;
		}
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The popup's buttons get new listeners on each tap, replacing those set for an earlier
		// row or by showMenu.
		final SessionListEntity entity = mSessionList.get(position);

		final MessageData messageData = entity.getMessageData();

		mPopUpMenu.showMenu();
		Button okBtn=mPopUpMenu.getOkButton();
		Button cancleButton=mPopUpMenu.getCancleButton();
		mPopUpMenu.getContent().setText(
				String.format(SnApp.getAppContext().getResources()
						.getString(R.string.confirm_forward_to_S), entity
						.getSessionName()));
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopUpMenu.dismissMenu();
				Intent intent = new Intent();
				intent.setClass(ForwardMessageActivity.this,SessionActivity.class);
				String sessionID = messageData.getSessionID();
				intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_NAME", entity.getSessionName());
				// Group sessions pass the user as ROOM_ID, all others as JID.
				if (messageData.isGroupChat()) {
					intent.putExtra("com.mivaro.saas.extra.ROOM_ID", messageData.getUser());
				} else {
					intent.putExtra("com.mivaro.saas.extra.JID", messageData.getUser());
				}
				intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_ID", sessionID);
				if (mBundle != null) {
					intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FWD_MSG", mBundle);
				}
				startActivity(intent);
				// This screen closes after the hand-off, while cancel only dismisses the popup.
				finish();
			}
		});
		cancleButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopUpMenu.dismissMenu();
			}
		});

	}
	@Override
	protected void onResume() {
		// The login prompt is shown only when the application object is null, before
		// super.onResume runs.
		if (SnApp.getApplication() == null) {
			showMenu();
		}
		super.onResume();
	}
	
	/**
	 * Reuses the shared popup as a not-logged-in prompt: OK goes to StartPager and cancel drops
	 * the share, and both close this screen.
	 */
	public void showMenu(){
		mPopUpMenu.showMenu();
		Button okBtn=mPopUpMenu.getOkButton();
		Button cancleButton=mPopUpMenu.getCancleButton();
		mPopUpMenu
				.getContent()
				.setText("检测到您还未登录，点击确定跳转登陆界面，请登陆成功后再试，点击取消放弃本次分享");
		cancleButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopUpMenu.dismissMenu();
				finish();

			}
		});
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopUpMenu.dismissMenu();
				Intent intent = new Intent();
				intent.setClass(ForwardMessageActivity.this, StartPager.class);
				startActivity(intent);
				finish();
			}
		});
	}
}
