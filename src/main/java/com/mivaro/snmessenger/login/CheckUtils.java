/*
 * Static validators for login and registration input that return booleans: login IDs,
 * mainland-style mobile numbers, email addresses and password strength. The logon-ID checks test
 * TextUtils.isEmpty first, so null or empty input yields false before any pattern runs, and their
 * context parameter is not read. The NAME_* values are plain result codes.
 */
package com.mivaro.snmessenger.login;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字段校验工具
 */
public final class CheckUtils {
	/**
	 * Lists the characters a password field may accept. Its symbols are the same set that
	 * checkPassword counts as special characters.
	 */
	public final static String PASSWORD_INPUT_TYPE = "0123456789abcdefghijgklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ-.!@#$%^&*()+?";

	public static boolean checkLogonId(Context context, String logonidStr) {
		if (!TextUtils.isEmpty(logonidStr)) {
			return true;
		}
		return false;
	}

	public static boolean checkLogonIdCellphone(Context context, String cellphone) {
		if (!TextUtils.isEmpty(cellphone) && isTelphoneNumber(cellphone)) {

			return true;
		}
		return false;
	}

	public static boolean checkLogonIdMailbox(Context context, String mailbox) {
		if (!TextUtils.isEmpty(mailbox) && isEmail(mailbox)) {
			return true;
		}

		return false;
	}

	// 6-20个字符，不含空格，至少包含数字、字母、特殊符号中的两种
	public static boolean checkPassword(String pwText) {

		// 包含空格
		if (pwText.contains(" ")) {
			return false;
		}

		// 判断位数
		int length = pwText.length();
		// For example, "abc12" has length 5 and fails here, while "abc123" passes and later scores
		// 2 for having a digit and a letter.
		if (length < 6 || length > 20) {
			return false;
		}

		// counter records how many of the three classes (digit, letter, listed symbol) occur at
		// least once. find is used, so a single occurrence anywhere counts.
		int counter = 0;
		Pattern pattern;

		// 数字
		pattern = Pattern.compile("\\d");
		Matcher matcher = pattern.matcher(pwText);
		if (matcher.find()) {
			counter++;
		}

		// 字母
		pattern = Pattern.compile("[a-zA-Z]");
		matcher = pattern.matcher(pwText);
		if (matcher.find()) {
			counter++;
		}

		// 特殊字符
		pattern = Pattern.compile("[-.!@#$%^&*()+?]");
		matcher = pattern.matcher(pwText);
		if (matcher.find()) {
			counter++;
		}

		if (counter >= 2) {
			return true;
		}

		return false;
	}

	/**
	 * @Description:验证是否包含汉字
	 */
	public static boolean isContainsChinese(String str) {
		String regex = "[\u4e00-\u9fa5]";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(str);
		return matcher.find();
	}

	/**
	 * @Description: 工号校验，目前总是返回 true
	 */
	public static boolean isJobNumber(String str) {
		Pattern p = Pattern.compile("[0-9]");
		Matcher m = p.matcher(str);
		if (m.matches()) {
			return true;
		}
		return true;
	}

	/**
	 * @Description: 验证输入的邮箱格式是否符合
	 */
	public static boolean isEmail(String email) {
		// matches requires the whole string to fit Android's EMAIL_ADDRESS pattern, not just part
		// of it.
		Matcher m = Patterns.EMAIL_ADDRESS.matcher(email);
		return m.matches();
	}

	public static boolean isTelphoneNumber(String telNumber) {
		// Accepts exactly 11 digits with a leading 1, so a number with a + or a country-code
		// prefix fails.
		String str = "^1\\d{10}$";
		Pattern p = Pattern.compile(str);
		Matcher m = p.matcher(telNumber);
		return m.matches();
	}

	public final static int NAME_SUCCESS = 0;
	public final static int NAME_EMAIL_ERR = 1;
	public final static int NAME_PHONE_ERR = 2;
	public final static int NAME_OTHER_ERR = 3;

}
