/*
 * Whether a message is outgoing or incoming; toString returns the name.
 */
package com.mivaro.snmessenger.obj;

public enum MessageData$Direction {
	OUTGOING, INCOMING;

	@Override
	public final String toString() {
		return OUTGOING.equals(this) ? "OUTGOING" : "INCOMING";
	}

}
