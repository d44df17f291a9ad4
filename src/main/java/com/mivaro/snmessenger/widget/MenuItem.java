/*
 * Holds one popup menu entry: an icon resource id, a text resource id and the click listener to
 * attach. All three are fixed at construction and read back by the popup builder.
 */
package com.mivaro.snmessenger.widget;

import android.view.View;

class MenuItem {

    private final int iconId;
    private final int textId;
    private final View.OnClickListener listener;

    MenuItem(int iconId, int textId, View.OnClickListener listener) {
        this.iconId = iconId;
        this.textId = textId;
        this.listener = listener;
    }

    public int getIconId() {
        return iconId;
    }

    public View.OnClickListener getListener() {
        return listener;
    }

    public int getTextId() {
        return textId;
    }

}
