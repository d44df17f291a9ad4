/*
 * Loads the image attachment of a message for the image viewer. loadImage first looks in two
 * memory caches and then in the downloaded file, and starts a download on a shared pool of five
 * threads when nothing is found for the message on screen. The first cache holds strong references
 * in access order and moves its eldest entry into a soft-reference map. Files decoded from storage
 * are added to the first cache. mDownloadingUrls, locked on itself, allows one download per URL at
 * a time. CDownloadPictureCallback drives the progress views and, on success, calls loadImage and
 * showImageAsyn again on the UI thread.
 */
package com.mivaro.snmessenger.session;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.friendcircle.ui.stateshow.photoplay.PhotoLocalImageLoader;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.util.DensityUtils;
import com.mivaro.snmessenger.util.FileUtil;
import com.mivaro.snmessenger.util.ImageSendRecv;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.StaticPhotos;
import com.mivaro.statistics.tools.SNInstrumentation;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import pl.droidsonroids.gif.GifImageView;

/**
 * Loading image from local.
 * 
 */
public class SessionImageLocalImageLoader
{
	private static final String TAG = "SessionImageLocalImageLoader";

	/** Maximum threads to download images */
	private static final int MAX_POOL_THREADS = 5;

	/**
	 * This sizes the first-level map's initial table, 1 / 2 = 0 in integer division. It also caps
	 * the entries kept there; older ones move to the second-level cache.
	 */
	private static final int MAX_CAPACITY = 1;

	/**
	 * Static, so every loader instance shares these five threads; tasks submitted beyond five wait
	 * in the pool's queue.
	 */
	private static ExecutorService executorService = Executors
			.newFixedThreadPool(MAX_POOL_THREADS);

	/**
	 * Taken from the most recent loadImage call; loadImageFromInternet shows it when a request
	 * fails, so that method relies on loadImage having run first.
	 */
	private Button loadAgainBtn;

	// The remote URLs which are downloading this time, which is used to avoid
	// starting a second download of the same URL.
	// Note that *imageUrl* must be added to *mDownloadingUrls* when start
	// downloading, and removed when download completely
	List<String> mDownloadingUrls = new Vector<String>();

	// Images kept with SoftReference, the system may free them at any time.
	private final ConcurrentHashMap<String, SoftReference<Bitmap>> mSecondLevelCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(
			0);

