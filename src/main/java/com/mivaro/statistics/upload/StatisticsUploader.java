/*
 * Sends SDK statistics to backend endpoints by HTTP POST through Apache HttpClient. There is one
 * method each for the sampling query, business events, performance data, crash logs and custom
 * logs. The constructor reads a salt from the app's assets once. The sampling, performance, crash
 * and custom uploads then sign their payload as the lowercase hex MD5 of payload plus salt. Each
 * send picks a pre-release or production address from http_sampling, builds its own client and
 * shuts it down before returning the string "true", "false" or "" instead of throwing. sendSample
 * also copies the server's sampling plan into the StatisticsTracker singleton.
 */
package com.mivaro.statistics.upload;

import android.content.Context;
import android.content.res.Resources;

import com.mivaro.statistics.tools.DebugLog;
import com.mivaro.statistics.tools.HexStringDecoder;
import com.mivaro.statistics.tools.StatisticsTracker;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据上传部分.
 */
@SuppressWarnings("deprecation")
public final class StatisticsUploader {
    /* 业务统计正式地址 */
    String statUrl = "http://click.example/sa/phoneSDK.gif";
    /* 业务统计测试地址 */
    String statSitUrl = "http://clicksit.example/sa/phoneSDK.gif";
    /* 业务统计开发地址 */
    String statDevUrl = "http://203.0.113.10:9000/da-sa-war/phoneSDK.gif";

    /* 质量统计网络请求地址（预发/正式） */
    String httpSamplingPreUrl = "http://apmpre.example/httpSampling.gif";
    /**
     * Production sampling address; sendSample keeps it both for "1" and for any http_sampling
     * value other than "0".
     */
    String httpSamplingUrl = "http://apm.example/httpSampling.gif";
    /* 质量统计性能统计地址（预发/正式） */
    String perfPreUrl = "http://apmpre.example/perfSDK.gif";
    /**
     * Production performance address, used by sendRunData for every http_sampling value except
     * "0".
     */
    String perfUrl = "http://apm.example/perfSDK.gif";
    /* 质量统计崩溃日志上报地址（预发/正式） */
    String crashPreUrl = "http://apmpre.example/crashSDK.gif";
    /**
     * Production crash address, chosen by sendCrash unless http_sampling is exactly "0".
     */
    String crashUrl = "http://apm.example/crashSDK.gif";
    /* 质量统计自定义日志上报地址（预发/正式） */
    String customPreUrl = "http://apmpre.example/customSDK.gif";
    /**
     * Production custom-log address, chosen by sendCustom unless http_sampling is exactly "0".
     */
    String customUrl = "http://apm.example/customSDK.gif";

    /* 盐值 */
    private String salt = "";
    /* 初始化 StatisticsUploader个体 */
    public StatisticsUploader(Context context) {
        /* 从assets目录里读取key到salt里 */
        try {
            // If the asset is missing or any step below throws, the exception is only logged, salt
            // keeps its initial value and construction still succeeds, so later signatures use
            // whatever salt holds.
            InputStream inputstream = context.getAssets().open("statisticsalt.txt");
            // 50 is only the starting capacity; the buffer grows as bytes are appended, so a
            // longer file is still read in full.
            ByteArrayBuffer buffer = new ByteArrayBuffer(50);
            for (;;) {
                // Reads one byte at a time until read() returns -1 at end of stream; each value is
                // 0 to 255 and append(int) stores it as one byte.
                int tmp = inputstream.read();
                if (tmp == -1) {
                    break;
                }
                buffer.append(tmp);
            }
            // The raw file bytes are turned into text as UTF-8 and then passed through
            // HexStringDecoder, so the asset holds the salt in the form that decoder accepts
            // rather than the salt itself.
            salt = HexStringDecoder.decode(EncodingUtils.getString(buffer.toByteArray(), "UTF-8"));
            DebugLog.logMessage("取盐成功");
        } catch (Resources.NotFoundException e) {
            DebugLog.logMessage("取盐:NotFoundException");
        } catch (Exception e) {
            DebugLog.logMessage("取盐:Exception");
        }
    }
    /**
     * MD5加密.
     * @param password 加密字符串
     */
    private static String md5(String password) {
        // Stays null if MD5 or UTF-8 is unavailable, in which case callers receive a null sign.
        String digestResult = null;
        try {
            byte[] result = MessageDigest.getInstance("MD5").digest(
                    password.getBytes("UTF-8"));
            // MD5 yields 16 bytes, and each becomes two hex digits, giving a 32-character string.
            StringBuilder hexString = new StringBuilder(result.length * 2);
            for (byte b : result) {
                // Integer.toHexString drops leading zeros, so byte 0x0a alone would give "a"; the
                // extra "0" makes it "0a" and keeps every byte two characters wide.
                if ((b & 0xff) < 0x10) hexString.append("0");
                hexString.append(Integer.toHexString(b & 0xff));
            }
            digestResult = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            return digestResult;
        } catch (UnsupportedEncodingException e) {
            return digestResult;
        }
        return digestResult;
    }

