/*
 * Binds a list of LocalFileInfo entries to rows inflated from the fileitem layout, keeping each
 * row's child views in a Viewholder stored as the view tag. File rows show either a pointer icon
 * (mode 1) or a check box (mode 2), and directory rows show neither. Tapping a pointer switches
 * the whole list to mode 2 and checks that row. Every check change goes through a SelectListener
 * to the registered OnItemCheckedListener with the row position. A fair semaphore, a concurrent
 * list and a synchronized flag hold update state, which clearUpdateData and stopUpdate reset.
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
import com.mivaro.snmessenger.tools.IconText;
import com.mivaro.snmessenger.util.FileIconUtil;
import com.mivaro.snmessenger.util.LogX;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;

public class FileListViewAdapter extends BaseAdapter {

    /**
     * Held by reference, so the caller's later edits to this list show up once
     * notifyDataSetChanged is called.
     */
    private final List<LocalFileInfo> m_FileData;
    private final LayoutInflater m_Inflater;
    /**
     * Read by SelectListener when a box changes; while it is null, check changes are dropped.
     */
    OnItemCheckedListener mItemCheckedListener = null;

    // 1 = normal mode (pointer shown), 2 = selection mode (check box shown)
    private int mDisplayMode = 1;

    public FileListViewAdapter(FileManagerActivity activity, List<LocalFileInfo> data) {
        m_FileData = data;
        m_Inflater = LayoutInflater.from(activity);
    }

    public final void clearUpdateData() {
        // tryAcquire never blocks, so the loop takes permits until none remain: with 3 permits it
        // succeeds three times and stops on the fourth try.
        while (mUpdateSem.tryAcquire()) {// Remove all permits
        }
        mUpdateInfos.clear();
    }

    @Override
    public int getCount() {
        return m_FileData.size();
    }

    @Override
    public Object getItem(int position) {
        return m_FileData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Viewholder tag;
        final int itemPosition = position;

        // A recycled row already carries the Viewholder set in the else branch, so each inflated
        // row looks up its views only once.
        if (convertView != null) {
            tag = (Viewholder) convertView.getTag();
        } else {
            convertView = m_Inflater.inflate(R.layout.fileitem, parent, false);
            tag = new Viewholder();
            tag.mName = (TextView) convertView.findViewById(R.id.filename);
            tag.mIcon = (IconText) convertView.findViewById(R.id.fileicon);
            tag.mSize = (TextView) convertView.findViewById(R.id.filesize);
            tag.mDate = (TextView) convertView.findViewById(R.id.filedate);
            tag.mSelectCheckBox = (CheckBox) convertView.findViewById(R.id.file_select_checkbox);
            tag.mPointer = (IconText) convertView.findViewById(R.id.file_select_pointer);
            
            convertView.setTag(tag);
        }

        final LocalFileInfo info = m_FileData.get(itemPosition);
        info.setView(convertView);
        tag.mName.setText(info.name);

        // Directories show the folder string in place of a size.
        if (info.directory) {
            tag.mSize.setText(R.string.folder);
        } else {
            tag.mSize.setText(info.size);
        }
        tag.mDate.setText(info.date(info.path));
        
        if (info.directory) {  //if a file is a directory, then hide check box and pointer
            tag.mSelectCheckBox.setVisibility(View.INVISIBLE);
            tag.mPointer.setVisibility(View.INVISIBLE);
        } else {
            
            // A mode other than 1 or 2 leaves both views as the recycled row last had them.
            if(mDisplayMode == 2) {
                tag.mSelectCheckBox.setVisibility(View.VISIBLE);
                tag.mPointer.setVisibility(View.GONE);
            } else if (mDisplayMode == 1) {
                tag.mSelectCheckBox.setVisibility(View.GONE);
                tag.mPointer.setVisibility(View.VISIBLE);
            }
            
            tag.mPointer.setOnClickListener(new View.OnClickListener() {

                // Checking the box fires this row's SelectListener, and the rebind that follows
                // shows check boxes on all file rows.
                @Override
                public void onClick(View view) {
                    setDisplayMode(2);
                    tag.mSelectCheckBox.setChecked(true);
                    notifyDataSetChanged();
                    LogX.d("FileManagerActivity", "pointer click");
                }
            });

            // Attached before the check state is restored, so a recycled box reports this
            // position. setChecked then notifies the listener whenever info.selected differs from
            // the box's previous state.
            tag.mSelectCheckBox.setOnCheckedChangeListener(new SelectListener(this, itemPosition));
            
            if(info.selected) {
                tag.mSelectCheckBox.setChecked(true);
            } else {
                tag.mSelectCheckBox.setChecked(false);
            }
        }
        FileIconUtil.setFileTypeIcon(info.name, tag.mIcon, info.directory);

        return convertView;
    }

    /**
     * Takes effect on the next getView, so callers follow it with notifyDataSetChanged.
     */
    public void setDisplayMode(int displayMode) {
        mDisplayMode = displayMode;
    }

    public void setOnItemCheckListener(OnItemCheckedListener itemCheckedListener) {
        this.mItemCheckedListener = itemCheckedListener;
    }

    private final CopyOnWriteArrayList<LocalFileInfo> mUpdateInfos = new CopyOnWriteArrayList<LocalFileInfo>();
    /**
     * Starts with zero permits; being fair, it lets waiting threads acquire in arrival order.
     */
    private final Semaphore mUpdateSem = new Semaphore(0, true);
    private boolean mIsUpdating = false;

    /**
     * Synchronized with setUpdating so a flag written on one thread is seen on another.
     */
    public synchronized boolean updating() {
        return mIsUpdating;
    }

    public synchronized void setUpdating(boolean isUpdating) {
        this.mIsUpdating = isUpdating;
    }

    public void stopUpdate() {
        while (mUpdateSem.tryAcquire()) {// Remove all permits
        }
        mUpdateInfos.clear();
    }

    public interface AddOneIconListener {
        public void addOneIcon(int id);
    }

    public interface OnItemCheckedListener {
        public void onChecked(int pos);

        public void onUnchecked(int pos);
    }

    /**
     * Static, so it holds the adapter and the row position it was created for as explicit fields.
     */
    static class SelectListener implements CompoundButton.OnCheckedChangeListener {

        private final int position;
        final  FileListViewAdapter adapter;

        public SelectListener(FileListViewAdapter fileListViewAdapter, int position) {
            this.adapter = fileListViewAdapter;
            this.position = position;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundbutton, boolean isChecked) {
            if(adapter.mItemCheckedListener != null) {
                if (isChecked) {
                    adapter.mItemCheckedListener.onChecked(position);
                }else {
                    adapter.mItemCheckedListener.onUnchecked(position);
                }
            }
        }
    }

    static class Viewholder {
        IconText mIcon = null;
        TextView mName = null;
        TextView mSize = null;
        TextView mDate = null;
        CheckBox mSelectCheckBox = null;
        IconText mPointer = null;
    }

}
