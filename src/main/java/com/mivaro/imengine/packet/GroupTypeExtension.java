/*
 * An IQ, not a packet extension, that sends a room id and a type as child elements of a
 * jabber:iq:roomtype query. Both fields start unset and are read only when getChildElementXML
 * builds the XML. The setters must therefore run before the packet is sent.
 */
package com.mivaro.imengine.packet;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class GroupTypeExtension extends IQ
{
  String rJid;
  String type;

  public String getChildElementXML()
  {
    StringBuilder build = new StringBuilder();
    build.append("<query xmlns='jabber:iq:roomtype'>");
    build.append("<roomId>" + StringUtils.escapeForXML(this.rJid) + "</roomId>");
    build.append("<type>" + StringUtils.escapeForXML(this.type) + "</type>");
    build.append("</query>");
    return build.toString();
  }

  public void setRoomJid(String roomJid)
  {
    this.rJid = roomJid;
  }

  public void setGroupType(String type) {
    this.type = type;
  }

  public String getRoomJid() {
    return this.rJid;
  }

  public String getGroupType() {
    return this.type;
  }
}
