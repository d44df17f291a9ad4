/*
 * Groups integer constants for this package. Code holds result codes the server returns in the
 * response body, and StatusCode holds the HTTP status values 200, 400 and 403.
 */
package com.mivaro.snmessenger.publicaccount.request;

/**  
 * @Title: Http.java
 * @Description: 定义状态码等常用常量
 * */
class Http {

	// 服务端返回的结果码
	class Code {
		public static final int INT_0 = 0;
		public static final int INT_10000 = 10000;
		public static final int INT_10001 = 10001;
		public static final int INT_10002 = 10002;
		public static final int INT_10003 = 10003;
		public static final int INT_10004 = 10004;
		public static final int INT_10005 = 10005;
		public static final int INT_10006 = 10006;
	}

	class StatusCode {
		public static final int OK = 200;
		public static final int PARA_WRONG = 400;
		public static final int USER_ILLEGAL = 403;
	}
}
