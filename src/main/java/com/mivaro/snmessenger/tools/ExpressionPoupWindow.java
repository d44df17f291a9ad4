/*
 * Holds the resource grids for two emoji sets, along with a lazily built popup that shows one
 * animated GIF preview. The constructor picks a grid by emoji type. getPopupInstance inflates the
 * layout on first use, measures it, and keeps the GifImageView so callers can set the image to
 * preview and place the popup using the measured width and height. The view and size getters
 * return null or 0 until the popup has been built.
 */
package com.mivaro.snmessenger.tools;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.session.EmojiImageAdapter;

import pl.droidsonroids.gif.GifImageView;

/**
 * 表情对应的pop window
 * 
 */


public class ExpressionPoupWindow {

    /**
     * Four rows of 18 cells each. Every row ends with the same delete drawable. In the fourth row,
     * index 16 holds 0 instead of a drawable id, so any code reading these cells meets a 0 entry
     * there.
     */
    private static final Integer[][] SUNING_EMOJI_LIST =
                    new Integer[][] { {
                            R.drawable.a001_smile, R.drawable.a002_laughter,
                            R.drawable.a003_adore, R.drawable.a004_dizzy,
                            R.drawable.a005_sweat, R.drawable.a006_ice,
                            R.drawable.a007_greedy, R.drawable.a008_lovely,
                            R.drawable.a009_dead, R.drawable.a010_blackness,
                            R.drawable.a011_titter, R.drawable.a012_cry,
                            R.drawable.a013_poor, R.drawable.a014_wounded,
                            R.drawable.a015_yell, R.drawable.a016_daze,
                            R.drawable.a017_sob, R.drawable.z001_del },
                            { R.drawable.a018_sleep, R.drawable.a019_shy,
                                    R.drawable.a020_fright, R.drawable.a021_lust,
                                    R.drawable.a022_nosepicking,
                                    R.drawable.a023_guilty,
                                    R.drawable.a025_bomb_out,
                                    R.drawable.a024_cool,
                                    R.drawable.a026_grievance,
                                    R.drawable.a027_kiss,
                                    R.drawable.a028_sinister_smile,
                                    R.drawable.a029_angry, R.drawable.a030_gaunt,
                                    R.drawable.a031_strive, R.drawable.a032_adobe,
                                    R.drawable.a033_complacent,
                                    R.drawable.a034_vomit, R.drawable.z001_del },
                            {
                                    R.drawable.a035_naughty, R.drawable.a036_shocked,
                                    R.drawable.a037_query, R.drawable.a038_disdain,
                                    R.drawable.a039_sickness,
                                    R.drawable.a040_embarrassed,
                                    R.drawable.a041_shut_up, R.drawable.a042_tired,
                                    R.drawable.a043_sadness, R.drawable.b001_good,
                                    R.drawable.b002_bad, R.drawable.b003_ok,
                                    R.drawable.b004_tempt, R.drawable.b005_no,
                                    R.drawable.b006_handshacke, R.drawable.b007_win,
                                    R.drawable.b008_bye, R.drawable.z001_del },
                            {
                                    R.drawable.c001_heart,
                                    R.drawable.c002_broken_heart,
                                    R.drawable.c003_sun, R.drawable.c004_cake,
                                    R.drawable.c005_pig, R.drawable.c006_coffee,
                                    R.drawable.c007_bomb, R.drawable.c008_shit,
                                    R.drawable.c009_flower,
                                    R.drawable.c010_droop_flower,
                                    R.drawable.c011_knife, R.drawable.c012_meal,
                                    R.drawable.c013_v5, R.drawable.c014_beer,
                                    R.drawable.c015_crow, R.drawable.c016_gift,
                                    0, R.drawable.z001_del } };