    /* 统计抽样 */
    public final String sendSample(String sysdata, String http_sampling) {
        /* 抽样请求地址 */
        String sampleUrl = httpSamplingUrl;
        // Only "0" selects the pre-release host. The comparison calls equals on the argument, so
        // http_sampling must not be null.
        if (http_sampling.equals("0")) {
            sampleUrl = httpSamplingPreUrl;
        } else if (http_sampling.equals("1")) {
            sampleUrl = httpSamplingUrl;
        }
        /* 签名 */
        String sign = md5(String.valueOf(sysdata) + salt);
        /* 请求后台返回的内容 */
        String content = "";

        HttpClient httpclient = null;
        // Logs the payload and its signature under the "send" tag before the request is made.
        DebugLog.logTagged("send", "sys_data=" + sysdata);
        DebugLog.logTagged("send", "sign=" + sign);
        try {
            // Only the connection timeout (10000 ms) is set here; redirects are followed, so a
            // redirected address still reaches a final response.
            BasicHttpParams httpParams = new BasicHttpParams();
            /* 设置连接超时时间 */
            HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
            HttpClientParams.setRedirecting(httpParams, true);
            // A new client is made per call, and the finally block shuts down its connection
            // manager so no connections outlive the call.
            httpclient = new DefaultHttpClient(httpParams);
            HttpPost httppost = new HttpPost(sampleUrl);

            // 添加请求参数
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("sys_data", sysdata));
            params.add(new BasicNameValuePair("sign", sign));
            // Both fields are form-encoded as UTF-8 into the POST body.
            httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            // Blocks until the response arrives, so it must run off Android's main thread, where
            // network I/O is refused.
            HttpResponse response = httpclient.execute(httppost);
            // 判断是否请求成功
            if (response.getStatusLine().getStatusCode() != 200) {
                // Any non-200 status leaves content as "", which callers can tell apart from
                // "false", the value for a caught exception.
                DebugLog.logTagged("send", "sample..StatusCode() != 200--"
                                + EntityUtils.toString(response.getEntity()));
            } else {
                // On 200, content becomes "true" before the JSON is parsed, but a JSONException
                // from a malformed body or a missing key later overwrites it with "false".
                String result = EntityUtils.toString(response.getEntity());
                content = "true";
                DebugLog.logTagged("send", "sample..StatusCode() = 200--" + result);
                /* 请求返回后的抽样参数取到赋值 */
                JSONObject jsonObj = new JSONObject(result);
                /* 0--设备白名单抽中；1--普通抽样方案XX%；2--关闭统计， */
                int sampling = jsonObj.getInt("sampling");
                /* 设置StatisticsTracker里的抽样方案等 */
                StatisticsTracker tracker = StatisticsTracker.getInstance();
                // For a body like
                // {"sampling":1,"resratio":..,"noresratio":..,"customratio":..,"ip":".."} all five
                // setters run; for 0 or 2 only mode and ip are stored. Any other value changes
                // nothing in the tracker yet still returns "true".
                switch (sampling) {
                    /* 普通抽样 */
                    case 1:
                        // The mode is set before the ratios are read, so if a later key is missing
                        // the tracker already holds the new mode while the rates and ip keep their
                        // earlier values.
                        tracker.setReportMode(sampling);
                        tracker.setHttpErrorSampleRate(jsonObj.getInt("resratio"));
                        tracker.setHttpSampleRate(jsonObj.getInt("noresratio"));
                        tracker.setCustomSampleRate(jsonObj.getInt("customratio"));
                        tracker.setClientIp(jsonObj.getString("ip"));
                        break;
                    /* 关闭抽样 */
                    case 2:
                        tracker.setReportMode(sampling);
                        tracker.setClientIp(jsonObj.getString("ip"));
                        break;
                    /* 设备白名单里全部符合抽样 */
                    case 0:
                        tracker.setReportMode(sampling);
                        tracker.setClientIp(jsonObj.getString("ip"));
                        break;
                }
            }
        } catch (UnsupportedEncodingException e) {
            content = "false";
            DebugLog.logMessage("UnsupportedEncodingException:");
        } catch (ClientProtocolException e) {
            content = "false";
            DebugLog.logMessage("ClientProtocolException");
        } catch (ParseException e) {
            content = "false";
            DebugLog.logMessage("ParseException");
        } catch (IOException e) {
            content = "false";
            DebugLog.logMessage("IOException");
        } catch (JSONException e) {
            content = "false";
            DebugLog.logMessage("JSONException");
        } finally {
            // httpclient is null only when an exception was thrown before the client was built,
            // and then there is nothing to shut down.
            if (httpclient != null && httpclient.getConnectionManager() != null) {
                httpclient.getConnectionManager().shutdown();
            }
        }
        return content;
    }

    /* 业务统计 */
    public final String sendBusinessData(String sysdata, String typedata, String http_sampling) {
        /* 业务统计请求地址 */
        String statisticsUrl = statUrl;
        // Here "0" selects statSitUrl; "1" and every other value keep statUrl.
        if (http_sampling.equals("0")) {
            statisticsUrl = statSitUrl;
        } else if (http_sampling.equals("1")) {
            statisticsUrl = statUrl;
        }

        // Logged before the newline replacement below, so the log shows typedata in its raw form.
        DebugLog.logTagged("send", "----业务统计sysdata----" + sysdata);
        DebugLog.logTagged("send", "----业务统计typedata----" + typedata);

        // "\n\t" is replaced before bare "\n" so the tab goes with its newline. For example,
        // "a\n\tb\nc" becomes "a*@*b*@*c"; with the replacements in the other order it would
        // become "a*@*\tb*@*c".
        typedata = typedata.replace("\n\t", "*@*");
        typedata = typedata.replace("\n", "*@*");

        /* 请求后台返回的内容 */
        String content = "";
        HttpClient httpclient = null;
        try {
            BasicHttpParams httpParams = new BasicHttpParams();
            /* 设置连接超时时间 */
            HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
            HttpClientParams.setRedirecting(httpParams, true);
            httpclient = new DefaultHttpClient(httpParams);
            HttpPost httppost = new HttpPost(statisticsUrl);
            // 添加请求参数
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // Unlike the other endpoints, the keys here have no underscore and no sign field is
            // sent.
            params.add(new BasicNameValuePair("sysdata", sysdata));
            /* typedata不为空时才加到参数list里 */
            if (typedata != null && !typedata.equals("")) {
                params.add(new BasicNameValuePair("typedata", typedata));
            }

            httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            HttpResponse response = httpclient.execute(httppost);
            // 判断是否请求成功
            if (response.getStatusLine().getStatusCode() != 200) {
                // Among non-200 codes only 400 returns "true", so the caller treats that batch as
                // done; any other code returns "".
                DebugLog.logTagged("send", "----业务统计----StatusCode() != 200--"
                        + EntityUtils.toString(response.getEntity()));
                /* 返回400时也按成功处理，返回"true" */
                if (response.getStatusLine().getStatusCode() == 400) {
                    content = "true";
                    DebugLog.logMessage("----业务统计----StatusCode() == 400--" + "不含typedata的请求数据清除");
                }
            } else {
                // The body is read and discarded; a 200 alone decides success.
                EntityUtils.toString(response.getEntity());
                content = "true";
                DebugLog.logTagged("send", "----业务统计----StatusCode() = 200");
            }
        } catch (UnsupportedEncodingException e) {
            content = "false";
            DebugLog.logMessage("UnsupportedEncodingException:");
        } catch (ClientProtocolException e) {
            content = "false";
            DebugLog.logMessage("ClientProtocolException");
        } catch (ParseException e) {
            content = "false";
            DebugLog.logMessage("ParseException");
        } catch (IOException e) {
            content = "false";
            DebugLog.logMessage("IOException");
        } finally {
            if (httpclient != null && httpclient.getConnectionManager() != null) {
                httpclient.getConnectionManager().shutdown();
            }
        }
        return content;
    }

    /* 性能统计上传 */
    public final String sendRunData(String sysdata, String rundata, String httpdata,
            String perfdata, String timedata, String http_sampling) {
        /* 性能统计请求地址 */
        String runUrl = perfUrl;
        // "0" selects perfPreUrl; every other value keeps perfUrl.
        if (http_sampling.equals("0")) {
            runUrl = perfPreUrl;
        } else if (http_sampling.equals("1")) {
            runUrl = perfUrl;
        }
        /* 性能统计sign */
        String sign = "";
        /*
         数据有哪个字段发过来，就给哪个字段的值md5之+盐值，给sign赋值。
         */
        if (rundata != null && !rundata.equals("")) {
            // Only the first non-empty field, in the order rundata, httpdata, perfdata, timedata,
            // is signed. With rundata empty and httpdata "x", sign is md5("x" + salt). If all four
            // are null or empty, sign stays "".
            sign = md5(String.valueOf(rundata) + salt);
        } else if (httpdata != null && !httpdata.equals("")) {
            sign = md5(String.valueOf(httpdata) + salt);
        } else if (perfdata != null && !perfdata.equals("")) {
            sign = md5(String.valueOf(perfdata) + salt);
        } else if (timedata != null && !timedata.equals("")) {
            sign = md5(String.valueOf(timedata) + salt);
        }
        /* 请求服务器返回字符串 */
        String content = "";
        HttpClient httpclient = null;
        DebugLog.logTagged("send", "sysdata=" + sysdata);
        DebugLog.logTagged("send", "rundata=" + rundata);
        DebugLog.logTagged("send", "httpdata=" + httpdata);
        DebugLog.logTagged("send", "perfdata=" + perfdata);
        DebugLog.logTagged("send", "timedata=" + timedata);
        DebugLog.logMessage(sign);
        try {
            BasicHttpParams httpParams = new BasicHttpParams();
            /* 设置连接超时时间 */
            HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
            HttpClientParams.setRedirecting(httpParams, true);
            httpclient = new DefaultHttpClient(httpParams);
            HttpPost httppost = new HttpPost(runUrl);

            // 添加请求参数
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // All five data fields are posted whether or not they are empty, though at most one of
            // them is covered by the signature.
            params.add(new BasicNameValuePair("sys_data", sysdata));
            params.add(new BasicNameValuePair("run_data", rundata));
            params.add(new BasicNameValuePair("http_data", httpdata));
            params.add(new BasicNameValuePair("perf_data", perfdata));
            params.add(new BasicNameValuePair("time_data", timedata));
            params.add(new BasicNameValuePair("sign", sign));
            httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            HttpResponse response = httpclient.execute(httppost);
            // 判断是否请求成功
            if (response.getStatusLine().getStatusCode() != 200) {
                DebugLog.logTagged("send", "StatusCode() != 200--"
                        + EntityUtils.toString(response.getEntity()));
            } else {
                // The body is consumed only to finish the exchange; a 200 status alone makes the
                // result "true".
                EntityUtils.toString(response.getEntity());
                content = "true";
                DebugLog.logTagged("send", "StatusCode() = 200");
            }
        } catch (UnsupportedEncodingException e) {
            content = "false";
            DebugLog.logMessage("UnsupportedEncodingException:");
        } catch (ClientProtocolException e) {
            content = "false";
            DebugLog.logMessage("ClientProtocolException");
        } catch (ParseException e) {
            content = "false";
            DebugLog.logMessage("ParseException");
        } catch (IOException e) {
            content = "false";
            DebugLog.logMessage("IOException");
        } finally {
            if (httpclient != null && httpclient.getConnectionManager() != null) {
                httpclient.getConnectionManager().shutdown();
            }
        }
        return content;
    }

    /* 奔溃上传 */
    public final String sendCrash(String sysdata, String crashdata, String http_sampling) {
        /* 崩溃日志请求地址 */
        String crashUploadUrl = crashUrl;
        // "0" selects crashPreUrl; every other value keeps crashUrl.
        if (http_sampling.equals("0")) {
            crashUploadUrl = crashPreUrl;
        } else if (http_sampling.equals("1")) {
            crashUploadUrl = crashUrl;
        }

        /* 对上传的崩溃日志md5得到签名 */
        String sign = md5(String.valueOf(crashdata) + salt);
        /* 返回服务端字符串 */
        String content = "";
        HttpClient httpclient = null;
        // sysdata is logged without a label, unlike the other fields.
        DebugLog.logTagged("send", sysdata);
        DebugLog.logTagged("send", "crashdata=" + crashdata);
        DebugLog.logMessage(sign);
        try {
            BasicHttpParams httpParams = new BasicHttpParams();
            /* 设置超时时间 */
            HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
            HttpClientParams.setRedirecting(httpParams, true);
            httpclient = new DefaultHttpClient(httpParams);
            HttpPost httppost = new HttpPost(crashUploadUrl);

            // 添加请求参数
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("sys_data", sysdata));
            // The signature covers crash_data only; sys_data is sent alongside but unsigned.
            params.add(new BasicNameValuePair("crash_data", crashdata));
            params.add(new BasicNameValuePair("sign", sign));
            httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            HttpResponse response = httpclient.execute(httppost);
            // 判断是否请求成功
            if (response.getStatusLine().getStatusCode() != 200) {
                DebugLog.logTagged("send", "StatusCode() != 200--"
                        + EntityUtils.toString(response.getEntity()));
            } else {
                EntityUtils.toString(response.getEntity());
                content = "true";
                DebugLog.logTagged("send", "StatusCode() = 200");
            }
        } catch (UnsupportedEncodingException e) {
            content = "false";
            DebugLog.logMessage("UnsupportedEncodingException:");
        } catch (ClientProtocolException e) {
            content = "false";
            DebugLog.logMessage("ClientProtocolException");
        } catch (ParseException e) {
            content = "false";
            DebugLog.logMessage("ParseException");
        } catch (IOException e) {
            content = "false";
            DebugLog.logMessage("IOException");
        } finally {
            if (httpclient != null && httpclient.getConnectionManager() != null) {
                httpclient.getConnectionManager().shutdown();
            }
        }
        return content;
    }

    /* 自定义日志上传 */
    public final String sendCustom(String sysdata, String customdata, String http_sampling) {
        /* 自定义日志请求地址 */
        String customUploadUrl = customUrl;
        // "0" selects customPreUrl; every other value keeps customUrl.
        if (http_sampling.equals("0")) {
            customUploadUrl = customPreUrl;
        } else if (http_sampling.equals("1")) {
            customUploadUrl = customUrl;
        }
        // As in sendCrash, only the log payload is signed, here customdata.
        String sign = md5(String.valueOf(customdata) + salt);
        String content = "";
        HttpClient httpclient = null;
        DebugLog.logTagged("send", sysdata);
        DebugLog.logTagged("send", "customdata=" + customdata);
        DebugLog.logMessage(sign);
        try {
            BasicHttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
            HttpClientParams.setRedirecting(httpParams, true);
            httpclient = new DefaultHttpClient(httpParams);
            HttpPost httppost = new HttpPost(customUploadUrl);

            // 添加请求参数
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("sys_data", sysdata));
            params.add(new BasicNameValuePair("custom_data", customdata));
            params.add(new BasicNameValuePair("sign", sign));
            httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            HttpResponse response = httpclient.execute(httppost);
            // 判断是否请求成功
            if (response.getStatusLine().getStatusCode() != 200) {
                // Non-200 codes, including 400, leave content as "".
                DebugLog.logTagged("send", "StatusCode() != 200--"
                        + EntityUtils.toString(response.getEntity()));
            } else {
                EntityUtils.toString(response.getEntity());
                content = "true";
                DebugLog.logTagged("send", "StatusCode() = 200");
            }
        } catch (UnsupportedEncodingException e) {
            content = "false";
            DebugLog.logMessage("UnsupportedEncodingException:");
        } catch (ClientProtocolException e) {
            content = "false";
            DebugLog.logMessage("ClientProtocolException");
        } catch (ParseException e) {
            content = "false";
            DebugLog.logMessage("ParseException");
        } catch (IOException e) {
            content = "false";
            DebugLog.logMessage("IOException");
        } finally {
            if (httpclient != null && httpclient.getConnectionManager() != null) {
                httpclient.getConnectionManager().shutdown();
            }
        }

        // Returns "true" on a 200 response, "false" after a caught exception and "" for any other
        // status.
        return content;
    }
}
