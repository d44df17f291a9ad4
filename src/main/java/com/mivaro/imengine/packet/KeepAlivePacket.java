/*
 * Serializes to a single space: whitespace that keeps the stream active without sending a stanza.
 */
package com.mivaro.imengine.packet;

import org.jivesoftware.smack.packet.Packet;

public class KeepAlivePacket extends Packet
{
  public String toXML()
  {
    return " ";
  }
}
