/*
 * Sends a praise on a status from one user to another and reports whether the server accepted it.
 * The constructor stores the status id and both users, and setParameters maps them to the
 * statusId, praiseUid, praiseNick, bePraiseUid and bePraiseNick pairs. praise fetches the reply
 * from PRAISE_DYNAMIC through the inherited getResponse, and parseResult fills a PraiseResult from
 * it. A server code of 490 also shows a permission-denied toast.
 */
package com.mivaro.snmessenger.http;

import android.os.RemoteException;

import com.mivaro.imengine.util.StringUtils;
import com.mivaro.saas.snmessenger.R;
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

public class PraiseDynamicState extends HttpTemplate {

    private final String mCommentId;
    private final String mUid;
    private final String mBePraisedUid;
    private final String mNickName;
    private final String mBePraisedNickName;

    public PraiseDynamicState(String id, String uid, String nickName, String bePraisedUid,
            String bePraisedNickName) {
        // Both uids go through StringUtils.parseName before they are sent. The nicknames and the
        // status id are stored as given.
        mUid = StringUtils.parseName(uid);
        mNickName = nickName;
        mCommentId = id;
        mBePraisedUid = StringUtils.parseName(bePraisedUid);
        mBePraisedNickName = bePraisedNickName;
    }

    @Override
    protected String getServerUrl() {
        return ServerInterface.PRAISE_DYNAMIC;
    }

    @Override
    protected List<NameValuePair> setParameters() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("statusId", mCommentId));
        params.add(new BasicNameValuePair("praiseUid", mUid));
        params.add(new BasicNameValuePair("praiseNick", mNickName));
        params.add(new BasicNameValuePair("bePraiseUid", mBePraisedUid));
        params.add(new BasicNameValuePair("bePraiseNick", mBePraisedNickName));
        return params;
    }

    private PraiseDynamicState.PraiseResult parseResult(String response) throws JSONException {
        PraiseDynamicState.PraiseResult result = new PraiseDynamicState.PraiseResult(this);
        JSONObject object = new JSONObject(response);
        int errorCode = object.getInt("code");
        String id = null;
        // "id" is optional. Without it the praise id stays null, even when the praise succeeds.
        if(object.has("id"))
            id = object.getString("id");
        
        // Success means a code of exactly 0. Every other code, 490 included, leaves isSuccess
        // false.
        result.setSuccess(errorCode == 0);
        result.setPraiseId(id);
        // For code 490 the funcion_permission_denied string is shown through toastOnMainLooper.
        // The caller still only sees isSuccess false.
        if(errorCode == 490){
            toastOnMainLooper(R.string.funcion_permission_denied);
        }
        return result;
    }

    public PraiseDynamicState.PraiseResult praise() {
        // Stays null when one of the caught exceptions is thrown, so callers must check for null
        // before reading isSuccess.
        PraiseDynamicState.PraiseResult result = null;
        try {
            String response = getResponse(getServerUrl());
            result = parseResult(response);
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

    /**
     * Plain holder that parseResult fills. Its fields are public and can also be reached through
     * the getters and setters.
     */
    public static class PraiseResult {
        public  String praiseId;
        public  boolean isSuccess;
        final PraiseDynamicState state;

        public PraiseResult(PraiseDynamicState state) {
            this.state = state;
        }
        public String getPraiseId(){
            return praiseId;
        }

        public boolean isSuccess() {
            return isSuccess;
        }

        public void setPraiseId(String praiseId) {
            this.praiseId = praiseId;
        }

        public void setSuccess(boolean isSuccess) {
            this.isSuccess = isSuccess;
        }
    }
}
