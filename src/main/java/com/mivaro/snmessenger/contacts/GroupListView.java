/*
 * Provides a ListView with pull-to-refresh. A header row is measured once and hidden by a negative
 * top padding equal to its height, and dragging down while the list is at its top reveals it.
 * onTouchEvent moves a state field from DONE to PULL_TO_REFRESH to RELEASE_TO_REFRESH according to
 * the drag distance, and changeHeadViewByState redraws the header for each state. Lifting the
 * finger in RELEASE_TO_REFRESH enters REFRESHING and calls the OnRefreshListener. The header stays
 * open until the owner calls onRefreshComplete, which returns the state to DONE.
 */
package com.mivaro.snmessenger.contacts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;

public class GroupListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * Drag distance is divided by this before it moves the header, so the header travels a third
	 * as far as the finger.
	 */
	private static final int RATIO = 3;
	private LayoutInflater mInflater;
	private View headView;
	private TextView lvHeadTv;
	private TextView lvLastUpdateTv;
	private ImageView arrow;
	private ProgressBar refreshProgress;
	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;
	/**
	 * True once a starting Y has been taken for the current drag; it is reset on ACTION_UP and in
	 * DONE.
	 */
	private boolean isRecored;
	/**
	 * Measured header height; its negative is the top padding that hides the header.
	 */
	private int headContentHeight;
	private int startY;
	private int state;
	public final static int RELEASE_TO_REFRESH = 1;
	public final static int PULL_TO_REFRESH = 2;
	public final static int REFRESHING = 3;
	public final static int DONE = 4;

	private OnRefreshListener refreshListener;
	/**
	 * Set when a drag reaches RELEASE_TO_REFRESH; the next PULL_TO_REFRESH clears it and restarts
	 * the arrow animation.
	 */
	private boolean isBack;
	/**
	 * Whether touches may start a pull; onScroll rewrites it on each scroll callback.
	 */
	private boolean isRefreshAble;

	public GroupListView(final Context context) {
		super(context);
		init(context);
	}

	public GroupListView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Measures a view that has not been laid out yet, so init can read its height. A positive
	 * height in the layout params is used exactly, otherwise the height is unbounded; missing
	 * params default to full width and wrap-content height.
	 */
	private void measureView(final View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		final int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		final int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}
	
	/**
	 * Needs a listener set through setOnRefreshListener before a refresh is released.
	 */
	private void onLvRefresh() {
		refreshListener.onRefresh();
	}
	
	/**
	 * Sets header visibility, arrow animation and tip text for the current state. REFRESHING opens
	 * the header fully with zero padding, and DONE hides it again and clears isRecored.
	 */
	public void changeHeadViewByState() {
		switch (state) {
		case RELEASE_TO_REFRESH:
			arrow.setVisibility(View.VISIBLE);
			refreshProgress.setVisibility(View.GONE);
			lvHeadTv.setVisibility(View.VISIBLE);
			lvLastUpdateTv.setVisibility(View.VISIBLE);
			arrow.clearAnimation();
			arrow.startAnimation(animation);
			lvHeadTv.setText("松开刷新");
			break;
		case PULL_TO_REFRESH:
			refreshProgress.setVisibility(View.GONE);
			lvHeadTv.setVisibility(View.VISIBLE);
			lvLastUpdateTv.setVisibility(View.VISIBLE);
			arrow.clearAnimation();
			arrow.setVisibility(View.VISIBLE);
			if (isBack) {
				isBack = false;
				arrow.clearAnimation();
				arrow.startAnimation(animation);
				lvHeadTv.setText("下拉刷新");
			} else {
				lvHeadTv.setText("下拉刷新");
			}
			break;
		case REFRESHING:
			headView.setPadding(0, 0, 0, 0);
			refreshProgress.setVisibility(View.VISIBLE);
			arrow.clearAnimation();
			arrow.setVisibility(View.GONE);
			lvHeadTv.setText("正在刷新...");
			lvLastUpdateTv.setVisibility(View.VISIBLE);
			break;
		case DONE:
			isRecored = false;
			headView.setPadding(0, -1 * headContentHeight, 0, 0);
			refreshProgress.setVisibility(View.GONE);
			arrow.clearAnimation();
			arrow.setImageResource(R.drawable.arrow_down);
			lvHeadTv.setText("下拉刷新");
			lvLastUpdateTv.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds and hides the header, then adds it as the list header, so it sits at position 0 above
	 * the adapter rows. The arrow rotates from 0 to -180 degrees in 250 ms and keeps its end
	 * angle. The state starts as DONE, and pulling stays off until a scroll callback or
	 * setOnRefreshListener enables it.
	 */
	public void init(final Context context) {
		mInflater = LayoutInflater.from(context);
		headView = mInflater.inflate(R.layout.group_list_head, null);
		lvHeadTv = (TextView) headView.findViewById(R.id.lvHeaderTipsTv);
		lvLastUpdateTv = (TextView)headView.findViewById(R.id.lvHeaderLastUpdatedTv);
		arrow = (ImageView) headView.findViewById(R.id.lvHeaderArrowIv);
		arrow.setMinimumHeight(70);
		arrow.setMinimumWidth(50);
		refreshProgress = (ProgressBar) headView.findViewById(R.id.lvHeaderProgressBar);
		measureView(headView);
		headContentHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -1 * headContentHeight, 0, 0);
		headView.invalidate();
		addHeaderView(headView);
		setOnScrollListener(this);
		animation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		animation.setFillAfter(true);
		reverseAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);
		state = DONE;
		isRefreshAble = false;
	}

	/**
	 * The owner calls this after its refresh work to leave REFRESHING and hide the header; no
	 * other path leaves REFRESHING.
	 */
	public void onRefreshComplete() {
		state = DONE;
		changeHeadViewByState();
	}

	@Override
	public void onScroll(final AbsListView view, final int firstVisibleItem,
			final int visibleItemCount, final int totalItemCount) {
		// Pulling is allowed only while position 0, the header row, is the first visible item.
		if (firstVisibleItem == 0) {
			isRefreshAble = true;
		} else
			isRefreshAble = false;
	}

	@Override
	public void onScrollStateChanged(final AbsListView view,
			final int scrollState) {
	}

	@Override
	public boolean onTouchEvent(final MotionEvent ev) {
		if (isRefreshAble) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (!isRecored) {
					isRecored = true;
					startY = (int) ev.getY();
				}
				break;

			// Releasing cancels the pull from PULL_TO_REFRESH and starts a refresh from
			// RELEASE_TO_REFRESH; during REFRESHING it changes nothing.
			case MotionEvent.ACTION_UP:
				if (state != REFRESHING) {
					if (state == PULL_TO_REFRESH) {
						state = DONE;
						changeHeadViewByState();
					} else if (state == RELEASE_TO_REFRESH) {
						state = REFRESHING;
						changeHeadViewByState();
						// 通知刷新监听
						onLvRefresh();
					}
				}
				isRecored = false;
				break;

			case MotionEvent.ACTION_MOVE:
				// If no ACTION_DOWN was recorded, the first move supplies startY.
				final int tempY = (int) ev.getY();
				if (!isRecored) {
					isRecored = true;
					startY = tempY;
				}
				// The checks run in order on the same event, so a state entered in one block is
				// handled by the later ones; from DONE, a downward move enters PULL_TO_REFRESH and
				// gets its padding in the same event. With a header height of 60, a 120 px drag
				// gives 120/3 = 40 and padding -20. At 180 px the value 60 reaches the height, so
				// the state becomes RELEASE_TO_REFRESH with padding 0. Moving back to or above
				// startY returns to DONE.
				if (state != REFRESHING && isRecored) {
					if (state == RELEASE_TO_REFRESH) {
						// Keeps the list pinned at the top while the header is being dragged.
						setSelection(0);
						if (((tempY - startY) / RATIO < headContentHeight)
								&& (tempY - startY) > 0) {
							state = PULL_TO_REFRESH;
							changeHeadViewByState();
						} else if (tempY - startY <= 0) {
							state = DONE;
							changeHeadViewByState();
						}
					}
					if (state == PULL_TO_REFRESH) {
						setSelection(0);
						if ((tempY - startY) / RATIO >= headContentHeight) {
							state = RELEASE_TO_REFRESH;
							isBack = true;
							changeHeadViewByState();
						} else if (tempY - startY <= 0) {
							state = DONE;
							changeHeadViewByState();
						}
					}
					if (state == DONE) {
						if (tempY - startY > 0) {
							state = PULL_TO_REFRESH;
							changeHeadViewByState();
						}
					}
					if (state == PULL_TO_REFRESH) {
						headView.setPadding(0, -1 * headContentHeight + (tempY - startY) / RATIO, 0, 0);
					}
					if (state == RELEASE_TO_REFRESH) {
						headView.setPadding(0, (tempY - startY) / RATIO - headContentHeight, 0, 0);
					}
				}
				break;
			default:
				break;
			}
		}
		// The event still goes to ListView, so ordinary scrolling keeps working alongside the
		// pull.
		return super.onTouchEvent(ev);
	}

	/**
	 * Enables pulling at once, though the next onScroll call recomputes that flag.
	 */
	public void setOnRefreshListener(final OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
		isRefreshAble = true;
	}

	public void setRefreshAble(final boolean enable) {
		isRefreshAble = enable;
	}

	/**
	 * Called from onTouchEvent when a pull is released; the implementer must call
	 * onRefreshComplete when its work is done, or the header stays open.
	 */
	public interface OnRefreshListener {
		/**
		 * 下拉刷新回调
		 */
		void onRefresh();
	}

}
