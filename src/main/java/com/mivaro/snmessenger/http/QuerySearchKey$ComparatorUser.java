package com.mivaro.snmessenger.http;

import com.mivaro.snmessenger.contactslettersearch.ContactsEntity;

import java.util.Comparator;

/**
 * Orders contacts by their letter only. Equal letters compare as 0, and Collections.sort keeps
 * their incoming order.
 */
public class QuerySearchKey$ComparatorUser implements Comparator<ContactsEntity> {

    final QuerySearchKey searchKey;

    public QuerySearchKey$ComparatorUser(QuerySearchKey key) {
        searchKey = key;
    }

    // Contacts without a letter ("#") are compared as "_" so they sort after the uppercase letters
    public int compare(ContactsEntity left, ContactsEntity right) {
        String lLetter = left.getLetter();
        String rLetter = right.getLetter();
        if (lLetter.equals("#")) {
            lLetter = "_";
        }
        if (rLetter.equals("#")) {
            rLetter = "_";
        }
        // Plain String.compareTo orders by UTF-16 code. So "_" sorts after "A" to "Z" but before
        // lowercase letters.
        return lLetter.compareTo(rLetter);
    }

}
