/*
 * Shows the signed-in user's cloud-disk files as a list, lets the user browse folders, filter by
 * file category and search, and acts on the chosen files. MyTask and MySearchTask fetch lists off
 * the main thread, fill the static mCurrentFileInfoList and then post REFRESH_WIDIGET and
 * HANDLER_INIT_ADAPTER to ActivityHandler, which rebuilds the adapter and the empty-state text.
 * The static flag, read from the MODE extra, picks the mode: with 1, taps toggle selection and the
 * bottom bar offers send; with 0, taps open a viewer and the bar offers delete and forward.
 * Selection state lives in both mSelectionList and each item's selected flag, kept in step by
 * addSelectedFile and removeSelectedFile.
 */
package com.mivaro.snmessenger.filemanager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SNBaseActivity;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.contacts.transmit.ForwardMessageActivity;
import com.mivaro.snmessenger.http.CloudDiskTool;
import com.mivaro.snmessenger.http.PanAccountConfig;
import com.mivaro.snmessenger.iq.pan.PanListFileInfo;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.session.PicViewActivity;
import com.mivaro.snmessenger.tools.IconText;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.SnCloudDiskUtil2;
import com.mivaro.snmessenger.widget.IMDialog2;
import com.mivaro.snmessenger.widget.IMProgressDialog;
import com.mivaro.snmessenger.widget.PopMenuItem;
import com.mivaro.snmessenger.widget.SwitchPopupWindow;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.springframework.web.client.RestClientException;

/**
 * 【功能描述】：云盘，用户空间，查看用户的文件列表。<br>
 */
public class SNCloudFileManagerActivity extends SNBaseActivity implements TextWatcher, View.OnClickListener {
    /**
     * Message ids for ActivityHandler; HANDLER_FILE_CLICK opens the item at msg.arg1 as if it were
     * tapped.
     */
    private static final int HANDLER_FILE_CLICK = 16;
    private static final int HANDLER_INIT_ADAPTER = 17;
    /**
     * Size threshold compared against each selected file's parsed getSize() value; any file above
     * 5,000,000 triggers the confirmation dialog when the Wi-Fi check fails.
     */
    private static final long MAX_FILE_LENGTH = 5000000l;
    /**
     * Handler message ids: REFRESH_LIST only redraws the list, REFRESH_WIDIGET updates the
     * empty-state text.
     */
    private static final int REFRESH_LIST = 2000;
    private static final int REFRESH_WIDIGET = 2001;
    private final String tag = "SNCloudFileManagerActivity";
    /**
     * Files currently chosen by the user; passed as a parcelable list extra when sending or
     * forwarding, and read by DeleteSnCloudFileAsyncTask.
     */
    final ArrayList<PanListFileInfo> mSelectionList = new ArrayList<PanListFileInfo>();
    /**
     * Stack of folder ids from the starting folder to the one shown; the top entry is
     * mSelectedFolderId after a back step.
     */
    final ArrayList<String> mPathIdList = new ArrayList<String>();
    /**
     * Names of the folders entered below the starting folder, so it normally holds one entry fewer
     * than mPathIdList.
     */
    final ArrayList<String> mPathList = new ArrayList<String>();
    public static final int TITLE_VISIBILITY_SELECT_MODE = 1;
    public static final int TITLE_VISIBILITY_CLASSIFY_MODE = 2;

