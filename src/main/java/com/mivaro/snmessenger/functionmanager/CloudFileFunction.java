/*
 * Tracks which cloud-file sub-functions are granted, as a bit mask inherited from Function. Each
 * sub-function code string pairs with one ENABLE constant, a distinct power of two from 1 to 2048,
 * so the twelve codes fit in the low twelve bits. addSubFunction ORs the matching bit into
 * mSubFunctionFlag. FunctionManager later reads the mask through getSubFunctionStatus and tests
 * ENABLE_SEND_CLOUD_FILE.
 */
package com.mivaro.snmessenger.functionmanager;

public class CloudFileFunction extends Function {
	public static final String FUNCTION_CODE_GET_CLOUD_FILE_USER_INFO = "FA_YUNPA_GETPU";
	public static final String FUNCTION_CODE_DOUYA_FILE_TRANSFER_CLOUD_FILE = "FA_YUNPA_DUMPFIL";
	public static final String FUNCTION_CODE_TRANSFER_CLOUD_FILE_TO_CLOUD = "FA_YUNPA_FILYP";
	public static final String FUNCTION_CODE_GET_CLOUD_FILE_DOWNLOAD_URL = "FA_YUNPA_DOWNLOADFI";
	public static final String FUNCTION_CODE_GET_CLOUD_FILE_LIST = "FA_YUNPA_GETFILI";
	public static final String FUNCTION_CODE_SEND_CLOUD_FILE = "FA_YUNPA_SENDFI";
	public static final String FUNCTION_CODE_GET_FILE_LIST_BY_TYPE = "FA_YUNPA_GETFILITP";
	public static final String FUNCTION_CODE_SEARCH_CLOUD_FILE_OR_FOLDER = "FA_YUNPA_SEARCH";
	public static final String FUNCTION_CODE_DELETE_CLOUD_FILE = "FA_YUNPA_DELETE";
	public static final String FUNCTION_CODE_CLOUD_FILE_RENAME = "FA_YUNPA_RENAFI";
	/**
	 * 获取文件上传URL
	 */
	public static final String FUNCTION_CODE_GET_CLOUD_FILE_UPLOAD_URL = "FA_YUNPA_UPLOADURL";
	/**
	 * 获取用户当前已使用的云盘容量
	 */
	public static final String FUNCTION_CODE_GET_USER_CAPACITY_USAGE_INFO = "FA_YUNPA_CAPACITY";

	/**
	 * Each value must stay a single distinct bit so masks can be combined with OR and tested with
	 * AND. A new sub-function would need the next free power of two, 4096.
	 */
	public static final int ENABLE_GET_CLOUD_FILE_USER_INFO = 1;
	public static final int ENABLE_DOUYA_FILE_TRANSFER_CLOUD_FILE = 2;
	public static final int ENABLE_TRANSFER_CLOUD_FILE_TO_CLOUD = 4;
	public static final int ENABLE_GET_CLOUD_FILE_DOWNLOAD_URL = 8;
	public static final int ENABLE_GET_CLOUD_FILE_LIST = 16;
	public static final int ENABLE_SEND_CLOUD_FILE = 32;
	public static final int ENABLE_GET_FILE_LIST_BY_TYPE = 64;
	public static final int ENABLE_SEARCH_CLOUD_FILE_OR_FOLDER = 128;
	public static final int ENABLE_DELETE_CLOUD_FILE = 256;
	public static final int ENABLE_CLOUD_FILE_RENAME = 512;
	/**
	 * 获取文件上传URL
	 */
	public static final int ENABLE_GET_CLOUD_FILE_UPLOAD_URL = 1024;
	/**
	 * 获取用户当前已使用的云盘容量
	 */
	public static final int ENABLE_GET_USER_CAPACITY_USAGE_INFO = 2048;

	/**
	 * Protected, so code outside this package and its subclasses gets instances from
	 * Function.getFunction with the CLOUD_FILE_FUNCTION code.
	 */
	protected CloudFileFunction(String functionCode) {
		super(functionCode);
	}

	@Override
	public void addSubFunction(String functionCode) {
		// Codes are compared with equals, so a null or unknown code falls through every branch and
		// leaves the mask unchanged. Repeating a code has no further effect because OR is
		// idempotent. Example: adding the list code and then the send code gives 16 | 32 = 48.
		if (FUNCTION_CODE_GET_CLOUD_FILE_USER_INFO.equals(functionCode)) {
			mSubFunctionFlag |= ENABLE_GET_CLOUD_FILE_USER_INFO;
		} else if (FUNCTION_CODE_DOUYA_FILE_TRANSFER_CLOUD_FILE
				.equals(functionCode)) {
			mSubFunctionFlag |= ENABLE_DOUYA_FILE_TRANSFER_CLOUD_FILE;
		} else if (FUNCTION_CODE_TRANSFER_CLOUD_FILE_TO_CLOUD
				.equals(functionCode)) {
			mSubFunctionFlag |= ENABLE_TRANSFER_CLOUD_FILE_TO_CLOUD;
		} else if (FUNCTION_CODE_GET_CLOUD_FILE_DOWNLOAD_URL
				.equals(functionCode)) {
			mSubFunctionFlag |= ENABLE_GET_CLOUD_FILE_DOWNLOAD_URL;
		} else if (FUNCTION_CODE_GET_CLOUD_FILE_LIST.equals(functionCode)) {
			mSubFunctionFlag |= ENABLE_GET_CLOUD_FILE_LIST;
		} else if (FUNCTION_CODE_SEND_CLOUD_FILE.equals(functionCode)) {
			mSubFunctionFlag |= ENABLE_SEND_CLOUD_FILE;
		} else if (FUNCTION_CODE_GET_FILE_LIST_BY_TYPE.equals(functionCode)) {
			mSubFunctionFlag |= ENABLE_GET_FILE_LIST_BY_TYPE;
		} else if (FUNCTION_CODE_SEARCH_CLOUD_FILE_OR_FOLDER
				.equals(functionCode)) {
			mSubFunctionFlag |= ENABLE_SEARCH_CLOUD_FILE_OR_FOLDER;
		} else if (FUNCTION_CODE_DELETE_CLOUD_FILE.equals(functionCode)) {
			mSubFunctionFlag |= ENABLE_DELETE_CLOUD_FILE;
		} else if (FUNCTION_CODE_CLOUD_FILE_RENAME.equals(functionCode)) {
			mSubFunctionFlag |= ENABLE_CLOUD_FILE_RENAME;
		} else if (FUNCTION_CODE_GET_CLOUD_FILE_UPLOAD_URL.equals(functionCode)) {
			mSubFunctionFlag |= ENABLE_GET_CLOUD_FILE_UPLOAD_URL;
		} else if (FUNCTION_CODE_GET_USER_CAPACITY_USAGE_INFO.equals(functionCode)) {
			mSubFunctionFlag |= ENABLE_GET_USER_CAPACITY_USAGE_INFO;
		}
	}
}
