/*
 * Loads one preview per task. doInBackground decodes on a worker thread and stores the bitmap in
 * BitmapCache under the uri's string form. onPostExecute then sets it on the view if the view
 * still exists. Callers pass the uri and the media type as the two execute arguments.
 */
package com.mivaro.snmessenger.session.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Decodes a preview off the UI thread: a picture scaled down to fit the screen, or a video's first
 * frame. Arguments: the file uri, then "media_image" or "media_video". The bitmap is cached under
 * the uri and shown in the view.
 */
public class ImageLoaderTask extends AsyncTask<Object, Void, Bitmap> {
    private static final int MAX_SIDE = 1280;
    /**
     * Held weakly, so a pending task does not keep the view of a closed screen alive.
     */
    private final WeakReference<ImageView> mImageView;

    public ImageLoaderTask(ImageView imageView) {
        mImageView = new WeakReference<ImageView>(imageView);
    }

    @Override
    protected Bitmap doInBackground(Object... params) {
        Uri uri = (Uri) params[0];
        String path = uri.getPath();
        Bitmap bitmap;
        if ("media_video".equals(params[1])) {
            bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the width and height and allocates no pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int sample = 1;
            // Doubles the sample size until both sides fit within 1280. A 4000x3000 photo gives 2
            // (2000x1500), then 4 (1000x750), so it decodes at 1000x750. If the bounds could not
            // be read, the loop ends at once with 1.
            while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            bitmap = BitmapFactory.decodeFile(path, options);
        }
        // A null bitmap from a failed decode is skipped by the cache and is not shown.
        BitmapCache.getInstance().putBitmapToMemoryCache(uri.toString(), bitmap);
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        ImageView view = mImageView.get();
        if (view != null && bitmap != null) {
            view.setImageBitmap(bitmap);
        }
    }
}
