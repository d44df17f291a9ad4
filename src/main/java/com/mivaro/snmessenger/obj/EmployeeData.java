/*
 * Employee record stored through ORMLite, with static helpers that create, find, list, delete and
 * upsert rows using DataBaseHelper's shared instance. Name, department, duty, email, extension,
 * mobile1 and jid are kept in their BasicSecurity.stringEncodeV1 form and decoded by the getters,
 * so reads and writes must go through the accessors rather than the fields. Leader fields, work
 * place and user mobile are stored as given. Card-number lookups go through the private
 * getEmployee query, which removeEmployee and updateOrCreateEmployee reuse before deleting by row
 * id or rewriting the found row.
 */
package com.mivaro.snmessenger.obj;

import android.text.TextUtils;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.mivaro.imengine.entity.UserInfo;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.login.CheckUtils;
import com.mivaro.snmessenger.util.BasicSecurity;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.StaticPhotos;

import java.util.List;

import junit.framework.Assert;

public class EmployeeData extends UserInfo {

	private static final String TAG = "EmployeeData";
	/**
	 * No-argument constructor that ORMLite uses to build objects for rows it reads; passes null to
	 * UserInfo.
	 */
	public EmployeeData(){
		super(null);
	}
	/**
	 * 员工数据库对象
	 * 
	 * @param cardID
	 *            员工编号
	 * @param realName
	 *            员工名称
	 * @param department
	 *            员工组织
	 * @param duty
	 *            员工职务
	 * @param mobile1
	 *            员工手机
	 * @param mobile2
	 *            员工的jid
	 * @param extension
	 *            分机
	 * @param email
	 *            邮箱
	 */
	public EmployeeData(String cardID, String realName, String department,
			String duty, String mobile1, String mobile2, String extension,
			String email, String usermobile, String workplace,
			int administrator) {
		// cardID must be a decimal string, otherwise Long.parseLong throws NumberFormatException
		// before any field is set.
		this(Long.parseLong(cardID), realName, department, duty, mobile1,
				mobile2, extension, email, usermobile, workplace);
		mAdministrator = administrator;
	}

	public EmployeeData(String cardID, String realName, String department,
			String duty, String mobile1, String mobile2, String extension,
			String email, String usermobile, String workplace) {
		this(Long.parseLong(cardID), realName, department, duty, mobile1,
				mobile2, extension, email, usermobile, workplace);
	}

	public EmployeeData(long cardID, String realName, String department,
			String duty, String mobile1, String mobile2, String extension,
			String email, String usermobile, String workplace) {
		this();
		mVCardID = cardID;
		// Each of these text fields is stored encoded, and mLastUpdateDate is stamped with the
		// current time.
		mRealName = BasicSecurity.stringEncodeV1(realName);
		mDepartment = BasicSecurity.stringEncodeV1(department);
		mDuty = BasicSecurity.stringEncodeV1(duty);
		mMobile1 = BasicSecurity.stringEncodeV1(mobile1);
		mMobile2 = BasicSecurity.stringEncodeV1(mobile2);
		mExtension = BasicSecurity.stringEncodeV1(extension);
		mEmail = BasicSecurity.stringEncodeV1(email);
		mLastUpdateDate = System.currentTimeMillis();

		// usermobile must be non-null; spaces, tabs, carriage returns and newlines are stripped,
		// so "12 34\n" is stored as "1234". No phone-format check is applied here, unlike
		// setUserMobile.
		Assert.assertTrue(usermobile != null);
		mMobile3 = usermobile.replace(" ", "");
		mMobile3 = mMobile3.replace("\t", "");
		mMobile3 = mMobile3.replace("\r", "");
		mMobile3 = mMobile3.replace("\n", "");

		mWorkLocation = workplace;
	}

	public int getAdministrator() {
		return mAdministrator;
	}

	public String getDepartment() {
		return BasicSecurity.stringDecodeV1(mDepartment);
	}

	public String getDuty() {
		return BasicSecurity.stringDecodeV1(mDuty);
	}

	public String getEmail() {
		return BasicSecurity.stringDecodeV1(mEmail);
	}

	public String getExtension() {
		return BasicSecurity.stringDecodeV1(mExtension);
	}

	public int getId() {
		return mID;
	}

	@Override
	public String getJid() {
		return BasicSecurity.stringDecodeV1(mMobile2);
	}

	public long getLastUpdatedData() {
		return mLastUpdateDate;
	}

	public String getLeaderCardId() {
		return mLeaderId;
	}

	public String getLeaderJid() {
		return mLeaderJid;
	}

	public String getLeaderName() {
		return mLeaderName;
	}

	public String getMobile1() {
		return BasicSecurity.stringDecodeV1(mMobile1);
	}

	public String getRealName() {
		return BasicSecurity.stringDecodeV1(mRealName);
	}

	public String getUserMobile() {
		return mMobile3;
	}

	public String getUserWorkPlace() {
		return mWorkLocation;
	}

