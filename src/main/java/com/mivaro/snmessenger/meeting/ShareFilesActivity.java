/*
 * Shows the shared files of one group chat room, pages them in from the server, uploads files the
 * user picks and deletes files after a confirmation. A QueryFileTask fills mCurrentFiles and
 * mFileInfoMap, which the adapter and the download-progress receiver both read. Pull-down restarts
 * at page 1, and pull-up moves the static mPage forward up to totalPages. Picked files pass
 * through onActivityResult, a quota and extension filter, and a message to ActivityHandler, which
 * starts the upload. Each uploaded file is then recorded on the server by a SaveFileInfo thread,
 * and a successful save posts REFRESH_PAGE to query the list again; deletion runs DeleteFile on
 * its own thread and DeleteHandler removes the matching entry.
 */
package com.mivaro.snmessenger.meeting;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivaro.imengine.util.StringUtils;
import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SNBaseActivity;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.database.operation.OperationMembers;
import com.mivaro.snmessenger.database.operation.OperationUser;
import com.mivaro.snmessenger.filemanager.FileManagerSelectionActivity;
import com.mivaro.snmessenger.filemanager.LocalFileInfo;
import com.mivaro.snmessenger.filemanager.SNCloudFileUtil;
import com.mivaro.snmessenger.friendcircle.ui.stateshow.CustomListView;
import com.mivaro.snmessenger.functionmanager.FunctionManager;
import com.mivaro.snmessenger.http.DeleteShareFile;
import com.mivaro.snmessenger.http.QueryShareFiles;
import com.mivaro.snmessenger.http.QueryShareFiles.GetFileListResult;
import com.mivaro.snmessenger.http.UpdateShareFile;
import com.mivaro.snmessenger.session.MessageSender;
import com.mivaro.snmessenger.session.SessionTools;
import com.mivaro.snmessenger.tools.IconText;
import com.mivaro.snmessenger.util.ImageSendRecv;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.widget.IMProgressDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShareFilesActivity extends SNBaseActivity implements View.OnClickListener {
    static final String TAG = ShareFilesActivity.class.getSimpleName();
    /**
     * Passed to the adapter in initView; the code here calls notifyDataSetChanged after each
     * change to it.
     */
    List<ShareFileInfo> mCurrentFiles = new ArrayList<ShareFileInfo>();
    /**
     * Room JID taken from the ROOM_JID extra in onCreate; it keys the server query, the upload,
     * the save request and the local file lookups.
     */
    String mRJID;
    ShareFilesAdapter mAdapter;
    CustomListView mListView;
    RelativeLayout mEmptyLayout;
    TextView mUsedSizeText;
    private RefreshListenerOfList refreshListener;
    /** key->file download ID  value->ShareFileInfo */
    HashMap<String, ShareFileInfo> mFileInfoMap;
    /**
     * Static, so the current page is shared by every instance of this activity and outlives any
     * one of them; onPreExecute resets it to 1 on pull-down.
     */
    static int mPage = 1;
    private final ActivityHandler mHandler = new ActivityHandler(this);
    /**
     * Bytes used on the cloud: replaced by the server total on each successful query and raised by
     * isEnoughSpaceOnCloud for every picked file.
     */
    long totalSizeOnCloud = 0;
    /**
     * Last page count parsed from the server; it keeps its previous value when parsing fails and
     * starts at 0, so before any successful query a pull-up never moves mPage forward.
     */
    int totalPages = 0;
    /**
     * Chooses the query mode: true reloads from page 1 and appends all results, false fetches the
     * next page and skips files already listed. It starts true, so the first query from onResume
     * loads page 1.
     */
    boolean isPullDown = true;
    private boolean isFirst = false;
    private ProcessUpdateReceiver mPUpdateReceiver = new ProcessUpdateReceiver(this);
    
    public ShareFilesActivity() {
        mFileInfoMap = new HashMap<String, ShareFileInfo>();
    }
    
    /**
     * Keeps the list and the map in step. A second file with the same download ID appears twice in
     * the list, but the map keeps only the later one, so progress updates reach only that entry.
     */
    final void addFileListData(ShareFileInfo fInfo) {
        if (fInfo != null) {
            mCurrentFiles.add(fInfo);
            mFileInfoMap.put(fInfo.getFileDownloadID(), fInfo);
        }
    }
    
    /**
     * List.remove drops the first element equal to fInfo by ShareFileInfo.equals; the map entry is
     * removed by download ID even if the list held no match.
     */
    final void removeFileListData(ShareFileInfo fInfo) {
        if (fInfo != null) {
            mCurrentFiles.remove(fInfo);
            mFileInfoMap.remove(fInfo.getFileDownloadID());
        }
    }
    
    /**
     * Must run after setContentView and before listeners are set on mListView, which it assigns.
     * Only title_icon3 is routed to this activity's onClick, which opens the file picker;
     * title_icon2 is hidden.
     */
    private void initView() {
        View titleLayout = findViewById(R.id.group_share_file_title);
        IconText backBt = (IconText)titleLayout.findViewById(R.id.title_icon1);
        backBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mUsedSizeText = (TextView)titleLayout.findViewById(R.id.title_text_des);
        
        TextView titleText = (TextView)titleLayout.findViewById(R.id.title_text);
        titleText.setText(R.string.file_share);
        IconText titleRightIcon2 = (IconText)titleLayout.findViewById(R.id.title_icon2);
        IconText titleRightIcon3 = (IconText)titleLayout.findViewById(R.id.title_icon3);
        
        titleRightIcon2.setVisibility(View.GONE);
        titleRightIcon3.setText(getResources().getString(R.string.ttf_arrows1_up));
        
        titleRightIcon3.setOnClickListener(this);

        mListView = (CustomListView)findViewById(R.id.file_items);
        mAdapter = new ShareFilesAdapter(this, mCurrentFiles);
        mListView.setAdapter(mAdapter);
        mEmptyLayout = (RelativeLayout)findViewById(R.id.empty_file);
    }

    /**
     * An AsyncTask runs only once, so a new task is built for each query; the page and mode come
     * from mPage and isPullDown at the time onPreExecute runs.
     */
    final void newQueryFileTask() {
        QueryFileTask queryFTask = new QueryFileTask(this);
        queryFTask.execute();
    }

    /**
     * Runs the server save on a plain background thread; its success comes back through mHandler
     * as REFRESH_PAGE.
     */
    final void saveFileInformationOnServer(ShareFileInfo mFileInfo) {
        SaveFileInfo saveFile = new SaveFileInfo(this, mFileInfo, mHandler);
        Thread t = new Thread(saveFile);
        t.start();
    }
    
    /** Adds the size to the used total and checks it against the 20 GB quota. */
    private boolean isEnoughSpaceOnCloud(long fileSize) {
        // The size is added before the check and stays added when the check fails or the file is
        // later skipped, so within one selection each file is measured against the total of all
        // files before it. Example: with 19 units of ONE_KILO cubed already used, a first file of
        // 0.6 such units leaves 0.4, and a second of 0.5 gives -0.1, so the second file is
        // refused.
        totalSizeOnCloud += fileSize;
        long capacity = (20L * SessionTools.ONE_KILO * SessionTools.ONE_KILO * SessionTools.ONE_KILO - totalSizeOnCloud);
        if (capacity >= 0) {
            return true;
        }
        return false;
    }

    /**
     * Shows a progress dialog and starts one upload thread for the whole list; the callback is
     * called for each file and once at the end. It always returns true, so the outcome is known
     * only through the callback.
     */
    final boolean uploadGroupFileToSAL(List<ShareFileInfo> fInfoList) {
        final ProgressDialog mProgressDialog = IMProgressDialog.show(
                this, null,
                SnApp.getAppContext().getResources().getString(R.string.loading_wait_dialog), Gravity.CENTER);
        ImageSendRecv.GroupShareFileUpLoadProcessingCallback mProcessingCallback = new ImageSendRecv.GroupShareFileUpLoadProcessingCallback() {
            @Override
            public void onComplete(boolean success, ShareFileInfo fInfo, Object session, Object obj3, Object obj4) {
                // The file record is saved on the server and the group chat message goes out
                // only when the upload succeeded and the download ID is non-empty.
                if (success && !TextUtils.isEmpty(fInfo.getFileDownloadID())) {
                    saveFileInformationOnServer(fInfo);
                    MessageSender.sendLocalFileMessageToGroupChat(mRJID, fInfo);
                } else {
                    LogX.d(TAG, "Error, Download ID is null");
                }
            }

            @Override
            public boolean onProcessing(int progress, ShareFileInfo filePath, Object session, Object isAbort, Object obj4) {
                return true;
            }

            @Override
            public void onTotalComplete(boolean result, List<ShareFileInfo> filePath, Object session, Object isAbort, Object obj4) {
                // The dialog is dismissed only here, so it stays up until the upload thread
                // reports the whole batch.
                mProgressDialog.dismiss();
            }
        };
        LogX.d(TAG, "before fieldonwloadID:");
        ImageSendRecv.UploadGroupFileThread uploadGroupFile = 
                new ImageSendRecv.UploadGroupFileThread(fInfoList, mRJID, mProcessingCallback);
        uploadGroupFile.start();
        LogX.d(TAG, "after fieldonwloadID:");
        return true;
    }
    
    /** Returns true when the name has no extension. */
    private boolean checkExtensionName(String fName) {
        // Any dot counts: "archive." and ".profile" are treated as having an extension, while
        // "README" is rejected by the caller.
        if (fName.contains(".")) {
            return false;
        }
        return true;
    }

    /**
     * The picker opened in onClick and the viewer opened on item click both use request code 1020,
     * so only the result code tells a delete confirmation from a file selection.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String filePath = null;
        DeleteHandler mDeleteHandler = null;
        String mFileDownloadID = null;
        if (requestCode == 1020) {
            switch (resultCode) {
            case ShareFilesAdapter.RESULT_CODE_CONFIRM_DELETE:
                // This extra becomes the ID sent to DeleteShareFile, and DeleteHandler later
                // matches it against getFileID.
                mFileDownloadID = data.getStringExtra("com.mivaro.saas.snmessenger.intent.extra.SELECTED_FILE_ID");
                // Created here, on the thread handling the activity result, so its messages are
                // handled on the same thread that changes mCurrentFiles and the adapter.
                mDeleteHandler = new DeleteHandler(this);
                DeleteFile mDFile = new DeleteFile(this, mFileDownloadID, mDeleteHandler);
                Thread t = new Thread(mDFile);
                t.start();
                break;
            case 2:
                ArrayList<LocalFileInfo> list =
                        data.getParcelableArrayListExtra("com.mivaro.saas.snmessenger.intent.extra.FILE_SELECTION");
                // A null selection ends this case without uploading anything.
                if (list != null) {
                    File fItem = null;
                    String localName = "";
                    // The date, author name and author JID are computed once and shared by every
                    // file in this selection.
                    String date = SNCloudFileUtil.getTimeFormatted();
                    String authorName = OperationUser.getOperationUserInstance(this).getCurrentUserName();
                    String authorJID = OperationUser.getOperationUserInstance(this).getCurrentUserJID();
                    // A full JID containing '@' is cut down to what StringUtils.parseName returns;
                    // a JID without '@' is kept as it is.
                    if (authorJID.contains("@")) {
                        authorJID = StringUtils.parseName(authorJID);
                    }
                    List<ShareFileInfo> gList = new ArrayList<ShareFileInfo>();
                    ShareFileInfo fInfo = null;
                    long fileSize = 0;
                    for (int i = 0; i < list.size(); i++) {
                        filePath = list.get(i).path;
                        fItem = new File(filePath);
                        localName = fItem.getName();
                        fileSize = fItem.length();
                        if (!isEnoughSpaceOnCloud(fileSize)) {
                            Toast.makeText(SnApp.getAppContext(), R.string.group_share_space_not_enough, Toast.LENGTH_SHORT).show();
                            // Stops at the first file that exceeds the quota; files already added
                            // to gList are still uploaded, and the files after it are dropped.
                            break;
                        }
                        fInfo = new ShareFileInfo(localName, authorName, authorJID, 
                                fileSize, date, "");
                        // Zero-length files and names without a dot are only logged and skipped,
                        // but their sizes have already been added to totalSizeOnCloud.
                        if (fileSize != 0 && !checkExtensionName(fInfo.getName())) {
                            fInfo.setPath(filePath);
                            gList.add(fInfo);
                        } else {
                            LogX.d(TAG, "Extension's check is failed! :" + fInfo.getName());
                        }
                    }
                    if (!gList.isEmpty()) {
                        // The upload is posted to ActivityHandler instead of being called
                        // directly, so it starts after onActivityResult returns.
                        Message upToSAL = mHandler.obtainMessage();
                        upToSAL.what = ActivityHandler.UPLOAD_FILE_TO_SAL;
                        upToSAL.obj = gList;
                        mHandler.sendMessage(upToSAL);
                    }
                }
                break;
            default:
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent();
        switch (v.getId()) {
        case R.id.title_icon3:
            i.setClass(this, FileManagerSelectionActivity.class);
            // The picker's result comes back to onActivityResult with request code 1020, where the
            // selection branch expects result code 2.
            i.putExtra("com.mivaro.saas.snmessenger.intent.extra.MODE", 1);
            startActivityForResult(i, 1020);
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_files);
        // getExtras() returns null when the intent has no extras, which makes this line throw; a
        // missing ROOM_JID leaves mRJID null.
        mRJID = getIntent().getExtras().getString("com.mivaro.saas.snmessenger.intent.extra.ROOM_JID");
        isFirst = true;
        initView();
        refreshListener = new RefreshListenerOfList(this);
        mListView.setOnRefreshListener(refreshListener);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                Intent i = new Intent();
                i.setClass(ShareFilesActivity.this, ViewShareFileActivity.class);
                
                // The click position is used directly as an index into mCurrentFiles.
                ShareFileInfo info = mCurrentFiles.get(position);
                i.putExtra("com.mivaro.saas.snmessenger.intent.extra.ROOM_JID", mRJID);
                i.putExtra("com.mivaro.saas.snmessenger.intent.extra.SENDER_JID", info.getAuthorJID());
                i.putExtra("com.mivaro.saas.snmessenger.intent.extra.FILE_DOWNLOAD_ID",
                        info.getFileDownloadID());
                i.putExtra("com.mivaro.saas.snmessenger.intent.extra.SELECTED_FILE_NAME",
                        info.getName());
                i.putExtra("com.mivaro.saas.snmessenger.intent.extra.SELECTED_FILE_SIZE",
                        info.getSize());
                i.putExtra("com.mivaro.saas.snmessenger.intent.extra.SHARE_FILE_ID", info.getFileID());
                i.putExtra("com.mivaro.saas.snmessenger.intent.extra.SHARE_FILE_POSITION", position);
                i.putExtra("com.mivaro.saas.snmessenger.intent.extra.SHARE_FILE_MODE",
                        TextUtils.isEmpty(info.getPath()) ? 6 : 3);
                String mPath = null;
                // The lookup is skipped only when both the download ID and the room JID are empty;
                // if either is present it runs, and mPath may still come back empty.
                if (!(TextUtils.isEmpty(info.getFileDownloadID()) && TextUtils.isEmpty(mRJID))) {
                    mPath = OperationMembers
                            .getOperationMembersInstance(SnApp.getAppContext())
                            .queryFile(mRJID, info.getFileDownloadID());
                }
                // Putting the same key again replaces the value set from info.getPath(). Mode 6 is
                // sent when no local path is found for this room and download ID, and 3 otherwise.
                i.putExtra("com.mivaro.saas.snmessenger.intent.extra.SHARE_FILE_MODE",
                        TextUtils.isEmpty(mPath) ? 6 : 3);
                // Uses the same request code as the picker, so a delete confirmation from the
                // viewer comes back through onActivityResult.
                startActivityForResult(i, 1020);
            }
        });
        mListView.onFooterRefreshComplete();
        
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.mivaro.saas.snmessenger.intent.action.FILE_DOWNLOADING_PROCESS_UPDATE");
        mFilter.addAction("com.mivaro.saas.snmessenger.intent.action.FILE_DOWNLOADING_PROCESS_COMPLETE");
        mFilter.addAction("com.mivaro.saas.snmessenger.intent.action.FILE_DOWNLOADING_PROCESS_STOP");
        // Registered here and unregistered in onDestroy, so progress updates reach the list for
        // the whole life of the activity, including while it is in the background.
        registerReceiver(mPUpdateReceiver, mFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mPUpdateReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Queries on the first resume and on any later resume that finds the list empty; in other
        // cases, coming back from another screen keeps the current list.
        if (isFirst || mCurrentFiles.size() == 0) {
            isFirst = false;
            newQueryFileTask();
            mListView.setSelection(0);
            LogX.d(TAG, "new QueryFileTask");
        }
    }

    /**
     * Holds the activity weakly so queued messages do not keep it alive; a message that arrives
     * after the activity is collected is dropped.
     */
    static class ActivityHandler extends Handler {
        protected final WeakReference<ShareFilesActivity> mActivity;
        static final int UPLOAD_FILE_TO_SAL = 10005;
        static final int REFRESH_PAGE = 10003;
        ActivityHandler(ShareFilesActivity activity) {
            mActivity = new WeakReference<ShareFilesActivity>(activity);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            ShareFilesActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            Object obj = msg.obj;
            switch (msg.what) {
            case UPLOAD_FILE_TO_SAL:
                //将当前文件上传到SAL，并将其发送到该GroupChat
                activity.uploadGroupFileToSAL((ArrayList<ShareFileInfo>)msg.obj);
                break;
            case REFRESH_PAGE:
                // Sent by SaveFileInfo after a successful save. The query uses whichever
                // isPullDown value was set last, so after a pull-up the refresh asks for a further
                // page instead of page 1.
                activity.newQueryFileTask();
                break;
            }
        }
    }

    /**
     * Performs the server delete on a worker thread and reports success to DeleteHandler with the
     * file ID; on failure it only logs, and the list stays unchanged.
     */
    static class DeleteFile implements Runnable {
        private final String mFileID;
        private final DeleteHandler mQHandler;
        final ShareFilesActivity activity;

        DeleteFile(ShareFilesActivity shareFileA, String fileID, DeleteHandler handler) {
            activity = shareFileA;
            mFileID = fileID;
            mQHandler = handler;
        }

        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            // The thread gets a Looper for the length of the request and quits it before
            // returning. Looper.prepare throws if it is called twice on one thread, and each
            // DeleteFile here runs on a new Thread.
            Looper.prepare();
            DeleteShareFile mDFileInfo = new DeleteShareFile(mFileID);
            if (mDFileInfo.deleteComment()) {
                LogX.d(ShareFilesActivity.TAG, "save success1");
                Message msg = mQHandler.obtainMessage();
                msg.what = DeleteHandler.DELETE_FILE;
                msg.obj = mFileID;
                mQHandler.sendMessage(msg);
            } else {
                LogX.d(ShareFilesActivity.TAG, "save failure");
            }
            Looper.myLooper().quit();
        }
    }

    /**
     * Removes the first listed file whose getFileID equals the deleted ID; the adapter is
     * refreshed even when no entry matched.
     */
    static class DeleteHandler extends Handler {
        static final int DELETE_FILE = 10004;
        final ShareFilesActivity activity;

        DeleteHandler(ShareFilesActivity shareFileA) {
            activity = shareFileA;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case DELETE_FILE:
                String fileID = (String) msg.obj;
                int fCount = activity.mCurrentFiles.size();
                ShareFileInfo fInfo = null;
                for (int i = 0; i < fCount; i++) {
                    fInfo = activity.mCurrentFiles.get(i);
                    // Calls equals on getFileID(), so every entry scanned before a match needs a
                    // non-null file ID.
                    if (fInfo.getFileID().equals(fileID)) {
                        activity.removeFileListData(fInfo);
                        break;
                    }
                }
                activity.mAdapter.notifyDataSetChanged();
                break;
            default:
                break;
            }
        }
    }

    public static class ProcessUpdateReceiver extends BroadcastReceiver {
        final ShareFilesActivity activity;
    
        public ProcessUpdateReceiver(ShareFilesActivity sActivity) {
            activity = sActivity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The percent defaults to 0 when the extra is missing.
            int percent =
                    intent.getIntExtra("com.mivaro.saas.snmessenger.intent.extra.FILE_DOWNLOAD_PERCENT", 0);
            String fileDownloadID =
                    intent.getStringExtra("com.mivaro.saas.snmessenger.intent.extra.FILE_DOWNLOAD_ID");
            if (action.equals("com.mivaro.saas.snmessenger.intent.action.FILE_DOWNLOADING_PROCESS_UPDATE")
                    || action.equals("com.mivaro.saas.snmessenger.intent.action.FILE_DOWNLOADING_PROCESS_COMPLETE")
                    || action.equals("com.mivaro.saas.snmessenger.intent.action.FILE_DOWNLOADING_PROCESS_STOP")) {
                // Only files already in the map are updated, so a download for a file outside the
                // loaded pages is ignored. Update, complete and stop are all handled the same way,
                // by storing the percent.
                if (activity.mFileInfoMap.containsKey(fileDownloadID)) {
                    activity.mFileInfoMap.get(fileDownloadID).setPercent(percent);
                    activity.mAdapter.notifyDataSetChanged();
                }
            }
        }

    }

    public static class QueryFileTask extends AsyncTask<String, String, List<ShareFileInfo>> {
        final ShareFilesActivity activity;
    
        public QueryFileTask(ShareFilesActivity shareFileA) {
            activity = shareFileA;
        }

        @Override
        protected List<ShareFileInfo> doInBackground(String... params) {
            // Reads mPage and mRJID on the background thread; mPage was set by onPreExecute just
            // before.
            QueryShareFiles gFilesList = new QueryShareFiles(activity.mRJID, ShareFilesActivity.mPage);
            QueryShareFiles.GetFileListResult fileList = gFilesList.geFileList();
            try {
                // totalSizeOnCloud and totalPages are written from the background thread. A
                // non-numeric value or a null result is caught and logged, and the previous value
                // stays.
                activity.totalSizeOnCloud = Long.parseLong(fileList.getTotalSize());
                LogX.d(ShareFilesActivity.TAG, "totalSizeOnCloud==" + activity.totalSizeOnCloud);
            } catch (Exception e) {
                LogX.e(ShareFilesActivity.TAG, e.toString());
            }
            try {
                activity.totalPages = Integer.parseInt(fileList.getTotalPages());
                LogX.d(ShareFilesActivity.TAG, "totalPages==" + activity.totalPages);
            } catch (Exception e) {
                LogX.e(ShareFilesActivity.TAG, e.toString());
            }
            OperationMembers oM = OperationMembers.getOperationMembersInstance(SnApp.getAppContext());
            List<ShareFileInfo> mFileList = new ArrayList<ShareFileInfo>();
            // With a null result the list stays empty, so onPostExecute adds nothing.
            if (fileList != null) {
                mFileList = fileList.getFileList();
                LogX.d(ShareFilesActivity.TAG, mFileList);
            }
            for (int i = 0; i < mFileList.size(); i++) {
                ShareFileInfo mINfo = mFileList.get(i);
                // Each file's path is set from the local database for this room and download ID;
                // the item click later checks for such a path again.
                String path = oM.queryFile(activity.mRJID, mINfo.getFileDownloadID());
                mINfo.setPath(path);
            }
            return mFileList;
        }

        @Override
        protected void onPostExecute(List<ShareFileInfo> result) {
            super.onPostExecute(result);
            // Pull-down appends every result without a duplicate check and without clearing
            // mCurrentFiles first.
            if (activity.isPullDown) {
                activity.mEmptyLayout.setVisibility(View.GONE);
                for (int i = 0; i < result.size(); i++) {
                    activity.addFileListData(result.get(i));
                }
            } else {
                // Pull-up appends only files not already present by ShareFileInfo.equals; when the
                // list is empty it shows the empty layout and adds nothing.
                if (activity.mCurrentFiles != null && !activity.mCurrentFiles.isEmpty()) {
                    activity.mEmptyLayout.setVisibility(View.GONE);
                    for (ShareFileInfo fInfo : result) {
                        if (!activity.mCurrentFiles.contains(fInfo)) {
                            LogX.d(ShareFilesActivity.TAG, "PULLUP --->add file name = " + fInfo.getName());
                            activity.addFileListData(fInfo);
                        } else {
                            LogX.d(ShareFilesActivity.TAG, "PULLUP --->file exist name = " + fInfo.getName());
                        }
                    }
                } else {
                    activity.mEmptyLayout.setVisibility(View.VISIBLE);
                }
            }
            // Shows the used bytes as formatted by Formatter, a slash, and then the capacity
            // string from FunctionManager.
            activity.mUsedSizeText.setText(new StringBuilder(
                    Formatter.formatFileSize(activity,
                            activity.totalSizeOnCloud)).append("/")
                    .append(FunctionManager.getInstance().getGroupSharingCapacity()).toString());
            activity.mAdapter.notifyDataSetChanged();
            // Both the footer and header refresh indicators are closed, whichever gesture started
            // the query.
            activity.mListView.onFooterRefreshComplete();
            activity.mListView.onHeaderRefreshComplete();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (activity.isPullDown) {
                ShareFilesActivity.mPage = 1;
            } else {
                // Example: with totalPages 3 and mPage 3, a pull-up leaves mPage at 3 and closes
                // the indicators. The task still fetches page 3 again, and its files are then
                // skipped as already present.
                if (ShareFilesActivity.mPage < activity.totalPages) {
                    ShareFilesActivity.mPage++;
                } else {
                    activity.mListView.onHeaderRefreshComplete();
                    activity.mListView.onFooterRefreshComplete();
                }
            }
        }
    }

    static class RefreshListenerOfList implements CustomListView.OnRefreshListener {
        final ShareFilesActivity activity;

        RefreshListenerOfList(ShareFilesActivity shareFileA) {
            activity = shareFileA;
        }

        @Override
        public void onFooterRefresh() {
            LogX.d(ShareFilesActivity.TAG, "onFooterRefresh---->Begin!!!");
            // The footer gesture loads the next page, while the header gesture below restarts at
            // page 1.
            activity.isPullDown = false;
            activity.newQueryFileTask();
            LogX.d(ShareFilesActivity.TAG, "onFooterRefresh---->End!!!");
        }

        @Override
        public void onHeaderRefresh() {
            LogX.d(ShareFilesActivity.TAG, "onHeaderRefresh---->Begin!!!");
            activity.isPullDown = true;
            activity.newQueryFileTask();
            LogX.d(ShareFilesActivity.TAG, "onHeaderRefresh---->End!!!");
        }

        @Override
        public boolean isListEnd() {
            // Always false, so the list is never told it has reached its end here; the page limit
            // is checked only in onPreExecute.
            return false;
        }
    }

    /**
     * Records an uploaded file on the server by its name, its size as a decimal string, the room
     * JID and the download ID. On success it asks ActivityHandler to refresh the list, and on
     * failure it only logs.
     */
    static class SaveFileInfo implements Runnable {
        private final ShareFileInfo mFileInfo;
        private final ActivityHandler mQHandler;
        final ShareFilesActivity activity;

        SaveFileInfo(ShareFilesActivity shareFileA, ShareFileInfo fileInfo,
                ActivityHandler handler) {
            activity = shareFileA;
            mFileInfo = fileInfo;
            mQHandler = handler;
        }

        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            // As in DeleteFile, the worker thread prepares a Looper for the request and quits it
            // at the end; each SaveFileInfo here runs on a fresh Thread.
            Looper.prepare();
            UpdateShareFile mUFileInfo =
                    new UpdateShareFile(mFileInfo.getName(), (new StringBuilder(
                            String.valueOf(mFileInfo.getSize()))).toString(),
                            activity.mRJID, mFileInfo.getFileDownloadID());
            if (mUFileInfo.updateComment()) {
                LogX.d(ShareFilesActivity.TAG, "save success1");
                mQHandler.sendEmptyMessage(ActivityHandler.REFRESH_PAGE);
            } else {
                LogX.d(ShareFilesActivity.TAG, "save failure");
            }
            Looper.myLooper().quit();
        }
    }

}
