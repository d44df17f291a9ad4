package com.mivaro.snmessenger.filemanager;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mivaro.snmessenger.tools.IconText;

/**
 * 每项视图持有者.
 */
class SNCloudFileListViewAdapter$Viewholder {

    private final View base;

    IconText mIcon;

    TextView mName;

    TextView mSize;

    TextView mDate;

    CheckBox mSelectCheckBox;

    IconText mPointer;

    SNCloudFileListViewAdapter$Viewholder(View view) {
        mIcon = null;
        mName = null;
        mSize = null;
        mDate = null;
        mSelectCheckBox = null;
        base = view;
        // Registers itself as the view's tag, which getView reads back for recycled rows; the
        // adapter fills the fields after construction.
        base.setTag(this);
    }
}
