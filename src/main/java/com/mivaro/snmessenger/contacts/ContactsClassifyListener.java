/*
 * Toggles a drop-down menu with two entries when the anchor view is clicked. Each entry passes 1
 * or 2 to the activity's titleToggleButton and closes the menu. The activity is held weakly, and
 * the popup reference is shared with the menu entries so either side can clear it.
 */
package com.mivaro.snmessenger.contacts;

import android.view.View;
import android.widget.PopupWindow;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.widget.VerticalPopupWindowBuilder;

import java.lang.ref.WeakReference;

/**
 * 实现联系中分类点击效果.
 * 
 */
public final class ContactsClassifyListener implements View.OnClickListener {

    /**
     * Null means no popup is open. MyOnClickListener resets it after a selection.
     */
    PopupWindow mPopupWindow;

    final WeakReference<ContactsListActivity> mActivity;

    ContactsClassifyListener(ContactsListActivity activity) {
        mActivity = new WeakReference<ContactsListActivity>(activity);
    }

    @Override
    public void onClick(View v) {
        // A popup that was closed by other means is dropped, so a fresh menu is built and shown.
        if (mPopupWindow != null && !mPopupWindow.isShowing()) {
            mPopupWindow = null;
        }
        if (mPopupWindow == null) {
            VerticalPopupWindowBuilder builder = new VerticalPopupWindowBuilder(v.getContext());
            builder.addMenu(R.string.ttf_contacts, R.string.all_contacts, new MyOnClickListener(this, 1))
                    .addMenu(R.string.ttf_group, R.string.grouping_contacts, new MyOnClickListener(this, 2));
            mPopupWindow = builder.create();
        }
        // This branch is true only when the popup was already open, so a second click closes it.
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        } else {
            // Shifts the menu left by a fifth of the anchor width and down 10px. For a 100px
            // anchor that is 20px left.
            mPopupWindow.showAsDropDown(v, -v.getWidth() / 5, 10);
        }
    }

    /**
     * 分类菜单项点击: 切换标题并关闭弹出框.
     */
    static class MyOnClickListener implements View.OnClickListener {

        final ContactsClassifyListener listener;

        /**
         * Either 1 (all contacts) or 2 (grouping), forwarded unchanged to titleToggleButton.
         */
        int toggle;

        MyOnClickListener(ContactsClassifyListener listener, int toggle) {
            this.listener = listener;
            this.toggle = toggle;
        }

        @Override
        public void onClick(View v) {
            // The activity may already be collected. In that case the popup is still dismissed.
            ContactsListActivity activity = listener.mActivity.get();
            if (activity != null) {
                activity.titleToggleButton(toggle);
            }
            if (listener.mPopupWindow != null) {
                listener.mPopupWindow.dismiss();
                listener.mPopupWindow = null;
            }
        }
    }

}
