/*
 * Holds the names ticked in the mention picker's head entries. getSelectedList hands out the live
 * list itself, so changes made through it are seen by every later caller.
 */
package com.mivaro.snmessenger.contacts;

import java.util.ArrayList;

/**
 * The "@" entries above the contacts in the mention picker (layout head, list at_head) that are
 * not people; getSelectedList gives the names the user ticked.
 */
public class AtHeadListAdapter {

    private final ArrayList<String> mSelected = new ArrayList<String>();

    public ArrayList<String> getSelectedList() {
        return mSelected;
    }
}
