/*
 * Builds a roster-modify IQ that restores a contact with a name, a group and a subscription value
 * chosen by the caller. getChildElementXML writes one item holding one group element. The Provider
 * parses the reply exactly as DeleteFrdPacket.Provider does: it keeps the last item's jid and name
 * attributes and returns them in a Result.
 */
package com.mivaro.imengine.packet;

import android.util.Log;

import java.io.IOException;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FriendshipRecover extends IQ
{
  public static final String NAMESPACE = "jabber:iq:rostermodify";
  private final String mJid;
  private String mName;
  private final String mGroupName;
  private final String mSubscribtion;
  private static final String tag = "FriendshipRecover";

  public FriendshipRecover(String jid, String name, String groupName, String subscribe)
  {
    this.mJid = jid;
    this.mName = name;
    // A null name becomes the empty string, so the name attribute is always present in the item.
    if (this.mName == null)
      this.mName = "";
    this.mGroupName = groupName;
    // Unlike DeleteFrdPacket's fixed "remove", the subscription comes from the caller, so it is
    // escaped when serialized.
    this.mSubscribtion = subscribe;
  }

  public String getChildElementXML()
  {
    StringBuilder buff = new StringBuilder();
    buff.append("<query xmlns='jabber:iq:rostermodify'>");
    buff.append("<item jid='").append(StringUtils.escapeForXML(this.mJid)).append("'");
    buff.append(" name='").append(StringUtils.escapeForXML(this.mName)).append("'");
    buff.append(" subscription='").append(StringUtils.escapeForXML(this.mSubscribtion)).append("'>");
    // Exactly one group is sent; the item carries no way to list several groups.
    buff.append("<group>");
    buff.append(StringUtils.escapeForXML(this.mGroupName));
    buff.append("</group>");
    buff.append("</item>");
    buff.append("</query>");
    Log.d("FriendshipRecover", "getChildElementXML() is: " + buff.toString());
    return buff.toString();
  }

  public static class Provider
    implements IQProvider
  {
    private final String tag = "FriendshipRecover.Provider";

    /**
     * Only the jid and name attributes of item are read; any group or subscription in the reply is
     * skipped. The loop stops at the closing query tag, and both values stay null when no item
     * appears.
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
            jid = parser.getAttributeValue(null, "jid");
            name = parser.getAttributeValue(null, "name");
          }

        }

        if ((eventType == XmlPullParser.END_TAG) && 
          (parser.getName().equals("query"))) {
          done = true;
        }
      }

      Log.d("FriendshipRecover.Provider", "ParseIQ jid =" + jid + " name =" + name);
      return new FriendshipRecover.Result(jid, name);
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
