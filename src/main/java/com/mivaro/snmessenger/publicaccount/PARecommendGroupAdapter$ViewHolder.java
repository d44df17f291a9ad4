package com.mivaro.snmessenger.publicaccount;

import android.widget.TextView;

class PARecommendGroupAdapter$ViewHolder
{
  TextView paGroupName;
  final PARecommendGroupAdapter adapter;

  PARecommendGroupAdapter$ViewHolder(PARecommendGroupAdapter adapter)
  {
    this.adapter = adapter;
  }
}
