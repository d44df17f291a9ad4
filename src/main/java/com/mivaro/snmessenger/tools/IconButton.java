/*
 * A Button whose three constructors all set its typeface to the icon font named by
 * SnApp.getIconFont(). The font is loaded from assets through FontManager's cache, so every
 * IconButton shares one Typeface.
 */
package com.mivaro.snmessenger.tools;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.mivaro.snmessenger.SnApp;

public class IconButton extends Button {
    private Typeface tf;

    public IconButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public IconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IconButton(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        tf = FontManager.getTypefaceByFontName(context,
                                               SnApp.getIconFont());
        setTypeface(tf);
    }

}
