/*
 * Loads pictures for a paged photo viewer, where each call targets one page position and one image
 * view. For static images, showImageAsyn first tries an access-ordered in-memory map, then a
 * soft-reference map, then a file cache. On a miss it downloads or decodes on a shared five-thread
 * pool and posts the result back through the main Handler. GIFs are read from or downloaded to a
 * local file instead. Each view is tagged with its original URL so late results for a reused view
 * are dropped. The shared mDownloadingUrls list keeps the same URL from being fetched twice at
 * once, and a per-position cancel flag lets the progress callback stop a download.
 */
package com.mivaro.snmessenger.friendcircle.ui.stateshow.photoplay;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.database.operation.OperationDynamicState;
import com.mivaro.snmessenger.friendcircle.ui.stateshow.DynamicStateItem;
import com.mivaro.snmessenger.friendcircle.ui.stateshow.DynamicStatePic;
import com.mivaro.snmessenger.util.FileUtil;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.SnCloudDiskUtil2;
import com.mivaro.statistics.tools.SNInstrumentation;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import org.springframework.http.converter.HttpMessageConverter;

import pl.droidsonroids.gif.GifImageView;

public class PhotoLocalImageLoader {

	/**
	 * When true, loadImageAsyn downloads the item's URL with progress UI; when false it decodes
	 * that same string as a local file path and shows no progress views.
	 */
	boolean isFromInternet = true; //加载图片是否网络加载
	/**
	 * Checked after both memory caches miss; each completed static download is also written into
	 * it.
	 */
	final ImageFileCache mFileCache = new ImageFileCache();
	
	private static final String TAG = "PhotoLocalImageLoader";
	// 正在加载的列表
	List<String> mDownloadingUrls = new Vector<String>();
	/**
	 * Built with the no-argument constructor, so it posts to the Looper of the constructing
	 * thread; workers post every view update here, so the loader must be created on the main
	 * thread.
	 */
	final Handler handler = new Handler();
	/**
	 * With this value the initial capacity below is 1 / 2 = 0; nothing caps the map's size, which
	 * only shrinks through clear().
	 */
	private static final int MAX_CAPACITY = 1;
	/**
	 * Values are soft references the GC may clear; reads drop entries whose bitmap is cleared or
	 * recycled.
	 */
	final ConcurrentHashMap<String, SoftReference<Bitmap>> mSecondLevelCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(
			0);
	/**
	 * Access order (third argument true) keeps the most recently read entry last; the map is
	 * guarded by synchronized (this) because LinkedHashMap is not thread-safe.
	 */
	private final HashMap<String, Bitmap> mFirstLevelCache = new LinkedHashMap<String, Bitmap>(
			MAX_CAPACITY / 2, 0.75f, true) {
		private static final long serialVersionUID = 1L;
	};

	private static final long DELAY_BEFORE_PURGE = 500;
	private final Handler mPurgeHandler = new Handler();
	/**
	 * Each cache is emptied only if it holds more than this many entries, e.g. 3 entries are
	 * cleared while 2 are kept.
	 */
	private static final int MAX_CLEAR_CACHE = 2;

	/**
	 * Run by mPurgeHandler after DELAY_BEFORE_PURGE, scheduled through resetPurgeTimer.
	 */
	private final Runnable mClearCache = new Runnable() {
		@Override
		public void run() {
			clear();
		}
	};

