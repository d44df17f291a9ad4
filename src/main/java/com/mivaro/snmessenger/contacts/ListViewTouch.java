/*
 * Watches touches on the contacts list in mode 10 and turns a quick left swipe into a call to
 * requestFingerAction. The start position and time are recorded on the activity at ACTION_DOWN,
 * and the latest position and time at each ACTION_MOVE. Events are consumed only in two cases: a
 * down that hides an open delete button, and a left swipe that requestFingerAction does not take
 * over.
 */
package com.mivaro.snmessenger.contacts;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.mivaro.snmessenger.util.LogX;

class ListViewTouch implements View.OnTouchListener{
	final ContactsListActivity activity;
	ListViewTouch(ContactsListActivity activity){
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if(activity.mMode == 10){
		
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				activity.myLastX = event.getX();
				activity.myLastY = event.getY();
				activity.downtime = SystemClock.elapsedRealtime();
				if(LogX.isLoggable()){
					LogX.d("===downtime=====",activity.downtime+"");
				}
				// Hides the open delete button and consumes the down event; delbutton itself is
				// not cleared here.
				if (activity.delbutton != null) {
					activity.delbutton.setVisibility(View.GONE);
					activity.signature.setVisibility(View.VISIBLE);
					
					return true;
				}
			
			}else if(event.getAction() == MotionEvent.ACTION_MOVE){
				activity.deltaX = event.getX();
				activity.deltaY = event.getY();
				activity.movetime = SystemClock.elapsedRealtime();
				if(LogX.isLoggable()){
					LogX.d("===movetime=====",activity.movetime+"");
					LogX.d("===滑动距离=====","1");
				}
				
				
				// 上下滑动不做处理
				if ((activity.movetime - activity.downtime) < 2000
						&& (activity.deltaY - activity.myLastY > 100.0f &&
								Math.abs(activity.deltaX - activity.myLastX) < 70.0f)) {
				} else if ((activity.movetime - activity.downtime) < 2000
						&& activity.deltaY - activity.myLastY < -100.0f) {
					Math.abs(activity.deltaX - activity.myLastX);
				}
				// 向左滑动
				if ((activity.movetime - activity.downtime) < 400
						&& activity.deltaX - activity.myLastX < -100.0f
						&& Math.abs(activity.deltaY - activity.myLastY) < 70.0f) {
					if (activity.requestFingerAction() && activity.mListView.getChildCount() > 0) {
						return false;
					}
					return true;
				}
				return false;
			}else if(event.getAction() == MotionEvent.ACTION_UP){
				// Lifting the finger is never consumed, so normal click handling still runs.
				return false;
			}
			
		}
		
		return false;
	}

}
