/*
 * Holds one friend's profile as a mutable bean filled through setters, plus static helpers that
 * normalise a text block of phone numbers. getMobiles(String) splits the text, strips hyphens and
 * drops empty and repeated entries; getMobile(String) joins that list back with CRLF; the instance
 * getMobiles() parses the stored mobile field and appends the user's own bound mobile. setRemark
 * reads accountName, so accountName should be set first or the remark may be kept or dropped
 * differently. The three public runtime fields are read and written directly, with no accessors.
 */
package com.mivaro.snmessenger.model;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * @ClassName: FriendItem
 * @Description: 单个好友数据模型
 * 
 */
public class FriendItem {

	// 是否使用系统头像
	public boolean runtimeUseSystemPhoto = false;

	// 新的头像地址
	public String runtimeNewRemoteUserPhotoUrl = null;

	// 是否需要更新头像
	public boolean runtimeNeedUpdateUserPhoto = false;

	// 好友JID
	private String friendJID;

	// 好友在通讯录里的uid,此数据为服务器端数据
	private int fid;

	// 好友uid
	private int uid = -1;

	// 帐号名（来自服务器的显示名称昵称）
	private String accountName;

	// 显示名 编辑好友备注更改后此名称也应变换
	private String fDisplayName;

	// 显示名的首字母key（A B C 还是#）
	private String fDisplayNameKey;

	// 备注(来自好友备注--mobile帐号备注)
	private String remark;
	// 只取首字母--用作key
	private String remarkKey;

	// 是否为员工
	private boolean isEmployee = true;

	// 联系人的显示名称id对应的sort_key。如果有remark ，那么用remark否则用displayName
	private String friendSortkey;

	// 性别
	private int sex = 0;

	// 帐号状态
	private int status = -1;

	// 帐号子状态
	private int subStatus = -1;

	// 签名
	private String signature;

	// 地区
	private String area;

	// 版本号
	private long version = 0;

	// 移动电话号码
	private String mMobile;
	// 用户自身的手机号
	private String mUserMobile;
	// 邮箱
	private String mEmail;
	// 工作地
	private String mWorkPlace;
	// 分机
	private String mExtension;
	// 部门
	private String mDepartment;
	// 职位
	private String mDuty;
	// 上级jid
	private String mLeaderJid;

	private String cardID;
	// 是否管理员 0 否1 是
	private int admin;
	private String leaderId;
	// 归属类别
	private String category;
	private String leaderName;
	private String remotePhotoPath; // 网络头像路径
	private String localPhotoPath;// 本地头像路径
	private int companyNumber;

	// 需要验证原因,发起验证时附加原因
	private String reason;

	/**
	 * 
	 * @Title: getMobiles
	 * @Description: 获取多个手机号码
	 * @param strMobile
	 *            所有phone号码 用任意空字符（空格、制表符...）分隔的字符串
	 * @return 由所有手机号码构成的列表
	 */
	public static List<String> getMobiles(String strMobile) {
		// A new list is built on every call, and the instance getMobiles() adds to the list it
		// gets back.
		List<String> listMobiles = new Vector<String>();

		// Null or empty input gives an empty list, never null.
		if (TextUtils.isEmpty(strMobile)) {
			return listMobiles;
		}

		// The pattern matches one space, tab, CR or LF, so runs of separators leave empty pieces;
		// for "138-0000 1111\t\t138-0000" the pieces are "138-0000", "1111", "" and "138-0000".
		String[] nums = strMobile.split(" |\t|\r|\n");
		for (int i = 0; i < nums.length; ++i) {
			// 去掉"-"和空白字符
			String mobile = nums[i].replace("-", "").trim();
			// Continuing the example, hyphens go to give "1380000" and "1111"; the empty piece and
			// the repeated "1380000" are skipped, and first-seen order is kept.
			if (!TextUtils.isEmpty(mobile) && !listMobiles.contains(mobile)) {
				listMobiles.add(mobile);
			}
		}

		return listMobiles;
	}

	/**
	 * 
	 * @Title: getMobile
	 * @Description: 获取合并后的手机号
	 * @param strMobile
	 *            所有phone号码 用任意空字符（空格、制表符...）分隔的字符串
	 * @return 所有手机号码以换行符分隔的字符串
	 */
	public static String getMobile(String strMobile) {
		// Empty input gives "", one number comes back as it is, and "138-0000 1111" becomes
		// "1380000\r\n1111"; CR and LF are separators, so the result parses back to the same list.
		List<String> listMobile = getMobiles(strMobile);
		String strMobile1 = "";
		if (listMobile.isEmpty()) {
			strMobile1 = "";
		} else if (listMobile.size() == 1) {
			strMobile1 = listMobile.get(0);
		} else {
			StringBuilder strMobiles = new StringBuilder();
			Iterator<String> it = listMobile.iterator();
			while (it.hasNext()) {
				String phone = it.next();
				// The separator goes only between entries, so the result never ends in CRLF.
				if (strMobiles.length() > 0) {
					strMobiles.append("\r\n");
				}
				strMobiles.append(phone);
			}
			strMobile1 = strMobiles.toString();
		}

		return strMobile1;
	}

	public String getAccountName() {
		return accountName;
	}

	// 管理员标记
	public int getAdmin() {
		return admin;
	}

	public String getArea() {
		return area;
	}

	public String getCardID() {
		return cardID;
	}

	public String getCategory() {
		return category;
	}

	public int getCompanyNumber() {
		return companyNumber;
	}

	public String getDepartment() {
		return this.mDepartment;
	}

