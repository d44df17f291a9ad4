/*
 * Orders contacts by group letter for the lettered list, putting "@" first, "#" last and every
 * other letter in String order.
 */
package com.mivaro.snmessenger.contactslettersearch;

import java.io.Serializable;
import java.util.Comparator;

public class PinyinComparator implements Serializable, Comparator<ContactsEntity> {
  
    private static final long serialVersionUID = 1L;
  
    @Override  
    public int compare(ContactsEntity o1, ContactsEntity o2) {  
        // 这里主要是用来对ListView里面的数据根据ABCDEFG...来排序  
        if (o1.getLetter().equals(o2.getLetter())) {  
            return 0;  
        } else if (o1.getLetter().equals("@") || o2.getLetter().equals("#")) {  
            return -1;  
        } else if (o1.getLetter().equals("#") || o2.getLetter().equals("@")) {  
            return 1;  
        } else {  
            return o1.getLetter().compareTo(o2.getLetter());  
        }  
    }  
  
}
