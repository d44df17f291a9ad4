/*
 * Turns a server-pushed count in the jabber:iq:dynamic namespace into an app-wide broadcast. The
 * Provider is built with the XMPPService. It parses the dynamic element's text into a Result, and
 * when the count is positive it sends an intent through the service with the count as the "size"
 * extra. The outer IQ writes no child XML of its own.
 */
package com.mivaro.imengine.packet;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.mivaro.imengine.XMPPService;

import java.io.IOException;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DynamicCountNotifyIQ extends IQ
{
  public static final String ELEMENT = "query";
  public static final String NAMESPACE = "jabber:iq:dynamic";

  public String getChildElementXML()
  {
    return null;
  }

  public static class Provider
    implements IQProvider
  {
    private final String tag = "DynamicCountNotifyIQ.Provider";
    private final XMPPService mService;

    public Provider(XMPPService service)
    {
      this.mService = service;
    }

    public IQ parseIQ(XmlPullParser parser) throws IOException, XmlPullParserException {
      // mCount starts at -1, so a query without a dynamic element returns -1 and sends nothing.
      DynamicCountNotifyIQ.Result result = new DynamicCountNotifyIQ.Result();
      boolean done = false;
      while (!done) {
        int eventType = parser.next();

        if ((eventType == XmlPullParser.START_TAG) && 
          (parser.getName().equals("dynamic")))
        {
          // nextText leaves the parser on the end tag of dynamic, while eventType still holds START_TAG.
          // So the query check below cannot match on this pass.
          result.setCount(parser.nextText().trim());
          int size = result.getCount();
          // Neither 0 nor -1 is broadcast; 0 is the fallback for empty or non-digit text. For
          // example, " 7 " trims to "7", parses to 7 and is sent as size 7.
          if (size > 0) {
            sendBroadcast(size);
          }
        }

        if ((eventType == XmlPullParser.END_TAG) && 
          (parser.getName().equals("query"))) {
          done = true;
        }
      }

      Log.d("DynamicCountNotifyIQ.Provider", "ParseIQ count=" + result.getCount());
      return result;
    }

    private void sendBroadcast(int count)
    {
      Log.d("DynamicCountNotifyIQ.Provider", "got dynamic size: " + count);
      Intent i = new Intent("com.mivaro.saas.IM.intent.DYNAMIC_COUNT");
      i.putExtra("size", count);
      // The intent is sent with the service as the Context.
      this.mService.sendBroadcast(i);
    }
  }

  public static class Result extends IQ
  {
    private int mCount = -1;

    public String getChildElementXML()
    {
      return null;
    }

    /**
     * isDigitsOnly rejects signs and spaces, so "-3" or "" becomes 0 instead of reaching parseInt.
     */
    public DynamicCountNotifyIQ.Result setCount(String count) {
      if ((!TextUtils.isEmpty(count)) && (TextUtils.isDigitsOnly(count)))
        this.mCount = Integer.parseInt(count);
      else {
        this.mCount = 0;
      }
      return this;
    }

    /**
     * Stores the value as given, with no range check.
     */
    public DynamicCountNotifyIQ.Result setCount(int count) {
      this.mCount = count;
      return this;
    }

    public int getCount() {
      return this.mCount;
    }
  }
}
