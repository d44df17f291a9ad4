/*
 * Shows the pictures of one friend-circle post or topic full screen, one per page, with a
 * long-press menu for saving the picture. onCreate reads the state id, topic flag and start
 * position from the intent, loads the picture list from the database and attaches a pager whose
 * adapter builds a GIF or photo view for each page and hands it to the async loader. The loader
 * also gets the progress, size, retry, original and cancel widgets, which all pages share.
 * Scroll-state changes and the retry and original buttons look up the current page's view in a
 * position-to-view map that instantiateItem fills, then call the loader again. The fields
 * dynamicStatePic, photoView, isGIF and defaultBitmap are shared, and each callback overwrites
 * them before it uses them.
 */
package com.mivaro.snmessenger.friendcircle.ui.stateshow.photoplay;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SNTabBaseActivity;
import com.mivaro.snmessenger.database.operation.OperationDynamicState;
import com.mivaro.snmessenger.friendcircle.ui.stateshow.DynamicStatePic;
import com.mivaro.snmessenger.tools.CustomDialog;
import com.mivaro.snmessenger.tools.IconText;
import com.mivaro.snmessenger.tools.SystemBarTintManager;
import com.mivaro.snmessenger.util.FileUtil;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.SnCloudDiskCache2Local;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

/**
 * 类说明 :朋友圈大图界面
 */
public class DynamicStatePicShowAcitivity extends SNTabBaseActivity {
    /**
     * Log tag used by savePic and onCreate.
     */
    protected final String tag = "DynamicStatePicShowAcitivity";
    /**
     * Declared as ViewPagerCompat; onCreate assigns the HackyViewPager found in the layout.
     */
    ViewPagerCompat mViewPager;

    String stateId;//当前的图片ID，动态ID或者话题ID
    /**
     * Filled from OperationDynamicState in onCreate; the adapter's page count is its size, and
     * onDestroy clears it.
     */
    List<DynamicStatePic> dynamciStatePics;
    PhotoLocalImageLoader mImageLoader;// 异步加载图片
    /**
     * Each instantiateItem call overwrites this with a 100x100 thumbnail of the page it just
     * built, so it may belong to a neighbouring page rather than the current one.
     */
    Bitmap defaultBitmap;  ///默认图片
    TextView mtitle;
    Dialog mdialog;  ////长按菜单
    DynamicStatePic dynamicStatePic;
    /**
     * Starts as the intent's position and is set to the current item on every scroll-state change;
     * it is passed to each loader call.
     */
    int index;  ///当前的position
    Button loadAgain;  ///加载
    private FixedSpeedScroller viewPagerScroller;
    /**显示原图*/
    Button loadOrginal;  ///加载
    /**取消下载*/
    Button loadCancel;  ///取消下载
    /**
     * The progress bar, size label and the retry, original and cancel buttons form one set shared
     * by all pages, so each page change resets their visibility.
     */
    TextView loadSize;
    boolean isGIF;
    ImageView photoView;
    ProgressBar mDownloadProgress;// 进度条
    boolean isTopic;
    /**
     * One-based number of the current page, used in the "n/total" title.
     */
    int currentPo;
    /**
     * Cancel flag per page position: instantiateItem sets it to false, the cancel button sets it
     * to true, and the map is passed to the loader.
     */
    SparseBooleanArray isCancleMap = new SparseBooleanArray();
    /**
     * Becomes true when "show original" is tapped; it is reset to false on each scroll-state
     * change and each new page.
     */
    boolean isLoadOrginal = false;
    /**
     * Weak references keyed by page position, written by instantiateItem, so the map alone does
     * not keep page views alive after destroyItem removes them.
     */
    final SparseArray<WeakReference<ImageView>> mMapPosition2PhotoView = new SparseArray<WeakReference<ImageView>>();
    Dialog mdialog2 = null;

    /***
     * 搜索本地数据查询照片数据
     * */
    private File findFileInSnCloudCacheTable(String downloadPath) {
        // Returns null when the path is null or empty, or when the cache has no entry for it.
        File localFile = null;
        if (!TextUtils.isEmpty(downloadPath)) {
            // The extension is stripped before the cache lookup, e.g. "pics/a.jpg" becomes
            // "pics/a"; a dot at index 0 or no dot leaves the path as is.
            int index = downloadPath.lastIndexOf('.');
            downloadPath = (index > 0) ? downloadPath.substring(0, index) : downloadPath;
            localFile = SnCloudDiskCache2Local.getLocalCachedFile(downloadPath);
        }
        return localFile;

    }

