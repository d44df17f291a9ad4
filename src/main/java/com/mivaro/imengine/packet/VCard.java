/*
 * Adds typed accessors over the project's simple vCard fields, storing every value as a string
 * through getField and setField. Booleans are kept as "1" or "0" and numbers as decimal text.
 */
package com.mivaro.imengine.packet;

/**
 * The user's vCard (vcard-temp) with the project's own fields, kept as simple vCard elements:
 * PHOTOURL, SYSPHOTO, VERSION, CARDID and ACCOUNTTYPE.
 */
public class VCard extends org.jivesoftware.smackx.packet.VCard {

	public String getPhotoUrl() {
		return getField("PHOTOURL");
	}

	public void setPhotoUrl(String photoUrl) {
		setField("PHOTOURL", photoUrl);
	}

	public boolean iSSysPhoto() {
		// Only exactly "1" counts as true; any other value, or none, is false.
		return "1".equals(getField("SYSPHOTO"));
	}

	public void setSysPhoto(boolean sysPhoto) {
		setField("SYSPHOTO", sysPhoto ? "1" : "0");
	}

	public long getVersion() {
		try {
			// A value that isn't a decimal long, or a null one, reads as 0, the same as a stored
			// 0.
			return Long.parseLong(getField("VERSION"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public void setVersion(long version) {
		setField("VERSION", String.valueOf(version));
	}

	public String getCardID() {
		return getField("CARDID");
	}

	public void setCardID(String cardID) {
		setField("CARDID", cardID);
	}

	public int getAccountType() {
		try {
			return Integer.parseInt(getField("ACCOUNTTYPE"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public void setAccountType(int accountType) {
		setField("ACCOUNTTYPE", String.valueOf(accountType));
	}
}