	private static final int MAX_POOL_THREADS = 5;
	/**
	 * Static, so every loader instance shares these five workers and their queue.
	 */
	private static ExecutorService executorService = Executors
			.newFixedThreadPool(MAX_POOL_THREADS);
	/**
	 * Empties each cache as a whole rather than evicting single entries; only the first-level map
	 * needs the lock, since the second level is a ConcurrentHashMap.
	 */
	final void clear()
	{
		synchronized (this) {
			if (mFirstLevelCache.size() > MAX_CLEAR_CACHE)
				mFirstLevelCache.clear();
		}

		if (mSecondLevelCache.size() > MAX_CLEAR_CACHE)
			mSecondLevelCache.clear();

	}
	/**
	 * Returns null on a miss and removes a recycled bitmap so it is never drawn; a hit is removed
	 * and re-inserted so it moves to the end of the order.
	 */
	private Bitmap getFromFirstLevelCache(final String url)
	{
		synchronized (this) {
			Bitmap bitmap = mFirstLevelCache.get(url);
			if (bitmap != null) {
				if (bitmap.isRecycled())
				{
					mFirstLevelCache.remove(url);
					bitmap = null;
				} else
				{
					// MRU. put this image to the end
					mFirstLevelCache.remove(url);
					mFirstLevelCache.put(url, bitmap);
				}
			}
			return bitmap;
		}
	}
	/**
	 * A cleared soft reference and a recycled bitmap both count as misses and are removed, so the
	 * caller falls through to the file cache.
	 */
	private Bitmap getFromSecondLevelCache(final String url)
	{
		Bitmap bitmap ;
		SoftReference<Bitmap> reference = mSecondLevelCache.get(url);
		if (reference != null)
		{
			bitmap = reference.get();
			if (bitmap == null || bitmap.isRecycled())
			{
				mSecondLevelCache.remove(url);
				bitmap = null;
			}
		} else
		{
			bitmap = null;
		}
		return bitmap;
	}
	/**
	 * Both callbacks act only when the view's tag still equals the loaded path, so a view reused
	 * for another picture keeps the newer image.
	 */
	private ImageCallback getImageCallback(final ImageView imageView, final Bitmap defaultBitmap,final Dialog dialog) {
		return new ImageCallback() {
			
			@Override
			public void loadImage(String imagePath, Bitmap bitmap) {
				if (imageView.getTag() != null
						&& imageView.getTag().toString().equals(imagePath)) {
					if (bitmap != null) {
						imageView.setImageBitmap(bitmap);
					} else {
						imageView.setImageBitmap(defaultBitmap);
					}
				}
			}
			
			@Override
			public void loadImage(String imagePath, File file) {
				if (imageView.getTag() != null
						&& imageView.getTag().toString().equals(imagePath)) {
					if (file != null && imageView instanceof GifImageView) {
						try {
							((GifImageView)imageView).setImageURI(Uri.fromFile(file));
						} catch (Exception e) {
						}
					} else
					{
						imageView.setImageBitmap(defaultBitmap);
					}
				}
			}
		};
	}
	
	/**
	 * Formats a byte count with two decimals, e.g. 1536 bytes is below 1024² so 1536/1024 = 1.5
	 * gives "1.5K", while 3145728 bytes gives 3072 KB, then 3.0 and "3.0M".
	 */
	public static String getSizeOfLoad(float loaded){
		String loadedString = "";
		if(loaded>=Math.pow(1024, 2)){                           //b值大于1M
			loaded = loaded / 1024;                  
			if(loaded >=1024){                      //kb值大于1M，则显示M单位
				float loaded1 = loaded / 1024;               //1M = 1024kb
				// Multiplying by 100, rounding and dividing back keeps two decimal places, e.g.
				// 2.3456 gives 234.56, rounds to 235, then 2.35.
				float loaded2 = Math.round(loaded1 * 100)/(float)100;     //保留两位小数点位数
				loadedString = String.valueOf(loaded2).concat("M");
			}else{
				float loaded1 = loaded;
				float loaded2 = Math.round(loaded1 * 100)/(float)100; 
				loadedString = String.valueOf(loaded2).concat("K");
			}        
		}else{
			float loaded1 = loaded / 1024;
			float loaded2 = Math.round(loaded1 * 100)/(float)100; 
			loadedString = String.valueOf(loaded2).concat("K");
		}
		return loadedString;
	}
	
