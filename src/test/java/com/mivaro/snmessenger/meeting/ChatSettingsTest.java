/*
 * Opens the one-to-one chat settings screen for the friend BOB after
 * ContactsTabTest.signInWithFriends has signed in, then clicks the pin-to-top toggle twice. After
 * the first click, BOB's session must be in SessionInfo's top-most list. After the second click it
 * must be gone again, so the same button both adds and removes the pin.
 */
package com.mivaro.snmessenger.meeting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ToggleButton;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.contacts.ContactsTabTest;
import com.mivaro.snmessenger.session.SessionInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A one-to-one chat's settings (J28): pinning the chat to the top and back.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatSettingsTest {

    @Test
    public void pinsTheChatToTheTop() {
        ContactsTabTest.signInWithFriends(RuntimeEnvironment.getApplication());
        // Both extras carry BOB: in a one-to-one chat, the partner and the session id are the same
        // value here.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditMeetingPropertiesActivity.class)
                .putExtra("com.mivaro.saas.snmessenger.intent.extra.START_MEETING", ContactsTabTest.BOB)
                .putExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_ID", ContactsTabTest.BOB);
        EditMeetingPropertiesActivity settings = Robolectric.buildActivity(EditMeetingPropertiesActivity.class, intent).setup().get();
        ToggleButton top = (ToggleButton) settings.findViewById(R.id.set_group_top);

        // performClick on a ToggleButton flips its checked state and then runs its click listener.
        // The assertion after each click checks the listener's effect on the pin list.
        top.performClick();
        assertTrue(SessionInfo.getTopMostSessions().contains(ContactsTabTest.BOB));
        top.performClick();
        assertFalse(SessionInfo.getTopMostSessions().contains(ContactsTabTest.BOB));
    }
}
