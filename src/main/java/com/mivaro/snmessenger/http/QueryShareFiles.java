/*
 * Lists the files shared in a group one page at a time. The constructor fixes the group id, the
 * page index and a page size of 10, which setParameters sends to GET_GROUP_SHARE_FILE as groupid,
 * index and page. geFileList fetches the reply through the inherited getResponse. parseResult
 * turns each "data" entry into a ShareFileInfo through parseFileItem and wraps the entries, with
 * the reply's total size and page count, in a GetFileListResult. A missing reply, a non-zero code
 * or a caught exception yields null.
 */
package com.mivaro.snmessenger.http;

import android.os.Bundle;
import android.os.RemoteException;

import com.mivaro.imengine.util.StringUtils;
import com.mivaro.snmessenger.ServerInterface;
import com.mivaro.snmessenger.meeting.ShareFileInfo;
import com.mivaro.snmessenger.util.JsonUtil;
import com.mivaro.snmessenger.util.LogX;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryShareFiles extends HttpTemplate {

    private final String mIndex;
    private final String mPage;
    private String mGroupJid;

    public QueryShareFiles(String groupJid, int index) {
        // The index is sent as its decimal string, so 3 becomes "3".
        mIndex = index + "";
        // groupJid must not be null, because contains is called on it. Ids containing "@" go
        // through StringUtils.parseName, and all others are used as they are.
        if (groupJid.contains("@")) {
            mGroupJid = StringUtils.parseName(groupJid);
        } else {
            mGroupJid = groupJid;
        }
        // The page size is 10 for every request.
        mPage = "10";
    }

    private QueryShareFiles.GetFileListResult parseResult(String response) throws JSONException {
        JSONObject obj = new JSONObject(response);
        int code = obj.getInt("code");
        QueryShareFiles.GetFileListResult result;
        // A non-zero code gives null, the same value geFileList returns for no reply or a caught
        // exception, so callers cannot tell these cases apart by the return value.
        if (code != 0) {
            Bundle data = new Bundle();
            data.putString("msg", "error");
            result = null;
        } else {
            LogX.d("MESSAGE", obj.toString());
            List<ShareFileInfo> resultList = new ArrayList<ShareFileInfo>();
            // Both totals are kept as the strings getStringFormatted2 returns and are not parsed
            // into numbers here.
            String totalSize = JsonUtil.getStringFormatted2(obj, "totalsize");
            String totalpages = JsonUtil.getStringFormatted2(obj, "pagecounts");
            // Without "data", the result still exists, holding an empty list and the two totals.
            if (obj.has("data")) {
                JSONArray array = obj.getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = (JSONObject) array.get(i);
                    ShareFileInfo info = parseFileItem(item);
                    resultList.add(info);
                }
            }
            result = new QueryShareFiles.GetFileListResult(this, resultList, totalSize, totalpages);
        }
        return result;
    }

    public QueryShareFiles.GetFileListResult geFileList() {
        QueryShareFiles.GetFileListResult result = null;
        try {
            String response = getResponse(getServerUrl());
            if (response != null) {
                result = parseResult(response);
            }
        } catch (RemoteException e) {
            LogX.e(TAG, "" + e.toString(), e);
        } catch (NullPointerException e) {
            LogX.e(TAG, "" + e.toString(), e);
        } catch (ClientProtocolException e) {
            LogX.e(TAG, "" + e.toString(), e);
        } catch (IOException e) {
            LogX.e(TAG, "" + e.toString(), e);
        } catch (JSONException e) {
            LogX.e(TAG, "" + e.toString(), e);
        }
        return result;
    }

    @Override
    protected String getServerUrl() {
        return ServerInterface.GET_GROUP_SHARE_FILE;
    }

    protected ShareFileInfo parseFileItem(JSONObject obj) {
        String fileId = JsonUtil.getStringFormatted2(obj, "fileid".trim());
        String mSenderName = JsonUtil.getStringFormatted2(obj, "nickname".trim());
        String mSenderAccount = JsonUtil.getStringFormatted2(obj, "sender".trim());
        String tmpFileSize = JsonUtil.getStringFormatted2(obj, "size".trim());
        long mFileSize = 0;

        // A size that does not parse as a long is logged, and the size stays 0 instead of failing
        // the whole page.
        try {
            mFileSize = Long.parseLong(tmpFileSize);
        } catch (NumberFormatException e) {
            LogX.d(TAG, "Error when data transform");
        }
        String tmpDate = JsonUtil.getStringFormatted2(obj, "createtime".trim());
        // Keeps only the first 19 characters of the creation time. A shorter value makes substring
        // throw StringIndexOutOfBoundsException.
        String mDate = tmpDate.substring(0, 19);
        String mFileName = JsonUtil.getStringFormatted2(obj, "filename");
        String mFileDownId = JsonUtil.getStringFormatted2(obj, "filedownid");
        // The arguments go in this order: file name, sender name, sender account, size, date, file
        // id and download id.
        return new ShareFileInfo(mFileName, mSenderName, mSenderAccount, mFileSize, mDate, fileId, mFileDownId);
    }

    @Override
    protected List<NameValuePair> setParameters() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("groupid", mGroupJid));
        params.add(new BasicNameValuePair("index", mIndex));
        params.add(new BasicNameValuePair("page", mPage));
        LogX.d("MESSAGE", params.toString());
        return params;
    }

    /**
     * All three values can be replaced after construction through the setters, which swap in the
     * new objects whole.
     */
    public static class GetFileListResult {
        private List<ShareFileInfo> mList;
        private String mTotalSize;
        private String mTotalPages;

        final QueryShareFiles files;

        public GetFileListResult(QueryShareFiles files, List<ShareFileInfo> list, String totalSize, String totalPages) {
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
}
