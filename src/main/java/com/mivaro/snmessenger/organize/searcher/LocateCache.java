/*
 * Least-recently-used string cache of at most five entries, shared through the single instance
 * from getCache. The map holds the values, and sortedParentIds keeps the keys from oldest to
 * newest use. Both add and containsKey move a key to the newest end, and add evicts from the
 * oldest end.
 */
package com.mivaro.snmessenger.organize.searcher;

import android.text.TextUtils;

import com.mivaro.snmessenger.util.LogX;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class LocateCache {
	private final String tag = LocateCache.class.getName();

	private static LocateCache mLocateCache = new LocateCache();
	private static final int LOCATE_CACHE_MAXSIZE = 5;
	private final Map<String, String> caches = new HashMap<String, String>(LOCATE_CACHE_MAXSIZE);
	private final List<String> sortedParentIds = new ArrayList<String>( LOCATE_CACHE_MAXSIZE);

	private LocateCache() {
	}

	static LocateCache getCache() {
		return mLocateCache;
	}

	/**
	 * Empty or null values are ignored. Example: with keys a, b, c, d and e stored, add("f", v)
	 * removes a and then appends f. A key that is already present keeps its stored value, and only
	 * its position moves to the newest end.
	 */
	void add(String parentOrEmpid, String value) {
		if (TextUtils.isEmpty(value)) {
			return;
		}

		while (caches.size() >= LOCATE_CACHE_MAXSIZE) {
			caches.remove(sortedParentIds.get(0));
			LogX.d(tag, "sortedParentIds before remove:" + sortedParentIds.toString());
			sortedParentIds.remove(0);
			LogX.d(tag, "sortedParentIds after remove:" + sortedParentIds.toString());
		}

		if (sortedParentIds.contains(parentOrEmpid)) {
			sortedParentIds.remove(parentOrEmpid);
			sortedParentIds.add(parentOrEmpid);
		} else {
			caches.put(parentOrEmpid, value);
			LogX.d(tag, "sortedParentIds before add:" + sortedParentIds.toString());
			sortedParentIds.add(parentOrEmpid);
			LogX.d(tag, "sortedParentIds after add:" + sortedParentIds.toString());
		}
	}

	/**
	 * A hit also marks the key as most recently used, but get alone does not reorder. Callers
	 * should therefore call containsKey before get to keep the eviction order right.
	 */
	boolean containsKey(String key) {
		if (caches.isEmpty()) {
			return false;
		}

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
