/*
 * Publishes a new status item to the server and, on success, stores it locally. setParameters
 * turns the DynamicStateItem into form fields, and sendState posts them through the inherited
 * getResponse and reads the reply with parseResult. parseResult writes the server-assigned status
 * and topic ids back onto the same item. Only after that does sendState save the item, plus its
 * topics when the text holds a #...# pair, to the database. Each failure is reported to the
 * SendStateDynamicHandler as an empty message with a false return; the success path sends no
 * handler message here and returns true.
 */
package com.mivaro.snmessenger.http;

import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.mivaro.imengine.util.StringUtils;
import com.mivaro.snmessenger.ServerInterface;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.database.operation.OperationDynamicState;
import com.mivaro.snmessenger.friendcircle.request.SendStateDynamicHandler;
import com.mivaro.snmessenger.friendcircle.ui.stateshow.DynamicStateItem;
import com.mivaro.snmessenger.friendcircle.ui.stateshow.DynamicStateLocation;
import com.mivaro.snmessenger.friendcircle.ui.stateshow.DynamicStatePic;
import com.mivaro.snmessenger.util.JsonUtil;
import com.mivaro.snmessenger.util.LogX;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送动态
 * 
 */
public class SendDynamicStateRequest extends HttpTemplate {
	/**
	 * The item being published; parseResult fills in its status and topic ids, and sendState then
	 * saves this same object to the database.
	 */
	private final DynamicStateItem mSendStateItem;
	private final String mUid;
	private final SendStateDynamicHandler mHandler;
	/**
	 * Assigned from the item inside setParameters and not read before that call.
	 */
	private List<DynamicStatePic> mPicUris;
	/**
	 * Receives the server's error text under the key "msg" when the reply code is non-zero.
	 */
	private final Message mErrorMessage = new Message();

    public SendDynamicStateRequest(DynamicStateItem dynamicStateItem, String uid, SendStateDynamicHandler hander) {
        // The uid is stored after StringUtils.parseName, and that result is what goes out as the
        // uid field.
        mUid = StringUtils.parseName(uid);
        mSendStateItem = dynamicStateItem;
        mHandler = hander;
    }