	/**
	 * Re-reads the picture record by did, isTopic and index instead of trusting the passed item.
	 * If the original file exists it returns it at once. Otherwise it shows progress views, queues
	 * a download, returns null, and hands the file to the callback on the main thread.
	 */
	private File loadGifImageAsyn(final DynamicStatePic item,
			final ProgressBar progressBar,final Button loadAgain,final TextView loadSize,
			final Button loadOrginal,final Button loadCancle,final ImageCallback callback, final Dialog dialog,
			final String did,final boolean isTopic,final int index,
			final DynamicStatePicShowAcitivity activity,final int position, 
			final SparseBooleanArray isCancleMap) {
		final DynamicStateItem item2 = OperationDynamicState.getInstance(SnApp.getAppContext()).getDynamicStateItemByDid(did, isTopic);
		final DynamicStatePic pic = item2.getPictures().get(index);
		final String originalPath = pic.getOriginal();
		if (!FileUtil.existsFile(originalPath)) {
			final String imageUrl = pic.getOriginalUrl();
			// The progress callback updates the bar only while this tag equals the URL it is
			// downloading.
			progressBar.setTag("" + imageUrl);
			boolean contains;
			synchronized (mDownloadingUrls) {
				contains = mDownloadingUrls.contains(imageUrl);
			}
			// The progress is reset to 2 only when no task holds this URL, so an ongoing
			// download's progress is not overwritten.
			if (!contains)
				progressBar.setProgress(2);
			progressBar.setVisibility(View.VISIBLE);
			loadSize.setVisibility(View.VISIBLE);
			loadCancle.setVisibility(View.VISIBLE);
			// 组织任务提交到线程池
			executorService.submit(new Runnable() {

				@Override
				public void run() {
					android.os.Process
					.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
					DynamicStateItem item3 = OperationDynamicState.getInstance(SnApp.getAppContext()).getDynamicStateItemByDid(did, isTopic);
					final DynamicStatePic pic1 = item3.getPictures().get(index);
					String originalPath2 = pic1.getOriginal();
					// Checked again on the worker, since another task may have written the file
					// while this one sat in the queue.
					if (!FileUtil.existsFile(originalPath2)) {
						boolean need2Load;
						final String imageUrl2 = pic1.getOriginalUrl();
						synchronized (mDownloadingUrls) {
							// Check and add happen under one lock, so of two tasks for the same
							// URL only the first downloads.
							if (!mDownloadingUrls.contains(imageUrl2)) {
								mDownloadingUrls.add(imageUrl2);
								need2Load = true;
							} else {
								need2Load = false;
							}
						}
						if (need2Load) {
							try {
								LogX.d("cooker", "-----imageUrl = "
										+ pic1.getOriginalUrl());
								final File picFile = SnCloudDiskUtil2.doPhotoRestGet(
										SnApp.getAppContext(),
										pic1.getOriginalUrl(), null,
										30000, new CDownloadPictureCallback(
										progressBar,loadSize, loadCancle, position, handler, pic1, isCancleMap));
								LogX.d("cooker",
										"-----picFile.getPath() "
												+ picFile.getPath());
								// The new local path is saved to the database record, so later
								// calls take the local-file branch.
								pic1.setOriginal(picFile.getPath());
								OperationDynamicState.getInstance(SnApp.getAppContext())
								.updateDynamicStateItemsPhoto(pic1, index+1,isTopic);
								handler.post(new Runnable() {
									@Override
									public void run() {
										progressBar.setVisibility(View.GONE);
										loadSize.setVisibility(View.GONE);
										loadCancle.setVisibility(View.GONE);
										callback.loadImage(pic1.getOriginalUrl(), picFile);
									}
								});
							} catch (Exception e) {
								LogX.e(TAG, "", e);
								// Removing the URL on failure lets a retry start a fresh download.
								synchronized (mDownloadingUrls) {
									mDownloadingUrls.remove(pic1.getOriginalUrl());
								}
								// views and toasts must be touched on the main thread
								handler.post(new Runnable() {
									@Override
									public void run() {
										progressBar.setVisibility(View.GONE);
										loadSize.setVisibility(View.GONE);
										loadCancle.setVisibility(View.GONE);
										loadAgain.setVisibility(View.VISIBLE);
										Toast.makeText(SnApp.getAppContext(), R.string.download_fail,
												Toast.LENGTH_SHORT).show();
									}
								});
							}
						}
					}

				}
			});
			return null;

		} else {
			File localPicFile = new File(item2.getPictures().get(index).getOriginal());
			if (!localPicFile.exists()) {
				return null;
			}
			return localPicFile;
		}
	}
	
