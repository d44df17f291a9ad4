/*
 * Employee record for the organization tree that implements DataStructure and adds status, jid,
 * position and photo name fields. format2Emp fills every field except photoName from a JSON object
 * through Utils.getString; the rest are plain getters and setters.
 */
package com.mivaro.snmessenger.organize;

import com.mivaro.snmessenger.organize.searcher.Utils;

import org.json.JSONObject;

/**
 * Emp is employee
 */
public class Emp implements DataStructure {

    /**
     * These instance fields hide the same-named constants declared in DataStructure, so the
     * getters return these values and not the interface's null constants.
     */
    private String id = null;
    private String name = null;
    private String parentId = null;
    private String chSpell = null;
    private String status = null;
    private String jid = null;
    private String position = null;
    private String photoName = null;

    /**
     * 
     * @param json json
     * @return Emp
     */
    public static Emp format2Emp(final JSONObject json) {
        // Reads empId, empName, parentId, chSpell, empStatus, empJid and position; photoName stays
        // null until setPhotoName is called.
        Emp emp = new Emp();
        emp.setId(Utils.getString(json, "empId"));
        emp.setName(Utils.getString(json, "empName"));
        emp.setParentId(Utils.getString(json, "parentId"));
        emp.setChSpell(Utils.getString(json, "chSpell"));
        emp.setStatus(Utils.getString(json, "empStatus"));
        emp.setJid(Utils.getString(json, "empJid"));
        emp.setPosition(Utils.getString(json, "position"));
        return emp;
    }

    public String getChSpell() {
        return chSpell;
    }

    /**
     * Always returns EMP as this type's tag.
     */
    public String getDataType() {
        return "EMP";
    }

    public String getId() {
        return id;
    }

    public String getJid() {
        return jid;
    }

    public String getName() {
        return name;
    }

    public String getParentId() {
        return parentId;
    }

    public String getPhotoName() {
        return photoName;
    }

    public String getPosition() {
        return position;
    }

    public String getStatus() {
        return status;
    }

    public void setChSpell(final String chSpell) {
        this.chSpell = chSpell;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public void setJid(final String jid) {
        this.jid = jid;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setParentId(final String parentId) {
        this.parentId = parentId;
    }

    public void setPhotoName(final String photoName) {
        this.photoName = photoName;
    }

    public void setPosition(final String position) {
        this.position = position;
    }

    public void setStatus(final String status) {
        this.status = status;
    }

}
