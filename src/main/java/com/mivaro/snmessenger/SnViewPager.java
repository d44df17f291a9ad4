/*
 * Shows a swipeable series of guide pages with a row of dot indicators, then sends the user to
 * LoginActivity. onCreate inflates each layout in pageIds into list, wires two buttons that both
 * start LoginActivity and finish this screen, builds one ImageView dot per page in the viewGroup
 * container, and hands the page list to the pager's adapter. MyListener keeps the dots in step
 * with the pager: the dot whose index equals the selected page gets the active drawable and all
 * others the inactive one.
 */
package com.mivaro.snmessenger;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.login.LoginActivity;
import com.mivaro.snmessenger.session.MyViewPageAdapter;
import com.mivaro.snmessenger.tools.IconText;

import java.util.ArrayList;

public class SnViewPager extends SNTabBaseActivity {
    private LinearLayout group;
    private ViewPager snViewPager;
    /**
     * Inflated page views in display order; index i here is pager position i and also the index of
     * the matching dot in imageViews.
     */
    private ArrayList<View> list;
    private IconText exitButton;

    ImageView[] imageViews;
    private ImageView imageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.guide_pager);

        LayoutInflater inflater = getLayoutInflater();
        list = new ArrayList<View>();
        int[] pageIds = {R.layout.item1, R.layout.item2,
               R.layout.item3, R.layout.item4, R.layout.item5
        };

        // pageCount sets the page list, the dots array and the loop bounds, so adding a layout to
        // pageIds is enough to add both a page and a dot.
        final int pageCount = pageIds.length;
        for (int pageId : pageIds) {
            list.add(inflater.inflate(pageId, null));
        }

        exitButton = (IconText) findViewById(R.id.loading_exit);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SnViewPager.this, LoginActivity.class);
                SnViewPager.this.startActivity(intent);
                finish();
            }
        });

        // The start button is looked up only in the last page, so that layout must contain
        // start_button; otherwise findViewById returns null and setOnClickListener throws.
        Button button = (Button) list.get(pageCount - 1).findViewById(R.id.start_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SnViewPager.this, LoginActivity.class);
                SnViewPager.this.startActivity(intent);
                finish();
            }
        });
        imageViews = new ImageView[pageCount];

        group = (LinearLayout) this.findViewById(R.id.viewGroup);
        snViewPager = (ViewPager) this.findViewById(R.id.viewPager);

        for (int i = 0; i < pageCount; i++) {
            imageView = new ImageView(SnViewPager.this);
            // Dot size is given in raw pixels, 30 by 30, not density-independent units.
            imageView.setLayoutParams(new ViewGroup.LayoutParams(30, 30));
            imageView.setPadding(0, 0, 0, 0);

            imageViews[i] = imageView;

            // Only the first dot starts active because the pager opens on position 0.
            if (i == 0) {
                imageViews[i]
                        .setBackgroundResource(R.drawable.feather_point_active);
            } else {
                imageViews[i]
                        .setBackgroundResource(R.drawable.feather_point_inactive);
            }

            group.addView(imageView);
        }

        snViewPager.setAdapter(new MyViewPageAdapter(this, list));
        snViewPager.setOnPageChangeListener(new MyListener());
    }

    class MyListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int id) {
            // For a selected id of 2 among 5 dots, dot 2 becomes active and dots 0, 1, 3 and 4
            // inactive; an id outside 0..4 would throw ArrayIndexOutOfBoundsException.
            for (int i = 0; i < imageViews.length; i++) {
                imageViews[id]
                        .setBackgroundResource(R.drawable.feather_point_active);
                if (id != i) {
                    imageViews[i]
                            .setBackgroundResource(R.drawable.feather_point_inactive);
                }
            }
        }

    }
}