	/**
	 * Left-pads the number with zeros to eight digits: 1234 has length 4, so the prefix
	 * "000000000".substring(0, 4) gives "0000" and the result is "00001234". Values already eight
	 * or more digits long are returned as they are.
	 */
	public String getVCardID() {
		String vcardId = String.valueOf(mVCardID);
		int vcardIdLength = vcardId.length();
		if (vcardIdLength < 8) {
			String prefix = "000000000";
			prefix = prefix.substring(0, 8 - vcardIdLength);
			prefix += vcardId;
			vcardId = prefix;
		}
		return vcardId;
	}

	/**
	 * Set only through setEmployeeStatus and not copied by updateOrCreateEmployee.
	 */
	boolean isEmployee;

	@Override
	public boolean iSSysPhoto() {
		return StaticPhotos.isSystemAvatar(getPhotoUrl());
	}

	public boolean isEmployee() {
		return isEmployee;
	}

	public void setAdministrator(int mAdministrator) {
		this.mAdministrator = mAdministrator;
	}

	public EmployeeData setDepartment(String department) {
		mDepartment = BasicSecurity.stringEncodeV1(department);
		return this;
	}

	public EmployeeData setDuty(String duty) {
		mDuty = BasicSecurity.stringEncodeV1(duty);
		return this;
	}

	public EmployeeData setEmail(String email) {
		mEmail = BasicSecurity.stringEncodeV1(email);
		return this;
	}

	public void setEmployeeStatus(int s) {
		// Zero means not an employee; any other value, negative included, means employee.
		if (s == 0) {
			isEmployee = false;
		} else {
			isEmployee = true;
		}

	}

	public EmployeeData setExtension(String extension) {
		mExtension = BasicSecurity.stringEncodeV1(extension);
		return this;
	}

	public EmployeeData setJid(String jid) {
		mMobile2 = BasicSecurity.stringEncodeV1(jid);
		return this;
	}

	public EmployeeData setLeaderCardId(String leaderCardId) {
		this.mLeaderId = leaderCardId;
		return this;
	}

	public EmployeeData setLeaderJid(String leaderJid) {
		this.mLeaderJid = leaderJid;
		return this;
	}

	public EmployeeData setLeaderName(String leaderName) {
		this.mLeaderName = leaderName;
		return this;
	}

	public EmployeeData setMobile1(String mobile1) {
		mMobile1 = BasicSecurity.stringEncodeV1(mobile1);
		return this;
	}

	public EmployeeData setRealName(String realName) {
		mRealName = BasicSecurity.stringEncodeV1(realName);
		return this;
	}

	/**
	 * Null fails the assertion. An empty value, or one that CheckUtils.isTelphoneNumber rejects,
	 * is stored as an empty string instead of the input.
	 */
	public EmployeeData setUserMobile(String mobile) {
		Assert.assertTrue(mobile != null);
		if (TextUtils.isEmpty(mobile) || !CheckUtils.isTelphoneNumber(mobile)) {
			this.mMobile3 = "";
			return this;
		}

		this.mMobile3 = mobile;
		return this;
	}

	public EmployeeData setUserWorkPlace(String workplace) {
		this.mWorkLocation = workplace;
		return this;
	}

	public EmployeeData setVCardID(long cardID) {
		mVCardID = cardID;
		return this;
	}

	public EmployeeData setVCardID(String vCardID) {
		// Empty or non-digit input falls back to 0, including a leading minus sign, so "0042"
		// becomes 42 while "12a" and "-5" become 0. Digit strings too long for a long still throw
		// from Long.parseLong.
		return TextUtils.isEmpty(vCardID) || (!TextUtils.isDigitsOnly(vCardID)) ? setVCardID(0L)
				: setVCardID(Long.parseLong(vCardID));
	}

	/**
	 * Row id, used by removeEmployee for deleteById.
	 */
	int mID;
	String mRealName;
	long mVCardID;
	String mDepartment;
	String mDuty;
	String mMobile1;
	/**
	 * Holds the encoded jid, read by getJid and written by setJid.
	 */
	String mMobile2;
	String mLeaderId;
	String mExtension;
	String mEmail;
	long mLastUpdateDate;
	int mAdministrator;
	String mLeaderJid;
	String mLeaderName;
	/**
	 * Plain, unencoded user mobile, unlike mMobile1.
	 */
	String mMobile3;
	String mWorkLocation;

	/**
	 * 创建员工记录
	 * 
	 * @param employData
	 *            类型为EmployeeData的员工记录
	 * @return 创建的记录数，失败为 -1
	 */
	public static int createEmployeeData(EmployeeData employData) {
		RuntimeExceptionDao<EmployeeData, Integer> employDataDao = DataBaseHelper
				.getHelper(SnApp.getAppContext()).getRuntimeExceptionDao(
						EmployeeData.class);
		// A null argument returns -1 without writing. Otherwise the result of the DAO's create,
		// the number of rows inserted, is returned.
		if (employData == null) {
			return -1;
		}
		return employDataDao.create(employData);
	}

