/*
 * Full-screen pager that previews a list of images and videos, lets the user tick which ones to
 * send and whether they go as originals, and returns that choice to the launching activity.
 * onCreate reads the media list and any preselection from the launch extras, builds the views,
 * then sets the send button from the selection count. mResultPaths (path to compress flag) and
 * mResultMedias (path to Media) hold the selection; addResults and removeResults keep them in
 * step, and the checkbox listeners, the page-scroll callback and the send and back handlers all
 * read them. Send returns MediaSelectItem entries with RESULT_OK, asking first when the total
 * exceeds 5 MB without Wi-Fi.
 */
package com.mivaro.snmessenger.session;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.BaseActivity;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.filemanager.Common;
import com.mivaro.snmessenger.friendcircle.ui.stateshow.photoplay.FixedSpeedScroller;
import com.mivaro.snmessenger.friendcircle.ui.stateshow.photoplay.HackyViewPager;
import com.mivaro.snmessenger.friendcircle.ui.stateshow.photoplay.PhotoView;
import com.mivaro.snmessenger.friendcircle.ui.stateshow.photoplay.PhotoViewAttacher;
import com.mivaro.snmessenger.friendcircle.ui.stateshow.photoplay.ViewPagerCompat;
import com.mivaro.snmessenger.picture.browser.Media;
import com.mivaro.snmessenger.picture.browser.MediaSelectItem;
import com.mivaro.snmessenger.picture.browser.Video;
import com.mivaro.snmessenger.session.imageloader.BitmapCache;
import com.mivaro.snmessenger.session.imageloader.ImageFileUtil;
import com.mivaro.snmessenger.session.imageloader.ImageLoaderTask;
import com.mivaro.snmessenger.session.videorecord.VideoUtils;
import com.mivaro.snmessenger.tools.IconText;
import com.mivaro.snmessenger.tools.SystemBarTintManager;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.widget.IMDialog2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/* big picture preview */
public class PicturePreview extends BaseActivity implements android.view.View.OnClickListener {
	
	/**
	 * Media shown by the pager, indexed by page position; getIntentInfo replaces it depending on
	 * which extra is present.
	 */
	ArrayList<Media> mMediaMessages = new ArrayList<Media>();
	
	/**
	 * The key set is the current selection; each value is the compress flag, where true means
	 * compressed and false means send the original. Its size is compared with mMaxCount to enable
	 * or disable send.
	 */
	HashMap<String, Boolean> mResultPaths = new HashMap<String, Boolean>();
	/**
	 * Media objects for the selected paths, returned by backToSelectImage; its keys track
	 * mResultPaths through addResults and removeResults.
	 */
	private HashMap<String, Media> mResultMedias = new HashMap<String, Media>();
	/**
	 * Holds only the clicked media's path, valued by whether it was already preselected; used just
	 * to find the starting page.
	 */
	private HashMap<String, Boolean> mPreviewPaths = new HashMap<String, Boolean>();
	
	private FixedSpeedScroller mViewPagerScroller;
	ViewPagerCompat mViewPager;
	/**
	 * mMediasSize is cached in onCreate after getIntentInfo and feeds the "index/size" label, e.g.
	 * page 2 of 12 shows "3/12". mMaxCount defaults to 9.
	 */
	int mCurrentPosition, mMediasSize = 0, mMaxCount;

