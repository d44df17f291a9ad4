package com.mivaro.snmessenger.publicaccount;

import android.widget.TextView;

import com.mivaro.snmessenger.CircleView;

class PAListAdapter$ViewHolder
{
  CircleView icon;
  TextView paName;
  final PAListAdapter adapter;

  PAListAdapter$ViewHolder(PAListAdapter adapter)
  {
    this.adapter = adapter;
  }
}
