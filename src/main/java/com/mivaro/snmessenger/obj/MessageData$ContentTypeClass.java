/*
 * Kinds of message content. toString returns each constant's own name through a chain of equality
 * tests, with "TEXT" as the final fallback, so a constant left out of the chain would also print
 * as "TEXT".
 */
package com.mivaro.snmessenger.obj;

public enum MessageData$ContentTypeClass {
	TEXT, IMAGE, AUDIO, VIDEO, FILE, VCARD, LOCATION, SHARE_FILE, SNCLOUD_FILE, SN_SERVER_CLOUD_FILE, PA_MSG, MUC_NOTICE;

	@Override
	public final String toString() {
		return PA_MSG.equals(this) ? "PA_MSG"
				: SN_SERVER_CLOUD_FILE.equals(this) ? "SN_SERVER_CLOUD_FILE"
						: SNCLOUD_FILE.equals(this) ? "SNCLOUD_FILE"
								: SHARE_FILE.equals(this) ? "SHARE_FILE"
										: LOCATION.equals(this) ? "LOCATION"
												: VCARD.equals(this) ? "VCARD"
														: FILE.equals(this) ? "FILE"
																: VIDEO
																		.equals(this) ? "VIDEO"
																		: AUDIO
																				.equals(this) ? "AUDIO"
																				: IMAGE
																						.equals(this) ? "IMAGE"
																						: MUC_NOTICE
																								.equals(this) ? "MUC_NOTICE"
																								: "TEXT";
	}
}
