/*
 * Handles a server push about binding or unbinding a pan account. The IQ types carry no payload,
 * and the Provider does its work during parsing. It takes the text after the query start tag as
 * JSON and reads operate. For a bind or an unbind it sends an intent through the XMPPService given
 * to its constructor, then returns an empty Result. Text that is not JSON returns that same empty
 * Result at once. Any other operate value sends nothing.
 */
package com.mivaro.imengine.packet;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.mivaro.imengine.XMPPService;

import java.io.IOException;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 
 * @function : 泛账户相关数据Provider
 * 
 */
public class PanActivateNotifyIQ extends IQ {
    public static final String ELEMENT = "query";
    public static final String NAMESPACE = "jabber:iq:panbindchanged";

    @Override
    public String getChildElementXML() {
        return null;
    }

    public static class Result extends IQ {

        @Override
        public String getChildElementXML() {
            return null;
        }

    }

    public static class Provider implements IQProvider {
        private final String tag = "PanActivateNotifyIQ.Provider";
        private static final int IS_BIND = 1; // 开通
        private static final int IS_UNBIND = 2; // 解绑

        /**
         * Supplies the package name that limits each broadcast and the context that sends it.
         */
        private final XMPPService mService;

        public Provider(final XMPPService service) {
            mService = service;
        }

        /**
         * Returns -1 when the key is missing or cannot be read as an int. That value falls to the
         * default case in parseIQ, so no broadcast is sent.
         */
        private int getInt(final JSONObject jsonObj, final String key) {
            try {
                if (jsonObj.has(key)) {
                    return jsonObj.getInt(key);
                }
            } catch (Exception e) {
            }
            return -1;
        }

        /**
         * A missing or unreadable key gives an empty string, never null. In a non-empty value,
         * each backslash followed by n becomes a real line break.
         */
        private String getString(final JSONObject jsonObj, final String key) {
            try {
                if (jsonObj.has(key)) {
                    String value = jsonObj.getString(key);
                    if (!TextUtils.isEmpty(value)) {
                        value = value.replace("\\n", "\n");
                    }
                    return value;
                }
            } catch (Exception e) {
            }
            return "";
        }

        private void sendBroadcast(final int operate, final String panAccount, final String token) {
            Log.d(tag, "broadcast pan activate: operate = " + operate);

            final Intent intent = new Intent("com.mivaro.saas.IM.intent.PAN_ACCOUNT_ACTIVATE");
            // Limiting the intent to the service's own package means only receivers in that
            // package get it.
            intent.setPackage(mService.getPackageName());
            // True only when operate is 1; the unbind path sends false.
            intent.putExtra("ext.IS_BIND", IS_BIND == operate);
            // Extras are added only when non-null. The unbind broadcast therefore carries neither
            // account nor token. The bind broadcast always carries both, because getString never
            // returns null, though either may be empty.
            if (panAccount != null) {
                intent.putExtra("ext.account", panAccount);
            }
            if (token != null) {
                intent.putExtra("ext.token", token);
            }
            mService.sendBroadcast(intent);
        }

        @Override
        public IQ parseIQ(final XmlPullParser parser) throws IOException, XmlPullParserException {
            boolean done = false;
            final PanActivateNotifyIQ.Result result = new PanActivateNotifyIQ.Result();
            while (!done) {
                // Moves one event past the query start tag; the text found there is the whole
                // payload.
                parser.next();
                final String temp = parser.getText();
                Log.i(tag, "" + temp);
                // 这里约定 : 当存放不为json数据格式时,无法处理
                JSONObject jsonObj = null;
                try {
                    jsonObj = new JSONObject(temp);
                } catch (JSONException e) {
                    return result;
                }
                final int operate = getInt(jsonObj, "operate");
                // Example: {"operate":1,"panaccount":"a","token":"t"} sends a broadcast with
                // IS_BIND true, account a and token t, while {"operate":2} sends IS_BIND false
                // with no other extras.
                switch (operate) {
                    case IS_BIND:
                        final String panAccount = getString(jsonObj, "panaccount");
                        final String token = getString(jsonObj, "token");
                        sendBroadcast(operate, panAccount, token);
                        break;
                    case IS_UNBIND:
                        sendBroadcast(operate, null, null);
                        break;

                    default:
                        break;
                }
                // The loop body runs exactly once: done is set after the first event, whatever
                // operate held.
                done = true;
            }
            return result;
        }
    }
}
