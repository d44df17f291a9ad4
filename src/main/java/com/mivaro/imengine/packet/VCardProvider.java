package com.mivaro.imengine.packet;

/**
 * Parses vcard-temp replies; the project's fields come back as the vCard's simple fields.
 */
public class VCardProvider extends org.jivesoftware.smackx.provider.VCardProvider {
}
