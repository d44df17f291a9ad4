/*
 * Exercises the one-to-one chat settings screen for the contact BOB, after the sign-in with
 * friends that ContactsTabTest provides. One test toggles the pin button and reads the top-most
 * sessions from SessionInfo. The other starts a burn-after-reading countdown for an incoming
 * message from CAROL, then clears Bob's history through the popup menu. It checks that Carol's
 * message is still in the countdown list and is not hidden.
 */
package com.mivaro.snmessenger.meeting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ToggleButton;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.LoggedInApp;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.contacts.ContactsTabTest;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.session.BurnAfterReadingTimer;
import com.mivaro.snmessenger.session.SessionInfo;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A one-to-one chat's settings (J28): pinning the chat to the top and back, clearing its history.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatSettingsTest {

    @Test
    public void pinsTheChatToTheTop() {
        ContactsTabTest.signInWithFriends(RuntimeEnvironment.getApplication());
        // Here SESSION_ID is the contact id itself. The second test instead passes the session
        // table name from getSessionTableName.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditMeetingPropertiesActivity.class)
                .putExtra("com.mivaro.saas.snmessenger.intent.extra.START_MEETING", ContactsTabTest.BOB)
                .putExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_ID", ContactsTabTest.BOB);
        EditMeetingPropertiesActivity settings = Robolectric.buildActivity(EditMeetingPropertiesActivity.class, intent).setup().get();
        ToggleButton top = (ToggleButton) settings.findViewById(R.id.set_group_top);

        // Each click flips the toggle: the first click adds BOB to the top-most sessions, and the
        // second click removes it.
        top.performClick();
        assertTrue(SessionInfo.getTopMostSessions().contains(ContactsTabTest.BOB));
        top.performClick();
        assertFalse(SessionInfo.getTopMostSessions().contains(ContactsTabTest.BOB));
    }

    @Test
    public void clearingTheHistoryLeavesOtherChatsBurnMessagesCountingDown() throws Exception {
        ContactsTabTest.signInWithFriends(RuntimeEnvironment.getApplication());
        // A burn-type incoming message in Carol's chat. It is saved with create(), so it belongs
        // to a different session from the one being cleared.
        MessageData fromCarol = new MessageData(MessageData.Direction.INCOMING, ContactsTabTest.CAROL, "burn me", "Carol")
                .setMsgType(MessageData.MESSAGETYPE_BURN);
        fromCarol.create();
        // The timer is built on a one-element list holding Carol's message. At the end, the test
        // expects that message to be in SnApp.sCuntDownMsgDataList.
        new BurnAfterReadingTimer(BurnAfterReadingTimer.MILLIS_IN_FUTURE, BurnAfterReadingTimer.COUNT_DOWN_INTERVAL,
                new ArrayList<MessageData>(Collections.singletonList(fromCarol)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditMeetingPropertiesActivity.class)
                .putExtra("com.mivaro.saas.snmessenger.intent.extra.START_MEETING", ContactsTabTest.BOB)
                .putExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_ID", MessageData.getSessionTableName(ContactsTabTest.BOB));
        EditMeetingPropertiesActivity settings = Robolectric.buildActivity(EditMeetingPropertiesActivity.class, intent).setup().get();

        settings.findViewById(R.id.linearLayout4_tableRow).performClick();
        // The clear-history row opens a popup window, and menu1 in its content view is the entry
        // that clears the history. The screen finishes once the clearing is done.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.menu1).performClick();
        LoggedInApp.waitFor(settings::isFinishing);

        // remove returns true only if Carol's entry was still in the static countdown list after
        // the clear. Removing it also means the entry does not remain in that list after this
        // test.
        assertTrue(SnApp.sCuntDownMsgDataList.remove(fromCarol));
        assertFalse(MessageData.getMessage(fromCarol.getSessionID(), fromCarol.getId()).isMsgHidden());
    }
}