	public String getDuty() {
		return this.mDuty;
	}

	public String getEmail() {
		return mEmail;
	}

	public String getExtension() {
		return mExtension;
	}

	public int getFid() {
		return fid;
	}

	public String getFriendJID() {
		return friendJID;
	}

	public String getFriendSortkey() {
		return friendSortkey;
	}

	public String getLeaderId() {
		return leaderId;
	}

	public String getLeaderJid() {
		return mLeaderJid;
	}

	public String getLeaderName() {
		return leaderName;
	}

	public String getLocalPhotoPath() {
		return localPhotoPath;
	}

	public String getMobile() {
		return mMobile;
	}

	/**
	 * 
	 * @Title: getMobiles
	 * @Description: 获取多个手机号码
	 * @return 由所有手机号码构成的列表
	 */
	public List<String> getMobiles() {
		// The bound mobile is appended last only when it is non-empty and not already in the list;
		// it is compared as stored, without the hyphen stripping applied to the parsed numbers.
		List<String> listMobiles = getMobiles(getMobile());
		String strSelfBindingMobile = getUserMobile();
		if (!TextUtils.isEmpty(strSelfBindingMobile)
				&& !listMobiles.contains(strSelfBindingMobile)) {
			listMobiles.add(strSelfBindingMobile);
		}

		return listMobiles;
	}

	public String getReason() {
		return reason;
	}

	public String getRemark() {
		return remark;
	}

	public String getRemarkKey() {
		return remarkKey;
	}

	public String getRemotePhotoPath() {
		return remotePhotoPath;
	}

	public int getSex() {
		return sex;
	}

	public String getSignature() {
		return signature;
	}

	/**
	 * status and subStatus start at -1 until a setter runs, as uid does.
	 */
	public int getStatus() {
		return status;
	}

	public int getSubStatus() {
		return subStatus;
	}

	public int getUid() {
		return uid;
	}

	public String getUserMobile() {
		return mUserMobile;
	}

	public long getVersion() {
		return version;
	}

	public String getWorkPlace() {
		return this.mWorkPlace;
	}

	public String getfDisplayName() {
		return fDisplayName;
	}

	public String getfDisplayNameKey() {
		return fDisplayNameKey;
	}

	/**
	 * Defaults to true; the setter for this flag is setEmployeeStatus.
	 */
	public boolean isEmployee() {
		return isEmployee;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	// 设置管理员标识

	public void setAdmin(int admin) {
		this.admin = admin;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public void setCardID(String cardID) {
		this.cardID = cardID;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setCompanyNumber(int companyNumber) {
		this.companyNumber = companyNumber;
	}

	public void setDepartment(String department) {
		this.mDepartment = department;
	}

	public void setDuty(String duty) {
		this.mDuty = duty;
	}

	public void setEmail(String email) {
		this.mEmail = email;
	}

	public void setEmployeeStatus(boolean isEmployee) {
		this.isEmployee = isEmployee;
	}

	public void setExtension(String extension) {
		this.mExtension = extension;
	}

	public void setFid(int fid) {
		this.fid = fid;
	}

	public void setFriendJID(String friendJID) {
		this.friendJID = friendJID;
	}

	public void setFriendSortkey(String firstCharacterRemark) {
		this.friendSortkey = firstCharacterRemark;
	}

	public void setLeaderId(String leaderId) {
		this.leaderId = leaderId;
	}

	public void setLeaderJid(String leaderJid) {
		this.mLeaderJid = leaderJid;
	}

	public void setLeaderName(String leaderName) {
		this.leaderName = leaderName;
	}

	public void setLocalPhotoPath(String localPhotoPath) {
		this.localPhotoPath = localPhotoPath;
	}

	public void setMobile(String mobile) {
		this.mMobile = mobile;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public void setRemark(String remark) {
		// The remark is dropped (set to null) when accountName is still null and the remark
		// contains "@", or when it equals accountName; TextUtils.equals also treats two nulls as
		// equal. With accountName "abc", setRemark("abc") stores null.
		if (this.accountName == null && remark != null && remark.contains("@")) {
			// accountName默认情况下认为都不为null 如果不对的话先设置为null
			this.remark = null;
		} else if (TextUtils.equals(remark, this.accountName)) {
			// 如果accountName和getRemark 是一样的话 先设置为null
			this.remark = null;
		} else {
			// Also reached when accountName is null and the remark has no "@", so "xyz" is stored
			// before any account name is set.
			this.remark = remark;
		}
	}

	public void setRemarkKey(String firstCharacterRemark) {
		this.remarkKey = firstCharacterRemark;
	}

	public void setRemotePhotoPath(String remotePhotoPath) {
		this.remotePhotoPath = remotePhotoPath;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setSubStatus(int subStatus) {
		this.subStatus = subStatus;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public void setUserMobile(String mobile2) {
		this.mUserMobile = mobile2;
	}

	/**
	 * Unlike the other setters, this returns the same item so calls can be chained.
	 */
	public FriendItem setVersion(long version) {
		this.version = version;

		return this;
	}

	public void setWorkPlace(String workPlace) {
		this.mWorkPlace = workPlace;
	}

	/**
	 * @Fields fDisplayName 可以表示为 好友登陆名 编辑好友备注更改后此名称也应变换
	 */
	public void setfDisplayName(String fDisplayName) {
		this.fDisplayName = fDisplayName;
	}

	public void setfDisplayNameKey(String fDisplayNameKey) {
		this.fDisplayNameKey = fDisplayNameKey;
	}

}
