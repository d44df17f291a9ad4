/*
 * Supplies rows for a list of Org entries, showing only each one's name in the shared
 * organize_list_item layout. Recycled rows reuse the OrgListViewHolder stored in their tag.
 * updateList replaces the list and triggers a redraw.
 */
package com.mivaro.snmessenger.organize;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;

import java.lang.ref.WeakReference;
import java.util.List;

class OrgListAdapter extends BaseAdapter {

    private final WeakReference<Context> mContext;
    private List<Org> mOrgs = null;

    /**
     * The Activity is kept only through a weak reference.
     */
    public OrgListAdapter(final List<Org> mOrgs, final Activity context) {
		this.mOrgs = mOrgs;
        mContext = new WeakReference<Context>(context);
    }

    @Override
    public int getCount() {
        return mOrgs.size();
    }

    /**
     * Returns the position, not the Org.
     */
    @Override
    public Object getItem(final int arg0) {
        return arg0;
    }

    @Override
    public long getItemId(final int arg0) {
        return arg0;
    }

    @Override
    public View getView(final int arg0, final View convertView, final ViewGroup arg2) {
        OrgListViewHolder mHolder;
        Org emp = mOrgs.get(arg0);
        View view;
        // Only the name view is looked up; the icon view in this layout keeps whatever the layout
        // defines.
        if (null == convertView) {
            mHolder = new OrgListViewHolder();
            view = View.inflate(mContext.get(), R.layout.organize_list_item, null);
            mHolder.childName = (TextView) view.findViewById(R.id.org_structure_name);
            view.setTag(mHolder);
        } else {
            view = convertView;
            mHolder = (OrgListViewHolder) view.getTag();
        }
        mHolder.childName.setText(emp.getName());
        mHolder.childName.setSelected(true);
        return view;
    }

    /**
     * 
     * @param mOrgs
     *            orgs
     */
    public synchronized void updateList(final List<Org> mOrgs) {
        this.mOrgs = mOrgs;
        notifyDataSetChanged();
    }
}