    /**
     * 保存图片
     */
    final void savePic() {
        int currentItem = mViewPager.getCurrentItem();
        DynamicStatePic statePic = dynamciStatePics.get(currentItem);
        String localPath = statePic.getOriginalUrl();
        File file = findFileInSnCloudCacheTable(localPath);
        if (file != null) {
            String baseFilePath = FileUtil.IMAGE_SAVE_PATH;
            File tempBase = new File(baseFilePath);
            // A mkdirs failure is ignored here; it then surfaces as a failed copy and the failure
            // toast.
            if (!tempBase.exists()) {
                try {
                    tempBase.mkdirs();
                } catch (Exception e) {
                }
            }
            String targetFilePath = null;
            // The file is named after the current time in milliseconds plus the URL's extension,
            // e.g. "<millis>.jpg", so repeated saves do not overwrite each other.
            String filePath = String.valueOf(System.currentTimeMillis());
            targetFilePath = filePath + "." + FileUtil.getFileExtension(localPath);
            boolean flg = false;
            File toFile = new File(baseFilePath, targetFilePath);
            try {
                flg = FileUtil.copyFile(file, toFile);
                // The media scan lets the gallery pick up the new file.
                FileUtil.scanFileAsync(toFile);
            } catch (Exception e) {
                LogX.e(tag, "" + e.getMessage());
            }
            // flg stays false if the copy throws, so an exception also produces the failure toast.
            Toast.makeText(this, flg ? getResources().getString(R.string.save_pic_file_ok, "douya/pictures") : getResources()
                    .getString(R.string.save_pic_file_fail), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, R.string.please_wait_picture_download, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets or clears the translucent status bar flag on a copy of the window attributes;
     * setAttributes writes it back so the change takes effect.
     */
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    public int getCurrentPosition() {
        return mViewPager.getCurrentItem();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogX.d("onConfigurationChanged");
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LogX.d("ORIENTATION_LANDSCAPE");
        } else {
            LogX.d("ORIENTATION_PORTRAIT");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photoplay);
        mtitle = (TextView) findViewById(R.id.title);
        Intent intent = getIntent();
        // The state id and topic flag together pick which post's or topic's pictures getPhotos
        // returns.
        stateId = intent.getStringExtra("com.mivaro.saas.snmessenger.intent.extra.STATE_ID");
        isTopic = intent.getBooleanExtra("com.mivaro.saas.snmessenger.intent.extra.IS_TOPIC", false);
        dynamciStatePics = OperationDynamicState.getInstance(this).getPhotos(stateId, isTopic);
        LogX.d(tag, "" + dynamciStatePics.size());
        index = intent.getIntExtra("com.mivaro.saas.snmessenger.intent.extra.POSITION", 0);
        mViewPager = (HackyViewPager) findViewById(R.id.hackyview);
        // The fixed-speed scroller is installed into the pager before the adapter is attached.
        viewPagerScroller = new FixedSpeedScroller(this);
        viewPagerScroller.initViewPagerScroll(mViewPager);
        mDownloadProgress = (ProgressBar) findViewById(R.id.download_pb);
        loadSize = (TextView) findViewById(R.id.download_size);
        loadAgain = (Button) findViewById(R.id.download_again);
        loadOrginal = (Button) findViewById(R.id.download_orginal);
        // Reloads the current page with isLoadOrginal set to true, and hides the button so it
        // cannot be tapped twice.
        loadOrginal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadOrginal.setVisibility(View.GONE);
                isLoadOrginal = true;
                final int position = mViewPager.getCurrentItem();
                dynamicStatePic = dynamciStatePics.get(position);
                // The current page's view comes from the weak-reference map that instantiateItem
                // filled.
                photoView = mMapPosition2PhotoView.get(position).get();
                isGIF = photoView instanceof GifImageView;
                mImageLoader.showImageAsyn(photoView, mDownloadProgress, loadAgain,
                        loadSize, loadOrginal, loadCancel, dynamicStatePic, defaultBitmap, mdialog2, stateId, isTopic, index, isGIF, DynamicStatePicShowAcitivity.this, position, isLoadOrginal, isCancleMap);
                if (isGIF) {
                    photoView.setAdjustViewBounds(true);
                }
            }
        });
        loadCancel = (Button) findViewById(R.id.cancle_download);
        // Marks the current page as cancelled in isCancleMap and leaves only the retry button
        // visible.
        loadCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentPosition = mViewPager.getCurrentItem();
                isCancleMap.put(currentPosition, true);
                loadCancel.setVisibility(View.GONE);
                loadSize.setVisibility(View.GONE);
                mDownloadProgress.setVisibility(View.GONE);
                loadOrginal.setVisibility(View.GONE);
                loadAgain.setVisibility(View.VISIBLE);
            }
        });
        // Retries the load for the current page, keeping its GIF or photo view type.
        loadAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAgain.setVisibility(View.GONE);
                int position = mViewPager.getCurrentItem();
                dynamicStatePic = dynamciStatePics.get(position);
                photoView = mMapPosition2PhotoView.get(position).get();
                isGIF = photoView instanceof GifImageView;
                // View.isActivated exists only from Honeycomb on, so older devices always reload;
                // newer ones show the default bitmap instead while the pager is activated.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    mImageLoader.showImageAsyn(photoView, mDownloadProgress, loadAgain,
                            loadSize, loadOrginal, loadCancel, dynamicStatePic, defaultBitmap, mdialog2, stateId, isTopic, index, isGIF, DynamicStatePicShowAcitivity.this, mViewPager.getCurrentItem(), isLoadOrginal, isCancleMap);
                } else {
                    if (!mViewPager.isActivated()) {
                        mImageLoader.showImageAsyn(photoView, mDownloadProgress, loadAgain,
                                loadSize, loadOrginal, loadCancel, dynamicStatePic, defaultBitmap, mdialog2, stateId, isTopic, index, isGIF, DynamicStatePicShowAcitivity.this, mViewPager.getCurrentItem(), isLoadOrginal, isCancleMap);
                        if (isGIF)
                            photoView.setAdjustViewBounds(true);

                    } else {
                        photoView.setImageBitmap(defaultBitmap);
                    }
                }
            }
        });
        // The loader is created before the adapter is set, because instantiateItem calls it for
        // every page.
        mImageLoader = new PhotoLocalImageLoader();
        final View dialogView = getLayoutInflater().inflate(R.layout.dialog_photo, null);
        Button save = (Button) dialogView.findViewById(R.id.save);
        Button cancel = (Button) dialogView.findViewById(R.id.cancel);
        // Long-press menu holding the save and cancel buttons, shown at the bottom of the screen.
        mdialog = CustomDialog.setDialogWindow(this, dialogView, Gravity.BOTTOM);//长按菜单
        mImageLoader.setFromInternet(true);
        mViewPager.setAdapter(new SamplePagerAdapter(this, mtitle));
        // Opens at the tapped picture rather than the first one.
        mViewPager.setCurrentItem(index);
        final IconText backIcon = (IconText) findViewById(R.id.dynamic_state_back);//返回按钮
        final IconText savePhoto = (IconText) findViewById(R.id.dynamic_state_extendsive);
        // Title is one-based, e.g. start index 2 with 5 pictures shows "3/5".
        int count = mViewPager.getCurrentItem() + 1;
        mtitle.setText(new StringBuilder().append(count).append("/").append(dynamciStatePics.size()));
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mdialog.isShowing()) {
                    mdialog.dismiss();
                }
                savePic();

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mdialog.isShowing()) {
                    mdialog.dismiss();
                }
            }
        });
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        savePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePic();
            }
        });

        // Returning false lets the long press also reach other handlers.
        mViewPager.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                //长按菜单
                mdialog.show();
                return false;
            }
        });
        /**翻页切换大图**/
        mViewPager.setOnPageChangeListener(new ViewPagerCompat.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1,
                                       int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
                int position = mViewPager.getCurrentItem();
                DynamicStatePicShowAcitivity.this.index = position;
                dynamicStatePic = dynamciStatePics.get(position);//获取当前大图
                isLoadOrginal = false;
                // With a single picture none of this runs, and the title keeps the "1/1" set in
                // onCreate.
                if (mViewPager.getAdapter().getCount() != 1) {
                    currentPo = position + 1;
                    mtitle.setText(new StringBuilder().append(currentPo).append("/").append(dynamciStatePics.size()));
                    mDownloadProgress.setVisibility(View.GONE);
                    loadSize.setVisibility(View.GONE);
                    loadAgain.setVisibility(View.GONE);
                    loadCancel.setVisibility(View.GONE);
                    String original = dynamicStatePic.getOriginal();
                    // The original button is offered only when the size exceeds 500 KB and the
                    // original name has the 800x600 thumbnail marker; e.g. 614400 bytes gives 600
                    // > 500.
                    if (Long.valueOf(dynamicStatePic.getPicSize())/1024 > 500 && null != original && original.contains("THUMB800x600_")) {
                        LogX.d("onPageScrollStateChanged", "loadOrginal VISIBLE");
                        loadOrginal.setVisibility(View.VISIBLE);
                    } else {
                        LogX.d("onPageScrollStateChanged", "loadOrginal GONE");
                        loadOrginal.setVisibility(View.GONE);
                    }
                    photoView = mMapPosition2PhotoView.get(position).get();
                    // Skips the reload when the page view has already been collected.
                    if (photoView != null) {
                        isGIF = photoView instanceof GifImageView;
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                            mImageLoader.showImageAsyn(photoView, mDownloadProgress, loadAgain,
                                    loadSize, loadOrginal, loadCancel, dynamicStatePic, defaultBitmap, mdialog2, stateId, isTopic, index, isGIF, DynamicStatePicShowAcitivity.this, position, isLoadOrginal, isCancleMap);
                        } else {
                            // Same version rule as the retry button: while the pager is activated
                            // only the default bitmap is shown.
                            if (mViewPager.isActivated()) {
                                photoView.setImageBitmap(defaultBitmap);
                            } else {
                                mImageLoader.showImageAsyn(photoView, mDownloadProgress, loadAgain,
                                        loadSize, loadOrginal, loadCancel, dynamicStatePic, defaultBitmap, mdialog2, stateId, isTopic, index, isGIF, DynamicStatePicShowAcitivity.this, position, isLoadOrginal, isCancleMap);
                                if (isGIF)
                                    photoView.setAdjustViewBounds(true);
                            }
                        }
                    }
                }
            }
        });
        // From KitKat on, the status bar is made translucent and tinted transparent so the
        // pictures can draw behind it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.transparent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mViewPager != null) {
            mViewPager.setBackgroundDrawable(null);
        }
        if (dynamciStatePics != null) {
            dynamciStatePics.clear();
        }
        defaultBitmap = null;
        mImageLoader = null;
        mtitle = null;
        mdialog = null;
        mMapPosition2PhotoView.clear();
        photoView = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                if (!mdialog.isShowing()) {
                    mdialog.show();
                } else {
                    mdialog.dismiss();
                }
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    /**
     * Builds one image view per picture and records it in mMapPosition2PhotoView.
     */
    class SamplePagerAdapter extends PagerAdapter {
        final DynamicStatePicShowAcitivity activity;

        public SamplePagerAdapter(DynamicStatePicShowAcitivity imgaeAcitivity, TextView title) {
            super();
            activity = imgaeAcitivity;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            final View layoutImage = (View) object;
            if (layoutImage != null) {
                container.removeView(layoutImage);
            }
        }

        @Override
        public int getCount() {
            return dynamciStatePics.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public View instantiateItem(ViewGroup container, final int position) {
            isCancleMap.put(position, false);
            isLoadOrginal = false;
            dynamicStatePic = dynamciStatePics.get(position);
            String path = dynamicStatePic.getThumbnail();
            Bitmap bitmap1 = BitmapFactory.decodeFile(path);
            defaultBitmap = ThumbnailUtils.extractThumbnail(bitmap1, 100, 100);//默认图片
            // The view type comes from the original URL, not the thumbnail, so an animated
            // original gets a GifImageView.
            isGIF = FileUtil.isGIF(dynamicStatePic.getOriginalUrl());
            if (isGIF) {
                photoView = new GifImageView(container.getContext());
            } else {
                photoView = new PhotoView(container.getContext());
            }
            // Long press on a page toggles the menu dialog, unlike the pager's own long press,
            // which only shows it.
            photoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!activity.mdialog.isShowing()) {
                        activity.mdialog.show();
                    } else {
                        activity.mdialog.dismiss();
                    }
                    return false;
                }
            });

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                mImageLoader.showImageAsyn(photoView, mDownloadProgress, loadAgain,
                        loadSize, loadOrginal, loadCancel, dynamicStatePic, defaultBitmap, mdialog2, stateId, isTopic, index, isGIF, DynamicStatePicShowAcitivity.this, position, isLoadOrginal, isCancleMap);
                container.addView(photoView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                // While the pager is activated the page gets only the placeholder bitmap and no
                // load is started.
                if (mViewPager.isActivated()) {
                    photoView.setImageBitmap(defaultBitmap);
                    container.addView(photoView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                } else {
                    mImageLoader.showImageAsyn(photoView, mDownloadProgress, loadAgain,
                            loadSize, loadOrginal, loadCancel, dynamicStatePic, defaultBitmap, mdialog2, stateId, isTopic, index, isGIF, DynamicStatePicShowAcitivity.this, position, isLoadOrginal, isCancleMap);
                    // GIF views adjust their bounds to keep the animation's aspect ratio.
                    if (isGIF)
                        photoView.setAdjustViewBounds(true);
                    container.addView(photoView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            }
            // Recorded after the view is added, so later scroll and button handlers can find it by
            // position.
            mMapPosition2PhotoView.put(position, new WeakReference<ImageView>(photoView));
            return photoView;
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

}
