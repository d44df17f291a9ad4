/*
 * Names the MIME type strings that Android's ContactsContract uses to tag each kind of row in its
 * Data table, so code can compare a row's mimetype column against one short constant. The
 * constants sit in the nested static class Mimetype; there is no state and there are no methods.
 */
package com.mivaro.snmessenger.model;

import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;

/**
 * Kinds of data that can be stored in a {@link ContactsContract.Data} row.
 */
public class DataKindBackup {
	/**
	 * MIME types of the contact data rows.
	 */
	public static class Mimetype {
		/**
		 * Each value is taken from the matching CommonDataKinds class's CONTENT_ITEM_TYPE, so it
		 * equals what the provider stores in a Data row's MIMETYPE column; NAME means the
		 * structured-name kind.
		 */
		public static final String NAME = StructuredName.CONTENT_ITEM_TYPE;
		public static final String PHONE = Phone.CONTENT_ITEM_TYPE;
		public static final String EMAIL = Email.CONTENT_ITEM_TYPE;
		public static final String PHOTO = Photo.CONTENT_ITEM_TYPE;
		public static final String ORGANIZATION = Organization.CONTENT_ITEM_TYPE;
		public static final String IM = Im.CONTENT_ITEM_TYPE;
		public static final String NICKNAME = Nickname.CONTENT_ITEM_TYPE;
		public static final String NOTE = Note.CONTENT_ITEM_TYPE;
		public static final String WEBSITE = Website.CONTENT_ITEM_TYPE;
		/**
		 * ADDRESS maps to the StructuredPostal kind, the postal-address rows.
		 */
		public static final String ADDRESS = StructuredPostal.CONTENT_ITEM_TYPE;
		public static final String EVENT = Event.CONTENT_ITEM_TYPE;
	}

}
