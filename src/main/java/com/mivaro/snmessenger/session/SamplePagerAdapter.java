/*
 * Supplies the image viewer's pager with one image view per image message, working through the
 * activity's package-visible fields rather than its own state. Each new page overwrites the
 * activity's msg, isGIF and photoView and marks its position as not showing the original. It then
 * starts an async load over a placeholder and stores a weak reference to the view by position. The
 * activity's buttons and page-change listener use that map to find the view again. Destroyed pages
 * leave the container, but their map entries stay until the activity clears them.
 */
package com.mivaro.snmessenger.session;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivaro.snmessenger.friendcircle.ui.stateshow.photoplay.PhotoView;
import com.mivaro.snmessenger.obj.MessageData;

import java.lang.ref.WeakReference;

import pl.droidsonroids.gif.GifImageView;

class SamplePagerAdapter extends PagerAdapter {
    final SessionImageShowActivity activity;
    /**
     * The TextView argument is not kept; only the activity is stored.
     */
    public SamplePagerAdapter(final SessionImageShowActivity activity, TextView nNumber) {
        this.activity = activity;
    }


    @Override
    public int getCount() {
        // Pages map one-to-one onto mImageMessages, so list index equals pager position.
        return activity.mImageMessages.size();
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        // Shared fields end up describing the page instantiated last, which may be a neighbour of
        // the visible one.
        activity.msg = activity.mImageMessages.get(position);
        activity.isOrginalMap.put(position, false);
        activity.isGIF = activity.msg.isGIF();
        if (activity.isGIF) {
            activity.photoView = new GifImageView(container.getContext());
        } else {
            activity.photoView = new PhotoView(container.getContext());
        }
        // Returning false leaves the long press unconsumed.
        activity.photoView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
        // The placeholder stays until the async load replaces it.
        activity.photoView.setImageBitmap(activity.defaultBitmap);
        // The last argument is false here and on page changes; only the load-original button
        // passes true.
        activity.mImageLoader.showImageAsyn(activity.photoView, activity.msg, activity.mImageLoader.loadImage(activity.photoView,
                activity.mDownloadProgress, activity.loadAgain, activity.loadSize,
                activity.loadOrginal, activity.loadCancle, activity.isOrginalMap.get(position), activity.msg, activity),
                activity.isGIF, activity, false);
        if (activity.isGIF) {
            activity.photoView.setAdjustViewBounds(true);
        }
        container.addView(activity.photoView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A weak reference keeps the map from holding removed views alive.
        activity.mMapPosition2PhotoView.put(position, new WeakReference<>(activity.photoView));
        return activity.photoView;
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        if (view != null) {
            container.removeView(view);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
    }
}
