/*
 * Asks the server how many notices the current user has. The user JID is captured once in the
 * constructor, so an instance keeps asking for that user. setParameters sends the JID's name part
 * as uid, and getNotification sends the request and parses the count.
 */
package com.mivaro.snmessenger.http;

import android.os.RemoteException;
import android.widget.Toast;

import com.mivaro.imengine.util.StringUtils;
import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.ServerInterface;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.UserUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationCountsRequest extends HttpTemplate {
    private final String mCurrentUserJid;

    public NotificationCountsRequest() {
        super();

        mCurrentUserJid = UserUtils.currentUserJID();

    }

    @Override
    protected String getServerUrl() {
        return ServerInterface.GET_NOTICE_COUNT;
    }

    @Override
    protected List<NameValuePair> setParameters() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uid", StringUtils.parseName(mCurrentUserJid)));
        return params;
    }

    /**
     * Code 0 gives countNotice, or 0 when that field is absent. FUNCION_PERMISSION_DENIED shows a
     * toast and gives 0, as does any other code. A missing code field throws JSONException.
     */
    private int parseResult(String data) throws JSONException {
        int countNotice = 0;

        JSONObject json = new JSONObject(data);

        int code = json.getInt("code");
        switch (code) {
            case 0:
                if (json.has("countNotice")) {
                    countNotice = json.getInt("countNotice");
                }
                break;
            case FUNCION_PERMISSION_DENIED:
                Toast.makeText(SnApp.getAppContext(), R.string.funcion_permission_denied,
                        Toast.LENGTH_SHORT).show();
                break;
        }

        return countNotice;
    }

    public int getNotification() {
        int count = 0;

        try {
            String response = getResponse(getServerUrl());

            // Any non-null body is parsed whatever the status. A failure anywhere returns 0, the
            // same value as having no notices.
            if (response != null) {
                count = parseResult(response);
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

        return count;
    }
}
