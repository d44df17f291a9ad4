/*
 * Keeps a per-user table of contact states, reached through the app's content provider at
 * ContactStates.CONTENT_URI, and rebuilds that table from the phone's system contacts. The read
 * methods filter by uid, and sometimes by status, jid, phone number or a search key. They map each
 * cursor row onto a ContactStateItem and close the cursor in finally. The update methods first
 * query the matching rows and collect keys and ContentValues into parallel arrays, then pass them
 * to updateContactStatesByKeys, which applies them in batches. The sync path starts at
 * onContactsDBChange: it reads system Data rows, getAllContactInfoFromSystemDB pairs each phone
 * number with its name, and insertLocalDBByContactData and insertContactSync insert the result in
 * batches.
 */
package com.mivaro.snmessenger.database.operation;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.mivaro.snmessenger.model.ContactStateItem;
import com.mivaro.snmessenger.model.SNLocalIMDatabaseConfig;
import com.mivaro.snmessenger.model.SNLocalIMDatabaseConfig.ContactStates;
import com.mivaro.snmessenger.tools.HanziToPinyinTool;
import com.mivaro.snmessenger.tools.IOTool;
import com.mivaro.snmessenger.util.LogX;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OperationContactState {

	private static final String	TAG							= "OperationContactState";

	//对于联系人好友状态的查询字段
	private static final String[]	QUERY_CONTACTSTATES_LIST_FOR_MATCH_PROJECTION	= new String[]{
	        	"_id",
		        "display_name",
		        "status",
		        "phone_number",
		        "jid",
		        "company_number"
												};

	/**
	 * A single column, so getAllPhoneNumberForRequestServer can read each number at index 0.
	 */
	private static final String[]	QUERY_PHONENUMBER_LIST_FOR_REQUSET_SERVER 					= new String[]{"phone_number"};
	
	/**
	 * The projection returned by getDetailContactStateByID, in this order: phone number first,
	 * then name.
	 */
	private static final String[]	QUERY_CONTACTSTATE_DETAIL_FOR_MATCH_PROJECTION	= new String[]{"phone_number", 
		"display_name"};
	
	/**
	 * The column order matters: the *_DATA constants below read MIMETYPE at 1, DATA1 at 2 and
	 * RAW_CONTACT_ID at 4. PHOTO_ID is fetched but never read by index.
	 */
	private static final String[]	QUERY_SYSTEM_FOR_MATCH_PROJECTION				= new String[]{ 
			ContactsContract.Data.CONTACT_ID, ContactsContract.Data.MIMETYPE,
					ContactsContract.Data.DATA1, ContactsContract.Data.PHOTO_ID,
					ContactsContract.Data.RAW_CONTACT_ID };
	
	/**
	 * Keeps only name, phone and photo rows that belong to a real contact (contact_id > 0).
	 * getAllContactInfoFromSystemDB ignores photo rows, because it only checks for the phone and
	 * name mimetypes.
	 */
	private static final String		QUERY_SYSTEM_FOR_MATCH_SELECTION				= "("
					+ ContactsContract.Data.MIMETYPE
					+ " ='" 
					+ ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE 
					+ "' OR "
					+ ContactsContract.Data.MIMETYPE
					+ " ='" 
					+ ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE 
					+ "' OR "
					+ ContactsContract.Data.MIMETYPE
					+ " ='" 
					+ ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE 
					+ "') AND " 
					+ ContactsContract.Data.CONTACT_ID + " > 0";

	/**
	 * Column positions in QUERY_SYSTEM_FOR_MATCH_PROJECTION; reordering that projection requires
	 * updating these too.
	 */
	private static final int		MIMETYPE_DATA				= 1;
	private static final int		DATA1_DATA				= 2;
	private static final int		RAW_CONTACT_ID_DATA				= 4;
	
	/**
	 * Tells updateContactStatesByKeys which column the keys hold and so which where clause it
	 * builds.
	 */
	private static final int		TYPE_PHONENUMBER				= 1;
	private static final int		TYPE_ID				= 2;
	
	/**
	 * Largest number of operations per applyBatch call; for example, 450 keys go out as batches of
	 * 200, 200 and 50.
	 */
	private static final int		OPERATION_COUNT 		= 200;
	
	/**
	 * 获取当前所有的好友状态
	 * @param context
	 * @param uid
	 * @return 返回值List<ContactStateItem>
	 */
	public static List<ContactStateItem> getAllContactStates(Context context, int uid){
		Cursor cursor = null;
		// Starts as an empty list, so the result is never null: it is empty when nothing matches,
		// and partly filled if an exception stops the loop.
		List<ContactStateItem> contactStateItems = new ArrayList<ContactStateItem>();
		try {
			// The cursor leaves out the current user's own phone number and is sorted by status,
			// then sort_key.
			cursor = OperationContactState.getAllContactStatesToContactStatesList(context, uid);
			if (cursor != null && cursor.moveToFirst()){
				int id;
				String displayName;
				int status;
				String phoneNumber;
				String jid;
				int companyNumber;
				do {
					// Column indexes are resolved by name on each row, so the code does not depend
					// on the projection order.
					id = cursor.getInt(cursor.getColumnIndex("_id"));
					
					displayName = cursor.getString(cursor.getColumnIndex("display_name"));
					
					status = cursor.getInt(cursor.getColumnIndex("status"));
					
					phoneNumber = cursor.getString(cursor.getColumnIndex("phone_number"));
					
					jid = cursor.getString(cursor.getColumnIndex("jid"));
					
					companyNumber = cursor.getInt(cursor.getColumnIndex("company_number"));
					
					ContactStateItem contactStateItem = new ContactStateItem();
					contactStateItem.setContactStateId(id);
					contactStateItem.setContactName(displayName);
					contactStateItem.setStatus(status);
					contactStateItem.setPhoneNumber(phoneNumber);
					contactStateItem.setUid(uid);
					contactStateItem.setJid(jid);
					contactStateItem.setCompanyNumber(companyNumber);
					
					contactStateItems.add(contactStateItem);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			LogX.e(TAG, e.toString());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return contactStateItems;
	}
	
	/**
	 * 获取最多10个好友状态
	 * @param context
	 * @param uid
	 * @return 返回值List<ContactStateItem>
	 */
	public static List<ContactStateItem> getTenContactStates(Context context, int uid){
		Cursor cursor = null;
		// Stays null when the cursor is null or empty, unlike getAllContactStates, which returns
		// an empty list.
		List<ContactStateItem> contactStateItems = null;
		try {
			cursor = OperationContactState.getAllContactStatesToContactStatesList(context, uid);
			if (cursor != null && cursor.moveToFirst()){
				contactStateItems = new ArrayList<ContactStateItem>();
				int id;
				String displayName;
				int status;
				String phoneNumber;
				int companyNumber;
				do {
					id = cursor.getInt(cursor.getColumnIndex("_id"));
					
					displayName = cursor.getString(cursor.getColumnIndex("display_name"));
					
					status = cursor.getInt(cursor.getColumnIndex("status"));
					
					phoneNumber = cursor.getString(cursor.getColumnIndex("phone_number"));
					
					companyNumber = cursor.getInt(cursor.getColumnIndex("company_number"));
					
					ContactStateItem contactStateItem = new ContactStateItem();
					contactStateItem.setContactStateId(id);
					contactStateItem.setContactName(displayName);
					contactStateItem.setStatus(status);
					contactStateItem.setPhoneNumber(phoneNumber);
					contactStateItem.setUid(uid);
					contactStateItem.setCompanyNumber(companyNumber);
					
					contactStateItems.add(contactStateItem);
					// The tenth add makes the size 10, so the loop ends before moveToNext and at
					// most 10 items come back. Items built here carry no jid.
					if (contactStateItems.size() > 9) {
						break;
					}
				} while (cursor.moveToNext());
			}
			return contactStateItems;
		} catch (Exception e) {
			LogX.e(TAG, e.toString());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return contactStateItems;
	}
	
    /*获取联系人状态数据*/
    public static List<String> getAllPhoneNumberForRequestServer(Context context, int uid){
        Cursor cursor = null;
        try {
            // Filters only by uid and sorts by status ascending, so the numbers come back grouped
            // by status.
            cursor = context.getContentResolver().query(ContactStates.CONTENT_URI, 
                    OperationContactState.QUERY_PHONENUMBER_LIST_FOR_REQUSET_SERVER, 
                    "uid = ? ", 
                    new String[]{String.valueOf(uid)},
                    "status asc");
            if (cursor != null && cursor.moveToFirst()){
            	List<String> phoneNOs=new ArrayList<String>();
                do {
                    phoneNOs.add(cursor.getString(0));
                } while (cursor.moveToNext());
                return phoneNOs;
            }

            // Returns null rather than an empty list when no rows match; it also returns null
            // after an exception.
            return null;
        } catch (Exception e) {
            LogX.e(TAG, e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }
    
	/**
	 * 获得所有可以添加的好友状态（status为0）
	 * @param context
	 * @param uid
	 * @return 返回值List<ContactStateItem>
	 */
	public static List<ContactStateItem> getCanAddedContactStates(Context context, int uid){
		Cursor cursor = null;
		// Null when no row has status 0 or the query fails before the first row.
		List<ContactStateItem> contactStateItems = null;
		try {
			cursor = OperationContactState.getCanAddedContactStatesToContactStatesList(context, uid);
			if (cursor != null && cursor.moveToFirst()){
				contactStateItems = new ArrayList<ContactStateItem>();
				int id;
				String displayName;
				int status;
				String phoneNumber;
				String jid;
				int companyNumber;
				do {
					id = cursor.getInt(cursor.getColumnIndex("_id"));
					
					displayName = cursor.getString(cursor.getColumnIndex("display_name"));
					
					status = cursor.getInt(cursor.getColumnIndex("status"));
					
					phoneNumber = cursor.getString(cursor.getColumnIndex("phone_number"));
					
					jid = cursor.getString(cursor.getColumnIndex("jid"));
					
					companyNumber = cursor.getInt(cursor.getColumnIndex("company_number"));
					
					ContactStateItem contactStateItem = new ContactStateItem();
					contactStateItem.setContactStateId(id);
					contactStateItem.setContactName(displayName);
					contactStateItem.setStatus(status);
					contactStateItem.setPhoneNumber(phoneNumber);
					contactStateItem.setJid(jid);
					contactStateItem.setUid(uid);
					contactStateItem.setCompanyNumber(companyNumber);
					
					contactStateItems.add(contactStateItem);
				} while (cursor.moveToNext());
			}
			return contactStateItems;
		} catch (Exception e) {
			LogX.e(TAG, e.toString());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return contactStateItems;
	}
	
	/**
	 * 获取根据好友状态进行好友排列
	 * @param context
	 * @param uid
	 * @return 返回值cursor
	 */
	public static Cursor getAllContactStatesToContactStatesList(Context context, int uid){
		
        // When the current user's number is known, rows with that number are excluded so the user
        // is not listed as their own friend.
        String selfPhoneNumber =OperationUser.getOperationUserInstance(context).getCurrentPhoneNumber();
		if (selfPhoneNumber == null) {
			return context.getContentResolver().query(SNLocalIMDatabaseConfig.ContactStates.CONTENT_URI,
					QUERY_CONTACTSTATES_LIST_FOR_MATCH_PROJECTION, "uid = ?", new String[] { String.valueOf(uid) },
					"status,sort_key asc");
		}
		// The caller owns the returned cursor and must close it.
		return context.getContentResolver().query(SNLocalIMDatabaseConfig.ContactStates.CONTENT_URI,
				QUERY_CONTACTSTATES_LIST_FOR_MATCH_PROJECTION, "uid = ? and phone_number!= ?",
				new String[] {String.valueOf(uid), selfPhoneNumber},
				"status,sort_key asc");
	
	}
	
	
	/**
	 * 获取可以添加的好友状态（status为0）
	 * @param context
	 * @param uid
	 * @return 返回值cursor
	 */
	private static Cursor getCanAddedContactStatesToContactStatesList(Context context, int uid){
		// Selects only rows with status 0; the caller closes the cursor.
		return context.getContentResolver().query(SNLocalIMDatabaseConfig.ContactStates.CONTENT_URI, 
				QUERY_CONTACTSTATES_LIST_FOR_MATCH_PROJECTION, 
				"uid = ? and status = 0 ", 
				new String[] { String.valueOf(uid) }, "status asc");
	}
	
	/**
	 * @param context
	 * @param key 为电话号码或者是联系人用户名
	 * @param uid 为用户的id
	 * @return 查询结果cursor
	 */
	public static Cursor getContactStatesByKey(Context context, int uid,String key){
		// The clause is built by concatenating the key into SQL. Digits-only keys become a
		// substring match on phone_number.
		String smsIMSelectionSQL = null;
		if (!TextUtils.isEmpty(key)) {
			if (TextUtils.isDigitsOnly(key)) {
				smsIMSelectionSQL = "phone_number LIKE '%" + key + "%' ";
			} else {
				// Each run of Chinese characters becomes one display_name LIKE clause and each run
				// of other characters becomes one sort_key LIKE clause, joined with AND. For
				// example, "张s" gives: display_name LIKE N'%张%' AND sort_key LIKE '%s%'.
				int length = key.length();
				char[] charArry = key.toCharArray();
				StringBuffer smsIMSelectionSQLSB = new StringBuffer();
				boolean isNamePrefix = true, isNameChinese = false;
				// isNameChinese records whether the previous character was Chinese, so a change of
				// character class closes the current LIKE and opens another.
				for (int i = 0; i < length; i++) {
					if (IOTool.charIsChinese(charArry[i])) {
						if (isNamePrefix) {
							if (!isNameChinese) {
								smsIMSelectionSQLSB.append("display_name");
								smsIMSelectionSQLSB.append(" LIKE N'%");
								smsIMSelectionSQLSB.append(charArry[i]);
							} else {
								smsIMSelectionSQLSB.append(charArry[i]);
							}
						} else {
							if (!isNameChinese) {
								smsIMSelectionSQLSB.append("%' AND ");
								smsIMSelectionSQLSB.append("display_name");
								smsIMSelectionSQLSB.append(" LIKE N'%");
								smsIMSelectionSQLSB.append(charArry[i]);
							} else {
								smsIMSelectionSQLSB.append(charArry[i]);
							}
						}
						isNameChinese = true;
					} else {
						// 单引号转义后再拼入SQL
						String charSQL = charArry[i] == '\'' ? "''" : String.valueOf(charArry[i]);
						if (isNamePrefix) {
							if (!isNameChinese) {
								smsIMSelectionSQLSB.append("sort_key");
								smsIMSelectionSQLSB.append(" LIKE '%");
								smsIMSelectionSQLSB.append(charSQL);
							} else {
								smsIMSelectionSQLSB.append(charSQL);
							}
						} else {
							// A non-Chinese character after another non-Chinese one extends the
							// current sort_key pattern without starting a new clause.
							if (!isNameChinese) {
								smsIMSelectionSQLSB.append(charSQL);
							} else {
								smsIMSelectionSQLSB.append("%' AND ");
								smsIMSelectionSQLSB.append("sort_key");
								smsIMSelectionSQLSB.append(" LIKE '%");
								smsIMSelectionSQLSB.append(charSQL);
							}
						}

						isNameChinese = false;
					}
					// Only the first character counts as the prefix; every later one either
					// extends the open pattern or starts a new clause.
					if (isNamePrefix) {
						isNamePrefix = false;
					}
				}
				// Closes the last open LIKE pattern, which is always left open by the loop.
				smsIMSelectionSQLSB.append("%' ");
				smsIMSelectionSQL = smsIMSelectionSQLSB.toString();
			}

		}
		// An empty key leaves only the uid filter, so every row for the user is returned.
		if (!TextUtils.isEmpty(smsIMSelectionSQL)) {
			smsIMSelectionSQL = smsIMSelectionSQL + " and uid = ?";
		} else {
			smsIMSelectionSQL = "uid = ?";
		}
		return context.getContentResolver().query(SNLocalIMDatabaseConfig.ContactStates.CONTENT_URI, QUERY_CONTACTSTATES_LIST_FOR_MATCH_PROJECTION,
				smsIMSelectionSQL, new String[] { String.valueOf(uid) }, "status asc");
	}
	
	/**
	 * Unlike getContactStatesByKey, this binds all values as arguments and ORs one pattern across
	 * three columns.
	 */
	private static Cursor getContactStatesByKeys(Context context, int uid, String searchKey){
		if (!TextUtils.isEmpty(searchKey)) {
			StringBuffer searchKeyTemp = new StringBuffer();
			char[] searchKeyCharArray = searchKey.toCharArray();
			int length = searchKeyCharArray.length;
			boolean isNamePrefix = true, chineseExist = false, isNameChinese = true;
			// The loop only decides chineseExist. A break happens only after a Chinese character
			// has been collected, so chineseExist is true exactly when the key holds any Chinese
			// character. searchKeyTemp is only checked for emptiness.
			for (int i = 0; i < length; i++) {
				if (IOTool.charIsChinese(searchKeyCharArray[i])){
					if (isNamePrefix){
						searchKeyTemp.append(searchKeyCharArray[i]);
					}else {
						if (isNameChinese){
							searchKeyTemp.append(searchKeyCharArray[i]);
						}
					}
					if (isNamePrefix){
						isNamePrefix = false;
					}
					isNameChinese = true;
					chineseExist = true;
				}else{
					if (searchKeyTemp.toString().isEmpty()){
						isNameChinese = false;
					}else {
						break;
					}
				}
			}
			String selection, selectionArgs1;
			if (chineseExist){
				// When the key contains Chinese, it is converted to pinyin for the phone_number
				// and sort_key patterns. display_name is always matched against the raw key
				// (selectionArgs1). For "ab", all three patterns are "%ab%".
				selection = '%' + HanziToPinyinTool.getPinyinFromHanzi(searchKey) + '%';
			}else{
				selection = '%' + searchKey + '%';
			}
			selectionArgs1 = '%' + searchKey + '%';
			return context.getContentResolver().query(
					SNLocalIMDatabaseConfig.ContactStates.CONTENT_URI,
					QUERY_CONTACTSTATES_LIST_FOR_MATCH_PROJECTION,
					"uid = ? " + "and (" + "phone_number like ? or " +
					"display_name like ? " + "or " + "sort_key like ?" + " )",
					new String[] { String.valueOf(uid), selection, selectionArgs1, selection},
					"status asc");
		}
		// An empty or null key returns every row for the uid.
		return context.getContentResolver().query(
				SNLocalIMDatabaseConfig.ContactStates.CONTENT_URI,
				QUERY_CONTACTSTATES_LIST_FOR_MATCH_PROJECTION,
				"uid = ? ",
				new String[] { String.valueOf(uid)},
				"status asc");
	}
	
	/**
	 * 通过搜索条件查询好友状态列表
	 * @param context
	 * @param uid
	 * @param searchKey
	 * @return 返回值List<ContactStateItem>
	 */
	public static List<ContactStateItem> getContactStatesBySearchKey(Context context, int uid, String searchKey) {
		
		Cursor cursor = null;
		List<ContactStateItem> contactStateItems = null;
		try {
			// The result is null when nothing matches or the query fails; items from
			// setAllContactStateInfo carry no uid.
			cursor = OperationContactState.getContactStatesByKeys(context, uid, searchKey);
			contactStateItems = setAllContactStateInfo(cursor);
		} catch (Exception e) {
			LogX.e(TAG, e.toString());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		
		return contactStateItems;
	
	}
	
	/**
	 * 通过联系人好友状态_id来查询联系人好友详情
	 * @param context
	 * @param contactStateId
	 * @return cursor 返回值是一列数据
	 */
	public static Cursor getDetailContactStateByID(Context context, long contactStateId){
		// Filters only by _id, with no uid check, and applies no order; the caller closes the
		// cursor.
		return context.getContentResolver().query(SNLocalIMDatabaseConfig.ContactStates.CONTENT_URI, QUERY_CONTACTSTATE_DETAIL_FOR_MATCH_PROJECTION,"_id = ?", new String[]{String.valueOf(contactStateId)}, null);
	}
	
	/**
	 * 通过状态来获取当前状态的联系人好友
	 * @param context
	 * @param uid
	 * @param status
	 * @return 返回值List<ContactStateItem>
	 */
	public static List<ContactStateItem> getContactsByStatus(Context context, int uid, int status){
		Cursor cursor = null;
		// Never null. Items carry no status value, since every row has the status that was passed
		// in.
		List<ContactStateItem> contactStateItems = new ArrayList<ContactStateItem>();
		try {
			cursor = context.getContentResolver().query(SNLocalIMDatabaseConfig.ContactStates.CONTENT_URI, 
					QUERY_CONTACTSTATES_LIST_FOR_MATCH_PROJECTION, 
					"uid = ? and status = ? ", new String[] {String.valueOf(uid), String.valueOf(status) }, 
					"status asc");
			if (cursor != null && cursor.moveToFirst()){
				int id;
				String displayName;
				String phoneNumber;
				String jid;
				int companyNumber;
				do {
					id = cursor.getInt(cursor.getColumnIndex("_id"));
					
					displayName = cursor.getString(cursor.getColumnIndex("display_name"));
					
					phoneNumber = cursor.getString(cursor.getColumnIndex("phone_number"));
					
					jid = cursor.getString(cursor.getColumnIndex("jid"));
					
					companyNumber = cursor.getInt(cursor.getColumnIndex("company_number"));
					
					ContactStateItem contactStateItem = new ContactStateItem();
					contactStateItem.setContactStateId(id);
					contactStateItem.setContactName(displayName);
					contactStateItem.setPhoneNumber(phoneNumber);
					contactStateItem.setJid(jid);
					contactStateItem.setUid(uid);
					contactStateItem.setCompanyNumber(companyNumber);
					
					contactStateItems.add(contactStateItem);
				} while (cursor.moveToNext());
			}
			return contactStateItems;
		} catch (Exception e) {
			LogX.e(TAG, e.toString());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return contactStateItems;
	}
	
	/**
	 * 根据电话号码更新好友的jid，并将状态置为0
	 * @param context
	 * @param uid
	 * @param contactJIDs 电话号码与jid的对应关系
	 */
	public static void updateContactStatesAndJIDByPhoneNos(Context context, int uid, Map<String, String> contactJIDs){
		// Builds a quoted, comma-separated IN list from the map keys, with single quotes doubled.
		// For example, {"555":"j1"} gives '555',.
		StringBuffer phoneNumberUpdateStr = new StringBuffer();
		for (Map.Entry<String, String> item : contactJIDs.entrySet()){
			String key = item.getKey();
			// 电话号码作为字符串常量拼入IN条件，单引号转义
			phoneNumberUpdateStr.append("'" + String.valueOf(key).replace("'", "''") + "',"); 
		}
		Cursor cursor = null;
		try {
			String str = phoneNumberUpdateStr.toString();
			if (!TextUtils.isEmpty(str)){
				// Removes the trailing comma that follows the last quoted number.
				str = str.substring(0, str.length()-1);
			}
			// This lookup does not filter by uid, but the later update selects by both uid and
			// phone number.
			cursor = context.getContentResolver().query(ContactStates.CONTENT_URI, 
					new String[]{"_id", "jid", "phone_number"}, 
					"phone_number  IN("+str+") ", 
					null, 
					"_id asc ");
			if (cursor != null && cursor.moveToFirst()){
				String[] ids = new String[cursor.getCount()];
				ContentValues[] cvs = new ContentValues[cursor.getCount()];
				String jid;
				int i =0;
				do {
					// ids holds phone numbers, read from column 2, not _id values, to match
					// TYPE_PHONENUMBER. Each row's jid is looked up from the map by its number, so
					// 555 gets status 0 and jid j1.
					ids[i] = cursor.getString(2);
					jid = contactJIDs.get(ids[i]);
					ContentValues cv = new ContentValues();
					cv.put("status", 0);
					cv.put("jid", jid);
					cvs[i] = cv;
					i++;
				} while (cursor.moveToNext());
				OperationContactState.updateContactStatesByKeys(context, uid, cvs, TYPE_PHONENUMBER, ids);
			}
		} catch (Exception e) {
			LogX.e(TAG, e.toString());
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}
	
	public static void updateContactStatesByJIDs(Context context, List<String> jIDs){
		StringBuffer jIDsSB 	= new StringBuffer();
		// Builds one placeholder per jid; three jids give " ?, ?, ?", matched one-to-one by the
		// bound array.
		jIDsSB.append(" ?");
		for (int i = 1; i< jIDs.size(); i++){
			jIDsSB.append(", ?");
		}
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(ContactStates.CONTENT_URI, 
					new String[]{"_id"}, 
					"jid  IN("+jIDsSB.toString()+") ",
					jIDs.toArray(new String[jIDs.size()]), 
					"_id");
			if (cursor != null && cursor.moveToFirst()){
				
				String[] ids 							= new String[cursor.getCount()];
				ContentValues[] cvs 					= new ContentValues[cursor.getCount()];
				int _id;
				int i = 0;
				do {
					_id = cursor.getInt(0);
					ids[i] = String.valueOf(_id);
					
					ContentValues cv = new ContentValues();
					// Every row found for these jids gets status 2.
					cv.put("status", 2);
					cvs[i] = cv;
					i++;
				} while (cursor.moveToNext());
				
				// The uid is passed as -1 because the TYPE_ID selection uses only _id and never
				// reads the uid.
				OperationContactState.updateContactStatesByKeys(context, -1, cvs, TYPE_ID, ids);
				
			}
		} catch (Exception e) {
			LogX.e(TAG, e.toString());
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}
	
	/**
	 * 批量更新数据库
	 * @param context
	 * @param uid
	 * @param cvs
	 * @param type
	 * @param keys
	 */
	private static void updateContactStatesByKeys(Context context,int uid, ContentValues[] cvs, int type, String[] keys){
		// keys and cvs are parallel arrays: cvs[i] is applied to the row selected by keys[i], so
		// both must have the same length.
		int keySize = keys.length;
		if (cvs == null || cvs.length == 0)
			return;
		
		int i;
		
		// i advances inside the inner loop, so each outer pass takes the next OPERATION_COUNT keys
		// into a separate batch.
		for (i = 0; i < keySize;) {
			ArrayList<ContentProviderOperation> updateOperations = new ArrayList<ContentProviderOperation>(OPERATION_COUNT);
			ContentProviderOperation operation = null;
			int j = 0;
			for (; j < OPERATION_COUNT && i < keySize; j++, i++) {
				ContentProviderOperation.Builder builder = ContentProviderOperation
						.newUpdate(ContactStates.CONTENT_URI);
				switch (type) {
				case TYPE_PHONENUMBER:
					builder.withSelection("uid = ? and phone_number = ?", new String[]{String.valueOf(uid), keys[i]});
					break;
				case TYPE_ID:
					builder.withSelection("_id = ?", new String[]{keys[i]});
					break;
				// With any other type no selection is set, so the operation is built without a
				// where clause.
				default:
					break;
				}
				builder.withValues(cvs[i]);
				operation = builder.build();
				updateOperations.add(operation);
			}
			try {
				// applyBatch takes an authority string rather than a URI, and the batch is sent to
				// the authority named here.
				ContentProviderResult[] results = context.getContentResolver()
						.applyBatch("com.cn.saas.localim.provider", updateOperations);
				if (results != null && 0 != results.length) {
					// applyBatch returns one result per operation, in order; a null result or a
					// count of 0 means that operation updated no row.
					for (j = 0; j< results.length; j++){
						ContentProviderResult result = results[j];
						if (result == null || result.count == 0){
							LogX.w("TAG", "key = "+keys[j]+" is not update successful");
						}
					}
				}

			} catch (RemoteException e) {
				LogX.e(TAG, e.toString());
			} catch (OperationApplicationException e) {
				LogX.e(TAG, e.toString());
			}
		}
	
	}
	
	/** 从Cursor中获取ContactStateItem的所有信息 */
	private static List<ContactStateItem> setAllContactStateInfo(Cursor cursor) {
		// Does not close the cursor; the caller's finally does. Returns null for a null or empty
		// cursor.
		List<ContactStateItem> contactStateItems;
		if (cursor != null && cursor.moveToFirst()) {
			contactStateItems 		= new ArrayList<ContactStateItem>();

			int id;
			String displayName;
			int status;
			String phoneNumber;
			String jid;
			int companyNumber;
			do {
				id = cursor.getInt(cursor.getColumnIndex("_id"));
				
				displayName = cursor.getString(cursor.getColumnIndex("display_name"));
				
				status = cursor.getInt(cursor.getColumnIndex("status"));
				
				phoneNumber = cursor.getString(cursor.getColumnIndex("phone_number"));
				
				jid = cursor.getString(cursor.getColumnIndex("jid"));
				
				companyNumber = cursor.getInt(cursor.getColumnIndex("company_number"));
				
				ContactStateItem contactStateItem = new ContactStateItem();
				contactStateItem.setContactStateId(id);
				contactStateItem.setContactName(displayName);
				contactStateItem.setStatus(status);
				contactStateItem.setPhoneNumber(phoneNumber);
				contactStateItem.setJid(jid);
				contactStateItem.setCompanyNumber(companyNumber);
				
				contactStateItems.add(contactStateItem);
			} while (cursor.moveToNext());
		} else {
			contactStateItems = null;
		}
		return contactStateItems;
	}
	
	/** 根据jid查询displayName */
	public static String getNameByJid(Context context, String jid){
		// No uid filter is applied. If several rows share the jid, the name from the last row
		// wins. The result is null when nothing matches or the query fails.
		String friendName = null;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(ContactStates.CONTENT_URI, 
					new String[]{"display_name"}, 
					"jid = ? ", 
					new String[]{jid}, 
					null);
			if (cursor != null && cursor.moveToFirst()){
				do {
					friendName = cursor.getString(0);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			LogX.e(TAG, e.toString());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return friendName;
	}
	
	/** 根据ID查询PhoneNumber */
	public static String getPhoneNumberByContactStateId(Context context, String contactStateId){
		// Looks up by _id; the last matching row wins, and the result is null when nothing matches
		// or the query fails.
		String phoneNumber = null;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(ContactStates.CONTENT_URI, 
					new String[]{"phone_number"}, 
					"_id = ? ", 
					new String[]{contactStateId}, 
					null);
			if (cursor != null && cursor.moveToFirst()){
				do {
					phoneNumber = cursor.getString(0);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			LogX.e(TAG, e.toString());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return phoneNumber;
	}
	
	/** 根据Jid查询phoneNumber */
	public static String getPhoneNumberByJid(Context context, String jid){
		// No uid filter is applied; if several rows share the jid, the phone number from the last
		// row wins.
		String phoneNumber = null;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(ContactStates.CONTENT_URI, 
					new String[]{"phone_number"}, 
					"jid = ? ", 
					new String[]{jid}, 
					null);
			if (cursor != null && cursor.moveToFirst()){
				do {
					phoneNumber = cursor.getString(0);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			LogX.e(TAG, e.toString());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return phoneNumber;
	}
	
	/** 根据Id查询friendJID */
	public static String getFriendJIDByContactStateId(Context context, String contactStateId){
		// Returns the jid stored on the row with this _id, or null when nothing matches, the
		// column is null, or the query fails.
		String jid = null;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(ContactStates.CONTENT_URI, 
					new String[]{"jid"}, 
					"_id = ? ", 
					new String[]{contactStateId}, 
					null);
			if (cursor != null && cursor.moveToFirst()){
				do {
					jid = cursor.getString(0);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			LogX.e(TAG, e.toString());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return jid;
	}
	
	
	/**
	 * 根据联系人contactId来查询ContactState表里面的displayName
	 * @param context
	 * @param contactId
	 * @return friendName
	 */
	public static String getDisplayNameByContactId(Context context, String contactId) {
		String friendName = null;
		Cursor cursor = null;
		try {
			// Matches the table's own _id column, not its contact_id column, despite the parameter
			// name.
			cursor = context.getContentResolver().query(ContactStates.CONTENT_URI, 
					new String[]{"display_name"}, 
					"_id = ? ", 
					new String[]{contactId}, 
					null);
			if (cursor != null && cursor.moveToFirst()){
				do {
					friendName = cursor.getString(0);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			LogX.e(TAG, e.toString());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return friendName;
	}
	
	/**
	 * 判断该用户下是否存在该jid的好友状态
	 * @param context
	 * @param uid
	 * @param jid
	 * @return
	 */
	public static boolean isContactStateExisted(Context context, int uid, String jid){
		boolean isExisted = false;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(SNLocalIMDatabaseConfig.ContactStates.CONTENT_URI, 
					QUERY_CONTACTSTATES_LIST_FOR_MATCH_PROJECTION, 
					"uid = ? and jid = ? ", 
					new String[]{String.valueOf(uid), jid}, 
					"status asc");
			if (cursor != null && cursor.moveToFirst()){
				// Reaching a first row is enough; the row's columns are never read.
				isExisted = true;
			}
		} catch (Exception e) {
			LogX.e(TAG, e.toString());
			isExisted = false;
		} finally {
			if (cursor != null){
				cursor.close();
			}
		}
		return isExisted;
	}

	/**
	 * 
	 * 判断该jid是否已经存在
	 * @param context
	 * @param uid
	 * @param jid
	 * @return
	 */
	public static boolean isJidExisted(Context context, int uid, String jid){
		boolean isExisted = false;
		// The projection is null, so all columns are fetched. No try is used, so query exceptions
		// reach the caller.
		Cursor cursor = context.getContentResolver().query(SNLocalIMDatabaseConfig.ContactStates.CONTENT_URI, 
				null, 
				"jid = ? and uid = ? ", 
				new String[]{jid, String.valueOf(uid)}, 
				null);
		if (cursor != null && cursor.moveToFirst()){
			isExisted = true;
		}
		if (cursor != null){
			cursor.close();
		}
		return isExisted;
	}
	
	public static boolean updateStatusByJid(Context context, String jid, int uid, int status){
		ContentValues cv = new ContentValues();
		cv.put("status", status);
		boolean isSuccess = false;
		try {
			// True only when at least one row for this jid and uid changed; a failure is logged
			// and reported as false.
			isSuccess = context.getContentResolver().update(ContactStates.CONTENT_URI, cv, 
					"jid = ? and uid = ? ", 
					new String[]{jid, String.valueOf(uid)})>0;
		}catch (Exception e) {
			LogX.e(TAG, e.toString());
			isSuccess = false;
		}
		return isSuccess;
	}
	
	/** 同步方法 **/

	private static Cursor getAllContactContentData(Context context) {
		// System Data rows come sorted by contact_id, and getAllContactInfoFromSystemDB groups
		// them by raw contact id.
		return context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
				QUERY_SYSTEM_FOR_MATCH_PROJECTION, QUERY_SYSTEM_FOR_MATCH_SELECTION,
				null, "contact_id asc");
	}

	private static Cursor getSyncRawsDbForChange(Context context, int uid) {
		// All columns are fetched, but onContactsDBChange only checks whether any row exists.
		return context.getContentResolver().query(SNLocalIMDatabaseConfig.ContactStates.CONTENT_URI,
				null, "uid = ? ", new String[] { String.valueOf(uid) }, null);
	}
	
	/**
	 * Precondition: the cursor must already be on its first row, because the do-while reads before
	 * moving. The cursor is not closed here. The result maps each phone number to [raw contact id,
	 * name]. For example, a phone row "555-1" followed by a name row "Li" for raw contact 7 gives
	 * {"5551": ["7","Li"]}.
	 */
	public static HashMap<String, String[]> getAllContactInfoFromSystemDB(Context context, Cursor cursor, long syncTime){
		HashMap<String, String[]> rawContacts = new HashMap<String, String[]>();
		//值为"su_im_test"表示已经读到电话号码但还没有读到姓名
		HashMap<String, String> startRawContacts = new HashMap<String, String>();
		//暂存还没有读到姓名的联系人的电话号码
		HashMap<String, String> tempRawContacts = new HashMap<String, String>();
		
		String mimetypeValue;
		String dataValue;
		String contactId;
		String name = null;
		String phoneNumber = null;
		do {
			// The key is the raw contact id from column 4, not contact_id.
			contactId = String.valueOf(cursor.getLong(RAW_CONTACT_ID_DATA));
			mimetypeValue = cursor.getString(MIMETYPE_DATA);
			
			if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimetypeValue)) {
				dataValue = cursor.getString(DATA1_DATA);
				if (!TextUtils.isEmpty(dataValue)) {
					// Removing spaces and hyphens makes "555 1-2" and "55512" the same key, so
					// they are deduplicated as one number.
					dataValue = dataValue.replace(" ", "");
					dataValue = dataValue.replace("-", "");
				}
				//同一个电话号码只保留第一条
				if (!rawContacts.containsKey(dataValue)) {
					// A phone row pairs with a name already held for this raw contact. If only the
					// marker is held, an earlier number of the same contact is still waiting for
					// its name. In that case this number is stored with the marker itself as its
					// name until the name row replaces it. Without a name row,
					// insertLocalDBByContactData turns the marker into an empty name.
					if (startRawContacts.containsKey(contactId)) {
						String nameValue = startRawContacts.get(contactId);
						String[] rawContactValue = new String[] { contactId,
								nameValue };
						rawContacts.put(dataValue, rawContactValue);
					} else {
						// This is the first number seen for this raw contact before its name. The
						// marker and the stored number wait here until the name row arrives. A
						// contact with a phone but no name row never reaches rawContacts.
						startRawContacts.put(contactId, "su_im_test");
						tempRawContacts.put(contactId, dataValue);
					}
				}
			} else if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mimetypeValue)) {
				
				// An empty display name becomes "unknown", so no row ends up with an empty name
				// except in the marker case.
				name = cursor.getString(DATA1_DATA);
				if(TextUtils.isEmpty(name)){
					name = "unknown";
				}

				if (startRawContacts.containsKey(contactId)) {
					String temp_value = startRawContacts.get(contactId);
					if ("su_im_test".equals(temp_value)) {
						
						// The name arrived after the first number: that waiting number is stored
						// with the name, and the held value switches from the marker to the name.
						phoneNumber = tempRawContacts.get(contactId);
						String[] rawContactValue = new String[] { contactId, name };
						rawContacts.put(phoneNumber, rawContactValue);
						startRawContacts.put(contactId, name);
						// Also renames any later numbers of the same raw contact that were stored
						// with the marker as their name.
						for (String[] value : rawContacts.values()) {
							if (contactId.equals(value[0]) && "su_im_test".equals(value[1])) {
								value[1] = name;
							}
						}
					} else {
						// A second name row replaces the held name only for phone rows that come
						// after it.
						startRawContacts.put(contactId, name);
					}
				} else {
					startRawContacts.put(contactId, name);
				}
			}
		} while (cursor.moveToNext());
		
		startRawContacts.clear();
		tempRawContacts.clear();
		return rawContacts;
	}

    // 将联系人插入到ContactState数据库中

	private static void insertContactSync(Context context, ContentValues[] mContactsvalues) {
		int count = mContactsvalues.length;

		for (int i = 0; i < count;) {
			ArrayList<ContentProviderOperation> opContactSync = new ArrayList<ContentProviderOperation>();
			// The inner loop always runs OPERATION_COUNT times, and i still increments past count.
			// For example, 450 values give batches of 200, 200 and 50, and i ends at 600, which
			// stops the outer loop.
			for (int j = 0; j < OPERATION_COUNT; j++) {
				if (i < count) {
					ContentProviderOperation.Builder builder = ContentProviderOperation
							.newInsert(SNLocalIMDatabaseConfig.ContactStates.CONTENT_URI);
					builder.withValues(mContactsvalues[i]);
					opContactSync.add(builder.build());
				}
				i++;
			}
			try {
				// A failed batch is logged and skipped; later batches are still attempted.
				context.getContentResolver().applyBatch(
						"com.cn.saas.localim.provider", opContactSync);
			} catch (RemoteException e) {
				LogX.e(TAG, e.toString());
			} catch (OperationApplicationException e) {
				LogX.e(TAG, e.toString());
			}
		}
	}
	
	public static void insertLocalDBByContactData(Context context, int uid, Map<String, String[]> rawContacts, long syncTime){
		// Null or empty input is a no-op, so nothing is inserted and no batch is sent.
		if (null == rawContacts || rawContacts.isEmpty()) {
			return;
		}
		ContentValues[] mContactsvalues  		= new ContentValues[rawContacts.size()];
		
		// Entries are visited in HashMap iteration order, so the insert order of rows is
		// unspecified.
		int index = 0;
		// 将联系人信息放到ContactState数据库中
		for (Map.Entry<String, String[]> entry : rawContacts.entrySet()) {
			//number, nameVesion==[contactId,name]
			String phoneNumber = entry.getKey();
			String[] nameVesions = entry.getValue();
			String name = nameVesions[1];
			String sortKey = null;
			// A number whose contact never got a name is inserted with an empty display_name and a
			// null sort_key.
			if ("su_im_test".equals(name)) {
				name = "";
			}
			if (!TextUtils.isEmpty(name)) {
				// sort_key holds the pinyin of the name and is used for ordering and for pinyin
				// search in the query methods.
				sortKey = HanziToPinyinTool.getPinyinFromHanzi(name);
			}
			
			ContentValues cv = new ContentValues();
			// nameVesions[0] is the raw contact id string built from a long, so parseLong reverses
			// it.
			cv.put("contact_id", Long.parseLong(nameVesions[0]));
			cv.put("phone_number", phoneNumber);
			cv.put("display_name", name);
			cv.put("sort_key", sortKey);
			cv.put("lastsynctime", syncTime);
			cv.put("uid", uid);

			mContactsvalues[index++] = cv;
		}
		insertContactSync(context, mContactsvalues);
	}

	public static void deleteSyncDBAllData(Context context, int uid) {
		// Removes every row for the user, whatever its status or jid.
		context.getContentResolver().delete(
				SNLocalIMDatabaseConfig.ContactStates.CONTENT_URI,
                "uid = ? ",
                new String[] { String.valueOf(uid) });
	}

	private static void insertSyncBySyncEmpty(Context context, int uid, Cursor cursor, long syncTime) {
		// The cursor must already be on its first row when passed to
		// getAllContactInfoFromSystemDB.
		insertLocalDBByContactData(context, uid, getAllContactInfoFromSystemDB(context, cursor, syncTime), syncTime);
	}

	public static void deletedSyncValuesByContactsEmpty(Context context, int uid, long syncTime) {
		// syncTime is not used; this deletes every row for the user.
		deleteSyncDBAllData(context, uid);
	}

	public static void onContactsDBChange(Context context, int uid, Map<String, String[]> rawContacts, long syncTime) {

		Cursor contactcursor = getAllContactContentData(context);
		Cursor synccursor = getSyncRawsDbForChange(context, uid);
		// There are four cases. If both sides have rows, the local rows are deleted and rebuilt.
		// If only the system has rows, they are inserted. If only local rows exist, they are
		// deleted. If neither has rows, both cursors are just closed. Each moveToFirst call resets
		// the cursor to its first row, as insertSyncBySyncEmpty requires.
		if (((contactcursor != null) && (contactcursor.moveToFirst()))
                || ((synccursor != null) && (synccursor.moveToFirst()))) {
			if ((contactcursor != null) && (contactcursor.moveToFirst())) {
				if ((synccursor != null) && (synccursor.moveToFirst())) {
					// Deleting before inserting replaces the user's rows; inserting without the
					// delete would leave duplicate rows.
					deletedSyncValuesByContactsEmpty(context, uid, syncTime);
					insertSyncBySyncEmpty(context, uid, contactcursor, syncTime);
					contactcursor.close();
					synccursor.close();
				} else if (contactcursor.moveToFirst()) {
					try {
						insertSyncBySyncEmpty(context, uid, contactcursor, syncTime);
					} catch (Exception e) {
						LogX.e(TAG, "onDBChange insertSyncBySyncEmpty() exception"+e.toString());
					} finally {
						contactcursor.close();
						if (synccursor != null) {
							synccursor.close();
						}
					}
				}
			} else if ((synccursor != null) && (synccursor.moveToFirst())) {
				try {
					// The system has no name, phone or photo rows, so every local row for the user
					// is removed.
					deleteSyncDBAllData(context, uid);
				} catch (Exception e) {
					LogX.e(TAG, "onDBChange deletedSyncByContactsEmpty() exception");
				} finally {
					if (contactcursor != null) {
						contactcursor.close();
					}
					synccursor.close();
				}
			}
		} else {
			if (contactcursor != null) {
				contactcursor.close();
			}
			if (synccursor != null) {
				synccursor.close();
			}
		}
	}
}
