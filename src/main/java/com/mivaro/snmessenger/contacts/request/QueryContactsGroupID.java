/*
 * Fetches the list of contact groups. getGroupList sends a GET to ServerInterface.CONTACT_GROUP
 * and parseResult reads the JSON. parseGroupItem turns each rostergroups entry into a
 * ContactGroupInfo with an id and name but no members; QueryContactGroupDetail can then fill
 * members group by group. Failures log, post a LIST code to mHandler and return null.
 */
package com.mivaro.snmessenger.contacts.request;

import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;

import com.mivaro.snmessenger.ServerInterface;
import com.mivaro.snmessenger.http.ContactGroupHttpProtocol;
import com.mivaro.snmessenger.util.JsonUtil;
import com.mivaro.snmessenger.util.LogX;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryContactsGroupID extends ContactGroupHttpProtocol {

    /**
     * Built in a field initializer, so this query must be created on a thread with a Looper.
     */
    private final ContactRequestHandler mHandler = new ContactRequestHandler();

    /**
     * Template for the code-error message. parseResult sets msg=error in it, and getGroupList
     * posts a copy made by Message.obtain, whose what stays 0.
     */
    private final Message mErrorMessage = new Message();
   
    private ContactGroupListResult parseResult(String result) throws JSONException {
    	ContactGroupListResult cglr = null; 
        JSONObject json = new JSONObject(result);
        int code = json.getInt("code");

        // A non-zero code gives a null result. A missing code throws JSONException, which is
        // reported as LIST_HAS_EXCEPTION.
        if (code != 0) {
            Bundle bundle = new Bundle();
            bundle.putString("msg", "error");

            mErrorMessage.setData(bundle);
            return null;
        } else {
        	LogX.d("MESSAGE", json.toString());
        	// With code 0 but no rostergroups, the result holds an empty list rather than null. So
        	// a null from getGroupList only ever means a failure.
        	List<ContactGroupInfo> cgiList = new ArrayList<ContactGroupInfo>();
            if (json.has("rostergroups")) {
            	JSONArray array = json.getJSONArray("rostergroups");
            	for (int i = 0; i < array.length(); i++) {
            		// An element that is not an object throws ClassCastException, which none of
            		// the catches in getGroupList handles.
            		JSONObject obj = (JSONObject) array.get(i);
            		ContactGroupInfo cgi = parseGroupItem(obj);
            		cgiList.add(cgi);
            	}
            }
            cglr = new ContactGroupListResult(cgiList);
            return cglr;
        }
    }

    public ContactGroupListResult getGroupList() {
    	ContactGroupListResult cglr = null;
        try {
            String httpResult = getHttpGetResponse(getServerUrl());
            if (httpResult == null) {
                // A null body posts LIST_RESPONSE_NULL and returns null.
                mHandler.sendEmptyMessage(ContactRequestHandler.GET_CONTACT_GROUP_LIST_RESPONSE_NULL);
                return null;
            } else {
            	cglr = parseResult(httpResult);

                if (cglr == null)
                    mHandler.sendMessage(Message.obtain(mErrorMessage));
                return cglr;
            }
        } catch (RemoteException e) {
            LogX.e("PanHttpTemplate", "" + e.toString(), e);
            mHandler.sendEmptyMessage(ContactRequestHandler.GET_CONTACT_GROUP_LIST_HAS_EXCEPTION);
            return null;
        } catch (NullPointerException e) {
            LogX.e("PanHttpTemplate", "" + e.toString(), e);
            mHandler.sendEmptyMessage(ContactRequestHandler.GET_CONTACT_GROUP_LIST_HAS_EXCEPTION);
            return null;
        } catch (ClientProtocolException e) {
            LogX.e("PanHttpTemplate", "" + e.toString(), e);
            mHandler.sendEmptyMessage(ContactRequestHandler.GET_CONTACT_GROUP_LIST_HAS_EXCEPTION);
            return null;
        } catch (IOException e) {
            LogX.e("PanHttpTemplate", "" + e.toString(), e);
            mHandler.sendEmptyMessage(ContactRequestHandler.GET_CONTACT_GROUP_LIST_HAS_EXCEPTION);
            return null;
        } catch (JSONException e) {
            LogX.e("PanHttpTemplate", "" + e.toString(), e);
            // This branch has no return of its own and falls through to the final return null.
            mHandler.sendEmptyMessage(ContactRequestHandler.GET_CONTACT_GROUP_LIST_HAS_EXCEPTION);
        }
        return null;
    }

    @Override
    protected String getServerUrl() {
        return ServerInterface.CONTACT_GROUP;
    }

    protected ContactGroupInfo parseGroupItem(JSONObject json) {
	    String groupId = JsonUtil.getStringFormatted2(json, "groupId");
	    String groupName = JsonUtil.getStringFormatted2(json, "groupname");
	    // A count of "12" parses to 12. Text that parseInt rejects is logged and leaves 0.
	    String groupCount = JsonUtil.getStringFormatted2(json, "count");
	    int count = 0;
	    try {
	    	count = Integer.parseInt(groupCount);
	    } catch (NumberFormatException e) {
	    	LogX.d("PanHttpTemplate", "Error when data transform");
	    }
        // The count goes in as Online, which the constructor does not keep. So getmGroupOnline
        // reads 0, and getGroupCount reads 0 until members are added.
        ContactGroupInfo cgi = new ContactGroupInfo(groupId, groupName, count);
        return cgi;
    }

    @Override
    protected List<NameValuePair> setParameters() {
        // No parameters are given; the request goes to the bare group URL.
        return null;
    }

    public class ContactGroupListResult {
    	private List<ContactGroupInfo> mList;

    	/**
    	 * Takes a raw List, so the element type is not checked here; parseResult always passes a
    	 * list of ContactGroupInfo.
    	 */
    	public ContactGroupListResult(List list) {
    		this.mList = list;
    	}

    	public List<ContactGroupInfo> getContactGroupList() {
    		return this.mList;
    	}

    	public void setContactGroupList(List<ContactGroupInfo> groupList) {
    		this.mList = groupList;
    	}
    }

}
