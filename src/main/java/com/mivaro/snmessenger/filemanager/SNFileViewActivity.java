/*
 * Screen showing one file attached to a chat message, either an offline file or a cloud file, with
 * actions to download, cancel, open, forward, delete, mail or save it to the cloud. onCreate finds
 * the message, preferring a download already running in SessionTools.mDownLoadThreadMap, and picks
 * a starting mode. refreshUIElements turns the int mMode into button visibility. Click handlers,
 * ActivityHandler, DownloadFileReceiver, GetOfflineThread and MyBroadcastReceiver all write mMode
 * and then repaint. Background work reaches the screen through mHandler, the static
 * mDownloadFileReceiver (present only between onResume and onPause) and the static mThisActivity
 * weak reference.
 */
package com.mivaro.snmessenger.filemanager;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SNBaseActivity;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.contacts.transmit.ForwardMessageActivity;
import com.mivaro.snmessenger.functionmanager.FunctionManager;
import com.mivaro.snmessenger.http.CloudDiskTool;
import com.mivaro.snmessenger.http.PanAccountConfig;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.session.FileDownloadWarningActivity;
import com.mivaro.snmessenger.session.PicViewActivity;
import com.mivaro.snmessenger.session.SessionTools;
import com.mivaro.snmessenger.tools.IconText;
import com.mivaro.snmessenger.tools.NetworkTool;
import com.mivaro.snmessenger.util.FileIconUtil;
import com.mivaro.snmessenger.util.FileUtil;
import com.mivaro.snmessenger.util.ImageSendRecv;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.MemberUtil;
import com.mivaro.snmessenger.util.TransToEmailTask;
import com.mivaro.snmessenger.widget.IMProgressDialog;

import java.lang.ref.WeakReference;

