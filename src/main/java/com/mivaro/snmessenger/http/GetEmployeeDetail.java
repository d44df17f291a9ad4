/*
 * Looks up several employees in one request and turns each returned user object into an
 * EmployeeData. The constructor joins the jid nodes into one underscore-separated usernames value,
 * setParameters adds a fixed list of wanted properties, and getResponseData fetches from the
 * address-book endpoint, parses only on HTTP status 200 and returns null on any failure. parseItem
 * maps the JSON keys to setters and applies the leader and special-account rules.
 */
package com.mivaro.snmessenger.http;

import android.os.RemoteException;
import android.text.TextUtils;

import com.mivaro.imengine.util.StringUtils;
import com.mivaro.snmessenger.ServerInterface;
import com.mivaro.snmessenger.contacts.SpecialContacts;
import com.mivaro.snmessenger.obj.EmployeeData;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.util.JsonUtil;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.StaticPhotos;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取多个用户的详细信息
 */
public class GetEmployeeDetail extends HttpTemplate {

    private static final String TAG = GetEmployeeDetail.class.getSimpleName();
    private String mJIDs;

    /**
     * Joins each jid's parseJidNode result with '_', so two jids give "nodeA_nodeB"; a null or
     * empty list leaves usernames as an empty string.
     */
    public GetEmployeeDetail(List<String> jids) {
        StringBuffer sbBuf = new StringBuffer();
        if (jids != null && !jids.isEmpty()) {
            for (String jid : jids) {
                if (sbBuf.length() > 0) {
                    sbBuf.append('_');
                }
                sbBuf.append(MessageData.parseJidNode(jid));
            }
        }
        mJIDs = sbBuf.toString();
        LogX.d(TAG, "request-->jid " + mJIDs);
    }

    /**
     * Joins region and locality with one space and treats null as empty: "R" and "L" give "R L",
     * and two nulls give a single space.
     */
    private static String makeAddress(String addr1str, String addr2str) {

        String addr1 = addr1str;
        String addr2 = addr2str;

        if (null == addr1) {
            addr1 = "";
        }

        if (null == addr2) {
            addr2 = "";
        }

        StringBuilder sb = new StringBuilder();
        sb.append(addr1);
        sb.append(" ");
        sb.append(addr2);

        return sb.toString();
    }

    /**
     * 解析单个员工的详细信息
     *
     * @param jo
     * @return
     */
    private EmployeeData parseItem(JSONObject jo) {

        EmployeeData data = new EmployeeData();

        data.setCardID(JsonUtil.getStringFormatted1(jo, "id"));
        data.setRealName(JsonUtil.getStringFormatted1(jo, "name"));
        data.setDepartment(JsonUtil.getStringFormatted1(jo, "dept"));
        data.setDuty(JsonUtil.getStringFormatted1(jo, "duty"));

        data.setMobile1(JsonUtil.getStringFormatted1(jo, "mobile"));
        data.setExtension(JsonUtil.getStringFormatted1(jo, "extension"));
        data.setEmail(JsonUtil.getStringFormatted1(jo, "employemail"));

        data.setJid(JsonUtil.getStringFormatted1(jo, "jabberid"));

        // The nick name and user name are copied from the real name and card id read above, so
        // these lines must stay after those setters.
        data.setNickName(data.getRealName());
        data.setUserName(data.getCardID());

        data.setSex(JsonUtil.getStringFormatted1(jo, "sex"));
        data.setAddress(makeAddress(JsonUtil.getStringFormatted1(jo, "region"),
                JsonUtil.getStringFormatted1(jo, "locality")));
        data.setSign(JsonUtil.getStringFormatted1(jo, "sign"));
        data.setPhotoUrl(JsonUtil.getStringFormatted1(jo, "photoname"));
        // The system-avatar flag is derived from the photo URL, so it must follow setPhotoUrl.
        data.setSysPhoto(StaticPhotos.isSystemAvatar(data.getPhotoUrl()));
        data.setVersion(JsonUtil.getLong(jo, "updatetime"));
        // 员工类型为1
        data.setAccountType(1);
        // Only an isemployee value of 0 maps to status 0; any other value gives 1.
        data.setEmployeeStatus(JsonUtil.getInt(jo, "isemployee") == 0 ? 0
                : 1);

        data.setUserMobile(JsonUtil.getStringFormatted1(jo, "number"));
        data.setUserWorkPlace(JsonUtil.getStringFormatted1(jo, "worklocation"));
        data.setLeaderCardId(JsonUtil.getStringFormatted1(jo, "leaderid"));
        data.setLeaderJid(JsonUtil.getStringFormatted1(jo, "leaderjid"));
        data.setLeaderName(JsonUtil.getStringFormatted1(jo, "leadername"));
        data.setAdministrator(JsonUtil.getInt(jo, "isadmin"));
        // A literal "null" leader jid, or a leader equal to the employee, clears both the leader
        // jid and the leader name.
        if (TextUtils.equals(data.getLeaderJid(), "null")
                || TextUtils.equals(data.getLeaderJid(), data.getJid())) {
            data.setLeaderJid("");
            data.setLeaderName("");
        }

        // Bean账号显示为特殊账号名称，不显示昵称
        if (TextUtils.equals(StringUtils.parseName(data.getJid()),
                SpecialContacts.BEAN_JID_NODE)) {
            data.setRealName(SpecialContacts.BEAN_ACCOUNT_NAME);
            data.setNickName("");
        }
        return data;
    }

