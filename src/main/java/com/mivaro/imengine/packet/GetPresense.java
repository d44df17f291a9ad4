/*
 * Requests a receiver's status with an empty jabber:iq:receiverStatus query. The Provider fills a
 * Result with the numeric presence and platform values. Each defaults to 0 and is set only when
 * its element's text is non-empty and made only of digits.
 */
package com.mivaro.imengine.packet;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetPresense extends IQ
{
  public static final String NAMESPACE = "jabber:iq:receiverStatus";
  public static final String ELEMENT = "query";

  public String getChildElementXML()
  {
    StringBuilder sb = new StringBuilder();
    sb.append("<query xmlns='").append("jabber:iq:receiverStatus").append("'></query>");
    return sb.toString();
  }

  public static class Provider
    implements IQProvider
  {
    private final String tag = "GetPresense.Provider";

    public IQ parseIQ(XmlPullParser parser) throws IOException, XmlPullParserException {
      GetPresense.Result result = new GetPresense.Result();
      // This local copy serves only the closing log line. It mirrors the last valid presence
      // value, or stays 0.
      int presense = 0;

      boolean done = false;
      while (!done) {
        int eventType = parser.next();

        if (eventType == XmlPullParser.START_TAG)
        {
          if (parser.getName().equals("presence"))
          {
            // The text is not trimmed, so whitespace fails isDigitsOnly and leaves the status at
            // 0; for example "2" sets 2, while " 2" keeps 0.
            String presenceText = parser.nextText();
            if ((!TextUtils.isEmpty(presenceText)) && (TextUtils.isDigitsOnly(presenceText))) {
              presense = Integer.parseInt(presenceText);
              result.setPresenceStatus(presense);
            }
          }
          else if (parser.getName().equals("platform"))
          {
            // Both platform spellings write the same field, so whichever element comes later wins.
            String platform = parser.nextText();
            if ((!TextUtils.isEmpty(platform)) && (TextUtils.isDigitsOnly(platform))) {
              result.setPlatform(Integer.parseInt(platform));
            }
          }
          // misspelled element name is accepted as well
          else if (parser.getName().equals("platfrom"))
          {
            String plat = parser.nextText();
            if ((!TextUtils.isEmpty(plat)) && (TextUtils.isDigitsOnly(plat))) {
              result.setPlatform(Integer.parseInt(plat));
            }
          }
        }

        if ((eventType == XmlPullParser.END_TAG) && 
          (parser.getName().equals("query"))) {
          done = true;
        }

      }

      Log.d("GetPresense.Provider", "ParseIQ presense=" + presense);
      return result;
    }
  }

  public static class Result extends IQ
  {
    private int mPresenceStatus = 0;
    private int mPlatform = 0;

    public String getChildElementXML()
    {
      return null;
    }

    public int getPresenceStatus() {
      return this.mPresenceStatus;
    }

    public void setPresenceStatus(int presenceStatus) {
      this.mPresenceStatus = presenceStatus;
    }

    public int getPlatform() {
      return this.mPlatform;
    }

    public void setPlatform(int mPlatform) {
      this.mPlatform = mPlatform;
    }
  }
}
