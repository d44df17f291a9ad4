/*
 * Builds the banner pager from stored banners. update() keeps only the banners that are live now
 * and have a downloaded image, decodes each image into an ImageView, and passes matching lists of
 * banners and views to one BannerViewAdapter. The adapter is created on the first call and
 * refreshed on later calls. The same view list is kept in mImages, so a single tap that the pager
 * reports at a page index becomes a click on that page's view. Every update ends by asking
 * BannerService to sync.
 */
package com.mivaro.snmessenger.session.banner;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.database.operation.OperationBanners;

import java.util.ArrayList;
import java.util.List;

/**
 * The banner strip above the session list: the stored banners that are running now, one page
 * each; a tap opens the banner's link. Hidden while there is none.
 */
public class BannerView extends FrameLayout {
    /** Banners are synced from the server at most once in this time (ms). */
    public static final long KEEP_TIME = 60 * 60 * 1000L;

    private final BannerViewPager mViewPager;
    private BannerViewAdapter mAdapter;
    /**
     * Kept in the same order as the adapter's pages; each update replaces the whole list rather
     * than editing it.
     */
    private List<ImageView> mImages = new ArrayList<ImageView>();

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.banner_view, this, true);
        mViewPager = (BannerViewPager) findViewById(R.id.banner_pager);
        mViewPager.setOnSingleTouchListener(new BannerViewPager.OnSingleTouchListener() {
            @Override
            public void onSingleTouch(int pos) {
                // Skips a page index beyond the current list, e.g. a tap reported at index 2 after
                // an update left only two banners.
                if (pos < mImages.size()) {
                    mImages.get(pos).performClick();
                }
            }
        });
    }

    /**
     * Shows the stored banners whose time has come and not passed, and starts a sync.
     */
    public void update() {
        Context context = getContext();
        List<BannerEntity> banners = new ArrayList<BannerEntity>();
        List<ImageView> images = new ArrayList<ImageView>();
        long now = System.currentTimeMillis();
        for (BannerEntity banner : OperationBanners.getAllBannerList(context)) {
            // Both time bounds are inclusive; a banner with no local image path is left out, since
            // there is no file to decode.
            if (banner.getStartTime() <= now && now <= banner.getEndTime() && banner.getLocalPath() != null) {
                ImageView image = new ImageView(context);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setImageBitmap(BitmapFactory.decodeFile(banner.getLocalPath()));
                banners.add(banner);
                images.add(image);
            }
        }
        // Swapped in before the adapter gets the new lists, so that taps map to the new pages.
        mImages = images;
        if (mAdapter == null) {
            // The view's context must be an Activity, or this cast throws ClassCastException.
            mAdapter = new BannerViewAdapter((Activity) context, banners, images);
            mViewPager.setAdapter(mAdapter);
        } else {
            mAdapter.update(banners, images);
        }
        // Only the pager is hidden; the frame itself stays visible.
        mViewPager.setVisibility(banners.isEmpty() ? View.GONE : View.VISIBLE);
        BannerService.manualStartService(context);
    }
}