	/**
	 * Returns a cached bitmap straight away. On a miss for the current page it queues a load and
	 * returns null; on a miss for any other page it returns null and loads nothing. The database
	 * record is re-read on the worker so the saved path goes to the current row.
	 */
	private Bitmap loadImageAsyn(final DynamicStatePic item,
			final ProgressBar progressBar,final Button loadAgain,final TextView loadSize,
			final Button loadOrginal,final Button loadCancle,final ImageCallback callback, final Dialog dialog,
			final String did,final boolean isTopic,final int index,
			final DynamicStatePicShowAcitivity activity,final int position, final boolean isLoadOrginal,
			final SparseBooleanArray isCancleMap) {
		final String imageUrl = item.getOriginalUrl();
		final long picSize = Long.valueOf(item.getPicSize());
		// When isLoadOrginal is true this skips all caches and always yields null.
		final Bitmap bitmap = getBitmapFromCache(imageUrl,isLoadOrginal);
		final String originalPic = item.getOriginal();
		if(position == activity.getCurrentPosition()){
			// Integer division by 1024 gives KB, e.g. 600000 bytes gives 585 > 500 so the button
			// shows, while 512000 gives exactly 500 and hides it; it also needs the stored file to
			// be a thumbnail by name.
			if ((picSize / 1024 > 500) && (originalPic != null && originalPic.contains("THUMB800x600_"))) {
				LogX.d(TAG, "loadOrginal VISIBLE");
				loadOrginal.setVisibility(View.VISIBLE);
			}else{
				LogX.d(TAG, "loadOrginal GONE");
				loadOrginal.setVisibility(View.GONE);
			}
		}
		if (bitmap == null && position == activity.getCurrentPosition()) {
			if(isFromInternet){
				progressBar.setTag("" + imageUrl);
				boolean contains;
				synchronized (mDownloadingUrls) {
					contains = mDownloadingUrls.contains(imageUrl);
				}
				if (!contains)
					progressBar.setProgress(2);
				progressBar.setVisibility(View.VISIBLE);
				loadSize.setVisibility(View.VISIBLE);
				loadCancle.setVisibility(View.VISIBLE);
				if(isLoadOrginal){
					loadOrginal.setVisibility(View.GONE);
				}
			}
			// 组织任务提交到线程池
			executorService.submit(new Runnable() {

				@Override
				public void run() {
					android.os.Process
					.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
					DynamicStateItem item2 = OperationDynamicState.getInstance(SnApp.getAppContext()).getDynamicStateItemByDid(did, isTopic);
					final DynamicStatePic pic1 = item2.getPictures().get(index);
					try {
						if (isFromInternet) {
							boolean need2Load;
							synchronized (mDownloadingUrls) {
								if (!mDownloadingUrls.contains(imageUrl)) {
									mDownloadingUrls.add(imageUrl);
									need2Load = true;
								} else {
									need2Load = false;
								}
								// An explicit request for the original downloads even when the URL
								// is already listed as in progress.
								if(isLoadOrginal){
									need2Load = true;
								}
							}
							if (!need2Load) {
								return;
							}
							LogX.d("cooker", "-----imageUrl = " + imageUrl);
							File picFile;
							// Large pictures fetch the 800x600 variant unless the original was
							// asked for, e.g. 512000 bytes gives 500 >= 500 and takes the smaller
							// variant.
							if ((picSize / 1024 >= 500) && !isLoadOrginal) {
								picFile = SnCloudDiskUtil2.doPhotoRestGet800x600(SnApp.getAppContext(), imageUrl, null,
										30000, new CDownloadPictureCallback(
										progressBar,loadSize, loadCancle, position, handler, pic1, isCancleMap));
							}else{
								picFile = SnCloudDiskUtil2.doPhotoRestGet(
										SnApp.getAppContext(), imageUrl, null,
										30000, new CDownloadPictureCallback(
										progressBar,loadSize, loadCancle, position, handler, pic1, isCancleMap));
							}
							
							LogX.d("cooker", "-----picFile.getPath() " + picFile.getPath());
							// The file is decoded on the worker so the main thread only calls
							// setImageBitmap.
							final Bitmap bitmap = loadImageFromLocalhost(picFile.getPath());
							pic1.setOriginal(picFile.getPath());
							OperationDynamicState.getInstance(SnApp.getAppContext())
								.updateDynamicStateItemsPhoto(pic1, index+1,isTopic);
							LogX.d("cooker", "-----bitmap " + bitmap);
							// Once the first-level map holds more than two entries, a purge is
							// scheduled 500 ms later and pushed back by each further load.
							if (mFirstLevelCache.size() > MAX_CLEAR_CACHE) {
								resetPurgeTimer();
							}
							addImage2Cache(imageUrl, bitmap);
							mFileCache.saveBmpToSd(picFile, imageUrl);
							handler.post(new Runnable() {

								@Override
								public void run() {
									progressBar.setVisibility(View.GONE);
									loadSize.setVisibility(View.GONE);
									loadCancle.setVisibility(View.GONE);
									if(position == activity.getCurrentPosition()){
										if ((picSize / 1024 > 500) && !isLoadOrginal) {
											LogX.d(TAG, "loadOrginal VISIBLE3");
											loadOrginal.setVisibility(View.VISIBLE);
										}else{
											LogX.d(TAG, "loadOrginal GONE2");
											loadOrginal.setVisibility(View.GONE);
										}
									}
									callback.loadImage(imageUrl, bitmap);
								}
							});
						} else {
							// In local mode the URL string is the file path itself.
							final Bitmap bitmap = loadImageFromLocalhost(imageUrl);
							if (mFirstLevelCache.size() > MAX_CLEAR_CACHE)
								resetPurgeTimer();
							addImage2Cache(imageUrl, bitmap);
							handler.post(new Runnable() {

								@Override
								public void run() {
									progressBar.setVisibility(View.GONE);
									loadSize.setVisibility(View.GONE);
									loadCancle.setVisibility(View.GONE);
									if(position == activity.getCurrentPosition()){
										if ((picSize / 1024 > 500) && !isLoadOrginal) {
											LogX.d(TAG, "loadOrginal VISIBLE3");
											loadOrginal.setVisibility(View.VISIBLE);
										}else{
											LogX.d(TAG, "loadOrginal GONE2");
											loadOrginal.setVisibility(View.GONE);
										}
									}
									callback.loadImage(imageUrl, bitmap);
								}
							});
						}
					} catch (Exception e) {
						LogX.e(TAG, "", e);
						handler.post(new Runnable() {
							@Override
							public void run() {
								synchronized (mDownloadingUrls) {
									mDownloadingUrls.remove(imageUrl);
								}
								progressBar.setVisibility(View.GONE);
								loadSize.setVisibility(View.GONE);
								loadCancle.setVisibility(View.GONE);
								loadAgain.setVisibility(View.VISIBLE);
								Toast.makeText(SnApp.getAppContext(), R.string.download_fail,
										Toast.LENGTH_SHORT).show();
							}
						});
					}

				}
			});
			return null;

		} else {
			return bitmap;
		}
	}
	
