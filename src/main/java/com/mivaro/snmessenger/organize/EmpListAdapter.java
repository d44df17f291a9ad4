/*
 * Supplies rows for a list of employees, showing each name next to a contact icon. The icon is
 * green when the employee's status is "1" and gray otherwise. Rows are recycled through an
 * EmpListViewHolder stored as the view tag. updateList swaps the backing list and asks the list
 * view to redraw.
 */
package com.mivaro.snmessenger.organize;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.tools.IconText;

import java.lang.ref.WeakReference;
import java.util.List;

class EmpListAdapter extends BaseAdapter {

    /**
     * Held weakly so the adapter does not keep the Context alive; getView dereferences it when
     * inflating and when loading colours.
     */
    private final WeakReference<Context> mContext;
    private List<Emp> mEmps = null;

    /**
     * 
     * @param mEmps mEmps
     * @param context context
     */
    public EmpListAdapter(final List<Emp> mEmps, final Context context) {
        this.mEmps = mEmps;
        mContext = new WeakReference<Context>(context);
    }

    @Override
    public int getCount() {
        return mEmps.size();
    }

    /**
     * Returns the position itself, not the Emp, so callers look the Emp up in their own list.
     */
    @Override
    public Object getItem(int arg0) {
        return arg0;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int arg0, View convertView, ViewGroup arg2) {
        EmpListViewHolder mHolder;
        Emp emp = mEmps.get(arg0);
        // A new row inflates the layout and caches its two views in a holder, while a recycled row
        // reuses the holder from its tag; either way, every field is set again below.
        if (null == convertView) {
        	mHolder = new EmpListViewHolder(this);
            convertView = View.inflate(mContext.get(), R.layout.organize_list_item, null);
            mHolder.empName = (TextView) convertView.findViewById(R.id.org_structure_name);
            mHolder.empImage = (IconText) convertView.findViewById(R.id.org_image);
            convertView.setTag(mHolder);
        } else {
            mHolder = (EmpListViewHolder) convertView.getTag();
        }
        mHolder.empName.setText(emp.getName());
        mHolder.empName.setSelected(true);
        mHolder.empImage.setText("");
        if (TextUtils.equals(emp.getStatus(), "1")) {
            mHolder.empImage.setText(R.string.ttf_contacts);
            mHolder.empImage.setTextColor(mContext.get().getResources().getColor(R.color.theme_green));
        } else {
        	mHolder.empImage.setText(R.string.ttf_contacts);
            mHolder.empImage.setTextColor(mContext.get().getResources().getColor(R.color.mid_gray));
        }
        return convertView;
    }

    /**
     * 
     * @param mEmps mEmps
     */
    public synchronized void updateList(final List<Emp> mEmps) {
        this.mEmps = mEmps;
        notifyDataSetChanged();
    }
}