    /**
     * Six rows, five of eight drawables and a final row of three, 43 in all, with no delete cell.
     * The rows are uneven, so indexing by row has to use each row's own length, not a fixed width.
     */
    private static final Integer[][] LION_EMOJI_LIST =
                    new Integer[][] { {
                            R.drawable.lion_smile, R.drawable.lion_grin,
                            R.drawable.lion_come, R.drawable.lion_titter,
                            R.drawable.lion_applaud, R.drawable.lion_shy,
                            R.drawable.lion_dig, R.drawable.lion_nice
                            },
                            { R.drawable.lion_run, R.drawable.lion_call,
                                    R.drawable.lion_mua, R.drawable.lion_tongue,
                                    R.drawable.lion_wuyu, R.drawable.lion_kiss,
                                    R.drawable.lion_but,
                                    R.drawable.lion_han},
                            {
                                    R.drawable.lion_cry, R.drawable.lion_heng,
                                    R.drawable.lion_lookd, R.drawable.lion_anger,
                                    R.drawable.lion_shock,
                                    R.drawable.lion_roar, R.drawable.lion_sad, R.drawable.lion_sleep},
                            {
                                    R.drawable.lion_foodie, R.drawable.lion_peek, R.drawable.lion_richer,
                                    R.drawable.lion_fc, R.drawable.lion_morning,
                                    R.drawable.lion_bome, R.drawable.lion_eat, R.drawable.lion_money
                            },
                            {
                                    R.drawable.lion_passby, R.drawable.lion_gift, R.drawable.lion_ok,
                                    R.drawable.lion_v, R.drawable.lion_bye,
                                    R.drawable.lion_share, R.drawable.lion_strong, R.drawable.lion_heart
                                    },
                            {
                                    R.drawable.lion_break, R.drawable.lion_rose, R.drawable.lion_fade
                                    } };

    /**
     * Stays null until the first getPopupInstance or initPopupWindow call.
     */
    private PopupWindow mPopupWindow;

    /**
     * 小窗口的实际宽度
     */
    private int mPopupWinWidth;

    /**
     * 小窗口的实际高度
     */
    private int mPopupWinHeight;

    private Context mContext;

    /**
     * Taken from the inflated layout; callers set a GIF on it to fill the preview.
     */
    private GifImageView mImageGifView;

    /**
     * 表情列表
     */
    private Integer[][] mExpressionList;

    /**
     * @param context 当前上下文
     * @param type 表情类型
     */
    public ExpressionPoupWindow(Context context, EmojiImageAdapter.EmojiTypes type) {
        super();
        mContext = context;
        // Only LION and CLOUD select a grid; any other type leaves mExpressionList null, so
        // getExpressionList then returns null. A null type throws NullPointerException at the
        // switch.
        switch (type) {
            case LION: {
                mExpressionList = LION_EMOJI_LIST;
                break;
            }

            case CLOUD: {
                mExpressionList = SUNING_EMOJI_LIST;
                break;
            }

            default: {
                break;
            }
        }
    }

    /**
     * Returns the shared static array itself, not a copy, so a caller changing it changes it for
     * every instance.
     */
    public Integer[][] getExpressionList() {
        return mExpressionList;
    }

    public GifImageView getGifImageView() {
        return mImageGifView;
    }

    /**
     * The popup is built once; later calls return the same window and keep the same GIF view.
     */
    public PopupWindow getPopupInstance() {
        if (mPopupWindow == null) {
            initPopupWindow();
        }
        return mPopupWindow;
    }

    public int getPoupWindowHeight() {
        return mPopupWinHeight;
    }

    public int getPoupWindowWidth() {
        return mPopupWinWidth;
    }

    /**
     * Measures with UNSPECIFIED specs so the result is the content's natural size; index 0 is the
     * width and index 1 the height.
     */
    public int[] getWidthAndHeight(View view) {
        int[] wh = new int[2];
        int widthSpec, heightSpec;

        widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        view.measure(widthSpec, heightSpec);

        wh[0] = view.getMeasuredWidth();
        wh[1] = view.getMeasuredHeight();

        return wh;
    }

    /**
     * Each direct call replaces the window and the GIF view, so a GifImageView fetched earlier is
     * no longer part of the current popup.
     */
    public void initPopupWindow() {
        View rootView =
                        LayoutInflater.from(mContext)
                                      .inflate(R.layout.expression_popuwindow_layout, null);
        // Measured before the view has any parent, so both sizes are known before the popup is
        // first shown.
        int[] wh =
                        getWidthAndHeight(rootView);
        mPopupWinWidth =
                       wh[0];
        mPopupWinHeight =
                        wh[1];
        mImageGifView =
                        (GifImageView) rootView.findViewById(R.id.expression_gif);
        mPopupWindow =
                     new PopupWindow(rootView,
                                     LayoutParams.WRAP_CONTENT,
                                     LayoutParams.WRAP_CONTENT);
        // A background drawable, combined with focusable and outside-touchable, lets a touch
        // outside the popup dismiss it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.update();
    }

}
