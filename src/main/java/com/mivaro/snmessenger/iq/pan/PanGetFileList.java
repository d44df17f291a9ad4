/*
 * Fetches one page of a cloud-disk folder listing and turns each entry of data.files into a
 * PanListFileInfo. Outcomes also go to the Handler given at construction: PAN_FILE_DISCONNECTED
 * when not logged in, PAN_FILE_EXCEPTION for any thrown error, and PAN_FILE_ERROR when the server
 * answers with a non-zero result. mHasError carries that last case from parseResult back to
 * getFileList and is reset at the start of each call. Because of this shared field, one instance
 * should not run two listings at once.
 */
package com.mivaro.snmessenger.iq.pan;

import android.os.Handler;
import android.os.RemoteException;

import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.util.JsonUtil;
import com.mivaro.snmessenger.util.LogX;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PanGetFileList extends PanHttpProtocolTemplate {

    private final Handler mHandler;
    /**
     * Set only by parseResult on a non-zero result, which separates a server refusal from an
     * exception; both leave the list null.
     */
    private boolean mHasError;

    public PanGetFileList(Handler handle) {
        mHandler = handle;
    }

    // 返回格式: {"result":0,"data":{"files":[{"id":...,"name":...,"isFolder":false,"size":...,"updateTime":...,
    // "pathName":...,"parentId":...,"logoUrl":...,"thumbnailUrl":...,"extendName":...}]}}

    private void parseFileInfo(JSONObject item, List<PanListFileInfo> fileInfos) {
        int id = JsonUtil.getInt(item, "id");
        String name = JsonUtil.getStringFormatted2(item, "name");
        boolean isFolder = JsonUtil.getBoolean(item, "isFolder");
        String size = JsonUtil.getStringFormatted2(item, "size");
        String updateTime = JsonUtil.getStringFormatted2(item, "updateTime");
        String pathName = JsonUtil.getStringFormatted2(item, "pathName");
        int parentId = JsonUtil.getInt(item, "parentId");
        String logoUrl = JsonUtil.getStringFormatted2(item, "logoUrl");
        String thumbnailUrl = JsonUtil.getStringFormatted2(item, "thumbnailUrl");
        String extendName = JsonUtil.getStringFormatted2(item, "extendName");
        PanListFileInfo fileInfo = new PanListFileInfo(id, name, isFolder, size, updateTime, pathName, parentId, logoUrl, thumbnailUrl,
                extendName);
        fileInfos.add(fileInfo);
    }

    /**
     * Returns null for a non-zero result and an empty list when result is 0 but files is empty, so
     * null never means an empty folder.
     */
    private ArrayList<PanListFileInfo> parseResult(String response) throws JSONException {
        ArrayList<PanListFileInfo> fileInfos = new ArrayList<PanListFileInfo>();
        JSONObject jsonObject = new JSONObject(response);
        int result = jsonObject.getInt("result");
        if (result == 0) {
            jsonObject = jsonObject.getJSONObject("data");
            JSONArray jsonArray = jsonObject.getJSONArray("files");
            for (int i = 0; i < jsonArray.length(); i++) {
                // An element that is not an object throws ClassCastException, which the catch-all
                // in getFileList reports as PAN_FILE_EXCEPTION, and the whole page is lost.
                jsonObject = (JSONObject) jsonArray.get(i);
                parseFileInfo(jsonObject, fileInfos);
            }
        } else {
            mHasError = true;
            return null;
        }
        return fileInfos;
    }

    public ArrayList<PanListFileInfo> getFileList(String folderId, String pageIndex, String pageSize) {
        if (!SnApp.getApplication().isLoginOK()) {
            mHandler.sendEmptyMessage(PAN_FILE_DISCONNECTED);
            return null;
        }

        ArrayList<PanListFileInfo> fileInfos = null;
        // Reset on every call because the instance may be reused for further pages.
        mHasError = false;
        String baesUrl = getServerUrl();
        StringBuilder builder = new StringBuilder();
        builder.append(baesUrl);
        builder.append("?folderId=").append(folderId);
        builder.append("&pageIndex=").append(pageIndex);
        builder.append("&pageSize=").append(pageSize);

        String url = builder.toString();
        try {
            String response = getResponse(url, "appFilesList", folderId);
            fileInfos = parseResult(response);
        } catch (RemoteException e) {
            mHandler.sendEmptyMessage(PAN_FILE_EXCEPTION);
            LogX.e(tag, "", e);
        } catch (NullPointerException e) {
            mHandler.sendEmptyMessage(PAN_FILE_EXCEPTION);
            LogX.e(tag, "", e);
        } catch (ClientProtocolException e) {
            mHandler.sendEmptyMessage(PAN_FILE_EXCEPTION);
            LogX.e(tag, "", e);
        } catch (IOException e) {
            mHandler.sendEmptyMessage(PAN_FILE_EXCEPTION);
            LogX.e(tag, "", e);
        } catch (Exception e) {
            mHandler.sendEmptyMessage(PAN_FILE_EXCEPTION);
            LogX.e(tag, "", e);
        }
        // After an exception mHasError is still false, so each failure sends exactly one message,
        // either EXCEPTION or ERROR and never both.
        if (fileInfos == null && mHasError) {
            mHandler.sendEmptyMessage(PAN_FILE_ERROR);
        }

        return fileInfos;
    }

    @Override
    protected String getServerUrl() {
        return PanAccountApi.PAN_SERVER_HTTP_ADDR + "/cloud-api/app/appFilesList";
    }

}
