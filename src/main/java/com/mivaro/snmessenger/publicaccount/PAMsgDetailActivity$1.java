package com.mivaro.snmessenger.publicaccount;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mivaro.snmessenger.http.HttpUtility;
import com.mivaro.snmessenger.tools.GlobalTool;
import com.mivaro.statistics.tools.SNInstrumentation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

class PAMsgDetailActivity$1 extends WebViewClient
{
  final PAMsgDetailActivity activity;

  PAMsgDetailActivity$1(PAMsgDetailActivity activity)
  {
    this.activity = activity;
  }

  public String convertToString(InputStream in)
  {
    StringBuffer out = new StringBuffer();
    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
    try
    {
      while (true)
      {
        String line = reader.readLine();
        if (line == null)
          break;
        out.append(line + "\n");
      }
    }
    catch (IOException e)
    {
    }
    return out.toString();
  }

  // Fetches the page itself and shows the response body in the WebView
  public boolean shouldOverrideUrlLoading(WebView view, String redirectedUrl)
  {
    String response = "";
    HttpGet request = new HttpGet(redirectedUrl);
    try
    {
      HttpResponse httpResponse = SNInstrumentation.execute(new DefaultHttpClient(), request);
      if (httpResponse.getStatusLine().getStatusCode() == 200)
      {
        if (HttpUtility.getPassportLoginFlag(httpResponse))
          GlobalTool.logout("passport_expired");
        HttpEntity entity = httpResponse.getEntity();
        if (entity != null)
          response = convertToString(entity.getContent());
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    view.loadData(response, "text/html", "utf-8");
    return true;
  }
}
