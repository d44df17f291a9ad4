/*
 * Orders contacts by plain String comparison of their group letters, so "#" comes before "A".
 * Arguments that are not ContactsEntity fail the cast with ClassCastException.
 */
package com.mivaro.snmessenger.contactslettersearch;

import java.util.Comparator;

public class ContactsEntityComparetor implements Comparator<Object> {

    @Override
    public int compare(Object first, Object second) {
        ContactsEntity firstEntity = (ContactsEntity) (first);
        ContactsEntity secondEntity = (ContactsEntity) (second);

        return (firstEntity.getLetter()).compareTo(secondEntity.getLetter());
    }

}
