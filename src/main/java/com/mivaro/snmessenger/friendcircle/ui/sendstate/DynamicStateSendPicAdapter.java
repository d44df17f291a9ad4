/*
 * Backs the picture grid of the state-composing screen: one tile per chosen file path, followed by
 * an add-picture tile. A cached bitmap is shown directly. Otherwise a spinner placeholder is shown
 * and an ImageLoaderTask decodes the file off the UI thread, fills the shared BitmapCache and sets
 * the bitmap on that tile's ImageView.
 */
package com.mivaro.snmessenger.friendcircle.ui.sendstate;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.session.SessionTools;
import com.mivaro.snmessenger.session.imageloader.BitmapCache;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * show the state photo and add position photo;
 * 
 */
public class DynamicStateSendPicAdapter extends BaseAdapter {

	private final List<String> picUriList;
	private final WeakReference<DynamicStateSendActivity> mContext;
	private BitmapCache mBitmapCache = BitmapCache.getInstance();

	class ViewHolder {
		ImageView picBitmap;
	}

	private boolean isRemove = false;

	public DynamicStateSendPicAdapter(DynamicStateSendActivity context,
			List<String> list) {

		mContext = new WeakReference<DynamicStateSendActivity>(context);
		this.picUriList = list;
	}

	/**
	 * Picks the tile content by position. With no pictures, position 0 is the add tile; below the
	 * picture count, it is the picture at that index; at the count, it is the add tile, hidden
	 * once more than eight pictures are present. For example, nine paths give a getCount of 10:
	 * positions 0-8 show pictures and position 9 is gone.
	 */
	private void setPicOfViewHolder(ViewHolder holder, int dataSetSize,
			int position) {
		if (dataSetSize == 0) {
			if (position == 0) {
				holder.picBitmap.setImageResource(R.drawable.add_new_pic_send);
			}
		} else if (position < dataSetSize) {
			String filePath = picUriList.get(position);

			Bitmap bm = mBitmapCache.getBitmapFromMemoryCache(filePath);
			if (bm != null) {
				holder.picBitmap.setImageBitmap(bm);
			} else {
				holder.picBitmap
						.setImageResource(R.drawable.abs_spinner_48_inner_holo);
				ImageLoaderTask task = new ImageLoaderTask(
						holder.picBitmap, mBitmapCache);
				task.execute(filePath);
			}
		} else if (position == dataSetSize) {
			holder.picBitmap.setImageResource(R.drawable.add_new_pic_send);
			if (dataSetSize > 8) {
				holder.picBitmap.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returns one slot more than the number of pictures, for the trailing add tile; an empty list
	 * yields just that tile.
	 */
	@Override
	public int getCount() {

		if (picUriList.isEmpty()) {
			return 1;
		} else {
			return picUriList.size() + 1;
		}

	}

	/**
	 * Valid only for positions below the picture count, because the add tile's position has no
	 * entry in the list.
	 */
	@Override
	public Object getItem(int position) {
		return picUriList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row is inflated on every call and convertView is ignored, so each ImageLoaderTask
		// writes to an ImageView that no other position can reuse.
		ViewHolder holder = new ViewHolder();
		convertView = LayoutInflater.from(mContext.get()).inflate(
				R.layout.activity_state_pic_item, null);
		convertView.setTag(holder);
		holder.picBitmap = (ImageView) convertView.findViewById(R.id.pic_res);
		holder.picBitmap.setVisibility(View.VISIBLE);
		setPicOfViewHolder(holder, picUriList.size(), position);

		return convertView;
	}

	/**
	 * add the loaded picture, use the AsyncTask load
	 * 
	 */
	private class ImageLoaderTask extends AsyncTask<Object, Void, Bitmap> {
		private ImageView mImageView;
		private BitmapCache mBitmapCache;

		public ImageLoaderTask(ImageView iv, BitmapCache mBitmapCache) {
			this.mImageView = iv;
			this.mBitmapCache = mBitmapCache;
		}

		// background thread do
		@Override
		protected Bitmap doInBackground(Object... params) {
			if (isCancelled()) {
				return null;
			}
			Bitmap bitmap = null;
			String path = (String) params[0];
			// Checks the cache again on the worker thread, because another task for the same path
			// may have filled it since the check on the UI thread.
			bitmap = mBitmapCache.getBitmapFromMemoryCache(path);
			if (bitmap == null) {
				Uri u = Uri.parse("file://" + path);
				bitmap = SessionTools.decodeImageUri(u);
				if (bitmap != null) {
					mBitmapCache.putBitmapToMemoryCache(path, bitmap);
				}
			}
			return bitmap;

		}

		// UI thread do
		@Override
		protected void onPostExecute(Bitmap result) {
			// A cancelled task leaves the view alone, and the spinner stays when decoding gave no
			// bitmap.
			if (isCancelled()) {
				return;
			}
			if (mImageView != null && result != null) {
				mImageView.setImageBitmap(result);
			}
		}
	}
}
