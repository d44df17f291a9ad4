package com.mivaro.snmessenger.contacts;

import com.mivaro.snmessenger.contactslettersearch.ContactsEntity;

import java.util.Comparator;

    // 联系人A-Z排序
    class ContactsListActivity$ComparatorUser implements Comparator<ContactsEntity> {

        public int compare(ContactsEntity o1, ContactsEntity o2) {
            String cha1 = o1.getLetter();
            String cha2 = o2.getLetter();
            // "#" becomes "_" so that it sorts after uppercase 'A' to 'Z' ('_' is 0x5F, 'Z' is
            // 0x5A).
            if (cha1.equals("#")) {
                cha1 = "_";
            }
            if (cha2.equals("#")) {
                cha2 = "_";
            }
            return cha1.compareTo(cha2);
        }

    }
