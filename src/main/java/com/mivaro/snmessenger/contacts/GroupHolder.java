/*
 * Caches the views of one group header row: name, expand arrow, online count and a catalog title
 * that the adapter always hides.
 */
package com.mivaro.snmessenger.contacts;

import android.widget.TextView;

import com.mivaro.snmessenger.tools.IconText;

class GroupHolder {
    final ContactGroupExpandableAdapter adapter;

    GroupHolder(ContactGroupExpandableAdapter adapter) {
        this.adapter = adapter;
    }

    //组名
    TextView groupName;
    IconText arrow;
    //在线数量
    TextView onlineAll;
    //分类标题
    TextView title;
}
