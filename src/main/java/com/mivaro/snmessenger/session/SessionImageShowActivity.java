/*
 * Shows the image messages of one chat session in a swipeable full-screen pager. onCreate reads
 * the message id, session id and burn flag from the intent and fetches the whole session. It keeps
 * only image messages and starts on the one matching the id; initViews then wires the pager,
 * download buttons, save dialog and page listener. The adapter, listener and buttons share mutable
 * fields: msg, photoView, isGIF, the original-image flags and the position-to-view map. A static
 * weak reference exposes the resumed instance, and the activity finishes on every pause.
 */
package com.mivaro.snmessenger.session;

import android.app.Dialog;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SNTabBaseActivity;
import com.mivaro.snmessenger.friendcircle.ui.stateshow.photoplay.FixedSpeedScroller;
import com.mivaro.snmessenger.friendcircle.ui.stateshow.photoplay.HackyViewPager;
import com.mivaro.snmessenger.friendcircle.ui.stateshow.photoplay.ViewPagerCompat;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.obj.MessageData.ContentTypeClass;
import com.mivaro.snmessenger.tools.CustomDialog;
import com.mivaro.snmessenger.tools.IconText;
import com.mivaro.snmessenger.tools.SystemBarTintManager;
import com.mivaro.snmessenger.util.FileUtil;
import com.mivaro.snmessenger.util.ImageSendRecv;
import com.mivaro.snmessenger.util.LogX;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class SessionImageShowActivity extends SNTabBaseActivity {
    /**
     * Log tag used by savePic.
     */
    private final String tag = "SessionImageShowActivity";
    SessionImageLocalImageLoader mImageLoader;
    ViewPagerCompat mViewPager;
    Button loadOrginal, loadCancle, loadAgain;
    TextView mTitle, loadSize;
    /**
     * Set by the adapter for the last instantiated page and by the page listener from the view's
     * class. The download buttons reuse whatever value it holds.
     */
    boolean isGIF;
    /**
     * Filled once in onCreate, in session order; an index here is a pager position.
     */
    ArrayList<MessageData> mImageMessages = new ArrayList<>();
    /**
     * 固定滑动速度变量
     */
    private FixedSpeedScroller viewPagerScroller;
    ImageView photoView;
    /**
     * Denominator of the "n/total" title, fixed once the list is filled.
     */
    int mImagesSize = 0;
    /**
     * 当前展示图片
     */
    private int mCurrentPosition = 0;
    IconText extendsiveButton;
    /**
     * Scratch message shared by the adapter, buttons and page listener.
     */
    MessageData msg;
    Bitmap defaultBitmap;
    /**
     * Per position, true only after "load original" is tapped; SparseBooleanArray.get returns
     * false for absent keys. Reset to false when a page is instantiated or the pager settles on
     * it.
     */
    SparseBooleanArray isOrginalMap = new SparseBooleanArray();
    /**
     * Entries survive destroyItem and are only cleared in onDestroy.
     */
    final SparseArray<WeakReference<ImageView>> mMapPosition2PhotoView = new SparseArray<>();
    /**
     * 是否阅后即焚消息
     */
    boolean isBurnOfMsg = false;
    ProgressBar mDownloadProgress;
    /**
     * 记录已废弃的阅后即焚消息ID
     */
    List<Integer> mBurnMsgIdList = new ArrayList<>();
    private int mMessageID;
    private String mSessionId;
    /**
     * One-based index of the current page, used in the title.
     */
    int currentPo;
    private Dialog mPopDialog;
    /**
     * Set in onResume and cleared in onPause, so it holds an instance only while that instance is
     * in the foreground.
     */
    private static WeakReference<SessionImageShowActivity> mActivity = new WeakReference<>(null);

    public static synchronized SessionImageShowActivity getActivateActivity() {
        return mActivity.get();
    }

    /**
     * 获取图片消息
     */
    private void getImageMessages(List<MessageData> listMsgMsg, int selectMsgId) {
        // Keeps session order. If several image messages share selectMsgId, the last one wins.
        // Example: [text, image id 5, image id 9] with id 9 gives mImageMessages [5, 9] and
        // mCurrentPosition 1.
        synchronized (this) {
            for (MessageData msg : listMsgMsg) {
                if (msg.getContentTypeClass() == ContentTypeClass.IMAGE) {
                    mImageMessages.add(msg);
                    if (msg.getId() == selectMsgId) {
                        mCurrentPosition = mImageMessages.size() - 1;
                    }
                }
            }
        }
    }

    /**
     * 初始化View
     */
    private void initViews() {
        // Needs at least one image message, because mImageMessages.get(mCurrentPosition) below
        // indexes the list.
        mTitle = (TextView) findViewById(R.id.title);
        mViewPager = (HackyViewPager) findViewById(R.id.hackyview);
        // Attaches a scroller to the pager so page swipes run at a fixed speed.
        viewPagerScroller = new FixedSpeedScroller(this);
        viewPagerScroller.initViewPagerScroll(mViewPager);
        mDownloadProgress = (ProgressBar) findViewById(R.id.download_pb);
        loadSize = (TextView) findViewById(R.id.download_size);
        loadOrginal = (Button) findViewById(R.id.download_orginal);
        // Marks the current position as wanting the original and reloads it with true as the final
        // flag, unlike the other load paths.
        loadOrginal.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadOrginal.setVisibility(View.GONE);
                int currentItem = mViewPager.getCurrentItem();
                isOrginalMap.put(currentItem, true);
                msg = mImageMessages.get(currentItem);
                // Views come from the position map, not from photoView, which may point at a
                // neighbouring page.
                photoView = mMapPosition2PhotoView.get(currentItem).get();
                mImageLoader.showImageAsyn(photoView, msg, mImageLoader
                        .loadImage(photoView, mDownloadProgress, loadAgain,
                                loadSize, loadOrginal, loadCancle,
                                isOrginalMap.get(currentItem), msg,
                                SessionImageShowActivity.this), isGIF,
                        SessionImageShowActivity.this, true);
                if (isGIF) {
                    photoView.setAdjustViewBounds(true);
                }
            }
        });
        loadCancle = (Button) findViewById(R.id.cancle_download);
        // Stops the download thread for the current message and swaps the progress UI for the
        // retry button.
        loadCancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                msg = mImageMessages.get(mViewPager.getCurrentItem());
                ImageSendRecv.stopThread(msg);
                loadCancle.setVisibility(View.GONE);
                loadSize.setVisibility(View.GONE);
                mDownloadProgress.setVisibility(View.GONE);
                loadAgain.setVisibility(View.VISIBLE);
            }
        });
        loadAgain = (Button) findViewById(R.id.download_again);
        // Retries with the position's stored original flag, so a cancelled original download asks
        // for the original again.
        loadAgain.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAgain.setVisibility(View.GONE);
                int currentItem = mViewPager.getCurrentItem();
                msg = mImageMessages.get(currentItem);
                photoView = mMapPosition2PhotoView.get(currentItem).get();
                mImageLoader.showImageAsyn(photoView, msg, mImageLoader
                        .loadImage(photoView, mDownloadProgress, loadAgain,
                                loadSize, loadOrginal, loadCancle,
                                isOrginalMap.get(currentItem), msg,
                                SessionImageShowActivity.this), isGIF,
                        SessionImageShowActivity.this, false);
                if (isGIF) {
                    photoView.setAdjustViewBounds(true);
                }
                photoView.invalidate();
            }
        });
        // Created before the adapter is attached, since the adapter's instantiateItem calls it.
        mImageLoader = new SessionImageLocalImageLoader();
        View view = getLayoutInflater().inflate(R.layout.dialog_photo, null);
        Button mSavePhoto = (Button) view.findViewById(R.id.save);
        Button mCancelDialog = (Button) view.findViewById(R.id.cancel);
        IconText mReBack = (IconText) this
                .findViewById(R.id.dynamic_state_back);
        extendsiveButton = (IconText) this.findViewById(R.id.dynamic_state_extendsive);
        // Only the starting message is checked here; the page listener toggles the save button
        // after that.
        if (mImageMessages.get(mCurrentPosition).isMsgOfBAR()) {
            extendsiveButton.setVisibility(View.GONE);
        }
        mPopDialog = CustomDialog.setDialogWindow(this, view, Gravity.BOTTOM);
        mImageLoader.setFromInternet(true);
        mViewPager.setAdapter(new SamplePagerAdapter(this, mTitle));
        mViewPager.setCurrentItem(mCurrentPosition);
        // For example, position 2 of 10 shows "3/10".
        mTitle.setText(new StringBuilder(String.valueOf(mCurrentPosition + 1))
                .append("/").append(mImagesSize).toString());
        // A 300x300 placeholder decoded once and reused by every page while its image loads.
        defaultBitmap = ThumbnailUtils.extractThumbnail(BitmapFactory
                .decodeStream(getResources()
                        .openRawResource(R.drawable.ic_pic_default_small)),
                300, 300);

        mSavePhoto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                savePic();
            }
        });
        mCancelDialog.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopDialog(false);
            }
        });
        mReBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SessionImageShowActivity.this.finish();
            }
        });
        extendsiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePic();
            }
        });

        // All work happens in onPageScrollStateChanged. It fires on each state change (dragging,
        // settling, idle), so the block can run several times per swipe.
        mViewPager.setOnPageChangeListener(new ViewPagerCompat.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
                int currentItem = mViewPager.getCurrentItem();
                msg = mImageMessages.get(currentItem);
                // Overwrites the intent's burn flag with the current message's, which is what
                // MyReceiver reads.
                isBurnOfMsg = msg.isMsgOfBAR();
                if (isBurnOfMsg) {
                    extendsiveButton.setVisibility(View.GONE);
                } else {
                    extendsiveButton.setVisibility(View.VISIBLE);
                }
                // A burn-after-reading message already deleted elsewhere closes the viewer instead
                // of showing.
                if (isBurnOfMsg
                        && mBurnMsgIdList.contains(msg.getId())) {//如果阅后即焚消息被删
                    Toast.makeText(SessionImageShowActivity.this,
                            R.string.has_been_burned, Toast.LENGTH_SHORT).show();
                    SessionImageShowActivity.this.finish();
                } else {
                    // Settling on a page always drops back to the thumbnail choice and hides all
                    // download controls.
                    isOrginalMap.put(currentItem, false);
                    currentPo = currentItem + 1;
                    mTitle.setText(new StringBuilder(String.valueOf(currentPo))
                            .append("/").append(mImagesSize).toString());
                    loadSize.setVisibility(View.GONE);
                    loadCancle.setVisibility(View.GONE);
                    mDownloadProgress.setVisibility(View.GONE);
                    loadAgain.setVisibility(View.GONE);
                    // Integer division decides visibility. A size of 513024 gives 501 and shows
                    // the button if the message is an 800x600 thumbnail; 512000 gives 500 and
                    // hides it.
                    if ((msg.getAttachmentSize() / 1024 > 500)
                            && msg.getIsThumbsnail800x600()) {
                        Log.e("onPageScrollStateChanged", "loadOrginal VISIBLE");
                        loadOrginal.setVisibility(View.VISIBLE);
                    } else {
                        Log.e("onPageScrollStateChanged", "loadOrginal GONE");
                        loadOrginal.setVisibility(View.GONE);
                    }
                    // Cached attachments are left as they are; only uncached ones get the
                    // placeholder and a new load.
                    if (!msg.isAttachmentCached()) {
                        photoView = mMapPosition2PhotoView.get(currentItem).get();
                        if (photoView != null) {
                            // The GIF flag is taken from the view type the adapter created for
                            // this page.
                            isGIF = photoView instanceof GifImageView;
                            photoView.setImageBitmap(defaultBitmap);
                            mImageLoader.showImageAsyn(photoView, msg, mImageLoader
                                            .loadImage(photoView, mDownloadProgress,
                                                    loadAgain, loadSize, loadOrginal,
                                                    loadCancle, isOrginalMap.get(currentItem), msg,
                                                    SessionImageShowActivity.this), isGIF,
                                    SessionImageShowActivity.this, false
                            );
                            if (isGIF) {
                                photoView.setAdjustViewBounds(true);
                            }
                        }
                    }
                }
            }
        });
    }


    /**
     * 保存当前图片
     */
    final void savePic() {
        // Copies the cached attachment of the current page into FileUtil.IMAGE_SAVE_PATH under its
        // attachment file name. It then requests a media scan, toasts the outcome and closes the
        // dialog.
        MessageData msg = mImageMessages.get(mViewPager.getCurrentItem());
        Uri uriSrc = msg.getAttachmentCachedUri();
        String strDirName = FileUtil.IMAGE_SAVE_PATH;
        File dirFile = new File(strDirName);
        if (!dirFile.exists()) {
            try {
                // A failure to create the folder is only logged; the copy below then decides the
                // result.
                dirFile.mkdirs();
            } catch (Exception ex) {
                if (LogX.isLoggable()) {
                    LogX.e(tag, "" + ex.toString());
                }
            }
        }
        File fileDest = new File(strDirName, msg.getAttachmentFileName());
        boolean bRet = false;
        try {
            // Any exception, including one from a null cached Uri, leaves bRet false and shows the
            // failure prompt.
            File fileSource = new File(uriSrc.getPath());
            bRet = FileUtil.copyFile(fileSource, fileDest);
            FileUtil.scanFileAsync(fileDest);
        } catch (Exception e) {
            LogX.e(tag, "" + e.getMessage());
        }
        String strPrompt;
        if (bRet) {
            String douYaFolderName = "douya/pictures";
            strPrompt = getResources().getString(R.string.save_pic_file_ok,
                    douYaFolderName);
        } else {
            strPrompt = getResources().getString(R.string.save_pic_file_fail);
        }
        Toast.makeText(SessionImageShowActivity.this, strPrompt,
                Toast.LENGTH_LONG).show();
        showPopDialog(false);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photoplay);
        // An id of 0, the default when the extra is missing, is treated as no selection, and no
        // messages are loaded.
        mMessageID = getIntent().getIntExtra(
                "com.mivaro.saas.snmessenger.intent.extra.MSG_ID", 0);
        mSessionId = getIntent().getStringExtra(
                "com.mivaro.saas.snmessenger.intent.extra.SESSION_ID");
        isBurnOfMsg = getIntent().getBooleanExtra(
                "com.mivaro.saas.snmessenger.intent.extra.IS_BURN_MSG", false);
        if (!TextUtils.isEmpty(mSessionId) && mMessageID != 0) {
            boolean newDraft = false;
            // Requests the whole session, passing Integer.MAX_VALUE and 0, and keeps only its
            // image messages.
            List<MessageData> sessionMessages = MessageData.getSession(
                    mSessionId, Integer.MAX_VALUE, 0, true, newDraft);
            if (sessionMessages != null && !sessionMessages.isEmpty()) {
                getImageMessages(sessionMessages, mMessageID);
            }
        }
        // Must be set before initViews, which writes it into the title.
        mImagesSize = mImageMessages.size();
        initViews();
        /**
         * 半透顶状态导航栏 版本4.4之后的才出现
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {// >=4.4
            // The status bar is made translucent and tinted transparent so the image can extend
            // under it.
            setTranslucentStatus(true);

            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.transparent);// 通知栏所需颜色

        }
        IntentFilter intent = new IntentFilter();
        intent.addAction("com.mivaro.saas.snmessenger.intent.action.DELETE_MSG");

    }

    @Override
    public void onDestroy() {
        // Drops references to the bitmap, loader, dialog and views so the destroyed activity does
        // not keep them.
        super.onDestroy();
        if (mViewPager != null) {
            mViewPager.setBackgroundDrawable(null);
        }
        if (mImageMessages != null) {
            mImageMessages.clear();
        }
        defaultBitmap = null;
        mImageLoader = null;
        mTitle = null;
        mPopDialog = null;
        mMapPosition2PhotoView.clear();
        photoView = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bHandled = true;
        switch (keyCode) {
            // The menu key opens the save dialog; every other key goes to the superclass.
            case KeyEvent.KEYCODE_MENU:
                showPopDialog(true);
                break;
            default:
                bHandled = super.onKeyDown(keyCode, event);
        }

        return bHandled;
    }

    final void showPopDialog(boolean isShow) {
        // Does nothing for burn-after-reading messages or before the dialog exists. Hiding happens
        // only if the dialog is showing.
        if (!mImageMessages.get(mViewPager.getCurrentItem()).isMsgOfBAR()
                && mPopDialog != null) {
            if (isShow) {
                mPopDialog.show();
            } else if (mPopDialog.isShowing()) {
                mPopDialog.dismiss();
            }
        }
    }

    @Override
    public void onPause() {
        // Clears the static reference before finishing, so the viewer closes whenever it leaves
        // the foreground.
        setActivateActivity(null);
        super.onPause();
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        setActivateActivity(this);
    }

    public int getCurrentMessageId() {
        // Reads the pager's current item, so it reflects the visible page rather than the shared
        // msg field.
        return mImageMessages.get(mViewPager.getCurrentItem()).getId();
    }

    public Bitmap getDefaultBitmap() {
        // The 300x300 placeholder, or null after onDestroy.
        return defaultBitmap;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogX.d("onConfigurationChanged");
        // Only logs the new orientation; nothing in the layout changes.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {// 当前为横屏
            LogX.d("当前屏幕为横屏");

        } else {// 当前为竖屏
            LogX.d("当前屏幕为竖屏");
        }
    }

    public static synchronized void setActivateActivity(SessionImageShowActivity activity) {
        // Passing null leaves an empty reference; any other value replaces it.
        mActivity.clear();
        if (activity != null) {
            mActivity = new WeakReference<>(activity);
        }
    }

    /**
     * 主要是fragmentActivity 设置半透状态栏
     */
    private void setTranslucentStatus(boolean on) {
        // 版本不小于19才能调用此函数
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // Sets or clears only the translucent-status bit, leaving the other window flags
        // untouched.
        if (on) {
            winParams.flags |= bits;

        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
}
