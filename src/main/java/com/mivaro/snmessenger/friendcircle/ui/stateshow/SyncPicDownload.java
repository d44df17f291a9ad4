/*
 * Loads feed pictures into views. It first tries the picture's stored thumbnail path, either from
 * the memory cache or by decoding the file. Otherwise it starts a background thread that downloads
 * the original URL, decodes the file, stores its path as the thumbnail and in the database, caches
 * the bitmap and reports back through the listener. Callbacks are posted to the handler. After
 * lock(), only list positions inside the limits set by setLoadLimit are loaded.
 */
package com.mivaro.snmessenger.friendcircle.ui.stateshow;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.database.operation.OperationDynamicState;
import com.mivaro.snmessenger.session.PhotoContainer;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.SnCloudDiskUtil2;

import java.io.File;

public class SyncPicDownload {
	/**
	 * Bound to the Looper of the thread that builds this object, so every posted callback and
	 * cache-miss decode runs on that thread.
	 */
	private final Handler handler = new Handler();
	private final Object lock = new Object();
	/**
	 * Until lock() clears it, every request loads whatever its list position.
	 */
	boolean firstLoad = true;
	/**
	 * The limits are an inclusive range of list positions. They are read when the download thread
	 * runs, not when the request is made.
	 */
	int mStartLoadLimit = 0;
    int mStopLoadLimit = 0;
    
    public interface OnPictureLoadListener {
        public void onImageLoad(View v, Drawable dra);
        public void onError(View v);
    }
    
    private static void addPictureToMemoryCache(String imageUri, BitmapDrawable bitmap){
    	PhotoContainer.addPictureToMemoryCache(imageUri, bitmap);
    }
    
    private static BitmapDrawable getPictureFromMemCache(String imageUri){
    	 return PhotoContainer.getPictureFromMemCache(imageUri);
	} 
    
	/**
	 * Runs on a background thread. Each path posts exactly one callback: onImageLoad or onError. A
	 * download exception is only logged, leaves file null and ends in onError. allowLoad false
	 * suppresses the callback.
	 */
	final void loadImage(final View v, final boolean allowLoad, final String imageUrl, final int positionList, final int positionGridView, final OnPictureLoadListener listener,
			final String shareId,final String sence ,final DynamicStatePic currentPic, final boolean isSharePic) {
		BitmapDrawable picRemote = null;
		File file = null;
		try {
			file = SnCloudDiskUtil2.doPhotoRestGet(SnApp.getAppContext(), imageUrl, sence, true, 30000, null);
		} catch (Exception e) {
			LogX.e("", "", e);
		}
		if(file != null) {
			// Recording the path first lets later cache lookups use the local file instead of
			// downloading again.
			currentPic.setThumbnail(file.getPath());
			picRemote = PhotoContainer.getPictureFromMemCache(file.getPath());
			if(picRemote == null) {
				picRemote = PhotoContainer.decodeImageUri(file.getPath());
				if (picRemote != null) {
					currentPic.setThumbnail(file.getPath());
					// Passes the grid position shifted by one, so grid position 0 is stored as 1.
					OperationDynamicState.getInstance(SnApp.getAppContext()).updateDynamicStateItemsPhoto(	currentPic, positionGridView + 1, isSharePic);
					PhotoContainer.addPictureToMemoryCache(file.getPath(), picRemote);
					// An anonymous Runnable can capture only final locals, and picRemote is
					// reassigned.
					final BitmapDrawable loaded = picRemote;
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (allowLoad) {
								listener.onImageLoad(v, loaded);
							}
						}
					});
				} else {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (allowLoad) {
								listener.onError(v);
							}
						}
					});
				}
			} else {
				final BitmapDrawable cached = picRemote;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (allowLoad) {
							listener.onImageLoad(v, cached);
						}
					}
				});
			}
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (allowLoad) {
						listener.onError(v);
					}
				}
			});
		}
	}

	/**
	 * Returns true whenever the thumbnail path is non-empty, even if neither the cache nor
	 * decoding yields a bitmap. In that case no callback fires. A cache hit calls the listener on
	 * the caller's thread; a miss decodes later on the handler thread.
	 */
	private boolean tryLoadImageFromCache(final View view, final OnPictureLoadListener listener, final DynamicStatePic dynamicPhoto) {
		boolean retVal = false;
		final String imageUri = dynamicPhoto.getThumbnail();
		if (!TextUtils.isEmpty(imageUri)) {
			retVal = true;
			final BitmapDrawable bitmap = getPictureFromMemCache(imageUri);
			if (bitmap != null) {
				listener.onImageLoad(view, bitmap);
			} else {
				handler.post(new Runnable() {
					@Override
					public void run() {
						BitmapDrawable bitmap = PhotoContainer.decodeImageUri(imageUri);
						if (bitmap != null) {
							addPictureToMemoryCache(imageUri, bitmap);
							listener.onImageLoad(view, bitmap);
						}
					}
				});
			}
		}
		return retVal;
	}
	
	// forceDownload skips the local thumbnail and always fetches the original picture
	public void loadImageEntrence(final View view, final int positionList, final int positionGridView, final DynamicStatePic dynamicPhoto, final OnPictureLoadListener listener, 
    		final String shareId,final String sence ,final DynamicStatePic currentPic, final boolean isSharePic, final boolean forceDownload) {
    	if (!forceDownload) {
	        // The cache check uses currentPic, while the download URL comes from dynamicPhoto.
	        if (tryLoadImageFromCache(view, listener, currentPic)) {
	            return;
	        } 
    	}
        final String imageUrl = dynamicPhoto.getOriginalUrl();
        final Integer index = positionList;
        final Integer position = positionGridView;
        // Starts one thread per request. If the limits are 3 to 7 and this position is 8 after
        // lock(), the thread ends with no load and no callback.
        final Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                if (firstLoad) {
                    loadImage(view, true, imageUrl, index, position, listener, shareId, sence, currentPic, isSharePic);
                } else if (index <= mStopLoadLimit && index >= mStartLoadLimit) {
                    loadImage(view, true, imageUrl, index, position, listener, shareId, sence, currentPic, isSharePic);
                }
            }
        });
        thread.start();
    }
	
	public void lock() {
		// From here on, requests outside the load limits are dropped.
		firstLoad = false;
	}

	public void unlock() {
		// Only wakes threads waiting on the lock monitor. firstLoad and the limits are left
		// unchanged.
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	public void setLoadLimit(int startLoadLimit, int stopLoadLimit) {
	      // A reversed range is ignored: setLoadLimit(9, 4) keeps the previous limits.
	      if (startLoadLimit <= stopLoadLimit) {
	          mStartLoadLimit = startLoadLimit;
	          mStopLoadLimit = stopLoadLimit;
	      }
	 }
	
}
