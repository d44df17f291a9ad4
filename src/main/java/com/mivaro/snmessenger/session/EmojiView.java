/*
 * Emoji picker panel: two tab icons choose a CLOUD or LION set, which rebuilds a ViewPager of grid
 * pages sized by EmojiImageAdapter.getPages(), plus a row of page-indicator dots. A tap on a grid
 * item turns its drawable id into smiley text through ExpressionSwitch and passes it to the
 * Callback, or calls delete for the delete key. Long-pressing an emoji shows a preview popup.
 * Long-pressing the delete key at grid position 17 starts a repeating delete that the shared touch
 * listener stops when the finger lifts. Call init after the child views exist, then setCallback
 * and setEmojiView, before the user interacts.
 */
package com.mivaro.snmessenger.session;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.tools.ExpressionPoupWindow;
import com.mivaro.snmessenger.util.LogX;

import java.util.ArrayList;

public class EmojiView extends LinearLayout implements View.OnClickListener {
    private final static String TAG = "EmojiViewPager";
    /**
     * Strips under the cloud and lion tab icons; setEmojiView colors the selected one orange_red
     * and the other expression_color.
     */
    private View cloudOrange;
    private View lionOrange;

    private LayoutInflater inflater;
    
    private ViewPager mExpressionPage;// 表情页
    private MyViewPageAdapter viewPageAdapter;
    private ImageView emotionCloud;
    private ImageView emotionLion;

    
    /**
     * One inflated page view per grid page of the current set, indexed by ViewPager position and
     * rebuilt by addList on every set switch.
     */
    ArrayList<View> mList = new ArrayList<View>();
    ImageView[] mImageViews; // 小圆点图片的集合
    private LinearLayout mViewGroup;
    private View mExpressionOne;

    /**
     * Delay in milliseconds between repeated deletes while the delete key is held.
     */
    private final int INTERVAL_DELETING_LONG_CLICK = 100;
    /**
     * Set chosen last by setEmojiView; page switches and long-press previews build their adapters
     * and popups from it.
     */
    EmojiImageAdapter.EmojiTypes mCurrentEmojiType = EmojiImageAdapter.EmojiTypes.UNKOWN;
    /**
     * True while a repeating delete is running; mDeleteRunnable reposts itself only while it
     * holds, and taps are ignored meanwhile.
     */
    boolean mIsDeleting = false;
    boolean mStopLongClick = false;
    /**
     * Preview popup opened by a long press, kept so the touch listener can dismiss it when the
     * finger lifts.
     */
    PopupWindow mPopupWindow;
    private final int INVALID_RESOURCE_ID = 0;
    
    private EmojiImageAdapter mImageAdapter;
    
	public interface Callback{
		void input(String s);
		void delete();
	}
	
	Callback mCallback;
	
	public EmojiView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmojiView(Context context) {
		super(context);
	}
	
	/**
	 * Refills mList with pageLayout fresh inflations of the set's page layout; for an unsupported
	 * type it logs and leaves mList empty.
	 */
	private void addList(EmojiImageAdapter.EmojiTypes type, int pageLayout) {
	    mList.clear();
	    
	    int layoutId = -1;
	    if (type == EmojiImageAdapter.EmojiTypes.CLOUD) {
	    	layoutId = R.layout.expression_one;
	    } else if (type == EmojiImageAdapter.EmojiTypes.LION) {
	    	layoutId = R.layout.lion_expression;
	    } else {
	    	LogX.w(TAG, "addList, type is not supported.");
	    	return;
	    }
	    
	    for (int i = 0; i < pageLayout; ++i)
	    {
	        mList.add(inflater.inflate(layoutId, null));
	    }
	}
	
	/**
	 * Rebuilds the indicator row with one dot per entry in mList, the first highlighted to match
	 * page 0, so it must run after addList.
	 */
	private void initImageView() {
	    // 插入点前，移除所有点
	    mViewGroup.removeAllViews();

	    int length = mList.size();
	    mImageViews = new ImageView[mList.size()];
	    for (int i = 0; i < length; i++) {

	        ImageView imageView = new ImageView(getContext());
	        
	        // LayoutParams sizes are in pixels: each dot is 12 by 12 px with a 12 px gap on its
	        // right.
	        LayoutParams params = new LayoutParams(12, 12);
	        params.setMargins(0, 0, 12, 0);
	        imageView.setLayoutParams(params);
	        
	        mImageViews[i] = imageView;
	        if (i == 0) 
	        {
	            mImageViews[i].setBackgroundResource(R.drawable.circle_mid_gray_small);
	        }
	        else
	        {
	            mImageViews[i].setBackgroundResource(R.drawable.circle_gray_small);
	        }
	  
	        mViewGroup.addView(imageView);
	    }
	}
	
