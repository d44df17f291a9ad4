/*
 * Holds one friend record as mutable fields with plain getters and setters: an id, a name, a card
 * id, a gender, a sign, a location, a local path and a status number.
 */
package com.mivaro.snmessenger.friends;

public class FrdsResult {
    private String jid = null;
    private String name = null;
    private String cardId = null;
    private String gender = null;
    private String sign = null;
    private String location = null;
    private String localpath = null;
    /**
     * -1 means the status was never set; the no-argument constructor leaves it so, with every
     * string field null.
     */
    private int friendstatus = -1;

    public FrdsResult() {
        super();
    }

    /**
     * Takes every field in declaration order with no checks, so null strings and any status number
     * are stored as given.
     */
    public FrdsResult(String jid, String name, String cardId, String gender,
            String sign, String location, String localpath, int friendstatus) {
        super();
        this.jid = jid;
        this.name = name;
        this.cardId = cardId;
        this.gender = gender;
        this.sign = sign;
        this.location = location;
        this.localpath = localpath;
        this.friendstatus = friendstatus;
    }

    public String getCardId() {
        return cardId;
    }

    public int getFriendstatus() {
        return friendstatus;
    }

    public String getGender() {
        return gender;
    }

    public String getJid() {
        return jid;
    }

    public String getLocalpath() {
        return localpath;
    }

    public String getLocation() {
        return location;
    }

    public String getName() {
        return name;
    }

    public String getSign() {
        return sign;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public void setFriendstatus(int friendstatus) {
        this.friendstatus = friendstatus;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public void setLocalpath(String localpath) {
        this.localpath = localpath;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
