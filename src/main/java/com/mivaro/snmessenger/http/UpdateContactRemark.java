/*
 * Sends a new remark (nickname) for a roster contact to the server over HTTP and reports whether
 * the server accepted it. updateRemark stores the contact's JID node and the new remark in fields,
 * and setParameters reads them as "rosteruid" and "nickname" for the MODIFY_DES endpoint.
 */
package com.mivaro.snmessenger.http;

import android.os.RemoteException;

import com.mivaro.snmessenger.ServerInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * User modifies the remark for the contact.
 */
public class UpdateContactRemark extends HttpTemplate {
    private String mFrdJid;

    private String mFrdNewRemark;

    /**
     * Succeeds only when "code" is 0. A missing or non-integer code throws JSONException.
     */
    private boolean parseResult(String jsonResult) throws JSONException {
        JSONObject ret = new JSONObject(jsonResult);
        if (0 == ret.getInt("code")) {
            return true;
        }
        return false;
    }

    @Override
    protected String getServerUrl() {
        return ServerInterface.MODIFY_DES;
    }

    @Override
    protected List<NameValuePair> setParameters() {
        List<NameValuePair> list = new ArrayList<NameValuePair>();

        list.add(new BasicNameValuePair("rosteruid", mFrdJid));
        list.add(new BasicNameValuePair("nickname", mFrdNewRemark));

        return list;
    }

    /**
     * change remark for the contact, call HTTP to change it.
     * @param frdJid jid.
     * @param frdNewNickName new nickname.
     * @return true: suc. false: fail.
     */
    public boolean updateRemark(String frdJid, String frdNewNickName) {
        boolean result = false;
        // Smack's parseName keeps the part before '@', so "sn12345678@host/res" becomes
        // "sn12345678". Both fields are set before the request because setParameters reads them.
        mFrdJid = StringUtils.parseName(frdJid);
        mFrdNewRemark = frdNewNickName;
        // Every listed failure, as well as a null reply, leaves the result false.
        try {
            String jsonResult = getResponse(getServerUrl());
            if (jsonResult != null) {
                result = parseResult(jsonResult);
            }
        } catch (RemoteException e) {

        } catch (NullPointerException e) {

        } catch (ClientProtocolException e) {

        } catch (IOException e) {

        } catch (JSONException e) {

        }
        return result;
    }
}
