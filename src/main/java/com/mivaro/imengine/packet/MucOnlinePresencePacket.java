/*
 * Writes a presence stanza to a room address holding a muc x element with history maxstanzas 0, so
 * the room sends no past messages on entry. toXML builds the stanza by hand from the constructor's
 * from and to and writes no id or type attribute.
 */
package com.mivaro.imengine.packet;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Hand-built presence to room/nick that enters (or creates) a MUC room, asking for no history.
 * toXML writes the whole stanza, including from and to.
 */
public class MucOnlinePresencePacket extends Packet
{
  private String mFrom;
  private String mTo;

  public MucOnlinePresencePacket(String from, String to)
  {
    this.mFrom = from;
    this.mTo = to;
  }

  public String getFrom()
  {
    return this.mFrom;
  }

  public String getTo()
  {
    return this.mTo;
  }

  public String toXML() {
    StringBuilder buf = new StringBuilder();
    buf.append("<presence");
    // A null from or to leaves that attribute out; present values are XML-escaped before being
    // written.
    if (getFrom() != null) {
      buf.append(" from=\"").append(StringUtils.escapeForXML(getFrom())).append("\"");
    }
    if (getTo() != null) {
      buf.append(" to=\"").append(StringUtils.escapeForXML(getTo())).append("\"");
    }
    buf.append(">");
    buf.append("<x xmlns=\"http://jabber.org/protocol/muc\"><history maxstanzas=\"0\"/></x>");
    buf.append("</presence>");
    return buf.toString();
  }
}
