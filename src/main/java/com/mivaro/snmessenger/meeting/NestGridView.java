/*
 * A GridView that measures itself at full content height. Placed inside a scrolling parent, it
 * shows every cell instead of scrolling on its own.
 */
package com.mivaro.snmessenger.meeting;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class NestGridView extends GridView
{

    public NestGridView(Context context)
    {
        super(context);
    }

    public NestGridView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public NestGridView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // 高度不受限制，显示全部条目
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // Integer.MAX_VALUE >> 2 is the largest size that fits a MeasureSpec, whose top two bits
        // hold the mode. AT_MOST lets the grid take just the height its rows need.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
