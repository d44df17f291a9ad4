/*
 * Least-recently-used string cache of up to twenty entries, reached through the single instance
 * from getCache. The caches map holds the values, and sortedParentIds orders the keys from least
 * to most recently used. Both add and containsKey move a key to the newest end, and add evicts
 * from the oldest end.
 */
package com.mivaro.snmessenger.organize.searcher;

import android.text.TextUtils;

import com.mivaro.snmessenger.util.LogX;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class QueryCache {
	private final String tag = QueryCache.class.getName();

	private static QueryCache mQueryCache = new QueryCache();
	private static final int QUERY_CACHE_MAXSIZE = 20;
	private final Map<String, String> caches = new HashMap<String, String>(QUERY_CACHE_MAXSIZE);
	private final List<String> sortedParentIds = new ArrayList<String>(QUERY_CACHE_MAXSIZE);

	private QueryCache() {
	}

	static QueryCache getCache() {
		return mQueryCache;
	}

	/**
	 * Empty or null values are skipped. Only a new key can trigger eviction: with twenty keys
	 * stored, adding a twenty-first first removes sortedParentIds.get(0). A key that is already
	 * stored keeps its first value and is just moved to the end.
	 */
	void add(String parendEmpId, String value) {
		if (TextUtils.isEmpty(value)) {
			return;
		}
		
		if(!caches.containsKey(parendEmpId)) {
			while (caches.size() >= QUERY_CACHE_MAXSIZE) {				
					caches.remove(sortedParentIds.get(0));
					LogX.d(tag, "sortedParentIds before remove:" + sortedParentIds.toString());
					sortedParentIds.remove(0);
					LogX.d(tag, "sortedParentIds after remove:" + sortedParentIds.toString());					
			}
			
			caches.put(parendEmpId, value);
			LogX.d(tag, "sortedParentIds before add:" + sortedParentIds.toString());
			sortedParentIds.add(parendEmpId);
			LogX.d(tag, "sortedParentIds after add:" + sortedParentIds.toString());
		}else{
			sortedParentIds.remove(parendEmpId);
			sortedParentIds.add(parendEmpId);
		}
	}

	/**
	 * A hit reorders the key as most recently used, but get does not, so lookups should go through
	 * containsKey first.
	 */
	boolean containsKey(String key) {
		if (caches.containsKey(key)) {
			LogX.d(tag, "data from caches :" + caches.get(key));
			LogX.d(tag, "ParentId before sort:" + sortedParentIds.toString());
			if (sortedParentIds.size() > 1) {
				sortedParentIds.remove(key);
				sortedParentIds.add(key);
			}
			LogX.d(tag, "ParentId after sort:" + sortedParentIds.toString());
		}

		return caches.containsKey(key);
	}
	
	String get(String key){
		return caches.get(key);
	}
}
