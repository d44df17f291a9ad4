/*
 * An EditText that adds no behaviour. The three constructors only pass through, so the view can be
 * created in code or inflated from XML, with or without a default style.
 */
package com.mivaro.snmessenger.selfInfor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The text field of the signature and workplace editors; its length limit comes from the layout
 * (android:maxLength).
 */
public class CountedEditText extends EditText {

    public CountedEditText(Context context) {
        super(context);
    }

    public CountedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountedEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
