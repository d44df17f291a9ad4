/*
 * Reads a field from a JSONObject as a String. It returns null when the key is missing, when the
 * lookup throws, or when the value is the text "null".
 */
package com.mivaro.snmessenger.organize.searcher;

import android.text.TextUtils;

import org.json.JSONObject;

public final class Utils
{
	
	private Utils() {}
	
	public static String getString(JSONObject json, String key){
		String str = null;
		try{
			// The "status" field is read as an int and turned into text, so {"status":200} yields
			// "200".
			if (key.equals("status")) {
				str = json.getInt(key) + "";
			} else {
				str = json.getString(key);
			}
			if (TextUtils.equals(str, "null")) {
				str = null;
			}			
		}catch(Exception e){}
		return str;
	}
}
