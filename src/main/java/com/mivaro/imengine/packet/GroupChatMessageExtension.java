/*
 * Fixed jabber:x:event extension that asks for offline, delivered, displayed and composing event
 * notices. toXML returns the same string every time, with a leading tab.
 */
package com.mivaro.imengine.packet;

import org.jivesoftware.smack.packet.PacketExtension;

public class GroupChatMessageExtension
  implements PacketExtension
{
  public String getElementName()
  {
    return "x";
  }

  public String getNamespace()
  {
    return "jabber:x:event";
  }

  public String toXML()
  {
    StringBuffer buf = new StringBuffer();
    buf.append("\t<x xmlns=\"jabber:x:event\">").append("<offline/><delivered/><displayed/><composing/></x>");
    return buf.toString();
  }
}
