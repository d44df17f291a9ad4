/*
 * Caches the views of one contact row, so a recycled row found through its view tag can be rebound
 * without looking up its children again.
 */
package com.mivaro.snmessenger.contacts;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mivaro.snmessenger.CircleView;
import com.mivaro.snmessenger.tools.IconText;

class ChildrenViewHolder {
    final ContactGroupExpandableAdapter adapter;
    CircleView headerIcon;

    ChildrenViewHolder(ContactGroupExpandableAdapter adapter) {
        this.adapter = adapter;
    }

    public CheckBox checkbox;
    /**
     * 昵称(显示名称)
     */
    TextView tvName;

    /**
     * 好友状态
     */
    IconText tvFriendStatus;
    /**
     * 首字母,分类标签
     */
    TextView tvLetter;
    /**
     * 签名
     */
    TextView tvSignature;

    /**
     * Row area that receives the click and long-click listeners.
     */
    View mItemLayout;
}