    /**
     * Static, so shared by every instance of this activity; written from AsyncTask callbacks and
     * read by the adapter, and cleared in onDestroy.
     */
    static List<PanListFileInfo> mCurrentFileInfoList = new CopyOnWriteArrayList<PanListFileInfo>();
    static List<PanListFileInfo> mSearchFileInfoList = new CopyOnWriteArrayList<PanListFileInfo>();
    ListView mFileListView;
    ListView mFileSearchListView;
    TextView mNoFile;
    TextView mClassifyText;
    /**
     * Category code sent to getFileListByType: 0 all, 1 picture, 2 music, 3 video, 4 document, 5
     * application, 6 other; 0 switches loading to a folder listing.
     */
    int mType;
    String mTypeName;
    EditText searchEdit;
    String mSelectedFolderId;
    SNCloudFileListViewAdapter mFileListAdapter;
    ProgressDialog mProgressDialog;
    SwitchPopupWindow mSwitchPopupWindow;
    private View mBottomBar;
    private View mDeleteLayout;
    private View mSendLayout;
    private View mTransmitLayout;
    private View mClassifyLayout;
    private Button mCancel;
    private Button mSelectAll;
    private IconText mTitleBack;
    private TextView mTitleText;
    private IconText mTitleSearch;
    private final AdapterView.OnItemClickListener mFileViewClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            itemClicked(position);
        }
    };
    /**
     * Created during construction, so the no-argument Handler binds to the main thread's looper
     * and handleMessage runs there.
     */
    final Handler listViewHandler = new ActivityHandler();
    /**
     * Parallel to sMenuTexts; both hold seven entries and initPopupWindow pairs them by index.
     */
    private static final int[] sMenuIcons = {
            R.string.ttf_folder, R.string.ttf_file, R.string.ttf_picture,
            R.string.ttf_audio_file, R.string.ttf_video_file, R.string.ttf_menu_app2, R.string.ttf_unknown_file
    };
    /**
     * Menu order differs from the mType codes: position 1 is documents but maps to mType 4.
     */
    static final int[] sMenuTexts = {R.string.file_all, R.string.file_document, R.string.file_picture, R.string.file_music, R.string.file_video,
            R.string.file_application, //应用
            R.string.file_other//其他
    };
    private ArrayList<PopMenuItem> mMenuList = new ArrayList<PopMenuItem>();
    /**
     * Mode taken from the MODE extra with default 1; static, so the most recently created instance
     * sets it for all.
     */
    static int flag;

    /**
     * Dismisses a showing progress dialog first so it is not left attached to the window of a
     * finishing activity.
     */
    final void finishMe() {
        if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        finish();
    }

    /**
     * 转发选中的文件
     */
    private void forwardSelectedFile() {
        // Builds the forward intent with the current selection; FILE_FROM_TYPE 3 is passed to
        // ForwardMessageActivity as is.
        Intent forwardIntent = new Intent();
        forwardIntent.setAction("com.mivaro.saas.snmessenger.intent.action_FILE_TRANSMIT");
        forwardIntent.setClass(this, ForwardMessageActivity.class);
        // One oversized file is enough: sizes "3000000" and "6000000" stop the loop at the second,
        // since 6,000,000 exceeds MAX_FILE_LENGTH.
        boolean isContaintNotWifi = false;
        for (PanListFileInfo item : mSelectionList) {
            long size = MessageData.safeParseLong(item.getSize());
            if (size > MAX_FILE_LENGTH) {
                isContaintNotWifi = true;
                break;
            }
        }
        forwardIntent.putParcelableArrayListExtra("com.mivaro.saas.snmessenger.intent.extra.FILE_SELECTION", mSelectionList);
        forwardIntent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FILE_FROM_TYPE", 3);
        // Large files off Wi-Fi go through the dialog, whose confirm button starts the intent only
        // when flag is 0 and otherwise returns it as result code 2.
        if (isContaintNotWifi && !Common.isWifiConnected()) {
            showConfirmSelectionDialog(forwardIntent);
        } else {
            this.startActivity(forwardIntent);
            this.finishMe();
        }
    }

    /**
     * Downloads the thumbnails of the photos in the list and stores their local paths.
     */
    final void getPhotoFromServer(List<PanListFileInfo> inList) {
        // Runs inside MyTask.doInBackground, so network calls here stay off the main thread; items
        // are updated in place before they reach the shared list.
        String photoId;
        String url;
        final boolean onlyBigThumbnail = true;
        for (int i = 0; i < inList.size(); i++) {
            PanListFileInfo info = inList.get(i);
            // Only items whose file type IconGetter reports as a photo are fetched, and only when
            // they carry a thumbnail URL; others are skipped.
            if (IconGetter.isPhoto(info.getFileType())) {
                photoId = null;
                String thumbnailUrl = info.getThumbnailUrl();
                if (thumbnailUrl != null) {
                    photoId = thumbnailUrl;
                } else {
                    continue;
                }
                url = photoId;
                try {
                    // Download the big thumbnail image if the file is photo
                    File outFile = SnCloudDiskUtil2.doPhotoRestGet(SnApp.getAppContext(), url, null, onlyBigThumbnail, 30000, null);
                    // A null result leaves the local path unset, and a thrown exception is logged
                    // so the remaining photos are still tried.
                    if (outFile != null) {
                        info.setLocalPath(outFile.getPath());
                    }
                } catch (RestClientException ex) {
                    LogX.e(tag, "Failure GET image >" + photoId + "<" + ex);
                } catch (Exception ex) {
                    LogX.e(tag, "Failure GET image >" + photoId + "<" + ex);
                }
            }
        }
    }

    /**
     * Toggles one item: the item's own flag and its membership in mSelectionList are changed
     * together so the list view and the bottom bar agree.
     */
    private void handleFileSelected(PanListFileInfo itemInfo) {
        if (itemInfo != null) {
            if (itemInfo.isSelected()) {
                itemInfo.setSelected(false);
                this.removeSelectedFile(itemInfo);
            } else {
                itemInfo.setSelected(true);
                this.addSelectedFile(itemInfo);
            }
            this.mFileListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A non-empty GOTO_IM_FOLDER extra only acts as a switch; the folder opened is always
     * PanAccountConfig.getImFolderId(), not the extra's value.
     */
    private void initData() {
        String imFolderId;
        imFolderId = getIntent().getStringExtra("com.mivaro.saas.snmessenger.intent.extra.GOTO_IM_FOLDER");
        if (!TextUtils.isEmpty(imFolderId)) {
            imFolderId = "" + PanAccountConfig.getImFolderId();
            this.mPathIdList.add(imFolderId);
            this.mSelectedFolderId = imFolderId;
        } else {
            // Only the all-files view needs a folder; in a category view the path stack stays
            // empty and MyTask queries by type.
            if (mType == 0) {
                mSelectedFolderId = PanAccountConfig.getRootId();
                this.mPathIdList.add(mSelectedFolderId);
            }
        }

        loadData();
    }

    /**
     * Fills the category menu and wires its selection; any pick resets the folder path so browsing
     * restarts from the root or the category.
     */
    private void initPopupWindow() {
        for (int i = 0; i < sMenuIcons.length; i++) {
            mMenuList.add(new PopMenuItem(sMenuIcons[i], sMenuTexts[i]));
        }
        mSwitchPopupWindow = new SwitchPopupWindow(SNCloudFileManagerActivity.this, mMenuList);
        // The second argument is matched against sMenuTexts resource ids; an unmatched value falls
        // back to the all-files view.
        mSwitchPopupWindow.setOnSwitchItemCheckListener(new SwitchPopupWindow.SwitchItemClickListener() {
            @Override
            public void onClick(int position, int iconId) {
                switch (iconId) {
                    case R.string.file_all:
                        mType = 0;
                        break;
                    case R.string.file_picture:
                        mType = 1;
                        break;
                    case R.string.file_music:
                        mType = 2;
                        break;
                    case R.string.file_video:
                        mType = 3;
                        break;
                    case R.string.file_document:
                        mType = 4;
                        break;
                    case R.string.file_application:
                        mType = 5;
                        break;
                    case R.string.file_other:
                        mType = 6;
                        break;

                    default:
                        mType = 0;
                        break;
                }
                // The title comes from the menu position while mType comes from the resource id,
                // so the two switch cases stay consistent only while the arrays stay paired.
                mTypeName = getResources().getString(sMenuTexts[position]);
                mPathIdList.clear();
                mPathList.clear();
                // In the all-files view the root becomes the only path entry, so the back button
                // then finishes the activity.
                if (mType == 0) {
                    mSelectedFolderId = PanAccountConfig.getRootId();
                    mPathIdList.add(mSelectedFolderId);
                }
                loadData();
                mClassifyText.setText(mTypeName);
                mSwitchPopupWindow.dismiss();
            }
        });
    }

    /**
     * Looks up the title bar, search bar, bottom bar and lists, attaches listeners, and starts in
     * category-title mode with the bottom bar hidden.
     */
    private void initWidigets() {
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Must be read before bottomVisibilityController at the end of this method, which chooses
        // the bottom buttons from flag.
        flag = SNCloudFileManagerActivity.this.getIntent().getIntExtra("com.mivaro.saas.snmessenger.intent.extra.MODE", 1);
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
        // Opening search hides the normal title and shows the search bar with the soft keyboard.
        mTitleSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                titleView.setVisibility(View.GONE);
                searchView.setVisibility(View.VISIBLE);
            }
        });
        mSelectAll = (Button) titleView.findViewById(R.id.select_all);
        mSelectAll.setOnClickListener(this);

        IconText back = (IconText) searchView.findViewById(R.id.title_back);
        // Closing search restores the title and the main list; the search text is left as typed.
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                titleView.setVisibility(View.VISIBLE);
                searchView.setVisibility(View.GONE);
                mFileListView.setVisibility(View.VISIBLE);
                mFileSearchListView.setVisibility(View.GONE);


                imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
            }
        });
        searchEdit = (EditText) searchView.findViewById(R.id.title_text);
        searchEdit.addTextChangedListener(this);
        IconText titleDelete = (IconText) searchView.findViewById(R.id.title_delete);
        titleDelete.setVisibility(View.VISIBLE);
        titleDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged with an empty string, which reloads the
                // current folder.
                searchEdit.setText("");

            }
        });

        mBottomBar = findViewById(R.id.file_bottom_tool_bar);
        mSendLayout = findViewById(R.id.send_layout);
        mDeleteLayout = findViewById(R.id.delete_layout);
        mTransmitLayout = findViewById(R.id.transmit_layout);
        mSendLayout.setOnClickListener(this);
        mDeleteLayout.setOnClickListener(this);
        mTransmitLayout.setOnClickListener(this);

        mNoFile = (TextView) findViewById(R.id.file_manager_no_file);
        mFileListView = (ListView) this.findViewById(R.id.filelist);
        mFileSearchListView = (ListView) this.findViewById(R.id.filesearchlist);
        this.mFileListView.setOnItemClickListener(this.mFileViewClickListener);
        this.mFileSearchListView.setOnItemClickListener(this.mFileViewClickListener);
        // Both lists share one click listener, and itemClicked always indexes
        // mCurrentFileInfoList.
        titleVisibilityController(TITLE_VISIBILITY_CLASSIFY_MODE, 0);
        this.bottomVisibilityController(false);
    }

    /**
     * Folder taps descend; file taps either toggle selection (flag 1) or open the file (any other
     * flag).
     */
    final void itemClicked(int position) {
        PanListFileInfo listInfo;
        // Reads under the same lock used by the writers of the shared list.
        synchronized (mCurrentFileInfoList) {
            listInfo = mCurrentFileInfoList.get(position);
        }

        String objectId = listInfo.getId();
        // Entering a folder pushes its id and name, loads it, and clears any selection through the
        // cancel handler.
        if (listInfo.isFolder()) {
            mPathIdList.add(objectId);
            mPathList.add(listInfo.getName());
            mSelectedFolderId = objectId;
            loadData();
            mClassifyText.setText(listInfo.getName());
            onClick(mCancel);
        } else if (!TextUtils.isEmpty(objectId)) {
            if (flag == 1) {
                handleFileSelected(listInfo);
            } else {
                // A cached MessageData for the file is reused, otherwise one is created; if both
                // return null nothing opens.
                MessageData data = MessageData.getPanFileCache(listInfo);
                if (data == null) {
                    data = MessageData.setPanFileCache(listInfo);
                }
                if (data != null) {
                    Intent intent = new Intent();
                    // A downloaded image opens in PicViewActivity and returns early; anything else
                    // goes to SNFileViewActivity.
                    if (data.isAttachmentCached()) {
                        String path = data.getAttachmentCachedUri().getPath();
                        if (!TextUtils.isEmpty(path) && SNCloudFileUtil.isImageFile(path)) {
                            intent.setClass(this, PicViewActivity.class);
                            intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_ID", data.getSessionID());
                            intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.MSG_ID", data.getId());
                            startActivity(intent);
                            return;
                        }
                    }
                    intent.setClass(this, SNFileViewActivity.class);
                    intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FILE_SOURCE", "sncloud_file");
                    intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_ID", data.getSessionID());
                    intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.MESSAGE_ID", data.getId());
                    // The viewer is told whether the file is already downloaded, and its result
                    // comes back to onActivityResult.
                    intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FILE_MODE", data.isAttachmentCached() ? SNFileViewActivity.SEND_SNCLOUD_FILE_HAS_DOWNLOADED : SNFileViewActivity.SEND_SNCLOUD_FILE_NOT_DOWNLOADED);
                    intent.putExtra("from_activity", getClass().getSimpleName());
                    startActivityForResult(intent, SNFileViewActivity.ACTIVITY_RESULT_FILE);
                }
            }
        }
    }

    /**
     * Each call starts a new MyTask; it loads by folder or by category depending on mType at the
     * time the task runs.
     */
    final void loadData() {
        MyTask task = new MyTask();
        task.execute();
    }

    /**
     * Inner class, so apart from the weak-reference check it reaches the activity's fields
     * directly.
     */
    class ActivityHandler extends Handler {
        protected final WeakReference<SNCloudFileManagerActivity> mActivity;

        ActivityHandler() {
            mActivity = new WeakReference<SNCloudFileManagerActivity>(SNCloudFileManagerActivity.this);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages arriving after the activity has been collected are ignored.
            SNCloudFileManagerActivity activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case REFRESH_LIST: {
                        mFileListAdapter.notifyDataSetChanged();
                        break;
                    }
                    case HANDLER_INIT_ADAPTER: {
                        // The adapter is rebuilt on every load or search; until the first one
                        // arrives mFileListAdapter is null.
                        mFileListAdapter = new SNCloudFileListViewAdapter(activity, mCurrentFileInfoList);
                        // Selection mode shows the adapter in display mode 2; other code restores
                        // mode 1 when flag is not 1.
                        if (flag == 1) {
                            mFileListAdapter.setDisplayMode(2);
                        }
                        mFileListView.setAdapter(mFileListAdapter);
                        // Checkbox changes from the adapter feed the same selection helpers as
                        // item taps.
                        mFileListAdapter.setOnItemCheckListener(new SNCloudFileListViewAdapter.OnItemCheckedListener() {

                            @Override
                            public void onChecked(int position) {
                                // actualize the clicked item selected status
                                PanListFileInfo itemInfo = mCurrentFileInfoList.get(position);
                                itemInfo.setSelected(true);
                                addSelectedFile(itemInfo);
                            }

                            @Override
                            public void onUnchecked(int position) {
                                PanListFileInfo itemInfo = mCurrentFileInfoList.get(position);
                                itemInfo.setSelected(false);
                                removeSelectedFile(itemInfo);
                            }
                        });
                        mFileListAdapter.notifyDataSetChanged();
                        break;
                    }
                    case HANDLER_FILE_CLICK:
                        activity.itemClicked(msg.arg1);
                        break;
                    // Shows the empty-state view for whichever list is visible, with a no-file or
                    // offline message depending on login state.
                    case REFRESH_WIDIGET:
                        // When the main list is hidden the check uses mSearchFileInfoList instead
                        // of mCurrentFileInfoList.
                        if (mFileListView.getVisibility() == View.VISIBLE) {
                            if (mCurrentFileInfoList.isEmpty()) {
                                mNoFile.setVisibility(View.VISIBLE);
                                if (SnApp.getApplication().isLoginOK()) {
                                    mNoFile.setText(R.string.file_manager_no_sncloud_file);
                                    mNoFile.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.bg_file_illustrate_lion_01_2x), null, null);
                                } else {
                                    mNoFile.setText(R.string.network_offline);
                                    mNoFile.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.bg_file_illustrate_lion_02_2x), null, null);
                                }
                            } else {
                                mNoFile.setVisibility(View.GONE);
                            }

                        } else {
                            if (mSearchFileInfoList.isEmpty()) {
                                mNoFile.setVisibility(View.VISIBLE);
                                if (SnApp.getApplication().isLoginOK()) {
                                    mNoFile.setText(R.string.file_manager_no_sncloud_file);
                                    mNoFile.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.bg_file_illustrate_lion_01_2x), null, null);
                                } else {
                                    mNoFile.setText(R.string.network_offline);
                                    mNoFile.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.bg_file_illustrate_lion_02_2x), null, null);
                                }
                            } else {
                                mNoFile.setVisibility(View.GONE);
                            }
                        }
                        break;
                }
            }
        }
    }

    /**
     * 删除云盘中选中的文件
     */
    class DeleteSnCloudFileAsyncTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Filled in onPreExecute on the main thread before doInBackground reads them.
         */
        private String userId;
        private ArrayList<String> fileIds = new ArrayList<String>();
        private List<String> removedIds = new ArrayList<String>();

        @Override
        protected Boolean doInBackground(Void... params) {
            isCancelled();
            boolean result = false;
            try {
                // The server returns the ids it actually removed; only those are dropped from the
                // local caches and the list.
                removedIds = CloudDiskTool.deleteFiles(userId, fileIds);
                if ((removedIds != null) && !removedIds.isEmpty()) {
                    List<MessageData> messages = new ArrayList<MessageData>();
                    for (PanListFileInfo info : mCurrentFileInfoList) {
                        if (removedIds.contains(info.getId())) {
                            MessageData messageData = MessageData.getPanFileCache(info);
                            if (messageData != null) {
                                // The XMPP message id is cleared before batch deletion of the
                                // cached file messages.
                                messageData.setXmppMsgId("");
                                messages.add(messageData);
                            }
                        }
                    }
                    MessageData.batchDelete(messages, false, true);
                }
                // Success is reported even when the server removed nothing, as long as it returned
                // a list and no exception was thrown.
                result = removedIds != null;
            } catch (Exception e) {
                // any failure is reported as an unsuccessful delete
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean res) {
            super.onPostExecute(res);
            if (res) {
                synchronized (mCurrentFileInfoList) {
                    for (PanListFileInfo info : mCurrentFileInfoList) {
                        if (removedIds.contains(info.getId())) {
                            // CopyOnWriteArrayList iterates over a snapshot, so removing from it
                            // inside this loop does not throw.
                            mCurrentFileInfoList.remove(info);
                        }
                    }
                }

                Toast.makeText(SNCloudFileManagerActivity.this, R.string.deletesuc, Toast.LENGTH_SHORT).show();
                mSelectionList.clear();
                if (flag == 1) {
                    mFileListAdapter.setDisplayMode(2);
                } else {
                    mFileListAdapter.setDisplayMode(1);
                }
                titleVisibilityController(TITLE_VISIBILITY_CLASSIFY_MODE, 0);
                bottomVisibilityController(false);
                mFileListAdapter.notifyDataSetChanged();
            } else {
                Toast.makeText(SNCloudFileManagerActivity.this, R.string.deletefai, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            userId = PanAccountConfig.getUserId();
            // A missing user id or an empty selection cancels the task here, so doInBackground and
            // onPostExecute do not run and no toast appears.
            if (TextUtils.isEmpty(userId)) {
                cancel(true);
            } else {
                for (PanListFileInfo info : mSelectionList) {
                    fileIds.add(info.getId());
                }
                if (fileIds.isEmpty()) {
                    cancel(true);
                }
            }

        }

    }

    /**
     * Searches the current folder for a keyword and replaces the shown list with the matches.
     */
    class MySearchTask extends AsyncTask<Object, Void, Void> {
        private ArrayList<PanListFileInfo> resultList;

        @Override
        protected Void doInBackground(Object... params) {

            String keywords = (String) params[0];
            // The cast requires searchFile to return an ArrayList; a different List type would
            // throw ClassCastException.
            resultList = (ArrayList<PanListFileInfo>) CloudDiskTool.searchFile(PanAccountConfig.getUserId(), mSelectedFolderId, 1, Integer.MAX_VALUE, keywords);

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);

            // Each match gets its icon type before it is shown, as MyTask does for loaded items.
            if ((resultList != null) && !resultList.isEmpty()) {
                for (PanListFileInfo item : resultList) {
                    item.setFileType(IconGetter.switchIcon(item));
                }

                // Replaces the shared list in place so any adapter holding the same list reference
                // sees the new items.
                synchronized (mCurrentFileInfoList) {
                    mCurrentFileInfoList.clear();
                    for (PanListFileInfo info : resultList) {
                        mCurrentFileInfoList.add(info);
                    }
                }
                mFileListAdapter.notifyDataSetChanged();
                listViewHandler.sendEmptyMessage(REFRESH_WIDIGET);
                listViewHandler.sendEmptyMessage(HANDLER_INIT_ADAPTER);
            } else {
                // With no matches the previous list stays on screen and only a toast appears.
                Toast.makeText(SNCloudFileManagerActivity.this, "找不到文件!!", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
    }

    /**
     * Loads the current folder or category off the main thread and swaps the result into the
     * shared list.
     */
    class MyTask extends AsyncTask<Object, Void, Void> {
        private List<PanListFileInfo> resultList = null;

        @Override
        protected Void doInBackground(Object... params) {
            // Category views ignore mSelectedFolderId and ask for every file of type mType.
            if (mType == 0) {
                this.resultList = CloudDiskTool.getFileList(PanAccountConfig.getUserId(), mSelectedFolderId, 1, Integer.MAX_VALUE);
            } else {
                this.resultList = CloudDiskTool.getFileListByType(PanAccountConfig.getUserId(), 1, Integer.MAX_VALUE, mType);
            }
            // A null reply becomes an empty list so onPostExecute and the empty-state check still
            // run.
            if (this.resultList == null) {
                this.resultList = new ArrayList<PanListFileInfo>();
            }

            for (PanListFileInfo item : this.resultList) {
                item.setFileType(IconGetter.switchIcon(item));
            }
            // Thumbnails are downloaded before the list is published, so photo items carry local
            // paths when first drawn.
            getPhotoFromServer(this.resultList);
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            synchronized (mCurrentFileInfoList) {
                mCurrentFileInfoList.clear();
                for (PanListFileInfo info : resultList) {
                    mCurrentFileInfoList.add(info);
                }

                // When opened on the IM folder, the title shows the first item's path name instead
                // of the category name.
                if (!TextUtils.isEmpty(getIntent().getStringExtra("com.mivaro.saas.snmessenger.intent.extra.GOTO_IM_FOLDER")) && !mCurrentFileInfoList.isEmpty() && mType == 0) {
                    mClassifyText.setText(mCurrentFileInfoList.get(0).getPathName());
                }
            }
            // REFRESH_WIDIGET is queued before HANDLER_INIT_ADAPTER; both run after this callback
            // returns.
            listViewHandler.sendEmptyMessage(REFRESH_WIDIGET);
            listViewHandler.sendEmptyMessage(HANDLER_INIT_ADAPTER);
            mProgressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            // A new dialog is shown for each load and stored in mProgressDialog, which
            // onPostExecute and finishMe dismiss.
            mProgressDialog = IMProgressDialog.show(SNCloudFileManagerActivity.this, null, R.string.loading_wait_dialog,
                    17
            );
            super.onPreExecute();
        }

    }

    /**
     * 【功能描述】：
     * 显示删除对话框，是否确定删除。<br>
     */
    private void showConfirmDeleteDialog() {
        // Deletion starts only when the user confirms; the task reads mSelectionList at that
        // moment.
        IMDialog2 dialog = new IMDialog2(SNCloudFileManagerActivity.this);
        dialog.setTitle(R.string.confirm_delete_file);
        dialog.setOnClickListener(new IMDialog2.BaseIMDialogOnClickListener() {

            @Override
            public void onBtnConfirmClick() {
                new DeleteSnCloudFileAsyncTask().execute();

            }
        });
        dialog.show();
    }

    /**
     * 【功能描述】：
     * 显示二次确认对话框，是否确定发送该文件。<br>
     */
    private void showConfirmSelectionDialog(final Intent intent) {
        // Shared by the send and forward paths to confirm large transfers.
        IMDialog2 dialog = new IMDialog2(SNCloudFileManagerActivity.this);
        dialog.setTitle(R.string.file_manager_big_file_tip);
        dialog.setOnClickListener(new IMDialog2.BaseIMDialogOnClickListener() {

            @Override
            public void onBtnConfirmClick() {
                // With flag 0 the intent is started as forwarding; otherwise it is returned to the
                // caller as result code 2.
                if (flag == 0) {
                    startActivity(intent);
                } else {
                    setResult(2, intent);
                }
                finishMe();
            }
        });
        dialog.show();
    }

    /**
     * Adds once; duplicates are detected with contains, so they depend on PanListFileInfo.equals.
     */
    public void addSelectedFile(PanListFileInfo selection) {
        if (this.mSelectionList.contains(selection) == false) {
            this.mSelectionList.add(selection);
        }
        // A non-empty selection switches the title to select mode showing the count and shows the
        // bottom bar.
        if (!this.mSelectionList.isEmpty()) {
            this.bottomVisibilityController(true);
            titleVisibilityController(TITLE_VISIBILITY_SELECT_MODE, mSelectionList.size());
        } else {
            this.bottomVisibilityController(false);
            titleVisibilityController(TITLE_VISIBILITY_CLASSIFY_MODE, mSelectionList.size());
        }
        LogX.d("FileManagerActivity", "selection list is: " + mSelectionList.size());
    }

    @Override
    public void afterTextChanged(Editable s) {

        // Each edit first clears every selection, then starts a new search or reload, so several
        // tasks can run if the user types quickly.
        final String keywords = searchEdit.getText().toString();
        synchronized (mCurrentFileInfoList) {
            for (PanListFileInfo info : mCurrentFileInfoList) {
                info.setSelected(false);
                removeSelectedFile(info);
            }
            // The adapter may still be null if the text changes before the first load finishes.
            if (mFileListAdapter != null) {
                if (flag == 1) {
                    mFileListAdapter.setDisplayMode(2);
                } else {
                    mFileListAdapter.setDisplayMode(1);
                }
                mFileListAdapter.notifyDataSetChanged();
            }
        }
        // An empty box reloads the folder or category instead of searching.
        if (!keywords.isEmpty()) {
            MySearchTask task = new MySearchTask();
            task.execute(keywords);
        } else {
            loadData();
        }
        searchEdit.requestFocus();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Shows or hides the bottom bar; its buttons depend on flag: delete and forward for 0, send
     * for any other value.
     */
    public void bottomVisibilityController(boolean show) {
        if (show) {
            this.mBottomBar.setVisibility(View.VISIBLE);
        } else {
            this.mBottomBar.setVisibility(View.GONE);
        }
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The viewer returns the file id; the selection is reset to just that file so the delete
        // task or forward uses it.
        if (SNFileViewActivity.ACTIVITY_RESULT_FILE == requestCode && null != data) {
            String snCloudFileId = data.getStringExtra("com.mivaro.saas.snmessenger.intent.extra.SN_CLOUD_FILE_ID");
            synchronized (mCurrentFileInfoList) {
                // Must run before the delete task or forwardSelectedFile, which both read
                // mSelectionList.
                mSelectionList.clear();
                for (PanListFileInfo info : mCurrentFileInfoList) {
                    if (TextUtils.equals(snCloudFileId, info.getId())) {
                        mSelectionList.add(info);
                        break;
                    }
                }
            }
            mFileListAdapter.notifyDataSetChanged();
            if (SNFileViewActivity.CODE_DELETE == resultCode) {
                new DeleteSnCloudFileAsyncTask().execute();
            } else if (SNFileViewActivity.CODE_FORWARD == resultCode) {
                forwardSelectedFile();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        // Handles title, bottom bar and category clicks; itemClicked also calls this with mCancel
        // to leave select mode.
        switch (v.getId()) {
            case R.id.title_icon:
                int pathIdSize = mPathIdList.size();
                int pathNameSize = mPathList.size();
                // Example: ids [root, A, B] and names [A, B] pop to [root, A] and [A], load A and
                // title it "A"; one more back leaves [root] and shows mTypeName; the next back
                // finishes.
                if (pathIdSize < 2 || pathNameSize <= 0) {
                    finishMe();
                } else {
                    mPathIdList.remove(pathIdSize - 1);
                    mPathList.remove(pathNameSize - 1);
                    pathIdSize = mPathIdList.size();
                    pathNameSize = mPathList.size();
                    // The folder shown after a back step is the new top of the id stack.
                    mSelectedFolderId = mPathIdList.get(pathIdSize - 1);
                    loadData();
                    if (pathIdSize == 1) {

                        mClassifyText.setText(mTypeName);
                    } else {
                        mClassifyText.setText(mPathList.get(pathNameSize - 1));
                    }
                }

                break;
            // Clears the selected flag on every item, which empties mSelectionList and resets the
            // title and bottom bar through removeSelectedFile.
            case R.id.title_cancel:
                synchronized (mCurrentFileInfoList) {
                    for (PanListFileInfo info : mCurrentFileInfoList) {
                        info.setSelected(false);
                        removeSelectedFile(info);
                    }
                    if (flag == 1) {
                        mFileListAdapter.setDisplayMode(2);
                    } else {
                        mFileListAdapter.setDisplayMode(1);
                    }
                    mFileListAdapter.notifyDataSetChanged();
                }
                break;
            // Selects every file in the list but skips folders.
            case R.id.select_all:
                synchronized (mCurrentFileInfoList) {
                    for (PanListFileInfo info : mCurrentFileInfoList) {
                        if (!info.isFolder()) {
                            info.setSelected(true);
                            addSelectedFile(info);
                        }
                    }
                    mFileListAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.delete_layout:
                this.showConfirmDeleteDialog();
                break;
            case R.id.send_layout:
                // Same size check as forwardSelectedFile; without the dialog the selection is
                // returned as result code 3.
                boolean isContaintNotWifi = false;
                for (PanListFileInfo item : mSelectionList) {
                    long size = MessageData.safeParseLong(item.getSize());
                    if (size > MAX_FILE_LENGTH) {
                        isContaintNotWifi = true;
                        break;
                    }
                }
                final Intent sendIntent = new Intent();
                sendIntent.putParcelableArrayListExtra("com.mivaro.saas.snmessenger.intent.extra.FILE_SELECTION", this.mSelectionList);
                if (isContaintNotWifi && !Common.isWifiConnected()) {
                    showConfirmSelectionDialog(sendIntent);
                } else {
                    setResult(3, sendIntent);
                    finishMe();
                }
                break;
            case R.id.transmit_layout:
                forwardSelectedFile();
                break;
            // The category button toggles the popup anchored below itself.
            case R.id.classify_layout:
                if (mSwitchPopupWindow.isShowing()) {
                    mSwitchPopupWindow.dismiss();
                } else {
                    mSwitchPopupWindow.show(mClassifyLayout);
                }

                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the keyboard stays hidden when the window is created.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_manager);


        // mType and mTypeName must be set before initData, which tests mType and may start a load.
        mType = 0;
        mTypeName = getResources().getString(R.string.file_all);
        initWidigets();
        initPopupWindow();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Logging is checked first so the message is only built when logging is on.
        if (LogX.isLoggable()) {
            LogX.d(tag, "onDestroy");
        }
        super.onDestroy();
        // Clearing the static list on exit keeps items from this session out of the next instance.
        if (mCurrentFileInfoList != null) {
            synchronized (mCurrentFileInfoList) {
                mCurrentFileInfoList.clear();
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Removes the item if present; an emptied selection also resets the adapter's display mode,
     * which needs a non-null adapter.
     */
    public void removeSelectedFile(PanListFileInfo selection) {
        if (this.mSelectionList.contains(selection)) {
            this.mSelectionList.remove(selection);
        }
        if (!this.mSelectionList.isEmpty()) {
            this.bottomVisibilityController(true);
            titleVisibilityController(TITLE_VISIBILITY_SELECT_MODE, mSelectionList.size());
        } else {
            this.bottomVisibilityController(false);
            titleVisibilityController(TITLE_VISIBILITY_CLASSIFY_MODE, mSelectionList.size());
            if (flag == 1) {
                mFileListAdapter.setDisplayMode(2);
            } else {
                mFileListAdapter.setDisplayMode(1);
            }
            mFileListAdapter.notifyDataSetChanged();
        }
        LogX.d("FileManagerActivity", "selection list is: " + mSelectionList.size());
    }

    /**
     * Select mode shows cancel, the count and select-all; any other type restores back, the
     * category button and hides the count.
     */
    public void titleVisibilityController(int type, int count) {
        if (type == TITLE_VISIBILITY_SELECT_MODE) {
            mTitleBack.setVisibility(View.GONE);
            mCancel.setVisibility(View.VISIBLE);
            mClassifyLayout.setVisibility(View.GONE);
            mTitleText.setVisibility(View.VISIBLE);
            mTitleText.setText(getString(R.string.has_been_selected, count));
            mSelectAll.setVisibility(View.VISIBLE);
        } else {
            mTitleBack.setVisibility(View.VISIBLE);
            mCancel.setVisibility(View.GONE);
            mClassifyLayout.setVisibility(View.VISIBLE);
            mTitleText.setVisibility(View.GONE);
            mSelectAll.setVisibility(View.GONE);
        }

    }

}