	CheckBox mSelection, mOriginalPic;
	View mTitleLayout, mOriginalLayout;
	private View mSelectionLayout;
	private TextView mOriginal, mPictureName; 
	TextView mPictureIndex, mSend;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_picture_preview);
		SnApp.getApplication().addActivity(this);
		
		
		// Must run before mMediasSize and init, because init indexes mMediaMessages with
		// mCurrentPosition.
		getIntentInfo();
		
		mMediasSize = mMediaMessages.size();
		
		init();
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.transparent);
		}
		
		int sendCount = mResultPaths.size();
		showSelectedPictureCount(sendCount);
		// Send stays enabled while the count is at most mMaxCount: with mMaxCount 9, nine
		// preselected items leave it white, ten turn it gray.
		if (sendCount < (mMaxCount + 1)) {
			mSend.setClickable(true);
			mSend.setTextColor(getResources().getColor(R.color.white));
		} else {
			mSend.setClickable(false);
			mSend.setTextColor(getResources().getColor(R.color.mid_gray));
			// mIsHasToast is shared with the selection listener, so the over-limit toast appears
			// at most once per activity instance.
			if (sendCount > mMaxCount && !mIsHasToast) {
				String maxPromptInfo_other = getResources().getString(R.string.exceed_max_picture);
				Toast.makeText(SnApp.getAppContext(), maxPromptInfo_other, Toast.LENGTH_LONG).show();
				mIsHasToast = true;
			}
		}
	}
	
	/**
	 * Current compress mode, applied to newly ticked media and, when the original checkbox
	 * toggles, to every selected path.
	 */
	Boolean mUseCompress = true;
	
	 @Override
	 protected void onDestroy() {
	        // Clears the shared memory cache that instantiateItem reads bitmaps from.
	        BitmapCache.getInstance().clearMemoryCache();
	     super.onDestroy();
	     SnApp.getApplication().removeActivity(this);
	    }
	
    /**
     * Returns the file length in bytes as a float, or 0 when the file is missing;
     * setSizeOfOriginal adds it into a long.
     */
    private float getSizeOfBitmap(String imgPath) {
    	File file = new File(imgPath);
        if (file.exists()) {
            return file.length();
        }
	    return (float) 0;
    }
    
    private Intent mIntent;
	private Bundle mBundle;
	private Media mClickMedia;
	private boolean mIsFromDynamic = false;
    
    
    /**
     * Chooses the media list by extras in priority order: camera preview, IMAGE_PATH, then the
     * dynamic selection. Every item of the first list found is preselected as compressed; if none
     * of the three keys is present the list stays empty.
     */
    private void getIntentInfo(){
    	mIntent = getIntent();
        mBundle = mIntent.getExtras();
        mIsFromDynamic = mBundle.getBoolean("com.mivaro.saas.snmessenger.intent.extra.IS_FROM_DYNAMIC", false);
    	mMaxCount = mBundle.getInt("com.mivaro.saas.snmessenger.intent.extra.MAX_SELECT_IMAGE_COUNT", 9);
    	
    	// Camera previews are all preselected and the pager starts at page 0.
    	if (mIntent.hasExtra("com.mivaro.saas.snmessenger.intent.extra.CAMERA_PREVIEW_URI")) {
    		mMediaMessages = mIntent.getParcelableArrayListExtra("com.mivaro.saas.snmessenger.intent.extra.CAMERA_PREVIEW_URI");
    		for (Media message : mMediaMessages) {
    			addResults(message, true);
    		}
    	} else if (mBundle.containsKey("com.mivaro.saas.snmessenger.intent.extra.IMAGE_PATH")) { //预览选择的图片
    		mMediaMessages = mBundle.getParcelableArrayList("com.mivaro.saas.snmessenger.intent.extra.IMAGE_PATH");
    		for (Media message : mMediaMessages) {
    			addResults(message, true);
    		}
    		// With a clicked item, the pager shows the full IMAGE_PATH_ALL list and starts on the
    		// clicked item, while the selection still comes from IMAGE_PATH.
    		if(mBundle.containsKey("com.mivaro.saas.snmessenger.intent.extra.MAGE_PATH_CLICK")){ //点击预览图片
    			mClickMedia = mBundle.getParcelable("com.mivaro.saas.snmessenger.intent.extra.MAGE_PATH_CLICK");
    			if(mResultPaths.containsKey(mClickMedia.getPath())){ 
    				mPreviewPaths.put(mClickMedia.getPath(), true);
    			}else{
    				mPreviewPaths.put(mClickMedia.getPath(), false);
    			}
    			if(mBundle.containsKey("com.mivaro.saas.snmessenger.intent.extra.IMAGE_PATH_ALL")){
    				// Replaces the list but keeps the selection; the loop stops at the first
    				// match, and without a match the position stays 0.
    				mMediaMessages = mBundle.getParcelableArrayList("com.mivaro.saas.snmessenger.intent.extra.IMAGE_PATH_ALL");
    		    	for(int i=0,size = mMediaMessages.size();i<size;i++){
    		    		if(mPreviewPaths.containsKey(mMediaMessages.get(i).getPath())){
    		    			mCurrentPosition = i;
    		    			break;
    		    		}
    		    	}
    			}
    		}else{
    			// Without a clicked item, starts on the first item of the full list that is
    			// preselected: selection {b} in [a, b, c] gives position 1.
    			if(mBundle.containsKey("com.mivaro.saas.snmessenger.intent.extra.IMAGE_PATH_ALL")){
    				mMediaMessages = mBundle.getParcelableArrayList("com.mivaro.saas.snmessenger.intent.extra.IMAGE_PATH_ALL");
    		    	for(int i=0,size = mMediaMessages.size();i<size;i++){
    		    		if(mResultPaths.containsKey(mMediaMessages.get(i).getPath())){
    		    			mCurrentPosition = i;
    		    			break;
    		    		}
    		    	}
    			}
    		}
		} else if (mBundle.containsKey("com.mivaro.saas.snmessenger.intent.extra.DYNAMIC_ALREADY_SELECT_IMAGE_PATH")) {
			// Forces the dynamic flag on; the starting page comes from an int extra, defaulting to
			// 0.
			mIsFromDynamic = true;
			mMediaMessages = mBundle.getParcelableArrayList("com.mivaro.saas.snmessenger.intent.extra.DYNAMIC_ALREADY_SELECT_IMAGE_PATH");
			for (Media message : mMediaMessages) {
				addResults(message, true);
			}
			
			mCurrentPosition = mIntent.getIntExtra("com.mivaro.saas.snmessenger.intent.extra.DYANMIC_CLICK_IMAGE_POSITION", 0);
		}
    }
	
	private void init() {
		mTitleLayout = findViewById(R.id.titleLayout);
		mPictureIndex = (TextView) mTitleLayout.findViewById(R.id.picture_index);
		mPictureName = (TextView) mTitleLayout.findViewById(R.id.picture_name);
		
		IconText iconBack = (IconText) mTitleLayout.findViewById(R.id.icon_back);
		iconBack.setOnClickListener(this);
		mSend = (TextView) findViewById(R.id.icon_send);
		mSend.setOnClickListener(this);

		mOriginalPic = (CheckBox) findViewById(R.id.picture_un_compress);//原图按钮
		mSelection = (CheckBox) findViewById(R.id.selection);//选择图片
		// Sets the starting page's check state before the listeners are attached further down, so
		// this setChecked does not run addResults.
		if (!mResultPaths.isEmpty()) {
			if (mResultPaths.containsKey(mMediaMessages.get(mCurrentPosition).getPath())) {
				mSelection.setChecked(true);
			}
		}
		mSelectionLayout = findViewById(R.id.selectionLayout);
		mOriginalLayout = findViewById(R.id.originalLayout);
		mOriginal = (TextView) findViewById(R.id.original);
		mViewPager = (HackyViewPager) findViewById(R.id.hackyview);
		mViewPagerScroller = new FixedSpeedScroller(this);
		
		//init图片的速度
		mViewPagerScroller.initViewPagerScroll(mViewPager);
		
		// SamplePagerAdapter ignores its constructor argument.
		mViewPager.setAdapter(new SamplePagerAdapter(mPictureIndex));
		mViewPager.setCurrentItem(mCurrentPosition);
		
		updateMediaName(mCurrentPosition);

		mPictureIndex.setText(String.valueOf(mCurrentPosition + 1) + "/" + mMediasSize);

        // onPageSelected and onPageScrolled do nothing; every per-page update runs in
        // onPageScrollStateChanged, on each scroll state change.
        mViewPager.setOnPageChangeListener(new ViewPagerCompat.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				int curIndex = mViewPager.getCurrentItem(); //获取当前页面位置索引
				// Stored first because updateOriginalLayout reads mCurrentPosition.
				mCurrentPosition = curIndex;
				
				updateOriginalLayout();
				
				updateMediaName(curIndex);
				mPictureIndex.setText(String.valueOf(curIndex + 1) + "/" + mMediasSize);
				
				// setChecked fires MyCheckedListener whenever the state changes, so these calls
				// can add or remove the current page's media and rewrite every compress flag.
				if (mResultPaths.containsKey(mMediaMessages.get(curIndex).getPath())) {
					mSelection.setChecked(true);
					// The original checkbox shows the inverse of the stored compress flag.
					mOriginalPic.setChecked(!(mResultPaths.get(mMediaMessages.get(curIndex).getPath())));
				} else {
					mSelection.setChecked(false);
					mOriginalPic.setChecked(false);
				}
			}
		});
		mSelectionLayout.setOnClickListener(new MyClickListener());
		mOriginalLayout.setOnClickListener(new MyClickListener());

		// Hides the original option when the starting page is a Video.
		updateOriginalLayout();

		mOriginalPic.setOnCheckedChangeListener(new MyCheckedListener());
		mSelection.setOnCheckedChangeListener(new MyCheckedListener());

		// After listeners are attached, an unticked start page forces original off; the listener
		// then returns early because selection is unchecked.
		if (!mSelection.isChecked()) {
			mOriginalPic.setChecked(false);
		}
	}
	
	boolean mIsHasToast;
	/**
	 * Appends the count only for 1..mMaxCount: with mMaxCount 9, four selected shows "ok(4)" and
	 * ten shows the bare label.
	 */
	final void showSelectedPictureCount(int count) {
		String numberInfo = getResources().getString(R.string.ok);
		if (count > 0 && count < (mMaxCount + 1)) {
			numberInfo += "(" + count + ")" ;
		}
		mSend.setText(numberInfo);
	}
	
	/**
	 * Sums file sizes only for paths flagged false (send original): originals of 1.5 MB and 2 MB
	 * give a label with about 3.5 MB.
	 */
	final void setSizeOfOriginal(HashMap<String, Boolean> resultPaths) {
		
		long oriSizeCount = 0;
        for (Map.Entry<String, Boolean> entry : resultPaths.entrySet()) {
        	String key = entry.getKey();
        	if(!resultPaths.get(key)) { 
        		oriSizeCount += getSizeOfBitmap(key);
        	}
        }
		
		if (oriSizeCount > 0) {
			mOriginal.setText(getResources().getString(R.string.original_picture) + "("
					+ Formatter.formatFileSize(SnApp.getAppContext(), oriSizeCount) + ")");
		} else {
			mOriginal.setText(getResources().getString(R.string.original_picture));
		}
	}

	/**
	 * set translucent status bar
	 * @param open : true:set; false: relieve
	 */
	@SuppressLint("NewApi")
	private void setTranslucentStatus(boolean open) {
			// Sets or clears FLAG_TRANSLUCENT_STATUS on the window attributes; onCreate calls it
			// only on KitKat and later, where that flag exists.
			Window win = getWindow();
			WindowManager.LayoutParams winParams = win.getAttributes();
			final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			if (open) {
				winParams.flags |= bits;
			} else {
				winParams.flags &= ~bits;
			}
			win.setAttributes(winParams);
	}

	/**
	 * Handles both checkboxes, which set each other, so one tap can run this method several times
	 * in nested calls.
	 */
	class MyCheckedListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			LogX.d("PicturePreview---OnCheckedChangeListener---originalPic---" + mOriginalPic.isChecked());
			switch (buttonView.getId()) {
				case R.id.selection:
					if (isChecked) {
						// Uses the pager's current item rather than mCurrentPosition.
						Media methodMedia = mMediaMessages.get(mViewPager.getCurrentItem());
						addResults(methodMedia, mUseCompress);
						// Mirrors the compress mode onto the original checkbox; when that changes
						// its state it re-enters this method through the picture_un_compress case.
						mOriginalPic.setChecked(!mUseCompress);
						// Ticking a tenth item with mMaxCount 9 disables send and shows the toast
						// once.
						if (mResultPaths.size() > mMaxCount) {
							mSend.setClickable(false);
							mSend.setTextColor(getResources().getColor(R.color.mid_gray));
							if(!mIsHasToast){
								String maxPromptInfo = getResources().getString(R.string.exceed_max_picture);
								Toast.makeText(SnApp.getAppContext(), maxPromptInfo, Toast.LENGTH_LONG).show();
								mIsHasToast = true;
							}
						} else {
							mSend.setClickable(true);
							mSend.setTextColor(getResources().getColor(R.color.white));
						}
					} else {
						Media methodMedia = mMediaMessages.get(mViewPager.getCurrentItem());
						removeResults(methodMedia);
						
						// Clearing original here reaches the picture_un_compress case, which
						// returns early because selection is already unchecked.
						mOriginalPic.setChecked(false);
						if (mResultPaths.size() > mMaxCount) {
							mSend.setClickable(false);
							mSend.setTextColor(getResources().getColor(R.color.mid_gray));
						} else {
							mSend.setClickable(true);
							mSend.setTextColor(getResources().getColor(R.color.white));
						}
					}

					showSelectedPictureCount(mResultPaths.size());
					
					break;
					
				case R.id.picture_un_compress:
					// Ticking original turns compression off and also ticks selection, then stores
					// the current media with flag false.
					if (isChecked) {
						mUseCompress = false;
						mSelection.setChecked(true);
						
						LogX.d("PicturePreview---OnCheckedChangeListener---selection---" + mSelection.isChecked());
						
						Media methodMedia = mMediaMessages.get(mViewPager.getCurrentItem());
						addResults(methodMedia, mUseCompress);
					} else if (!mSelection.isChecked()) {
						return;
					} else {
						mUseCompress = true;
						Media methodMedia = mMediaMessages.get(mViewPager.getCurrentItem());
						addResults(methodMedia, mUseCompress);
					}
					// Original mode applies to the whole selection, so every flag is overwritten
					// before the size label is recomputed.
					for (Map.Entry<String, Boolean> entry : mResultPaths.entrySet()) { //更改所有值
						entry.setValue(mUseCompress);
			        }
					setSizeOfOriginal(mResultPaths);
					break;
				default:
					break;
			}

		}
	}

	final void updateMediaName(int currentPosition) {
		// Guards against a layout without the name view.
		if (mPictureName != null) {
			Media media = mMediaMessages.get(currentPosition);
			mPictureName.setText(media.getName());
		}
	}
	
	/**
	 * Reads mCurrentPosition, so callers must update it first, as the scroll listener does.
	 */
	final void updateOriginalLayout() {
		Media media = mMediaMessages.get(mCurrentPosition);
		if (media instanceof Video) {
			mOriginalLayout.setVisibility(View.GONE);
		} else {
			mOriginalLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Only when launched with IMAGE_PATH, returns the selected Media under "preview_back_media" on
	 * the launch intent with RESULT_CANCELED; the order follows HashMap values, not the pager.
	 */
	private void backToSelectImage() {
		if(mBundle.containsKey("com.mivaro.saas.snmessenger.intent.extra.IMAGE_PATH")){
			if (mResultPaths == null) {
			} else {
				ArrayList<Media> medias = new ArrayList<Media>();
				medias.addAll(mResultMedias.values());
				Bundle bundle = new Bundle();
				bundle.putParcelableArrayList("preview_back_media", medias);
				mIntent.putExtras(bundle);
				setResult(Activity.RESULT_CANCELED, mIntent);
			}
		}else{
			setResult(Activity.RESULT_CANCELED);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.icon_back:
				backToSelectImage();
				this.finish();
				break;
			case R.id.icon_send:
				Parcelable[] preViewMedias;
				long totalSize = 0;
				// The array is sized by the selection count and filled in pager order, not in the
				// order the items were ticked.
				if (!mResultPaths.isEmpty()) { 
					int i = 0;
					preViewMedias = new Parcelable[mResultPaths.size()];
					for (Media media : mMediaMessages) {
						if (mResultPaths.containsKey(media.getPath())) {
							// The total uses Media.getSize, not the file lengths used for the
							// original-size label.
							totalSize += media.getSize();
							MediaSelectItem item;
							if (media instanceof Video) {
								Video video = (Video) media;
								item = new MediaSelectItem(media.getPath(), mResultPaths.get(media.getPath()), 
										"media_video",
										ImageFileUtil.getFirstFrameImagePath(media.getPath()), video.getDuration());
							} else {
								item = new MediaSelectItem(media.getPath(), mResultPaths.get(media.getPath()), 
										"media_image",
										null, 0L);
							}
							preViewMedias[i++] = item;
						}
					}
				} else {
					// With nothing ticked, sends the current page alone with its compress flag
					// true.
					preViewMedias = new Parcelable[1];
					MediaSelectItem item;
					String path = mMediaMessages.get(mCurrentPosition).getPath();
					totalSize = mMediaMessages.get(mCurrentPosition).getSize();
					if (mMediaMessages.get(mCurrentPosition) instanceof Video) {
						Video video = (Video) mMediaMessages.get(mCurrentPosition);
						item = new MediaSelectItem(path, true, 
								"media_video",
								ImageFileUtil.getFirstFrameImagePath(path), video.getDuration());
					} else {
						item = new MediaSelectItem(path, true, 
								"media_image",
								null, 0L);
					}
					preViewMedias[0] = item;
				}
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putParcelableArray("com.mivaro.saas.snmessenger.intent.extra.IMAGE_PATH", preViewMedias);

				intent.putExtras(bundle);
				// over 5 MB without Wi-Fi: ask before sending
				if (totalSize > 5242880L && !Common.isWifiConnected()) {
					showConfirmSelectionDialog(intent);
				} else {
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
				break;
			default:
				break;
		}
	}

    /**
     * Only the confirm button sets the result and finishes; otherwise the preview stays open.
     */
    private void showConfirmSelectionDialog(final Intent intent) {
		IMDialog2 sdialog = new IMDialog2(this);
		sdialog.setTitle(R.string.media_send_big_file_tip);
		sdialog.setOnClickListener(new IMDialog2.BaseIMDialogOnClickListener() {

			@Override
			public void onBtnConfirmClick() {
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
			
		});
		sdialog.show();
	}
	
	
	/**
	 * Row taps only toggle checkboxes, leaving the bookkeeping to MyCheckedListener; the play
	 * button is handled here too.
	 */
	class MyClickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.selectionLayout:
				if (mSelection.isChecked()) {
					mSelection.setChecked(false);
				} else {
					mSelection.setChecked(true);
					mOriginalPic.setClickable(true);
					mOriginalLayout.setClickable(true);
				}
				break;
			case R.id.originalLayout:
				if (mOriginalPic.isChecked()) {
					mOriginalPic.setChecked(false);
				} else {
					// Ticking the original row also ticks selection so the page joins the
					// selection.
					mOriginalPic.setChecked(true);
					mSelection.setChecked(true);
				}
				LogX.d("PicturePreview---OnClickListener---selection---" + mSelection.isChecked());
				break;
			case R.id.play_video:
				// instantiateItem attaches this listener to the play button only on Video pages,
				// so the current item is a Video here.
				Video video = (Video) mMediaMessages.get(mViewPager.getCurrentItem());
				VideoUtils.playVideo(PicturePreview.this, video.getPath());
				break;
			default:
				break;
			}
		}
	}

	
	
	/**
	 *  add selected image or video to selected Medias.
	 * */
	final void addResults(Media methodMedia, boolean isCompress) {
		mResultPaths.put(methodMedia.getPath(), isCompress);
		if (!mResultMedias.containsKey(methodMedia.getPath())) {
			mResultMedias.put(methodMedia.getPath(), methodMedia);
		}
	}
	
	/**
	 * Removes the path from both maps; does nothing when the path is not in mResultMedias.
	 */
	final void removeResults(Media methodMedia) {
		if (mResultMedias.containsKey(methodMedia.getPath())) {
			if (mResultMedias.containsKey(methodMedia.getPath())) {
				mResultPaths.remove(methodMedia.getPath());
				mResultMedias.remove(methodMedia.getPath());
			}
		}
	}

	
	
	/**
	 * Inflates one preview_item per entry of mMediaMessages; pages are keyed by their own views.
	 */
	class SamplePagerAdapter extends PagerAdapter {

		public SamplePagerAdapter(TextView pictureIndex) {
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view = (View) object;
			if (view != null) {
				container.removeView(view);
			}
		}

		@Override
		public int getCount() {
			return mMediaMessages.size();
		}
		
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
		
		@Override
		public View instantiateItem(ViewGroup container, final int position) {
			// Inflated without a parent, then added to the container with WRAP_CONTENT below.
			View previewItem = LayoutInflater.from(container.getContext()).inflate(R.layout.preview_item, null);

			Media media = mMediaMessages.get(position);
			String paramType = "media_image";
			if (media instanceof Video) {
				paramType = "media_video";
			}
			ImageButton videoPlay = (ImageButton) previewItem.findViewById(R.id.play_video);
			if (media instanceof Video) {
				videoPlay.setVisibility(View.VISIBLE);
				videoPlay.setOnClickListener(new MyClickListener());
			} else {
				videoPlay.setVisibility(View.GONE);
			}

			PhotoView photoView = (PhotoView) previewItem.findViewById(R.id.preview_image);
			
			Uri u = Uri.parse("file://" + media.getPath());
			
			String cacheKey = u.toString();
			
			// A memory-cache hit is shown at once; a miss starts an ImageLoaderTask with the URI
			// and media type.
			Bitmap bitmap = BitmapCache.getInstance().getBitmapFromMemoryCache(cacheKey);  
	        if (bitmap != null) {  
	        	photoView.setImageBitmap(bitmap);  
	        } else {  
	        	new ImageLoaderTask(photoView).execute(u, paramType);  
	        }  

			container.addView(previewItem, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			return previewItem;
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

	private boolean mIsGone = false;

	/**
	 * Each tap toggles the title bar, with mIsGone tracking whether it is hidden.
	 */
	class MyTabListener implements PhotoViewAttacher.OnViewTapListener {
		@Override
		public void onViewTap(View v, float x, float y) {
			if (!mIsGone) {
				mTitleLayout.setVisibility(View.GONE);
				mIsGone = true;
			} else {
				mTitleLayout.setVisibility(View.VISIBLE);
				mIsGone = false;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The result is set before super.onBackPressed finishes the activity.
		backToSelectImage();
		super.onBackPressed();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LogX.d("onConfigurationChanged");
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			LogX.d("当前屏幕为横屏");
		} else {
			LogX.d("当前屏幕为竖屏");
		}
	}
}
