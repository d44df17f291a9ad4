/*
 * Reuses ContactsListActivity unchanged under a class of its own.
 */
package com.mivaro.snmessenger.contacts;

public class TransferAuthorityContactsActivity extends ContactsListActivity {
}
