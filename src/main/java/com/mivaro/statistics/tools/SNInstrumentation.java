/*
 * Wraps HttpClient.execute, WebView.loadUrl and URL.openConnection so requests can be timed and
 * logged; when StatisticsTracker.enabled is false, each wrapper calls straight through. With
 * tracking on, a new HttpInfo takes the start time, the URL is reduced to scheme, host, optional
 * port and path, and the request runs. Overloads returning an HttpResponse pass it through
 * recordResponse, and an IOException goes through getException; both set the end time and hand the
 * record to SyncHttpList. Exceptions leave each wrapper unchanged through sneakyThrow.
 */
package com.mivaro.statistics.tools;

import android.webkit.WebView;

import com.mivaro.statistics.metrics.HttpInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.protocol.HttpContext;

public class SNInstrumentation {
    /**
     * With a ResponseHandler, the client consumes the response itself, so only failures are
     * recorded here. Success returns without an end time or a SyncHttpList call.
     */
    public static <T> T execute(HttpClient client, HttpUriRequest request,
            ResponseHandler<? extends T> responseHandler) {
        try {
            if (!StatisticsTracker.enabled)
                return client.execute(request, responseHandler);
            HttpInfo httpInfo = new HttpInfo();

            SNInstrumentation.recordRequest(request, httpInfo);
            try {
                return client.execute(request, responseHandler);
            } catch (ClientProtocolException e) {
                // ClientProtocolException is an IOException, so both arms record the failure the
                // same way.
                throw SNInstrumentation.getException(e, httpInfo);
            } catch (IOException e) {
                throw SNInstrumentation.getException(e, httpInfo);
            }
        } catch (Throwable t) {
            // The outer catch also sees the exception rethrown by getException and passes it on
            // unchanged.
            throw sneakyThrow(t);
        }
    }

