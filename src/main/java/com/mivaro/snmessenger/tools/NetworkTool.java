/*
 * Wraps Apache HttpClient for the app's server traffic and adds a few Android connectivity
 * helpers. The public request methods smallDataSyncGet, smallDataSyncPost, downloadFile and
 * syncServer all lead into syncServerData. It builds a fresh DefaultHttpClient for each call,
 * sends the request through getResponse, reports the outcome to a Handler as message codes, and
 * shuts the client's connection manager down at the end. syncServerFile and checkServerFileLength
 * reuse the same client setup and getResponse, but save a file or read a length instead. Cookies
 * move between the global store in GlobalVariables and a persistent store named PassportCookie,
 * and upload counts outgoing multipart bytes so a callback can follow progress or cancel.
 */
package com.mivaro.snmessenger.tools;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.text.TextUtils;

import com.mivaro.imengine.PersistentCookieStore;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.http.HttpUtility;
import com.mivaro.snmessenger.model.GlobalKeys;
import com.mivaro.snmessenger.model.GlobalVariables;
import com.mivaro.snmessenger.rest.FileHttpMessageConverter;
import com.mivaro.snmessenger.tools.DownloadFileAsync.RefreshUpdate;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.MessageUtils;
import com.mivaro.snmessenger.util.UserUtils;
import com.mivaro.statistics.tools.SNInstrumentation;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.Header;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.RequestWrapper;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.springframework.http.HttpHeaders;
import org.springframework.http.converter.HttpMessageConverter.ProcessingCallback;

/**
 * Every member is static, and each request method creates and shuts down its own client. The only
 * state shared between calls is the stateless retry handler and the cookie stores held elsewhere.
 */
public class NetworkTool {
    private static final String TAG = "NetworkTool";

    /**
     * Decides whether HttpClient resends after an IOException, checking in this order. The attempt
     * cap comes first, so even a NoHttpResponseException on attempt 3 stops. A dropped server
     * connection is retried, and an SSL handshake failure is not. Any other error is retried only
     * for requests that carry no entity, so a GET may repeat while a POST is not resent. The
     * handler is attached only when a caller's retry flag is true.
     */
    public static final HttpRequestRetryHandler requestRetryHandler = new HttpRequestRetryHandler() {
        @Override
        public boolean retryRequest(IOException exception, int executionCount,
                HttpContext context) {

            if (executionCount >= 3) {
                // 如果超过最大重试次数, 那么就不要继续了
                return false;
            }
            if (exception instanceof NoHttpResponseException) {
                // 如果服务器丢掉了连接, 那么就重试
                return true;
            }
            if (exception instanceof SSLHandshakeException) {
                // 不要重试SSL握手异常
                return false;
            }
            // The request is taken from the execution context; anything that is not an
            // HttpEntityEnclosingRequest counts as idempotent.
            HttpRequest request = (HttpRequest) context
                    .getAttribute(ExecutionContext.HTTP_REQUEST);
            boolean idempotent = !(request instanceof HttpEntityEnclosingRequest);
            if (idempotent) {
                // 如果请求被认为是幂等的，那么就重试
                return true;
            }
            return false;
        }
    };

    /**
     * 判断手机移动 网络是否连接
     */
    public static boolean checkMobileNetworkConnected() {
        // Returns true only for CONNECTED or CONNECTING on the mobile network type. If the system
        // returns no info for that type, the resulting NullPointerException is caught and the
        // method returns false.
        try {
            ConnectivityManager cm = (ConnectivityManager) SnApp.getAppContext().getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            NetworkInfo.State mobileState = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
            if (mobileState == NetworkInfo.State.CONNECTED
                    || mobileState == NetworkInfo.State.CONNECTING) {
                return true;
            }
        } catch (NullPointerException e) {

        }
        return false;
    }

    /**
	 * 得到服务器文件长度，失败返回 -1
	 */
    private static long checkServerFileLength(Handler handler, String strURL, boolean isTimeOut,
            boolean isPost, boolean isSync, CookieStore cookieStore, byte[] byteArr,
            RefreshUpdate oRefresh, Context context, boolean retry,
            Map<String, String> pamars, Map<String, String> headerParams) {
        // Sets up the same client as syncServerData and runs the request, but only reads the
        // entity's declared length on HTTP 200. Any other status gives -1. So does any exception,
        // including the one raised by getStatusLine when getResponse returns null. A 200 whose
        // length the server did not declare also yields a negative value.
        DefaultHttpClient httpClient=null;
        try {
            BasicHttpParams params = initHttpParams(isTimeOut);
            HttpClientParams.setCookiePolicy(params, CookiePolicy.BROWSER_COMPATIBILITY);
            HttpProtocolParams
                    .setUserAgent(
                            params,
                            "Mozilla/5.0 (iPhone; U; CPU iPhone OS 3_0 like Mac OS X; en-us) AppleWebKit/528.18 (KHTML, like Gecko) Version/4.0 Mobile/7A341 Safari/528.16");
            URI uri = new URI(strURL);
        
            if (GlobalKeys.getUseHTTPS()) {
                ClientConnectionManager ccm = getClientConnectionManager(context, params);
                httpClient = new DefaultHttpClient(ccm, params);
            } else {
                httpClient = new DefaultHttpClient(params);
            }
            if (retry) {
                httpClient.setHttpRequestRetryHandler(requestRetryHandler);
            }
            StringBuffer sbCookie = new StringBuffer();
             // The caller's cookieStore argument is replaced by the global store; this is the
             // store that getResponse places in the request context.
             cookieStore = GlobalVariables.getCookieStore();
            if (cookieStore != null) {
                List<Cookie> lsCookie = cookieStore.getCookies();
                int size = lsCookie.size();
                for (int i = 0; i < size; i++) {
                    sbCookie.append(lsCookie.get(i).getName()).append("=")
                            .append(lsCookie.get(i).getValue()).append(";");
                }
            }
            HttpResponse response = getResponse(httpClient, cookieStore, isPost, uri,
                    sbCookie.toString(), byteArr, pamars, headerParams);
            if (200 == response.getStatusLine().getStatusCode() ) {
                return response.getEntity().getContentLength();
            }
            else{
            	return -1;
            }
        } catch (Exception e) {
            LogX.e(TAG, e.toString());
            return -1;
        } finally {
        	// Runs on every exit, including the early returns, so the sockets of this one-off
        	// client are always released.
        	if (httpClient != null && (httpClient.getConnectionManager() != null)) {
                httpClient.getConnectionManager().shutdown();
            }
        }

    }

