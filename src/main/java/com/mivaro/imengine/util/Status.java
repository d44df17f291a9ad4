/*
 * Converts between the engine's status codes and Smack presence modes in both directions. A
 * presence's type is checked before its mode, so an unavailable presence reads as disconnected
 * whatever mode it carries.
 */
package com.mivaro.imengine.util;

import org.jivesoftware.smack.packet.Presence;

/**
 * The engine's contact status codes and their presence modes: 100 disconnected, 200 unavailable,
 * 300 away, 400 busy, 500 available, 600 free for chat.
 */
public final class Status {
	public static final int CONTACT_STATUS_DISCONNECT = 100;
	public static final int CONTACT_STATUS_UNAVAILABLE = 200;
	public static final int CONTACT_STATUS_AWAY = 300;
	public static final int CONTACT_STATUS_BUSY = 400;
	public static final int CONTACT_STATUS_AVAILABLE = 500;
	public static final int CONTACT_STATUS_AVAILABLE_FOR_CHAT = 600;

	private Status() {
	}

	/** The presence mode of a status code, null for a code with none. */
	public static Presence.Mode getPresenceModeFromStatus(int status) {
		switch (status) {
		case CONTACT_STATUS_UNAVAILABLE:
			return Presence.Mode.xa;
		case CONTACT_STATUS_AWAY:
			return Presence.Mode.away;
		case CONTACT_STATUS_BUSY:
			return Presence.Mode.dnd;
		case CONTACT_STATUS_AVAILABLE:
			return Presence.Mode.available;
		case CONTACT_STATUS_AVAILABLE_FOR_CHAT:
			return Presence.Mode.chat;
		// Code 100 has no mode, and neither does any code not listed, so callers get null for
		// both.
		default:
			return null;
		}
	}

	/** The status code of a presence: 100 when unavailable, else from its mode. */
	public static int getStatusFromPresence(Presence presence) {
		if (presence.getType() == Presence.Type.unavailable) {
			return CONTACT_STATUS_DISCONNECT;
		}
		Presence.Mode mode = presence.getMode();
		// An available presence with no mode counts as available (500).
		if (mode == null) {
			return CONTACT_STATUS_AVAILABLE;
		}
		switch (mode) {
		case xa:
			return CONTACT_STATUS_UNAVAILABLE;
		case away:
			return CONTACT_STATUS_AWAY;
		case dnd:
			return CONTACT_STATUS_BUSY;
		case chat:
			return CONTACT_STATUS_AVAILABLE_FOR_CHAT;
		// Mode available lands here too. Round trip example: mode away gives 300, and
		// getPresenceModeFromStatus(300) gives away back.
		default:
			return CONTACT_STATUS_AVAILABLE;
		}
	}
}