	/**
	 * Builds an equality query on the mCardID column with the parsed card number and returns the
	 * first matching row, or null. Errors while adding the where clause or preparing are only
	 * logged, and if preparing fails the method returns null.
	 */
	private static EmployeeData getEmployee(
			RuntimeExceptionDao<EmployeeData, Integer> dao, String cardID) {
		EmployeeData result = null;
		QueryBuilder<EmployeeData, Integer> queryBuilder = dao.queryBuilder();
		PreparedQuery<EmployeeData> preparedQuery = null;
		try {
			queryBuilder.where().eq("mCardID", Long.parseLong(cardID));
		} catch (Exception e) {
			LogX.d(TAG, e.toString());
		}
		try {
			preparedQuery = queryBuilder.prepare();
		} catch (Exception e) {
			LogX.d(TAG, e.toString());
		}
		if (preparedQuery == null) {
			LogX.d(TAG, "========not query the room by RID");
		} else {
			result = dao.queryForFirst(preparedQuery);
			if (result == null) {
				LogX.d(TAG, "========Don't find the room in DB!!");
			} else {
				LogX.d(TAG, "========Find the room in DB!!");
			}
		}
		return result;
	}

	/**
	 * 根据员工编号获取员工记录
	 * 
	 * @param cardID
	 *            卡号，员工编号
	 * @return 类型为EmployeeData的员工记录
	 */
	public static EmployeeData getEmployee(String cardID) {
		RuntimeExceptionDao<EmployeeData, Integer> employDataDao = DataBaseHelper
				.getHelper(SnApp.getAppContext()).getRuntimeExceptionDao(
						EmployeeData.class);
		EmployeeData employData = getEmployee(employDataDao, cardID);
		return employData;
	}

	/**
	 * 获取所有员工记录
	 * 
	 * @return 员工记录的列表，类型为EmployeeData
	 */
	public static List<EmployeeData> getEmployees() {
		RuntimeExceptionDao<EmployeeData, Integer> employDataDao = DataBaseHelper
				.getHelper(SnApp.getAppContext()).getRuntimeExceptionDao(
						EmployeeData.class);
		return employDataDao.queryForAll();
	}

	/**
	 * 根据员工编号删除一条记录
	 * 
	 * @param cardID
	 *            卡号，员工编号
	 * @return 删除的记录数，未找到为 -1
	 */
	public static int removeEmployee(String cardID) {
		// Finds the row by card number, then deletes it by its row id. The result is -1 when
		// nothing matched, otherwise the count of rows deleted.
		int id = -1;
		EmployeeData employ = getEmployee(cardID);
		if (employ == null) {
			return id;
		} else {
			id = employ.getId();
		}
		RuntimeExceptionDao<EmployeeData, Integer> employDataDao = DataBaseHelper
				.getHelper(SnApp.getAppContext()).getRuntimeExceptionDao(
						EmployeeData.class);

		return employDataDao.deleteById(id);
	}

	/**
	 * 更新或者生成一条员工记录
	 * 
	 * @param employData
	 *            类型为EmployeeData的员工记录
	 * @return 更新或新建的记录数
	 */
	public static int updateOrCreateEmployee(EmployeeData employData) {
		RuntimeExceptionDao<EmployeeData, Integer> dao = DataBaseHelper
				.getHelper(SnApp.getAppContext()).getRuntimeExceptionDao(
						EmployeeData.class);
		// A match is rewritten in place and keeps its row id. Each copied value is decoded by the
		// source's getter and re-encoded by the target's setter.
		EmployeeData updateEmployee = getEmployee(dao, employData.getCardID());
		int result = -1;
		if (updateEmployee != null) {
			updateEmployee.setDepartment(employData.getDepartment());
			updateEmployee.setDuty(employData.getDuty());
			updateEmployee.setEmail(employData.getEmail());
			updateEmployee.setExtension(employData.getExtension());
			updateEmployee.setMobile1(employData.getMobile1());
			updateEmployee.setJid(employData.getJid());
			updateEmployee.setRealName(employData.getRealName());
			// Goes through setUserMobile's phone check, so a mobile the constructor accepted can
			// be blanked here.
			updateEmployee.setUserMobile(employData.getUserMobile());
			updateEmployee.setUserWorkPlace(employData.getUserWorkPlace());
			// Administrator flag, leader jid, card number and employee status are not copied, so
			// the stored row keeps its old values for these.
			updateEmployee.setLeaderCardId(employData.getLeaderCardId());
			updateEmployee.setLeaderName(employData.getLeaderName());

			// Refreshed here because none of the setters touches the timestamp.
			updateEmployee.mLastUpdateDate = System.currentTimeMillis();
			result = dao.update(updateEmployee);
		} else {
			// No match, so the given object is inserted as a new row.
			result = EmployeeData.createEmployeeData(employData);
		}

		return result;
	}
}
