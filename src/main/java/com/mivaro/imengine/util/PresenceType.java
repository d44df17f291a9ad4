/*
 * Maps Smack presence types to fixed int codes so a type can be carried as a plain int, for
 * example through a parcel.
 */
package com.mivaro.imengine.util;

import org.jivesoftware.smack.packet.Presence;

/**
 * Presence types as ints, for parceling.
 */
public final class PresenceType {
	public static final int AVAILABLE = 100;
	public static final int UNAVAILABLE = 200;
	public static final int SUBSCRIBE = 300;
	public static final int SUBSCRIBED = 400;
	public static final int UNSUBSCRIBE = 500;
	public static final int UNSUBSCRIBED = 600;
	public static final int ERROR = 701;

	private PresenceType() {
	}

	public static int getPresenceType(Presence presence) {
		switch (presence.getType()) {
		case available:
			return AVAILABLE;
		case unavailable:
			return UNAVAILABLE;
		case subscribe:
			return SUBSCRIBE;
		case subscribed:
			return SUBSCRIBED;
		case unsubscribe:
			return UNSUBSCRIBE;
		case unsubscribed:
			return UNSUBSCRIBED;
		// The error type, and any type without its own case, becomes 701.
		default:
			return ERROR;
		}
	}
}
