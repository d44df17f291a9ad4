/*
 * Shows a fixed list of ready-made views as ViewPager pages, with each view also serving as its
 * page key. instantiateItem adds the view at a position to the pager, isViewFromObject compares by
 * identity and destroyItem removes the view again.
 */
package com.mivaro.snmessenger.session;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class MyViewPageAdapter extends PagerAdapter {

    private final List<View> mList;

    public MyViewPageAdapter(Context context, List<View> list) {
        mList = list;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {

        // Guards against a position past the list end, e.g. after the list has shrunk.
        if (position < mList.size()) {
            ((ViewPager) container).removeView(mList.get(position));
        }
    }

    @Override
    public void finishUpdate(View container) {

    }

    @Override
    public int getCount() {

        return mList.size();
    }

    @Override
    public int getItemPosition(Object object) {

        // The PagerAdapter default reports POSITION_UNCHANGED, so existing pages are kept when the
        // data set changes.
        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(View container, int position) {

        ((ViewPager) container).addView(mList.get(position));

        return mList.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public Parcelable saveState() {
        // No pager state is saved; restoreState matches this by doing nothing.
        return null;
    }

    @Override
    public void startUpdate(View container) {

    }

}
