/*
 * GridView that grows to the full height of all its rows instead of scrolling.
 */
package com.mivaro.snmessenger.friendcircle.ui.statedetails;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class PictureGridView extends GridView {
	public PictureGridView(Context context) {
		super(context);
	}

	public PictureGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PictureGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MeasureSpec keeps its mode in the top two bits, so Integer.MAX_VALUE >> 2 is the largest
		// size that fits; with AT_MOST the grid takes all the height its rows need.
		int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
