/*
 * Shows one file shared in a meeting room and lets the user download, cancel, open, forward,
 * delete, save it to cloud storage or send it by email. onCreate reads the file's details from
 * intent extras, builds a ShareFileInfo and looks up the related MessageData; initView then binds
 * the buttons and picks the starting mode. refreshUIElements maps that mode to which buttons are
 * visible. Download broadcasts are filtered by download id in ProcessUpdateReceiver, which posts
 * percentages to ActivityHandler2 or switches to the finished mode itself. The handler also starts
 * deferred downloads and handles cloud-save results, and a confirmed delete returns the file id to
 * the caller.
 */
package com.mivaro.snmessenger.meeting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SNBaseActivity;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.contacts.transmit.ForwardMessageActivity;
import com.mivaro.snmessenger.database.operation.OperationMembers;
import com.mivaro.snmessenger.database.operation.OperationUser;
import com.mivaro.snmessenger.filemanager.Common;
import com.mivaro.snmessenger.filemanager.SNCloudFileManagerActivity;
import com.mivaro.snmessenger.filemanager.SNCloudFileUtil;
import com.mivaro.snmessenger.filemanager.SNFileViewActivity;
import com.mivaro.snmessenger.functionmanager.FunctionManager;
import com.mivaro.snmessenger.http.PanAccountConfig;
import com.mivaro.snmessenger.obj.MeetingData;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.session.FileDownloadWarningActivity;
import com.mivaro.snmessenger.session.SessionTools;
import com.mivaro.snmessenger.tools.IconText;
import com.mivaro.snmessenger.tools.NetworkTool;
import com.mivaro.snmessenger.util.FileIconUtil;
import com.mivaro.snmessenger.util.FileUtil;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.MemberUtil;
import com.mivaro.snmessenger.util.TransToEmailTask;
import com.mivaro.snmessenger.widget.IMDialog2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.jivesoftware.smack.util.StringUtils;

