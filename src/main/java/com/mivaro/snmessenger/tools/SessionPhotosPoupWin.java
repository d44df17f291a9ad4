/*
 * Builds a popup window around the session_photos_poup layout, which holds an image view and a
 * text view for callers to fill. getPopupInstance creates the window on first use through
 * initPopupWindow. That method inflates the layout, measures its natural height into
 * popupWinHeight and keeps the two child views. Until it has run, getImageView and getTextView
 * return null and getPoupWindowHeight returns 0. If the weakly held Context has been collected,
 * initialization returns false and getPopupInstance returns null.
 */
package com.mivaro.snmessenger.tools;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;

import java.lang.ref.WeakReference;

public class SessionPhotosPoupWin {
	
    private PopupWindow mPopupWindow;
    /**
     * Held weakly, so this helper on its own does not stop the context from being collected.
     */
    private final WeakReference<Context> context;
    private ImageView imageView;
    private int popupWinHeight;
    private TextView sessionPhotoView;

    public SessionPhotosPoupWin(Context context) {
        this.context = new WeakReference<Context>(context);
    }
    
    /**
     * Uses UNSPECIFIED specs, meaning no size limit, so the result is the view's natural height;
     * only the height is returned.
     */
    public int getWidthAndHeight(View view) {
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
        int height = view.getMeasuredHeight();
        return height;
    }
	
    /**
     * Delegates to getWidthAndHeight, which measures the anchor view again.
     */
    public int getHeight(View anchor) {
        int height = getWidthAndHeight(anchor);
        return height;
    }
	
    public ImageView getImageView() {
        return imageView;
    }

	public PopupWindow getPopupInstance(){
		// Built once and reused after that; initPopupWindow runs again only while the window is
		// still null.
		if (mPopupWindow == null) {
			initPopupWindow();
		}
		return mPopupWindow;
	}
	public int getPoupWindowHeight() {
		return popupWinHeight;
	}

    public TextView getTextView() {
        return sessionPhotoView;
    }

    public boolean initPopupWindow() {
        Context ctx = context.get();
        if (ctx == null) {
            return false;
        }
        LayoutInflater inflater = LayoutInflater.from(ctx);
        View contentView = inflater.inflate(R.layout.session_photos_poup, null);
        //get view height
        popupWinHeight = getWidthAndHeight(contentView);
        //get imageview and textview
        imageView = (ImageView) contentView.findViewById(R.id.later_session_photo);
        sessionPhotoView = (TextView) contentView.findViewById(R.id.session_photos_textview);
        
        mPopupWindow = new PopupWindow(ctx);
        mPopupWindow.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);

        // A background drawable is set so that outside taps can dismiss the window along with
        // setOutsideTouchable.
        BitmapDrawable drawable = new BitmapDrawable();
        mPopupWindow.setBackgroundDrawable(drawable);

        // Focusable lets the popup receive key events such as Back.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);

        mPopupWindow.setContentView(contentView);

        // Applies the settings made above to the window.
        mPopupWindow.update();
         return true;

    }

}