public class SNFileViewActivity extends SNBaseActivity implements
		View.OnClickListener {
	/**
	 * Offline files use modes 0 to 3 and 10, outgoing cloud files 4 to 6 and 11, and received
	 * cloud files 7 to 9 and 12. Each downloading mode has a cancelled partner, and onClick,
	 * ActivityHandler and DownloadFileReceiver map between the two.
	 */
	public static final int OFFLINE_FILE_CALL_BACK = 0;
	public static final int OFFLINE_FILE_DOWNLOADING = 1;
	public static final int OFFLINE_FILE_HAS_DOWNLOADED = 2;
	public static final int OFFLINE_FILE_NOT_DOWNLOADED = 3;
	public static final int OFFLINE_FILE_DOWNLOAD_CANCEL = 10;
	public static final int SEND_SNCLOUD_FILE_DOWNLOADING = 4;
	public static final int SEND_SNCLOUD_FILE_HAS_DOWNLOADED = 6;
	public static final int SEND_SNCLOUD_FILE_NOT_DOWNLOADED = 5;
	public static final int SEND_SNCLOUD_FILE_DOWNLOAD_CANCEL = 11;
	public static final int RECEIVE_SNCLOUD_FILE_DOWNLOADING = 7;
	public static final int RECEIVE_SNCLOUD_FILE_HAS_DOWNLOADED = 9;
	public static final int RECEIVE_SNCLOUD_FILE_NOT_DOWNLOADED = 8;
	public static final int RECEIVE_SNCLOUD_FILE_DOWNLOAD_CANCEL = 12;
	/**
	 * These are msg.what values for ActivityHandler, which also handles the literals 11 and 12
	 * from FileDownloadWarningActivity, so any new code must avoid all of them.
	 */
	public static final int DUMP_OFFLINE_FILE_SUCCESS = 101;
	public static final int DUMP_OFFLINE_FILE_FAILED = 102;
	/**
	 * Mode before anything is known; refreshUIElements sends it to the default branch, which hides
	 * every action button.
	 */
	public static final int FILE_DEFAULT_MODE = -1;

	static final int REFRESH_UI = 100;
	public static final int SHOW_PROGRESS = 103;
	static final int REFRESH_UI_AFTER_GET_OFFLINE = 104;

	public static final String FROM_ACTIVITY = "from_activity";
	public static final String FILE_SOURCE_OFFLINE_FILE = "offline_file";
	public static final String FILE_SOURCE_SNCLOUD_FILE = "sncloud_file";

	public static final String FILE_NAME = "file_name";
	public static final String FILE_SIZE = "file_size";
	public static final String FILE_TYPE = "file_type";
	public static final String FILE_PATH = "file_path";

	public static final String SNCLOUD_FILE_SEND_ID = "file_send_id";
	public static final String SNCLOUD_FILE_DOWNLOAD_URL = "file_download_url";
	public static final String SNCLOUD_SENDER = "file_sender";
	public static final String SNCLOUD_RECEIVER = "file_receiver";

	public static final int ACTIVITY_RESULT_FILE = 110001;

	/**
	 * onClose passes one of these to setResult together with the cloud file id.
	 */
	public static final int CODE_DELETE = 120001;
	public static final int CODE_FORWARD = 120002;
	/**
	 * Values for mFlag; EXT_MODE_A is chosen only for a cloud file opened from
	 * SNCloudFileManagerActivity, and it enables delete and the forward-by-result path.
	 */
	private static final String EXT_MODE_A = "extend_button_2";
	private static final String EXT_MODE_B = "extend_button_1";

	MessageData mMessage;
	int mMessageId;
	/**
	 * Size in bytes, used for the size label and the progress text.
	 */
	long mFileSize;
	int mMode = FILE_DEFAULT_MODE;
	Bundle extras;
	private String mFileName;
	private String mFlag;
	ProgressBar mProgressbar;
	TextView mTVFileDownloadingText;
	private TextView mCallBackText;
	private LinearLayout mDownloadBtn;
	private LinearLayout mCancelBtn;
	private LinearLayout mOpenBtn;
	private LinearLayout mDeleteBtn;
	private LinearLayout mSaveOnEmailBtn;
	private LinearLayout mForWardBtn;
	private IconText mFileTypeIcon;
	private IconText mDownLoadIcon;
	private TextView mDownLoadText;

	private final String tag = "SNFileViewActivity";
	String mSessionId;
	/**
	 * Static so the static setProgress can reach it. It is replaced in onResume and nulled in
	 * onPause, so progress sent while paused is dropped and is never reported as cancelled.
	 */
	private static DownloadFileReceiver mDownloadFileReceiver = null;
	/**
	 * Set in onCreate and cleared in onDestroy; MyProcessingCallback finds the current screen
	 * through it.
	 */
	static WeakReference<SNFileViewActivity> mThisActivity = null;
	private GetOfflineThread mGetOfflineThread;
	ProgressDialog mProgressDialog;
	private LinearLayout mSaveOnCloudBtn;
	private TextView mSaveToCloudText;
	private MessageData.ContentTypeClass mTypeClass;
	String mFileSource;
	/**
	 * whether the file has already been saved to the suning cloud
	 */
	boolean mHasDumpToSNCloud = false;

	/**
	 * Built as a field during construction on the main thread, so it handles messages there.
	 */
	final ActivityHandler mHandler = new ActivityHandler(this);

	/**
	 * save the suning cloud file information
	 */
	private SNCloudFileInfo mSnCloudFileInfo = null;

	/**
	 * all the callback about the downloading progress
	 */
	MyProcessingCallback callbackDownload = null;

	private final MyBroadcastReceiver mReceiver = new MyBroadcastReceiver(this);

	private TransToEmailTask mTransToEmailTask = null;

	/**
	 * For example, totalSize 2 048 000 and progress 50 give 1 024 000; both sizes are formatted by
	 * MemberUtil.formetFileSize and joined with "/".
	 */
	public static String getDownLoadString(long totalSize, int progress) {
		long currentSize = totalSize * progress / 100;
		StringBuffer sb = new StringBuffer();
		sb.append(MemberUtil.formetFileSize(currentSize));
		sb.append("/");
		sb.append(MemberUtil.formetFileSize(totalSize));
		return sb.toString();
	}

	public SNFileViewActivity() {
	}

	/**
	 * Running download for this message, taken from SessionTools.mDownLoadThreadMap in onCreate;
	 * null when none exists.
	 */
	ImageSendRecv.DownloadThread mDownloadThread = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set before any callback is attached below, because MyProcessingCallback looks the screen
		// up through it.
		mThisActivity = new WeakReference<SNFileViewActivity>(this);

		setContentView(R.layout.activity_view_share_file);

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.mivaro.saas.snmessenger.intent.action.FILE_HAS_BEEN_ROLLBACK");
		// Registration comes before the early finish below; onDestroy still runs after finish and
		// unregisters the receiver.
		registerReceiver(mReceiver, filter);

		extras = getIntent().getExtras();
		mFileSource = extras
				.getString("com.mivaro.saas.snmessenger.intent.extra.FILE_SOURCE");
		mSessionId = extras
				.getString("com.mivaro.saas.snmessenger.intent.extra.SESSION_ID");
		mMessageId = extras
				.getInt("com.mivaro.saas.snmessenger.intent.extra.MESSAGE_ID");

		// The key is the message id followed by the session id as text, for example 42 and "s1"
		// give "42s1"; stopDownload builds the same key under the same lock.
		String key = mMessageId + mSessionId;
		synchronized (SessionTools.mDownLoadThreadMap) {
			if (SessionTools.mDownLoadThreadMap.containsKey(key)) {
				mDownloadThread = SessionTools.mDownLoadThreadMap.get(key);
				mMessage = mDownloadThread.getMessageData();
			} else {
				mMessage = null;
			}
		}
		// With no running download the message is loaded by session and id; if that also fails,
		// the screen closes before any view is set up.
		if (mMessage == null)
			mMessage = MessageData.getMessage(mSessionId, mMessageId);

		if (mMessage == null) {
			finish();
			return;
		}

		// Cloud file details override the message's attachment fields so that name, size and
		// remote id describe the cloud file. If the size text is not numeric, the existing size
		// is kept.
		if (FILE_SOURCE_SNCLOUD_FILE.equals(mFileSource)) {
			mSnCloudFileInfo = mMessage.getSNCloudFileInfo();
			mMessage.setAttachmentRemoteUri(mSnCloudFileInfo.getFileId());
			mMessage.setAttachmentFileName(mSnCloudFileInfo.getFileName());
			try {
				mMessage.setAttachmentSize(Long.parseLong(mSnCloudFileInfo
						.getFileSize()));
			} catch (NumberFormatException e) {
				// keep the existing attachment size
			}
		}

		mFileName = mMessage.getAttachmentFileName();
		mFileSize = mMessage.getAttachmentSize();

		// Without cloud info the file is treated as offline. A called-back message shows that mode
		// at once; otherwise GetOfflineThread sets mMode later, and this call paints
		// FILE_DEFAULT_MODE meanwhile.
		if (mSnCloudFileInfo == null) {
			if (mMessage.isCallBack()) {
				mMode = OFFLINE_FILE_CALL_BACK;
			} else
				startThread();

		} else {
			// Cloud files take their mode from the intent, which a running download overrides,
			// with the message direction choosing the send or receive variant.
			mMode = extras
					.getInt("com.mivaro.saas.snmessenger.intent.extra.FILE_MODE");
			mHasDumpToSNCloud = mMessage.isPanFileDumped();
			if (mDownloadThread != null) {
				if (mMessage.isOutgoingMessage())
					mMode = SEND_SNCLOUD_FILE_DOWNLOADING;
				else
					mMode = RECEIVE_SNCLOUD_FILE_DOWNLOADING;
				// The new callback replaces the running thread's callback, so progress now reaches
				// this screen.
				callbackDownload = new MyProcessingCallback();
				mDownloadThread.setCallBack(callbackDownload);
			}
		}
		// initView must come first because refreshUIElements uses the views it looks up.
		initView();
		refreshUIElements(mMode);
	}

	/**
	 * Called by MyProcessingCallback after a successful move; modes other than the three
	 * downloading ones stay unchanged.
	 */
	final void refreshModeAfterDownloadFile() {
		switch (mMode) {
		case OFFLINE_FILE_DOWNLOADING:
			mMode = OFFLINE_FILE_HAS_DOWNLOADED;
			break;
		case SEND_SNCLOUD_FILE_DOWNLOADING:
			mMode = SEND_SNCLOUD_FILE_HAS_DOWNLOADED;
			break;
		case RECEIVE_SNCLOUD_FILE_DOWNLOADING:
			mMode = RECEIVE_SNCLOUD_FILE_HAS_DOWNLOADED;
			break;
		}

	}

	/**
	 * Every branch sets each action button, and the default branch also covers FILE_DEFAULT_MODE
	 * and unknown values. The save-to-cloud button is made visible only when the cloud-file
	 * feature is enabled, and never for outgoing cloud files. It must run on the main thread after
	 * initView.
	 */
	final void refreshUIElements(int nMode) {
		switch (nMode) {
		case OFFLINE_FILE_CALL_BACK:
		default:
			mDownloadBtn.setVisibility(View.GONE);
			mSaveOnCloudBtn.setVisibility(View.GONE);
			mCancelBtn.setVisibility(View.GONE);
			mOpenBtn.setVisibility(View.GONE);
			mTVFileDownloadingText.setVisibility(View.GONE);
			mProgressbar.setVisibility(View.GONE);
			mForWardBtn.setVisibility(View.GONE);
			mDeleteBtn.setVisibility(View.GONE);

			// The call-back text appears only for OFFLINE_FILE_CALL_BACK. The mail button is
			// hidden only in this branch; other modes keep the visibility initView chose.
			if (nMode == OFFLINE_FILE_CALL_BACK) {
				mCallBackText.setVisibility(View.VISIBLE);
			} else {
				mCallBackText.setVisibility(View.GONE);
			}
			mSaveOnEmailBtn.setVisibility(View.GONE);
			break;
		case OFFLINE_FILE_DOWNLOAD_CANCEL:
		case OFFLINE_FILE_NOT_DOWNLOADED:
			mDownloadBtn.setVisibility(View.VISIBLE);
			if (FunctionManager.getInstance().isSuningCloudFileEnabled())
				mSaveOnCloudBtn.setVisibility(View.VISIBLE);
			mCancelBtn.setVisibility(View.GONE);
			mOpenBtn.setVisibility(View.GONE);
			// INVISIBLE keeps the space of the progress area, so the layout does not jump when a
			// download starts.
			mTVFileDownloadingText.setVisibility(View.INVISIBLE);
			mProgressbar.setVisibility(View.INVISIBLE);
			mForWardBtn.setVisibility(View.VISIBLE);
			mDeleteBtn.setVisibility(View.GONE);
			break;
		case OFFLINE_FILE_HAS_DOWNLOADED:
			mDownloadBtn.setVisibility(View.GONE);
			if (FunctionManager.getInstance().isSuningCloudFileEnabled())
				mSaveOnCloudBtn.setVisibility(View.VISIBLE);
			mCancelBtn.setVisibility(View.GONE);
			mOpenBtn.setVisibility(View.VISIBLE);
			mTVFileDownloadingText.setVisibility(View.INVISIBLE);
			mProgressbar.setVisibility(View.INVISIBLE);
			mForWardBtn.setVisibility(View.VISIBLE);
			mDeleteBtn.setVisibility(View.GONE);
			break;
		case OFFLINE_FILE_DOWNLOADING:
			mDownloadBtn.setVisibility(View.GONE);
			if (FunctionManager.getInstance().isSuningCloudFileEnabled())
				mSaveOnCloudBtn.setVisibility(View.VISIBLE);
			mCancelBtn.setVisibility(View.VISIBLE);
			mOpenBtn.setVisibility(View.GONE);
			mTVFileDownloadingText.setVisibility(View.VISIBLE);
			mProgressbar.setVisibility(View.VISIBLE);
			mForWardBtn.setVisibility(View.GONE);
			mDeleteBtn.setVisibility(View.GONE);
			break;
		case SEND_SNCLOUD_FILE_DOWNLOAD_CANCEL:
		case SEND_SNCLOUD_FILE_NOT_DOWNLOADED:
			mDownloadBtn.setVisibility(View.VISIBLE);
			mSaveOnCloudBtn.setVisibility(View.GONE);
			mCancelBtn.setVisibility(View.GONE);
			mOpenBtn.setVisibility(View.GONE);
			mTVFileDownloadingText.setVisibility(View.INVISIBLE);
			mProgressbar.setVisibility(View.INVISIBLE);
			// Cloud files opened from the cloud file manager (EXT_MODE_A) also get the delete
			// button.
			if (mFlag == EXT_MODE_A) {
				mForWardBtn.setVisibility(View.VISIBLE);
				mDeleteBtn.setVisibility(View.VISIBLE);
			} else {
				mForWardBtn.setVisibility(View.VISIBLE);
				mDeleteBtn.setVisibility(View.GONE);
			}
			break;
		case SEND_SNCLOUD_FILE_DOWNLOADING:
			mDownloadBtn.setVisibility(View.GONE);
			mSaveOnCloudBtn.setVisibility(View.GONE);
			mCancelBtn.setVisibility(View.VISIBLE);
			mOpenBtn.setVisibility(View.GONE);
			mTVFileDownloadingText.setVisibility(View.VISIBLE);
			mProgressbar.setVisibility(View.VISIBLE);
			mForWardBtn.setVisibility(View.GONE);
			mDeleteBtn.setVisibility(View.GONE);
			break;
		case SEND_SNCLOUD_FILE_HAS_DOWNLOADED:
			mDownloadBtn.setVisibility(View.GONE);
			mSaveOnCloudBtn.setVisibility(View.GONE);
			mCancelBtn.setVisibility(View.GONE);
			mOpenBtn.setVisibility(View.VISIBLE);
			mTVFileDownloadingText.setVisibility(View.INVISIBLE);
			mProgressbar.setVisibility(View.INVISIBLE);
			if (mFlag == EXT_MODE_A) {
				mForWardBtn.setVisibility(View.VISIBLE);
				mDeleteBtn.setVisibility(View.VISIBLE);
			} else {
				mForWardBtn.setVisibility(View.VISIBLE);
				mDeleteBtn.setVisibility(View.GONE);
			}
			break;
		case RECEIVE_SNCLOUD_FILE_HAS_DOWNLOADED:
			mDownloadBtn.setVisibility(View.GONE);
			if (FunctionManager.getInstance().isSuningCloudFileEnabled())
				mSaveOnCloudBtn.setVisibility(View.VISIBLE);
			mCancelBtn.setVisibility(View.GONE);
			mOpenBtn.setVisibility(View.VISIBLE);
			mTVFileDownloadingText.setVisibility(View.INVISIBLE);
			mProgressbar.setVisibility(View.INVISIBLE);
			mForWardBtn.setVisibility(View.VISIBLE);
			mDeleteBtn.setVisibility(View.GONE);
			break;
		case RECEIVE_SNCLOUD_FILE_DOWNLOAD_CANCEL:
		case RECEIVE_SNCLOUD_FILE_NOT_DOWNLOADED:
			mDownloadBtn.setVisibility(View.VISIBLE);
			if (FunctionManager.getInstance().isSuningCloudFileEnabled())
				mSaveOnCloudBtn.setVisibility(View.VISIBLE);
			mCancelBtn.setVisibility(View.GONE);
			mOpenBtn.setVisibility(View.GONE);
			mTVFileDownloadingText.setVisibility(View.INVISIBLE);
			mProgressbar.setVisibility(View.INVISIBLE);
			mForWardBtn.setVisibility(View.VISIBLE);
			mDeleteBtn.setVisibility(View.GONE);
			break;
		case RECEIVE_SNCLOUD_FILE_DOWNLOADING:
			mDownloadBtn.setVisibility(View.GONE);
			if (FunctionManager.getInstance().isSuningCloudFileEnabled())
				mSaveOnCloudBtn.setVisibility(View.VISIBLE);
			mCancelBtn.setVisibility(View.VISIBLE);
			mOpenBtn.setVisibility(View.GONE);
			mTVFileDownloadingText.setVisibility(View.VISIBLE);
			mProgressbar.setVisibility(View.VISIBLE);
			mForWardBtn.setVisibility(View.GONE);
			mDeleteBtn.setVisibility(View.GONE);
			break;
		}

		// Cancelled modes relabel the download button as a retry; every other mode restores the
		// normal label and icon.
		if (nMode == OFFLINE_FILE_DOWNLOAD_CANCEL
				|| nMode == RECEIVE_SNCLOUD_FILE_DOWNLOAD_CANCEL
				|| nMode == SEND_SNCLOUD_FILE_DOWNLOAD_CANCEL) {
			mDownLoadText.setText(R.string.load_again);
			mDownLoadIcon.setText(R.string.ttf_recovery);
		} else {
			mDownLoadText.setText(R.string.download_button);
			mDownLoadIcon.setText(R.string.ttf_arrows1_down);
		}

		// Once dumped, the label switches to viewing the cloud file, and nothing here switches it
		// back.
		if (mHasDumpToSNCloud) {// already dumped
			mSaveToCloudText.setText(R.string.view_suning_cloud_file);
		}
	}

	private void initView() {
		TextView title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText(R.string.file_review);

		TextView fileNameTV = (TextView) findViewById(R.id.share_file_name);
		TextView fileSize = (TextView) findViewById(R.id.share_file_size);
		fileNameTV.setText(mFileName);
		fileSize.setText(MemberUtil.formetFileSize(mFileSize));

		mFileTypeIcon = (IconText) findViewById(R.id.share_file_icon);
		FileIconUtil.setFileTypeIcon(mFileName, mFileTypeIcon, false);
		mTVFileDownloadingText = (TextView) findViewById(R.id.share_file_downloading_text);
		mCallBackText = (TextView) findViewById(R.id.offline_file_callback_text);
		mProgressbar = (ProgressBar) findViewById(R.id.downloading_pb);
		mSaveOnCloudBtn = (LinearLayout) findViewById(R.id.saveoncloud_btn);
		mSaveToCloudText = (TextView) findViewById(R.id.save_to_cloud_text);
		mSaveOnEmailBtn = (LinearLayout) findViewById(R.id.btn_save_mail);
		mDownloadBtn = (LinearLayout) findViewById(R.id.download_btn);
		mDownLoadText = (TextView) findViewById(R.id.download_text);
		mDownLoadIcon = (IconText) findViewById(R.id.download_icon);
		mCancelBtn = (LinearLayout) findViewById(R.id.cancel_btn);
		mOpenBtn = (LinearLayout) findViewById(R.id.open_btn);
		mForWardBtn = (LinearLayout) findViewById(R.id.transmit_btn);
		mDeleteBtn = (LinearLayout) findViewById(R.id.delete_btn);

		IconText titleIcon1 = (IconText) findViewById(R.id.title_icon1);
		IconText titleIcon2 = (IconText) findViewById(R.id.title_icon2);
		titleIcon2.setVisibility(View.GONE);
		mSaveOnCloudBtn.setOnClickListener(this);
		mSaveOnEmailBtn.setOnClickListener(this);
		mDownloadBtn.setOnClickListener(this);
		mCancelBtn.setOnClickListener(this);
		mOpenBtn.setOnClickListener(this);
		titleIcon1.setOnClickListener(this);
		mForWardBtn.setOnClickListener(this);
		mDeleteBtn.setOnClickListener(this);

		IconText titleIcon3 = (IconText) findViewById(R.id.title_icon3);
		titleIcon3.setVisibility(View.GONE);
		// The mail button shows for file messages when the feature is on and the message was
		// received, or was sent successfully.
		if (mMessage != null) {
			mTypeClass = mMessage.getContentTypeClass();
			if (FunctionManager.getInstance().isTransferToEmailEnabled()
					&& mTypeClass == MessageData.ContentTypeClass.FILE) {
				if (mMessage.getDirection() != MessageData.Direction.OUTGOING // 接收到的邮件
						|| mMessage.getDeliveryStatus() == MessageData.DeliveryStatus.SUCCEED) { // 发送成功的邮件

					mSaveOnEmailBtn.setVisibility(View.VISIBLE);

				} else
					mSaveOnEmailBtn.setVisibility(View.GONE);
			} else
				mSaveOnEmailBtn.setVisibility(View.GONE);

		} else
			mSaveOnEmailBtn.setVisibility(View.GONE);

		// mFlag selects how forward and delete behave in onClick.
		if (mSnCloudFileInfo != null) {
			if (TextUtils.equals(SNCloudFileManagerActivity.class
					.getSimpleName(), getIntent().getStringExtra(
					FROM_ACTIVITY))) {
				mFlag = EXT_MODE_A;
			} else {
				mFlag = EXT_MODE_B;
			}
		} else if (mMessage != null) {
			mFlag = EXT_MODE_B;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_icon1:
			onBackPressed();
			break;
		case R.id.download_btn:

			LogX.d(tag, "download before>>" + mMode);

			// The mode moves to downloading before the download starts, so a download that ends
			// at once finds it, and even when downLoadFile returns early. On the mobile-network
			// warning path, message 12 from FileDownloadWarningActivity relies on this to fall
			// back to the cancelled mode.
			switch (mMode) {
			case OFFLINE_FILE_NOT_DOWNLOADED:
			case OFFLINE_FILE_DOWNLOAD_CANCEL:
				mMode = OFFLINE_FILE_DOWNLOADING;
				downLoadFile(false);
				break;
			case SEND_SNCLOUD_FILE_NOT_DOWNLOADED:
			case SEND_SNCLOUD_FILE_DOWNLOAD_CANCEL:
				mMode = SEND_SNCLOUD_FILE_DOWNLOADING;
				downLoadFile(false);
				break;
			case RECEIVE_SNCLOUD_FILE_NOT_DOWNLOADED:
			case RECEIVE_SNCLOUD_FILE_DOWNLOAD_CANCEL:
				mMode = RECEIVE_SNCLOUD_FILE_DOWNLOADING;
				downLoadFile(false);
				break;
			}
			LogX.d(tag, "download end>>" + mMode);
			refreshUIElements(mMode);
			break;
		case R.id.cancel_btn:
			LogX.d(tag, "cancle before>>" + mMode);
			switch (mMode) {
			case OFFLINE_FILE_DOWNLOADING:
				mMode = OFFLINE_FILE_DOWNLOAD_CANCEL;
				break;
			case SEND_SNCLOUD_FILE_DOWNLOADING:
				mMode = SEND_SNCLOUD_FILE_DOWNLOAD_CANCEL;
				break;
			case RECEIVE_SNCLOUD_FILE_DOWNLOADING:
				mMode = RECEIVE_SNCLOUD_FILE_DOWNLOAD_CANCEL;
				break;
			}
			LogX.d(tag, "cancel end>>" + mMode);
			// Snapshot of the cancelled mode. Progress messages still queued in
			// DownloadFileReceiver set the mode back to downloading, so the task restores the
			// snapshot 300 ms later.
			final int modeX = mMode;
			// Marks the callback cancelled and stops the session's download thread for this
			// message.
			stopDownload();
			refreshUIElements(mMode);
			// Posting on the receiver puts the restore behind the progress messages already queued
			// there; with no receiver (paused), no restore is scheduled.
			if (mDownloadFileReceiver != null) {
				mDownloadFileReceiver.postDelayed(new Runnable() {

					@Override
					public void run() {
						mMode = modeX;
						refreshUIElements(modeX);
					}
				}, 300);
			}
			break;
		case R.id.open_btn:
			// Reloaded so the cached path saved after the download is read from storage.
			mMessage = MessageData.getMessage(mSessionId, mMessageId);
			Uri uri = mMessage.getAttachmentCachedUri();
			if (uri != null) {
				String path = uri.getPath();
				if (TextUtils.isEmpty(path))
					break;
				// Images open in PicViewActivity by session and message id; other files go to
				// MemberUtil.openDownloadFile with the local path.
				if (SNCloudFileUtil.isImageFile(path)) {
					Intent intent = new Intent();
					intent.setClass(this, PicViewActivity.class);
					intent.putExtra(
							"com.mivaro.saas.snmessenger.intent.extra.SESSION_ID", mSessionId);
					intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.MSG_ID", mMessageId);
					startActivity(intent);
				} else
					MemberUtil.openDownloadFile(this, path);
			}
			break;
		case R.id.saveoncloud_btn:
			// After a dump the button opens the cloud file manager instead, and only when a root
			// id is configured.
			if (mHasDumpToSNCloud) {
				if (!TextUtils.isEmpty(PanAccountConfig.getRootId())) {
					toSNCloudFileManagerActivity();
				}
				break;
			}

			// Offline files are uploaded. Received cloud files are stored on a worker thread whose
			// result returns to ActivityHandler as DUMP_OFFLINE_FILE_SUCCESS or
			// DUMP_OFFLINE_FILE_FAILED. Other modes do nothing.
			switch (mMode) {
			case OFFLINE_FILE_HAS_DOWNLOADED:
			case OFFLINE_FILE_NOT_DOWNLOADED:

				uploadOfflineFileToSNCloud();
				break;
			case RECEIVE_SNCLOUD_FILE_HAS_DOWNLOADED:
			case RECEIVE_SNCLOUD_FILE_NOT_DOWNLOADED:
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (dumpFileToSNCloud()) {
							mHandler.sendEmptyMessage(DUMP_OFFLINE_FILE_SUCCESS);
						} else {
							mHandler.sendEmptyMessage(DUMP_OFFLINE_FILE_FAILED);
						}
					}
				}).start();
				break;
			}
			break;
		case R.id.btn_save_mail:
			// Taps are ignored while an earlier mail task is pending or running, so at most one
			// runs at a time.
			if (mTransToEmailTask != null
					&& mTransToEmailTask.getStatus() != AsyncTask.Status.FINISHED)
				break;

			mTransToEmailTask = new TransToEmailTask(SNFileViewActivity.this,
					mMessage);
			mTransToEmailTask.execute();

			break;
		case R.id.transmit_btn:
			// From the cloud manager, forwarding closes with CODE_FORWARD for the caller to act
			// on; otherwise ForwardMessageActivity is opened.
			if (TextUtils.equals(EXT_MODE_A, mFlag) && mSnCloudFileInfo != null) {
				onClose(CODE_FORWARD);
			} else if (TextUtils.equals(EXT_MODE_B, mFlag) && mMessage != null) {
				onForward();
			}
			break;
		case R.id.delete_btn:
			if (TextUtils.equals(EXT_MODE_A, mFlag) && mSnCloudFileInfo != null) {
				onClose(CODE_DELETE);
			}
			break;
		}
	}

	/**
	 * Returns nCode and the cloud file id to the caller, then closes; the click checks make sure
	 * mSnCloudFileInfo is set.
	 */
	private void onClose(int nCode) {
		Intent data = new Intent();
		data.putExtra("com.mivaro.saas.snmessenger.intent.extra.SN_CLOUD_FILE_ID",
				mSnCloudFileInfo.getFileId());
		setResult(nCode, data);
		finish();
	}

	/**
	 * Passes the session id and message id in a nested bundle under FWD_MSG, then closes this
	 * screen.
	 */
	private void onForward() {
		Intent intent = new Intent(SNFileViewActivity.this,
				ForwardMessageActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("com.mivaro.saas.snmessenger.intent.extra.SESSION_ID",
				mMessage.getSessionID());
		bundle.putInt("com.mivaro.saas.snmessenger.intent.extra.MSG_ID", mMessage.getId());
		intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FWD_MSG", bundle);
		startActivity(intent);
		finish();
	}

	private void startThread() {

		// Starts a lookup only when none is alive. The loading dialog is later dismissed by the
		// REFRESH_UI_AFTER_GET_OFFLINE handler, MyBroadcastReceiver or stopThread.
		if ((mGetOfflineThread == null) || !mGetOfflineThread.isAlive()) {
			mGetOfflineThread = new GetOfflineThread(this);
			mGetOfflineThread.start();
			mProgressDialog = IMProgressDialog.show(this, null, getResources()
					.getText(R.string.loading_wait_dialog),
					Gravity.CENTER);
		}
	}

	private void stopDownload() {
		// Cancelling the callback makes its next onProcessing return false, and any running thread
		// for this key is also stopped directly.
		if (callbackDownload != null) {
			callbackDownload.cancel();
		}

		String key = mMessageId + mSessionId;
		synchronized (SessionTools.mDownLoadThreadMap) {
			if (SessionTools.mDownLoadThreadMap.containsKey(key)) {
				SessionTools.mDownLoadThreadMap.get(key).stopDownloadThread();// stop
																				// the
																				// download
																				// thread
																				// execute
																				// by
																				// the
																				// session
				LogX.d("mDownLoadThreadMap",
						"download stop"
								+ SessionTools.mDownLoadThreadMap.size());
			}
		}
	}

	/**
	 * The thread is not interrupted; the flag only stops it from changing mMode after its network
	 * call returns.
	 */
	private void stopThread() {

		if (mGetOfflineThread != null) {
			mGetOfflineThread.setStopFlag(true);
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			mProgressDialog = null;
			mGetOfflineThread = null;
		}
	}

	@Override
	public void onDestroy() {
		if (LogX.isLoggable())
			LogX.d(tag, "onDestroy()");
		super.onDestroy();

		// Clearing mThisActivity keeps callbacks from reaching this destroyed screen.
		unregisterReceiver(mReceiver);
		mThisActivity = null;
		stopThread();
		mFileTypeIcon = null;
	}

	@Override
	protected void onResume() {

		super.onResume();
		// A fresh receiver on each resume also starts with its cancelled flag false.
		mDownloadFileReceiver = new DownloadFileReceiver(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mDownloadFileReceiver = null;// when pause set it null for not set
										// outdate value

	}

	/**
	 * The checks run in order: login, then storage space, then the mobile-network warning. Any
	 * failure returns without starting a download and leaves mMode as onClick set it.
	 */
	final void downLoadFile(boolean forceNetWork) {
		mMessage.setIsAttachment(true);

		if (!SnApp.getApplication().isLoginOK()) {
			Toast.makeText(SnApp.getAppContext(),
					R.string.please_login_first_then_download,
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (!FileUtil.isSDCARDMounted()
				|| FileUtil.getAvailaleSize() < mMessage.getAttachmentSize()) {
			Toast.makeText(SnApp.getAppContext(),
					R.string.no_sd_card_or_no_extra_memory, Toast.LENGTH_SHORT)
					.show();
			return;
		}

		// On mobile data, files of 5 × ONE_KILO × ONE_KILO bytes or more need confirmation.
		// FileDownloadWarningActivity answers through mHandler: 11 calls back here with
		// forceNetWork true, and 12 falls back to the cancelled mode.
		if (!forceNetWork
				&& NetworkTool.checkMobileNetworkConnected()
				&& mMessage.getAttachmentSize() >= (SessionTools.ONE_KILO * SessionTools.ONE_KILO * 5)) {
			Intent intent = new Intent();
			intent.setClass(this, FileDownloadWarningActivity.class);
			startActivity(intent);
			FileDownloadWarningActivity.setHandler(mHandler);
			return;
		}

		mProgressbar.setProgress(0);
		mTVFileDownloadingText.setText(R.string.downloading);

		// A new callback for each download, kept so stopDownload can cancel it; cloud files go
		// through SNCloudFileUtil and offline files through ImageSendRecv.
		callbackDownload = new MyProcessingCallback();
		if (mSnCloudFileInfo != null) {
			SNCloudFileUtil.downloadSNCloudFile(mMessage, null, null, null,
					callbackDownload, this);
		} else {
			ImageSendRecv.download(mMessage, null, null, null, callbackDownload);
		}
	}

	/**
	 * Static entry for download code: posts the progress and message id to the current receiver
	 * and returns false once that receiver has seen a cancelled mode. With no receiver, nothing is
	 * posted and the result is true. isCanceled is read before the posted message is handled, so a
	 * cancel shows up one call later.
	 */
	public static boolean setProgress(int progress, int messageId) {
		boolean canContine = true;
		if (mDownloadFileReceiver != null) {
			Message m = mDownloadFileReceiver.obtainMessage();
			m.arg1 = progress;
			m.arg2 = messageId;
			mDownloadFileReceiver.sendMessage(m);// send the defined message
													// to
													// changed the UI
			if (mDownloadFileReceiver.isCanceled()) {
				canContine = false;
			}
		}
		return canContine;
	}

	private void uploadOfflineFileToSNCloud() {
		SNCloudFileUtil.uploadOfflineFileToSNCloud(this, mMessage, mHandler);
	}

	private void toSNCloudFileManagerActivity() {
		Intent intent = new Intent(this, SNCloudFileManagerActivity.class);
		intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.MODE", 0);
		intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.GOTO_IM_FOLDER", "true");
		startActivity(intent);
	}

	/**
	 * Stores the cloud file into the user's IM folder by file id, without downloading it; with no
	 * cloud info it returns false without a network call. Runs on the worker thread started in
	 * onClick.
	 */
	private boolean dumpFileToSNCloud() {
		boolean b = false;
		if (mSnCloudFileInfo != null) {
			String userId = PanAccountConfig.getUserId();
			b = CloudDiskTool.storeFile(userId, mSnCloudFileInfo.getFileId(),
					PanAccountConfig.getImFolderId());
			LogX.d("CloudDiskTool.storeFile", b);
		}
		return b;
	}

}
