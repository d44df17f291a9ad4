/*
 * Holds a roster contact's name and card version as plain mutable fields, with no checks; unset
 * fields stay null and 0.
 */
package com.mivaro.imengine.entity;

/**
 * A roster contact: its remark name and the version of its card.
 */
public class Contact {
	private String mName;
	private long mVersion;

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public long getVersion() {
		return mVersion;
	}

	public void setVersion(long version) {
		mVersion = version;
	}
}