    /**
     * Plain GET with the 30-second socket timeout, no retry, and no body, parameters or extra
     * headers.
     */
    public static long checkServerFileLength(String strUrl) {
        return checkServerFileLength(null, strUrl, false, false, false, null, null, null,
                SnApp.getAppContext(), false, null, null);
    }

    /**
     * Copies every response header, duplicates included, into a Spring HttpHeaders so
     * FileHttpMessageConverter can read the file name and length; a null array gives empty
     * headers.
     */
    private static HttpHeaders convert(Header[] allHeaders) {
        HttpHeaders httpheaders = new HttpHeaders();
        if (allHeaders == null) {
            return httpheaders;
        }
        for (int i = 0; i < allHeaders.length; i++) {
            httpheaders.add(allHeaders[i].getName(), allHeaders[i].getValue());
        }
        return httpheaders;
    }

    /**
     * 从服务器下载文件同步操作
     * 
     * @param strURL
     *            文件路径
     * @param oRefresh
     *            下载进度回调
     * @return 下载成功后的文件路径，失败则路径为null
     */
    public static String downloadFile(Handler handler, String strURL, RefreshUpdate oRefresh,
            Context context) {
        // By argument position this is isTimeOut true (a 1000-second socket timeout), a GET, and
        // isSync true, so the body is written to a file and its path returned, with no retry. When
        // the length is known, oRefresh is called for each chunk copied.
        return syncServerData(handler, strURL, true, false, true, null, null, oRefresh, context,
                false, null, null, null);
    }

    /**
     * 启用 HTTPS 时返回注册了 http 和 https 的连接管理器，否则返回 null
     */
    public static ClientConnectionManager getClientConnectionManager(Context context,
            BasicHttpParams params) {
        // When HTTPS is off this returns null; callers check the same flag first and then use the
        // client's default connection manager.
        ClientConnectionManager ccm = null;
        if (GlobalKeys.getUseHTTPS()) {
            // Maps http to port 80 with plain sockets and https to port 443 with the default SSL
            // factory. The thread-safe manager is built with the same params the client receives.
            SchemeRegistry schemeReg = new SchemeRegistry();
            PlainSocketFactory plainSocket = PlainSocketFactory.getSocketFactory();
            schemeReg.register(new Scheme("http", plainSocket, 80));
            schemeReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
            ccm = new ThreadSafeClientConnManager(params, schemeReg);
        }
        return ccm;
    }

