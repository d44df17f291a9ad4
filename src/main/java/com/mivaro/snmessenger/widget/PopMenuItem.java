/*
 * Holds a fixed pair of int ids for one popup menu entry, one for its icon and one for its text.
 */
package com.mivaro.snmessenger.widget;

// PopUp的一个Item
public class PopMenuItem {
    private final int mIconId;
    private final int mTextId;
    
    public PopMenuItem(int iconId, int textId) {
        mIconId = iconId;
        mTextId = textId;
    }
    
    public int getIconId() {
        return mIconId;
    }
    
    public int getTextId() {
        return mTextId;
    }
}
