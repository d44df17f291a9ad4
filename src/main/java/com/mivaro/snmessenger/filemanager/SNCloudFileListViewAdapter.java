/*
 * Binds a list of PanListFileInfo entries to file-list rows, reusing row views through a
 * Viewholder kept as the view tag. Each row shows the name, a type icon, a formatted size or a
 * folder label, and the update time. Non-folder rows show either a pointer icon or a checkbox,
 * depending on mDisplayMode. Tapping a pointer switches the whole adapter to checkbox mode and
 * redraws, and each row's SelectListener forwards checkbox changes to the OnItemCheckedListener
 * set by the caller.
 */
package com.mivaro.snmessenger.filemanager;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.iq.pan.PanListFileInfo;
import com.mivaro.snmessenger.tools.IconText;
import com.mivaro.snmessenger.util.FileIconUtil;
import com.mivaro.snmessenger.util.MemberUtil;

import java.util.List;

/**
 * 云盘列表适配器. <br>
 */
final class SNCloudFileListViewAdapter extends BaseAdapter {

    private final String tag = "SNCloudFileListViewAdapter";

    /**
     * Held by reference, not copied; after changing the list, callers must call
     * notifyDataSetChanged so getCount and getView see the new contents.
     */
    private final List<PanListFileInfo> mFileData;

    private final LayoutInflater mInflater;

    /**
     * Package-visible so SelectListener can read it; while it is null, checkbox changes are not
     * reported anywhere.
     */
    OnItemCheckedListener mItemCheckedListener = null;

    public static final int DISPLAY_POINTER_MODE = 1;

    public static final int DISPLAY_CHECKBOX_MODE = 2;

    private int mDisplayMode = DISPLAY_POINTER_MODE;

