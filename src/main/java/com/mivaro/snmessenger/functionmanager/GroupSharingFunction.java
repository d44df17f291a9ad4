/*
 * Tracks which group-sharing sub-functions are granted, as a bit mask inherited from Function. Ten
 * code strings each map to one ENABLE bit from 1 to 512, and addSubFunction ORs the matching bit
 * into mSubFunctionFlag. FunctionManager reads the result to decide forwarding, transfer to cloud
 * file, and the 2G versus 1G zone capacity.
 */
package com.mivaro.snmessenger.functionmanager;

public class GroupSharingFunction extends Function {
	public static final String FUNCTION_CODE_SAVE_SHARING_FILE = "FA_SFILE_SAVE";
	public static final String FUNCTION_CODE_QUERY_SHARING_FILE = "FA_SFILE_SEARCH";
	public static final String FUNCTION_CODE_DELETE_SHARING_FILE = "FA_SFILE_DELETE";
	public static final String FUNCTION_CODE_REFRESH_SHARING_FILE_LIST = "FA_SFILE_RELIST";
	public static final String FUNCTION_CODE_UPLOAD_SHARING_FILE = "FA_SFILE_UPLOAD";
	public static final String FUNCTION_CODE_FORWARD_SHARING_FILE = "FA_SFILE_RETR";
	public static final String FUNCTION_CODE_TRANSFER_TO_CLOUD_FILE = "FA_SFILE_FILYP";
	public static final String FUNCTION_CODE_SHOW_SHARING_ZONE = "FA_SFILE_ZONE";
	/**
	 * The two capacity codes use a different prefix from the other sub-function codes but set bits
	 * in the same mask.
	 */
	public static final String FUNCTION_CODE_ZONE_1G_CAPACITY = "FP_SF01G";
	public static final String FUNCTION_CODE_ZONE_2G_CAPACITY = "FP_SF02G";

	/**
	 * Each value is a distinct power of two. FunctionManager tests bits 32, 64 and 512 directly,
	 * so renumbering them changes its answers.
	 */
	public static final int ENABLE_SAVE_SHARING_FILE = 1;
	public static final int ENABLE_QUERY_SHARING_FILE = 2;
	public static final int ENABLE_DELETE_SHARING_FILE = 4;
	public static final int ENABLE_REFRESH_SHARING_FILE_LIST = 8;
	public static final int ENABLE_UPLOAD_SHARING_FILE = 16;
	public static final int ENABLE_FORWARD_SHARING_FILE = 32;
	public static final int ENABLE_TRANSFER_TO_CLOUD_FILE = 64;
	public static final int ENABLE_SHOW_SHARING_ZONE = 128;
	public static final int ENABLE_SHARING_ZONE_1G_CAPACITY = 256;
	public static final int ENABLE_SHARING_ZONE_2G_CAPACITY = 512;

	protected GroupSharingFunction(String functionCode) {
		super(functionCode);
	}

	@Override
	public void addSubFunction(String functionCode) {
		// Unknown or null codes leave the mask as it is, and repeats change nothing. For example,
		// the forward code and then the 2G code give 32 | 512 = 544.
		if (FUNCTION_CODE_SAVE_SHARING_FILE.equals(functionCode)) {
			mSubFunctionFlag |= ENABLE_SAVE_SHARING_FILE;
		} else if (FUNCTION_CODE_QUERY_SHARING_FILE.equals(functionCode)) {
			mSubFunctionFlag |= ENABLE_QUERY_SHARING_FILE;
		} else if (FUNCTION_CODE_DELETE_SHARING_FILE.equals(functionCode)) {
			mSubFunctionFlag |= ENABLE_DELETE_SHARING_FILE;
		} else if (FUNCTION_CODE_REFRESH_SHARING_FILE_LIST
				.equals(functionCode)) {
			mSubFunctionFlag |= ENABLE_REFRESH_SHARING_FILE_LIST;
		} else if (FUNCTION_CODE_UPLOAD_SHARING_FILE.equals(functionCode)) {
			mSubFunctionFlag |= ENABLE_UPLOAD_SHARING_FILE;
		} else if (FUNCTION_CODE_FORWARD_SHARING_FILE.equals(functionCode)) {
			mSubFunctionFlag |= ENABLE_FORWARD_SHARING_FILE;
		} else if (FUNCTION_CODE_TRANSFER_TO_CLOUD_FILE.equals(functionCode)) {
			mSubFunctionFlag |= ENABLE_TRANSFER_TO_CLOUD_FILE;
		} else if (FUNCTION_CODE_SHOW_SHARING_ZONE.equals(functionCode)) {
			mSubFunctionFlag |= ENABLE_SHOW_SHARING_ZONE;
		} else if (FUNCTION_CODE_ZONE_1G_CAPACITY.equals(functionCode)) {
			mSubFunctionFlag |= ENABLE_SHARING_ZONE_1G_CAPACITY;
		} else if (FUNCTION_CODE_ZONE_2G_CAPACITY.equals(functionCode)) {
			mSubFunctionFlag |= ENABLE_SHARING_ZONE_2G_CAPACITY;
		}
	}
}
