package com.mivaro.imengine.packet;

import android.util.Log;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * MUC user extension that invites several JIDs to a room in one x element. The constructor keeps
 * the given array, or an empty one when passed null. toXML writes one invite per entry, each with
 * the same optional reason, followed by a history element. An empty list yields an x holding only
 * the history element.
 */
public class InviteToRoomPacket
  implements PacketExtension
{
  /**
   * Never null, so toXML can loop without a check.
   */
  private String[] mToList = new String[0];
  private String mFrom;
  private String mReason;
  private String mNickName;

  public InviteToRoomPacket(String[] to)
  {
    if (to != null)
      this.mToList = to;
  }

  public String getElementName()
  {
    return "x";
  }

  public String getFrom()
  {
    return this.mFrom;
  }

  public String getNamespace()
  {
    return "http://jabber.org/protocol/muc#user";
  }

  public String getNickName()
  {
    return this.mNickName;
  }

  public String getReason()
  {
    return this.mReason;
  }

  public void setFrom(String from)
  {
    this.mFrom = from;
  }

  public void setNickName(String name)
  {
    this.mNickName = name;
  }

  public void setReason(String reason)
  {
    this.mReason = reason;
  }

  public String toXML() {
    StringBuilder buff = new StringBuilder();

    buff.append("<").append(getElementName()).append(" xmlns=\"").append(getNamespace()).append("\">");

    for (int i = 0; i < this.mToList.length; i++) {
      buff.append("<invite ");
      buff.append(" to=\"").append(StringUtils.escapeForXML(this.mToList[i])).append("\"");
      buff.append(">");

      // The same reason is repeated inside every invite; with three recipients it appears three
      // times.
      if (getReason() != null) {
        buff.append("<reason>").append(StringUtils.escapeForXML(getReason())).append("</reason>");
      }
      buff.append("</invite>");
    }

    // The history timestamp is the epoch, which asks for all history the room keeps.
    buff.append("<history since='1970-01-01T00:00:00.000Z'/>");

    buff.append("</x>");
    Log.d("invite", "invite number is: " + this.mToList.length);
    Log.d("invite", buff.toString());
    return buff.toString();
  }
}
