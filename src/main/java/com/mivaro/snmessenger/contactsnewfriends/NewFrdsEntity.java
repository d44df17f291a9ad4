/*
 * Data holder for one new-friends row: avatar drawable, name, greeting text, JID, a status code
 * and a bottom flag that NewFrdsAdapter reads for its view type. The no-argument constructor
 * leaves the objects null and the status 0.
 */
package com.mivaro.snmessenger.contactsnewfriends;

import com.mivaro.snmessenger.util.CacheableBitmapDrawable;

public class NewFrdsEntity {

    private CacheableBitmapDrawable headIcon;
    private String name;
    private String hello;
    private String jid;
    private int subStatus;
    /**
     * Defaults to true, so every row reports view type 0 until setBottom(false) is called.
     */
    private boolean unBottom=true;


    public NewFrdsEntity() {
    }

    public NewFrdsEntity(CacheableBitmapDrawable headIcon, String name, String hello, String jid,
                         int subStatus) {
        super();
        this.headIcon = headIcon;
        this.hello = hello;
        this.name = name;
        this.jid = jid;
        this.subStatus = subStatus;
    }

    public CacheableBitmapDrawable getHeadIcon() {
        return headIcon;
    }

    public String getHello() {
        return hello;
    }

    public String getJid() {
        return jid;
    }

    public String getName() {
        return name;
    }

    public int getSubStatus() {
        return subStatus;
    }

    /**
     * The argument is stored as unBottom unchanged, so setBottom(true) marks the row as not at the
     * bottom.
     */
    public void setBottom(boolean unBottom){
        this.unBottom=unBottom;
    }

    public boolean unBottom(){
        return this.unBottom;
    }

    public void setHeadIcon(CacheableBitmapDrawable headIcon) {
        this.headIcon = headIcon;
    }

    public void setHello(String hello) {
        this.hello = hello;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSubStatus(int subStatus) {
        this.subStatus = subStatus;
    }
}