	/**
	 * A bounds-only decode reads the size without pixel memory; only when both sides exceed 2000
	 * is the image sampled by 2, e.g. 4000x3000 decodes at 2000x1500. Either way ARGB_4444 uses
	 * two bytes per pixel, and null comes back if the file cannot be decoded.
	 */
	public static Bitmap loadImageFromLocalhost(String fileName) {
		Bitmap bmp;
		BitmapFactory.Options tmp = new BitmapFactory.Options();
		tmp.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(fileName, tmp);
		if (tmp.outHeight > 2000 && tmp.outWidth > 2000) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_4444;
			options.inSampleSize = 2;
			options.inJustDecodeBounds = false;
			options.inPurgeable = true;
			options.inInputShareable = true;
			bmp = BitmapFactory.decodeFile(fileName, options);

		} else {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_4444;
			options.inSampleSize = 1;
			options.inJustDecodeBounds = false;
			options.inPurgeable = true;
			options.inInputShareable = true;
			bmp = BitmapFactory.decodeFile(fileName, options);
		}
		return bmp;
	}
	
	/**
	 * Progress listener for one download, bound to the page position whose cancel flag it checks
	 * and to the views it updates.
	 */
	static class CDownloadPictureCallback extends HttpMessageConverter.ProcessingCallback {
		final ProgressBar mDownloadProgress;
		final TextView mloadSize;
		final Button mloadCancle;
		private final int position;
		private final SparseBooleanArray isCancleMap;

		public CDownloadPictureCallback(ProgressBar downloadProgress,TextView loadSize, Button loadCancle, int position,
				Handler handler, DynamicStatePic item, final SparseBooleanArray isCancleMap) {
			// The item's original URL is passed up as the tag that onProcessing later compares
			// with the progress bar's tag.
			super(1024, null, handler, item.getOriginalUrl(), null, null, null);
			this.mDownloadProgress = downloadProgress;
			this.mloadSize = loadSize;
			this.mloadCancle = loadCancle;
			this.position = position;
			this.isCancleMap = isCancleMap;
		}


		/**
		 * Called from the download thread, so all view changes are posted to the given handler. It
		 * returns false once this position's cancel flag is set; SparseBooleanArray gives false
		 * for unset keys, so downloads continue by default.
		 */
		@Override
		public boolean onProcessing(final int current, final int total,
				Object arg2, Object handler, Object tag, Object arg5,
				Object arg6, Object arg7) {
			Handler handler2 = (Handler) handler;
			final String imageUrl = (String) tag;
			if (TextUtils.equals((String) mDownloadProgress.getTag(), imageUrl)) {
				handler2.post(new Runnable() {
					@Override
					public void run() {
						// Done in long math so large byte counts do not overflow, e.g. 30,000,000
						// * 100 is beyond the int range; results above 100 are shown as 99.
						int progress = (int) ((long) current * 100 / total);
						if (progress > 100) {
							progress = 99;
						}
						// Views are touched only when the whole percent changes, not on every
						// chunk.
						if (mDownloadProgress.getProgress() != progress) {
							mDownloadProgress.setProgress(progress);
							mloadSize.setText(new StringBuilder().append(
									getSizeOfLoad(current)).append("/").append(
											getSizeOfLoad(total)).toString());
							// Shows the progress views again only when both the bar and the size
							// text are hidden.
							if(!(mDownloadProgress.getVisibility() == View.VISIBLE) && 
									!(mloadSize.getVisibility() == View.VISIBLE)){
								mDownloadProgress.setVisibility(View.VISIBLE);
								mloadSize.setVisibility(View.VISIBLE);
								mloadCancle.setVisibility(View.VISIBLE);
							}
						}
					}
				});
			}
			return !isCancleMap.get(position);
		}

	}
	
	/**
	 * Removing the pending run first makes repeated calls collapse into one clear, 500 ms after
	 * the last call.
	 */
	final void resetPurgeTimer() {
		mPurgeHandler.removeCallbacks(mClearCache);
		mPurgeHandler.postDelayed(mClearCache, DELAY_BEFORE_PURGE);
	}
	/**
	 * Null keys or bitmaps are ignored, so a failed decode never becomes a cache entry.
	 */
	public void addImage2Cache(String url, Bitmap bitmap) {
		if (bitmap != null && url != null) {
			synchronized (this) {
				mFirstLevelCache.put(url, bitmap);
			}
		}
	}
	/**
	 * A file-cache hit is copied into the first-level map so the next lookup is served from
	 * memory; with isLoadOrginal every level is skipped.
	 */
	public Bitmap getBitmapFromCache(String url,boolean isLoadOrginal) {
		Bitmap bitmap = null;
		if(!isLoadOrginal){
			// 先从内存缓存中获取图片
			bitmap = getFromFirstLevelCache(url);
			if (bitmap == null)
			{
				bitmap = getFromSecondLevelCache(url);
				if (bitmap == null)
				{
					// 如果没有，从文件缓存中
					bitmap = mFileCache.getImage(url);
					if (bitmap != null)
						addImage2Cache(url, bitmap);
				}
			}
		}
		return bitmap;
	}
	
	public boolean isFromInternet() {
		return isFromInternet;
	}
	
	private Button loadAgainBtn;
	/**
	 * Blocking GET with a 3000 ms connect timeout; it returns null on a non-200 status, an empty
	 * entity or an error. On error it shows the button stored by showImageAsyn, so that call must
	 * come first.
	 */
	public Bitmap loadImageFromInternet(String urlString) {
		Bitmap bitmap = null;
		HttpGet request = null;
		HttpClient httpClient = new DefaultHttpClient();
		HttpParams params = httpClient.getParams();
	    HttpConnectionParams.setConnectionTimeout(params, 3000);
	    HttpConnectionParams.setSocketBufferSize(params, 3000);
		try {
			request = new HttpGet(urlString);
			HttpResponse http = SNInstrumentation.execute(httpClient, request);
			if(http.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				HttpEntity httpEntity = http.getEntity();
				InputStream inputStream = null;
				if(httpEntity != null){
					try{
						inputStream =  httpEntity.getContent();
						bitmap = BitmapFactory.decodeStream(inputStream);
					}finally{
						if(inputStream != null){
							inputStream.close();
						}
						httpEntity.consumeContent();
					}
				}

			}
		} catch (ClientProtocolException e) {
			request.abort();
			loadAgainBtn.setVisibility(View.VISIBLE);
		} catch (IOException e) {
			request.abort();
			loadAgainBtn.setVisibility(View.VISIBLE);
			LogX.e(TAG, "load image from internet error : " + e.toString());
		}
		
		return bitmap;
	}
	
	/**
	 * Set this before showImageAsyn; loadImageAsyn reads the flag both before and after queuing
	 * work.
	 */
	public void setFromInternet(boolean isFromInternet) {
		this.isFromInternet = isFromInternet;
	}
	
	/**
	 * 异步加载图片的方法
	 * 
	 * @param imageView
	 * @param defaultBitmap
	 */
	public void showImageAsyn(final ImageView imageView,final ProgressBar progressBar, 
			final Button loadAgain,final TextView loadSize,
			final Button loadOrginal,final Button loadCancle,
			final DynamicStatePic item, final Bitmap defaultBitmap,
			final Dialog dialog,
			final String did,final boolean isTopic,final int index,final boolean isgif,
			final DynamicStatePicShowAcitivity activity,final int position, 
			final Boolean isLoadOrginal,
			final SparseBooleanArray isCancleMap) {
		// Kept for the error path of loadImageFromInternet.
		loadAgainBtn = loadAgain;
		// Set before any load starts so the callbacks can match results against it.
		imageView.setTag(item.getOriginalUrl());
		if(!isgif){  		//静态图片处理
			Bitmap bitmap = loadImageAsyn(
					item,progressBar, loadAgain, loadSize,
					loadOrginal,loadCancle,
					getImageCallback(imageView, defaultBitmap, dialog)
					,dialog, did, isTopic,index,activity,position,isLoadOrginal,isCancleMap);
			// A cache hit shows at once; a null means a load may be pending, so the default stays
			// until the callback replaces it.
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			} else {
				imageView.setImageBitmap(defaultBitmap);
			}
		}else{  //动态图片处理
			File picFile = loadGifImageAsyn(
					item,progressBar, loadAgain, loadSize,
					loadCancle, loadCancle, 
					getImageCallback(imageView, defaultBitmap, dialog)
					,dialog, did, isTopic, index,activity,position,isCancleMap);
			// An existing GIF file is shown immediately; otherwise the default bitmap shows until
			// the background download's callback delivers the file.
			if (picFile != null) {
			    try {
                    ((GifImageView)imageView).setImageURI(Uri.fromFile(picFile));
		    	} catch (Exception e) {
			    }		
			}else{
				imageView.setImageBitmap(defaultBitmap);
			}
		}
	}
	/**
	 * 回调接口
	 *
	 */
	public interface ImageCallback {
		/**
		 * 静态图片加载回调接口
		 * @param imageUrl
		 * @param bitmap
		 */
		public void loadImage(String imageUrl, Bitmap bitmap);
		/**
		 * gif图片加入回调接口
		 * @param imageUrl
		 * @param gifBitmap
		 */
		public void loadImage(String imageUrl, File gifBitmap);
	}

}
