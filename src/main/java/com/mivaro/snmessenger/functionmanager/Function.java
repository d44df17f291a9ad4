/*
 * Base type for a granted feature and the sub-functions inside it. getFunction maps a top-level
 * code to its subclass and returns null for any code it does not know. Subclasses then fill
 * mSubFunctionFlag through addSubFunction, and setStatus decides whether that mask or every bit is
 * reported.
 */
package com.mivaro.snmessenger.functionmanager;

public abstract class Function {
	/**
	 * All 32 bits are set (the int value -1), so any AND test against a sub-function bit succeeds.
	 */
	public static final int ENABLE_ALL_SUBFUNCTIONS = 0xffffffff;

	public static final String MICROBLOG_FUNCTION = "FA_WEIBO";
	public static final String GROUP_SHARING_FUNCTION = "FA_SFILE";
	public static final String CLOUD_FILE_FUNCTION = "FA_YUNPA";
	public static final String SAVE_TO_EMAIL_FUNCTION = "FA_FILEM";

	public static final String STATUS_SELECT_ALL = "1";
	public static final String STATUS_SELECT_PART = "0";

	public static Function getFunction(String functionCode) {
		Function function = null;
		if (MICROBLOG_FUNCTION.equals(functionCode)) {
			function = new MicroblogFunction(functionCode);
		} else if (GROUP_SHARING_FUNCTION.equals(functionCode)) {
			function = new GroupSharingFunction(functionCode);
		} else if (CLOUD_FILE_FUNCTION.equals(functionCode)) {
			function = new CloudFileFunction(functionCode);
		} else if (SAVE_TO_EMAIL_FUNCTION.equals(functionCode)) {
			function = new SaveToMailFunction(functionCode);
		}
		return function;
	}

	protected String mFunctioncode;
	protected int mSubFunctionFlag = 0;

	private String mStatus; // 0: part subfunctions, 1: all.

	protected Function(String functionCode) {
		mFunctioncode = functionCode;
	}

	public abstract void addSubFunction(String subFunctionCode);

	public String getFunctionCode() {
		return mFunctioncode;
	}

	public int getSubFunctionStatus() {
		int flag = 0;
		// Only the exact string "1" selects all bits; "0", null or any other status returns the
		// accumulated mask.
		if (STATUS_SELECT_ALL.equals(mStatus)) {
			flag = ENABLE_ALL_SUBFUNCTIONS;
		} else {
			flag = mSubFunctionFlag;
		}
		return flag;
	}

	public void setStatus(String status) {
		mStatus = status;
	}
}
