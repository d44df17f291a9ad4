/*
 * Vertical ScrollView that intercepts touches when its own logic does or when a gesture detector
 * sees a mainly vertical drag, leaving horizontal drags to child views until the finger lifts.
 */
package com.mivaro.snmessenger.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 只在纵向滑动时额外拦截触屏事件的ScrollView；
 * 横向滑动时不拦截，直到手指抬起。
 */
public class MyScrollView extends ScrollView
{
   

	private GestureDetector mGestureDetector;
	
	/**
	 * Becomes false on the first horizontal-leaning scroll and stays false until ACTION_UP resets
	 * it, so one gesture cannot switch back to vertical.
	 */
	boolean canScroll;
	
	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(context, new YScrollDetector());//側滑监听
		canScroll = true;
	}
	
	//拦截触屏事件，重新定义需要拦截的事件
    @Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

    	if(ev.getAction()==MotionEvent.ACTION_UP)
		{
			canScroll=true;
			
		}
    	return super.onInterceptTouchEvent(ev) || mGestureDetector.onTouchEvent(ev);
	}
  
    
   

	
	  
    class YScrollDetector extends GestureDetector.SimpleOnGestureListener{  
  
        @Override  
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,  
                float distanceY) {  
            if(canScroll)
            {
            	// Example: distanceX 10 and distanceY 4 give false; equal distances count as
            	// vertical.
            	canScroll=(Math.abs(distanceY)>= Math.abs(distanceX))?true:false;
            }
            
            return canScroll;  
        }

       

    }  

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
    
    

}
