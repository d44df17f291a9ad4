/*
 * Asks for offline-file server details with an empty jabber:iq:offlinefile query. The Provider
 * reads the trimmed text of the reply's guid and server elements until the closing query tag. It
 * wraps both in a Result, and either stays null when its element is absent.
 */
package com.mivaro.imengine.packet;

import android.util.Log;

import java.io.IOException;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FileServerInfo extends IQ
{
  public static final String NAMESPACE = "jabber:iq:offlinefile";

  public String getChildElementXML()
  {
    StringBuilder sb = new StringBuilder();
    sb.append("<query xmlns='").append("jabber:iq:offlinefile").append("'/>");
    return sb.toString();
  }

  public static class Provider
    implements IQProvider
  {
    private final String tag = "EMessageFileServerInfo.Provider";

    public IQ parseIQ(XmlPullParser parser) throws IOException, XmlPullParserException {
      boolean done = false;
      String guid = null;
      String server = null;

      while (!done) {
        int eventType = parser.next();

        if (eventType == XmlPullParser.START_TAG)
        {
          // A repeated guid or server element overwrites the earlier value, so the last one wins.
          if (parser.getName().equals("guid"))
          {
            guid = parser.nextText().trim();
          }
          if (parser.getName().equals("server"))
          {
            server = parser.nextText().trim();
          }
        }

        if ((eventType == XmlPullParser.END_TAG) && 
          (parser.getName().equals("query"))) {
          done = true;
        }
      }

      Log.d("EMessageFileServerInfo.Provider", "ParseIQ guid=" + guid + " server=" + server);
      return new FileServerInfo.Result(guid, server);
    }
  }

  public static class Result extends IQ
  {
    private final String mGuid;
    private final String mServer;

    public Result(String guid, String server)
    {
      this.mGuid = guid;
      this.mServer = server;
    }

    public String getChildElementXML()
    {
      return null;
    }

    public String getGuid() {
      return this.mGuid;
    }

    public String getServer() {
      return this.mServer;
    }
  }
}
