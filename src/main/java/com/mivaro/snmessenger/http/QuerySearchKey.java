/*
 * Runs a contact search on the server and returns the matches as ContactsEntity objects sorted by
 * index letter. The constructors set the query, page number, page size, tag and detail flag, which
 * setParameters sends to INNER_QUERY. getContactList fetches the reply through the inherited
 * getResponse, parseResult builds one entity per "employee" entry through parseContact, and
 * ComparatorUser orders them. Each failure returns null and also posts a message to the
 * GetCommentListHandler: what 2 for no reply, what 0 for a caught exception, and a copy of
 * mErrorMessage with msg "error" for a non-zero server code.
 */
package com.mivaro.snmessenger.http;

import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.mivaro.snmessenger.ServerInterface;
import com.mivaro.snmessenger.contactslettersearch.ContactsEntity;
import com.mivaro.snmessenger.database.operation.OperationFriends;
import com.mivaro.snmessenger.friendcircle.request.GetCommentListHandler;
import com.mivaro.snmessenger.tools.HanziToPinyinTool;
import com.mivaro.snmessenger.util.JsonUtil;
import com.mivaro.snmessenger.util.LogX;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import java.util.Comparator;

public class QuerySearchKey extends HttpTemplate {
    private String mSearchName = null;
    private String mSearchTag = "";
    /**
     * These defaults survive only where a constructor does not overwrite them. The two-argument
     * constructor keeps page "1", size "200" and tag "".
     */
    private String mIndex = "1";
    private String mMax = "200";

    private boolean mUseDetail = false;

    public QuerySearchKey(String searchName) {
        // The single-argument form asks for page 1 with 8 results, no tag and detailed output.
        this(searchName, "1", "8", "", true);
    }

    public QuerySearchKey(String searchName, String index, String max,
            String searchTag, boolean detail) {
        // The chained constructor runs the field initialisers first, so the values assigned below
        // replace those defaults.
        this(searchName, detail);
        mIndex = index;
        mMax = max;
        mSearchTag = searchTag;
    }

    public QuerySearchKey(String searchName, boolean detail) {
        mSearchName = searchName;
        mUseDetail = detail;
    }

    private ContactsEntity parseContact(JSONObject statuses) {
        String name = JsonUtil.getStringFormatted2(statuses, "name");
        String jid = JsonUtil.getStringFormatted2(statuses, "jid");
        String duty = JsonUtil.getStringFormatted2(statuses, "duty");
        String dept = JsonUtil.getStringFormatted2(statuses, "dept");
        // "|" is the fallback key for an empty name, and the check below turns it into the letter
        // "#".
        String pinyin = "|";
        if (!TextUtils.isEmpty(name)) {
            pinyin = OperationFriends.sortKeyAddSpecialChar(HanziToPinyinTool
                    .getPinyinFromHanzi(name));
        }
        char letter = '#';
        // The letter is the first character of the pinyin key, unless the key is empty or starts
        // with "|". For example, an empty name keeps the pinyin "|" and gets the letter "#".
        if (!TextUtils.isEmpty(pinyin) && (pinyin.charAt(0) != '|')) {
            letter = pinyin.charAt(0);
        }
        return new ContactsEntity(String.valueOf(letter), name, jid, duty, dept);
    }

    private List<ContactsEntity> parseResult(String response)
            throws JSONException {
        List<ContactsEntity> resultList = new ArrayList<ContactsEntity>();
        JSONObject obj = new JSONObject(response);
        // "detail" is read before the code is checked, so it must be present even in error
        // replies. Without it, JSONException reaches getContactList's catch, which sends what 0.
        JSONObject detailObj = obj.getJSONObject("detail");
        int code = obj.getInt("code");
        if (code == 0) {
            JSONArray statuses = detailObj.getJSONArray("employee");
            for (int i = 0; i < statuses.length(); i++) {
                ContactsEntity contact = parseContact((JSONObject) statuses
                        .get(i));
                resultList.add(contact);
            }
            // Collections.sort is stable, so contacts with the same letter keep their reply order.
            Collections.sort(resultList, new QuerySearchKey.ComparatorUser(this));
            return resultList;
        } else {
            Bundle data = new Bundle();
            data.putString("msg", "error");
            // The bundle is set on the reusable mErrorMessage. Its what stays 0, so the receiver
            // tells it apart from the exception message only by the "msg" entry.
            mErrorMessage.setData(data);
            return null;
        }
    }

    public List<ContactsEntity> getContactList() {
        List<ContactsEntity> contactList = null;
        try {
            String response = getResponse(getServerUrl());
            if (response == null) {
                mHandler.sendEmptyMessage(2);
            } else {
                contactList = parseResult(response);
                if (contactList == null) {
                    // Message.obtain sends a copy of the message, so the same mErrorMessage can be
                    // sent again on a later call.
                    mHandler.sendMessage(Message.obtain(mErrorMessage));
                }
            }
        } catch (RemoteException e) {
            LogX.e(TAG, "" + e.toString(), e);
            mHandler.sendEmptyMessage(0);
        } catch (NullPointerException e) {
            LogX.e(TAG, "" + e.toString(), e);
            mHandler.sendEmptyMessage(0);
        } catch (ClientProtocolException e) {
            LogX.e(TAG, "" + e.toString(), e);
            mHandler.sendEmptyMessage(0);
        } catch (IOException e) {
            LogX.e(TAG, "" + e.toString(), e);
            mHandler.sendEmptyMessage(0);
        } catch (JSONException e) {
            LogX.e(TAG, "" + e.toString(), e);
            mHandler.sendEmptyMessage(0);
        }
        return contactList;
    }

    @Override
    protected String getServerUrl() {
        return ServerInterface.INNER_QUERY;
    }

    @Override
    protected List<NameValuePair> setParameters() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("query", mSearchName));
        params.add(new BasicNameValuePair("pageNum", mIndex));
        params.add(new BasicNameValuePair("pageSize", mMax));
        params.add(new BasicNameValuePair("tag", mSearchTag));
        // The detail flag travels as "1" or "0".
        params.add(new BasicNameValuePair("detailed", mUseDetail ? "1" : "0"));
        return params;
    }

    /**
     * These fields are declared last, but field initialisers run before any constructor body, so
     * both objects exist before getContactList can use them.
     */
    private final GetCommentListHandler mHandler = new GetCommentListHandler();
    private final Message mErrorMessage = new Message();

    public static class ComparatorUser implements Comparator<ContactsEntity> {

        final QuerySearchKey searchKey;

        public ComparatorUser(QuerySearchKey key) {
            searchKey = key;
        }

        // Contacts without a letter ("#") are compared as "_" so they sort after the uppercase letters
        public int compare(ContactsEntity left, ContactsEntity right) {
            String lLetter = left.getLetter();
            String rLetter = right.getLetter();
            if (lLetter.equals("#")) {
                lLetter = "_";
            }
            if (rLetter.equals("#")) {
                rLetter = "_";
            }
            return lLetter.compareTo(rLetter);
        }

    }
}