    /**
     * Returns the reply's code. A non-zero code copies desc into mErrorMessage; zero copies
     * data.statusId and data.topicId onto the item. A missing code, desc, data or statusId throws
     * JSONException, which sendState turns into SEND_FAILURE.
     */
    private int parseResult(String result) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        int code = jsonObject.getInt("code");
        if (code != 0) {
            String desc = jsonObject.getString("desc");
            Bundle b = new Bundle();
            b.putString("msg", desc);
            mErrorMessage.setData(b);
        } else {
            JSONObject datajsonObject = jsonObject.getJSONObject("data");
            mSendStateItem.setDynamicStateItemId(datajsonObject.getString("statusId"));//DynamicStateItem对象存储了 动态id之后， 才能DB使用
            mSendStateItem.setDynamicTopicId(JsonUtil.getLong(datajsonObject, "topicId"));//DynamicStateItem对象存储了 话题id之后， 才能DB使用
        }
        return code;
    }

    @Override
    protected List<NameValuePair> setParameters() {
        mPicUris = mSendStateItem.getPictures();
        DynamicStateLocation mLocation = mSendStateItem.getLocation();
        StringBuilder mPicUrlBuilder = new StringBuilder();
        StringBuilder mPicSizeBuilder = new StringBuilder();
        JSONObject mLocationAdd = new JSONObject();
        // The address object is built even when it is not sent, and a JSON failure is only logged,
        // leaving it partly filled.
        try {
            mLocationAdd.put("city", mLocation.getCity());
            mLocationAdd.put("province", mLocation.getProvience());
            mLocationAdd.put("district", mLocation.getDistrict());
            LogX.d(TAG, mLocationAdd.toString());
        } catch (JSONException e) {
            LogX.e(TAG, e.toString());
        }
        // Joins URLs and sizes with commas and no trailing comma: pictures a.jpg (120) and b.jpg
        // (340) give "a.jpg,b.jpg" and "120,340". Both strings follow the list order, so the n-th
        // size belongs to the n-th URL.
        for (int i = 0; i < mPicUris.size(); i++) {
            if (i == mPicUris.size() - 1) {
                mPicUrlBuilder.append(mPicUris.get(i).getOriginalUrl());
                mPicSizeBuilder.append(mPicUris.get(i).getPicSize());
            } else {
                mPicUrlBuilder.append(mPicUris.get(i).getOriginalUrl() + ",");
                mPicSizeBuilder.append(mPicUris.get(i).getPicSize() + ",");
            }
        }
        List<NameValuePair> result = new ArrayList<NameValuePair>();
        result.add(new BasicNameValuePair("uid", mUid));
        result.add(new BasicNameValuePair("nick", mSendStateItem.getPublisherNickname()));
        result.add(new BasicNameValuePair("content", mSendStateItem.getContent()));
        // Coordinates and address are sent only when at least one of province, city and district
        // is non-empty; a city alone with empty province and district still sends all three
        // fields.
        if (!(mLocation.getProvience().isEmpty() && mLocation.getCity().isEmpty() && mLocation.getDistrict()
                .isEmpty())) {
            result.add(new BasicNameValuePair("lat", mLocation.getLat()));
            result.add(new BasicNameValuePair("lng", mLocation.getLng()));
            result.add(new BasicNameValuePair("address", mLocationAdd.toString()));
        }
        // With no pictures, both picture fields are left out rather than sent empty.
        if (mPicUris.size() != 0) {
            result.add(new BasicNameValuePair("picUrls", mPicUrlBuilder.toString()));
            result.add(new BasicNameValuePair("picSizes", mPicSizeBuilder.toString()));
        }
        return result;
    }

    /**
     * 发送动态
     * 
     */
    public boolean sendState() {
        boolean isSucess = false;
        try {
            String responseData = getResponse(getServerUrl());
            // 异常处理
            if (TextUtils.isEmpty(responseData)) {
                // A null or empty body sends SEND_FAILURE and leaves the result false without
                // parsing.
                mHandler.sendEmptyMessage(SendStateDynamicHandler.SEND_FAILURE);
            } else {
                // parseResult must run before the database insert below, because it sets the ids
                // the stored row depends on.
                int code = parseResult(responseData);
                isSucess = (code == 0);
                if (isSucess) {
                    OperationDynamicState.getInstance(SnApp.getAppContext()).addDynamicStateItem(mSendStateItem, false);
                    //如果新添加动态包含话题，就向DB插入相关Topic
                    String content = mSendStateItem.getContent();
                    if (!TextUtils.isEmpty(content)) {
                        // A topic needs two distinct '#' positions: "#trip# fun" gives 0 and 5, so
                        // topics are stored, while a single '#' gives equal indexes and is
                        // skipped. Only the first and last '#' are compared, so "a # b # c" also
                        // counts.
                        int startIndex = content.indexOf('#');
                        int endIndex = content.lastIndexOf('#');
                        if (startIndex != -1 && endIndex != -1 && startIndex != endIndex) {
                            OperationDynamicState.getInstance(SnApp.getAppContext()).addTopicItem(mSendStateItem, false);
                        }
                    }
                } else {
                    // The inherited FUNCION_PERMISSION_DENIED code gets its own handler message;
                    // every other non-zero code maps to SEND_FAILURE.
                    if (code == FUNCION_PERMISSION_DENIED) {
                        mHandler.sendEmptyMessage(SendStateDynamicHandler.FUNCION_PERMISSION_DENIED);
                    } else {
                        mHandler.sendEmptyMessage(SendStateDynamicHandler.SEND_FAILURE);
                    }
                }
            }
        } catch (RemoteException e) {
            // Each caught exception is logged and reported as SEND_FAILURE, and the method then
            // returns whatever isSucess holds at that point.
            LogX.e(TAG, "" + e.toString(), e);
            mHandler.sendEmptyMessage(SendStateDynamicHandler.SEND_FAILURE);
        } catch (NullPointerException e) {
            LogX.e(TAG, "" + e.toString(), e);
            mHandler.sendEmptyMessage(SendStateDynamicHandler.SEND_FAILURE);
        } catch (ClientProtocolException e) {
            LogX.e(TAG, "" + e.toString(), e);
            mHandler.sendEmptyMessage(SendStateDynamicHandler.SEND_FAILURE);
        } catch (IOException e) {
            LogX.e(TAG, "" + e.toString(), e);
            mHandler.sendEmptyMessage(SendStateDynamicHandler.SEND_FAILURE);
        } catch (JSONException e) {
            LogX.e(TAG, "" + e.toString(), e);
            mHandler.sendEmptyMessage(SendStateDynamicHandler.SEND_FAILURE);
        }
        return isSucess;
    }

    @Override
    protected String getServerUrl() {
        return ServerInterface.PUBLISH_DYNAMIC;
    }
}
