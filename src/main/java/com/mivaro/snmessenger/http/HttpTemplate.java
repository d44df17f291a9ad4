/*
 * Base class for the app's HTTP requests: a subclass supplies its parameters through setParameters
 * and its URL through getServerUrl, then calls a request method. getResponse and
 * getAuthenticatedResponse send a UTF-8 form POST, the latter with uid and key headers;
 * getHttpGetResponse sends a GET. Each skips the request unless the login check passes or is
 * switched off, and may load the persisted "PassportCookie" store into the instance's single
 * client. A reply carrying the passport flag logs the user out and yields null; otherwise the HTTP
 * status is recorded and the body returned.
 */
package com.mivaro.snmessenger.http;

import android.os.Handler;
import android.os.RemoteException;
import android.widget.Toast;

import com.mivaro.imengine.PersistentCookieStore;

import com.mivaro.imengine.aidl.IXmppConnectionWrapper;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.tools.GlobalTool;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.statistics.tools.SNInstrumentation;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 访问HTTP服务器的模板类
 * 1.自动判断登录状态 
 * 2.分别为UTF-8编码的post方式和get方式
 * 3.自动设置cookie
 * 4.通过setParameters方法可自行构造args
 */
public abstract class HttpTemplate
{
    /**
     * Compared with the JSON "code" field, not an HTTP status; GetTopicList uses it to decide on a
     * toast.
     */
    public static final int FUNCION_PERMISSION_DENIED = 490;

    /**
     * Shows a short toast through the main looper. Requests run on worker threads, which have no
     * looper or one that never runs, so a toast made there throws or is never shown.
     */
    protected static void toastOnMainLooper(final CharSequence text) {
        new Handler(SnApp.getAppContext().getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SnApp.getAppContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Resolves the text on the calling thread, then posts it like the CharSequence overload.
     */
    protected static void toastOnMainLooper(int resId) {
        toastOnMainLooper(SnApp.getAppContext().getText(resId));
    }
    public static final int SUCCESS_CODE = 200;
    protected static final String TAG = HttpTemplate.class.getSimpleName();
    protected static final String CODE = "code";
    protected static final String DATA = "data";
    /**
     * Nothing resets this before a request, so after a skipped or failed call it still holds the
     * previous call's status.
     */
    protected int mStatusCode;
    /*
     * 服务器返回的状态码, 这个值只有在请求成功返回之后才会更改，否则是最开始的值0. 所以在请求之后
     * 可以通过getStatusCode获取值，来判断是否正常返回
     */


    protected DefaultHttpClient mClient;
    /**
     * Set only by getResponse after a completed request and null until then; HttpPassportLogin
     * saves it through getCookieStore.
     */
    private CookieStore mCookieStore = null;

    /**
     * One client per instance, reused by each request it makes; the thread-safe connection manager
     * lets calls from several threads share it. http uses plain sockets on 80 and https the
     * default SSL factory on 443, with 30-second connect and read timeouts.
     */
    public HttpTemplate()
    {
        BasicHttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 30000);
        HttpConnectionParams.setSoTimeout(params, 30000);

        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, registry);

        mClient = new DefaultHttpClient(manager, params);
    }

    /** 设置POST header. */
    private void initHeader(HttpPost httppost) throws RemoteException
    {
        // Both values come over the remote connection wrapper, so a RemoteException reaches the
        // caller before anything is sent.
        IXmppConnectionWrapper xmppConnectionWrapper = SnApp.getApplication().getXmppConnection();
        String uid = xmppConnectionWrapper.getUID();
        String key = xmppConnectionWrapper.getIMServerPwd();

        httppost.setHeader("uid", uid);
        httppost.setHeader("key", key);

        LogX.d(TAG, "SearchFriend.search(): initHeader: uid = " + uid);
    }


    protected String getAuthenticatedResponse(String url) throws RemoteException, IOException
    {
        return getAuthenticatedResponse(url, true, true);
    }

    /**
     * 带uid和key header的POST请求
     * @param useCookie     是否使用Cookie。
     * @param checkLogin    是否验证登录。
     */
    protected String getAuthenticatedResponse(String url, boolean useCookie, boolean checkLogin) throws RemoteException, IOException
    {
        // Returns null when the login check fails or the passport flag triggers logout. Unlike
        // getResponse, exceptions from execute reach the caller, and mCookieStore is not updated.
        String returnStr = null;
        if (!checkLogin || SnApp.getApplication().isLoginOK())
        {
            HttpPost httppost = new HttpPost(url);
            initHeader(httppost);

            List<NameValuePair> postParams = setParameters();// 设置请求参数
            LogX.d(TAG, url + "/n" + postParams);
            // A null or empty list sends the POST with no body.
            if (postParams != null && !postParams.isEmpty())
            {// 把参数设置到Post方法里
                httppost.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));
            }
            // 设置cookie
            if (useCookie)
            {            // 不是所有的url访问都用cookie
                // Replaces the client's store with a newly opened PersistentCookieStore. When
                // useCookie is false, the client keeps whatever store it already holds, which may
                // be one an earlier call on this instance loaded.
                mClient.setCookieStore(new PersistentCookieStore(SnApp.getAppContext(), "PassportCookie"));
            }
            // Lets a redirect chain revisit a URL, which HttpClient would otherwise abort with
            // CircularRedirectException; the setting stays on the shared client's parameters.
            mClient.getParams().setParameter("http.protocol.allow-circular-redirects", true);
            HttpResponse httpResponse = SNInstrumentation.execute(mClient, httppost);

