/*
 * Makes the ping IQ whose child is an empty ping element in urn:xmpp:ping, and turns an incoming
 * ping into a fresh PingExtension. shortID gives compact packet ids for these stanzas.
 */
package com.mivaro.imengine.packet;

import java.util.concurrent.atomic.AtomicLong;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * XEP-0199 ping: an empty ping element under urn:xmpp:ping.
 */
public class PingExtension extends IQ {
	public static final String NAMESPACE = "urn:xmpp:ping";
	public static final String ELEMENT = "ping";

	private static final String PREFIX = StringUtils.randomString(3) + "-";
	private static final AtomicLong ID = new AtomicLong();

	/** A packet id shorter than Smack's default one. */
	public static String shortID() {
		// The prefix is fixed once per class load and the counter is written in base 36. For
		// example, counter 35 gives prefix plus "z" and 36 gives prefix plus "10". The AtomicLong
		// keeps ids distinct across threads.
		return PREFIX + Long.toString(ID.incrementAndGet(), 36);
	}

	@Override
	public String getChildElementXML() {
		return "<" + ELEMENT + " xmlns='" + NAMESPACE + "'/>";
	}

	public static class Provider implements IQProvider {
		@Override
		public IQ parseIQ(XmlPullParser parser) throws Exception {
			return new PingExtension();
		}
	}
}
