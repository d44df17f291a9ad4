/*
 * Mutable holder for one contact's profile fields, filled through setters and read through
 * getters; no field is validated or given a default beyond Java's null and false.
 */
package com.mivaro.snmessenger.iq.contact;

public class ContactEntity {

	String jid;
	String nickName;
	String photoName;
	String sex;
	String sign;
	String version;
	boolean isEmployee;

	public String getJid() {
		return jid;
	}

	public String getNickName() {
		return nickName;
	}

	public String getPhotoName() {
		return photoName;
	}

	public String getSex() {
		return sex;
	}

	public String getSign() {
		return sign;
	}

	public String getVersion() {
		return version;
	}

	public boolean isEmployee() {
		return isEmployee;
	}

	/**
	 * Turns an integer flag into the boolean: only 0 gives false, so any other value, including a
	 * negative such as -1, marks the contact as an employee.
	 */
	public void setEmployeeStatus(int isEmployee) {
		if (isEmployee == 0) {
			this.isEmployee = false;
		} else {
			this.isEmployee = true;
		}
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setPhotoName(String photoName) {
		this.photoName = photoName;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setVersion(String version) {
		this.version = version;
	}

}
