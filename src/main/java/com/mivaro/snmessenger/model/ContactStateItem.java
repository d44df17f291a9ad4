package com.mivaro.snmessenger.model;

/**
 * @ClassName: ContactStateItem
 * @Description: 通讯录动态项
 * 
 */
public class ContactStateItem {
    /**
     * Plain holder for one contact-update entry. Every field stays 0 or null until its setter
     * runs, and no setter checks or converts its value.
     */
    private int uid;
    private String contactName;
    private String phoneNumber;
    private int status;
    private int contactStateId;
    private int companyNumber;
    private String jid;

    /**
     * The empty constructor sets nothing, so callers must fill each field through the setters.
     */
    public ContactStateItem() {
    }

    /**
     * companyNumber is stored and returned like the other fields but has no doc comment of its
     * own.
     */
    public int getCompanyNumber() {
        return companyNumber;
    }

    /**
     * @return the contactName
     */
    public String getContactName() {
        return contactName;
    }

    /**
     * @return the contactStateId
     */
    public int getContactStateId() {
        return contactStateId;
    }

    /**
     * @return the jid
     */
    public String getJid() {
        return jid;
    }

    /**
     * @return the phoneNumber
     */
    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * @return the status
     */
    public int getStatus() {
        return status;
    }

    /**
     * @return the uid
     */
    public int getUid() {
        return uid;
    }

    public void setCompanyNumber(int companyNumber) {
        this.companyNumber = companyNumber;
    }

    /**
     * @param contactName
     *            the contactName to set
     */
    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    /**
     * @param contactStateId
     *            the contactStateId to set
     */
    public void setContactStateId(int contactStateId) {
        this.contactStateId = contactStateId;
    }

    /**
     * @param jid
     *            the jid to set
     */
    public void setJid(String jid) {
        this.jid = jid;
    }

    /**
     * @param phoneNumber
     *            the phoneNumber to set
     */
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * @param status
     *            the status to set
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * @param uid
     *            the uid to set
     */
    public void setUid(int uid) {
        this.uid = uid;
    }

}
