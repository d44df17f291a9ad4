/*
 * Requests server time with an empty jabber:iq:time query and reads the reply's utc element back
 * as epoch milliseconds. The Provider passes the trimmed utc text to convertGmtTimesamp and stores
 * the result. The Result keeps 0 when no utc element arrives or the text cannot be parsed.
 */
package com.mivaro.imengine.packet;

import android.util.Log;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class EntityTime extends IQ
{
  public static final String NAMESPACE = "jabber:iq:time";
  public static final String ELEMENT = "query";

  /**
   * Picks the pattern by length. 24 characters match the millisecond form ending in a literal Z
   * (4+1+2+1+2+1+2+1+2+1+2+1+3+1 = 24). Any other length is tried as the 17-character
   * yyyyMMdd'T'HH:mm:ss form. Any exception, including one from a null string, is logged and
   * yields 0.
   */
  public static long convertGmtTimesamp(String timeStr)
  {
    try
    {
      DateFormat sdf;
      if(timeStr.length()==24)
    	  sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
      else sdf = new SimpleDateFormat("yyyyMMdd'T'HH:mm:ss", Locale.ENGLISH);
      // Without a fixed zone the text would be read in the device's default zone. Non-lenient
      // parsing makes out-of-range fields fail instead of rolling over.
      sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
      sdf.setLenient(false);
      return sdf.parse(timeStr).getTime();
    } catch (Exception e) {
      Log.e("EntityTime", "", e);
    }
	return 0L;
  }

  public String getChildElementXML()
  {
	  StringBuilder sb = new StringBuilder();
	    sb.append("<query xmlns='").append("jabber:iq:time").append("' />");
	    return sb.toString();
  }

   
  public static class Provider
    implements IQProvider
  {
    private final String tag = "EntityTime.Provider";

    public IQ parseIQ(XmlPullParser parser) throws IOException, XmlPullParserException {
      EntityTime.Result result = new EntityTime.Result();
      boolean done = false;

      while (!done) {
        int eventType = parser.next();

        if ((eventType == XmlPullParser.START_TAG) && 
          (parser.getName().equals("utc"))) {
          // Trimming comes first because the format is chosen by exact length; stray whitespace
          // would push a 24-character value onto the other pattern.
          long time = EntityTime.convertGmtTimesamp(parser.nextText().trim());
          result.setTime(time);
        }

        if ((eventType == XmlPullParser.END_TAG) && 
          (parser.getName().equals("query"))) {
          done = true;
        }
      }

      Log.d("EntityTime.Provider", "ParseIQ time=" + result.getTime());
      return result;
    }
  }

  public static class Result extends IQ
  {
    private long mTime = 0L;

    public String getChildElementXML()
    {
      return null;
    }

    public long getTime() {
      return this.mTime;
    }

    public void setTime(long time) {
      this.mTime = time;
    }
  }
}
