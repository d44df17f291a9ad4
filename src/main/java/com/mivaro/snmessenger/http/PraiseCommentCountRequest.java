/*
 * Asks the server for the praise and comment counts of a batch of statuses and turns the reply
 * into SavePraiseCommentCountDataStructure entries. The constructor fixes the user id and the
 * status ids, and setParameters sends them as form pairs to the URL from getServerUrl.
 * requestPraiseCommentCount fetches the reply through the inherited getResponse, and parseResult
 * maps the "statuses" array one entry at a time through parseStatuses. Callers get a
 * PraiseCommentCountRequestResult holding the server code and the list. They get null when there
 * is no reply or when one of the caught exceptions is thrown.
 */
package com.mivaro.snmessenger.http;

import android.os.RemoteException;

import com.mivaro.snmessenger.ServerInterface;
import com.mivaro.snmessenger.friendcircle.ui.stateshow.SavePraiseCommentCountDataStructure;
import com.mivaro.snmessenger.util.JsonUtil;
import com.mivaro.snmessenger.util.LogX;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PraiseCommentCountRequest extends HttpTemplate {

    private final String mUid;
    private final List<String> mStatusIds;
    private final String tag = "PraiseCommentCountRequest";

    public PraiseCommentCountRequest(List<String> ids, String uid) {
        mStatusIds = ids;
        mUid = uid;
    }

    // Joins the ids as "[id1,id2,...]"
    private String convertFormat(List<String> list) {
        // Needs at least one id: with an empty list len - 1 is -1 and list.get(-1) throws. For ids
        // "7" and "9" the loop appends "7," and the last step appends "9]", giving "[7,9]". A
        // single id "7" skips the loop and gives "[7]".
        StringBuffer sb = new StringBuffer();
        int len = list.size();
        sb.append("[");
        for (int i = 0; i < len - 1; i++) {
            sb.append(list.get(i)).append(",");
        }
        sb.append(list.get(len - 1) + "]");
        return sb.toString();
    }

    private PraiseCommentCountRequest.PraiseCommentCountRequestResult parseResult(String response) throws JSONException {
        JSONObject obj = new JSONObject(response);
        // A missing "code" makes getInt throw JSONException, which requestPraiseCommentCount
        // catches and turns into a null result.
        int code = obj.getInt("code");

        // The list stays null for any non-zero code, so callers must check getResultCode before
        // using getList.
        List<SavePraiseCommentCountDataStructure> resultList = null;
        if (code == 0) {
            resultList = new ArrayList<SavePraiseCommentCountDataStructure>();
            JSONObject jsonObj = obj.getJSONObject("data");
            // For a zero code, a missing "statuses" key leaves an empty, non-null list.
            if(jsonObj.has("statuses")){
                JSONArray array = jsonObj.getJSONArray("statuses");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject seen = (JSONObject) array.get(i);
                    SavePraiseCommentCountDataStructure pccds = parseStatuses(seen);
                    resultList.add(pccds);
                }
            }
        }

        PraiseCommentCountRequest.PraiseCommentCountRequestResult result = new PraiseCommentCountRequest.PraiseCommentCountRequestResult(this,
                resultList);
        // The code is stored whether the request succeeded or failed, so callers can always read
        // it from a non-null result.
        result.setResultCode(code);
        return result;
    }

    @Override
    protected String getServerUrl() {
        return ServerInterface.UPDATE_COMMENT_COUNT;
    }

    protected SavePraiseCommentCountDataStructure parseStatuses(JSONObject obj) {
        int countComment = JsonUtil.getInt(obj, "countComment");
        int countPraise = JsonUtil.getInt(obj, "countPraise");
        String id = JsonUtil.getStringFormatted2(obj, "id");
        int praiseFlag = 0;
        // praiseFlag is read only when the status has at least one praise. With countPraise 0 it
        // stays 0, whatever the reply holds.
        if(countPraise > 0)
            praiseFlag = JsonUtil.getInt(obj, "praiseFlag");
        return new SavePraiseCommentCountDataStructure(id,countPraise, countComment,praiseFlag);
    }

    public PraiseCommentCountRequest.PraiseCommentCountRequestResult requestPraiseCommentCount() {
        PraiseCommentCountRequest.PraiseCommentCountRequestResult result = null;
        try {
            String response = getResponse(getServerUrl());
            // A null reply skips parsing, and the method returns null.
            if (response != null) {
                result = parseResult(response);
            }
        } catch (RemoteException e) {
            LogX.e(tag, "" + e.toString(), e);
        } catch (NullPointerException e) {
            LogX.e(tag, "" + e.toString(), e);
        } catch (ClientProtocolException e) {
            LogX.e(tag, "" + e.toString(), e);
        } catch (IOException e) {
            LogX.e(tag, "" + e.toString(), e);
        } catch (JSONException e) {
            LogX.e(tag, "" + e.toString(), e);
        }
        return result;
    }

    @Override
    protected List<NameValuePair> setParameters() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uid", mUid));
        // All ids go as one bracketed string built by convertFormat, so mStatusIds must hold at
        // least one id.
        params.add(new BasicNameValuePair("statusIds", convertFormat(mStatusIds)));
        LogX.d("MESSAGE", params.toString());
        return params;
    }

    public static class PraiseCommentCountRequestResult {

        /**
         * Null when the server code was non-zero; otherwise it holds the parsed entries in reply
         * order.
         */
        private final List<SavePraiseCommentCountDataStructure> mList;
        private int mResultCode;

        final PraiseCommentCountRequest request;

        public PraiseCommentCountRequestResult(PraiseCommentCountRequest request,
                List<SavePraiseCommentCountDataStructure> list) {
            this.request = request;
            mList = list;
        }

        public List<SavePraiseCommentCountDataStructure> getList() {
            return mList;
        }

        public int getResultCode() {
            return mResultCode;
        }

        public void setResultCode(int code) {
            mResultCode = code;
        }

    }
}
