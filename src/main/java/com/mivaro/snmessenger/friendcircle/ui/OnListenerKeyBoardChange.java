/*
 * LinearLayout that reports height changes to an optional OnResizeListener. onSizeChanged calls
 * onResize(true) when the height grows and onResize(false) otherwise; layout and measure passes
 * are only logged.
 */
package com.mivaro.snmessenger.friendcircle.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.mivaro.snmessenger.util.LogX;

public class OnListenerKeyBoardChange extends LinearLayout {

	public OnListenerKeyBoardChange(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shared counter used only to number log tags; it goes up on every logged pass and on each
	 * growth reported to a listener.
	 */
	private int count = 1;

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		if (LogX.isLoggable()) {
			LogX.d("onLayout " + count++, "=>OnLayout called! l=" + l + ", t=" + t + ",r=" + r + ",b=" + b);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		if (LogX.isLoggable()) {
			LogX.d("onMeasure " + count++, "=>onMeasure called! widthMeasureSpec=" + widthMeasureSpec + ", heightMeasureSpec=" + heightMeasureSpec);
		}
		
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Growth passes true; equal or smaller heights pass false, so an unchanged height also
		// reports false.
		if (oldh < h) {
			if (mListener != null) {
				count++;
				mListener.onResize(true);
			}
			if (LogX.isLoggable()) {
				LogX.d("onSizeChanged " + count++, "=>onResize called! w=" + w + ",h=" + h + ",oldw=" + oldw + ",oldh=" + oldh);
			}
	     }else if (mListener != null) {
	    	 mListener.onResize(false);
	     }
	}

	private OnResizeListener mListener = null;

	public void setOnResizeListener(OnResizeListener l) {
		mListener = l;
	}

	public interface OnResizeListener {

		public abstract void onResize(boolean onorff);

	}

}