    public SNCloudFileListViewAdapter(SNCloudFileManagerActivity context, List<PanListFileInfo> fileData) {
        this.mFileData = fileData;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public final int getCount() {
        return mFileData.size();
    }

    @Override
    public final Object getItem(int position) {
        return mFileData.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Ids are row positions, so they do not stay with an item when the list changes.
        return position;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        final Viewholder viewHolder;
        // A recycled row already carries its Viewholder as its tag, so the view lookups below run
        // only when a row is first inflated.
        if (convertView != null) {
            viewHolder = (Viewholder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.fileitem, parent, false);
            viewHolder = new Viewholder(convertView);
            viewHolder.mName = (TextView) convertView.findViewById(R.id.filename);
            viewHolder.mIcon = (IconText) convertView.findViewById(R.id.fileicon);
            viewHolder.mSize = (TextView) convertView.findViewById(R.id.filesize);
            viewHolder.mDate = (TextView) convertView.findViewById(R.id.filedate);
            viewHolder.mSelectCheckBox = (CheckBox) convertView.findViewById(R.id.file_select_checkbox);
            viewHolder.mPointer = (IconText) convertView.findViewById(R.id.file_select_pointer);
            convertView.setTag(viewHolder);
        }

        final PanListFileInfo info = mFileData.get(position);
        String fileName = info.getName();
        viewHolder.mName.setText(fileName);
        // 设置文件类型图标
        FileIconUtil.setFileTypeIcon(fileName, viewHolder.mIcon, info.isFolder());

        if (info.isFolder()) {
            viewHolder.mSize.setText(R.string.folder);
        } else {
            // 解析文件大小并格式化，解析失败时显示未知大小
            String sSize;
            try {
                // For example, a size string of 2048 is parsed and formatted by MemberUtil; null
                // or non-numeric text such as abc throws NumberFormatException and shows the
                // unknown-size string instead.
                sSize = MemberUtil.formetFileSize(Long.parseLong(info.getSize()));
            } catch (NumberFormatException ve) {
                sSize = SnApp.getAppContext().getResources().getString(R.string.unkoow_size);
            }
            viewHolder.mSize.setText(sSize);
        }

        viewHolder.mDate.setText(info.getUpdateTime());

        // Folders hide both controls with INVISIBLE, which keeps their layout space, unlike the
        // GONE used below; if mDisplayMode matches neither constant, a recycled row keeps its
        // previous visibility.
        if (info.isFolder()) {
            viewHolder.mSelectCheckBox.setVisibility(View.INVISIBLE);
            viewHolder.mPointer.setVisibility(View.INVISIBLE);
        } else {
            if (mDisplayMode == DISPLAY_CHECKBOX_MODE) {
                // 需要显示复选框
                viewHolder.mSelectCheckBox.setVisibility(View.VISIBLE);
                viewHolder.mPointer.setVisibility(View.GONE);

            } else if (mDisplayMode == DISPLAY_POINTER_MODE) {
                // 没有复选框，显示指引符号
                viewHolder.mSelectCheckBox.setVisibility(View.GONE);
                viewHolder.mPointer.setVisibility(View.VISIBLE);
            }
        }

        viewHolder.mPointer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 点击指示按钮切换到复选框显示模式
                setDisplayMode(SNCloudFileListViewAdapter.DISPLAY_CHECKBOX_MODE);
                // The checkbox already has this row's SelectListener from the bind, so checking it
                // reports the row as checked; notifyDataSetChanged then rebinds every row, so all
                // non-folder rows switch to checkboxes.
                viewHolder.mSelectCheckBox.setChecked(true);

                notifyDataSetChanged();
            }
        });

        // Replaced on each bind so that a recycled checkbox reports this row's position rather
        // than the position it was first built for.
        viewHolder.mSelectCheckBox.setOnCheckedChangeListener(new SelectListener(this, position));

        // The listener is attached first, so restoring the state here also calls onChecked or
        // onUnchecked whenever it differs from the recycled checkbox's previous state.
        if (info.isSelected()) {
            viewHolder.mSelectCheckBox.setChecked(true);
        } else {
            viewHolder.mSelectCheckBox.setChecked(false);
        }

        return convertView;
    }

    /**
     * 切换当前文件列表视图模式.<br>
     *
     * @param displayMode
     *            模式
     */
    public final void setDisplayMode(int displayMode) {
        // Rows already on screen change only when getView runs again, so callers must follow this
        // with notifyDataSetChanged.
        this.mDisplayMode = displayMode;
    }

    /**
     * 设置选项改变监听器.<br>
     *
     * @param onItemCheckListener
     *            监听器
     */
    public final void setOnItemCheckListener(OnItemCheckedListener onItemCheckListener) {
        this.mItemCheckedListener = onItemCheckListener;
    }

    /**
     * 选项选中监听器.<br>
     */
    public interface OnItemCheckedListener {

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

    /**
     * 复选框选中监听器.
     */
    static class SelectListener implements CompoundButton.OnCheckedChangeListener {

        final SNCloudFileListViewAdapter adapter;

        // 选项位置
        private final int position;

        public SelectListener(SNCloudFileListViewAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // CompoundButton calls this only when the checked state actually changes, so setting
            // the same state again sends no callback.
            if (adapter.mItemCheckedListener != null) {
                if (isChecked) {
                    adapter.mItemCheckedListener.onChecked(position);
                } else {
                    adapter.mItemCheckedListener.onUnchecked(position);
                }
            }
        }

    }

    /**
     * 每项视图持有者.
     */
    static class Viewholder {

        private final View base;

        IconText mIcon;

        TextView mName;

        TextView mSize;

        TextView mDate;

        CheckBox mSelectCheckBox;

        IconText mPointer;

        /**
         * Stores itself as the view's tag, which getView reads back when the row is recycled;
         * getView fills in the view fields after construction.
         */
        Viewholder(View view) {
            mIcon = null;
            mName = null;
            mSize = null;
            mDate = null;
            mSelectCheckBox = null;
            base = view;
            base.setTag(this);
        }
    }
}
