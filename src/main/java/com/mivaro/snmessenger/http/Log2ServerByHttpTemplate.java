/*
 * Tells the server that a file was uploaded for an object, sending the object id, the bare file
 * name and client type 2, and reports success as a boolean. The constructor trims the path, while
 * getServerUrl and setParameters supply the request. getResponseData sends it and checks both the
 * HTTP status and the JSON code.
 */
package com.mivaro.snmessenger.http;

import android.os.RemoteException;

import com.mivaro.snmessenger.ServerInterface;
import com.mivaro.snmessenger.util.JsonUtil;
import com.mivaro.snmessenger.util.LogX;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Log2ServerByHttpTemplate extends HttpTemplate {
    private static final String TAG = Log2ServerByHttpTemplate.class.getSimpleName();
    private String mFileName;
    private String mObjectID;

    public Log2ServerByHttpTemplate(String objectID, String fileName) {

        mFileName = fileName;
        // Only the part after the last slash is kept: /sdcard/log/a.txt becomes a.txt, a name
        // without a slash is kept as is, and a trailing slash leaves an empty name. fileName must
        // not be null.
        int fileSeparator = mFileName.lastIndexOf('/');
        if (fileSeparator >= 0) {
            int startOffset = fileSeparator + 1;
            mFileName = fileName.substring(startOffset);
        }
        mObjectID = objectID;

    }

    @Override
    protected String getServerUrl() {
        return ServerInterface.REGULAR_UPLOAD;

    }

    @Override
    protected List<NameValuePair> setParameters() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("objectId", mObjectID));
        params.add(new BasicNameValuePair("fileName", mFileName));
        params.add(new BasicNameValuePair("clientType", "2"));
        return params;
    }

    /**
     * A parse failure is logged, not thrown.
     */
    private boolean parseResponse(String result) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(result);
        } catch (JSONException e) {
            LogX.w(TAG, "Error parse json--");
        }

        // parse the return code
        int code = JsonUtil.getInt(jsonObject, "code");
        // Only code 0 counts as success.
        if (code != 0) {
            LogX.w(TAG, "Error return code is not 0 --");
            return false;
        }
        return true;
    }

    public boolean getResponseData() {
        boolean ret = false;

        try {
            String url = getServerUrl();
            String response = getResponse(url);
            // False unless the status is 200 and the code is 0; every exception is logged and also
            // gives false.
            if (getStatusCode() == HttpStatus.SC_OK) {
                ret = parseResponse(response);
            }
        } catch (RemoteException e) {
            LogX.w(TAG, "" + e.toString());
        } catch (NullPointerException e) {
            LogX.w(TAG, "" + e.toString());
        } catch (ClientProtocolException e) {
            LogX.w(TAG, "" + e.toString());
        } catch (Exception e) {
            LogX.w(TAG, "" + e.toString());
        }
        return ret;
    }

}
