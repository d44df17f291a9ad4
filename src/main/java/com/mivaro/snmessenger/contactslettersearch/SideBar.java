/*
 * A vertical index strip that draws a column of characters (an up arrow, A to Z, and '#') evenly
 * down its height. On touch it maps the finger's Y position to one of those characters, shows it
 * in an external TextView and scrolls a ListView to that section. setListView and setTextView
 * connect it to the list and the dialog view. setTextView has to be called before the first touch,
 * because onTouchEvent writes to that view directly. The list's adapter is unwrapped through
 * WrapperListAdapter layers to find a SectionIndexer, both in setListView and again on touch while
 * none has been found. Screen width is cached in a static field shared by every instance and only
 * picks the text size.
 */
package com.mivaro.snmessenger.contactslettersearch;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.HomeActivity;

public class SideBar extends View {
    /**
     * Index characters; position 0 (the arrow) is treated specially on touch, scrolling to the top
     * instead of a section.
     */
    private char[] letters;
    private SectionIndexer sectionIndexter = null;
    private ListView list;
    private TextView mDialogText;
    /**
     * Static, so it is read once for all instances; 0 means not yet known and stays 0 while
     * HomeActivity.getActivity() returns null, in which case the next init tries again.
     */
    private static int screenWidth = 0;

    public SideBar(Context context) {
        super(context);
        init();
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        letters = new char[]{'↑', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I',
                'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S',
                'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '#'};
        if(screenWidth <= 0){
            Activity act =  HomeActivity.getActivity();
            if(null != act){
                DisplayMetrics dm = new DisplayMetrics();
                act.getWindowManager().getDefaultDisplay().getMetrics(dm);
                screenWidth = dm.widthPixels;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.theme_green));
        paint.setFakeBoldText(true);
        // A width of 320 px or less, including the unknown value 0, gets the small 11 px text.
        if(screenWidth <= 320){
            paint.setTextSize(11);
        }else{
            paint.setTextSize(20);
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        float widthCenter = getMeasuredWidth() / 2.0F;
        if(letters.length >0) {
            // Each character gets an equal slice and is drawn with its baseline at the bottom of
            // its slice, e.g. a 560 px tall view gives 20 px rows, so 'A' (i = 1) sits at y = 40.
            float height = (float) getMeasuredHeight() / letters.length;
            for (int i = 0; i < letters.length; i++) {
                canvas.drawText(String.valueOf(letters[i]), widthCenter, (float) (i + 1) * height, paint);
            }
        }
        invalidate();
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // Height is divided by the count in integer arithmetic first, e.g. 560 / 28 = 20, so a
        // touch at Y 95 gives index 4 ('D').
        int index = (int) ((event.getY() / (getMeasuredHeight() / letters.length)));
        // Clamping lets a finger dragged above or below the view still select the arrow or '#'.
        if (index >= letters.length) {
            index = letters.length - 1;
        } else if (index < 0) {
            index = 0;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            setBackgroundResource(R.drawable.scrollbar_bg);
            mDialogText.setVisibility(View.VISIBLE);
            // The arrow shows a search label in a smaller size instead of the character.
            if (index == 0) {
                mDialogText.setText(R.string.edit_friend_search);
                mDialogText.setTextSize(20);
            } else {
                mDialogText.setText(String.valueOf(letters[index]));
                mDialogText.setTextSize(34);
            }
            // The dialog is updated even when no list is attached; only scrolling needs the list.
            if (list == null) {
                return true;
            }
            // Resolved lazily here because the adapter may have been set or replaced after
            // setListView ran.
            if (sectionIndexter == null) {
                ListAdapter adapter = list.getAdapter();
                while (adapter instanceof WrapperListAdapter) {
                    adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
                }
                if (adapter instanceof SectionIndexer) {
                    sectionIndexter = (SectionIndexer) adapter;
                }
            }
            if (sectionIndexter == null) {
                return true;
            }
            // The character itself is passed, widened to its code (e.g. 'A' gives 65), so the
            // adapter's getPositionForSection must read its argument as a character code rather
            // than a section number.
            int msg = sectionIndexter.getPositionForSection(letters[index]);
            if (index == 0) {
                list.setSelection(0);
            } else {
                list.setSelection(msg);
            }
        }else {
            // Any other action, such as UP or CANCEL, hides the dialog.
            mDialogText.setVisibility(INVISIBLE);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            setBackgroundColor(Color.TRANSPARENT);
        }
        // Returning true keeps this view receiving the MOVE and UP events of the gesture.
        return true;
    }

    /**
     * If the list has no adapter yet, no indexer is found here and onTouchEvent retries on each
     * touch.
     */
    public void setListView(ListView list) {
        this.list = list;
        ListAdapter adapter = list.getAdapter();
        while (adapter instanceof WrapperListAdapter) {
            adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
        }
        if (adapter instanceof SectionIndexer) {
            sectionIndexter = (SectionIndexer) adapter;
        }
    }

    public void setTextView(TextView mDialogText) {
        this.mDialogText = mDialogText;
    }

}
