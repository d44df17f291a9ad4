/*
 * Binds a list of strings, shown as group names, to rows of the pa_search_left_item layout, one
 * TextView per row. Rows are recycled through a ViewHolder stored as the view's tag. The context
 * is held weakly, and updateList swaps in a new list and redraws.
 */
package com.mivaro.snmessenger.publicaccount;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class PARecommendGroupAdapter extends BaseAdapter {

	private final WeakReference<Context> mContext;
	private List<String> list = null;

	public PARecommendGroupAdapter(List<String> list, Activity activity) {
		this.list = list;
		mContext = new WeakReference<Context>(activity);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself as a boxed Integer, not the string, so a caller that needs
		// the name must index its own list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String itemData = list.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder(this);
			convertView = View.inflate(mContext.get(),
					R.layout.pa_search_left_item, null);
			holder.paGroupName = (TextView) convertView
					.findViewById(R.id.pa_kind_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.paGroupName.setText(itemData);


		return convertView;
	}

	/**
	 * Keeps the caller's list object rather than a copy, then asks the list view to redraw.
	 */
	public synchronized void updateList(List<String> newDatas) {
		this.list = newDatas;
		this.notifyDataSetChanged();
	}

	static class ViewHolder
	{
		TextView paGroupName;
		final PARecommendGroupAdapter adapter;

		ViewHolder(PARecommendGroupAdapter adapter)
		{
			this.adapter = adapter;
		}
	}
}
