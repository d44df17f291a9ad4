package com.mivaro.snmessenger.filemanager;

/**
 * 选项选中监听器.<br>
 */
public interface SNCloudFileListViewAdapter$OnItemCheckedListener {

    /**
     * 某选项选中时触发此回调.<br>
     *
     * @param position
     *            位置
     */
    public void onChecked(int position);

    /**
     * 某选项取消选中时触发此回调.<br>
     *
     * @param position
     *            位置
     */
    public void onUnchecked(int position);

}