public class ViewShareFileActivity extends SNBaseActivity implements
		View.OnClickListener {

	private final String tag = "ViewShareFileActivity";

	/**
	 * Room JID, used to find the meeting owner for the delete check, to start the download and to
	 * look up the downloaded file record.
	 */
	String mRJId;
	/**
	 * Download id, used to query progress, to filter progress broadcasts, to stop the download and
	 * to open the finished file.
	 */
	String mFDownloadID;
	private String fName;
	private String mFileId;
	/**
	 * Built in onCreate from the extras and passed unchanged to download, forward and cloud
	 * upload.
	 */
	ShareFileInfo mFileInfo;
	long mFSize;
	int mPosition;

	/**
	 * Current UI mode: 3 finished, 4 downloading, 5 cancelled; 5 and 6 both show the download
	 * button. It stays -1 until onCreate reads the extra, and a missing extra gives 0, which
	 * matches no case, so the layout's default visibility is left.
	 */
	int  mMode = -1;

	TextView mFileDownloadingText;
	ProgressBar mProgressbar;
	private LinearLayout mSaveOnCloudLayout, mSaveOnEmailBtn, mDownloadBtn,
			mCancelBtn, mOpenBtn, mForwardLayout, mDeleteBtn;
	private TextView mSaveToCloudText, mDownLoadText;
	private IconText mDownLoadIcon;

	/**
	 * 5 * 1024 * 1024 = 5,242,880 bytes; forwarding a larger file without Wi-Fi asks for
	 * confirmation first.
	 */
	private static final long MAX_FILE_LENGTH = 5 * 1024 * 1024;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 1020 (the delete confirmation) is handled, and only its confirm result
		// closes this screen; any other result leaves it open.
		switch (requestCode) {
		case 1020:
			// result of DeleteFileConfirmActivity
			switch (resultCode) {
			case ShareFilesAdapter.RESULT_CODE_CONFIRM_DELETE:
				// Hands the deleted file's id back to the activity that opened this one, then
				// finishes.
				Intent intent = new Intent();
				intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.SELECTED_FILE_ID",
						mFileId);
				setResult(ShareFilesAdapter.RESULT_CODE_CONFIRM_DELETE,
						intent);
				finish();
				break;

			default:
				break;
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Set from the message in initView and changed by the handler after an upload; it picks what
	 * the cloud button does and its label.
	 */
	boolean mHasDumpToSNCloud = false;
	private MessageData.ContentTypeClass mTypeClass;

	/**
	 * Must run after onCreate has filled fName, mFSize, mMessage and mFDownloadID, because it
	 * reads all of them.
	 */
	private void initView() {
		((TextView) findViewById(R.id.share_file_name)).setText(this.fName);
		((TextView) findViewById(R.id.share_file_size)).setText(Formatter
				.formatFileSize(ViewShareFileActivity.this,
						this.mFSize));

		IconText icon = (IconText) this.findViewById(R.id.share_file_icon);
		FileIconUtil.setFileTypeIcon(fName, icon, false);

		mFileDownloadingText = (TextView) findViewById(R.id.share_file_downloading_text);
		mProgressbar = (ProgressBar) this.findViewById(R.id.downloading_pb);

		mSaveOnCloudLayout = (LinearLayout) findViewById(R.id.saveoncloud_btn);
		mSaveToCloudText = (TextView) findViewById(R.id.save_to_cloud_text);
		mSaveOnEmailBtn = (LinearLayout) findViewById(R.id.btn_save_mail);
		mDownloadBtn = (LinearLayout) findViewById(R.id.download_btn);
		mDownLoadText = (TextView) findViewById(R.id.download_text);
		mDownLoadIcon = (IconText) findViewById(R.id.download_icon);

		mCancelBtn = (LinearLayout) findViewById(R.id.cancel_btn);
		mOpenBtn = (LinearLayout) findViewById(R.id.open_btn);
		mForwardLayout = (LinearLayout) findViewById(R.id.transmit_btn);
		mDeleteBtn = (LinearLayout) findViewById(R.id.delete_btn);

		IconText back_icon = (IconText) this.findViewById(R.id.title_icon1);
		TextView title = (TextView) this.findViewById(R.id.title_text);
		title.setText(R.string.file_review);

		IconText title_icon = (IconText) this.findViewById(R.id.title_icon3);
		IconText titleIcon2 = (IconText) findViewById(R.id.title_icon2);

		mSaveOnCloudLayout.setOnClickListener(this);
		mSaveOnEmailBtn.setOnClickListener(this);
		mDownloadBtn.setOnClickListener(this);
		mCancelBtn.setOnClickListener(this);
		mOpenBtn.setOnClickListener(this);
		mForwardLayout.setOnClickListener(this);
		mDeleteBtn.setOnClickListener(this);
		back_icon.setOnClickListener(this);

		title_icon.setVisibility(View.GONE);
		titleIcon2.setVisibility(View.GONE);

		// Without a message both message-based actions are hidden; refreshUIElements also checks
		// mMessage before it shows the cloud button.
		if (mMessage == null) {
			mSaveOnEmailBtn.setVisibility(View.GONE);
			mSaveOnCloudLayout.setVisibility(View.GONE);
		} else {
			mHasDumpToSNCloud = mMessage.isPanFileDumped();
			mTypeClass = mMessage.getContentTypeClass();
			// The email button needs the feature flag and file content, and the message must be
			// incoming or an outgoing one delivered successfully.
			if (FunctionManager.getInstance().isTransferToEmailEnabled()
					&& (mTypeClass == MessageData.ContentTypeClass.FILE)
					&& ((mMessage.getDirection() != MessageData.Direction.OUTGOING) || (mMessage
							.getDeliveryStatus() == MessageData.DeliveryStatus.SUCCEED))) {
				mSaveOnEmailBtn.setVisibility(View.VISIBLE);
			} else {
				mSaveOnEmailBtn.setVisibility(View.GONE);
			}
		}

		// A percentage from 0 to 99 means a download is running, so the mode from the intent is
		// replaced by 4. For example, 42 sets the bar to 42 and the text; a negative value or 100
		// keeps the intent's mode.
		int percent = FileDownloadTool.getProcess(mFDownloadID);
		if ((percent >= 0) && (percent < 100)) {
			this.mProgressbar.setProgress(percent);
			this.mFileDownloadingText.setText(getResources().getString(
					R.string.downloading_percent_size,
					SNFileViewActivity.getDownLoadString(this.mFSize, percent)));
			// download in progress
			mMode = 4;
		}

		this.refreshUIElements(mMode);
	}

	/**
	 * Sets the download button label first (only mode 5 shows the retry text), then visibility per
	 * mode; other modes change only the label.
	 */
	final void refreshUIElements(int mode) {

		// mode 5: download cancelled
		if (mode == 5) {
			mDownLoadText.setText(R.string.load_again);
			mDownLoadIcon.setText(R.string.ttf_recovery);
		} else {
			mDownLoadText.setText(R.string.download_button);
			mDownLoadIcon.setText(R.string.ttf_arrows1_down);
		}

		switch (mode) {
		case 3: // download finished
			mDownloadBtn.setVisibility(View.GONE);

			// The cloud button appears only for a message-backed file with the feature enabled;
			// this branch never hides it.
			if ((mMessage != null)
					&& (FunctionManager.getInstance()
							.isGroupSharingTransferToCloudFileEnable())) {
				mSaveOnCloudLayout.setVisibility(View.VISIBLE);
			}

			mCancelBtn.setVisibility(View.GONE);

			mOpenBtn.setVisibility(View.VISIBLE);
			mFileDownloadingText.setVisibility(View.INVISIBLE);
			mProgressbar.setVisibility(View.INVISIBLE);

			if (FunctionManager.getInstance().isGroupSharingForwardEnable()) {
				mForwardLayout.setVisibility(View.VISIBLE);
			}

			// Shown only to the meeting owner or the file's author.
			if (this.showDeleteButton(mFileInfo)) {
				mDeleteBtn.setVisibility(View.VISIBLE);
			} else {
				mDeleteBtn.setVisibility(View.GONE);
			}
			break;
		case 4: // downloading
			mDownloadBtn.setVisibility(View.GONE);

			// Hidden during a download only when a message exists; with no message initView has
			// already hidden it.
			if (mMessage != null) {
				mSaveOnCloudLayout.setVisibility(View.GONE);
			}

			mCancelBtn.setVisibility(View.VISIBLE);
			mOpenBtn.setVisibility(View.GONE);
			mFileDownloadingText.setVisibility(View.VISIBLE);
			mProgressbar.setVisibility(View.VISIBLE);
			mDeleteBtn.setVisibility(View.GONE);
			mForwardLayout.setVisibility(View.GONE);
			break;
		case 5:
		case 6:
			mDownloadBtn.setVisibility(View.VISIBLE);

			if ((mMessage != null)
					&& (FunctionManager.getInstance()
							.isGroupSharingTransferToCloudFileEnable())) {
				mSaveOnCloudLayout.setVisibility(View.VISIBLE);
			}

			mCancelBtn.setVisibility(View.GONE);
			mOpenBtn.setVisibility(View.GONE);
			mFileDownloadingText.setVisibility(View.INVISIBLE);
			mProgressbar.setVisibility(View.INVISIBLE);
			if (FunctionManager.getInstance().isGroupSharingForwardEnable()) {
				mForwardLayout.setVisibility(View.VISIBLE);
			}

			if (this.showDeleteButton(mFileInfo)) {
				mDeleteBtn.setVisibility(View.VISIBLE);
			} else {
				mDeleteBtn.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}

		// Checked for every mode, so after a successful upload the cloud button reads as a link to
		// view the cloud copy.
		if (mHasDumpToSNCloud && (mMessage != null)) {
			mSaveToCloudText.setText(R.string.view_suning_cloud_file);
		}
	}

	// 转发所针对的文件
	private void forwardSelectedFile() {

		// Builds a forward intent that carries this single file in a list, since the extra takes a
		// list.
		Intent intent = new Intent();
		intent.setAction("com.mivaro.saas.snmessenger.intent.action_FILE_TRANSMIT");
		intent.setClass(ViewShareFileActivity.this,
				ForwardMessageActivity.class);

		// For example, 6,000,000 bytes exceeds 5,242,880, so off Wi-Fi the dialog is shown instead
		// of forwarding at once.
		boolean isBigFile = this.mFSize > MAX_FILE_LENGTH;

		ArrayList<ShareFileInfo> selectedFileList = new ArrayList<ShareFileInfo>();
		selectedFileList.add(this.mFileInfo);

		intent.putParcelableArrayListExtra(
				"com.mivaro.saas.snmessenger.intent.extra.SHARE_FILE_TRANSMIT", selectedFileList);

		if (isBigFile && (!Common.isWifiConnected())) {
			this.showConfirmSelectionDialog(intent);
		} else {
			startActivity(intent);
			this.finish();
		}

	}

	/**
	 * Only the confirm button starts forwarding and closes this screen; any other dismissal leaves
	 * the user here.
	 */
	private void showConfirmSelectionDialog(final Intent intent) {

		final IMDialog2 dialog = new IMDialog2(ViewShareFileActivity.this);
		dialog.setTitle(R.string.file_send_big_file_tip);

		dialog.setOnClickListener(new IMDialog2.BaseIMDialogOnClickListener() {

			@Override
			public void onBtnConfirmClick() {

				startActivity(intent);
				ViewShareFileActivity.this.finish();
			}
		});

		dialog.show();
	}

	/**
	 * Returns true when the current user is the meeting owner or the file's author. It returns
	 * false if the room id, file id or file info is null.
	 */
	private boolean showDeleteButton(ShareFileInfo fileInfo) {
		boolean yes = false;

		if ((this.mRJId != null) && (this.mFileId != null) && (fileInfo != null)) {
			String authorJID = fileInfo.getAuthorJID();

			MeetingData meeting = MeetingData.getMeetingData(this.mRJId);
			String ownerJID = meeting.getOwnerJID();

			final OperationUser usersTable = OperationUser
					.getOperationUserInstance(SnApp.getAppContext());
			String myJID = usersTable.getCurrentUserJID();

			// Each JID with a domain is reduced to its name part by parseName, e.g. "user@host"
			// becomes "user", so plain names and full JIDs compare equal.
			if (authorJID.contains("@")) {
				authorJID = StringUtils.parseName(authorJID);
			}
			if (ownerJID.contains("@")) {
				ownerJID = StringUtils.parseName(ownerJID);
			}
			if (myJID.contains("@")) {
				myJID = StringUtils.parseName(myJID);
			}

			if (myJID.equals(ownerJID) || myJID.equals(authorJID)) {
				yes = true;
			} else {
				yes = false;
			}

		}

		return yes;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.title_icon1:
		case R.id.back:
			this.onBackPressed();

			break;
		case R.id.download_btn:
			// A download needs a logged-in session; otherwise only a toast is shown and nothing
			// changes.
			if (!SnApp.getApplication().isLoginOK()) {
				Toast.makeText(SnApp.getAppContext(),
						R.string.please_login_first_then_download,
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Needs mounted storage with free space of at least the file size. The UI enters mode
			// 4 before the network check, so the progress view is already shown while the warning
			// screen is open.
			if (FileUtil.isSDCARDMounted()
					&& FileUtil.getAvailaleSize() >= mFSize) {
				this.mProgressbar.setMax(100);
				this.mProgressbar.setProgress(0);
				mMode = 4;
				this.refreshUIElements(mMode);

				// On a mobile connection, files of five times ONE_KILO squared or more open the
				// warning screen. The handler given to it can send message 11, which starts the
				// download later.
				if (NetworkTool.checkMobileNetworkConnected()
						&& (mFSize >= (SessionTools.ONE_KILO
								* SessionTools.ONE_KILO * 5))) {
					Intent intent = new Intent();
					intent.setClass(ViewShareFileActivity.this,
							FileDownloadWarningActivity.class);
					startActivity(intent);
					FileDownloadWarningActivity.setHandler(mHandler);
				} else {
					FileDownloadTool.startShareDownload(this.mFileInfo,
							this.mRJId, this.mPosition, this.mFDownloadID);
				}

				break;
			} else {
				Toast.makeText(SnApp.getAppContext(),
						R.string.no_sd_card_or_no_extra_memory,
						Toast.LENGTH_SHORT).show();
				break;
			}

		case R.id.cancel_btn:
			// Mode 5 is set before stopping, so the button immediately reads as a retry.
			mMode = 5;
			this.refreshUIElements(mMode);
			FileDownloadTool.stopShareDownload(this.mFDownloadID);
			break;
		case R.id.saveoncloud_btn:
			// Once uploaded, the button opens the cloud file manager if a root id is set. Before
			// that, it uploads when an IM folder id exists, and the result returns to mHandler as
			// a dump success or failure message.
			if (mHasDumpToSNCloud) {
				String rootId = PanAccountConfig.getRootId();
				if (!TextUtils.isEmpty(rootId)) {
					toSNCloudFileManagerActivity();
				}
			} else {
				String folderId = PanAccountConfig.getImFolderId();
				if (folderId != null) {
					SNCloudFileUtil.uploadOfflineFileToSNCloud(this,
							this.mFileInfo, mHandler);
				}
			}

			break;
		case R.id.btn_save_mail: {
			// A new task starts only when none exists or the last one finished, so repeated taps
			// while one runs do nothing.
			if ((mTransToEmailTask == null)
					|| (mTransToEmailTask.getStatus() == AsyncTask.Status.FINISHED)) {
				mTransToEmailTask = new TransToEmailTask(
						ViewShareFileActivity.this, mMessage);
				mTransToEmailTask.execute();
			}
			break;

		}
		case R.id.open_btn:
			// 打开当前文件
			if (!TextUtils.isEmpty(mRJId) && !TextUtils.isEmpty(mFDownloadID)) {
				OperationMembers table = OperationMembers
						.getOperationMembersInstance(SnApp.getAppContext());

				MemberUtil.openDownloadFile(this, table.queryFile(mRJId, mFDownloadID));
			} else {
				LogX.d(tag, "room jid or download id is null!!");
			}
			break;
		case R.id.transmit_btn:
			// 转发当前文件
			this.forwardSelectedFile();
			break;
		case R.id.delete_btn:
			// 删除当前文件
		{
			// Request code 1020 is the one onActivityResult acts on.
			Intent intent = new Intent();
			intent.setClass(ViewShareFileActivity.this,
					DeleteFileConfirmActivity.class);
			intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.SELECTED_FILE_ID", mFileId);

			startActivityForResult(intent, 1020);
		}
			break;
		default:
			break;
		}

	}

	private void toSNCloudFileManagerActivity() {
		Intent intent = new Intent(ViewShareFileActivity.this,
				SNCloudFileManagerActivity.class);
		intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.MODE", 0);
		startActivity(intent);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before the extras are checked; a missing intent or missing extras
		// finishes the activity at once.
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_view_share_file);

		Intent intent = this.getIntent();
		if (intent == null) {
			this.finish();
			return;
		}
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			this.finish();
			return;
		}
		this.fName = bundle
				.getString("com.mivaro.saas.snmessenger.intent.extra.SELECTED_FILE_NAME");
		this.mFSize = bundle
				.getLong("com.mivaro.saas.snmessenger.intent.extra.SELECTED_FILE_SIZE");
		this.mMode = bundle.getInt("com.mivaro.saas.snmessenger.intent.extra.SHARE_FILE_MODE");
		this.mRJId = bundle.getString("com.mivaro.saas.snmessenger.intent.extra.ROOM_JID");
		this.mFDownloadID = bundle.getString("com.mivaro.saas.snmessenger.intent.extra.FILE_DOWNLOAD_ID");
		this.mFileId = bundle
				.getString("com.mivaro.saas.snmessenger.intent.extra.SHARE_FILE_ID");
		// -1 when the caller gives no position; it is passed as is to every download start.
		this.mPosition = bundle.getInt("com.mivaro.saas.snmessenger.intent.extra.SHARE_FILE_POSITION", -1);
		String fileOwner = bundle.getString("com.mivaro.saas.snmessenger.intent.extra.SENDER_JID");

		// SENDER_JID becomes the author that showDeleteButton compares with the current user.
		this.mFileInfo = new ShareFileInfo(fName, "", fileOwner, this.mFSize,
				"", this.mFileId, this.mFDownloadID);

		this.mSessionId = bundle.getString("com.mivaro.saas.snmessenger.intent.extra.SESSION_ID");
		this.mMessageId = bundle.getInt("com.mivaro.saas.snmessenger.intent.extra.MESSAGE_ID");
		// initView and refreshUIElements treat a null message by hiding the message-based actions.
		mMessage = MessageData.getMessage(mSessionId, mMessageId);

		this.initView();

		// Registered after initView, because the receiver reads the download id and updates the
		// views and mode.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.mivaro.saas.snmessenger.intent.action.FILE_DOWNLOADING_PROCESS_UPDATE");
		intentFilter.addAction("com.mivaro.saas.snmessenger.intent.action.FILE_DOWNLOADING_PROCESS_COMPLETE");
		this.registerReceiver(mPUpdateReceiver, intentFilter);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The catch covers an early finish in onCreate, which returns before the receiver is
		// registered while onDestroy still runs.
		try {
			this.unregisterReceiver(mPUpdateReceiver);
		} catch (IllegalArgumentException e) {
			LogX.d(tag, "receiver was not registered");
		}
	}

	final ActivityHandler2 mHandler = new ActivityHandler2(this);
	private String mSessionId;
	private int mMessageId;
	private TransToEmailTask mTransToEmailTask = null;
	MessageData mMessage;

	private ProcessUpdateReceiver mPUpdateReceiver = new ProcessUpdateReceiver(
			this);

	/**
	 * Holds the activity weakly so queued messages don't keep a destroyed screen alive; messages
	 * that arrive after it is collected are ignored.
	 */
	static class ActivityHandler2 extends Handler {
		protected final WeakReference<ViewShareFileActivity> mActivity;

		ActivityHandler2(ViewShareFileActivity activity) {
			this.mActivity = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message message) {
			ViewShareFileActivity activity = this.mActivity.get();
			if (activity != null)
				switch (message.what) {
				default:
					return;

				// Starts the download deferred by the mobile-network warning, with the activity's
				// current file, room, position and id.
				case 11:
					FileDownloadTool.startShareDownload(activity.mFileInfo, activity.mRJId, activity.mPosition, activity.mFDownloadID);
					return;

				// Sent by ProcessUpdateReceiver with the percentage in arg1; the bar and text are
				// updated like in initView.
				case 103:
					int percent = message.arg1;
					activity.mProgressbar.setProgress(percent);
					activity.mFileDownloadingText.setText(activity.getResources().getString(R.string.downloading_percent_size, SNFileViewActivity.getDownLoadString(activity.mFSize, percent)));
					return;

				// Marks and saves the message as uploaded, then redraws with the current mode so
				// the cloud button gets its view label.
				case SNFileViewActivity.DUMP_OFFLINE_FILE_SUCCESS:
					activity.mHasDumpToSNCloud = true;
					activity.mMessage.setPanFileDumped();
					activity.mMessage.update();
					activity.refreshUIElements(activity.mMode);
					return;

				case SNFileViewActivity.DUMP_OFFLINE_FILE_FAILED:
					activity.mHasDumpToSNCloud = false;
					Toast.makeText(activity, R.string.save_to_cloud_fail, Toast.LENGTH_SHORT).show();
					return;
				}

		}
	}

	/**
	 * Keeps a direct reference to the activity and is unregistered in onDestroy.
	 */
	public static class ProcessUpdateReceiver extends
			BroadcastReceiver {
		final ViewShareFileActivity activity;

		public ProcessUpdateReceiver(
				ViewShareFileActivity vsfActivity) {
			this.activity = vsfActivity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A broadcast without a percentage counts as 0.
			int percent = intent.getIntExtra("com.mivaro.saas.snmessenger.intent.extra.FILE_DOWNLOAD_PERCENT", 0);
			String id = intent.getStringExtra("com.mivaro.saas.snmessenger.intent.extra.FILE_DOWNLOAD_ID");

			// 此消息不是自己的，丢弃
			if ((id == null) || (!this.activity.mFDownloadID.equals(id))) {
				return;
			}

			if (action
					.equals("com.mivaro.saas.snmessenger.intent.action.FILE_DOWNLOADING_PROCESS_UPDATE")) {
				// Progress goes through the handler as message 103, while completion below
				// switches this activity to mode 3 directly and shows a toast.
				Message hander_msg = this.activity.mHandler.obtainMessage(
						103, percent, -1);
				this.activity.mHandler.sendMessage(hander_msg);
			} else if (action.equals("com.mivaro.saas.snmessenger.intent.action.FILE_DOWNLOADING_PROCESS_COMPLETE")) {
				this.activity.mMode = 3;
				this.activity.refreshUIElements(this.activity.mMode);
				Toast.makeText(this.activity, R.string.save_file_ok,
						Toast.LENGTH_LONG).show();
			}
		}
	}

}