    private static HttpResponse getResponse(DefaultHttpClient httpClient, CookieStore cookieStore,
            boolean isPost, URI uri, String cookie, byte[] byteArr, Map<String, String> params,
            Map<String, String> headerParams) {
        // HttpClient prefers a cookie store set in the context over the client's own store. When
        // the global store is null, the attribute is null and execution falls back to the client's
        // store set below.
        HttpContext httpContext = new BasicHttpContext();
        httpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
        HttpResponse response = null;
        // 访问服务器
        if (isPost) {
            // A POST body comes from the form map if that map is non-empty, otherwise from
            // byteArr. If both are absent, the POST is sent without an entity.
            final HttpRequestBase httpRequest = new HttpPost(uri);
            initHttpHeaders(httpRequest, headerParams);

            if (params != null && !params.isEmpty()) {
                List<NameValuePair> paramsForSend = new ArrayList<NameValuePair>();

                Set<Entry<String, String>> entrys = params.entrySet();
                for (Entry<String, String> entry : entrys) {
                    paramsForSend.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                }

                try {
                    // Encodes the map as an application/x-www-form-urlencoded body in UTF-8; entry
                    // order follows the map's iteration order.
                    UrlEncodedFormEntity reqEntity = new UrlEncodedFormEntity(paramsForSend, HTTP.UTF_8);
                    ((HttpPost) httpRequest).setEntity(reqEntity);
                } catch (UnsupportedEncodingException e) {
                    LogX.e(TAG, e.toString());
                    return null;
                }
            } else if (byteArr != null) {
                // For a ByteArrayInputStream, available() is the number of unread bytes, so a
                // 12-byte array is sent with a declared length of 12.
                ByteArrayInputStream inputStream = new ByteArrayInputStream(byteArr);
                InputStreamEntity reqEntity = new InputStreamEntity(inputStream,
                        inputStream.available());
                ((HttpPost) httpRequest).setEntity(reqEntity);
            }
            // The client's own store is a PersistentCookieStore named PassportCookie. It serves
            // when the context has no store, and it is what parseCookieStore later reads back from
            // the client.
            PersistentCookieStore httpPostCookieStore = new PersistentCookieStore(
                    SnApp.getAppContext(), "PassportCookie");
            httpClient.setCookieStore(httpPostCookieStore);
            // Allows a redirect chain to revisit the same URL instead of failing with a
            // circular-redirect error.
            httpClient.getParams().setParameter(ClientPNames.ALLOW_CIRCULAR_REDIRECTS, true);
            try {
                // Any execution error is logged and turned into a null return, so callers must
                // treat null as failure.
                response = SNInstrumentation.execute(httpClient, httpRequest, httpContext);
            } catch (Exception e) {
                LogX.e(TAG, e.toString());
                return null;
            }
            if (LogX.isLoggable()) {
                printLog(httpContext);
            }
            // 判断登录过期
            if (HttpUtility.getPassportLoginFlag(response)) {
                // A response carrying the passport login flag means the session has expired. The
                // user is logged out and null is returned, so callers see the same result as a
                // network failure.
                LogX.d(TAG, "getResponse: passport.login.flag is true");
                GlobalTool.logout("passport_expired");
                // After logout, these compare the cookie count in the client's store with the
                // count in a freshly opened PassportCookie store.
                LogX.d("http cookie count:" + httpClient.getCookieStore().getCookies().size());
                LogX.d("saved cookie count:"
                        + new PersistentCookieStore(SnApp.getAppContext(), "PassportCookie")
                                .getCookies().size());
                return null;
            }
        } else {
            // The GET path mirrors the POST path without a body: custom headers, the
            // PassportCookie client store, circular redirects and the same expiry check.
            final HttpRequestBase httpRequest = new HttpGet(uri);
            initHttpHeaders(httpRequest, headerParams);

            PersistentCookieStore httpGetCookieStore = new PersistentCookieStore(
                    SnApp.getAppContext(), "PassportCookie");
            httpClient.setCookieStore(httpGetCookieStore);
            httpClient.getParams().setParameter(ClientPNames.ALLOW_CIRCULAR_REDIRECTS, true);
            try {
                response = SNInstrumentation.execute(httpClient, httpRequest, httpContext);
            } catch (Exception e) {
                LogX.e(TAG, e.toString());
                return null;
            }
            if (LogX.isLoggable()) {
                printLog(httpContext);
            }
            if (HttpUtility.getPassportLoginFlag(response)) {
                LogX.d(TAG, "getResponse: passport.login.flag is true");
                GlobalTool.logout("passport_expired");
                return null;
            }
        }
        return response;
    }

    /**
     * setHeader replaces any existing header with the same name, so a later map entry wins over a
     * default header. A null or empty map leaves the request untouched.
     */
    private static void initHttpHeaders(HttpUriRequest httpRequest, Map<String, String> headerParams) {
        if (headerParams == null || headerParams.isEmpty()) {
            return;
        }
        Set<Entry<String, String>> entrys = headerParams.entrySet();
        for (Entry<String, String> entry : entrys) {
            httpRequest.setHeader(entry.getKey(), entry.getValue());
        }
    }

