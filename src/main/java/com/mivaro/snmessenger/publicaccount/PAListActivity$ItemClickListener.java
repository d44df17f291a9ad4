package com.mivaro.snmessenger.publicaccount;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.mivaro.snmessenger.obj.PaEntity;

class PAListActivity$ItemClickListener
  implements AdapterView.OnItemClickListener
{
  final PAListActivity activity;

  PAListActivity$ItemClickListener(PAListActivity activity)
  {
    this.activity = activity;
  }

  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    Intent intent = new Intent();
    intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.PA_JID", ((PaEntity) parent.getItemAtPosition(position)).getJid());
    intent.setClass(this.activity, PAInfoActivity.class);
    this.activity.startActivity(intent);
  }
}