	/**
	 * Looks up the child views and wires the tab clicks; it must run after this layout's children
	 * are inflated and before setEmojiView, which uses inflater and these fields.
	 */
	public void init() {
	    inflater = (LayoutInflater) getContext().getSystemService(
	            Context.LAYOUT_INFLATER_SERVICE);
	    
	    mExpressionPage = (ViewPager) findViewById(R.id.viewPager);
	    mViewGroup = (LinearLayout) findViewById(R.id.emotion_point_group);
	    cloudOrange = findViewById(R.id.cloud_emotion_orange);
	    lionOrange = findViewById(R.id.lion_emotion_orange);
	    emotionCloud = (ImageView) findViewById(R.id.cloud_emotion);
	    emotionCloud.setOnClickListener(this);
	    emotionLion = (ImageView) findViewById(R.id.lion_emotion);
	    emotionLion.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cloud_emotion:
			setEmojiView(EmojiImageAdapter.EmojiTypes.CLOUD);
			break;
		case R.id.lion_emotion:
			setEmojiView(EmojiImageAdapter.EmojiTypes.LION);
			break;
		}
	}
	
	public void setCallback(Callback callback) {
		mCallback = callback;
	}
	
	/**
	 * Only CLOUD and LION inflate pages; with any other type, or zero pages, mList stays empty and
	 * mList.get(0) below throws.
	 */
	public void setEmojiView(EmojiImageAdapter.EmojiTypes type) {
		mCurrentEmojiType = type;
		mExpressionPage.setCurrentItem(0);
        mImageAdapter = new EmojiImageAdapter(getContext(), 0, type);
        
        addList(type, mImageAdapter.getPages());
        
        viewPageAdapter = new MyViewPageAdapter(getContext(), mList);
        mExpressionPage.setAdapter(viewPageAdapter);
        // A new pager adapter and listener are installed on every switch, so the previous set's
        // pages are discarded.
        mExpressionPage.setOnPageChangeListener(new EmojiPageChangeListener(this));
        
        cloudOrange.setBackgroundResource((type == EmojiImageAdapter.EmojiTypes.CLOUD) ? R.color.orange_red : R.color.expression_color);
	    lionOrange.setBackgroundResource((type == EmojiImageAdapter.EmojiTypes.LION) ? R.color.orange_red : R.color.expression_color);
	    
        initImageView();
        
        // Only page 0's grid is wired here; each other page gets its adapter and listeners when
        // onPageSelected fires for it.
        mExpressionOne = mList.get(0);
        GridView gridView = (GridView) mExpressionOne .findViewById(R.id.expression_grid_view);
        gridView.setAdapter(mImageAdapter);
        gridView.setOnItemClickListener(mOnItemClickListener);
        gridView.setOnItemLongClickListener(new EmojiOnItemLongClickListener(this, 0));
        gridView.setOnTouchListener(mOnTouchListerer);
	}
	
    public class EmojiPageChangeListener implements ViewPager.OnPageChangeListener {
    	final EmojiView emojiView;
    	public EmojiPageChangeListener(EmojiView owner) {
    		super();
    		emojiView = owner;
    	}
    	
    	@Override
    	public void onPageScrollStateChanged(int index) {
    	    
    	}

    	@Override
    	public void onPageScrolled(int index, float ratio, int pixels) {
    		
    	}

    	@Override
    	public void onPageSelected(int index) {
    	    // Rewires the selected page's grid every time, with a fresh adapter for that page
    	    // index and the current set, so revisiting a page rebuilds it.
    	    GridView gridView = (GridView) mList.get(index).findViewById(
    	            R.id.expression_grid_view);
    	    gridView.setAdapter(new EmojiImageAdapter(getContext(), index, mCurrentEmojiType));
    	    gridView.setOnItemLongClickListener(new EmojiOnItemLongClickListener(emojiView, index));
    	    gridView.setOnTouchListener(mOnTouchListerer);
    	    gridView.setOnItemClickListener(mOnItemClickListener);
    	    
    	    // Highlights the dot at index and greys every other dot, keeping the indicator in step
    	    // with the page.
    	    for (int i = 0; i < mImageViews.length; i++) {
    	        mImageViews[index].setBackgroundResource(R.drawable.circle_mid_gray_small);
    	        if (index != i)
    	        {
    	            mImageViews[i].setBackgroundResource(R.drawable.circle_gray_small);
    	        }
    	    }
    	}
    	
    }
    
    final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
    	@Override     
    	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,  
    	    long arg3) {  
    	    // mCallback is dereferenced without a check, so setCallback must have been called
    	    // before any tap.
    	    if (!mIsDeleting) {
    	        mStopLongClick = true;
    	        // Grid items are drawable ids; 0 marks an empty cell and is skipped.
    	        int resId = (Integer) arg0.getItemAtPosition(arg2);
    	        if (!TextUtils.isEmpty(String.valueOf(resId)) && resId != INVALID_RESOURCE_ID) {
    	            String smiley = ExpressionSwitch.resToSmiley(resId);
    	            // The delete key sends delete(); any other id is sent as its smiley text from
    	            // ExpressionSwitch.
    	            if (resId == R.drawable.z001_del) {
    	            	mCallback.delete();
    	            } else {
    	            	mCallback.input(smiley);
    	            	
    	            }
    	        }    
    	        mIsDeleting = false;
    	        mStopLongClick = true;
    	    }
    	    
    	}
    };
    
    /**
     * Long-press handler bound to one pager page; pageNum selects the row of the popup's
     * expression table so the preview matches the pressed cell.
     */
    public class EmojiOnItemLongClickListener implements AdapterView.OnItemLongClickListener {
    	final EmojiView emojiView;
    	private final int pageNum;
    	public EmojiOnItemLongClickListener(EmojiView owner, int page) {
    		super();
    		emojiView = owner;
    		pageNum = page;
    	}
    	
        @Override
        public boolean onItemLongClick(AdapterView<?> arg0, View itemView,
        		int arg2, long arg3) {

            int resId = (Integer) arg0.getItemAtPosition(arg2);
            if (!TextUtils.isEmpty(String.valueOf(resId)) && resId != INVALID_RESOURCE_ID) 
            {
                if (resId == R.drawable.z001_del) {
                    // 删除键位于第 18 格时，长按连续删除
                    if (arg2 == 17) {
                    	// The first delete fires after 100 ms and mDeleteRunnable keeps
                    	// rescheduling itself until mIsDeleting is cleared.
                    	emojiView.mStopLongClick = false;
                    	emojiView.mIsDeleting = true;
                        emojiView.postDelayed(emojiView.mDeleteRunnable, INTERVAL_DELETING_LONG_CLICK);
                    }
                } else {
                    // Without a chosen set there is no popup table to read, so the press is
                    // consumed with no preview.
                    if (emojiView.mCurrentEmojiType == EmojiImageAdapter.EmojiTypes.UNKOWN) {
                    	LogX.w(TAG, "mCurrentEmojiType is UNKOWN when item is clicked.");
                        return true;
                    }
                    ExpressionPoupWindow window = new ExpressionPoupWindow(emojiView.getContext(), emojiView.mCurrentEmojiType);
                    emojiView.mPopupWindow = window.getPopupInstance();
                    // If the popup instance is already showing, this press closes it instead of
                    // opening another.
                    if (emojiView.mPopupWindow.isShowing()) {
                        emojiView.mPopupWindow.dismiss();
                        emojiView.mPopupWindow = null;
                    }
                    else
                    {
                        window.getGifImageView().setImageResource(
                                window.getExpressionList()[pageNum][arg2]);
                        // Centers the popup horizontally on the cell, e.g. a 60 px cell and a 120
                        // px popup give xOff = (60 - 120) / 2 = -30.
                        int xOff = (itemView.getWidth() - window.getPoupWindowWidth()) / 2;
                        int yOff = itemView.getHeight();
                        // showAsDropDown places the popup below the anchor, so a y offset of
                        // -(popup height + cell height) lifts it above the cell: heights 150 and
                        // 60 give -210.
                        emojiView.mPopupWindow.showAsDropDown(itemView, xOff,  -(window.getPoupWindowHeight() + yOff));
                    }
                }
            }
            // Returning true consumes the long press so the grid does not also deliver a click for
            // it.
            return true;
        }
    }

    /**
     * Each run sends one delete and reschedules itself 100 ms later; once mIsDeleting is false the
     * next run does nothing and the chain ends.
     */
    Runnable mDeleteRunnable = new Runnable() {    
        @Override
        public void run() {
            if (mIsDeleting) {
            	mCallback.delete();
                EmojiView.this.postDelayed(mDeleteRunnable,
                        INTERVAL_DELETING_LONG_CLICK);
            }
        }
    };
    
    View.OnTouchListener mOnTouchListerer = new View.OnTouchListener() {    
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (view.getId() == R.id.expression_grid_view) {
                // Action 1 is ACTION_UP and 3 is ACTION_CANCEL, so releasing the finger ends a
                // repeating delete and closes any preview popup.
                if (1 == event.getAction() || 3 == event.getAction()) {
                    mIsDeleting = false;
                    mStopLongClick = true;
                    if (mPopupWindow != null) {
                        mPopupWindow.dismiss();
                        mPopupWindow = null;
                    }
                }
            }
            // Returning false leaves the event to the grid, so clicks and long presses still fire.
            return false;
        }
    };
}
