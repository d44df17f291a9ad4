/*
 * Lets the user browse local directories, search them by name, pick files, and then either return
 * the picked files to the caller, forward them, or delete them. onCreate sets the starting
 * directory from the intent and starts loadData, which scans that directory on a background thread
 * into mAllList and then posts HANDLER_INIT_ADAPTER to build the list adapter. Taps on folders
 * push paths onto mPathList and reload the visible list, while the title back icon pops that
 * stack. Checks from either adapter go through addSelectedFile and removeSelectedFile into
 * mSelectionList, which drive the title bar, the bottom bar and the adapters' display mode.
 */
package com.mivaro.snmessenger.filemanager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SNBaseActivity;
import com.mivaro.snmessenger.contacts.transmit.ForwardMessageActivity;
import com.mivaro.snmessenger.filemanager.FileListViewAdapter.OnItemCheckedListener;
import com.mivaro.snmessenger.iq.pan.PanListFileInfo;
import com.mivaro.snmessenger.session.PicViewActivity;
import com.mivaro.snmessenger.tools.IconText;
import com.mivaro.snmessenger.util.FileUtil;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.MemberUtil;
import com.mivaro.snmessenger.widget.IMDialog2;
import com.mivaro.snmessenger.widget.IMDialog2.BaseIMDialogOnClickListener;
import com.mivaro.snmessenger.widget.IMProgressDialog;
import com.mivaro.snmessenger.widget.PopMenuItem;
import com.mivaro.snmessenger.widget.SwitchPopupWindow;
import com.mivaro.snmessenger.widget.SwitchPopupWindow.SwitchItemClickListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class FileManagerActivity extends SNBaseActivity implements OnClickListener, TextWatcher {

	/**
	 * Message `what` code that routes a list position in arg1 to itemClicked.
	 */
	private static final int HANDLER_FILE_CLICK = 16;

	/**
	 * Message `what` code that makes the handler rebuild mFileListAdapter over mAllList after a
	 * load.
	 */
	private static final int HANDLER_INIT_ADAPTER = 17;

	/**
	 * Threshold compared with each selected file's length field; selections above it trigger a
	 * confirmation dialog when Wi-Fi is off.
	 */
	public static final long MAX_FILE_LENGTH = 5000000;

	private View mBottomBar;

	/**
	 * Files the user has checked, in check order and without duplicates; handed to the result or
	 * forward intent as a parcelable list.
	 */
	private final ArrayList<LocalFileInfo> mSelectionList = new ArrayList<LocalFileInfo>();

	/**
	 * Static mode read from the MODE extra, default 1. Mode 1 is send mode, where a tap on a file
	 * toggles its check. Mode 0 opens files and shows delete and forward. Being static, it is
	 * shared by every instance.
	 */
	static int flag = 0;

	/**
	 * Static root directory of the chosen category; loadData scans it and searchFile searches only
	 * this directory.
	 */
	static String mCurrentPath;

	/** 本地所有文件列表 */
	final ArrayList<LocalFileInfo> mAllList = new ArrayList<LocalFileInfo>();

	/**
	 * Entries shown by the search list view; refilled on each search and replaced when a folder is
	 * opened from the results.
	 */
	ArrayList<LocalFileInfo> mSearchList = new ArrayList<LocalFileInfo>();

	/**
	 * Stack of visited directories, with the newest last. It is also pushed from the background
	 * load, so every access is synchronized on the list itself.
	 */
	final List<String> mPathList = new ArrayList<String>();

	private View mSendLayout;

	private View mDeleteLayout;

	private View mTransmitLayout;

	private IconText mTitleBack;

	private IconText mTitleSearch;

	private TextView mTitleText;

	private Button mSelectAll;

	private Button mCancel;

	FileListViewAdapter mFileListAdapter;

	FileListViewAdapter mFileSearchListAdapter;

	TextView mNoFile;

	private View mClassifyLayout;

	TextView mClassifyText;

	ListView mFileListView;

	ListView mFileSearchListView;

	EditText mSearchEdit;

	SwitchPopupWindow mSwitchPopupWindow;

	String mClassifySelected;

	/**
	 * Adapter display mode: 2 while any file is selected or in send mode, 1 otherwise.
	 */
	int mDisPlayMode = 1;

	/**
	 * Parallel to mMenuTexts; index i of both arrays makes popup item i and equals the recentType
	 * reported on click.
	 */
	private final int[] mMenuIcons = {R.string.ttf_folder, R.string.ttf_folder, R.string.ttf_folder};

	final int[] mMenuTexts = {R.string.file_manager_downloaded_file, R.string.file_manager_ram_file,
			R.string.file_manager_sd_card_file};

	private ArrayList<PopMenuItem> mMenuList = new ArrayList<PopMenuItem>();

	ProgressDialog mProgressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the keyboard stays hidden when the window first appears.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_manager);
		// Widgets must exist first, because parseIntent writes to mClassifyText and loadData uses
		// mNoFile and the list views.
		initWidigets();
		parseIntent();
		initPopupWindow();
		loadData();
		// Replaces the label parseIntent chose with the first menu text.
		mClassifyText.setText(mMenuTexts[0]);
	}

	private void initPopupWindow() {
		for (int i = 0; i < mMenuIcons.length; i++) {
			mMenuList.add(new PopMenuItem(mMenuIcons[i], mMenuTexts[i]));
		}
		mSwitchPopupWindow = new SwitchPopupWindow(this, mMenuList);
		mSwitchPopupWindow.setOnSwitchItemCheckListener(new SwitchItemClickListener() {

			@Override
			public void onClick(int recentType, int position) {
				// recentType 0 is the downloads directory, 1 is the filesystem root and any other
				// value is external storage, matching mMenuTexts order.
				if (recentType == 0) {
					mCurrentPath = FileUtil.getDownloadsPath();
				} else if (recentType == 1) {
					mCurrentPath = "/";
				} else {
					mCurrentPath = Environment.getExternalStorageDirectory().getAbsolutePath();
				}
				// loadData pushes the new root onto mPathList without clearing it, so back
				// navigation can return into the previous category's paths.
				loadData();
				mClassifySelected = getResources().getString(mMenuTexts[recentType]);
				mClassifyText.setText(mClassifySelected);
				mSwitchPopupWindow.dismiss();
			}
		});
	}

	private void initWidigets() {
		final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Read before bottomVisibilityController runs further down, because that method chooses
		// between the send button and the delete/forward buttons from this value.
		flag = getIntent().getIntExtra("com.mivaro.saas.snmessenger.intent.extra.MODE", 1);

		final View titleView = findViewById(R.id.file_manage_title);
		final View searchView = findViewById(R.id.file_manager_search);
		mTitleBack = (IconText) titleView.findViewById(R.id.title_icon);
		mTitleBack.setOnClickListener(this);
		mCancel = (Button) titleView.findViewById(R.id.title_cancel);
		mCancel.setOnClickListener(this);
		mTitleText = (TextView) titleView.findViewById(R.id.title_text);
		mClassifyLayout = titleView.findViewById(R.id.classify_layout);
		mClassifyLayout.setOnClickListener(this);
		mClassifyText = (TextView) titleView.findViewById(R.id.classify_text);
		mTitleSearch = (IconText) titleView.findViewById(R.id.title_search);
		mTitleSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Swaps the title bar for the search bar and toggles the keyboard for typing.
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				titleView.setVisibility(View.GONE);
				searchView.setVisibility(View.VISIBLE);
			}
		});
		mSelectAll = (Button) titleView.findViewById(R.id.select_all);
		mSelectAll.setOnClickListener(this);

		IconText back = (IconText) searchView.findViewById(R.id.title_back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				titleView.setVisibility(View.VISIBLE);
				searchView.setVisibility(View.GONE);
				// Leaving search always returns to the main list, whatever the search field still
				// holds.
				mFileListView.setVisibility(View.VISIBLE);
				mFileSearchListView.setVisibility(View.GONE);
				imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0); //强制隐藏键盘
			}
		});
		mSearchEdit = (EditText) searchView.findViewById(R.id.title_text);
		mSearchEdit.addTextChangedListener(this);
		IconText delete = (IconText) searchView.findViewById(R.id.title_delete);
		delete.setVisibility(View.VISIBLE);
		delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text fires afterTextChanged with an empty key, which restores the
				// main list.
				mSearchEdit.setText("");
			}
		});

		mBottomBar = findViewById(R.id.file_bottom_tool_bar);

		mSendLayout = findViewById(R.id.send_layout);
		mDeleteLayout = findViewById(R.id.delete_layout);
		mTransmitLayout = findViewById(R.id.transmit_layout);

		mSendLayout.setOnClickListener(this);
		mDeleteLayout.setOnClickListener(this);
		mTransmitLayout.setOnClickListener(this);
		bottomVisibilityController(false);
		mNoFile = (TextView) findViewById(R.id.file_manager_no_file);
		mFileListView = (ListView) findViewById(R.id.filelist);
		mFileListView.setOnItemClickListener(mFileViewClickListener);

		mFileSearchListView = (ListView) findViewById(R.id.filesearchlist);

		mFileSearchListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				if (position >= 0 && position < mSearchList.size()) {
					LocalFileInfo fileInfo = mSearchList.get(position);
					String path = fileInfo.path();
					// Opening a folder from the results replaces the search list with that
					// folder's contents and keeps the search view showing.
					if (fileInfo.directory) {
						if (!new File(path).exists()) {
							return;
						}
						synchronized (mPathList) {
							mPathList.add(path);
						}
						findFileInfo(path, mSearchList);
						mFileSearchListAdapter.notifyDataSetChanged();
						// Here only the text and image of the empty label are set; its visibility
						// is left as it was.
						if (mSearchList.isEmpty()) {
							mNoFile.setText(R.string.file_manager_no_file);
							mNoFile.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
									R.drawable.bg_file_illustrate_lion_01_2x), null, null);
						} else {
							mNoFile.setVisibility(View.GONE);
						}
						mClassifyText.setText(path);
					} else {
						// In send mode a tap toggles the check instead of opening the file.
						if (flag == 1) // send file mode, handle checked
						{
							handleFileSelected(fileInfo, true);
						} else {
							if (!TextUtils.isEmpty(path)) {
								// Images open in the in-app viewer and any other file goes to
								// MemberUtil.openDownloadFile.
								if (SNCloudFileUtil.isImageFile(path)) {
									Intent intent = new Intent();
									intent.setClass(FileManagerActivity.this, PicViewActivity.class);
									intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.PHOTO_URI", path);
									startActivity(intent);
								} else {
									//其它文件则跳转到其它应用打开
									MemberUtil.openDownloadFile(FileManagerActivity.this, path);
								}
							}
						}
					}
				}
			}
		});

		mFileSearchListAdapter = new FileListViewAdapter(this, mSearchList);
		mFileSearchListView.setAdapter(mFileSearchListAdapter);

		mFileSearchListAdapter.setOnItemCheckListener(new OnItemCheckedListener() {

			@Override
			public void onChecked(int position) {
				// Positions index mSearchList, the list this adapter was built over.
				LocalFileInfo fileInfo = mSearchList.get(position);
				fileInfo.setSelected(true);
				addSelectedFile(fileInfo);
			}

			@Override
			public void onUnchecked(int position) {
				LocalFileInfo fileInfo = mSearchList.get(position);
				fileInfo.setSelected(false);
				removeSelectedFile(fileInfo);
			}

		});
		// Starts with the unselected title layout: back icon and category selector, with no count.
		titleVisibilityController(2, 0); // control title bar button display type
	}

	private final OnItemClickListener mFileViewClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			itemClicked(position);
		}
	};

	/**
	 * Handles a tap on a row of the main list, either directly or through HANDLER_FILE_CLICK.
	 * Positions outside mAllList are ignored. Folders that no longer exist on disk are skipped, so
	 * nothing is pushed for them.
	 */
	final void itemClicked(int position) {
		if (position >= 0 && position < mAllList.size()) {
			LocalFileInfo fileInfo = mAllList.get(position);
			String path = fileInfo.path();
			if (fileInfo.directory) {
				if (!new File(path).exists()) {
					return;
				}
				synchronized (mPathList) {
					mPathList.add(path);
				}
				synchronized (mAllList) {
					// Reloads mAllList in place from the tapped folder; the adapter bound to it is
					// then notified inside refreshFileListView.
					refreshFileListView(mAllList, path);
				}
				mClassifyText.setText(path);
				// Runs the cancel branch, which unchecks the entries now in mAllList and resets
				// the adapter mode. Entries selected in the previous folder stay in
				// mSelectionList.
				onClick(mCancel);
			} else {
				if (flag == 1) // send file mode, handle checked
				{
					handleFileSelected(fileInfo, false);
				} else {
					if (!TextUtils.isEmpty(path)) {
						if (SNCloudFileUtil.isImageFile(path)) {
							Intent intent = new Intent();
							intent.setClass(FileManagerActivity.this, PicViewActivity.class);
							intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.PHOTO_URI", path);
							startActivity(intent);
						} else {
							//其它文件则跳转到其它应用打开
							MemberUtil.openDownloadFile(FileManagerActivity.this, path);
						}
					}
				}
			}

		}
	};

	/**
	 * Flips the entry's check state and updates mSelectionList to match. searching picks which
	 * adapter to redraw, because the same entry can appear in both lists.
	 */
	final void handleFileSelected(LocalFileInfo fileInfo, boolean searching) {
		if (fileInfo == null) {
			return;
		}
		if (fileInfo.selected) {
			fileInfo.setSelected(false);
			removeSelectedFile(fileInfo);
		} else {
			fileInfo.setSelected(true);
			addSelectedFile(fileInfo);
		}
		if (searching) {
			mFileSearchListAdapter.notifyDataSetChanged();
		} else {
			mFileListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 加载数据的异步任务
	 */
	final void loadData() {
		// The directory scan runs off the UI thread into a fresh list, which onPostExecute moves
		// into mAllList on the UI thread. The progress dialog is created in onPreExecute and
		// dismissed in onPostExecute, and the adapter is rebuilt through the handler message
		// rather than directly.
		new AsyncTask<Object, Void, List<LocalFileInfo>>() {

			@Override
			protected List<LocalFileInfo> doInBackground(Object... params) {
				return initCurrentData();
			}

			@Override
			protected void onPostExecute(List<LocalFileInfo> result) {
				super.onPostExecute(result);
				// Entries are replaced in place rather than the list reassigned, because the
				// adapters and handler keep a reference to this list object.
				synchronized (mAllList) {
					mAllList.clear();
					mAllList.addAll(result);
				}
				// Null on the first load, because the adapter is created only by the
				// HANDLER_INIT_ADAPTER message sent below.
				if (mFileListAdapter != null) {
					mFileListAdapter.notifyDataSetChanged();
				}
				if (mAllList.isEmpty()) {
					mNoFile.setVisibility(View.VISIBLE);
					mNoFile.setText(R.string.file_manager_no_file);
					mNoFile.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
							R.drawable.bg_file_illustrate_lion_01_2x), null, null);
				} else {
					mNoFile.setVisibility(View.GONE);
				}
				listViewHandler.sendEmptyMessage(HANDLER_INIT_ADAPTER);
				mProgressDialog.dismiss();
			}

			@Override
			protected void onPreExecute() {
				mProgressDialog = IMProgressDialog.show(FileManagerActivity.this, null,
						R.string.loading_wait_dialog, 17);
				super.onPreExecute();
			}

		}.execute(null, null, null);
	}

	/**
	 * Reads the current category into a new list, leaving mAllList to the UI thread.
	 */
	final List<LocalFileInfo> initCurrentData() {
		// Runs on the AsyncTask worker thread, which is why the push onto mPathList is
		// synchronized.
		LogX.d("mCurrentPath is : " + mCurrentPath);
		synchronized (mPathList) {
			mPathList.add(mCurrentPath);
		}
		List<LocalFileInfo> list = new ArrayList<LocalFileInfo>();
		findFileInfo(mCurrentPath, list);
		return list;
	}

	/**
	 * Fills list with the non-hidden entries of path, sorted by LocalFileInfo's own ordering. The
	 * list is cleared first, so an unreadable path (listFiles returns null) or an empty directory
	 * leaves it empty rather than stale.
	 */
	final void findFileInfo(String path, List<LocalFileInfo> list) {
		list.clear();

		File[] files = new File(path).listFiles();

		if (files == null) {
			return;
		}

		if (files.length == 0) {
			return;
		}

		for (int i = 0, count = files.length; i < count; i++) {
			if (!files[i].isHidden()) {
				list.add(new LocalFileInfo(files[i].getAbsolutePath()));
			}
		}

		Collections.sort(list);
	}

	private void parseIntent() {
		// getExtras() is dereferenced directly, so the launching intent must carry an extras
		// bundle. An absent or unknown selection value falls back to the downloads directory.
		String extra_key = getIntent().getExtras().getString("com.mivaro.saas.snmessenger.intent.extra.DIR_SELECTION");
		if ("intent.extra.selectDownloaded".equals(extra_key)) {
			mCurrentPath = FileUtil.getDownloadsPath();
			mClassifyText.setText(getResources().getString(R.string.file_manager_downloaded_file));
		} else if ("intent.extra.selectRam".equals(extra_key)) {
			mCurrentPath = "/";
			mClassifyText.setText(getResources().getString(R.string.file_manager_ram_file));
		} else if ("intent.extra.selectSNCloud".equals(extra_key)) {
			mCurrentPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			// This branch scans external storage, as the popup's third item does, but uses a
			// different label.
			mClassifyText.setText(getResources().getString(R.string.file_manager_suning_cloud_file));
		} else {
			mCurrentPath = FileUtil.getDownloadsPath();
			mClassifyText.setText(getResources().getString(R.string.file_manager_downloaded_file));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.delete_layout:
			showConfirmDeleteDialog();
			break;
		case R.id.transmit_layout: {
			forwardSelectedFile();
			break;
		}
		case R.id.send_layout: {
			boolean overLimit = false;
			// Any single selected file above MAX_FILE_LENGTH is enough; the sizes are not added
			// up.
			for (final LocalFileInfo fileInfo : mSelectionList) {
				if (fileInfo.length > MAX_FILE_LENGTH) {
					overLimit = true;
					break;
				}
			}
			Intent data = new Intent();
			data.putParcelableArrayListExtra("com.mivaro.saas.snmessenger.intent.extra.FILE_SELECTION", mSelectionList);
			// The send button is shown only when flag is not 0, so the confirm dialog takes its
			// setResult branch for this intent.
			if (overLimit && !Common.isWifiConnected()) {
				showConfirmSelectionDialog(data);
			} else {
				setResult(2, data);
				finishMe();
			}
			break;
		}
		case R.id.title_icon:
			synchronized (mPathList) {
				int pathSize = mPathList.size();
				// With two or more paths, drop the current one and reload its parent. For example
				// [/sdcard, /sdcard/a] becomes [/sdcard], /sdcard is listed, and since one path
				// remains the label goes back to the first menu text. With fewer than two, the
				// activity closes.
				if (pathSize >= 2) {
					mPathList.remove(pathSize - 1);

					pathSize = mPathList.size();
					String path = mPathList.get(pathSize - 1);
					// Whichever list view is visible gets the parent directory's contents.
					if (mFileListView.getVisibility() == View.VISIBLE) {
						synchronized (mAllList) {
							refreshFileListView(mAllList, path);
						}
					} else {
						refreshFileListView(mSearchList, path);
					}
					if (pathSize == 1) {
						mClassifyText.setText(mMenuTexts[0]);
					} else {
						mClassifyText.setText(path);
					}
				} else {
					finishMe();
				}
			}
			break;
		case R.id.classify_layout:
			if (mSwitchPopupWindow.isShowing()) {
				mSwitchPopupWindow.dismiss();
			} else {
				mSwitchPopupWindow.show(mClassifyLayout);
			}
			break;
		case R.id.title_cancel:
			synchronized (mAllList) {
				// Unchecks every entry in the current directory and removes it from
				// mSelectionList. Send mode keeps display mode 2 even when nothing is selected.
				for (LocalFileInfo fileInfo : mAllList) {
					fileInfo.setSelected(false);
					removeSelectedFile(fileInfo);
				}
				if (flag == 1) {
					mDisPlayMode = 2;
				} else {
					mDisPlayMode = 1;
				}
				mFileListAdapter.setDisplayMode(mDisPlayMode);
				mFileListAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.select_all:
			synchronized (mAllList) {
				for (LocalFileInfo fileInfo : mAllList) {
					// Folders are never added by select-all; only files are checked.
					if (!fileInfo.directory) {
						fileInfo.setSelected(true);
						addSelectedFile(fileInfo);
					}
				}
				mFileListAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;

		}
	}

	final void finishMe() {
		// The dialog is dismissed before finishing because a load may still be running when the
		// user leaves.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mFileListAdapter.stopUpdate();
		finish();
	}

	private void forwardSelectedFile() {
		Intent intent = new Intent();
		intent.setAction("com.mivaro.saas.snmessenger.intent.action_FILE_TRANSMIT");
		intent.setClass(FileManagerActivity.this, ForwardMessageActivity.class);
		intent.putParcelableArrayListExtra("com.mivaro.saas.snmessenger.intent.extra.FILE_SELECTION", mSelectionList);
		intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FILE_FROM_TYPE", 2);
		boolean overLimit = false;
		// Same size rule as the send branch. The transmit button is shown only when flag is 0, so
		// the confirm dialog starts this intent instead of setting a result.
		for (final LocalFileInfo fileInfo : mSelectionList) {
			if (fileInfo.length > MAX_FILE_LENGTH) {
				overLimit = true;
				break;
			}
		}
		if (overLimit && !Common.isWifiConnected()) {
			showConfirmSelectionDialog(intent);
		} else {
			startActivity(intent);
			finishMe();
		}
	}

	/**
	 * Adds up the parsed sizes of entries judged to be files. An entry counts as a folder, and is
	 * skipped, when its size is 0 or its name has no dot. For example, a.txt of 300, docs of 4096
	 * and b.pdf of 0 give 300. Long.parseLong throws on a size string that is not a number.
	 */
	private static long getFilesTotolLength(List<PanListFileInfo> files) {
		long size = 0;
		for (PanListFileInfo file : files) {
			String name = file.getName();
			String lengthString = file.getSize();
			long length = Long.parseLong(lengthString);
			boolean folder = 0L == length || !name.contains(".");//check if it is a folder
			if (!folder) {
				size += length;
			}
		}
		return size;
	}

	/**
	 * True when those files together exceed MAX_FILE_LENGTH and Wi-Fi is not connected.
	 */
	public static boolean needShowDialog(List<PanListFileInfo> files) {
		return getFilesTotolLength(files) > MAX_FILE_LENGTH && !Common.isWifiConnected();
	}

	/**
	 * Reloads list from path and redraws the adapter of whichever list view is visible; the
	 * adapter is chosen by visibility, not by which list was passed.
	 */
	private void refreshFileListView(List<LocalFileInfo> list, String path) {

		findFileInfo(path, list);

		if (hasFileSelected()) {
			mDisPlayMode = 2;
		} else {
			mDisPlayMode = 1;
		}
		if (mFileListView.getVisibility() == View.VISIBLE) {
			mFileListAdapter.setDisplayMode(mDisPlayMode);
			mFileListAdapter.notifyDataSetChanged();
		} else {
			mFileSearchListAdapter.setDisplayMode(mDisPlayMode);
			mFileSearchListAdapter.notifyDataSetChanged();
		}
		// Unlike the search-list folder branch, this path also makes the empty label visible.
		if (list.isEmpty()) {
			mNoFile.setVisibility(View.VISIBLE);
			mNoFile.setText(R.string.file_manager_no_file);
			mNoFile.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
					R.drawable.bg_file_illustrate_lion_01_2x), null, null);
		} else {
			mNoFile.setVisibility(View.GONE);
		}

	}

	private boolean hasFileSelected() {
		return !mSelectionList.isEmpty();
	}

	private void showConfirmDeleteDialog() {
		final IMDialog2 dialog = new IMDialog2(this);
		dialog.setTitle(R.string.confirm_delete_file);
		dialog.setOnClickListener(new BaseIMDialogOnClickListener() {

			@Override
			public void onBtnConfirmClick() {
				// Deletion runs only after the user confirms in the dialog.
				deleteSelectedFile();

			}
		});
		dialog.show();
	}

	private void showConfirmSelectionDialog(final Intent data) {
		final IMDialog2 dialog = new IMDialog2(this);
		dialog.setTitle(R.string.file_manager_big_file_tip);
		dialog.setOnClickListener(new BaseIMDialogOnClickListener() {

			@Override
			public void onBtnConfirmClick() {
				// With flag 0 the intent is the forward intent and is started; in any other mode
				// it is returned with result code 2.
				if (flag == 0) {
					startActivity(data);
				} else {
					setResult(2, data);
				}
				finishMe();
			}
		});
		dialog.show();
	}

	/**
	 * Deletes each selected file from disk. Successes leave mSelectionList and mAllList, while
	 * failures stay selected. For example, with 3 selected and 2 deleted, the toast reports 2
	 * succeeded and 1 failed, one entry stays in mSelectionList, and the title and bottom bar are
	 * still reset to the unselected layout. If none succeed, only a failure toast is shown and
	 * nothing else changes.
	 */
	final void deleteSelectedFile() {
		int totalCount = mSelectionList.size();
		File file;
		Iterator<LocalFileInfo> iterator = mSelectionList.iterator();
		List<LocalFileInfo> deleteList = new ArrayList<LocalFileInfo>();
		while (iterator.hasNext()) {
			LocalFileInfo next = iterator.next();
			String path = next.path();
			file = new File(path);
			if (file.delete()) {
				deleteList.add(next);
				iterator.remove();
			}
		}
		int suc = deleteList.size();
		if (suc == 0) {
			Toast.makeText(this, R.string.deletefai, Toast.LENGTH_SHORT).show();
			return;
		}
		mAllList.removeAll(deleteList);
		Toast.makeText(
				FileManagerActivity.this,
				getResources().getString(R.string.delete_success_count_fail_count, suc, totalCount - suc),
				Toast.LENGTH_SHORT).show();
		titleVisibilityController(2, 0); // control titlebar display
		bottomVisibilityController(false);
		if (flag == 1) {
			mDisPlayMode = 2;
		} else {
			mDisPlayMode = 1;
		}
		mFileListAdapter.setDisplayMode(mDisPlayMode);
		mFileListAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Empties the list so the adapter and handler references no longer hold the entries.
		synchronized (mAllList) {
			if (mAllList != null) {
				mAllList.clear();
			}
		}
	}

	//初始化文件列表适配器
	final Handler listViewHandler = new ActivityHandler(this);

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String searchKey = mSearchEdit.getText().toString();

		// An empty key restores the main list, using the display mode that matches the current
		// selection.
		if (searchKey.isEmpty()) {
			if (hasFileSelected()) {
				mDisPlayMode = 2;
			} else {
				mDisPlayMode = 1;
			}

			mFileListView.setVisibility(View.VISIBLE);

			mFileListAdapter.setDisplayMode(mDisPlayMode);
			mFileListAdapter.notifyDataSetChanged();
			mFileSearchListView.setVisibility(View.GONE);
			return;
		}
		List<String> pathList = searchFile(searchKey);

		mSearchList.clear();
		// A path is kept only if mAllList holds the same path, so matches are drawn from the
		// directory currently loaded there. Each match is checked against every entry, which costs
		// the number of matches times the size of mAllList.
		if (pathList.size() != 0) {
			for (String path : pathList) {
				for (LocalFileInfo fileInfo : mAllList) {
					if (fileInfo.path.equals(path)) {
						mSearchList.add(fileInfo);
					}
				}
			}
		}
		// With no kept matches the main list stays visible, so the user sees no empty search list.
		if (!mSearchList.isEmpty()) {
			if (hasFileSelected()) {
				mDisPlayMode = 2;
			} else {
				mDisPlayMode = 1;
			}
			mFileSearchListAdapter.setDisplayMode(mDisPlayMode);
			mFileSearchListAdapter.notifyDataSetChanged();

			mFileSearchListView.setVisibility(View.VISIBLE);
			mFileListView.setVisibility(View.GONE);
			mSearchEdit.requestFocus();
		} else {
			mFileSearchListView.setVisibility(View.GONE);
			mFileListView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Lists mCurrentPath, the category root rather than any folder opened since, and keeps each
	 * entry whose lowercased name contains the lowercased key. For example, the key "Doc" matches
	 * "mydocs.txt". Only one level is searched, and a toast is shown when nothing matches.
	 */
	private List<String> searchFile(String searchKey) {
		List<String> filePathList = new ArrayList<String>();
		File dir = new File(mCurrentPath);
		File[] files = dir.listFiles();  // 该文件目录下文件全部放入数组
		if (files != null) {
			for (File fileA : files) {
				String fileName = fileA.getName().toLowerCase();
				int indexOfFileName = fileName.indexOf(searchKey.toLowerCase());
				if (indexOfFileName >= 0) {
					String filePath = fileA.getPath();
					if (!filePath.equals("")) {
						filePathList.add(filePath);
					}
				}
			}
		}
		if (filePathList.size() == 0) {
			Toast.makeText(this, "找不到文件!!", Toast.LENGTH_SHORT).show();
		}
		return filePathList;
	}

	//control bottom bar display or not
	public void bottomVisibilityController(boolean isVisibility) {
		if (isVisibility) {
			mBottomBar.setVisibility(View.VISIBLE);
		} else {
			mBottomBar.setVisibility(View.GONE);
		}
		// The mode decides the buttons independently of isVisibility: mode 0 gets delete and
		// forward, and any other mode gets send.
		if (flag == 0) {
			mSendLayout.setVisibility(View.GONE);
			mDeleteLayout.setVisibility(View.VISIBLE);
			mTransmitLayout.setVisibility(View.VISIBLE);
		} else {
			mSendLayout.setVisibility(View.VISIBLE);
			mDeleteLayout.setVisibility(View.GONE);
			mTransmitLayout.setVisibility(View.GONE);
		}
	}

	// control title bar display or not
	public void titleVisibilityController(int titleTpye, int selected_size) {
		// Type 1 shows cancel, the selected-count title and select-all. Any other value shows the
		// back icon and category selector, and the count is then ignored.
		if (titleTpye == 1) {// selected
			mTitleBack.setVisibility(View.GONE);
			mCancel.setVisibility(View.VISIBLE);
			mClassifyLayout.setVisibility(View.GONE);
			mTitleText.setVisibility(View.VISIBLE);
			mTitleText.setText(getString(R.string.has_been_selected, selected_size));
			mSelectAll.setVisibility(View.VISIBLE);
		} else { // no selected
			mTitleBack.setVisibility(View.VISIBLE);
			mCancel.setVisibility(View.GONE);
			mClassifyLayout.setVisibility(View.VISIBLE);
			mTitleText.setVisibility(View.GONE);
			mSelectAll.setVisibility(View.GONE);
		}
	}

	public void addSelectedFile(LocalFileInfo filePath) {
		// Duplicates are detected with contains, so LocalFileInfo's equals decides what counts as
		// the same file.
		if (!mSelectionList.contains(filePath)) {
			mSelectionList.add(filePath);
		}
		// After an add the list is never empty, so this always shows the selected title and bottom
		// bar.
		if (!mSelectionList.isEmpty()) {
			bottomVisibilityController(true);
			titleVisibilityController(1, mSelectionList.size());
		} else {
			bottomVisibilityController(false);
			titleVisibilityController(2, mSelectionList.size());
		}
		LogX.d("FileManagerActivity", "addSelectedFile selection list size: " + mSelectionList.size());
	}

	public void removeSelectedFile(LocalFileInfo filePath) {
		if (mSelectionList.contains(filePath)) {
			mSelectionList.remove(filePath);
		}
		if (!mSelectionList.isEmpty()) {
			bottomVisibilityController(true);
			titleVisibilityController(1, mSelectionList.size());
		} else {
			bottomVisibilityController(false);
			titleVisibilityController(2, mSelectionList.size());

			// When the last check is cleared, the main adapter returns to its base mode: 2 in send
			// mode and 1 otherwise.
			if (flag == 1) {
				mDisPlayMode = 2;
			} else {
				mDisPlayMode = 1;
			}
			mFileListAdapter.setDisplayMode(mDisPlayMode);
			mFileListAdapter.notifyDataSetChanged();
		}
		LogX.d("FileManagerActivity", "removeSelectedFile selection list size: " + mSelectionList.size());
	}

	/**
	 * Holds a file list, selected IDs and a path. Null arguments become empty Vectors and the
	 * external storage root. The given lists are stored by reference, so clear() empties the
	 * caller's lists too.
	 */
	public class FileData2 {
		public boolean mSearchingTag = false;

		/** 本地所有文件列表 */
		public List<LocalFileInfo> mFileInfos;

		/** 本地所有文件列表中被选中的文件ID */
		public List<Integer> mSelectedId;

		/** 当前路径 */
		public String mPath;

		public FileData2(List fileInfos, List selectedId, String path) {
			if (fileInfos == null) {
				mFileInfos = new Vector<LocalFileInfo>();
			} else {
				mFileInfos = fileInfos;
			}

			if (selectedId == null) {
				mSelectedId = new Vector<Integer>();
			} else {
				mSelectedId = selectedId;
			}

			if (path == null) {
				mPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			} else {
				mPath = path;
			}
		}

		public void clear() {
			mFileInfos.clear();
			mSelectedId.clear();
		}
	}

	/**
	 * The handler of the activity
	 */
	class ActivityHandler extends Handler {

		protected final WeakReference<FileManagerActivity> mActivity;

		ActivityHandler(FileManagerActivity activity) {
			mActivity = new WeakReference<FileManagerActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			FileManagerActivity activity = mActivity.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
			case HANDLER_FILE_CLICK:
				activity.itemClicked(msg.arg1);
				break;

			case HANDLER_INIT_ADAPTER:
				// A new adapter is bound to the shared mAllList, and its check callbacks map
				// positions back into mAllList, so they always index the list the adapter
				// displays.
				activity.mFileListAdapter = new FileListViewAdapter(activity, mAllList);
				if (flag == 1) {
					mDisPlayMode = 2;
				} else {
					mDisPlayMode = 1;
				}
				activity.mFileListAdapter.setDisplayMode(mDisPlayMode);
				activity.mFileListView.setAdapter(activity.mFileListAdapter);

				activity.mFileListAdapter.setOnItemCheckListener(new OnItemCheckedListener() {

					@Override
					public void onChecked(int position) {
						LocalFileInfo fileInfo = mAllList.get(position);
						fileInfo.setSelected(true);
						addSelectedFile(fileInfo);
					}

					@Override
					public void onUnchecked(int position) {
						LocalFileInfo fileInfo = mAllList.get(position);
						fileInfo.setSelected(false);
						removeSelectedFile(fileInfo);
					}

				});

				activity.mFileListAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}

	}

}
