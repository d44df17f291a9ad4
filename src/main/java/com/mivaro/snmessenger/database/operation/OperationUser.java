/*
 * Reads and writes rows of the local users table through the content provider at
 * SNLocalIMDatabaseConfig.Users.CONTENT_URI, where a current_user value of 0 marks the logged-in
 * account and 1 marks every other stored account. A process-wide singleton holds the application
 * context, and static fields cache the current user's _id, jid and display name until
 * updateToCurrentUser(Context, String) resets them. A login goes through saveUserLoginInfo: it
 * finds the row by jid, calls setSaveLoginInfoToDB to build the column values and compare them
 * with the stored row, then updates or inserts and marks that row current. setSaveLoginInfoToDB
 * hands its result back through the mStatus, mRemotePhotoPath and mLocalPhotoPath instance fields,
 * so the two must run back to back. The single-field save methods all write to whichever row
 * currently has current_user = 0.
 */
package com.mivaro.snmessenger.database.operation;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.model.FriendItem;
import com.mivaro.snmessenger.model.GlobalKeys;
import com.mivaro.snmessenger.model.GlobalVariables;
import com.mivaro.snmessenger.model.SNLocalIMDatabaseConfig;
import com.mivaro.snmessenger.model.UserItem;
import com.mivaro.snmessenger.util.BasicSecurity;
import com.mivaro.snmessenger.util.FriendUtils;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.StaticPhotos;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OperationUser implements IOperationUser {

	private static final String TAG = "OperationUser";

	/**
	 * Columns read by getCurrentUserSetting and getUserDetailInfoByUID; openfire_pwd and
	 * current_user are not included, so a UserItem built from it never carries those two values.
	 */
	private static final String[] USER_DETAIL_INFO_PROJECTION = {
			"_id",
			"display_name",
			"jid",
			"login_name",
			"password",
			"sex",
			"area",
			"binding_phone",
			"email",
			"qq",
			"signature",
			"local_photo_path",
			"remote_photo_path",
			"is_add_friend_need_verify",
			"card_id",
			"company_number",
			"company_department",
			"company_email",
			"company_extension",
			"company_mobile",
			"company_position",
			"company_workplace",
			"user_mobile",

	};

	/**
	 * Created on the first call to getOperationUserInstance and then kept for the life of the
	 * process.
	 */
	private static OperationUser mOperationUser = null;

	/**
	 * Public entry to the same path builder that setSaveLoginInfoToDB and saveUserPhoto use, so
	 * callers get exactly the file name the database stores.
	 */
	public static String formatLocalPhotoPath(String jid, String AN) {
		return formatUserPhotoPathName(jid, AN);
	}
	/**
	 * Always the application context, set in the constructor whatever context the caller passed.
	 */
	private Context mContext = null;

	// -2为未使用标志,第一次调用此类的getCurrentUserId时去数据库中获取uid.
	private static int uid = -2;
	/**
	 * The value "0" means the jid has not been loaded; getCurrentUserJID queries only while it
	 * still equals "0".
	 */
	private static String userJid = "0";
	/**
	 * An empty string means not loaded, so getCurrentUserName queries again on every call until a
	 * non-empty display name is found.
	 */
	private static String userName = "";

	// 由setSaveLoginInfoToDB设置,在saveUserLoginInfo中使用
	// 0:无旧记录或资料无变化
	// 1:头像以外的资料有变化
	// 2:头像地址有变化
	private int mStatus = 0;

	// 由setSaveLoginInfoToDB保存,在saveUserLoginInfo中使用
	private String mRemotePhotoPath = null;

	// 由setSaveLoginInfoToDB保存,在saveUserLoginInfo中使用
	private String mLocalPhotoPath = null;

	/**
	 * The argument is ignored and the application context is stored, so the singleton keeps no
	 * reference to the caller's context.
	 */
	private OperationUser(Context mContext) {
		this.mContext = SnApp.getAppContext();
	}

	/**
	 * Builds the photo file inside the GlobalKeys photo directory, named from
	 * BasicSecurity.convertUniqueString of the normalized jid joined with AN, plus ".jpg"; every
	 * caller here passes an empty AN.
	 */
	private static String formatUserPhotoPathName(String mJid, String AN) {
		File file = new File(GlobalKeys.getSAVElOCALsELFpHOTOpATH(), BasicSecurity.convertUniqueString(FriendUtils.rightJid(mJid)+AN)+".jpg");
		return file.getAbsolutePath();
	}

	/**
	 * Shared query for every getCurrent* method: selects the row or rows whose current_user is 0,
	 * with no sort order, and the caller must close the returned cursor.
	 */
	private Cursor getCurrentUserInfoBase(final Context context,
			String[] projection) {
		return context.getContentResolver().query(
				SNLocalIMDatabaseConfig.Users.CONTENT_URI, projection,
				"current_user = 0", null, null);
	}

	/**
	 * Only the first call constructs the instance; later calls return it and their context
	 * argument is not used.
	 */
	public static OperationUser getOperationUserInstance(final Context context) {
		if (mOperationUser == null) {
			mOperationUser = new OperationUser(context);
		}
		return mOperationUser;
	}

	/**
	 * Counts every row by querying all columns with no selection; returns 0 when the query fails
	 * or yields no cursor.
	 */
	private int getUserCount(final Context context) {
		int count = 0;
		Cursor cursor = null;

		try {
			cursor = context.getContentResolver().query(
					SNLocalIMDatabaseConfig.Users.CONTENT_URI, null, null,
					null, null);
			if (cursor != null) {
				count = cursor.getCount();
			}
		} catch (Exception e) {
            LogX.e(TAG, e.toString());
        } finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}

	/**
	 * Sorting by current_user puts a row with 0 ahead of rows with 1, so if the same jid is stored
	 * more than once the current row's _id wins; returns -1 when no row matches or the query
	 * fails.
	 */
	private int getUserIdByJID(final Context context, String jid) {
		String selection = "jid = ? ";
		String[] selectionArgs = {jid};
		String sortOrder = "current_user";
		int uid = -1;

		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					SNLocalIMDatabaseConfig.Users.CONTENT_URI,
					new String[] { "_id" },
					selection, selectionArgs, sortOrder);

			if ((cursor != null) && (cursor.moveToFirst())) {
				uid = cursor.getInt(0);
			}
		} catch (Exception e) {
            LogX.e(TAG, e.toString());
        } finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return uid;
	}

	/**
	 * Unlike the other query helpers, it returns the open cursor, which the caller must close.
	 */
	private Cursor getUserInfoByUID(final Context context, int uid,
			String[] projection) {
		String selection = "_id = ? ";
		String[] selectionArgs = { String.valueOf(uid) };
		String sortOrder = null;

		return context.getContentResolver().query(
				SNLocalIMDatabaseConfig.Users.CONTENT_URI, projection,
				selection, selectionArgs, sortOrder);
	}

	/**
	 * Returns the new row id parsed from the inserted Uri, or -1 when the provider returns null or
	 * throws.
	 */
	private long insertLoginInfoToDB(final Context context, ContentValues data) {
		Uri uri;
		try {
			uri = context.getContentResolver().insert(
					SNLocalIMDatabaseConfig.Users.CONTENT_URI, data);
			if (uri != null) {
				return ContentUris.parseId(uri);
			}
		} catch (Exception e) {
            LogX.e(TAG, e.toString());
        }
		return -1;
	}

	/**
	 * Builds the values to store for a login and compares them with the row of the given uid
	 * (skipped when uid is -1). A field that is empty or null is left out of the values, so an
	 * update keeps the column's stored content; the local variable is then set to "" so the
	 * comparison below works on non-null text.
	 */
	private ContentValues setSaveLoginInfoToDB(int uid,String jid,final UserItem data) {
		UserItem oldItem = null;

		if (uid != -1) {
			oldItem = getUserDetailInfoByUID(uid);
		}

		String openfirePwd = data.getOpenfirePwd();
		String displayName = data.getNickName();
		String loginName = data.getLoginName();
		String sPassWord = data.getPassword();
		String bindingPhoneNo = data.getBindingPhoneNumber();
		String email = data.getEmail();
		String qq = data.getQq();
		int sex = data.getSex();
		int is_add_friend_needs_verify = data.getIsAddFriendNeedVerify();
		String area = data.getArea();
		String signature = data.getSignature();
		String remotePhotoPath = data.getRemotePhotoPath();
		String localPhotoPath = null;
		String cardId = data.getCardID();
		int companyNumber = data.getCompanyNumber();
		String companyDepartment =data.getCompanyDepartment();
		String companyPosition =data.getCompanyDuty();
		String companyMobile =data.getCompanyMobile();
		String companyExtension =data.getCompanyExtension();
		String companyEmail =data.getCompanyEmail();
		String workPlace = data.getCompanyWorkPlace();


		String userMobile = data.getUserMobile();

		ContentValues values = new ContentValues();

		// Sex and company number are always written, since primitives have no empty case.
		values.put("sex", sex);
		values.put("company_number", companyNumber);
		// -1 means the value is not known, so the stored flag is kept; it still takes part in the
		// comparison below.
		if(is_add_friend_needs_verify != -1) {
			values.put("is_add_friend_need_verify", is_add_friend_needs_verify);
		}

		// The openfire password is not in USER_DETAIL_INFO_PROJECTION, so oldItem.getOpenfirePwd()
		// is whatever a new UserItem returns for a field that was never set.
		if (!TextUtils.isEmpty(openfirePwd)) {
			values.put("openfire_pwd", openfirePwd);
		} else {
			openfirePwd = "";
		}
		if (!TextUtils.isEmpty(displayName)) {
			values.put("display_name", displayName);
		} else {
			displayName = "";
		}

		if (!TextUtils.isEmpty(loginName)) {
			values.put("login_name", loginName);
		} else {
			loginName = "";
		}

		if (!TextUtils.isEmpty(sPassWord)) {
			values.put("password", sPassWord);
		} else {
			sPassWord = "";
		}

		if (!TextUtils.isEmpty(bindingPhoneNo)) {
			values.put("binding_phone",
					bindingPhoneNo);
		} else {
			bindingPhoneNo = "";
		}

		if (!TextUtils.isEmpty(email)) {
			values.put("email", email);
		} else {
			email = "";
		}

		if (!TextUtils.isEmpty(qq)) {
			values.put("qq", qq);
		} else {
			qq = "";
		}

		if (!TextUtils.isEmpty(area)) {
			values.put("area", area);
		} else {
			area = "";
		}

		// Only null is skipped here, unlike the other text fields, so an empty signature is
		// written and clears the stored one.
		if (signature != null) {
			values.put("signature", signature);
		} else {
			signature = "";
		}

		// A non-empty remote photo path also sets the local path to this user's formatted file
		// path; with an empty remote path neither column is written and localPhotoPath stays null.
		if (!TextUtils.isEmpty(remotePhotoPath)) {
			values.put("remote_photo_path",
					remotePhotoPath);

			localPhotoPath = formatUserPhotoPathName(jid,"");
			values.put("local_photo_path",
					localPhotoPath);

		} else {
			remotePhotoPath = "";
		}

		if(!TextUtils.isEmpty(cardId)) {
			values.put("card_id",cardId);
		}else{
			cardId = "";
		}

		if(!TextUtils.isEmpty(companyDepartment)) {
			values.put("company_department",companyDepartment);
		}else{
			companyDepartment = "";
		}
		if(!TextUtils.isEmpty(companyPosition)) {
			values.put("company_position",companyPosition);
		}else{
			companyPosition = "";
		}
		if(!TextUtils.isEmpty(companyMobile)) {
			values.put("company_mobile",companyMobile);
		}else{
			companyMobile = "";
		}
		if(!TextUtils.isEmpty(companyExtension)) {
			values.put("company_extension",companyExtension);
		}else{
			companyExtension = "";
		}
		if(!TextUtils.isEmpty(companyEmail)) {
			values.put("company_email",companyEmail);
		}else{
			companyEmail = "";
		}

		// Workplace and user mobile are written when non-empty but are not part of the comparison
		// below.
		if(!TextUtils.isEmpty(workPlace)){
			values.put("company_workplace",workPlace);
		}

		if(!TextUtils.isEmpty(userMobile)){
			values.put("user_mobile",userMobile);
		}

		// 0 means no stored row or no difference, 1 means a non-photo field differs, 2 means the
		// remote photo path differs. Example: stored nickname "Ann" and new "Anna" with the same
		// photo path gives 1; if the photo path also differs the result is 2.
		int status = 0;
		// 存在旧记录时比较新旧资料
		if (oldItem != null) {
			status = ((!TextUtils.equals(openfirePwd, oldItem.getOpenfirePwd())
					|| !TextUtils.equals(displayName, oldItem.getNickName())
					|| !TextUtils.equals(loginName, oldItem.getLoginName())
					|| !TextUtils.equals(sPassWord, oldItem.getPassword())
					|| !TextUtils.equals(bindingPhoneNo,
							oldItem.getBindingPhoneNumber())
					|| !TextUtils.equals(email, oldItem.getEmail())
					|| !TextUtils.equals(qq, oldItem.getQq())
					|| sex != oldItem.getSex() || is_add_friend_needs_verify != oldItem.getIsAddFriendNeedVerify()
					|| !TextUtils.equals(area, oldItem.getArea())
					|| !TextUtils.equals(signature, oldItem.getSignature()))
					|| !TextUtils.equals(cardId,oldItem.getCardID())
					|| !TextUtils.equals(companyDepartment,oldItem.getCompanyDepartment())
					|| !TextUtils.equals(companyPosition,oldItem.getCompanyDuty())
					|| !TextUtils.equals(companyMobile,oldItem.getCompanyMobile())
					|| !TextUtils.equals(companyExtension,oldItem.getCompanyExtension())
					|| !TextUtils.equals(companyEmail,oldItem.getCompanyEmail()))
					 ? 1 : 0;

			// 头像地址不同
			if (!TextUtils.equals(remotePhotoPath, oldItem.getRemotePhotoPath())) {
				// The photo check runs after the big comparison, so a photo change overrides 1
				// with 2 even when other fields also changed.
				status = 2;
			}
		}
		// These fields carry the result to saveUserLoginInfo, which reads and clears the two paths
		// right after this call returns.
		this.mStatus = status;
		this.mRemotePhotoPath = remotePhotoPath;
		this.mLocalPhotoPath = localPhotoPath;

		return values;
	}

	/**
	 * Applies the values to every row with current_user = 0; with no current row nothing is
	 * written, and failures are only logged.
	 */
	private void updateCurrentUser(final Context context,
			ContentValues oldValues) {
		String whereClause = "current_user = 0";
		String[] whereArgs = null;
		try {
			context.getContentResolver().update(
					SNLocalIMDatabaseConfig.Users.CONTENT_URI, oldValues,
					whereClause, whereArgs);
		} catch (Exception e) {
            LogX.e(TAG, e.toString());
        }
	}

	/**
	 * Updates only the row with the given _id; a failure is logged and not reported to the caller.
	 */
	private void updateLoginInfoFromDB(final Context context,
			ContentValues values, final int uid) {
		String whereClause = "_id = ? ";
		String[] whereArgs = { String.valueOf(uid) };
		try {
			context.getContentResolver().update(
					SNLocalIMDatabaseConfig.Users.CONTENT_URI, values,
					whereClause, whereArgs);
		} catch (Exception e) {
            LogX.e(TAG, e.toString());
        }
	}

	/**
	 * 将指定_id的user标记为当前user(current_user = 0)，其他user标记为1
	 * @param uid
	 */
	private void updateToCurrentUser(final Context context, int uid) {
		// Both updates use the same _id, first marking every other row 1 and then this row 0,
		// which leaves only this row as current if the id exists.
		String selection = "_id != ? ";
		String[] selectionArgs = { String.valueOf(uid) };

		ContentValues values = new ContentValues();
		values.put("current_user", 1);

		String selection2 = "_id = ? ";
		String[] selectionArgs2 = { String.valueOf(uid) };

		ContentValues values2 = new ContentValues();
		values2.put("current_user", 0);

		try {
			// The two updates are separate provider calls; an exception in the second leaves every
			// row marked 1 and is only logged.
			context.getContentResolver().update(
					SNLocalIMDatabaseConfig.Users.CONTENT_URI, values,
					selection, selectionArgs);

			context.getContentResolver().update(
					SNLocalIMDatabaseConfig.Users.CONTENT_URI, values2,
					selection2, selectionArgs2);
		} catch (Exception e) {
            LogX.e(TAG, e.toString());
        }
	}

	/**
	 * Writes an empty string rather than null into the current row's binding phone.
	 */
	public void clearUserBindingPhoneNo() {
		ContentValues values = new ContentValues();
		values.put("binding_phone", "");
		updateCurrentUser(mContext, values);
	}

	/**
	 * Maps each stored login name to a two-element array of {password, local photo path}; returns
	 * an empty map when no rows exist or the query fails.
	 */
	@Override
	public Map<String, String[]> getAllLoginNameAndPwdPhotos() {
		Map<String, String[]> allInfo = new HashMap<String, String[]>();

		Cursor cursor = null;
		try {
			cursor = this.mContext.getContentResolver().query(
					SNLocalIMDatabaseConfig.Users.CONTENT_URI, new String[] {
					"login_name",
					"password",
					"local_photo_path" }, null, null, null);
			if (cursor != null) {
				// check for empty
				if (cursor.moveToFirst()) {
					do {
						String login_name = cursor.getString(0);
						String pwd = cursor.getString(1);
						String photo = cursor.getString(2);
						// Two rows with the same login name keep only the last one read, since put
						// replaces the earlier entry.
						allInfo.put(login_name, new String[] { pwd, photo });
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception e) {
            LogX.e(TAG, e.toString());
        } finally {
			if (cursor != null)
				cursor.close();
		}

		return allInfo;
	}

	@Override
	public List<String> getAllLoginNames() {
		List<String> names = new ArrayList<String>();

		Cursor cursor = null;
		try {
			cursor = this.mContext.getContentResolver().query(
					SNLocalIMDatabaseConfig.Users.CONTENT_URI,
					new String[] { "login_name" }, null, null, null);
			if (cursor != null) {
				// check for empty
				if (cursor.moveToFirst()) {
					do {
						String login_name = cursor.getString(0);
						names.add(login_name);
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception e) {
            LogX.e(TAG, e.toString());
        } finally {
			if (cursor != null)
				cursor.close();
		}

		return names;
	}

	@Override
	public String getCurrentLoginName() {
		String name = null;
		Cursor cursor = null;
		try {
			cursor = getCurrentUserInfoBase(mContext,
					new String[] { "login_name" });
			if (cursor != null && cursor.moveToFirst()) {
					do {
						name = cursor.getString(0);
					} while (cursor.moveToNext());
			}
		} catch (Exception e) {
            LogX.e(TAG, e.toString());
        } finally {
			if (cursor != null)
				cursor.close();
		}

		return name;
	}

	@Override
	public String getCurrentPassword() {
		String password = null;
		Cursor cursor = null;
		try {
			cursor = getCurrentUserInfoBase(mContext, new String[] { "password" });
			if (cursor != null && cursor.moveToFirst()) {
				do {
					password = cursor.getString(0);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			LogX.e(TAG, e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return password;
	}

	/**
	 * Returns the current row's binding phone, null when no row is current or the query fails.
	 */
	public String getCurrentPhoneNumber() {
		String phone = null;
		Cursor cursor = null;
		try {
			cursor = getCurrentUserInfoBase(
					mContext,
					new String[] { "binding_phone" });
			if ((cursor != null) && cursor.moveToFirst()) {
				do {
					phone = cursor.getString(0);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
            LogX.e(TAG, e.toString());
        } finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return phone;
	}

	/**
	 * Returns the current row's local photo path, the file path written by setSaveLoginInfoToDB or
	 * saveUserPhoto.
	 */
	public String getCurrentPhoto() {
		String photo = null;
		Cursor cursor = null;
		try {
			cursor = getCurrentUserInfoBase(
					this.mContext,
					new String[] { "local_photo_path" });
			if ((cursor != null) && (cursor.moveToFirst())) {
				do {
					photo = cursor.getString(0);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
            LogX.e(TAG, e.toString());
        } finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return photo;
	}

	/**
	 * Returns the current row's remote photo path, the value the local path was derived from.
	 */
	public String getCurrentPhotoRemotePath() {
		String photo = null;
		Cursor cursor = null;
		try {
			cursor = getCurrentUserInfoBase(
					this.mContext,
					new String[] { "remote_photo_path" });
			if ((cursor != null) && (cursor.moveToFirst())) {
				do {
					photo = cursor.getString(0);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
            LogX.e(TAG, e.toString());
        } finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return photo;
	}

	/**
	 * Defaults to true, so with no current row or on failure verification is treated as needed.
	 */
	public boolean getCurrentUserAddFriendNeedVerifyFlag() {
		boolean flag = true;
		Cursor cursor = null;
		try {
			cursor = getCurrentUserInfoBase(mContext, new String[] { "is_add_friend_need_verify" });
			if ((cursor != null) && (cursor.moveToFirst())) {
				do {
					// The stored value is inverted: 1 means verification is not needed, matching
					// saveCurrentUserAddFriendNeedVerify, which stores 1 for false.
					if (cursor.getInt(0) == 1) {
						flag = false;
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			LogX.e(TAG, e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return flag;
	}
	
	/**
	 * 获取当前user的_id，首次调用时从数据库读取并缓存。
	 */
	@Override
	public int getCurrentUserId() {
		// -2 means not loaded; if no row is current, uid stays -2 and the next call queries again.
		// The cached value is not updated by saveUserLoginInfo, only by getCurrentUserSetting and
		// the reset in updateToCurrentUser(Context, String).
		if (uid == -2) {
			Cursor cursor = null;
			try {
				cursor = getCurrentUserInfoBase(mContext, new String[] { "_id" });
				if ((cursor != null) && (cursor.moveToFirst())) {
					uid = cursor.getInt(0);
				}
			} catch (Exception e) {
                LogX.e(TAG, e.toString());
            } finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		return uid;
	}

	/**
	 * Skips the query while the cached name is non-empty; getCurrentUserJID and
	 * getCurrentUserSetting also fill this cache.
	 */
	public String getCurrentUserName() {
		if (TextUtils.isEmpty(userName)) {
			Cursor cursor = null;
			try {
				cursor = getCurrentUserInfoBase(
						mContext,
						new String[] { "display_name" });
				if ((cursor != null) && cursor.moveToFirst()) {
					do {
						userName = cursor.getString(0);
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
                LogX.e(TAG, e.toString());
            } finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return userName;
	}

    @Override
    public String getCurrentUserJID() {
        // Reads jid and display name together, so one query fills both caches; if no row is
        // current, userJid stays "0" and the query repeats next time.
        if (TextUtils.equals(userJid, "0")) {
            Cursor cursor = null;
            try {
                cursor = getCurrentUserInfoBase(mContext, new String[]{"jid", "display_name"});

                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        userJid = cursor.getString(0);
                        userName = cursor.getString(1);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                LogX.e(TAG, e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return userJid;
    }

	/**
	 * Returns the current row's openfire_pwd, the column setSaveLoginInfoToDB writes from
	 * UserItem.getOpenfirePwd.
	 */
	public String getCurrentUserOpenfirePwd() {
		String openfirePwd = null;
		Cursor cursor = null;
		try {
			cursor = getCurrentUserInfoBase(mContext, new String[] {"openfire_pwd"});
			if ((cursor != null) && (cursor.moveToFirst())) {
				do {
					openfirePwd = cursor.getString(0);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
            LogX.e(TAG, e.toString());
        } finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return openfirePwd;
	}

	/**
	 * 获取当前user的详细资料，同时刷新缓存的uid、jid和昵称
	 */
	@Override
	public UserItem getCurrentUserSetting() {
		// Only the first current row is read, and reading it also overwrites the cached uid,
		// userJid and userName with that row's values, even when they are null.
		UserItem userItem = null;
		Cursor cursor = null;

		try {
			cursor = getCurrentUserInfoBase(mContext, USER_DETAIL_INFO_PROJECTION);

			if (cursor != null && cursor.moveToFirst()) {
				// Column indexes come from USER_DETAIL_INFO_PROJECTION; a name missing from it
				// would give -1 and make the getter throw, which the catch turns into a null
				// result.
				int userId = cursor.getInt(cursor.getColumnIndex("_id"));
				uid = userId;
				String displayName = cursor.getString(cursor.getColumnIndex("display_name"));
				String jid = cursor.getString(cursor.getColumnIndex("jid"));
				userJid = jid;
				userName = displayName;
				String loginName = cursor.getString(cursor.getColumnIndex("login_name"));
				String password = cursor.getString(cursor.getColumnIndex("password"));
				int sex = cursor.getInt(cursor.getColumnIndex("sex"));
				String ProvinceNCity = cursor.getString(cursor.getColumnIndex("area"));
				String phoneNo = cursor.getString(cursor.getColumnIndex("binding_phone"));
				String email = cursor.getString(cursor.getColumnIndex("email"));
				String qq = cursor.getString(cursor.getColumnIndex("qq"));
				String signature = cursor.getString(cursor.getColumnIndex("signature"));
				String localPhoto = cursor.getString(cursor.getColumnIndex("local_photo_path"));
				String remotePhoto = cursor.getString(cursor.getColumnIndex("remote_photo_path"));

				String cardId = cursor.getString(cursor.getColumnIndex("card_id"));
				int employeeNumber = cursor.getInt(cursor.getColumnIndex("company_number"));
				String department = cursor.getString(cursor.getColumnIndex("company_department"));
				String mail = cursor.getString(cursor.getColumnIndex("company_email"));
				String extension = cursor.getString(cursor.getColumnIndex("company_extension"));
				String mobile = cursor.getString(cursor.getColumnIndex("company_mobile"));
				String position = cursor.getString(cursor.getColumnIndex("company_position"));
				String workplace = cursor.getString(cursor.getColumnIndex("company_workplace"));

				String userMobile = cursor.getString(cursor.getColumnIndex("user_mobile"));

				userItem = new UserItem();
				userItem.setArea(ProvinceNCity);
				userItem.setBindingPhoneNumber(phoneNo);
				userItem.setEmail(email);
				userItem.setJid(jid);
				userItem.setLoginName(loginName);
				userItem.setNickName(displayName);
				userItem.setPassword(password);
				userItem.setRemotePhotoPath(remotePhoto);
				userItem.setLocalPhotoPath(localPhoto);
				userItem.setQq(qq);
				userItem.setSex(sex);
				userItem.setSignature(signature);
				userItem.setuId(userId);
				userItem.setCardID(cardId);
				userItem.setCompanyNumber(employeeNumber);
				userItem.setCompanyDepartment(department);
				userItem.setCompanyDuty(position);
				userItem.setCompanyEmail(mail);
				userItem.setCompanyExtension(extension);
				userItem.setCompanyMobile(mobile);
				userItem.setCompanyWorkPlace(workplace);
				userItem.setUserMobile(userMobile);
			}
		} catch (Exception e) {
            LogX.e(TAG, e.toString());
        } finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return userItem;
	}

	@Override
	public Map<String, String> saveUserLoginInfo(UserItem data) {
		// Returns a map from remote photo path to local photo path when the photo needs
		// downloading (new user or changed photo path), otherwise null; null data also returns
		// null.
		Map<String, String> map = null;
		if (data != null) {
			// Cleared before setSaveLoginInfoToDB runs; with uid -1 that method also leaves it at
			// 0, since there is no stored row to compare.
			mStatus = 0;

			String jid = data.getJid();
			// The jid picks between the update branch (row found) and the insert branch (-1).
			int uid = getUserIdByJID(mContext, jid);

			ContentValues values = setSaveLoginInfoToDB(uid,jid, data);

			// Copied into locals and the fields cleared at once, so a later call starts without
			// stale paths.
			String remotePhotoPath = this.mRemotePhotoPath;
			String localPhotoPath = this.mLocalPhotoPath;

			this.mRemotePhotoPath = null;
			this.mLocalPhotoPath = null;

			try {
				// 该user为非第一次登录
				if ((uid != -1)) {

					// With status 0 no write happens and the photo flag in GlobalVariables is left
					// as it was.
					if (this.mStatus != 0) {
						updateLoginInfoFromDB(mContext, values, uid);
						if (2 == this.mStatus) {
							// 更新了头像
							map = new HashMap<>();
							// The map key is the remote path, "" when the login had none, and the
							// value is the local path, null in that case.
							map.put(remotePhotoPath, localPhotoPath);

							GlobalVariables.setNeedUpdateSelfPhoto(true);
						} else {
							GlobalVariables.setNeedUpdateSelfPhoto(false);
						}
					}
				} else {// 该user为第一次登录，则需插入数据。
					// jid is added only on insert, since an existing row already has it; if the
					// insert fails uid becomes -1 and that value still goes to updateToCurrentUser
					// and GlobalVariables.setUid.
					values.put("jid", jid);
					uid = (int) insertLoginInfoToDB(mContext, values);

					map = new HashMap<>();
					map.put(remotePhotoPath, localPhotoPath);

					GlobalVariables.setNeedUpdateSelfPhoto(true);
				}

				// With a single stored row no marking is done, so that row's current_user is
				// whatever the provider stored on insert or earlier.
				int count = getUserCount(mContext);
				if (count > 1) {
					updateToCurrentUser(mContext, uid);
				}
				// The static uid cache is not touched here, so getCurrentUserId may return an
				// older id until it is reset or refreshed.
				GlobalVariables.setUid(uid);
			} catch (Exception e) {
				LogX.e(TAG, e.toString());
			}
		}
		return map;
	}

	/**
	 * Writes to the row marked current; the password reaches getCurrentUserOpenfirePwd and
	 * getCurrentUserLoginJIDANDTempPwd.
	 */
	public void saveUserOpenfirePwd(String pwd) {
		ContentValues values = new ContentValues();
		values.put("openfire_pwd",
				pwd);
		updateCurrentUser(mContext, values);
	}

	@Override
	public void saveUserArea(String area) {
		ContentValues values = new ContentValues();
		values.put("area", area);
		updateCurrentUser(mContext, values);
	}

	@Override
	public void saveUserBindingPhoneNo(String phoneNo) {
		ContentValues values = new ContentValues();
		values.put("binding_phone", phoneNo);
		updateCurrentUser(mContext, values);
	}

	/**
	 * Stores the inverted flag: true stores 0 and false stores 1, which
	 * getCurrentUserAddFriendNeedVerifyFlag reads back.
	 */
	public void saveCurrentUserAddFriendNeedVerify(boolean flag) {
		ContentValues values = new ContentValues();
		values.put("is_add_friend_need_verify", ((!flag) ? 1 : 0));
		updateCurrentUser(mContext, values);
	}

	@Override
	public void saveUserNickName(String nickName) {
		ContentValues values = new ContentValues();
		values.put("display_name", nickName);
		updateCurrentUser(mContext, values);
	}

	@Override
	public void saveUserPassword(String password) {
		ContentValues values = new ContentValues();
		values.put("password", password);
		updateCurrentUser(mContext, values);
	}

	@Override
	public String saveUserPhoto(String mJid, String mPhoto) {
		// The local path defaults to this jid's formatted file path; the remote path is stored as
		// given in either case.
		String photo = formatUserPhotoPathName(mJid,"");

		// For a picture StaticPhotos treats as local, the given value is stored in both columns
		// and returned instead of a file path.
		if (StaticPhotos.isLocalPic(mPhoto)) {
			photo = mPhoto;
		}
		ContentValues values = new ContentValues();
		values.put("remote_photo_path", mPhoto);
		values.put("local_photo_path", photo);
		updateCurrentUser(mContext, values);
		return photo;

	}

	@Override
	public void saveUserSex(boolean sex) {
		ContentValues values = new ContentValues();
		// true stores 0 and false stores 1.
		values.put("sex", ((!sex) ? 1 : 0));
		updateCurrentUser(mContext, values);
	}

	@Override
	public void saveUserSignature(String signature) {
		ContentValues values = new ContentValues();
		values.put("signature", signature);
		updateCurrentUser(mContext, values);
	}

    public void saveUserMobile(String mobile){
        ContentValues values = new ContentValues();
        values.put("user_mobile", mobile);
        updateCurrentUser(mContext, values);
    }

	public void saveUserWorkPlace(String workplace) {
		ContentValues values = new ContentValues();
		values.put("company_workplace", workplace);
		updateCurrentUser(mContext, values);
	}

	/**
	 * Every listed column is written even when the FriendItem value is null, unlike
	 * setSaveLoginInfoToDB, which skips empty values; local_photo_path is not changed here.
	 */
	public void updateCurrentUserInfo(FriendItem item) {
		ContentValues values = new ContentValues();
		values.put("area", item.getArea());
		values.put("display_name", item.getfDisplayName());
		values.put("remote_photo_path", item.getRemotePhotoPath());
		values.put("sex", item.getSex());
		values.put("signature", item.getSignature());
		values.put("card_id", item.getCardID());
		values.put("company_number", item.getCompanyNumber());
		values.put("company_department", item.getDepartment());
		values.put("company_email", item.getEmail());
		values.put("company_extension", item.getExtension());
		values.put("company_mobile", item.getMobile());
		values.put("company_position", item.getDuty());
		values.put("company_workplace", item.getWorkPlace());
		values.put("user_mobile", item.getUserMobile());
		updateCurrentUser(mContext, values);
	}

	/**
	 * 将指定登录名的user标记为当前user，并清除缓存的uid、jid和昵称
	 */
	public void updateToCurrentUser(final Context context, String loginName) {
		// Marks rows by login name rather than _id, so every row sharing that name becomes
		// current.
		ContentValues values = new ContentValues();
		values.put("current_user", 1);

		ContentValues values2 = new ContentValues();
		values2.put("current_user", 0);

		try {
			context.getContentResolver().update(
					SNLocalIMDatabaseConfig.Users.CONTENT_URI, values,
					"login_name != ? ", new String[] { loginName });

			context.getContentResolver().update(
					SNLocalIMDatabaseConfig.Users.CONTENT_URI, values2,
					"login_name = ? ", new String[] { loginName });
		} catch (Exception e) {
            LogX.e(TAG, e.toString());
        }
		// The caches are cleared so the next getCurrentUserId, getCurrentUserJID or
		// getCurrentUserName reads the newly marked row.
		uid = -2;
		userJid = "0";
		userName = "";
	}

	public UserItem getUserDetailInfoByUID(int userId) {
		UserItem userItem = null;
		Cursor cursor = null;

		try {
			// Returns null when no row has this _id or the query fails, which setSaveLoginInfoToDB
			// treats as having nothing to compare.
			cursor = getUserInfoByUID(mContext, userId, USER_DETAIL_INFO_PROJECTION);

			if (cursor != null && cursor.moveToFirst()) {
				final int cDISPLAYNAME = cursor.getColumnIndex("display_name");
				final int cJID = cursor.getColumnIndex("jid");
				final int cLOGIN_NAME = cursor.getColumnIndex("login_name");
				final int cPASSWROD = cursor.getColumnIndex("password");
				final int cSEX = cursor.getColumnIndex("sex");
				final int cPROVINCENCITY = cursor.getColumnIndex("area");
                final int cBINDING_PHONE = cursor.getColumnIndex("binding_phone");
				final int cEMAIL = cursor.getColumnIndex("email");
				final int cQQ = cursor.getColumnIndex("qq");
				final int cSIGNATURE = cursor.getColumnIndex("signature");
				final int cLOCAL_PHOTO_PATH = cursor.getColumnIndex("local_photo_path");
				final int cREMOTE_PHOTO_PATH = cursor.getColumnIndex("remote_photo_path");
				
				
				
				final int cCARID = cursor.getColumnIndex("card_id");
				final int cCOMPANYNUMBER = cursor.getColumnIndex("company_number");
				final int cCOMPANYDEPARTMENT = cursor.getColumnIndex("company_department");
				final int cCOMPANYEMAIL = cursor.getColumnIndex("company_email");
				final int cCOMPANYEXTENSION = cursor.getColumnIndex("company_extension");
				final int cCOMPANYMOBILE = cursor.getColumnIndex("company_mobile");
				final int cCOMPANYPOSITION = cursor.getColumnIndex("company_position");
				final int cCOMPANYWORKPLACE = cursor.getColumnIndex("company_workplace");
				final int cUSERMOBILE = cursor.getColumnIndex("user_mobile");


				String displayName = cursor.getString(cDISPLAYNAME);
				String jid = cursor.getString(cJID);
				String loginName = cursor.getString(cLOGIN_NAME);
				String password = cursor.getString(cPASSWROD);
				int sex = cursor.getInt(cSEX);
				String ProvinceNCity = cursor.getString(cPROVINCENCITY);
				String phoneNo = cursor.getString(cBINDING_PHONE);
				String email = cursor.getString(cEMAIL);
				String qq = cursor.getString(cQQ);
				String signature = cursor.getString(cSIGNATURE);
				String localPhoto = cursor.getString(cLOCAL_PHOTO_PATH);
				String remotePhoto = cursor.getString(cREMOTE_PHOTO_PATH);
				
				String cardId = cursor.getString(cCARID);
				int employeeNumber = cursor.getInt(cCOMPANYNUMBER);
				String department = cursor.getString(cCOMPANYDEPARTMENT);
				String mail = cursor.getString(cCOMPANYEMAIL);
				String extension = cursor.getString(cCOMPANYEXTENSION);
				String mobile = cursor.getString(cCOMPANYMOBILE);
				String position = cursor.getString(cCOMPANYPOSITION);
				String workplace = cursor.getString(cCOMPANYWORKPLACE);

				String userMobile = cursor.getString(cUSERMOBILE);

				userItem = new UserItem();
				userItem.setArea(ProvinceNCity);
				userItem.setBindingPhoneNumber(phoneNo);
				userItem.setEmail(email);
				userItem.setJid(jid);
				userItem.setLoginName(loginName);
				userItem.setNickName(displayName);
				userItem.setPassword(password);
				userItem.setLocalPhotoPath(localPhoto);
				userItem.setRemotePhotoPath(remotePhoto);
				userItem.setQq(qq);
				userItem.setSex(sex);
				userItem.setSignature(signature);
				// The id set on the item is the argument, not read from the cursor.
				userItem.setuId(userId);
				userItem.setCardID(cardId);
				userItem.setCompanyNumber(employeeNumber);
				userItem.setCompanyDepartment(department);
				userItem.setCompanyDuty(position);
				userItem.setCompanyEmail(mail);
				userItem.setCompanyExtension(extension);
				userItem.setCompanyMobile(mobile);
				userItem.setCompanyWorkPlace(workplace);
				userItem.setUserMobile(userMobile);
			}
		} catch (Exception e) {
            LogX.e(TAG, e.toString());
        } finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return userItem;
	}

	/**
	 * 通过loginName来获取用户的本地照片路径
	 */
	public String getPhotoByLoginName(Context context, String loginName) {
		Cursor cursor = null;
		// Despite its name, phoneNo holds the local photo path.
		String phoneNo = null;
		try {
			cursor = context.getContentResolver().query(
					SNLocalIMDatabaseConfig.Users.CONTENT_URI,
					new String[] { "local_photo_path" },
					"login_name = ?", new String[] { loginName }, null);
			if ((cursor != null) && (cursor.moveToFirst())) {
				do {
					phoneNo = cursor.getString(0);
					// Stops at the first non-empty path; if every matching row is empty, the last
					// row's value is returned, and with no matching row null is returned.
					if (!TextUtils.isEmpty(phoneNo)) {
						break;
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
            Log.e(TAG, e.toString());
        } finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return phoneNo;
	}

    /**
     * 获取登录用户jid 与对应的临时密码
     */
    public Map<String, String> getCurrentUserLoginJIDANDTempPwd() {
        Cursor cursor = null;
        Map<String, String> param = null;
        try {
            // Only the first current row is used; the map's single entry is jid to openfire_pwd,
            // or the result is null when no row is current or the query fails.
            cursor = getCurrentUserInfoBase(mContext, new String[]{"jid", "openfire_pwd"});
            if (cursor != null && cursor.moveToFirst()) {
                String jid = cursor.getString(0);
                String tmpPwd = cursor.getString(1);
                param = new HashMap<String, String>();
                param.put(jid, tmpPwd);
            }
        } catch (Exception e) {
            LogX.e(TAG, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return param;
    }

}
