/*
 * Static helpers for the search views: a character-overlap test, the length rule for server
 * search, keyboard hiding, photo syncing for result lists, and opening the stranger info screen.
 * downLoadPhoto runs inside SearchTask.doInBackground and writes local photo paths into the
 * Employee objects that then go to OstSearchResultView. OstSearchResultView uses
 * jump2EmployeeInfoActivity for employees without a jid.
 */
package com.mivaro.snmessenger.search;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.mivaro.snmessenger.memberinfor.SearchFrdInforActivity;
import com.mivaro.snmessenger.model.FriendItem;
import com.mivaro.snmessenger.search.Entitys.Employee;
import com.mivaro.snmessenger.search.Entitys.OstEntity;
import com.mivaro.snmessenger.search.Entitys.SearchBean;
import com.mivaro.snmessenger.tools.IOTool;
import com.mivaro.snmessenger.util.FriendUtils;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.StaticPhotos;

import java.util.List;

public final class SearchUtils {
	/**
	 * 最小的搜索字符串长度
	 * */
	private static final int MINIMUM_STRING_LENGTH_FOR_SERVER_SEARCH = 2;
	
	public static final int NORMAL_MODE = 0;
	public static final int TRANSMIT_MODE = 1;
	
	/**
	 * A private constructor, so the class is used only through its static members.
	 */
	private SearchUtils(){}
	
	/**
	 * True if any single character of kernel occurs anywhere in tether, so contains("张三", "李三") is
	 * true because of 三. An empty kernel gives false.
	 */
	public final static boolean contains(String tether, String kernel){
		boolean k = false;
        int m = kernel.length();
        for (int i = 0; i < m; i++) {
            if (tether.contains(String.valueOf(kernel.charAt(i)))) {
                k = true;
                break;
            }
        }
        return k;
	}
	
	/**
	 * 接受联系人搜索条件<br>
	 * 汉字算2个字符，其他算1个，长度达到最小长度才接受
	 */
	public static boolean acceptServerSearchByStringLength(String str){
		
		// Only a one-character string is weighed here: "张" weighs 2 and passes, "a" weighs 1 and
		// fails.
		if(!TextUtils.isEmpty(str) && str.length() < 2){
			int length = 0;
			for (int i = 0; i < str.length(); i++) {
				char c = str.charAt(i);
				if (IOTool.charIsChinese(c)) {
					length += 2;
				} else {
					length += 1;
				}
				
				if (length >= MINIMUM_STRING_LENGTH_FOR_SERVER_SEARCH) {
					return true;
				}
			}
			return false;
		}
		// Reached for empty or null input, giving false, or for two or more characters, giving
		// true, as with "ab".
		return !TextUtils.isEmpty(str);
	}
	
	/**
	 * 隐藏输入法键盘
	 * @param context    activity的Context
	 * @param pView      目标view
	 */
	public static void hideSoftInputKeyBoard(Context context, View pView) 
	{
		// Does nothing when context is null; pView must not be null.
		if (context != null)
		{
			InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE); 
			imm.hideSoftInputFromWindow(pView.getWindowToken(), 0);
		}
	}
	
	static void downLoadPhoto(List<OstEntity> list) {
	    if (list != null && !list.isEmpty()) {
	        for (final OstEntity rsr : list) {
	            // Entries with no employee or no photo URL are skipped.
	            final String photoURL = rsr.emp != null ? rsr.emp.photo : null;
	            if (rsr.emp != null && photoURL != null) {
	                try {
	                    // Builds a throwaway FriendItem for the employee's jid with both photo
	                    // paths null, lets syncFriendPhoto fill it, and copies its local path onto
	                    // the employee.
	                    FriendItem fi = new FriendItem();
						fi.setFriendJID(rsr.emp.jid);
						fi.setRemotePhotoPath(null);
						fi.setLocalPhotoPath(null);
						FriendUtils.syncFriendPhoto(fi, StaticPhotos.isSystemAvatar(photoURL), photoURL);
						rsr.emp.setLocalPhotoPath(fi.getLocalPhotoPath());
	                } catch (Exception e) {
	                    // A failure is logged for that entry and the loop moves on to the rest.
	                    LogX.e("download photo error: " + e.toString());
	                }
	            }
	        }
	    }
	}
	
	/**
	 * Apart from skipping the other entry types, this works like downLoadPhoto, but on SearchBean
	 * lists.
	 */
	static void downLoadPhoto2(List<SearchBean> list) {
	    if (list != null && !list.isEmpty()) {
	        for (final SearchBean rsr : list) {
	        	// 只处理员工类型
	        	if(rsr.type != 4){
	        		continue;
	        	}
	            final String photoURL = rsr.emp != null ? rsr.emp.photo : null;
	            if (rsr.emp != null && photoURL != null) {
	                try {
	                    FriendItem fi = new FriendItem();
						fi.setFriendJID(rsr.emp.jid);
						fi.setRemotePhotoPath(null);
						fi.setLocalPhotoPath(null);
						FriendUtils.syncFriendPhoto(fi, StaticPhotos.isSystemAvatar(photoURL), photoURL);
						rsr.emp.setLocalPhotoPath(fi.getLocalPhotoPath());
	                } catch (Exception e) {
	                    LogX.e("download photo error: " + e.toString());
	                }
	            }
	        }
	    }
	}
	
	static void jump2EmployeeInfoActivity(final Context context, Employee employee) {
		// A null context starts nothing.
		if(context != null){
			Intent intent = new Intent();
			intent.setClass(context, SearchFrdInforActivity.class);
			
			// A null employee still opens the screen, just without extras.
			if (employee != null) {
				intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_DISPLAY_NAME", employee.userName);
				// uid must have at least two characters, since substring(2) drops the first two:
				// "ab1234" becomes "1234".
				intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_CARD_ID", employee.uid.substring(2));
				intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.STRANGER_DEPARTMENT", employee.deptName);
				intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.STRANGER_DUTY", employee.duty);
				intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.STRANGER_MOBILE", employee.mobile);
			}

			context.startActivity(intent);
		}
	}
}
