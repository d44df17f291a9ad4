package com.mivaro.snmessenger.publicaccount;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class PAMsgDetailActivity$2 extends WebChromeClient
{
  final PAMsgDetailActivity activity;

  PAMsgDetailActivity$2(PAMsgDetailActivity activity)
  {
    this.activity = activity;
  }

  public void onProgressChanged(WebView view, int progress)
  {
    this.activity.progressBar.setVisibility(0);
    this.activity.paAccountName.setText("Loading...");
    if (progress == 100)
    {
      this.activity.paAccountName.setText(this.activity.paName);
      this.activity.progressBar.setVisibility(8);
    }
  }
}
