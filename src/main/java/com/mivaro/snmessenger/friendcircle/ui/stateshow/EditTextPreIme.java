/*
 * EditText that intercepts the back key before the input method sees it, when it is hosted
 * directly by DynamicStateListActivity. On key release it hides that activity's rlBottom panel and
 * the soft keyboard, then consumes the event. In any other context, or for other keys, it behaves
 * like a plain EditText.
 */
package com.mivaro.snmessenger.friendcircle.ui.stateshow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class EditTextPreIme extends EditText{

	public EditTextPreIme(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}

	public EditTextPreIme(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	public EditTextPreIme(Context context) {
		super(context);
	}
	
	private DynamicStateListActivity getActivity (){
		Context context = getContext();
		// Only a context that is itself the activity matches; a wrapped context yields null and
		// turns off the back-key handling.
		if(context != null && context instanceof DynamicStateListActivity){
			return  (DynamicStateListActivity) context;
		}
		return null;
	}
	
	/**
     * 当使用导航软键盘时， 点击返回按钮  关闭软键盘
     */
    @Override
       public boolean dispatchKeyEventPreIme(KeyEvent event) {
    	DynamicStateListActivity activity = getActivity();
           if (activity != null) {
               if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                   // The first back press-down is passed on unchanged; repeated press-downs fall
                   // through to the default call at the end.
                   if (event.getAction() == KeyEvent.ACTION_DOWN
                           && event.getRepeatCount() == 0) {
                       return super.dispatchKeyEventPreIme(event);
                   } else if (event.getAction() == KeyEvent.ACTION_UP) {
                       activity.rlBottom.setVisibility(View.GONE);
                       hideInputMethod();
                       return true;
                   }
               }
           }
           return super.dispatchKeyEventPreIme(event);
       }
    
    protected void hideInputMethod(){
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }
	
}