            // The passport flag is checked before status or body; when it is set, the user is
            // logged out with "passport_expired" and null is returned.
            if (HttpUtility.getPassportLoginFlag(httpResponse))
            {
                LogX.d(TAG, "getResponse: passport.login.flag is true");
                GlobalTool.logout("passport_expired");
            } else
            {
                LogX.d(TAG, "HttpTemplate: after execute");
                mStatusCode = httpResponse.getStatusLine().getStatusCode();
                returnStr = EntityUtils.toString(httpResponse.getEntity(),
                        "UTF-8");
                returnStr.length();
                LogX.d(TAG, returnStr.toString());
            }
        }
        return returnStr;
    }

    protected CookieStore getCookieStore()
    {
        return mCookieStore;
    }

    protected String getHttpGetResponse(String url) throws RemoteException, IOException
    {
        return getHttpGetResponse(url, true, true);
    }

    /**
     * Sends a GET with no headers or body; setParameters is not consulted, so any query must
     * already be in url. An exception from execute is logged and yields null.
     */
    protected String getHttpGetResponse(String url, boolean useCookie, boolean checkLogin) throws RemoteException, IOException
    {
        String returnStr = null;
        if (!checkLogin || SnApp.getApplication().isLoginOK())
        {
            HttpGet httpGet = new HttpGet(url);
            if (useCookie)
            {            // 不是所有的url访问都用cookie
                mClient.setCookieStore(new PersistentCookieStore(SnApp.getAppContext(), "PassportCookie"));
            }
            mClient.getParams().setParameter("http.protocol.allow-circular-redirects", true);
            HttpResponse httpResponse;
            try
            {
                httpResponse = SNInstrumentation.execute(mClient, httpGet);
            } catch (Exception e)
            {
                LogX.e(TAG, e.toString());
                return returnStr;

            }

            if (HttpUtility.getPassportLoginFlag(httpResponse))
            {
                LogX.d(TAG, "getResponse: passport.login.flag is true");
                GlobalTool.logout("passport_expired");
            } else
            {
                LogX.d(TAG, "HttpTemplate: after execute");
                mStatusCode = httpResponse.getStatusLine().getStatusCode();
                returnStr = EntityUtils.toString(httpResponse.getEntity(),
                        "UTF-8");
                returnStr.length();
                LogX.d(TAG, returnStr.toString());
            }
        }
        return returnStr;
    }

    /**
     * @param url : 服务器URL
     * @return 服务器返回的数据
     */

    protected String getResponse(String url) throws RemoteException, IOException
    {
        return getResponse(url, true, true);
    }

    /**
     * @param useCookie     是否使用Cookie。
     * @param checkLogin    是否验证登录。
     */
    protected String getResponse(String url, boolean useCookie, boolean checkLogin) throws RemoteException, IOException
    {
        String returnStr = null;
        if (!checkLogin || SnApp.getApplication().isLoginOK())
        {
            HttpPost httppost = new HttpPost(url);
            List<NameValuePair> postParams = setParameters();// 设置请求参数
            LogX.d(TAG, url);
            if (postParams != null && !postParams.isEmpty())
            {// 把参数设置到Post方法里
                httppost.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));
            }
            // 设置cookie
            if (useCookie)
            {            // 不是所有的url访问都用cookie
                mClient.setCookieStore(new PersistentCookieStore(SnApp.getAppContext(), "PassportCookie"));
            }
            mClient.getParams().setParameter("http.protocol.allow-circular-redirects", true);
            HttpResponse httpResponse;
            try
            {
                httpResponse = SNInstrumentation.execute(mClient, httppost);
            } catch (Exception e)
            {
                LogX.e(TAG, e.toString());
                return returnStr;

            }

            if (HttpUtility.getPassportLoginFlag(httpResponse))
            {
                LogX.d(TAG, "getResponse: passport.login.flag is true");
                GlobalTool.logout("passport_expired");
            } else
            {
                LogX.d(TAG, "HttpTemplate: after execute");
                // Captured so HttpPassportLogin can persist, through getCookieStore, the cookies
                // its login reply set.
                mCookieStore = mClient.getCookieStore();
                mStatusCode = httpResponse.getStatusLine().getStatusCode();
                returnStr = EntityUtils.toString(httpResponse.getEntity(),
                        "UTF-8");
                returnStr.length();
                LogX.d(TAG, returnStr.toString());
            }
        }
        return returnStr;
    }




    /**
     * The request methods take their URL as an argument and never call this; subclasses pass it
     * in, as in getResponse(getServerUrl()).
     */
    protected abstract String getServerUrl();

    public int getStatusCode()
    {
        return mStatusCode;
    }
    
    /**
     * 根据返回的数据，判断是否成功
     * @param json
     * @return 成功时返回data对象，否则返回null
     * @throws JSONException
     */
    protected JSONObject isOK(String json) throws JSONException
    {
        // Returns "data" only when "code" exists and equals 0 and "data" exists:
        // {"code":0,"data":{"x":1}} gives {"x":1}, while {"code":490} gives null. Invalid JSON, a
        // non-numeric code or a non-object "data" throws JSONException.
        JSONObject jo = new JSONObject(json);
        if (jo.has(CODE) && (jo.getInt(CODE) == 0) && jo.has(DATA))
        {
            JSONObject data = jo.getJSONObject(DATA);
            return data;
        } else
        {
            return null;
        }
    }

    /**
     * Called on each POST request; null or an empty list sends no body.
     */
    protected abstract List<NameValuePair> setParameters();

}
