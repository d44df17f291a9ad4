/*
 * Holds the users of a search result as Items, added one at a time and kept in that order with
 * duplicates. It writes no child XML of its own.
 */
package com.mivaro.imengine.packet;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

/**
 * 全局搜索用户的返回结果: the users found, one item each.
 */
public class UserSearchResult extends IQ {
    private final List<Item> list = new ArrayList<Item>();

    public void addItem(Item item) {
        list.add(item);
    }

    /**
     * Returns the live list rather than a copy, so a caller's changes show in this result.
     */
    public List<Item> getList() {
        return list;
    }

    @Override
    public String getChildElementXML() {
        return null;
    }

    /**
     * Fields can only be set; toString is the one reader, printing every field and showing an
     * unset one as null.
     */
    public static class Item {
        private String userName;
        private String name;
        private String email;
        private String jid;
        private String nickName;
        private String sign;
        private String sex;

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setJid(String jid) {
            this.jid = jid;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        @Override
        public String toString() {
            return "Item [jid=" + jid + ", userName=" + userName + ", name=" + name + ", nickName=" + nickName
                    + ", email=" + email + ", sign=" + sign + ", sex=" + sex + "]";
        }
    }
}