    /**
     * The connect timeout is always 30 seconds, and only the socket read timeout varies; redirects
     * are followed automatically.
     */
    private static BasicHttpParams initHttpParams(int timeout) {
        BasicHttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 30 * 1000);
        HttpConnectionParams.setSoTimeout(params, timeout);
        HttpClientParams.setRedirecting(params, true);
        return params;
    }

    public static BasicHttpParams initHttpParams(boolean isTimeOut) {
        // For example, isTimeOut true gives a read timeout of 1,000,000 ms (1000 s), while false
        // gives 30,000 ms.
        return initHttpParams(isTimeOut ? 1000 * 1000 : 30 * 1000);
    }

    public static boolean isConnect(Context context) {
        // With a null context this returns false.
        return isConnect(context, false);
    }

    /**
     * The boolean argument is only a fallback for a null context. Otherwise the result is whether
     * there is an active network that reports itself available.
     */
    public static boolean isConnect(Context context, boolean isConnect) {
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            isConnect = (info != null && info.isAvailable());
        }
        return isConnect;
    }

    /**
     * 检查wifi是否已经连接
     */
    public static boolean isWiFiActive(Context ctx) {
        WifiManager manager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager.getConnectionInfo();
        // A missing WifiInfo is treated as IP 0. The method needs both Wi-Fi switched on and a
        // non-zero address, so an enabled but unassociated radio returns false.
        int ipAddress = info == null ? 0 : info.getIpAddress();
        return manager.isWifiEnabled() && ipAddress != 0;
    }

    /**
     * 打开3G网络
     */
    public static boolean openThreeGNetwork(Context context) {
        // Turns mobile data on by reflection: it reads the manager's private mService field and
        // calls setMobileDataEnabled(true) on the service object it holds.
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean ret = true;
        try {
            // Class.forName on the runtime class name resolves the concrete manager class, whose
            // declared fields include mService.
            Class<?> cmClass = Class.forName(connectivityManager.getClass().getName());
            Field iConnectivityManagerField = cmClass.getDeclaredField("mService");
            iConnectivityManagerField.setAccessible(true);
            Object iConnectivityManager = iConnectivityManagerField.get(connectivityManager);
            Class<?> iConnectivityManagerClass = Class.forName(iConnectivityManager.getClass()
                    .getName());
            // 通过反射调用 setMobileDataEnabled 打开移动数据
            Method setMobileDataEnabledMethod = iConnectivityManagerClass.getDeclaredMethod(
                    "setMobileDataEnabled", Boolean.TYPE);
            setMobileDataEnabledMethod.setAccessible(true);
            // Success returns true without checking whether data actually came on. Any failure in
            // the reflective chain, including an exception thrown by the invoked method, is logged
            // and gives false.
            setMobileDataEnabledMethod.invoke(iConnectivityManager, true);
        } catch (ClassNotFoundException e) {
            LogX.e(TAG, e.toString());
            ret = false;
        } catch (RuntimeException e) {
            LogX.e(TAG, e.toString());
            ret = false;
        } catch (NoSuchFieldException e) {
            LogX.e(TAG, e.toString());
            ret = false;
        } catch (IllegalAccessException e) {
            LogX.e(TAG, e.toString());
            ret = false;
        } catch (NoSuchMethodException e) {
            LogX.e(TAG, e.toString());
            ret = false;
        } catch (Exception e) {
            LogX.e(TAG, e.toString());
            ret = false;
        }
        return ret;
    }

    /**
     * 打开手机wifi网络
     */
    public static boolean openWifiNetwork(Context context) {
        ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        // Switches Wi-Fi on and then opens the system Wi-Fi settings screen; the return value is
        // always false.
        context.startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
        return false;
    }

    /**
     * Merges cookies from the client's store back into the global store after a text response. If
     * there is no global store yet, the client's store becomes the global one outright.
     */
    private static void parseCookieStore(DefaultHttpClient httpClient, CookieStore cookieStore,
            String strURL) {
        // The argument is overwritten with the client's store, which getResponse set to the
        // PassportCookie store.
        cookieStore = httpClient.getCookieStore();
        if (cookieStore != null) {
            List<Cookie> lsDest = cookieStore.getCookies();
            int numDest = lsDest.size();
            if (numDest > 0) {
                CookieStore myCookie = GlobalVariables.getCookieStore();
                if (myCookie != null) {
                    List<Cookie> listCookie = cookieStore.getCookies();
                    int size = 0;
                    if (null == listCookie) {
                        size = 0;
                    } else {
                        size = listCookie.size();
                    }
                    if (size > 0) {
                        // lsDest and listCookie come from the same store, so each cookie is
                        // compared with the store's own cookies. A cookie is added to the global
                        // store only when no other cookie there shares its name.
                        for (int i = 0; i < numDest; i++) {
                            int diffCount = 0;
                            for (int j = 0; j < size; j++) {
                                if (!lsDest.get(i).getName().equals(listCookie.get(j).getName())) {
                                    diffCount++;
                                }
                            }
                            // Example with cookies A, B, C: for A, diffCount is 2, which equals 3
                            // − 1, so A is added. With two cookies both named A, each gets
                            // diffCount 0 against size − 1 = 1, so neither is added.
                            if (diffCount == size - 1) {
                                // 列表中恰有一个同名 cookie
                                myCookie.addCookie(lsDest.get(i));
                            } else if (size == 0) {
                                myCookie.addCookie(lsDest.get(i));
                            }
                        }
                    }
                    GlobalVariables.setCookieStore(myCookie);
                } else {
                    GlobalVariables.setCookieStore(cookieStore);
                }
                // A URL containing logout.do clears the global store after the merge, whatever was
                // merged.
                if (strURL.contains("logout.do")) {
                    GlobalVariables.setCookieStore(null);
                }
            }
        }
    }

    /**
     * 打印访问的地址
     */
    private static void printLog(HttpContext httpContext) {
        // After execution, the context holds the wrapper HttpClient actually sent. getOriginal
        // returns the request as built, so the logged URI is the one the caller asked for; any
        // failure here is ignored.
        RequestWrapper reqWrapper = (RequestWrapper) httpContext
                .getAttribute(ExecutionContext.HTTP_REQUEST);

        if (reqWrapper != null) {
            try {
                LogX.d("HTTP", "" + reqWrapper.getOriginal().getRequestLine().getUri());
            } catch (Exception e) {
                // do nothing
            }
        }
    }

    /**
     * Uses the same name-based merge as parseCookieStore, but the source is the store passed in,
     * and no logout URL clears the result.
     */
    public static void setCookieFromStartLogin(CookieStore startLoginCookieStore, int nType) {
        if (startLoginCookieStore != null) {
            List<Cookie> lsDest = startLoginCookieStore.getCookies();
            int numDest = lsDest.size();
            if (numDest > 0) {
                CookieStore myCookie = GlobalVariables.getCookieStore();
                if (myCookie != null) {
                    List<Cookie> listCookie = startLoginCookieStore.getCookies();
                    int size = 0;
                    if (null == listCookie) {
                        size = 0;
                    } else {
                        size = listCookie.size();
                    }
                    if (size > 0) {
                        for (int i = 0; i < numDest; i++) {
                            int diffCount = 0;
                            for (int j = 0; j < size; j++) {
                                if (!lsDest.get(i).getName().equals(listCookie.get(j).getName())) {
                                    diffCount++;
                                }
                            }
                            if (diffCount == size - 1) {
                                myCookie.addCookie(lsDest.get(i));
                            } else if (size == 0) {
                                myCookie.addCookie(lsDest.get(i));
                            }
                        }
                    }
                    GlobalVariables.setCookieStore(myCookie);
                } else {
                    GlobalVariables.setCookieStore(startLoginCookieStore);
                }
            }
        }
    }

    /**
     * GET with the 30-second read timeout, no retry, no body and no status holder.
     */
    public static String smallDataSyncGet(Handler handler, String strURL, Context context) {
        return syncServerData(handler, strURL, false, false, false, null, null, null, context,
                false, null, null, null);
    }

    public static String smallDataSyncGet(Handler handler, String strURL, Context context,
            boolean isTimeOut) {
        // isTimeOut is passed in the retry position of syncServerData, so it switches the retry
        // handler on while the read timeout stays at 30 seconds.
        return syncServerData(handler, strURL, false, false, false, null, null, null, context,
                isTimeOut, null, null, null);
    }

    public static String smallDataSyncGet(Handler handler, String strURL, Context context,
            boolean isTimeOut, Map<String, String> headerParams) {
        // As above, isTimeOut controls retry, not the timeout; headerParams are set on the GET.
        return syncServerData(handler, strURL, false, false, false, null, null, null, context,
                isTimeOut, null, headerParams, null);
    }

    /**
     * 提交小量数据同步，需要在父线程中调用此函数。用于较小数据交互。非大文件。
     * 
     * @param isTimeOut
     *            是否每次请求都很慢
     * @param pamars
     *            传入需要提交的参数
     */
    public static String smallDataSyncPost(Handler handler, String url, Context context,
            boolean isTimeOut, Map<String, String> pamars) {
        // Delegates without extra headers or a status holder.
        return smallDataSyncPost(handler, url, context, isTimeOut, pamars, null, null);
    }

    /**
     * 提交小量数据同步，需要在父线程中调用此函数。用于较小数据交互。非大文件。
     * 
     * @param isTimeOut
     *            是否每次请求都很慢
     * @param pamars
     *            传入需要提交的参数
     * @param headerParams
     *            传入需要提交的HEADER参数
     */
    public static String smallDataSyncPost(Handler handler, String url, Context context,
            boolean isTimeOut, Map<String, String> pamars, Map<String, String> headerParams,
            final HttpStatusCode httpStatusCode) {
        // A form POST with the 30-second read timeout. isTimeOut lands in the retry position, but
        // for a request with an entity the handler still refuses to retry anything except a
        // dropped connection.
        return syncServerData(handler, url, false, true, false, null, null, null, context,
                isTimeOut, pamars, headerParams, httpStatusCode);
    }

    /**
     * 提交小量数据同步，需要在父线程中调用此函数。用于较小数据交互。非大文件。
     * 
     * @param isTimeOut
     *            是否每次请求都很慢
     * @param byteArr
     *            传入需要提交的参数的byte
     * @param headerParams
     *            传入需要提交的HEADER参数
     */
    public static String smallDataSyncPost(Handler handler, String strURL, Context context,
            boolean isTimeOut, byte[] byteArr, Map<String, String> headerParams) {
        // Posts raw bytes. The form map is null here, so byteArr becomes the body.
        return syncServerData(handler, strURL, false, true, false, null, byteArr, null, context,
                isTimeOut, null, headerParams, null);
    }

    /**
     * 提交数据到服务器，需要在父线程中调用此函数。用于较小数据交互。非大文件。
     * 
     * @return 返回受到的消息
     */
    public static String syncServer(Handler handler, String strURL, CookieStore cookieStore,
            byte[] byteArr, Context context) {
        // POST with the 1000-second read timeout and no retry. The cookieStore argument is
        // replaced by the global store inside syncServerData.
        return syncServerData(handler, strURL, true, true, false, cookieStore, byteArr, null,
                context, false, null, null, null);
    }

    /**
     * 同步访问服务器，需要在父线程中调用此函数。
     * 
     * @param isTimeOut
     *            是否每次请求都很慢
     * @param isPost
     *            是否是POST请求
     * @param isSync
     *            为true时将响应内容保存为文件并返回文件路径
     * @param oRefresh
     *            下载进度回调
     * @param retry
     *            如果网络访问错误，是否尝试重新发送。
     * @param pamars
     *            存放所有提交的参数的map
     */
    private static String syncServerData(Handler handler, String strURL, boolean isTimeOut,
            boolean isPost, boolean isSync, CookieStore cookieStore, byte[] byteArr,
            RefreshUpdate oRefresh, Context context, boolean retry,
            Map<String, String> pamars, Map<String, String> headerParams,
            final HttpStatusCode httpStatusCode) {
        // Sends the request and returns the response body as a string, or a file path in isSync
        // mode. The result is null on failure, and the handler is told why through a GlobalKeys
        // message.
        DefaultHttpClient httpClient = null;
        String strResult = null;
        try {
            BasicHttpParams params = initHttpParams(isTimeOut);
            HttpClientParams.setCookiePolicy(params, CookiePolicy.BROWSER_COMPATIBILITY);
            HttpProtocolParams
                    .setUserAgent(
                            params,
                            "Mozilla/5.0 (iPhone; U; CPU iPhone OS 3_0 like Mac OS X; en-us) AppleWebKit/528.18 (KHTML, like Gecko) Version/4.0 Mobile/7A341 Safari/528.16");
            URI uri = new URI(strURL);
            if (GlobalKeys.getUseHTTPS()) {
                ClientConnectionManager ccm = getClientConnectionManager(context, params);
                httpClient = new DefaultHttpClient(ccm, params);
            } else {
                httpClient = new DefaultHttpClient(params);
            }
            if (retry) {
                httpClient.setHttpRequestRetryHandler(requestRetryHandler);
            }

            StringBuffer sbCookie = new StringBuffer();
            // As in the other request methods, the global store replaces the caller's store before
            // the request is sent.
            cookieStore = GlobalVariables.getCookieStore();
            if (cookieStore != null) {
                List<Cookie> lsCookie = cookieStore.getCookies();
                int size = lsCookie.size();
                for (int i = 0; i < size; i++) {
                    sbCookie.append(lsCookie.get(i).getName()).append("=")
                            .append(lsCookie.get(i).getValue()).append(";");
                }
            }
            HttpResponse response = getResponse(httpClient, cookieStore, isPost, uri,
                    sbCookie.toString(), byteArr, pamars, headerParams);
            // If getResponse returned null, this call throws. The final catch only logs that
            // exception, so the method returns null without sending any handler message.
            int statusCode = response.getStatusLine().getStatusCode();
            // The status is stored before branching, so a caller's holder sees the code even when
            // the method returns null for a non-200 status.
            if (httpStatusCode != null) {
                httpStatusCode.statusCode = statusCode;
            }
            if (HttpStatus.SC_OK == statusCode) {
                if (isSync) {// 下载到文件
                    // The target path comes from IOTool. An empty path skips the download and
                    // returns null without a handler message.
                    String path = IOTool.getSavePath(handler);
                    if (!TextUtils.isEmpty(path)) {
                        FileOutputStream fos = new FileOutputStream(new File(path));
                        InputStream is = response.getEntity().getContent();
                        long fileLen = response.getEntity().getContentLength();
                        // A length of 0 or less, including an undeclared length, sends
                        // MSG_NOT_GET_FILE_SIZE and returns null; only a known length enables the
                        // progress-reporting copy.
                        if (fileLen > 0) {
                            oRefresh.initFileSize(fileLen);
                            byte[] bs = new byte[1024];
                            long downLoad = 0;
                            int iLen = 0;
                            // Copies in 1 KB chunks and reports the running total after each read.
                            // For a 2500-byte file, the progress calls receive 1024, 2048 and
                            // 2500.
                            while ((iLen = is.read(bs)) > 0) {
                                downLoad += iLen;
                                oRefresh.refreshProgress(downLoad);
                                fos.write(bs, 0, iLen);
                            }
                            // The completion message is sent before the streams are closed, and
                            // the saved file path is returned.
                            handler.sendEmptyMessage(GlobalKeys.MSG_DOWNLOAD_COMPLETE);
                            fos.close();
                            is.close();
                            return path;
                        } else {
                            handler.sendEmptyMessage(GlobalKeys.MSG_NOT_GET_FILE_SIZE);
                            fos.close();
                            is.close();
                        }
                    }
                    return null;
                }
                // The body is decoded with EntityUtils' default charset handling before cookies
                // are merged, so a failure response still updates the global store.
                strResult = EntityUtils.toString(response.getEntity());
                parseCookieStore(httpClient, cookieStore, strURL);
                if (TextUtils.isEmpty(strResult)) {
                    handler.sendEmptyMessage(GlobalKeys.MSG_RESPONSE_FAILURE);
                    return null;
                } else if (strResult.contains("Please")) {
                    strResult = null;
                    handler.sendEmptyMessage(GlobalKeys.MSG_RESPONSE_FAILURE);
                    return null;
                }
            } else if (HttpStatus.SC_NOT_FOUND == statusCode) {
                handler.sendEmptyMessage(GlobalKeys.MSG_SERVER_NOT_RESPONSE);
                return null;
            } else {
                handler.sendEmptyMessage(GlobalKeys.MSG_RESPONSE_FAILURE);
                return null;
            }
        } catch (HttpHostConnectException e) {
            handler.sendEmptyMessage(GlobalKeys.MSG_SERVER_NOT_RESPONSE);
            LogX.e(TAG, e.toString());
        } catch (SocketTimeoutException e) {
            handler.sendEmptyMessage(GlobalKeys.MSG_SERVER_NOT_RESPONSE);
            LogX.e(TAG, e.toString());
        } catch (ConnectTimeoutException e) {
            handler.sendEmptyMessage(GlobalKeys.MSG_SERVER_NOT_RESPONSE);
            LogX.e(TAG, e.toString());
        } catch (ClientProtocolException e) {
            handler.sendEmptyMessage(GlobalKeys.MSG_SERVER_NOT_RESPONSE);
            LogX.e(TAG, e.toString());
        } catch (IOException e) {
            handler.sendEmptyMessage(GlobalKeys.MSG_SERVER_NOT_RESPONSE);
            LogX.e(TAG, e.toString());
        } catch (Exception e) {
            LogX.e(TAG, e.toString());
        } finally {
            if (httpClient != null && (httpClient.getConnectionManager() != null)) {
                httpClient.getConnectionManager().shutdown();
            }
        }
        // Reached after a successful text response or after a caught exception; in the latter case
        // strResult is still null.
        return strResult;
    }

    /**
     * 下载文件并保存到本地文件目录
     * 
     * @param urlBuild
     *            目标url
     * @param timeout
     *            未使用，固定使用较长的超时
     * @param isPost
     *            是否post
     * @param retry
     *            是否支持重试
     * @param pamars
     *            post参数
     * @param headerParams
     *            http头部参数
     */
    public static File syncServerFile(Handler handler, String urlBuild, int timeout, boolean isPost,
            CookieStore cookieStore, byte[] byteArr, RefreshUpdate oRefresh, Context context,
            boolean retry, Map<String, String> pamars, Map<String, String> headerParams,
            ProcessingCallback cb) {
        // Downloads to the app's files directory through FileHttpMessageConverter and logs each
        // attempt with its size, start and end time and status. Null stands for every failure.
        String userId = UserUtils.currentLoginName();
        long startTime = System.currentTimeMillis();
        DefaultHttpClient httpClient = null;
        try {
            // The timeout argument is not consulted; the 1000-second read timeout is always used.
            BasicHttpParams params = initHttpParams(true);
            HttpClientParams.setCookiePolicy(params, CookiePolicy.BROWSER_COMPATIBILITY);
            HttpProtocolParams
                    .setUserAgent(
                            params,
                            "Mozilla/5.0 (iPhone; U; CPU iPhone OS 3_0 like Mac OS X; en-us) AppleWebKit/528.18 (KHTML, like Gecko) Version/4.0 Mobile/7A341 Safari/528.16");
            URI uri = new URI(urlBuild);
            if (GlobalKeys.getUseHTTPS()) {
                ClientConnectionManager ccm = getClientConnectionManager(context, params);
                httpClient = new DefaultHttpClient(ccm, params);
            } else {
                httpClient = new DefaultHttpClient(params);
            }
            if (retry) {
                httpClient.setHttpRequestRetryHandler(requestRetryHandler);
            }
            StringBuffer sbCookie = new StringBuffer();
            cookieStore = GlobalVariables.getCookieStore();
            if (cookieStore != null) {
                List<Cookie> lsCookie = cookieStore.getCookies();
                int size = lsCookie.size();
                for (int i = 0; i < size; i++) {
                    sbCookie.append(lsCookie.get(i).getName()).append("=")
                            .append(lsCookie.get(i).getValue()).append(";");
                }
            }
            HttpResponse response = getResponse(httpClient, cookieStore, isPost, uri,
                    sbCookie.toString(), byteArr, pamars, headerParams);
            // A null response is logged with status -1 so that failed attempts still appear in the
            // statistics log.
            if (null == response) {
                LogX.customLog4SAL(false, userId, urlBuild, -1, startTime,
                        System.currentTimeMillis(), -1);
                return null;
            }
            int statusCode = response.getStatusLine().getStatusCode();
            if (HttpStatus.SC_OK != statusCode) {
                LogX.customLog4SAL(false, userId, urlBuild, -1, startTime,
                        System.currentTimeMillis(), statusCode);
                return null;
            }
            HttpHeaders httpheaders = convert(response.getAllHeaders());
            File filesDir = FileHttpMessageConverter.getFilesDir(context);
            // The file name comes from the response headers. Only its extension is kept, and the
            // saved name is the current time in milliseconds, a dot, and that extension.
            String filename = FileHttpMessageConverter.getFilename(httpheaders, filesDir);
            String saveName = System.currentTimeMillis() + "."
                    + FileHttpMessageConverter.getFileExtension(filename);
            if (LogX.isLoggable()) {
                LogX.d(TAG, "Saving file to >" + saveName + "<");
            }
            // The response stream is wrapped in a 16,384-byte buffer. The header content length is
            // passed on so saveToFile can report progress through cb.
            File file = FileHttpMessageConverter.saveToFile(filesDir, saveName,
                    new BufferedInputStream(response.getEntity().getContent(), 2 * 8192), null,
                    cb, httpheaders.getContentLength());
            if (LogX.isLoggable()) {
                if (file == null) {
                    LogX.d(TAG, "Image saved to >>null<<");
                } else {
                    LogX.d(TAG, "Image saved to >>" + file.getAbsolutePath() + "<<");
                }
            }
            // A null file is logged with size -1, and otherwise the saved file's length is used.
            LogX.customLog4SAL(false, userId, urlBuild, file == null ? -1 : file.length(), startTime,
                    System.currentTimeMillis(), statusCode);
            return file;
        } catch (IllegalStateException e) {
            LogX.e(TAG, e.toString());
        } catch (IOException e) {
            LogX.e(TAG, e.toString());
        } catch (URISyntaxException e) {
            LogX.e(TAG, e.toString());
        } finally {
            if (httpClient != null && (httpClient.getConnectionManager() != null))
                httpClient.getConnectionManager().shutdown();
        }
        return null;
    }

    /**
     * Uploads one file as the multipart part named file. It returns true only when the server
     * answers HTTP 200, and every attempt is logged with its length and timing.
     */
    public static boolean upload(String strUrl, String filename, ProcessingCallback cl) {
        boolean result = true;
        String userName = UserUtils.currentLoginName();
        long startTime = System.currentTimeMillis();
        String charset = "utf-8";
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(strUrl);
        httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
                HttpVersion.HTTP_1_1);
        httpClient.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, charset);
        File file = new File(filename);
        // Wrapping the entity lets cl see the running byte count as the body is written, and
        // cancel the upload by returning false.
        CustomMultipartEntity reqEntity = new CustomMultipartEntity(cl);
        CustomFileBody cfb = new CustomFileBody(file);
        reqEntity.addPart("file", cfb);
        try {
            // The original file name travels URL-encoded in a filename header, while the multipart
            // part carries a hashed name. If encoding fails, the header is left out and the upload
            // continues.
            httpPost.setHeader("filename", URLEncoder.encode(file.getName(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            LogX.e(TAG, e.toString());
        }
        httpPost.setEntity(reqEntity);
        file.length();
        HttpResponse response = null;
        try {
            // Failures, including a cancellation thrown from CountingOutputStream, leave response
            // null and make the result false.
            response = SNInstrumentation.execute(httpClient, httpPost);
        } catch (Exception e) {
            LogX.e(TAG, e.toString());
        }
        if (null == response) {
            LogX.customLog4SAL(true, userName, strUrl, -1, startTime, System.currentTimeMillis(),
                    -1);
            result = false;
        } else {
            // The logged length is the entity's declared length, taken after the send.
            long requestLen = httpPost.getEntity().getContentLength();
            int statusCode = response.getStatusLine().getStatusCode();
            LogX.customLog4SAL(true, userName, strUrl, requestLen, startTime,
                    System.currentTimeMillis(), statusCode);
            if (HttpStatus.SC_OK != statusCode) {
                LogX.w(TAG, "upload() '" + file.getName() + "' get a HTTP " + statusCode);
                result = false;
            }
        }
        return result;
    }

    static class CustomFileBody extends FileBody {

        public CustomFileBody(File file) {
            super(file);
        }

        @Override
        public String getFilename() {
            // Reports the part name as AD_, the SHA hex of the original name's bytes, a dot, and
            // the original extension, so the server never sees the plain name in the part.
            String superName = super.getFilename();
            StringBuilder sb = new StringBuilder();
            sb.append("AD_").append(MessageUtils.shaHex(superName.getBytes())).append('.')
                    .append(FileHttpMessageConverter.getFileExtension(superName));
            return sb.toString();
        }
    }

    /**
     * 自定义的MultipartEntity，主要用于获取上传的字节数量
     */
    static class CustomMultipartEntity extends MultipartEntity {
        /**
         * May be null; CountingOutputStream then counts without reporting.
         */
        private final ProcessingCallback progressCallback;

        public CustomMultipartEntity(ProcessingCallback progressCallback) {
            super();
            this.progressCallback = progressCallback;
        }

        public CustomMultipartEntity(final HttpMultipartMode mode, final ProcessingCallback cb) {
            super(mode);
            this.progressCallback = cb;
        }

        public CustomMultipartEntity(HttpMultipartMode mode, String boundary, Charset charset,
                final ProcessingCallback cb) {
            super(mode, boundary, charset);
            this.progressCallback = cb;
        }

        @Override
        public void writeTo(OutputStream outstream) throws IOException {
            // Every byte of the multipart body passes through the counting wrapper, so progress
            // covers the headers and boundaries as well as the file data.
            super.writeTo(new CountingOutputStream(outstream, this.progressCallback));
        }

        static class CountingOutputStream extends FilterOutputStream {

            private final ProcessingCallback progressCallback;
            /**
             * A running total for this one write of the entity, starting at 0 each time writeTo
             * wraps a new stream.
             */
            private long transferred;

            public CountingOutputStream(final OutputStream out, final ProcessingCallback listener) {
                super(out);
                this.progressCallback = listener;
                this.transferred = 0;
            }

            /**
             * Passes the running total, the callback's own total and six of its parameters to
             * onProcessing. A false return throws IOException, which aborts the send. The total is
             * narrowed to int, so counts above 2,147,483,647 bytes wrap.
             */
            private void onTransferred(long num) throws IOException {
                if (this.progressCallback != null
                        && !this.progressCallback.onProcessing((int) num,
                                this.progressCallback.getTotal(),
                                this.progressCallback.getParam(1),
                                this.progressCallback.getParam(2),
                                this.progressCallback.getParam(3),
                                this.progressCallback.getParam(4),
                                this.progressCallback.getParam(5),
                                this.progressCallback.getParam(6))) {
                    throw new IOException("User canceled");
                }
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                // Overriding the bulk write forwards each chunk in one call. Without it,
                // FilterOutputStream would pass every byte through write(int) one at a time.
                this.out.write(b, off, len);
                this.transferred += len;
                onTransferred(this.transferred);
            }

            @Override
            public void write(int b) throws IOException {
                // Single-byte writes are counted and reported one at a time, so a cancellation
                // takes effect at the next byte.
                this.out.write(b);
                this.transferred++;
                onTransferred(this.transferred);
            }
        }
    }

    /**
     * A mutable holder that lets syncServerData hand the HTTP status back to its caller alongside
     * the string result; it is set whenever a response with a status line arrives.
     */
    public static class HttpStatusCode {
        public int statusCode;
    }
}
