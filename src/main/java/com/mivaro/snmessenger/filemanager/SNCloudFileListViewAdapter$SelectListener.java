package com.mivaro.snmessenger.filemanager;

import android.widget.CompoundButton;

/**
 * 复选框选中监听器.
 */
class SNCloudFileListViewAdapter$SelectListener implements CompoundButton.OnCheckedChangeListener {

    final SNCloudFileListViewAdapter this$0;

    // 选项位置
    private final int position;

    /**
     * Position is fixed at bind; getView makes a new listener each bind, so recycled checkboxes
     * report the current row.
     */
    public SNCloudFileListViewAdapter$SelectListener(SNCloudFileListViewAdapter adapter, int position) {
        this$0 = adapter;
        this.position = position;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // With no listener set, changes are ignored.
        if (this$0.mItemCheckedListener != null) {
            if (isChecked) {
                this$0.mItemCheckedListener.onChecked(position);
            } else {
                this$0.mItemCheckedListener.onUnchecked(position);
            }
        }
    }

}
