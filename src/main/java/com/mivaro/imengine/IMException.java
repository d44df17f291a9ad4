/*
 * Carries an integer code beside the message, so callers can branch on the kind of failure instead
 * of parsing text.
 */
package com.mivaro.imengine;

/**
 * An engine error with its IMConstants code (or a server error code) beside the message.
 */
public class IMException extends Exception {
	private static final long serialVersionUID = 1L;

	private final int mCode;

	public IMException(String message, int code) {
		super(message);
		mCode = code;
	}

	public int getCode() {
		return mCode;
	}
}
