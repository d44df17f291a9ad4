package com.mivaro.snmessenger.meeting;

import android.os.AsyncTask;
import android.text.format.Formatter;
import android.view.View;

import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.database.operation.OperationMembers;
import com.mivaro.snmessenger.functionmanager.FunctionManager;
import com.mivaro.snmessenger.http.QueryShareFiles;
import com.mivaro.snmessenger.http.QueryShareFiles.GetFileListResult;
import com.mivaro.snmessenger.util.LogX;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches one page of the room's files at the shared mPage. onPreExecute picks the page,
 * doInBackground adds local paths, and onPostExecute merges the results into the list.
 */
public class ShareFilesActivity$QueryFileTask extends AsyncTask<String, String, List<ShareFileInfo>> {
    final ShareFilesActivity activity;
    
    public ShareFilesActivity$QueryFileTask(ShareFilesActivity shareFileA) {
        activity = shareFileA;
    }

    @Override
    protected List<ShareFileInfo> doInBackground(String... params) {
        QueryShareFiles gFilesList = new QueryShareFiles(activity.mRJID, ShareFilesActivity.mPage);
        QueryShareFiles.GetFileListResult fileList = gFilesList.geFileList();
        // A failed parse, or a null result whose exception is caught here, leaves the previous
        // total and page count in place.
        try {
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
        if (fileList != null) {
            mFileList = fileList.getFileList();
            LogX.d(ShareFilesActivity.TAG, mFileList);
        }
        // Looks up each file's stored local path by room and download ID.
        for (int i = 0; i < mFileList.size(); i++) {
            ShareFileInfo mINfo = mFileList.get(i);
            String path = oM.queryFile(activity.mRJID, mINfo.getFileDownloadID());
            mINfo.setPath(path);
        }
        return mFileList;
    }

    @Override
    protected void onPostExecute(List<ShareFileInfo> result) {
        super.onPostExecute(result);
        if (activity.isPullDown) {
            activity.mEmptyLayout.setVisibility(View.GONE);
            for (int i = 0; i < result.size(); i++) {
                activity.addFileListData(result.get(i));
            }
        } else {
            // Footer loads skip files that are already listed, using ShareFileInfo equality. The
            // empty view is shown only when the list is still empty.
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
        // Displays used/capacity: the used bytes are formatted by Formatter.formatFileSize, and
        // the capacity is shown as FunctionManager returns it.
        activity.mUsedSizeText.setText(new StringBuilder(
                Formatter.formatFileSize(activity,
                        activity.totalSizeOnCloud)).append("/")
                .append(FunctionManager.getInstance().getGroupSharingCapacity()).toString());
        activity.mAdapter.notifyDataSetChanged();
        activity.mListView.onFooterRefreshComplete();
        activity.mListView.onHeaderRefreshComplete();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (activity.isPullDown) {
            ShareFilesActivity.mPage = 1;
        } else {
            // On the last page, mPage stays the same and that page is fetched again. The duplicate
            // check in onPostExecute absorbs the repeat.
            if (ShareFilesActivity.mPage < activity.totalPages) {
                ShareFilesActivity.mPage++;
            } else {
                activity.mListView.onHeaderRefreshComplete();
                activity.mListView.onFooterRefreshComplete();
            }
        }
    }
}
