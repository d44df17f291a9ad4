/*
 * Asks the cloud-disk service to copy a received file into a folder for the current user, using a
 * GET to the dumpFile path signed with the command dumpFile. The reply counts as success only when
 * data.dumpOK equals 1. Any other value, a missing field, no login or any exception gives false,
 * and exceptions are only logged.
 */
package com.mivaro.snmessenger.iq.pan;

import android.os.RemoteException;

import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.UserUtils;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

class PanDumpFile extends PanHttpProtocolTemplate {

    private String buildPath(String bashUul, String folderId, String fileId, String sendId, String dumpUserId, String fileType) {
        StringBuilder builder = new StringBuilder();
        builder.append(bashUul);
        builder.append("?folderId=").append(folderId);
        builder.append("&fileId=").append(fileId);
        builder.append("&sendId=").append(sendId);
        builder.append("&dumpUserId=").append(dumpUserId);
        builder.append("&fileType=").append(fileType);
        return builder.toString();
    }

    private int parseResult(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        jsonObject = jsonObject.getJSONObject("data");
        return jsonObject.getInt("dumpOK");
    }

    public boolean dumpFile(String folderId, String fileId, String sendId, String fileType) {
        if (!SnApp.getApplication().isLoginOK()) {
            return false;
        }

        boolean dumpOK = false;
        // The receiver is the current user's full JID, whereas PanAccountApi.offlineDumpFile sends
        // only the node parsed from the recipient's JID.
        String dumpUserId = UserUtils.currentUserJID();
        String baesUrl = getServerUrl();
        String url = buildPath(baesUrl, folderId, fileId, sendId, dumpUserId, fileType);
        try {
            String response = getResponse(url, "dumpFile", folderId);
            // Here success is dumpOK equal to 1, while PanAccountApi treats an OfflineDump of 0 as
            // success; a missing data or dumpOK throws JSONException, which ends as false.
            dumpOK = (parseResult(response) == 1);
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
        return dumpOK;
    }

    @Override
    protected String getServerUrl() {
        return PanAccountApi.PAN_SERVER_HTTP_ADDR + "/cloud-api/app/dumpFile";
    }

}
