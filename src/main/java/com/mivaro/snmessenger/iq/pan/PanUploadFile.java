/*
 * Uploads a local file to the cloud drive in two steps. The public uploadFile first asks the
 * appUpload endpoint for upload parameters, giving the folder, file name, size and SHA-1.
 * parseParamsResult turns the JSON reply into a ParamsResult. Only when that result is non-null
 * does the private uploadFile build a storage URL from those parameters and hand the file path and
 * progress callback to NetworkTool.upload. The public method returns nothing, so failures show
 * only in the log and through the callback it passes on.
 */
package com.mivaro.snmessenger.iq.pan;

import android.content.Context;
import android.net.Uri;
import android.os.RemoteException;

import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.http.PanAccountConfig;
import com.mivaro.snmessenger.tools.NetworkTool;
import com.mivaro.snmessenger.util.LogX;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.http.converter.HttpMessageConverter.ProcessingCallback;

class PanUploadFile extends PanHttpProtocolTemplate {

    public PanUploadFile(final Context context) {

    }

    /**
     * Only the file name is URI-encoded: folder "5" and name "a b.txt" give
     * "?folderId=5&fileName=a%20b.txt&fileSize=…&sha1=…" after the host.
     */
    private String buildGetParamsProtocolPath(String folder, String fileName, String fileSize, String sha1) {
        String host = getServerUrl();
        final String userId = "?folderId=" + folder;
        final String file = "&fileName=" + Uri.encode(fileName);
        final String size = "&fileSize=" + fileSize;
        final String sha1r = "&sha1=" + sha1;

        StringBuffer buffer = new StringBuffer();
        buffer.append(host).append(userId).append(file).append(size).append(sha1r);
        return buffer.toString();
    }

    private String buildUploadFilePath(ParamsResult paramsResult, String fileSize, String fileSha1) {
        StringBuilder sb = new StringBuilder();
        sb.append("http://");
        sb.append(paramsResult.getUploadIp());
        sb.append("/" + paramsResult.getBucketName());
        sb.append("?req_params=userId*").append(PanAccountConfig.getUserId());
        sb.append(",objectSize*").append(fileSize);
        sb.append(",objectSha1*").append(fileSha1);
        sb.append(",requestId*").append(paramsResult.getRequestId());
        sb.append(",salAccessKeyId*").append(paramsResult.getSalAccessKeyId());
        sb.append(",policy*public-read");
        sb.append(",callbackUri*").append(paramsResult.getCallbackUri());
        sb.append(",range*").append(paramsResult.getFileRange());
        return sb.toString();
    }

    /**
     * Returns null when the server's result code is non-zero. If any of the seven data keys is
     * missing it throws JSONException, which the public uploadFile catches and logs.
     */
    private ParamsResult parseParamsResult(String result) throws JSONException {
        JSONObject jObj = new JSONObject(result);
        int resultCode = jObj.getInt("result");

        if (resultCode != 0) {
            return null;
        }

        JSONObject data = jObj.getJSONObject("data");

        int fileRange = data.getInt("range");
        boolean needUpload = data.getBoolean("needUpload");
        String uploadIp = data.getString("uploadIp");
        String requestId = data.getString("requestId");
        String salAccessKeyId = data.getString("salAccessKeyId");
        String callbackUri = data.getString("callbackUri");
        String bucketName = data.getString("bucketName");

        ParamsResult paramsResult = new ParamsResult(fileRange, needUpload, uploadIp,
                requestId, salAccessKeyId, callbackUri, bucketName);
        return paramsResult;
    }

    /**
     * Sends the local file at path to the URL built from the step-one parameters and returns the
     * success flag from NetworkTool.upload.
     */
    private boolean uploadFile(ParamsResult paramsResult, String path, String fileSize, String fileSha1,
            ProcessingCallback pCallback) {
        String sendUrl = buildUploadFilePath(paramsResult, fileSize, fileSha1);
        boolean succeed = NetworkTool.upload(sendUrl, path, pCallback);
        return succeed;
    }

    @Override
    protected String getServerUrl() {
        return PanAccountApi.PAN_SERVER_HTTP_ADDR + "/cloud-api/app/appUpload";
    }

    public void uploadFile(String path, String folder, String fileName, String fileSize, String fileSha1,
            ProcessingCallback pCallback) {

        // When the login check fails, nothing is requested and the callback is never passed on.
        if (SnApp.getApplication().isLoginOK()) {
            String requestUrl = buildGetParamsProtocolPath(folder, fileName, fileSize, fileSha1);

            try {
                // The content argument is null here; all parameters travel in the query string
                // built above.
                String response = getResponse(requestUrl, "appUpload", null);
                ParamsResult paramsResult = parseParamsResult(response);

                if (paramsResult != null) {
                    uploadFile(paramsResult, path, fileSize, fileSha1, pCallback);
                }

            } catch (RemoteException e) {
                LogX.e("PanHttpTemplate", "", e);
            } catch (NullPointerException e) {
                LogX.e("PanHttpTemplate", "", e);
            } catch (ClientProtocolException e) {
                LogX.e("PanHttpTemplate", "", e);
            } catch (IOException e) {
                LogX.e("PanHttpTemplate", "", e);
            } catch (Exception e) {
                LogX.e("PanHttpTemplate", "", e);
            }
        }
    }

    /**
      * <一个参数的结果封装>
      *
      */
    class ParamsResult {

        /**
         * Read from the reply's "range" key and sent back as the range* pair.
         */
        private int fileRange;

        private String uploadIp;

        private String requestId;

        private String salAccessKeyId;

        private String callbackUri;

        /**
         * 文件bucket名称
         */
        private String bucketName;

        /**
         * <构造函数>
         * @param fileRange 参数
         * @param needUpload 参数
         * @param uploadIp 参数
         * @param requestId 参数
         * @param salAccessKeyId 参数
         * @param callbackUri 参数
         * @param bucketName 参数
         */
        public ParamsResult(int fileRange, boolean needUpload, String uploadIp,
                String requestId, String salAccessKeyId, String callbackUri, String bucketName) {
            this.fileRange = fileRange;
            this.uploadIp = uploadIp;
            this.requestId = requestId;
            this.salAccessKeyId = salAccessKeyId;
            this.callbackUri = callbackUri;
            this.bucketName = bucketName;
        }

        public String getBucketName() {
            return bucketName;
        }

        public String getCallbackUri() {
            return callbackUri;
        }

        public int getFileRange() {
            return fileRange;
        }

        public String getRequestId() {
            return requestId;
        }

        public String getSalAccessKeyId() {
            return salAccessKeyId;
        }

        public String getUploadIp() {
            return uploadIp;
        }
    }
}
