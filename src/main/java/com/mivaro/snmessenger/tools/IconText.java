/*
 * A TextView that, in every constructor, sets its typeface to the icon font named by
 * SnApp.getIconFont(), loaded from assets through FontManager's shared cache.
 */
package com.mivaro.snmessenger.tools;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.mivaro.snmessenger.SnApp;

public class IconText extends TextView {
	private Typeface tf;

	public IconText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public IconText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public IconText(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		tf = FontManager.getTypefaceByFontName(context,
                                                SnApp.getIconFont());
		setTypeface(tf);
	}
}
