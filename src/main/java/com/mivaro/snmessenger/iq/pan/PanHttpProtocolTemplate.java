/*
 * Base for the cloud-disk GET requests. A subclass supplies its endpoint through getServerUrl,
 * builds the query string, and calls getResponse with the matching command name and folder id.
 * getResponse creates a new HTTP client for each call, signs the request through initHeader, and
 * returns the body text whatever the HTTP status. That status is kept in mStatusCode for
 * getStateCode. Subclasses post the PAN_FILE_* values to a Handler as message codes.
 */
package com.mivaro.snmessenger.iq.pan;

import android.os.RemoteException;

import com.mivaro.snmessenger.http.PanAccountConfig;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.MessageUtils;
import com.mivaro.statistics.tools.SNInstrumentation;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public abstract class PanHttpProtocolTemplate {

    /** 服务端返回错误 */
    public static final int PAN_FILE_ERROR = 1001;
    /** 无响应 */
    public static final int PAN_FILE_NO_RESPONSE = 1002;
    /** 服务已断开 */
    public static final int PAN_FILE_DISCONNECTED = 1003;
    /** 请求异常 */
    public static final int PAN_FILE_EXCEPTION = 1004;

    protected final String tag = "PanHttpTemplate";
    /**
     * Overwritten by every getResponse call, so it reflects only the latest request on this
     * instance and is 0 before the first.
     */
    protected int mStatusCode;

    private void printRequestProtocal(String url) {
        LogX.d(tag, "url is: " + url);
    }

    protected abstract String getServerUrl();

    protected void initHeader(HttpGet httpGet, String cmdCode, String httpFolderId) {
        final Map<String, String> headerParams = new HashMap<String, String>();
        headerParams.put("App-Code", "IM");
        headerParams.put("Token", PanAccountConfig.getToken());

        final String appCode = "IM";

        try {
            // The signature input is IM, then cmdCode, folderId, the stored userId and the token,
            // with no separators; cmdCode dumpFile with folder 5 hashes IMdumpFile5 followed by
            // the user id and token.
            final String factor1 = appCode + cmdCode + httpFolderId + PanAccountConfig.getUserId()
                    + PanAccountConfig.getToken();
            final MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(factor1.getBytes());
            final String auth = MessageUtils.encodeHexString(md.digest()).toLowerCase(Locale.US);
            headerParams.put("Auth", auth);
        } catch (Exception e) {
            // A digest failure is only logged, so the request still goes out with App-Code and
            // Token but without an Auth header.
            LogX.e(tag, "", e);
        }

        if (headerParams.isEmpty()) {
            return;
        }

        for (Map.Entry<String, String> entry : headerParams.entrySet()) {
            final String key = entry.getKey();
            final String value = entry.getValue();
            httpGet.setHeader(key, value);
        }
        return;
    }

    protected String getResponse(String url, String cmdCode, String httpFolderId)
            throws RemoteException, ClientProtocolException, IOException {
        HttpParams httpParameters = new BasicHttpParams();
        // Connection attempts give up after 3 s and each read waits at most 30 s; timeouts reach
        // callers as IOException subclasses.
        HttpConnectionParams.setConnectionTimeout(httpParameters, 3000); // 连接超时
        HttpConnectionParams.setSoTimeout(httpParameters, 30000); // 读取超时
        DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters); // 对HttpClient初始化
        HttpGet httpGet = new HttpGet(url);
        initHeader(httpGet, cmdCode, httpFolderId);
        printRequestProtocal(url);
        LogX.d(tag, "http : before execute...");
        LogX.d(tag, httpGet.toString());
        HttpResponse httpResponse = SNInstrumentation.execute(httpClient, httpGet);
        LogX.d(tag, "http: end execute");
        StatusLine ret = httpResponse.getStatusLine();
        mStatusCode = ret.getStatusCode();
        LogX.d(tag, "HTTP get a " + ret.toString());
        LogX.d(tag, "HTTP code " + mStatusCode);
        LogX.d(tag, ret.toString());// * 输出返回的参数 eg:HTTP/1.1 200 OK
        // The body is read and returned for any status, including 4xx or 5xx, so callers see
        // errors only by parsing it or by calling getStateCode.
        String responseData = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
        LogX.d(tag, "http: responseData = " + responseData);
        return responseData;
    }

    public int getStateCode() {
        return mStatusCode;
    }

}
