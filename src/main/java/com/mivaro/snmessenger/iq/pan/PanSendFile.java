/*
 * Sends a stored cloud file to another user through the cloud server's send endpoint and returns
 * the send id from the server. sendFile builds the query, posts it through the inherited
 * getResponse, and parseResult pulls the id out of the JSON reply. A null result covers every
 * failure alike: not logged in, any exception, or a non-zero result code.
 */
package com.mivaro.snmessenger.iq.pan;

import android.os.RemoteException;

import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.util.LogX;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

class PanSendFile extends PanHttpProtocolTemplate {

    public PanSendFile() {
    }

    /**
     *
     * @param content 发送信息
     * @param objectId 文件id
     * @param fromUserId 发送人id
     * @param receiverId 接收人id
     * @return sendId
     */
    public String sendFile(String content, String objectId, String fromUserId, String receiverId) {
        String response = null;
        String sendId = null;

        if (SnApp.getApplication().isLoginOK()) {
            // With objectId 42, fromUserId a and receiverId b, this yields
            // "?objectId=42&fromUserId=a&receiverId=b", which is appended to getServerUrl().
            String userId = "?" + "objectId=" + objectId + "&" + "fromUserId=" + fromUserId + "&" + "receiverId="
                    + receiverId;
            String requestUrl = getServerUrl() + userId;
            try {
                response = getResponse(requestUrl, "send", content);
                sendId = parseResult(response);
            } catch (RemoteException e) {
                LogX.e("PanHttpTemplate", "", e);
            } catch (NullPointerException e) {
                LogX.e("PanHttpTemplate", "", e);
            } catch (ClientProtocolException e) {
                LogX.e("PanHttpTemplate", "", e);
            } catch (IOException e) {
                LogX.e("PanHttpTemplate", "", e);
            } catch (Exception e) {
                LogX.e("PanHttpTemplate", "", e);
            }
        }

        return sendId;
    }

    private String parseResult(String result) throws JSONException {
        JSONObject jObj = null;
        int resultCode;
        jObj = new JSONObject(result);
        resultCode = jObj.getInt("result");
        // Any non-zero code means there is no send id; a missing "data" or "sendId" key throws
        // instead, and sendFile logs it.
        if (resultCode != 0) {
            return null;
        }

        JSONObject data = jObj.getJSONObject("data");
        String sendId = data.getString("sendId");
        return sendId;
    }

    @Override
    protected String getServerUrl() {
        return PanAccountApi.PAN_SERVER_HTTP_ADDR + "/cloud-api/app/send";// send发送内容
    }

}
