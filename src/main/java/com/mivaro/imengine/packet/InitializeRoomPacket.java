/*
 * Room-owner IQ that submits an empty jabber:x:data form. In the MUC protocol this accepts the
 * room's default configuration. The XML never changes, and it is logged each time it is built.
 */
package com.mivaro.imengine.packet;

import android.util.Log;

import org.jivesoftware.smack.packet.IQ;

public class InitializeRoomPacket extends IQ
{
  public static final String NAMESPACE = "http://jabber.org/protocol/muc#owner";
  private final String tag = "RoomInitialize";

  public String getChildElementXML()
  {
    StringBuilder buff = new StringBuilder();
    buff.append("<query xmlns='http://jabber.org/protocol/muc#owner'>");
    buff.append("<x xmlns='jabber:x:data' type='submit'/>");
    buff.append("</query>");
    Log.d("RoomInitialize", "getChildElementXML() is: " + buff.toString());
    return buff.toString();
  }
}
