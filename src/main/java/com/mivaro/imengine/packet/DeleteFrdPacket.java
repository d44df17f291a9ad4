/*
 * Builds a roster-modify IQ that asks the server to drop a contact, and reads the server's reply.
 * The constructor stores the jid and name and fixes the subscription to "remove".
 * getChildElementXML writes these into a single query item. Provider turns the reply's item
 * attributes into a Result, which only carries them.
 */
package com.mivaro.imengine.packet;

import android.util.Log;

import java.io.IOException;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DeleteFrdPacket extends IQ
{
  public static final String NAMESPACE = "jabber:iq:rostermodify";
  private final String mJid;
  private String mName;
  private final String mSubscribtion;
  private final String tag = "DeleteFrdPacket";

  public DeleteFrdPacket(String jid, String name)
  {
    this.mJid = jid;
    this.mName = name;
    // A null name becomes the empty string, so the name attribute is always written as name='' and
    // never holds a null value.
    if (this.mName == null)
      this.mName = "";
    this.mSubscribtion = "remove";
  }

  public String getChildElementXML()
  {
    StringBuilder buff = new StringBuilder();
    buff.append("<query xmlns='jabber:iq:rostermodify'>");
    buff.append("<item jid='").append(StringUtils.escapeForXML(this.mJid)).append("'");
    buff.append(" name='").append(StringUtils.escapeForXML(this.mName)).append("'");
    // The subscription is the constant set in the constructor, so it is appended without escaping.
    buff.append(" subscription='").append(this.mSubscribtion).append("'>");
    buff.append("</item>");
    buff.append("</query>");
    Log.d("DeleteFrdPacket", "getChildElementXML() is: " + buff.toString());
    return buff.toString();
  }

  public static class Provider
    implements IQProvider
  {
    private final String tag = "DeleteFrdPacket.Provider";

    /**
     * Reads events until the closing query tag. Each item start tag overwrites jid and name, so
     * with several items the last one wins; with no item both stay null.
     */
    public IQ parseIQ(XmlPullParser parser) throws IOException, XmlPullParserException {
      String jid = null;
      String name = null;
      boolean done = false;

      while (!done) {
        int eventType = parser.next();

        if (eventType == XmlPullParser.START_TAG)
        {
          if (parser.getName().equals("item"))
          {
            // A null namespace means the attribute is looked up by local name alone; a missing
            // attribute gives null.
            jid = parser.getAttributeValue(null, "jid");
            name = parser.getAttributeValue(null, "name");
          }

        }

        if ((eventType == XmlPullParser.END_TAG) && 
          (parser.getName().equals("query"))) {
          done = true;
        }
      }

      Log.d("DeleteFrdPacket.Provider", "ParseIQ jid =" + jid + " name =" + name);
      return new DeleteFrdPacket.Result(jid, name);
    }
  }

  public static class Result extends IQ
  {
    private final String mJid;
    private final String mName;

    public Result(String jid, String name)
    {
      this.mJid = jid;
      this.mName = name;
    }

    public String getChildElementXML()
    {
      return null;
    }

    public String getJid()
    {
      return this.mJid;
    }

    public String getName()
    {
      return this.mName;
    }
  }
}
