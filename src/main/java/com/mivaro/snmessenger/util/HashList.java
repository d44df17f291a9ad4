/*
 * Keeps a copy-on-write list of values next to a HashMap from keys to the same values, so items
 * can be read by position or by key. The keyed add overloads put into both stores, while the plain
 * ones only touch the list. The overridden and added add, get, remove and clear methods are
 * synchronized on the instance.
 */
package com.mivaro.snmessenger.util;

import java.util.HashMap;
import java.util.Map.Entry;
import java.util.concurrent.CopyOnWriteArrayList;

public class HashList<K, V> extends CopyOnWriteArrayList<V> {
	private static final long serialVersionUID = 1L;
	private final HashMap<K, V> mMap1 = new HashMap<K, V>();

	@Override
	public synchronized void add(int location, V object) {
		super.add(location, object);
	}

	public synchronized void add(int location, K key, V value) {
		mMap1.put(key, value);
		super.add(location, value);
	}

	@Override
	public synchronized boolean add(V object) {
		return super.add(object);
	}

	public synchronized boolean add(K key, V value) {
		mMap1.put(key, value);
		return super.add(value);
	}

	@Override
	public synchronized void clear() {
		mMap1.clear();
		super.clear();
	}

	public boolean containsKey(K key) {
		return mMap1.containsKey(key);
	}

	@Override
	public synchronized V get(int location) {
		return super.get(location);
	}

	public synchronized V get(K key) {
		return mMap1.get(key);
	}

	@Override
	public synchronized V remove(int location) {
		V ret = super.remove(location);
		if (ret != null) {
			// Once a value has left the list, the first map entry holding an equal value is
			// dropped. The loop breaks right after the removal, so iteration never continues over
			// the changed map. If several keys hold equal values, only one of them is removed.
			for (Entry<K, V> e : mMap1.entrySet()) {
				if (e.getValue().equals(ret)) {
					mMap1.remove(e.getKey());
					break;
				}
			}
		}
		return ret;
	}

	@Override
	public synchronized boolean remove(Object item) {
		boolean ret = super.remove(item);
		if (ret) {
			for (Entry<K, V> e2 : mMap1.entrySet()) {
				if (e2.getValue().equals(item)) {
					mMap1.remove(e2.getKey());
					break;
				}
			}
		}
		return ret;
	}

}
