/*
 * Carries the inviter taken from an incoming jabber:x:conference x element. The Provider wraps it
 * and the getter exposes it, while toXML yields null, so the object produces no outgoing XML.
 */
package com.mivaro.imengine.packet;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class InvitePacketIExtension
  implements PacketExtension
{
  public InvitePacketIExtension(String inviter)
  {
    this.mInviter = inviter;
  }

  private String mInviter;

  public String getElementName() {
    return "x";
  }

  public String getInviter() {
    return this.mInviter;
  }

  public String getNamespace()
  {
    return "jabber:x:conference";
  }

  public String toXML()
  {
    return null;
  }

  public static class Provider implements PacketExtensionProvider
  {
    public PacketExtension parseExtension(XmlPullParser parser) {
      // Reads the jid attribute of the start tag the parser is on, with an empty namespace; the
      // result is null when the attribute is absent.
      String jidname = parser.getAttributeValue("", "jid");
      return new InvitePacketIExtension(jidname);
    }
  }
}
