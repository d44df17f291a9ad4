/*
 * Drives a real chat between two users to check that switching off new-message notifications in a
 * chat's settings silences that chat. A first message shows that notifications work, and the test
 * then clears them. Robolectric builds the chat and its settings screen, and the test clicks the
 * toggle and checks the server's shield list. Both screens are destroyed before a second message
 * arrives. The main looper is then advanced long enough for any notification to have been posted.
 */
package com.mivaro.snmessenger.session;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ToggleButton;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.meeting.EditMeetingPropertiesActivity;
import com.mivaro.snmessenger.obj.MessageData;

import java.time.Duration;

import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * J21: muting a chat from its settings screen stores it on the server (SET_PUSH_CONFIG,
 * GET_SHIELD_MEMBERS); a message from that chat then gives no notification.
 */
@RunWith(RobolectricTestRunner.class)
public class MuteTest {
    /**
     * A new instance for each test, so every run has its own users and bobConnection; tearDown
     * closes it.
     */
    private ChatUsers users;

    @Before
    public void setUp() throws Exception {
        users = new ChatUsers();
    }

    @After
    public void tearDown() throws Exception {
        users.close();
    }

    /** Bob sends a text; returns once the app has stored it. */
    private void bobSends(String text) throws Exception {
        final Message m = new Message(users.alice.user.jid(), Message.Type.chat);
        m.setBody(text);
        users.bobConnection.sendPacket(m);
        // Blocks until the app's message store holds a message from bob with this packet id, so
        // callers continue only after the app has stored the message.
        ChatUsers.waitFor(() -> MessageData.getExistsMessagePacketID(users.bob.jid(), m.getPacketID()) != null);
    }

    @Test
    public void aMutedChatGivesNoNotification() throws Exception {
        NotificationManager manager = (NotificationManager) users.alice.app.getSystemService(Context.NOTIFICATION_SERVICE);
        final ShadowNotificationManager notifications = shadowOf(manager);
        bobSends("before muting");
        // A notification for the unmuted chat shows that the notifier works, so the zero count at
        // the end comes from muting. cancelAll clears this notification so it is not counted
        // later.
        ChatUsers.waitFor(() -> notifications.size() > 0);
        manager.cancelAll();

        // the chat's settings, from the chat's title bar
        ActivityController<SessionActivity> chat = Robolectric.buildActivity(SessionActivity.class,
                new Intent(users.alice.app, SessionActivity.class)
                        .putExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_ID", MessageData.lookupSessionId(users.bob.jid()))
                        .putExtra("com.mivaro.saas.extra.JID", users.bob.jid())).setup();
        // The add_member view in the title bar starts the settings screen. That started intent is
        // read from the chat's shadow and used to build the screen.
        chat.get().findViewById(R.id.add_member).performClick();
        ActivityController<EditMeetingPropertiesActivity> settings = Robolectric.buildActivity(
                EditMeetingPropertiesActivity.class, shadowOf(chat.get()).getNextStartedActivity()).setup();
        final ToggleButton notify = (ToggleButton) settings.get().findViewById(R.id.new_message_notify);
        // Notifications start switched on. waitFor on isEnabled only blocks if the click disabled
        // the toggle. Once it is enabled again, the new state and the server's shield list are
        // checked.
        assertTrue(notify.isChecked());
        notify.performClick();
        ChatUsers.waitFor(() -> notify.isEnabled());
        assertFalse(notify.isChecked());
        assertTrue(users.alice.server.history.shieldedBy(users.alice.user).contains(users.bob.id));

        // back out of the chat, then Bob writes again
        settings.pause().stop().destroy();
        chat.pause().stop().destroy();
        bobSends("after muting");
        // the notification would come 700 ms after the message is stored
        for (int i = 0; i < 60; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertEquals(0, notifications.size());
    }
}
