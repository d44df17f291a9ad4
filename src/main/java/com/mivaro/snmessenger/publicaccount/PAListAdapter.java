/*
 * Binds a list of PaEntity to grid cells that each show a round icon and a name. Cells are
 * recycled through a ViewHolder stored as the view's tag. Each icon is decoded from the entity's
 * local photo path when the SD card is mounted, and falls back to the default portrait otherwise.
 * updateList swaps in a new list and redraws.
 */
package com.mivaro.snmessenger.publicaccount;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.CircleView;
import com.mivaro.snmessenger.obj.PaEntity;
import com.mivaro.snmessenger.session.PhotoContainer;
import com.mivaro.snmessenger.util.CacheableBitmapDrawable;
import com.mivaro.snmessenger.util.FileUtil;

import java.lang.ref.WeakReference;
import java.util.List;

public class PAListAdapter extends BaseAdapter {

	/**
	 * Held weakly so the adapter does not keep the activity alive; getView inflates with whatever
	 * the reference still returns.
	 */
	private final WeakReference<Context> mContext;
	private List<PaEntity> list = null;

	public PAListAdapter(List<PaEntity> list, Context context) {
		this.list = list;
		mContext = new WeakReference<Context>(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the PaEntity itself; PAListActivity's click listener casts the result back to
		// PaEntity.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PaEntity paEntity = list.get(position);
		ViewHolder holder = null;
		// A fresh cell is inflated and its views are cached in a holder set as its tag; a recycled
		// cell reuses that holder, so icon and name must be set again on every call.
		if (convertView == null) {
			holder = new ViewHolder(this);
			convertView = View.inflate(mContext.get(), R.layout.pa_list_gridview_item, null);
			holder.icon = (CircleView) convertView.findViewById(R.id.pa_image);
			holder.paName = (TextView) convertView.findViewById(R.id.pa_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
			String path = paEntity.getLocalPhotoPath();
			try {
			// A missing path, unmounted storage, a null decode or any exception all leave the
			// default portrait.
			if(path!=null){
			    if (!FileUtil.isSDCARDMounted()) {
		            holder.icon
		                    .setImageResource(R.drawable.portrait_default);
		        }else {
			try {
				CacheableBitmapDrawable bmd = PhotoContainer.decodeImageUri2(path);
				    if (bmd != null) {
				        holder.icon.setImageDrawable(bmd);
				    } else {
				        holder.icon.setImageResource(R.drawable.portrait_default);
				    }
				} catch (Exception e) {
					holder.icon.setImageResource(R.drawable.portrait_default);
				}
		        }
			} else {
				holder.icon.setImageResource(R.drawable.portrait_default);
			}
			} catch (Exception e) {
				holder.icon.setImageResource(R.drawable.portrait_default);
			}
		holder.paName.setText(paEntity.getName());
		return convertView;
	}

	/**
	 * The adapter keeps the caller's list object rather than a copy, then asks the grid to redraw.
	 */
	public synchronized void updateList(List<PaEntity> newDatas) {
		this.list = newDatas;
		this.notifyDataSetChanged();
	}

	static class ViewHolder
	{
		CircleView icon;
		TextView paName;
		final PAListAdapter adapter;

		ViewHolder(PAListAdapter adapter)
		{
			this.adapter = adapter;
		}
	}
}
