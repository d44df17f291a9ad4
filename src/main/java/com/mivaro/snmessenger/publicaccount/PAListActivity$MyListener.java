package com.mivaro.snmessenger.publicaccount;

import android.support.v4.view.ViewPager;

import com.mivaro.saas.snmessenger.R;

class PAListActivity$MyListener
  implements ViewPager.OnPageChangeListener
{
  final PAListActivity activity;

  PAListActivity$MyListener(PAListActivity activity)
  {
    this.activity = activity;
  }

  public void onPageScrollStateChanged(int state)
  {
  }

  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
  {
  }

  // Marks the selected page's indicator active and all others inactive
  public void onPageSelected(int position)
  {
    for (int i = 0; i < this.activity.imageViews.length; i++)
    {
      this.activity.imageViews[position].setBackgroundResource(R.drawable.feather_point_active);
      if (position != i)
        this.activity.imageViews[i].setBackgroundResource(R.drawable.feather_point_inactive);
    }
  }
}
