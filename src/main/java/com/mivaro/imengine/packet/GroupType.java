/*
 * Builds an IQ that sends a room id with a type attribute inside a roomset element in the
 * "roomtype" namespace. The room JID passes once, in the constructor, through the project's own
 * StringUtils.parseName. Both values are escaped for XML when serialized.
 */
package com.mivaro.imengine.packet;

import com.mivaro.imengine.util.StringUtils;

import org.jivesoftware.smack.packet.IQ;

public class GroupType extends IQ
{
  String rJid;
  String type;
  public static final String ROOMTYPE = "roomtype";

  public GroupType(String roomJid, String state)
  {
    this.rJid = StringUtils.parseName(roomJid);
    this.type = state;
  }

  public String getChildElementXML()
  {
    StringBuilder build = new StringBuilder();
    build.append("<roomset xmlns=\"" + ROOMTYPE + "\">");
    // The escaping call is fully qualified because the imported StringUtils is the project's
    // class, not Smack's.
    build.append("<roomId type=\"" + org.jivesoftware.smack.util.StringUtils.escapeForXML(this.type) + "\">"
        + org.jivesoftware.smack.util.StringUtils.escapeForXML(this.rJid) + "</roomId>");
    build.append("</roomset>");
    return build.toString();
  }
}
