/*
 * Builds, on first request, a popup window that holds one caption TextView and four ImageViews
 * inflated from a single layout, and hands those views out so callers can fill them before showing
 * it. getPopupInstance builds the window lazily. The view getters return null, and
 * getPoupWindowHeight returns 0, until that call or initPopupWindow has run. The height is
 * measured at build time so it is known before the popup is first shown.
 */
package com.mivaro.snmessenger.tools;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;

import java.util.ArrayList;

/**
 * 动态中点击图片后显示的一行图片
 * 
 */
public class DynamicPhotoShow {

    /**
     * Used only by initPopupWindow, both to inflate the layout and to construct the PopupWindow.
     */
    private Context context;

    private PopupWindow mPopupWindow;

    private ImageView imageViewOne;
    private ImageView imageViewTwo;
    private ImageView imageViewThree;
    private ImageView imageViewFour;
    private TextView imageTextView;

    /**
     * 小窗口的实际高度
     */
    private int popupWinHeight;

    public DynamicPhotoShow(Context context) {
        super();
        this.context = context;
    }

    /**
     * Gives the same value as getWidthAndHeight, which despite its name returns only the measured
     * height.
     */
    public static int getHeight(View v) {
        return getWidthAndHeight(v);
    }

    /**
     * 测量一个view的高
     * 
     * @param view
     * @return 测量得到的高度
     */
    public static int getWidthAndHeight(View view) {

        int widthSpec, heightSpec;

        // A size of 0 with UNSPECIFIED lets the view take its natural size, so the result is the
        // content's own height, not one fitted to a parent. measure also stores that size on the
        // view itself.
        widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        view.measure(widthSpec, heightSpec);
        int wh = view.getMeasuredHeight();

        return wh;

    }

    /**
     * Returns a new list each call, always in the order one, two, three, four; every entry is null
     * if the popup has not been built yet.
     */
    public ArrayList<ImageView> getImageViews() {
        ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
        imageViews.add(imageViewOne);
        imageViews.add(imageViewTwo);
        imageViews.add(imageViewThree);
        imageViews.add(imageViewFour);

        return imageViews;
    }

    /**
     * The window is built once, and later calls return that same instance, so the views handed out
     * by the getters stay attached to it.
     */
    public PopupWindow getPopupInstance() {
        if (mPopupWindow == null) {
            initPopupWindow();
        }
        return mPopupWindow;
    }

    public int getPoupWindowHeight() {
        return popupWinHeight;
    }

    /**
     * @return textview
     */
    public TextView getTextView() {

        return imageTextView;
    }

    /**
     * Calling this directly replaces the window and every view field, so views fetched earlier no
     * longer belong to the current popup.
     */
    public void initPopupWindow() {
        View rootView =
                        LayoutInflater.from(context)
                                      .inflate(R.layout.dynamic_show_photos, null);
        // Measured while rootView has no parent, so the height reflects the layout alone.
        popupWinHeight = getWidthAndHeight(rootView);
        imageTextView =
                        (TextView) rootView.findViewById(R.id.dynamic_photos_text);
        imageViewOne =
                        (ImageView) rootView.findViewById(R.id.dynamic_photo_one);
        imageViewTwo =
                        (ImageView) rootView.findViewById(R.id.dynamic_photo_two);
        imageViewThree =
                        (ImageView) rootView.findViewById(R.id.dynamic_photo_three);
        imageViewFour =
                        (ImageView) rootView.findViewById(R.id.dynamic_photo_four);
        mPopupWindow = new PopupWindow(context);
        mPopupWindow.setWidth(LayoutParams.WRAP_CONTENT);
        mPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
        // 必须要设置一下
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // A focusable window that also accepts outside touches, with a background set, is
        // dismissed by a touch outside it.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setContentView(rootView);
        mPopupWindow.update();
    }

}
