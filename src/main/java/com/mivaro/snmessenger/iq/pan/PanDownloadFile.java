/*
 * Asks the cloud-disk service for a direct download link to one stored file. It builds a GET
 * query, sends it through the inherited getResponse with the command downloadFile, and reads
 * data.fileURL from the JSON reply. Every failure, including no login, a missing field or a
 * network error, is logged and becomes a null return.
 */
package com.mivaro.snmessenger.iq.pan;

import android.os.RemoteException;

import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.util.LogX;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

class PanDownloadFile extends PanHttpProtocolTemplate {

    /**
     * Appends the query in a fixed order and sends the file id as objectId, e.g.
     * base?folderId=5&objectId=9&sendId=…&fromUserId=…&fileType=….
     */
    private String buildDownloadPath(String bashUul, String folderId, String fileId, String sendId, String fromUserId, String fileType) {
        StringBuilder builder = new StringBuilder();
        builder.append(bashUul);
        builder.append("?folderId=").append(folderId);
        builder.append("&objectId=").append(fileId);
        builder.append("&sendId=").append(sendId);
        builder.append("&fromUserId=").append(fromUserId);
        builder.append("&fileType=").append(fileType);
        return builder.toString();
    }

    private String parseResult(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        jsonObject = jsonObject.getJSONObject("data");
        return jsonObject.getString("fileURL");
    }

    public String getDownloadUrl(String folderId, String fileId, String sendId, String fromUserId, String fileType) {
        if (!SnApp.getApplication().isLoginOK()) {
            return null;
        }

        String downloadPath = null;
        String baesUrl = getServerUrl();
        String url = buildDownloadPath(baesUrl, folderId, fileId, sendId, fromUserId, fileType);
        try {
            // The command name and folder id go into the Auth digest, so they must match what the
            // server expects for this path.
            String response = getResponse(url, "downloadFile", folderId);
            downloadPath = parseResult(response);
        } catch (RemoteException e) {
            LogX.e(tag, "", e);
        } catch (NullPointerException e) {
            LogX.e(tag, "", e);
        } catch (ClientProtocolException e) {
            LogX.e(tag, "", e);
        } catch (IOException e) {
            LogX.e(tag, "", e);
        } catch (Exception e) {
            LogX.e(tag, "", e);
        }
        return downloadPath;
    }

    @Override
    protected String getServerUrl() {
        return PanAccountApi.PAN_SERVER_HTTP_ADDR + "/cloud-api/app/downloadFile";
    }

}
