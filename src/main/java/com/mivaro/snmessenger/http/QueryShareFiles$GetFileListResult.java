package com.mivaro.snmessenger.http;

import com.mivaro.snmessenger.meeting.ShareFileInfo;

import java.util.List;

/**
 * One page of shared files, plus the server's total size and page count. Both totals stay as the
 * raw strings from the response.
 */
public class QueryShareFiles$GetFileListResult {
    private List<ShareFileInfo> mList;
    private String mTotalSize;
    private String mTotalPages;

    /**
     * Reference to the request that produced this page.
     */
    final QueryShareFiles files;

    public QueryShareFiles$GetFileListResult(QueryShareFiles files, List<ShareFileInfo> list, String totalSize, String totalPages) {
        this.files = files;
        mList = list;
        mTotalSize = totalSize;
        mTotalPages = totalPages;
    }

    public List<ShareFileInfo> getFileList() {
        return mList;
    }

    public String getTotalPages() {
        return mTotalPages;
    }

    public String getTotalSize() {
        return mTotalSize;
    }

    public void setFileList(List<ShareFileInfo> list) {
        mList = list;
    }

    public void setTotalSize(String totalSize) {
        mTotalSize = totalSize;
    }

    public void setmTotalPages(String totalpages) {
        mTotalPages = totalpages;
    }
}