    /**
     * Returns null unless code is 0; with code 0 the userlist key must exist or getJSONArray
     * throws. Parsed users go into a Vector in response order.
     */
    private List<EmployeeData> parseResponse(String response)
            throws JSONException {
        List<EmployeeData> dataList = null;
        JSONObject jbRoot = new JSONObject(response);
        int code = JsonUtil.getInt(jbRoot, "code");
        if (code == 0) { // success
            JSONArray usr_arr = jbRoot.getJSONArray("userlist");
            if (usr_arr != null) {
                dataList = new Vector<EmployeeData>();
                int len = usr_arr.length();
                for (int i = 0; i < len; i++) {
                    JSONObject itemObj = usr_arr.getJSONObject(i);
                    if (itemObj != null) {
                        dataList.add(parseItem(itemObj));
                    }
                }
            }
        }
        return dataList;
    }

    public List<EmployeeData> getResponseData() {

        List<EmployeeData> dataList = null;

        try {
            String responseData = getResponse(getServerUrl());
            // The body is parsed only on HTTP 200; any other status returns null without reading
            // it.
            if (getStatusCode() == 200) {
                LogX.d(TAG, "responseData--> " + responseData);
                dataList = parseResponse(responseData);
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
        return dataList;
    }

    @Override
    protected String getServerUrl() {
        LogX.d(TAG, "request--> " + ServerInterface.HTTP_ADDR_LOAD_ALL);
        return ServerInterface.HTTP_ADDR_LOAD_ALL;
    }

    @Override
    protected List<NameValuePair> setParameters() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("usernames", mJIDs));

        // Builds one '_'-separated property list, the same separator used for usernames, naming
        // the user fields the server should return.
        String propnames_str = new StringBuilder()
                .append("sex").append("_").append("region").append("_")
                .append("locality").append("_").append("sign").append("_")
                .append("photoname").append("_").append("updatetime")
                .append("_").append("id").append("_").append("employemail")
                .append("_").append("extension").append("_").append("duty")
                .append("_").append("name").append("_").append("dept")
                .append("_")
                .append("mobile").append("_").append("leaderid").append("_")
                .append("leadername").append("_").append("worklocation")
                .append("_").append("number").append("_").append("jabberid")
                .toString();

        params.add(new BasicNameValuePair("propnames", propnames_str));

        // searchemploy is always sent with the value "1".
        params.add(new BasicNameValuePair("searchemploy", "1"));

        return params;
    }
}
