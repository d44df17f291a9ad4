/*
 * Models the reply to sending an offline file by mail, made of an integer code, attachment text, a
 * size and an integer reason. The Provider steps forward from the x start tag. It fills each field
 * from the text of the child element with the matching name and ignores any other child. Numeric
 * children go through safeParseInt or safeParseLong, which turn empty or non-numeric text into -1.
 * Children that are absent keep Java defaults: 0 for numbers and null for attach.
 */
package com.mivaro.imengine.packet;

import android.text.TextUtils;

import java.io.IOException;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/***
 * 离线文件转邮件结果消息，消息体结构 <x xmlns='http://jabber.org/protocol/chat#transAttach'>
 * 含 code、attach、size、reason 子元素
 */
public class OfflineFileToEmailMessageExtension implements PacketExtension {
	public static final String ELEMENT = "x";
	public static final String NAMESPACE = "http://jabber.org/protocol/chat#transAttach";

	private int code;
	private String attach;
	private long size;
	private int reason;

	/**
	 * Package-private, so instances are created by the Provider in this package rather than by
	 * outside callers.
	 */
	OfflineFileToEmailMessageExtension() {
	}
	
	public String getAttach() {
		return attach;
	}

	public int getCode() {
		return code;
	}

	@Override
	public String getElementName() {
		return ELEMENT;
	}

	@Override
	public String getNamespace() {
		return NAMESPACE;
	}

	public int getReason() {
		return reason;
	}

	/**
	 * 获取大小，如果小于0 则代表失败 大于0，代表大小
	 */
	public long getSize() {
		return size;
	}

	public void setAttach(String attach) {
		this.attach = attach;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setReason(int reason) {
		this.reason = reason;
	}

	public void setSize(long size) {
		this.size = size;
	}

	@Override
	public String toXML() {
		return null;
	}

	public static class Provider implements PacketExtensionProvider {

		@Override
		public PacketExtension parseExtension(XmlPullParser parser)
				throws IOException, XmlPullParserException {
			OfflineFileToEmailMessageExtension extension = new OfflineFileToEmailMessageExtension();
			boolean done = false;
			// Each pass reads one event; only start tags of known children and the listed end tags
			// change state.
			while (!done) {
				int eventType = parser.next();
				if (eventType == XmlPullParser.START_TAG) {
					if (TextUtils.equals(parser.getName(), "code")) {
						// nextText returns the element's text and leaves the parser on that
						// child's end tag, which the following next() then steps past.
						extension.setCode(safeParseInt(parser.nextText()));
					} else if (TextUtils.equals(parser.getName(), "attach")) {
						extension.setAttach(parser.nextText());
					} else if (TextUtils.equals(parser.getName(), "size")) {
						extension.setSize(safeParseLong(parser.nextText()));
					} else if (TextUtils.equals(parser.getName(), "reason")) {
						extension.setReason(safeParseInt(parser.nextText()));
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					// The closing x ends the loop, leaving the parser on the extension's end tag.
					if (TextUtils.equals(parser.getName(), "reason")
							|| TextUtils.equals(parser.getName(), "x")) {
						done = true;
					}
				}
			}
			return extension;
		}

		/**
		 * Returns the parsed value for digit text, otherwise -1. For example, "12" gives 12, while
		 * null, "" or "abc" give -1.
		 */
		int safeParseInt(String str) {
			try {
				if (!TextUtils.isEmpty(str)) {
					return Integer.parseInt(str);
				}
			} catch (NumberFormatException e) {
			}
			return -1;
		}

		/**
		 * Same rule as safeParseInt, but for long values: "2048" gives 2048 and text that is not a
		 * number gives -1.
		 */
		long safeParseLong(String str) {
			try {
				if (!TextUtils.isEmpty(str)) {
					return Long.parseLong(str);
				}
			} catch (NumberFormatException e) {
			}
			return -1;
		}

	}

}
