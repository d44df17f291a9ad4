/*
 * Caches the name view of one organization row.
 */
package com.mivaro.snmessenger.organize;

import android.widget.TextView;

class OrgListViewHolder {

    /**
     * org struct name
     */
    public TextView childName;

}
