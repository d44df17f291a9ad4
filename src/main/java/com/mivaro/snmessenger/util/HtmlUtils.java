/*
 * Turns HTML into plain text and escapes plain text for HTML; null or empty input is returned
 * unchanged without calling the platform.
 */
package com.mivaro.snmessenger.util;

import android.text.Html;
import android.text.TextUtils;

public class HtmlUtils {

	public static String htmlDecode(String encoded) {
		String decoded = encoded;
		if (!TextUtils.isEmpty(encoded)) {
			decoded = Html.fromHtml(encoded).toString();
		}

		return decoded;
	}

	public static String htmlEncode(String decoded) {

		String encoded = decoded;
		if (!TextUtils.isEmpty(decoded)) {
			encoded = TextUtils.htmlEncode(decoded);
		}

		return encoded;
	}

}
