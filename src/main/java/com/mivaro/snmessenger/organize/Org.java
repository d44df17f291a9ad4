/*
 * Holds one organization node read from a JSON object: its id, display name, parent id and
 * spelling field. Through the DataStructure type it tags itself "ORG", so it can be told apart
 * from other entries.
 */
package com.mivaro.snmessenger.organize;

import com.mivaro.snmessenger.organize.searcher.Utils;

import org.json.JSONObject;

/**
 * Org is organization
 */
public class Org implements DataStructure {

    /**
     * All fields stay null until set, either by format2Org or by the setters.
     */
    private String id = null;
    private String name = null;
    private String parentId = null;
    private String chSpell = null;

    /**
     * 
     * @param json json
     * @return Org
     */
    public static Org format2Org(final JSONObject json) {
        // JSON keys: orgId, orgName, parentId and chSpell.
        Org org = new Org();
        // Each value is read through Utils.getString, one key per field.
        org.setId(Utils.getString(json, "orgId"));
        org.setName(Utils.getString(json, "orgName"));
        org.setParentId(Utils.getString(json, "parentId"));
        org.setChSpell(Utils.getString(json, "chSpell"));
        return org;
    }

    public String getChSpell() {
        return chSpell;
    }

    public String getDataType() {
        // The fixed tag "ORG" tells organizations apart from employees.
        return "ORG";
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getParentId() {
        return parentId;
    }

    public void setChSpell(final String chSpell) {
        this.chSpell = chSpell;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setParentId(final String parentId) {
        this.parentId = parentId;
    }

}
