/*
 * Plain holder for one contact search hit, with getters and setters over private fields and a
 * public EmployeeData.
 */
package com.mivaro.snmessenger.search;

import com.mivaro.snmessenger.obj.EmployeeData;

public class SearchFrdResult {
	/**
	 * Read and written through getCardID and setCardID, not under its own name.
	 */
	private String id = null;//卡号，用于显示
	private String name = null;
	private String dept = null;
	private String duty = null;
	private String mobile = null;
	private String extension = null;
	private String email = null;
	private String jid = null;
	private String localPhotoPath = null;//本地头像路径
	
	/**
	 * Stays -1 until setFriendStatus is called.
	 */
	private int friendStatus = -1;
	/**
	 * Each instance starts with its own EmployeeData; the field is public and can be replaced.
	 */
	public EmployeeData uinfo = new EmployeeData();
	
	public String getCardID() {
		return id;
	}
	/**
	 * The dept field is behind getDepartment and setDepartment.
	 */
	public String getDepartment() {
		return dept;
	}
	public String getDuty() {
		return duty;
	}
	public String getEmail() {
		return email;
	}
	public String getExtension() {
		return extension;
	}
	public int getFriendStatus() {
		return friendStatus;
	}
	public String getJid() {
		return jid;
	}
	public String getLocalPhotoPath() {
		return localPhotoPath;
	}
	public String getMobile() {
		// A null mobile reads as "", while the other String getters return null as it is.
		return (mobile == null) ? "" : mobile;
	}
	public String getName() {
		return name;
	}
	public void setCardID(String id) {
		this.id = id;
	}
	public void setDepartment(String department) {
		this.dept = department;
	}
	public void setDuty(String duty) {
		this.duty = duty;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public void setExtension(String extension) {
		this.extension = extension;
	}
	public void setFriendStatus(int friendStatus) {
		this.friendStatus = friendStatus;
	}
	public void setJid(String jid) {
		this.jid = jid;
	}
	public void setLocalPhotoPath(String localPhotoPath) {
		this.localPhotoPath = localPhotoPath;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public void setName(String name) {
		this.name = name;
	}
}
