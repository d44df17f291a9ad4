/*
 * Deletes a group shared file on the server, identified by its file id, and reports success.
 * deleteComment sends the request to DELETE_GROUP_SHARE_FILE with the single fileid field from
 * setParameters. parseResult then turns the JSON code into a boolean.
 */
package com.mivaro.snmessenger.http;

import android.os.Bundle;
import android.os.RemoteException;

import com.mivaro.snmessenger.ServerInterface;
import com.mivaro.snmessenger.util.LogX;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 删除群共享文件
 * 
 * 
 */
public class DeleteShareFile extends HttpTemplate {

    private String mFileID;

    public DeleteShareFile(String fileID) {
        mFileID = fileID;
    }

    private boolean parseResult(String result) throws JSONException {
        boolean isSuccess = false;
        JSONObject returnResult = new JSONObject(result);
        // getInt throws JSONException when code is missing or not numeric, and deleteComment
        // catches this and returns false.
        int code = returnResult.getInt("code");
        if (0 != code) {
            Bundle data = new Bundle();
            data.putInt("msg", code);
        }
        // Success means exactly code 0. Any other code returns false.
        if (0 == code) {
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * Success rests on the body alone: the HTTP status is not read, and any non-null body goes to
     * parseResult. A body that is not JSON ends as a caught JSONException and false. Exceptions
     * outside the caught types, such as other runtime exceptions, reach the caller.
     */
    public boolean deleteComment() {
        boolean isSuccess = false;
        String strResult = null;

        try {
            strResult = getResponse(getServerUrl());
            if (strResult != null) {
                isSuccess = parseResult(strResult);
            }
        } catch (RemoteException remoteException) {
            LogX.e(TAG, "" + remoteException.toString(), remoteException);

        } catch (NullPointerException nullPointException) {

            LogX.e(TAG, "" + nullPointException.toString(), nullPointException);

        } catch (ClientProtocolException e) {
            LogX.e(TAG, "" + e.toString(), e);

        } catch (IOException e) {
            LogX.e(TAG, "" + e.toString(), e);

        } catch (JSONException e) {
            LogX.e(TAG, "" + e.toString(), e);
        }

        return isSuccess;
    }

    @Override
    protected String getServerUrl() {
        return ServerInterface.DELETE_GROUP_SHARE_FILE;
    }

    @Override
    protected List<NameValuePair> setParameters() {
        List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        postParameters.add(new BasicNameValuePair("fileid", mFileID));
        return postParameters;
    }

}
