/*
 * Caches one employee row's name and icon views and the adapter that created it.
 */
package com.mivaro.snmessenger.organize;

import android.widget.TextView;

import com.mivaro.snmessenger.tools.IconText;

class EmpListViewHolder {
    final EmpListAdapter adapter;

    EmpListViewHolder(final EmpListAdapter adapter) {
        this.adapter = adapter;
    }

    TextView empName;

    IconText empImage;
}
