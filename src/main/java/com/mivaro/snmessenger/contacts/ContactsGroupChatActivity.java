/*
 * Contacts list screen that can force the picker mode before the list screen starts; everything
 * else is inherited from ContactsListActivity.
 */
package com.mivaro.snmessenger.contacts;

import android.os.Bundle;

/**
 * The contacts tab's "new chat" screen: the contacts list as a picker in mode 2, where one
 * contact opens a chat and several create a discussion group. With the extra
 * directlyCallContactsChatActivity the picker opens at once.
 */
public class ContactsGroupChatActivity extends ContactsListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The mode extra is written into the launching intent before super.onCreate runs, so the
        // list screen finds it there. Without the flag, whatever mode the caller passed is kept.
        if (getIntent().getBooleanExtra("directlyCallContactsChatActivity", false)) {
            getIntent().putExtra("com.mivaro.saas.snmessenger.intent.extra.MODE", 2);
        }
        super.onCreate(savedInstanceState);
    }
}
