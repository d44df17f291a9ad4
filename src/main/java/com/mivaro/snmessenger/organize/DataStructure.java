package com.mivaro.snmessenger.organize;

/**
 * Common shape for employee and organization entries. The fields declared here are implicit public
 * static final constants fixed at null, so implementations keep their own instance fields.
 */
public interface DataStructure {
    String id = null;
    String name = null;
    String parentId = null;
    String chSpell = null;

    /**
     * Provide emp`s or org`s id
     * 
     * @return
     */
    String getId();

    /**
     * Provide emp`s or org`s name
     * 
     * @return
     */
    String getName();

    /**
     * Providing the parentId for emp or org
     * 
     * @return
     */
    String getParentId();

    /**
     * Get the name of`s chspell
     * 
     * @return
     */
    String getChSpell();

    /**
     * Find this data type
     * 
     * @return
     */
    String getDataType();

    /**
     * 
     * Set data`s id
     * 
     * @param id
     *            数据id
     */
    void setId(String id);

    /**
     * 
     * Set data`s name
     * 
     * @param name
     *            数据名字
     */
    void setName(String name);

    /**
     * 
     * Set data`s parentId
     * 
     * @param parentId
     *            父亲id
     */
    void setParentId(String parentId);

    /**
     * 
     * set tha data`s chspell
     * 
     * @param chSpell
     *            chSpell
     */
    void setChSpell(String chSpell);
}
