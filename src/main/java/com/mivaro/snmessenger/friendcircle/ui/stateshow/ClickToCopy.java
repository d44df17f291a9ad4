/*
 * Handles a long press on post text by building a popup menu anchored to the pressed view. The
 * menu has a single copy item, which puts the captured text on the clipboard and dismisses the
 * menu.
 */
package com.mivaro.snmessenger.friendcircle.ui.stateshow;

import android.app.Activity;
import android.view.View;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.widget.LongClickPopUpMenu;

/**
 * long click to copy.
 *
 */
class ClickToCopy implements View.OnLongClickListener {
    final DynamicStateListAdapter adapter;
    final String text;
    public ClickToCopy(DynamicStateListAdapter adapter, String text) {
        this.adapter = adapter;
        this.text = text;
    }
    @Override
    public boolean onLongClick(final View v) {
        LogX.d(DynamicStateListAdapter.TAG, "longclick!!!");
        Activity activity = adapter.mContext.get();
        // The menu is stored in the adapter's field, and the copy handler dismisses whatever that
        // field holds at click time.
        adapter.mCopyContentPopMenu = new LongClickPopUpMenu(activity, v);

        // Null or whitespace-only text gets no menu shown.
        if (text != null && text.trim().length() != 0) {
            adapter.mCopyContentPopMenu.addMenuItem(R.string.ttf_window_back, R.string.copy_text1,
                    new View.OnClickListener() {

                @SuppressWarnings("deprecation")
                @Override
                public void onClick(View ve) {
                    SnApp.copyToClipboard(text);
                    adapter.mCopyContentPopMenu.dismissMenu();
                }
            }).showPopMenu();
        }
        // Returns true in every case, so the long press is consumed and no ordinary click follows.
        return true;
    }
}
