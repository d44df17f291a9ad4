/*
 * Asks the server where an employee sits in the organisation tree and turns the JSON reply into a
 * LocateResult of parent organisations and sibling employees or organisations. The constructor
 * keeps the type and employee id, and setParameters sends them with resource set to mobile.
 * getResult sends the request through the inherited getResponse, checks the status and parses the
 * body. It returns null for a non-200 status or any caught failure.
 */
package com.mivaro.snmessenger.http;

import android.os.RemoteException;

import com.mivaro.snmessenger.ServerInterface;
import com.mivaro.snmessenger.organize.Emp;
import com.mivaro.snmessenger.organize.Org;
import com.mivaro.snmessenger.organize.result.LocateResult;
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

public class LocateEmployee extends HttpTemplate {
	private static final String TAG = LocateEmployee.class.getSimpleName();
	private String mEmployeeID;
	private String mType;

	public LocateEmployee(String employeeId, String type) {
		mEmployeeID = employeeId;
		mType = type;
		LogX.d(TAG, "request---mEmployeeID--->" + mEmployeeID + "--mType--->" + mType);
	}

	private LocateResult parseResult(String data) throws JSONException {
		LocateResult result = new LocateResult();
		// The status code is stored first, so a null body still yields a result that carries the
		// code but has no parents or brothers.
		result.setStateCode(getStatusCode());

		if (data != null) {
			JSONObject json = new JSONObject(data);

			// 父机构
			if (json.has("parents")) {
				JSONArray array = json.getJSONArray("parents");
				LogX.d(TAG, array.toString());
				// Parents are added in array order.
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = (JSONObject) array.get(i);
					Org org = Org.format2Org(object);
					result.addParent(org);
				}
			}
			
			// 兄弟节点：员工或机构
			if (json.has("brothers")) {
				JSONArray array = json.getJSONArray("brothers");
				LogX.d(TAG, array.toString());
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = (JSONObject) array.get(i);
					// An entry with empId is an employee, otherwise one with orgId is an
					// organisation. An entry with both is treated as an employee, and one with
					// neither is dropped.
					if (object.has("empId")) {
						result.addBrother(Emp.format2Emp(object));
					} else if (object.has("orgId")) {
						result.addBrother(Org.format2Org(object));
					}
				}
			}
		}
		return result;
	}

	public LocateResult getResult() {
		LocateResult result = null;

		try {
			String response = getResponse(getServerUrl());

			// Only a 200 reply is parsed; other codes are logged and null is returned.
			if (getStatusCode() == HttpStatus.SC_OK) {
				LogX.d(TAG, "response--->" + response);
				result = parseResult(response);
			} else {
				LogX.d(TAG, "StatusCode--->" + getStatusCode());
			}
		} catch (JSONException e) {
			LogX.e(TAG,e.toString());
		} catch (RemoteException e) {
			LogX.e(TAG, "" + e.toString(), e);
		} catch (NullPointerException e) {
			LogX.e(TAG, "" + e.toString(), e);
		} catch (ClientProtocolException e) {
			LogX.e(TAG, "" + e.toString(), e);
		} catch (IOException e) {
			LogX.e(TAG, "" + e.toString(), e);
		}
		return result;
	}

	@Override
	protected String getServerUrl() {
		return ServerInterface.GET_MOBILE_LOCATION;
	}

	@Override
	protected List<NameValuePair> setParameters() {
		// Sent as type, empId and resource, in that order.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("type", mType));
		params.add(new BasicNameValuePair("empId", mEmployeeID));
		params.add(new BasicNameValuePair("resource", "mobile"));
		return params;
	}

}
