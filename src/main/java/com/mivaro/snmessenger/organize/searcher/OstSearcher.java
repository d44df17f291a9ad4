/*
 * Answers locate and query requests for the organisation tree by running the LocateEmployee and
 * QueryOrganisationAndEmployees requests, and only while the app reports a successful login;
 * otherwise both methods return null. Results whose state is 200 are kept in two unbounded maps
 * for the life of the instance. A later call with the same id returns that same object without a
 * new request.
 */
package com.mivaro.snmessenger.organize.searcher;

import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.http.LocateEmployee;
import com.mivaro.snmessenger.http.QueryOrganisationAndEmployees;
import com.mivaro.snmessenger.organize.result.LocateResult;
import com.mivaro.snmessenger.organize.result.QueryResult;
import com.mivaro.snmessenger.util.LogX;

import java.util.HashMap;
import java.util.Map;

public class OstSearcher implements IOstSearcher
{
	private final String TAG = OstSearcher.class.getSimpleName();
	
	private final Map<String, QueryResult> queryCache = new HashMap<String, QueryResult>();
	private final Map<String, LocateResult> locateCache = new HashMap<String, LocateResult>();
	
	@Override
	public LocateResult locate(String empId, String parentId) 
	{	
		LogX.d(TAG, "locate(): enter");
		LocateResult dataResult = null;
		if (!SnApp.getApplication().isLoginOK()) {
			LogX.d(TAG, "locate(): NOT log in !");
			return dataResult;
		}

		// The cache key is empId alone, so a later call with the same empId and a different
		// parentId returns the first stored result.
		if(locateCache.containsKey(empId)){
			dataResult = locateCache.get(empId);
			LogX.d(TAG, "---find someone in locateResult ---" + "size---->" + locateCache.size());
		}else{
		    // A null result, or one with any other state code, is returned to the caller but not
		    // stored, so the next call runs the request again.
		    dataResult = new LocateEmployee(empId, parentId).getResult();
			if (null != dataResult && dataResult.getStateCode() == LocateResult.STATE_OK) {
				  locateCache.put(empId, dataResult);
				  LogX.d(TAG, "---add locateResult to cache---"+"size---->" + locateCache.size());
			}
		}
		
		return dataResult;
	}

	@Override
	public QueryResult query(String parentOrgId) 
	{
		LogX.d(TAG, "query(): enter");
		QueryResult dataResult = null;
		if (!SnApp.getApplication().isLoginOK()) {
			LogX.d(TAG, "query(): NOT log in !");
			return dataResult;
		}

		// Cached QueryResult objects are shared, so changes a caller makes to their lists appear
		// in later results for the same id.
		if(queryCache.containsKey(parentOrgId)){
			dataResult = queryCache.get(parentOrgId);
			LogX.d(TAG, "---find someone in queryResult ---"+ "size---->" + queryCache.size() );
		}else{
		    dataResult = new QueryOrganisationAndEmployees(parentOrgId).getResult();
			if (null != dataResult && dataResult.getStateCode() == QueryResult.STATE_OK) {
				queryCache.put(parentOrgId, dataResult);
				LogX.d(TAG, "---add queryResult to cache----" + "size---->" + queryCache.size() );
			}
		}
		
		return dataResult;
	}
}
