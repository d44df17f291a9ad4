/*
 * Tab-style view that stacks an icon glyph, a title, a numeric badge and a small red dot. The
 * constructor reads one size attribute as the icon text size and scales every other size by its
 * ratio to the default icon size. onFinishInflate binds the child views and applies those sizes.
 * The badge and the red dot are exclusive: showing either one hides the other.
 */
package com.mivaro.snmessenger;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.tools.IconText;
import com.mivaro.ui.attrs.StyleableAttrs;

public class IconBadgePane extends FrameLayout {

    public  IconBadgePane(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.icon_badge_pane, this, true);
        // Index 0 of StyleableAttrs.dividerAttrs is read as the icon text size, falling back to
        // tab_view_icon_size.
        final TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.dividerAttrs);

        final Resources res = getResources();
        final int defSize = (int) res.getDimension(R.dimen.tab_view_icon_size);
        this.mIconTextSize = a.getDimensionPixelSize(0, defSize);
        // Ratio example: an attribute of 48 px with a 24 px default gives 2.0, so every derived
        // size below is doubled. Without the attribute the ratio is 1.0.
        final float ratio = (float) this.mIconTextSize / defSize;
        // Each dimension is truncated to int before scaling and truncated again after, so
        // fractional pixels are dropped twice.
        this.mCountTextSize = (int) (ratio * (int) res.getDimension(R.dimen.tab_view_count_text_size));
        this.mTitleTextSize = (int) (ratio * (int) res.getDimension(R.dimen.tab_view_text_size));

        this.mCountViewShortWidth = (int) (ratio * (int) res.getDimension(R.dimen.icon_badge_pane_count_view_width_short));
        this.mCountViewLongWidth = (int) (ratio * (int) res.getDimension(R.dimen.icon_badge_pane_count_view_width_long));
        this.mRedPointSize = (int) (ratio * (int) res.getDimension(R.dimen.icon_badge_pane_red_point_view_size));
    }

    public void hideBadgeCount() {
        this.mCountView.setVisibility(View.GONE);
    }

    public void hideRedPoint() {
        this.mRedPointView.setVisibility(View.GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The setters below use these child fields, which are assigned here and not in the
        // constructor.
        this.mIcon = (IconText) findViewById(R.id.icon_text);
        this.mIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.mIconTextSize);
        this.mCountView = (TextView) findViewById(R.id.txt_count);
        this.mCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.mCountTextSize);
        this.mRedPointView = (ImageView) findViewById(R.id.txt_red_sample);
        this.mTitleView = (TextView) findViewById(R.id.text);
        this.mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.mTitleTextSize);
    }

    /**
     * 
     * 功能描述：<br/>
     * 完成更新角标数字.
     * 
     * @param newCount
     *            前端显示的角标值，若为小于等于0，则会不显示角标。
     */
    public void setBadgeCount(int newCount) {

        // Zero or negative counts hide the badge, as the Javadoc states.
        if (newCount <= 0) {
            this.hideBadgeCount();
        } else {
            this.showBadgeCount();
            final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.mCountView.getLayoutParams();

            lp.leftMargin = 0;
            lp.topMargin = 0;
            // Height is always the short width, so a long badge grows only sideways.
            lp.height = this.mCountViewShortWidth;
            String countStr = String.valueOf(newCount);
            // Example: 99 uses the short background and shows "99"; 100 or more switches to the
            // long background and shows "99+".
            if (newCount < BADGE_LONG_WIDTH_COUNT_UPPER_LIMIT) {
                this.mCountView.setBackgroundResource(R.drawable.ic_badge_count_1);
                lp.width = this.mCountViewShortWidth;
            } else {
                this.mCountView.setBackgroundResource(R.drawable.ic_badge_count_2);
                lp.width = this.mCountViewLongWidth;
                countStr = new String(NINETY_NINE_PLUS);
            }

            this.mCountView.setText(countStr);
        }
    }

    public void setIcon(int icon) {
        this.mIcon.setText(icon);
    }

    /**
     * Each call makes the title visible; this class has no method that hides it again.
     */
    public void setTitle(int title) {
        this.mTitleView.setVisibility(View.VISIBLE);
        this.mTitleView.setText(title);
    }

    /**
     * Hides the red dot first, keeping the badge and the dot from showing together.
     */
    public void showBadgeCount() {
        this.hideRedPoint();
        this.mCountView.setVisibility(View.VISIBLE);
    }

    /**
     * 启用小红点的意思
     */
    public void showRedPoint() {
        this.hideBadgeCount();

        final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.mRedPointView.getLayoutParams();
        // The dot is kept square at the scaled size, and its margins are reset like the badge's.
        lp.width = this.mRedPointSize;
        lp.height = this.mRedPointSize;
        lp.leftMargin = 0;
        lp.topMargin = 0;

        this.mRedPointView.setVisibility(View.VISIBLE);
    }

    private static final String NINETY_NINE_PLUS = "99+";
    /**
     * Counts at or above this value are shown as NINETY_NINE_PLUS on the long background.
     */
    private static final int BADGE_LONG_WIDTH_COUNT_UPPER_LIMIT = 100;
    private IconText mIcon;
    private TextView mCountView;
    private ImageView mRedPointView;

    private TextView mTitleView;
    private int mCountTextSize;
    private int mIconTextSize;
    private int mTitleTextSize;

    private int mCountViewShortWidth;
    private int mCountViewLongWidth;

    private int mRedPointSize;

}
