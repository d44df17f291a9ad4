/*
 * Fetches the child organisations and employees under a parent organisation and collects them into
 * a QueryResult. getResult sends the request to GET_ORG_AND_EMP through the inherited getResponse.
 * Only when the HTTP status is 200 does it keep the raw reply, readable later through
 * getResponse(), and parse it. Entries under "org" become Org objects through Org.format2Org, and
 * entries under "emp" become Emp objects through Emp.format2Emp. A non-200 status or a caught
 * exception yields null.
 */
package com.mivaro.snmessenger.http;

import android.os.RemoteException;
import android.text.TextUtils;

import com.mivaro.snmessenger.ServerInterface;
import com.mivaro.snmessenger.organize.Emp;
import com.mivaro.snmessenger.organize.Org;
import com.mivaro.snmessenger.organize.result.QueryResult;
import com.mivaro.snmessenger.util.LogX;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryOrganisationAndEmployees extends HttpTemplate {

    private static final String TAG = QueryOrganisationAndEmployees.class.getSimpleName();
    private String mParentID;
    /**
     * Raw body of the last reply that came with status 200. It stays null until such a reply
     * arrives, and a later failed call leaves the earlier body in place.
     */
    private String mResponse;

    public QueryOrganisationAndEmployees(String parentID) {
        mParentID = parentID;
        LogX.d(TAG, "request---mParentID--->" + mParentID);
    }

    private QueryResult parseResult(String response) throws JSONException {
        QueryResult result = new QueryResult();

        // parseResult is called only after getResult has compared this status with SC_OK, so the
        // stored code is that status.
        int code = getStatusCode();
        result.setStateCode(code);
        if (response != null) {
            JSONObject object = new JSONObject(response);
            // Either key may be missing. If both are missing, the result holds only the status
            // code. Orgs are added before employees.
            if (object.has("org")) {
                JSONArray array = object.getJSONArray("org");
                LogX.d("------ORG------------> ", array.toString());
                for (int i = 0; i < array.length(); i++) {
                    JSONObject org = (JSONObject) array.get(i);
                    Org attendant = Org.format2Org(org);
                    result.add(attendant);
                }
            }
            if (object.has("emp")) {
                JSONArray emp = object.getJSONArray("emp");
                LogX.d("------EMP------------> ", emp.toString());
                for (int i = 0; i < emp.length(); i++) {
                    JSONObject empOrg = (JSONObject) emp.get(i);
                    Emp empAttendant = Emp.format2Emp(empOrg);
                    result.add(empAttendant);
                }
            }
        }

        return result;
    }

    public String getResponse() {
        return mResponse;
    }

    public QueryResult getResult() {
        QueryResult result = null;
        try {
            String response = getResponse(getServerUrl());
            // The status is checked before parsing. A non-200 reply is only logged, and the method
            // returns null.
            if (getStatusCode() == HttpStatus.SC_OK) {
                LogX.d(TAG, "response--->" + response);
                setResponse(response);
                result = parseResult(response);
            } else {
                LogX.d(TAG, "StatusCode--->" + getStatusCode());
            }
        } catch (JSONException e) {
            LogX.e(TAG, e.toString());
        } catch (RemoteException e) {
            LogX.e(TAG, e.toString());
        } catch (NullPointerException e) {
            LogX.e(TAG, e.toString());
        } catch (ClientProtocolException e) {
            LogX.e(TAG, e.toString());
        } catch (IOException e) {
            LogX.e(TAG, e.toString());
        }
        return result;
    }

    @Override
    protected String getServerUrl() {
        return ServerInterface.GET_ORG_AND_EMP;
    }

    @Override
    protected List<NameValuePair> setParameters() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // A null or empty parent id sends no orgId pair at all, so the parameter list goes out
        // empty.
        if (!TextUtils.isEmpty(mParentID)) {
            params.add(new BasicNameValuePair("orgId", mParentID));
        }
        return params;
    }

    public void setResponse(String mResponse) {
        this.mResponse = mResponse;
    }
}