	// Images decoded from storage, kept with strong references in access
	// order, so that the same image is not decoded or downloaded again.
	// Access this member with synchronize(mFirstLevelCache)
	private final HashMap<String, Bitmap> mFirstLevelCache = new LinkedHashMap<String, Bitmap>(
			MAX_CAPACITY / 2, 0.75f, true) {
		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest)
		{
			// With MAX_CAPACITY at 1, adding a second URL makes the size 2, so the least recently
			// accessed bitmap is handed to mSecondLevelCache as a soft reference and dropped here;
			// the first level therefore keeps at most one bitmap.
			if (size() > MAX_CAPACITY)
			{
				mSecondLevelCache.put(eldest.getKey(), new SoftReference<Bitmap>(eldest.getValue()));
				return true;
			}
			return false;
		}
	};

	/**
	 * When false, downloadImageFromInternetAsyn shows no progress views, and its submitted task
	 * returns without downloading anything.
	 */
	boolean isFromInternet = true;

	private void downloadImageFromInternetAsyn(final ImageView imageView,
			final ProgressBar mloadProgressBar, final Button mloadAgain,
			final TextView mloadSize, final Button mloadOrginal,
			final Button mloadCancle, final Boolean isOriginalLoad,
			final MessageData data, final SessionImageShowActivity activity)
	{
		Uri attachmentRemoteUri = data.getAttachmentRemoteUri();
		if (attachmentRemoteUri != null)
		{
			final String imageUrl = attachmentRemoteUri.toString();
			if (isFromInternet)
			{
				// The tag "sessionId+messageId" records which message owns this progress bar;
				// checkProgressBar in the callback rebuilds the same key before touching the bar,
				// so a bar now showing another message is left alone.
				mloadProgressBar.setTag(new StringBuilder().append(data.getSessionID()).append("+").append(data.getId()).toString());// 设置tag,保证进度条显示在正确的大图
				boolean isDownloading = false;
				synchronized (mDownloadingUrls)
				{
					// This check only decides whether to reset the bar to 2, so a download already
					// running for this URL keeps its progress; the real claim on the URL is made
					// again inside the task.
					isDownloading = mDownloadingUrls.contains(imageUrl);
				}

				if (!isDownloading)
				{
					mloadProgressBar.setProgress(2);
				}

				mloadProgressBar.setVisibility(View.VISIBLE);
				mloadSize.setVisibility(View.VISIBLE);
				mloadCancle.setVisibility(View.VISIBLE);

				if (isOriginalLoad)
				{
					mloadOrginal.setVisibility(View.GONE);
				}
			}

			executorService.submit(new Runnable()
			{
				public void run()
				{
					Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
					try
					{
						if (isFromInternet)
						{
							boolean needDownload = false;
							// Check and add happen under one lock, so if two tasks race for the
							// same URL, only one starts a download; the other finishes without
							// doing anything and relies on the running download's callback.
							synchronized (mDownloadingUrls)
							{
								if (!mDownloadingUrls.contains(imageUrl))
								{
									mDownloadingUrls.add(imageUrl);
									needDownload = true;
								}
							}

							if (needDownload)
							{
								LogX.d("cooker", "-----imageUrl = " + imageUrl);
								// 大于等于500k则800*600下载
								if (data.getAttachmentSize()/1024 >= 500 && !isOriginalLoad && !data.isGIF())
								{
									boolean ret = ImageSendRecv.download800x600(data, this,
											null, null, new CDownloadPictureCallback(SessionImageLocalImageLoader.this,
											imageView, mloadProgressBar,
											mloadAgain, mloadSize, mloadOrginal,
											mloadCancle, isOriginalLoad, imageUrl));

									// A false return means no download was started and the
									// callback will not release the URL, so it is released here to
									// let a later request try again.
									if(!ret)
									{
										synchronized (mDownloadingUrls)
										{
											mDownloadingUrls.remove(imageUrl);
										}
									}
									
								}
								else
								{
									boolean ret = ImageSendRecv.download(data, this, null,
											null, new CDownloadPictureCallback(SessionImageLocalImageLoader.this,
											imageView, mloadProgressBar,
											mloadAgain, mloadSize, mloadOrginal,
											mloadCancle, isOriginalLoad, imageUrl));
									
									if(!ret)
									{
										synchronized (mDownloadingUrls)
										{
											mDownloadingUrls.remove(imageUrl);
										}
									}
								}
							}
						}
					}
					catch (Exception e)
					{
						// Any exception releases the URL, then hides the progress views and offers
						// the retry button on the UI thread.
						LogX.e(SessionImageLocalImageLoader.class.getSimpleName(), "", e);

						synchronized (mDownloadingUrls)
						{
							mDownloadingUrls.remove(imageUrl);
						}
						
						activity.runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								mloadProgressBar.setVisibility(View.GONE);
								mloadSize.setVisibility(View.GONE);
								mloadCancle.setVisibility(View.GONE);
								mloadAgain.setVisibility(View.VISIBLE);
								Toast.makeText(activity, R.string.download_fail,
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			});
		}
	}

	/*
	 * First getting from two level cache, then from storage
	 */
	final Bitmap getBitmapFromCache(final MessageData data,
			final Boolean isOriginalLoad)
	{
		// Returns null when nothing usable is found; loadImage then picks between the cracked
		// picture and a download.
		Bitmap bitmap = null;

		Uri attachmentRemoteUri = data.getAttachmentRemoteUri();
		if (attachmentRemoteUri != null)
		{
			final String imageUrl = attachmentRemoteUri.toString();
			// An original-size request skips both memory caches, because they are keyed by the
			// remote URL and can hold the reduced image decoded from storage.
			if (!isOriginalLoad)
			{
				// Get the bitmap from First Level Cache, which will be able to
				// not continuously downloading images
				bitmap = getFromFirstLevelCache(imageUrl);
				if (bitmap != null)
				{
					return bitmap;
				}

				// Get the bitmap from Second Level Cache, the bitmap may be
				// GCed just.
				bitmap = getFromSecondLevelCache(imageUrl);
				if (bitmap != null)
				{
					return bitmap;
				}
			}
			// The remoteUrl is not in Cache, so try the file already
			// downloaded to storage
			if (data.isAttachmentCached())
			{
				Uri attachmentCachedUri = data.getAttachmentCachedUri();
				if (attachmentCachedUri == null)
				{
					return bitmap;
				}

				// 已经下载800*600的大图,点击看原图.
				if (data.getIsThumbsnail800x600() && isOriginalLoad)
				{
					return bitmap;
				}

				// Getting the bitmap from hard disk, which will be stored in
				// First Level Cache temporarily
				LogX.d("SessionImageLoader FromCache",
						attachmentCachedUri.toString());
				// Files are decoded with a target of 360 dp converted to pixels for this screen,
				// and the result is cached under the remote URL, not the file path.
				bitmap = SessionTools.decodeImageUri(attachmentCachedUri,
						DensityUtils.dip2px(360.0f));

				if (bitmap != null)
				{
					// Stored in First Level Cache temporarily
					addImage2Cache(imageUrl, bitmap);
				}
			}
		}
		return bitmap;
	}

	private Bitmap getFromFirstLevelCache(final String imageUrl)
	{
		Bitmap bitmap;
		// Get the bitmap from First Level Cache.
		synchronized (mFirstLevelCache)
		{
			bitmap = mFirstLevelCache.get(imageUrl);
			if (bitmap != null)
			{
				// A recycled bitmap can no longer be drawn, so it is dropped and the caller falls
				// through to the next level.
				if (bitmap.isRecycled())
				{
					bitmap = null;
					mFirstLevelCache.remove(imageUrl);
				}
				else
				{
					// If it is in *mFirstLevelCache*, move it to the tail so
					// the most recently used image comes last
					mFirstLevelCache.remove(imageUrl);
					mFirstLevelCache.put(imageUrl, bitmap);
				}
			}
		}
		return bitmap;
	}

	private Bitmap getFromSecondLevelCache(final String imageUrl)
	{
		// No lock is needed here because the map is a ConcurrentHashMap; entries that were cleared
		// or recycled are removed so later lookups skip them.
		SoftReference<Bitmap> softReference = mSecondLevelCache.get(imageUrl);
		Bitmap bitmap = null;
		if (softReference != null)
		{
			// System GC may free memory at any time.
			bitmap = softReference.get();
			if (bitmap == null || bitmap.isRecycled())
			{
				bitmap = null;
				mSecondLevelCache.remove(imageUrl);
			}
		}
		return bitmap;
	}

	/*
	 * Loading picture from local place, this method may stuck for a long time,
	 * please sure don't call this in the main thread
	 */
	public static Bitmap loadImageFromLocalhost(final String imagePath)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		Bitmap bitmap = null;
		options.inJustDecodeBounds = true;
		try
		{
			// This first pass only fills in outWidth and outHeight and allocates no pixels.
			BitmapFactory.decodeFile(imagePath, options);
			// Both sides must exceed 2000: a 3000x2500 image is decoded at 1500x1250, a quarter of
			// the pixels, while 3000x1500 is decoded at full size. Both branches use ARGB_4444,
			// two bytes per pixel.
			if (options.outHeight > 2000 && options.outWidth > 2000)
			{
				options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.ARGB_4444;
				options.inSampleSize = 2;
				options.inJustDecodeBounds = false; // now we don't wanna
													// boundle options any
													// longer
				options.inPurgeable = true;
				options.inInputShareable = true;
				bitmap = BitmapFactory.decodeFile(imagePath, options);
			}
			else
			{
				options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.ARGB_4444;
				options.inSampleSize = 1;
				options.inJustDecodeBounds = false; // now we don't wanna
													// boundle options any
													// longer
				options.inPurgeable = true;
				options.inInputShareable = true;
				bitmap = BitmapFactory.decodeFile(imagePath, options);
			}
		}
		catch (Exception e)
		{
			LogX.e(TAG, "" + e.getMessage());
		}

		return bitmap;
	}

	public void addImage2Cache(String remoteUrl, Bitmap bitmap)
	{
		// A null URL or bitmap is ignored; otherwise the put may push the previous entry into the
		// second-level cache.
		if (bitmap == null || remoteUrl == null)
		{
			return;
		}
		synchronized (mFirstLevelCache)
		{
			mFirstLevelCache.put(remoteUrl, bitmap);
		}

	}

	public boolean isFromInternet()
	{
		return isFromInternet;
	}

	public Bitmap loadImage(final ImageView imageView,
			final ProgressBar mloadProgressBar, final Button mloadAgain,
			final TextView mloadSize, final Button mloadOrginal,
			final Button mloadCancle, final Boolean isOriginalLoad,
			final MessageData data, final SessionImageShowActivity activity)
	{
		loadAgainBtn = mloadAgain;

		// Getting the bitmap from cache first
		Bitmap bitmap = getBitmapFromCache(data, isOriginalLoad);
		
		// Only the message currently on screen updates the original button or starts a download;
		// for other messages the cached result, possibly null, is simply returned.
		if(activity.getCurrentMessageId()  == data.getId())
		{
			// The button appears only when the stored file is the 800x600 version of an attachment
			// larger than 500 KB, so the user can fetch the original.
			if (data.getAttachmentSize()/1024 > 500 && data.getIsThumbsnail800x600())
			{
				LogX.d("SessionImageLoader", "loadOrginal VISIBLE");
				mloadOrginal.setVisibility(View.VISIBLE);
			}
			else
			{
				LogX.d("SessionImageLoader", "loadOrginal GONE");
				mloadOrginal.setVisibility(View.GONE);
			}
		}

		if (bitmap == null && activity.getCurrentMessageId()  == data.getId())
		{
			// The file is already downloaded but could not be decoded, so
			// show the cracked picture instead
			if (data.isAttachmentCached() && !isOriginalLoad)
			{
				try
				{
					String path = StaticPhotos.getCrackedPictureUri()
							.toString();
					bitmap = BitmapFactory.decodeFile(path);
				}
				catch (Exception e)
				{
					LogX.e(TAG, "" + e.getMessage());
				}

			}
			else
			{
				// Getting bitmap from cache fail ,must be downloaded from
				// internet
				downloadImageFromInternetAsyn(imageView, mloadProgressBar,
						mloadAgain, mloadSize, mloadOrginal, mloadCancle,
						isOriginalLoad, data, activity);
			}
		}
		return bitmap;
	}

	/**
	 * Blocks until the response is read and decodes the body directly, with no caching; it returns
	 * null for any status other than 200 or an empty entity.
	 */
	public Bitmap loadImageFromInternet(String url)
	{
		Bitmap bitmap = null;
		HttpClient httpclient = new DefaultHttpClient();
		HttpParams httpParameters = httpclient.getParams();
		// The connection timeout is 3000 ms; the second setting is a socket buffer of 3000 bytes,
		// not a timeout.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
		HttpConnectionParams.setSocketBufferSize(httpParameters, 3000);
		HttpGet mhttpget = null;
		try
		{
			mhttpget = new HttpGet(url);
			HttpResponse resp = SNInstrumentation.execute(httpclient, mhttpget);
			if (resp.getStatusLine().getStatusCode() == 200)
			{
				HttpEntity entity = resp.getEntity();
				if (entity != null)
				{
					InputStream instream = null;
					try
					{
						instream = entity.getContent();
						bitmap = BitmapFactory.decodeStream(instream);
					}
					finally
					{
						if (instream != null)
						{
							instream.close();
						}
						entity.consumeContent();
					}
				}
			}
		}
		catch (ClientProtocolException e)
		{
			// On protocol or IO failure the request is aborted and the retry button is shown; the
			// method then returns null.
			mhttpget.abort();
			loadAgainBtn.setVisibility(View.VISIBLE);
		}
		catch (IOException e)
		{
			mhttpget.abort();
			loadAgainBtn.setVisibility(View.VISIBLE);
			LogX.e("DEBUG", "load image from internet error: " + e.toString());
		}
		return bitmap;
	}

	public void setFromInternet(boolean isFromInternet)
	{
		this.isFromInternet = isFromInternet;
	}

	public void showImageAsyn(ImageView imageView, MessageData msg,
			Bitmap bitmap, boolean isGIF, SessionImageShowActivity activity,
			Boolean isOrginalLoad)
	{
		// A cached GIF shown in a GifImageView is played from its file URI; if that throws, the
		// code falls through to the static bitmap path.
		if (isGIF && msg.isAttachmentCached())
		{
			if (imageView instanceof GifImageView)
			{
				try
				{
					((GifImageView) imageView).setImageURI(msg
							.getAttachmentCachedUri());
					return;
				}
				catch (Exception e)
				{
					LogX.e("cooker", "" + e.toString());
				}
			}
			
		}
		if (bitmap != null)
		{
			LogX.d("SessionImageLoader ", "" + msg.getAttachmentCachedUri());
			imageView.setImageBitmap(bitmap);
		}
		else
		{
			// Without a bitmap, the cached thumbnail is decoded and center-cropped to 100x100; if
			// that fails or no thumbnail exists, the activity's default bitmap is shown.
			if (msg.isImageThumbnailCached())
			{
				try
				{
					String thumbPath = msg.getImageThumbnailUri().getPath();
					final Bitmap oldBitmap = BitmapFactory
							.decodeFile(thumbPath);
					final Bitmap newBitmap = ThumbnailUtils
							.extractThumbnail(oldBitmap, 100, 100);
					imageView.setImageBitmap(newBitmap);
					return;
				}
				catch (Exception e)
				{
					LogX.e(TAG, "" + e.getMessage());
				}
			}

			imageView.setImageBitmap(activity.getDefaultBitmap());
		}
	}

	/**
	 * Keeps the views of one load request. Its UI work is posted to the activity that is active at
	 * callback time, looked up on each call, not the one passed to loadImage.
	 */
	static class CDownloadPictureCallback implements ImageSendRecv.ProcessingCallback
	{
		final ImageView mPhotoView;

		final ProgressBar mDownloadProgress;

		final Button mloadAgain;

		final TextView mloadSize;

		final String imageUrl;

		final Button mloadorginal;

		final Button mloadCancle;

		final boolean misOriginalLoad;

		final SessionImageLocalImageLoader loader;

		CDownloadPictureCallback(SessionImageLocalImageLoader loader,
				ImageView photoView, ProgressBar progress, Button load,
				TextView size, Button loadorginal, Button loadCancle,
				boolean isOriginalLoad, String imageUrl)
		{
			this.loader = loader;
			mPhotoView = photoView;
			mDownloadProgress = progress;
			mloadAgain = load;
			mloadSize = size;
			this.imageUrl = imageUrl;
			this.mloadorginal = loadorginal;
			this.mloadCancle = loadCancle;
			misOriginalLoad = isOriginalLoad;
		}

		final boolean checkProgressBar(MessageData mesgdata)
		{
			return TextUtils.equals(new StringBuilder().append(mesgdata.getSessionID()).append("+").append(mesgdata.getId()).toString(), (String) mDownloadProgress.getTag());
		}

		@Override
		public void onComplete(final boolean bSuccess, final MessageData data, Object callbackData1, Object callbackData2, Object callbackData3)
		{
			final SessionImageShowActivity activateActivity = SessionImageShowActivity
					.getActivateActivity();
			LogX.d("SessionImageLoader before bSuccess", "" + data.getAttachmentCachedUri());

			if (activateActivity != null)
			{
				activateActivity.runOnUiThread(new Runnable()
				{

					@Override
					public void run()
					{
						// The URL is released first, so the loadImage call below can start a new
						// download if the file still cannot be used.
						synchronized (loader.mDownloadingUrls)
						{
							loader.mDownloadingUrls.remove(imageUrl);
						}

						if (checkProgressBar(data))
						{
							mloadSize.setVisibility(View.GONE);
							mDownloadProgress.setVisibility(View.GONE);
							mloadCancle.setVisibility(View.GONE);
						}

						if (bSuccess)
						{
							if (activateActivity.getCurrentMessageId() == data.getId())
							{
								if (data.getAttachmentSize()/1024 > 500 && data.getIsThumbsnail800x600())
								{
									mloadorginal.setVisibility(View.VISIBLE);
									LogX.d("SessionImageLoader", "loadOrginal VISIBLE complete");
								}
								else
								{
									mloadorginal.setVisibility(View.GONE);
									LogX.d("SessionImageLoader", "loadOrginal GONE complete");
								}
							}
							LogX.d("SessionImageLoader  bSuccess", "" + data.getAttachmentCachedUri());

							if (data.isAttachmentCached())
							{
								// For an original load, getBitmapFromCache with true decodes the
								// new file into the first-level cache, so the following loadImage
								// with false finds it there instead of decoding again.
								if (misOriginalLoad)
								{
									loader.getBitmapFromCache(data, true);
									mPhotoView.setTag("com.mivaro.saas.snmessenger.intent.action.ADAPTER_UPDATE");
								}
								else
								{
									mPhotoView.setTag(null);
								}
								final Bitmap bitmap = loader.loadImage(mPhotoView, mDownloadProgress, mloadAgain, mloadSize, mloadorginal, mloadCancle, false, data, activateActivity);

								loader.showImageAsyn(mPhotoView, data, bitmap, data.isGIF(), activateActivity, misOriginalLoad);
							}
						}
						else
						{
							mloadAgain.setVisibility(View.VISIBLE);
							// The failure message differs according to whether external storage is
							// mounted.
							if (FileUtil.isSDCARDMounted())
							{
								Toast.makeText(activateActivity, R.string.download_fail, Toast.LENGTH_SHORT).show();
							}
							else
							{
								Toast.makeText(activateActivity, R.string.download_fail_no_sd_card, Toast.LENGTH_LONG).show();
							}

						}
					}
				});
			}

			// Sent whether or not an activity is active, and only the first time a file is cached
			// for a message that has no thumbnail yet; it carries the session, message id, local
			// path and size.
			if (bSuccess && data.isAttachment() && !data.isImageThumbnailCached() && data.isAttachmentCached())
			{
				Intent intent = new Intent("com.mivaro.saas.snmessenger.intent.action.PICTURE_DOWNLOADED");
				intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_ID", data.getSessionID());
				intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.MSG_ID", data.getId());
				intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.LOCAL_PATH", data.getAttachmentCached());
				intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FILE_LENGTH", data.getAttachmentSize());
				try
				{
					SnApp.getApplication().sendBroadcast(intent);
				}
				catch(Exception e)
				{
					LogX.e(TAG, "", e);
				}
			}
		}

		@Override
		public boolean onProcessing(long recved, long total, final MessageData data, Object callbackData1, Object callbackData2, Object callbackData3)
		{
			// Clamping keeps the divisor at least 1: receiving 5,000 of 10,000 bytes gives 5000 /
			// (10000 / 100) = 50 percent, and a total under 100 is raised to 100 so the division
			// by total / 100 never divides by zero.
			if (recved > total)
			{
				total = recved;
			}
			if(total<100)
			{
				total= 100;
			}
			final int percent = (int) (recved / (total / 100));
			final long currentBytes = recved;
			final long totalBytes = total;
			if (checkProgressBar(data))
			{
				final SessionImageShowActivity activateActivity = SessionImageShowActivity
						.getActivateActivity();
				if (activateActivity != null)
				{
					activateActivity.runOnUiThread(new Runnable()
					{

						@Override
						public void run()
						{
							// The views are updated only when the percent changes, and the three
							// views are made visible again only if all of them were hidden.
							if (mDownloadProgress.getProgress() != percent)
							{
								mDownloadProgress.setProgress(percent);

								mloadSize.setText(new StringBuilder().append(
										PhotoLocalImageLoader
												.getSizeOfLoad(currentBytes))
										.append("/")
										.append(PhotoLocalImageLoader
												.getSizeOfLoad(totalBytes))
										.toString());
								if (mDownloadProgress.getVisibility() != View.VISIBLE && mloadSize.getVisibility() != View.VISIBLE
										&& mloadCancle.getVisibility() != View.VISIBLE)
								{
									mDownloadProgress.setVisibility(View.VISIBLE);
									mloadSize.setVisibility(View.VISIBLE);
									mloadCancle.setVisibility(View.VISIBLE);
								}
							}

						}

					});
				}
			}
			LogX.d("cooker", "percent:" + percent);

			return true;
		}
	}

	/**
	 * Callback delivering a loaded image together with its URL.
	 *
	 */
	public interface ImageCallback
	{
		public void loadImage(String imageUrl, Bitmap bitmap);
	}
}