    public static <T> T execute(HttpClient client, HttpUriRequest request,
            ResponseHandler<? extends T> responseHandler, HttpContext context) {
        try {
            if (!StatisticsTracker.enabled)
                return client.execute(request, responseHandler, context);
            HttpInfo httpInfo = new HttpInfo();

            recordRequest(request, httpInfo);
            try {
                return client.execute(request, responseHandler, context);
            } catch (ClientProtocolException e) {
                throw getException(e, httpInfo);
            } catch (IOException e) {
                throw getException(e, httpInfo);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static <T> T execute(HttpClient client, HttpHost target, HttpRequest request,
            ResponseHandler<? extends T> responseHandler) {
        try {
            if (!StatisticsTracker.enabled)
                return client.execute(target, request, responseHandler);
            HttpInfo httpInfo = new HttpInfo();

            recordHost(target, httpInfo);
            try {
                return client.execute(target, request, responseHandler);
            } catch (ClientProtocolException e) {
                throw getException(e, httpInfo);
            } catch (IOException e) {
                throw getException(e, httpInfo);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static <T> T execute(HttpClient client, HttpHost target, HttpRequest request,
            ResponseHandler<? extends T> responseHandler, HttpContext context) {
        try {
            if (!StatisticsTracker.enabled)
                return client.execute(target, request, responseHandler, context);
            HttpInfo httpInfo = new HttpInfo();

            recordHost(target, httpInfo);
            try {
                return client.execute(target, request, responseHandler, context);
            } catch (ClientProtocolException e) {
                throw getException(e, httpInfo);
            } catch (IOException e) {
                throw getException(e, httpInfo);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Called only on a returned response. Any status other than 200 stores the value of the first
     * response header. Content-Length is copied when present; otherwise the field stays empty.
     */
    private static HttpResponse recordResponse(HttpResponse response, HttpInfo httpInfo) {
        httpInfo.setEndTime(Long.valueOf(System.currentTimeMillis()).longValue());
        int status = response.getStatusLine().getStatusCode();
        httpInfo.setStatusCode(status + "");
        if (status != 200) {
            httpInfo.setResponseHeader(response.getAllHeaders()[0].getValue());
        }
        if (response.getHeaders("Content-Length").length != 0)
            httpInfo.setContentLength(response.getHeaders("Content-Length")[0].getValue());
        SyncHttpList(httpInfo);
        return response;
    }

    private static void recordHost(HttpHost host, HttpInfo httpInfo) {
        String url = host.toURI();
        try {
            URL url2 = new URL(url);

            url = url2.getProtocol() + "://" + url2.getHost();
            if (url2.getPort() != -1)
                url = new StringBuilder(String.valueOf(url)).append(":").append(url2.getPort())
                        .toString();
            url = url + url2.getPath();
        } catch (MalformedURLException e) {
        }
        httpInfo.setUrl(url);
    }

    private static void recordRequest(HttpUriRequest request, HttpInfo httpInfo) {
        URI uri = request.getURI();

        String url = uri.getScheme() + "://" + uri.getHost();
        if (uri.getPort() != -1)
            url = new StringBuilder(String.valueOf(url)).append(":").append(uri.getPort())
                    .toString();
        url = url + uri.getPath();
        httpInfo.setUrl(url);
    }

    /**
     * Unlike the ResponseHandler overloads, success is recorded too: the response passes through
     * recordResponse before it is returned.
     */
    public static HttpResponse execute(HttpClient client, HttpUriRequest request) {
        try {
            if (!StatisticsTracker.enabled)
                return client.execute(request);
            HttpInfo httpInfo = new HttpInfo();

            SNInstrumentation.recordRequest(request, httpInfo);
            try {
                return recordResponse(client.execute(request), httpInfo);
            } catch (IOException e) {
                throw SNInstrumentation.getException(e, httpInfo);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static HttpResponse execute(HttpClient client, HttpUriRequest request,
            HttpContext context) {
        try {
            if (!StatisticsTracker.enabled)
                return client.execute(request, context);
            HttpInfo httpInfo = new HttpInfo();

            recordRequest(request, httpInfo);
            try {
                return recordResponse(client.execute(request, context), httpInfo);
            } catch (ClientProtocolException e) {
                throw getException(e, httpInfo);
            } catch (IOException e) {
                throw getException(e, httpInfo);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * HttpHost overloads record only scheme, host and port, via recordHost.
     */
    public static HttpResponse execute(HttpClient client, HttpHost target, HttpRequest request) {
        try {
            if (!StatisticsTracker.enabled)
                return client.execute(target, request);
            HttpInfo httpInfo = new HttpInfo();

            recordHost(target, httpInfo);
            try {
                return recordResponse(client.execute(target, request), httpInfo);
            } catch (IOException e) {
                throw SNInstrumentation.getException(e, httpInfo);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static HttpResponse execute(HttpClient client, HttpHost target, HttpRequest request,
            HttpContext context) {
        try {
            if (!StatisticsTracker.enabled)
                return client.execute(target, request, context);
            HttpInfo httpInfo = new HttpInfo();

            recordHost(target, httpInfo);
            try {
                return recordResponse(client.execute(target, request, context), httpInfo);
            } catch (IOException e) {
                throw SNInstrumentation.getException(e, httpInfo);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Maps the exception type to an error code: UnknownHostException gives 101,
     * ConnectTimeoutException 102, SocketTimeoutException 103, and anything else 199. It returns
     * the same exception so callers can write throw getException(e, info).
     */
    public static IOException getException(IOException e, HttpInfo httpInfo) {
        httpInfo.setEndTime(Long.valueOf(System.currentTimeMillis()).longValue());

        String errorCode = "199";
        if ((e instanceof UnknownHostException))
            errorCode = "101";
        else if ((e instanceof SocketTimeoutException))
            errorCode = "103";
        else if ((e instanceof ConnectTimeoutException))
            errorCode = "102";
        httpInfo.setErrorCode(errorCode);

        SyncHttpList(httpInfo);
        return e;
    }

    /**
     * Same reduction as recordHost, for a URL string; a string that URL cannot parse is stored as
     * given, query included.
     */
    public static void getRequestInfo(String url, HttpInfo httpInfo) {
        try {
            URL url2 = new URL(url);
            url = url2.getProtocol() + "://" + url2.getHost();
            if (url2.getPort() != -1)
                url = new StringBuilder(String.valueOf(url)).append(":").append(url2.getPort())
                        .toString();
            url = url + url2.getPath();
        } catch (MalformedURLException e) {
        }
        httpInfo.setUrl(url);
    }

    /**
     * Same reduction for an already parsed URL, so no parse failure can occur.
     */
    public static void getRequestInfo(URL url, HttpInfo httpInfo) {
        String urlString = url.getProtocol() + "://" + url.getHost();
        if (url.getPort() != -1)
            urlString = new StringBuilder(String.valueOf(urlString)).append(":")
                    .append(url.getPort()).toString();
        urlString = urlString + url.getPath();
        httpInfo.setUrl(urlString);
    }

    /**
     * WebView.loadUrl only starts the load and returns, so the recorded duration spans the call,
     * not the page load; no status or error is set.
     */
    public static void loadUrl(WebView webview, String url) {
        if (!StatisticsTracker.enabled) {
            webview.loadUrl(url);
        } else {
            HttpInfo httpInfo = new HttpInfo();
            getRequestInfo(url, httpInfo);
            webview.loadUrl(url);
            httpInfo.setEndTime(System.currentTimeMillis());
            SyncHttpList(httpInfo);
        }
    }

    public static void loadUrl(WebView webview, String url, Map<String, String> additionalHttpHeaders) {
        if (!StatisticsTracker.enabled) {
            webview.loadUrl(url, additionalHttpHeaders);
        } else {
            HttpInfo httpInfo = new HttpInfo();
            getRequestInfo(url, httpInfo);

            webview.loadUrl(url, additionalHttpHeaders);

            httpInfo.setEndTime(System.currentTimeMillis());
            SyncHttpList(httpInfo);
        }
    }

    /**
     * HttpsURLConnection extends HttpURLConnection, so the HTTPS test must come first or HTTPS
     * connections would get the plain wrapper. Other connection types, and all connections when
     * tracking is off, are returned unwrapped.
     */
    public static URLConnection openConnection(URL url) throws IOException {
        URLConnection conn = url.openConnection();
        if (StatisticsTracker.enabled)
            if ((conn instanceof HttpsURLConnection))
                conn = new InstrumentedHttpsConnection((HttpsURLConnection) conn);
            else if ((conn instanceof HttpURLConnection))
                conn = new InstrumentedHttpConnection((HttpURLConnection) conn);
        return conn;
    }

    public static URLConnection openConnection(URL url, Proxy proxy) throws IOException {
        URLConnection conn = url.openConnection(proxy);
        if (StatisticsTracker.enabled)
            if ((conn instanceof HttpsURLConnection))
                conn = new InstrumentedHttpsConnection((HttpsURLConnection) conn);
            else if ((conn instanceof HttpURLConnection))
                conn = new InstrumentedHttpConnection((HttpURLConnection) conn);
        return conn;
    }

    /**
     * Drops the record when the tracker's report mode is not 1 or the URL is null or empty. URLs
     * ending in jpg, gif, png, bmp, swf, js, css or webp go to mRHttpInfoList, and others go to
     * mHttpInfoList. Each add locks on the list it changes, so code that reads or clears a list
     * must hold the same lock.
     */
    public static void SyncHttpList(HttpInfo httpInfo) {
        if (StatisticsTracker.getInstance().getReportMode() != 1)
            return;
        if ((httpInfo.getUrl() != null) && (!httpInfo.getUrl().equals(""))) {
            if ((httpInfo.getUrl().endsWith("jpg")) || (httpInfo.getUrl().endsWith("gif"))
                    || (httpInfo.getUrl().endsWith("png")) || (httpInfo.getUrl().endsWith("bmp"))
                    || (httpInfo.getUrl().endsWith("swf")) || (httpInfo.getUrl().endsWith("js"))
                    || (httpInfo.getUrl().endsWith("css")) || (httpInfo.getUrl().endsWith("webp")))
                synchronized (mRHttpInfoList) {
                    mRHttpInfoList.add(httpInfo);
                }
            else
                synchronized (mHttpInfoList) {
                    mHttpInfoList.add(httpInfo);
                }
        }
    }

    /** Rethrows any throwable, checked ones included, without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so nothing is checked at runtime, and T is
        // inferred as RuntimeException at each call. The declared return type only lets callers
        // write throw sneakyThrow(t), since the method never returns.
        throw (T) thrown;
    }

    /**
     * Holds records whose URL does not end in one of the extensions listed in SyncHttpList; it is
     * guarded only by locking on the list itself.
     */
    public static List<HttpInfo> mHttpInfoList = new ArrayList();

    /**
     * Holds records whose URL ends in one of the image, script or style extensions listed in
     * SyncHttpList.
     */
    public static List<HttpInfo> mRHttpInfoList = new ArrayList();
}
