package com.mivaro.snmessenger;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;

/**
 * Avatar with either a numeric count badge or a red point. Showing one hides the other; hiding one
 * leaves the other as it was.
 */
public class SessionListBadgePane extends FrameLayout {

    private static final int BADGE_LONG_WIDTH_COUNT_UPPER_LIMIT = 100;
    private static final String NINETY_NINE_PLUS = "99+";

    private int mCountBadgeViewShortWidth;

    private int mCountBadgeViewLongWidth;

    private TextView mCountBadgeView;

    private CircleView mHeaderView;

    private ImageView mRedPointView;

    public SessionListBadgePane(Context context) {
        this(context, null);
    }

    public SessionListBadgePane(Context context, AttributeSet attrs) {
        super(context, attrs);

        Resources resources = getResources();
        mCountBadgeViewShortWidth = resources.getDimensionPixelSize(R.dimen.header_badge_pane_count_view_width_short);
        mCountBadgeViewLongWidth = resources.getDimensionPixelSize(R.dimen.header_badge_pane_count_view_width_long);

        LayoutInflater.from(context).inflate(R.layout.session_list_badge_pane, this, true);
    }

    public void hideBadgeCount() {
        mCountBadgeView.setVisibility(GONE);
    }

    public void hideRedPoint() {
        mRedPointView.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Children are looked up here, after this pane is inflated from XML. Every method below
        // relies on these fields.
        mCountBadgeView = (TextView) findViewById(R.id.count_badge_view);
        mHeaderView = (CircleView) findViewById(R.id.user_header);
        mRedPointView = (ImageView)findViewById(R.id.red_point_view);
    }

    public void setBadgeCount(int countBadge) {

        // A zero or negative count hides the badge and leaves the red point untouched.
        if (countBadge <= 0) {
            hideBadgeCount();
        } else {
            showBadgeCount();

            LayoutParams params = (LayoutParams) mCountBadgeView.getLayoutParams();

            String countStr = String.valueOf(countBadge);
            // Counts 1 to 99 get the short background and width, so 42 shows "42". Counts of 100
            // and above get the long ones and show "99+", so 250 shows "99+".
            if (countBadge < BADGE_LONG_WIDTH_COUNT_UPPER_LIMIT) {
                mCountBadgeView.setBackgroundResource(R.drawable.ic_badge_count_1);
                params.width = mCountBadgeViewShortWidth;
            } else {
                mCountBadgeView.setBackgroundResource(R.drawable.ic_badge_count_2);
                params.width = mCountBadgeViewLongWidth;

                if (countBadge >= BADGE_LONG_WIDTH_COUNT_UPPER_LIMIT) {
                    countStr = new String(NINETY_NINE_PLUS);
                }
            }

            mCountBadgeView.setText(countStr);
        }
    }

    public void setImageDrawable(Drawable drawable) {
        mHeaderView.setImageDrawable(drawable);
    }

    public void setImageResource(int resId) {
        mHeaderView.setImageResource(resId);
    }

    public void showBadgeCount() {
        hideRedPoint();
        mCountBadgeView.setVisibility(VISIBLE);
    }

    public void showRedPoint() {
        hideBadgeCount();
        mRedPointView.setVisibility(VISIBLE);
    }
}
