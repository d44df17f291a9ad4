/*
 * Forwards a chat message's attachment to the current user's company mailbox through an HTTP
 * endpoint, as an HttpTemplate subclass that supplies the server URL and the form parameters.
 * Callers use two steps. First, getResponseData fetches the raw reply, turning a null reply or any
 * exception into an empty string. Then transToEmail parses that reply into the server's numeric
 * code. The request is a single "mailInfo" field holding a JSON object built from the message's
 * sender, contact and attachment, the user's company email and a login-based uid.
 */
package com.mivaro.snmessenger.http;

import android.content.Context;
import android.os.RemoteException;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.ServerInterface;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.database.operation.OperationUser;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.UserUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TransToEmail extends HttpTemplate {
    private static final String TAG = "TransToEmail";
    /**
     * Message whose sender, contact, remote file ID and file name fill the mail request.
     */
    private final MessageData msg;

    public TransToEmail(MessageData msg) {
        this.msg = msg;
    }

    /**
     * Looks up the logged-in employee's company email. Any failure, such as a missing detail
     * record, leaves the address empty instead of aborting the request.
     */
    private String currentUserMailBox() {
        String mailbox = "";
        try {
            Context context = SnApp.getAppContext();
            OperationUser ou = OperationUser.getOperationUserInstance(context);
            int empID = UserUtils.currentUserID();
            mailbox = ou.getUserDetailInfoByUID(empID).getCompanyEmail();
        } catch (Exception e) {
            // no mailbox available, fall back to an empty address
        }

        return mailbox;
    }

    /**
     * Codes 0 and 2 pass silently. Any other code is logged, and 490 also shows the
     * permission-denied toast on the main thread. A reply without an integer "code" throws
     * JSONException to the caller.
     */
    private int parseResult(String responData) throws JSONException {
        int code;
        JSONObject ret = new JSONObject(responData);
        code = ret.getInt("code");
        if ((code != 0) && (code != 2)) {
            if (code == 490) {
                int id = R.string.funcion_permission_denied;
                toastOnMainLooper(id);
            }
            LogX.d(TAG, "code:" + code);
        }
        return code;
    }

    public String getResponseData() {
        String responseData = "";
        try {
            responseData = getResponse(getServerUrl());

            if (LogX.isLoggable()) {
                LogX.d(TAG, "responseData:" + responseData);
            }
            if (responseData == null) {
                responseData = "";
            }
        } catch (RemoteException e) {
            LogX.e(TAG, "" + e.toString(), e);
            responseData = "";
        } catch (NullPointerException e) {
            LogX.e(TAG, "" + e.toString(), e);
            responseData = "";
        } catch (ClientProtocolException e) {
            LogX.e(TAG, "" + e.toString(), e);
            responseData = "";
        } catch (Exception e) {
            LogX.e(TAG, "" + e.toString(), e);
            responseData = "";
        }
        return responseData;
    }

    @Override
    protected String getServerUrl() {
        return ServerInterface.TRANS_TO_EMAIL;
    }

    @Override
    protected List<NameValuePair> setParameters() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        String user = msg.getUser();
        String nick = msg.getContact();

        String mailbox = currentUserMailBox();

        // Each attachment value is wrapped as a one-element JSON array. JSONObject.quote escapes
        // it, and String.valueOf turns a null into the text "null".
        String fileIDs = "[" + JSONObject.quote(String.valueOf(msg.getAttachmentRemoteFileId())) + "]";
        String fileName = "[" + JSONObject.quote(String.valueOf(msg.getAttachmentFileName())) + "]";

        Context context = SnApp.getAppContext();
        OperationUser ou = OperationUser.getOperationUserInstance(context);
        String uid = "sn" + ou.getCurrentLoginName();
        String mailInfo = "{\"fromAddress\":" + JSONObject.quote(String.valueOf(user))
            + ",\"nickname\":" + JSONObject.quote(String.valueOf(nick))
            + ",\"toAddress\":" + JSONObject.quote(String.valueOf(mailbox))
            + ",\"attachFilesInfo\":" + fileIDs
            + ",\"attachFileNames\":" + fileName
            + ",\"uid\":" + JSONObject.quote(uid) + "}";
        params.add(new BasicNameValuePair("mailInfo", mailInfo));
        LogX.d(TAG, "mailInfo:" + mailInfo);

        return params;
    }

    /**
     * Returns the server code, or -1 when the reply is null or can't be parsed. For example, the
     * empty string that getResponseData returns on failure fails JSON parsing and yields -1.
     */
    public int transToEmail(String responseData) {
        int ret = -1;
        try {
            if (responseData == null) {
                LogX.w(TAG, "transToEmail fail, responseData==null");
            } else {
                ret = parseResult(responseData);
                if (LogX.isLoggable()) {
                    LogX.d(TAG, "transToEmail:" + ret);
                }
            }
        } catch (Exception e) {
            LogX.e(TAG, e.toString());
        }
        return ret;
    }
}
