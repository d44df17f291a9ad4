/*
 * Raw presence stanza that joins a MUC room and names the inviter. It can also request history.
 * The from and to attributes are written only when non-null, and getFrom and getTo return this
 * class's own fields.
 */
package com.mivaro.imengine.packet;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

public class JoinRoomPacket extends Packet
{
  private String mFrom;
  private String mTo;
  private String mInviter;
  private boolean mGetHistoryMessage = false;

  public JoinRoomPacket(String from, String to, boolean getHistoryMessage, String inviter)
  {
    this.mFrom = from;
    this.mTo = to;
    this.mGetHistoryMessage = getHistoryMessage;
    this.mInviter = inviter;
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

    if (getFrom() != null) {
      buf.append(" from=\"").append(StringUtils.escapeForXML(getFrom())).append("\"");
    }
    if (getTo() != null) {
      buf.append(" to=\"").append(StringUtils.escapeForXML(getTo())).append("\"");
    }
    buf.append(">");

    buf.append(" <x xmlns=\"http://jabber.org/protocol/muc\">");
    // The inviter attribute is written whatever the history flag is.
    buf.append(" <invite from=\"" + StringUtils.escapeForXML(this.mInviter) + "\"/>");
    // Only when the flag is true is history since the epoch requested; otherwise no history
    // element is sent.
    if (this.mGetHistoryMessage) {
      buf.append(" <history since=\"1970-01-01T00:00:00.000Z\"/>");
    }
    buf.append("</x>").append("</presence>");

    return buf.toString();
  }
}
