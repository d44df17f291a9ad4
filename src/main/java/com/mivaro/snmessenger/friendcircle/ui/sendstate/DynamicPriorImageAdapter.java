/*
 * Shows a list of local image paths, decoding each path with SessionTools.decodeImageUri every
 * time a row is bound. The list is held by reference, so callers change it and then call
 * notifyData to refresh the view.
 */
package com.mivaro.snmessenger.friendcircle.ui.sendstate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.session.SessionTools;

import java.lang.ref.WeakReference;
import java.util.List;

public class DynamicPriorImageAdapter extends BaseAdapter {

	private List<String> photosPath;

	private WeakReference<Context> mContext;

	public DynamicPriorImageAdapter(Context context,
			List<String> photosPath2Show) {
		mContext = new WeakReference<Context>(context);

		this.photosPath = photosPath2Show;
	}

	@Override
	public int getCount() {
		return photosPath.size();
	}

	@Override
	public Object getItem(int position) {
		return photosPath.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String url = photosPath.get(position);

		ImageView imageView;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext.get());
			convertView = inflater.inflate(R.layout.dynamic_prior_image_item,
					null);
		}
		imageView = (ImageView) convertView
				.findViewById(R.id.dynamic_photo_one);

		// Decoding runs synchronously on the calling thread with no caching, so every rebind
		// decodes the image again.
		imageView.setImageBitmap(SessionTools.decodeImageUri(url));

		return convertView;
	}

	/**
	 * Call this after changing the list passed to the constructor, so the view rebinds its rows.
	 */
	public void notifyData() {
		this.notifyDataSetChanged();
	}

}
