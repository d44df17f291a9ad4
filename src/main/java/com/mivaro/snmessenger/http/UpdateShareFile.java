/*
 * Registers an uploaded file with a group's shared-file list over HTTP after the upload finishes.
 * The constructor maps its four arguments onto the "filename", "filesize", "groupid" and
 * "filedownid" form fields that setParameters returns. updateComment requests the SHARE_FILE
 * endpoint and reports whether the server replied with code 0.
 */
package com.mivaro.snmessenger.http;

import android.os.Bundle;
import android.os.RemoteException;

import com.mivaro.imengine.util.StringUtils;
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

/***
 * Reports a shared file to its group.
 */
public class UpdateShareFile extends HttpTemplate {
    /**
     * The constructor overwrites these empty defaults.
     */
    private String mName = "";
    private String mSize = "";
    private String mGroupdID = "";
    private String mDownID = "";

    /**
     * nodeVer must be non-null, since contains is called on it. Only a value containing '@' goes
     * through StringUtils.parseName; any other value is used as given.
     */
    public UpdateShareFile(String noded, String originalNode, String nodeVer, String nodeExt) {
        mName = noded;
        mSize = originalNode;
        if (nodeVer.contains("@")) {
            mGroupdID = StringUtils.parseName(nodeVer);
        } else {
            mGroupdID = nodeVer;
        }
        mDownID = nodeExt;

    }

    /**
     * True only for code 0. A reply without an integer "code" throws JSONException, which
     * updateComment catches.
     */
    private boolean parseResult(String jsonResult) throws JSONException {
        JSONObject ret = new JSONObject(jsonResult);
        int result = ret.getInt("code");
        if (result != 0) {
            Bundle bundle = new Bundle();
            bundle.putInt("msg", result);
        }
        return (0 == result) ? true : false;
    }

    @Override
    protected String getServerUrl() {
        return ServerInterface.SHARE_FILE;
    }

    @Override
    protected List<NameValuePair> setParameters() {

        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("filedownid", mDownID));
        list.add(new BasicNameValuePair("filename", mName));
        list.add(new BasicNameValuePair("groupid", mGroupdID));
        list.add(new BasicNameValuePair("filesize", mSize));

        return list;
    }

    /**
     * Set share data after successfully upload file.
     * @return true:suc. false:fail.
     */
    public boolean updateComment() {
        boolean result = false;
        // A null reply or any of the caught exceptions is logged and leaves the result false, so
        // callers can't tell a network failure from a server refusal.
        try {
            String jsonResult = getResponse(getServerUrl());
            if (jsonResult != null) {
                result = parseResult(jsonResult);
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
}
