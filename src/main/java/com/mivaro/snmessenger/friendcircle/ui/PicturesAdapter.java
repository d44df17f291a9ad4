/*
 * Shows a feed item's pictures in a grid. Each thumbnail comes from the shared memory cache or
 * from decoding its URI; when neither works, a placeholder is shown while SyncPicDownload fetches
 * the image. The constructor registers the downloader as the list's scroll listener and runs a
 * duplicate-thumbnail check once. If two entries share a non-empty thumbnail, their cached
 * "_thumb" files are deleted and getView skips the cache for every position. Downloaded images
 * come back through imageLoadListener, which paints the row view it is handed.
 */
package com.mivaro.snmessenger.friendcircle.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.friendcircle.ui.stateshow.CustomListView;
import com.mivaro.snmessenger.friendcircle.ui.stateshow.DynamicStatePic;
import com.mivaro.snmessenger.friendcircle.ui.stateshow.SyncPicDownload;
import com.mivaro.snmessenger.friendcircle.ui.stateshow.SyncPicDownload.OnPictureLoadListener;
import com.mivaro.snmessenger.session.PhotoContainer;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.SnCloudDiskCache2Local;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PicturesAdapter extends BaseAdapter {
	private final String TAG = "PicturesAdapter";
	private final List<DynamicStatePic> picItemList;
	private WeakReference<Context> mContext;

	private int positionList;
	private SyncPicDownload syncPicDownload;

	private String dynamicId;
	private String friJid;
	private CustomListView dynamicList;
	private boolean isTopic = false;
	private boolean isExceptioin = false;
	GridView mGridView;

	/**
	 * Callback passed to every loadImageEntrence call. It paints the background of the
	 * R.id.picture view inside the row view the downloader hands back, and falls back to the
	 * snim_pic placeholder when the drawable is null or loading failed.
	 */
	private OnPictureLoadListener imageLoadListener = new OnPictureLoadListener() {

		// Returns null without a lookup when the adapter has no grid view or the row view is null.
		// A lookup or cast failure is logged rather than thrown, so both callbacks do nothing in
		// those cases.
		private ImageView safeFindImageView(View currView) {
			ImageView imageView = null;
			if (mGridView != null && currView != null) {
				try {
					imageView = (ImageView) currView.findViewById(R.id.picture);
				} catch (Exception e) {
					LogX.e(TAG, "", e);
				}
			}
			return imageView;
		}

		@Override
		public void onImageLoad(View view, Drawable imageDraw) {
			ImageView imageView = safeFindImageView(view);
			if (imageView != null) {
				if (imageDraw != null) {
					imageView.setBackgroundDrawable(imageDraw);
				} else {
					imageView.setBackgroundResource(R.drawable.snim_pic);
				}
			}
		}

		@Override
		public void onError(View view) {
			ImageView imageView = safeFindImageView(view);
			if (imageView != null) {
				imageView.setBackgroundResource(R.drawable.snim_pic);
			}
		}
	};

	public PicturesAdapter(Context context, List<DynamicStatePic> picItemList,
			String friJid, String dynamicId, GridView gridView, int position,
			CustomListView dynamicList, boolean isTopic) {
		this.picItemList = picItemList;

		mContext = new WeakReference<Context>(context);
		this.friJid = friJid;
		this.dynamicId = dynamicId;
		this.mGridView = gridView;
		this.positionList = position;

		this.dynamicList = dynamicList;

		syncPicDownload = new SyncPicDownload();
		this.dynamicList.setScrollListener(syncPicDownload);
		this.isTopic = isTopic;

		// Evaluated once, so later changes to the list do not recompute the flag.
		isExceptioin = judgeException();
		if (isExceptioin) {
			// duplicated thumbnails: drop the locally cached thumbnails
			for (int i = 0; i < picItemList.size(); i++) {
				// The cache key is the original URL with its last extension cut off plus "_thumb",
				// so "dir/p1.jpg" becomes "dir/p1_thumb"; a URL with no dot, or whose last dot is
				// at index 0, keeps its full text.
				String url = picItemList.get(i).getOriginalUrl();
				int index = url.lastIndexOf('.');
				if (index > 0) {
					url = url.substring(0, index);
				}
				SnCloudDiskCache2Local.removeLocalCachedFile(url + "_thumb");
			}
		}

	}

	/**
	 * Returns true as soon as any two entries hold equal, non-empty thumbnails, comparing each
	 * pair once because j starts at i + 1. For example, thumbnails [a, "", a] return true at i=0,
	 * j=2, while [a, "", ""] return false because empty strings never count as repeats. A null or
	 * single-item list returns false.
	 */
	private boolean judgeException() {

		boolean isRepeat = false;
		int size = 0;
		if (picItemList != null) {
			size = picItemList.size();
		}
		ArrayList<String> thumbnailList = new ArrayList<String>();

		for (int i = 0; i < size; i++) {
			thumbnailList.add(picItemList.get(i).getThumbnail());
		}

		if (size > 1) {
			for (int i = 0; i < size; i++) {
				String thunmnail = thumbnailList.get(i);
				for (int j = i + 1; j < size; j++) {
					String thum = thumbnailList.get(j);
					if (!TextUtils.isEmpty(thunmnail)
							&& TextUtils.equals(thunmnail, thum)) {
						isRepeat = true;
						return isRepeat;
					}
				}
			}

		}

		return isRepeat;
	}

	@Override
	public int getCount() {
		return picItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return picItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is; only a fresh row is inflated, using the weakly held
		// context.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext.get());
			convertView = inflater.inflate(R.layout.adapter_pictures, null);
		}
		ImageView pic = (ImageView) convertView.findViewById(R.id.picture);
		// Positions past the end of the list get an empty background instead of an image.
		if (position < picItemList.size()) {
			DynamicStatePic dynPic = picItemList.get(position);
			String imageRes = dynPic.getOriginalUrl();
			String thumUri = dynPic.getThumbnail();

			if (LogX.isLoggable()) {
				LogX.d(TAG, "================================");
				LogX.d(TAG, "positionList = " + positionList);
				LogX.d(TAG, "position = " + position);
				LogX.d(TAG, "imageRes = " + imageRes);
				LogX.d(TAG, "thumUri = " + thumUri);
				LogX.d(TAG, "dynamicId = " + dynamicId);
				LogX.d(TAG, "friJid = " + friJid);
				LogX.d(TAG, "isExceptioin = " + isExceptioin);
				LogX.d(TAG, "--------------------------------");
			}

			// When duplicate thumbnails were found, the cached and decoded thumbnail is skipped so
			// every picture goes through the downloader.
			if (!TextUtils.isEmpty(thumUri) && isExceptioin == false) {
				BitmapDrawable drawable = null;

				// The memory cache is keyed by the thumbnail URI, and a successful decode is
				// stored under the same key so later calls for this position hit the cache.
				drawable = getPictureFromMemCache(thumUri);
				if (drawable == null) {
					drawable = PhotoContainer.decodeImageUri(thumUri);
					if (drawable != null) {
						addPictureToMemoryCache(thumUri, drawable);
					}
				}

				if (drawable != null) {
					pic.setBackgroundDrawable(drawable);
				} else {
					// The placeholder stays until imageLoadListener receives the downloaded
					// drawable or an error for this row.
					pic.setBackgroundResource(R.drawable.snim_pic);
					
					syncPicDownload.loadImageEntrence(convertView,
							positionList, position, dynPic, imageLoadListener,
							dynamicId, friJid, dynPic, isTopic, isExceptioin);
				}
			} else {
				pic.setBackgroundResource(R.drawable.snim_pic);
				syncPicDownload.loadImageEntrence(convertView, positionList,
						position, dynPic, imageLoadListener, dynamicId, friJid,
						dynPic, isTopic, isExceptioin);
			}
		} else {
			pic.setBackgroundDrawable(null);
		}

		return convertView;
	}

	/**
	 * add a picture to memory cache
	 * 
	 * @param picturePath
	 * @param bmp
	 */
	private static void addPictureToMemoryCache(String picturePath,
			BitmapDrawable bmp) {
		PhotoContainer.addPictureToMemoryCache(picturePath, bmp);

	}

	/**
	 * get a picture from memory cache
	 * 
	 * @param pictureKey
	 * @return BitmapDrawable
	 */
	private static BitmapDrawable getPictureFromMemCache(String pictureKey) {
		return PhotoContainer.getPictureFromMemCache(pictureKey);
	}
}
