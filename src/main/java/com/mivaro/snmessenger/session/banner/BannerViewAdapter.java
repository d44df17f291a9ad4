/*
 * A pager adapter that shows a prepared list of banner image views and opens a banner's target url
 * in a browser when it is tapped. A position indexes imgList and list in parallel, so both must
 * hold the same banners in the same order; update replaces both together.
 */
package com.mivaro.snmessenger.session.banner;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.mivaro.snmessenger.session.PhotoContainer;
import com.mivaro.snmessenger.util.CacheableBitmapDrawable;
import com.mivaro.snmessenger.util.LogX;

import java.lang.ref.WeakReference;
import java.util.List;

public class BannerViewAdapter extends PagerAdapter {
    private static final String TAG = "BannerViewAdapter";
    public int mCount   ;
    private List<ImageView> imgList;
    /**
     * Held as a weak reference, so the adapter does not keep the activity alive on its own.
     */
    final WeakReference<Activity> mContext;
    List<BannerEntity> list;

    public BannerViewAdapter(Activity activity,List<BannerEntity> list,List<ImageView> imgList){
        mContext = new WeakReference<Activity>(activity);
        this.list = list;
        this.imgList = imgList;
    }

    public static void addPhotoToMemoryCache(String url, CacheableBitmapDrawable bitmap){
        PhotoContainer.addPhotoToMemoryCache(url, bitmap);
    }

    public static CacheableBitmapDrawable getPhotoFromMemCache(String url){
        return PhotoContainer.getPhotoFromMemCache(url);
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getCount() {
        // The page count comes from imgList, not from mCount.
        return imgList.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public ImageView instantiateItem(View container, final int position) {
        // The click listener is attached again each time a page is created; it captures the
        // position so it can look up the matching entity's url.
        imgList.get(position).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = list.get(position).getUrl();
                if(LogX.isLoggable())LogX.d(TAG, url);
                if(!url.contains("http")) url = "http://"+url;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                mContext.get().startActivity(intent);
            }
        });
        ((ViewPager) container).addView(imgList.get(position));
        return imgList.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void setCount(int count){
        // Counts outside 1 to 10 are ignored and trigger no refresh.
        if(count>0 && count <=10){
            mCount = count;
            notifyDataSetChanged();
        }
    }

    public void update(List<BannerEntity> list,List<ImageView> imgList){
        this.imgList = imgList;
        this.list = list;
        notifyDataSetChanged();
    }

}
