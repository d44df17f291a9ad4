/*
 * Pushes the user's edited vCard fields to the server over HTTP and reports whether the server
 * answered with code 0. The constructor keeps the JID and EmployeeData. setParameters turns every
 * non-null field into a form pair and also collects the same fields into one JSON object sent as
 * "detailinfos". getResult requests the HTTP_ADDR_UPDATE1 endpoint and turns any exception into
 * false.
 */
package com.mivaro.snmessenger.http;

import android.text.TextUtils;

import com.mivaro.snmessenger.ServerInterface;
import com.mivaro.snmessenger.obj.EmployeeData;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.util.JsonUtil;
import com.mivaro.snmessenger.util.LogX;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * User updates the personal information and sends it to the server by HTTP interface
 */
public class UpdateVCard extends HttpTemplate {

    private static final String TAG = "UpdateVCard";

    private String mJID;

    /**
     * Builds one "key":"value" JSON pair by hand. Backslashes are escaped before quotes so that
     * the backslashes added for quotes are not doubled; for example, the value a"b becomes a\"b.
     * Only values also escape newlines, and a null key or value throws NullPointerException.
     */
    private static StringBuilder jsonMakeKV(String key, String value) {

        StringBuilder sb = new StringBuilder();

        sb.append("\"");
        sb.append(key.replace("\\", "\\\\").replace("\"", "\\\""));
        sb.append("\":\"");
        sb.append(value.replace("\\", "\\\\").replace("\n", "\\n").replace(
            "\"", "\\\""));
        sb.append("\"");

        return sb;
    }

    /**
     * For example, "sn12345678" yields "12345678", while a null JID or a node of any other shape
     * yields null.
     */
    public static String parseCardID(String jid) {
        // the card ID is a node of the form "sn" followed by 8 characters
        String cardID = null;
        if (null != jid) {
            String node = MessageData.parseJidNode(jid);
            if ((10 == node.length()) && node.startsWith("sn")) {
                cardID = node.substring(2, 10);
            }
        }
        return cardID;
    }

    private EmployeeData mData;

    /**
     * Returns true only when JsonUtil.getInt reads 0 from "code". A parse failure is only logged.
     */
    private boolean parseResult(String jsonResult) {

        JSONObject ret = null;
        try {
            ret = new JSONObject(jsonResult);
        } catch (JSONException e) {
            LogX.d(TAG, "error parse Json--");

        }
        int result = JsonUtil.getInt(ret, "code");

        if (0 != result) {
            LogX.d(TAG, "error ,return code is not 0--");
            return false;
        }
        return true;
    }

    /**
     * Splits at the first space into region and locality, so "North East Side" gives ["North",
     * "East Side"]. An empty address or one without a space gives an empty array.
     */
    private static String[] splitAddress(String address) {
        if (TextUtils.isEmpty(address) || (address.indexOf(' ') < 0)) {
            return new String[0];
        }
        try {
            int pos = address.indexOf(' ');
            String a0 = address.substring(0, pos);
            String a1 = address.substring(pos + 1);
            return new String[] { a0, a1 };
        } catch (Exception ex) {
            return new String[0];
        }
    }

    public UpdateVCard(String jid, EmployeeData data) {
        mJID = jid;
        mData = data;
    }

    /**
     * Set the current personal data to the server by interface
     * @return true:suc.false:fail.
     */
    public boolean getResult() {
        boolean result = false;
        try {
            String jsonResult = getResponse(getServerUrl());
            result = parseResult(jsonResult);
        } catch (Exception e) {
            LogX.e(TAG, "" + e.toString(), e);
        }

        return result;
    }

    @Override
    protected String getServerUrl() {
        return ServerInterface.HTTP_ADDR_UPDATE1;
    }

    @Override
    protected List<NameValuePair> setParameters() {
        List<NameValuePair> list = new ArrayList<NameValuePair>();

        StringBuilder sb = new StringBuilder();

        // The JID always goes first, so each later pair is prefixed with a comma. mJID must be
        // non-null, or jsonMakeKV throws.
        sb.append("{");
        sb.append(jsonMakeKV("jabberid", mJID));
        list.add(new BasicNameValuePair("jabberid", mJID));

        String cardID = parseCardID(mJID);

        // Each optional field is added to both the JSON text and the form list, and is left out of
        // both when its getter returns null.
        if (!TextUtils.isEmpty(cardID)) {
            sb.append(",").append(jsonMakeKV("username", cardID));
            list.add(new BasicNameValuePair("username", cardID));
        }

        if (mData.getSex() != null) {
            sb.append(",").append(jsonMakeKV("sex", mData.getSex()));
            list.add(new BasicNameValuePair("sex", mData.getSex()));
        }

        if (mData.getAddress() != null) {
            String[] adrs = splitAddress(mData.getAddress());

            // Region and locality are sent only as a pair, so an address without a space
            // contributes neither.
            if (2 == adrs.length) {
                sb.append(",").append(jsonMakeKV("region", adrs[0]));
                sb.append(",").append(jsonMakeKV("locality", adrs[1]));
                list.add(new BasicNameValuePair("region", adrs[0]));
                list.add(new BasicNameValuePair("locality", adrs[1]));
            }
        }

        if (mData.getSign() != null) {
            sb.append(",").append(jsonMakeKV("sign", mData.getSign()));
            list.add(new BasicNameValuePair("sign", mData.getSign()));
        }

        if (mData.getPhotoUrl() != null) {
            sb.append(",").append(jsonMakeKV("photoname", mData.getPhotoUrl()));
            list.add(new BasicNameValuePair("photoname", mData.getPhotoUrl()));
        }

        if (mData.getUserMobile() != null) {
            sb.append(",").append(jsonMakeKV("number", mData.getUserMobile()));
            list.add(new BasicNameValuePair("number", mData.getUserMobile()));
        }

        if (mData.getUserWorkPlace() != null) {
            sb.append(",").append(
                jsonMakeKV("worklocation", mData.getUserWorkPlace()));
            list.add(new BasicNameValuePair("worklocation", mData
                .getUserWorkPlace()));
        }

        // The closing brace must come after every optional pair. The assembled object goes out as
        // the last form field, "detailinfos".
        sb.append("}");
        list.add(new BasicNameValuePair("detailinfos", sb.toString()));

        return list;
    }
}
