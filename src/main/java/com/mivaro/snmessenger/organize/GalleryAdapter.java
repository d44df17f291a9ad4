/*
 * Adapter for a strip of organization names, one for each Org in its list. getView inflates
 * organize_text_half when more than one Org is present and organize_text otherwise. It then fills
 * in the name through a GalleryViewHolder kept in the view tag.
 */
package com.mivaro.snmessenger.organize;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 
 * 滚动条适配器
 * 
 */
public class GalleryAdapter extends BaseAdapter {
    private List<Org> list = null;
    private final WeakReference<Context> mContext;

    /**
     * 
     * @param list
     *            list
     * @param context
     *            context
     */
    public GalleryAdapter(final List<Org> list, final Context context) {
        this.list = list;
        mContext = new WeakReference<Context>(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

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
        GalleryViewHolder mHolder;
        String str = list.get(arg0).getName();
        Context c = mContext.get();
        // If the weakly held Context has been collected, the application context from SnApp is
        // used instead so that inflation can still proceed.
        if (c == null) {
            c = SnApp.getAppContext();
        }
        View view;
        if (null == convertView) {
            mHolder = new GalleryViewHolder(this);
            // The layout is chosen only when a row is first inflated, so a recycled row keeps the
            // layout it was created with even if the list size has changed since.
            if (list.size() > 1) {
                view = View.inflate(c, R.layout.organize_text_half, null);
            } else {
                view = View.inflate(c, R.layout.organize_text, null);
            }
            mHolder.orgName = (TextView) view.findViewById(R.id.organization_name);
            view.setTag(mHolder);
        } else {
            view = convertView;
            mHolder = (GalleryViewHolder) view.getTag();
        }
        mHolder.orgName.setText(str);
        return view;
    }

    /**
     * 
     * @param list
     *            list
     */
    public synchronized void updateList(final List<Org> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }
}
