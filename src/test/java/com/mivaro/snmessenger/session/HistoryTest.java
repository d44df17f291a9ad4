package com.mivaro.snmessenger.session;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.PopupWindow;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.contacts.SignIn;
import com.mivaro.snmessenger.meeting.EditMeetingPropertiesActivity;
import com.mivaro.snmessenger.obj.MessageData;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J19: the chat's history on the server: pull to refresh loads older messages (FIND_SESSIONS),
 * and clearing the chat from its settings clears the server's history too (DELETE_HISTORY_SESSION).
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    private ChatUsers users;

    @Before
    public void setUp() throws Exception {
        users = new ChatUsers();
    }

    @After
    public void tearDown() throws Exception {
        users.close();
    }

    /** Opens the chat with Bob as ui/Jumper does: by the session id his JID gives. */
    static SessionActivity openChat(ChatUsers users) {
        Intent intent = new Intent(users.alice.app, SessionActivity.class)
                .putExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_ID", MessageData.lookupSessionId(users.bob.jid()))
                .putExtra("com.mivaro.saas.extra.JID", users.bob.jid());
        return Robolectric.buildActivity(SessionActivity.class, intent).setup().get();
    }

    @Test
    public void pullToRefreshLoadsOlderMessagesAndClearingRemovesThemOnTheServer() throws Exception {
        // Alice wrote to Bob from another device: the server keeps it, the app has none of it
        XMPPConnection pc = SignIn.plainClient(users.alice.user, "pc");
        for (int i = 1; i <= 20; i++) {
            Message m = new Message(users.bob.jid(), Message.Type.chat);
            m.setBody("earlier " + i + ".");
            pc.sendPacket(m);
        }
        final String alice = users.alice.user.jid();
        ChatUsers.waitFor(() -> users.alice.server.history.between(alice, users.bob.jid()).size() == 20);
        pc.disconnect();

        // opening the chat, as the contacts do (Jumper), loads the latest page
        final SessionActivity chat = openChat(users);
        ChatUsers.waitFor(() -> ChatUsers.find(chat, "earlier 20.") != null && !(Boolean) chat.mSwipeLayout.getTag());
        assertNull(ChatUsers.find(chat, "earlier 1."));

        // pull to refresh: the older ones
        chat.onRefresh();
        ChatUsers.waitFor(() -> ChatUsers.find(chat, "earlier 1.") != null);

        // the chat's settings: clear the history with the server's
        chat.findViewById(R.id.add_member).performClick();
        Intent settings = shadowOf(chat).getNextStartedActivity();
        EditMeetingPropertiesActivity props = Robolectric.buildActivity(EditMeetingPropertiesActivity.class, settings)
                .setup().get();
        props.findViewById(R.id.linearLayout4_tableRow).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(menu);
        menu.getContentView().findViewById(R.id.menu6).performClick();
        ChatUsers.waitFor(() -> users.alice.server.history.historyOf(users.alice.user, users.bob.jid()).isEmpty());
    }

    @Test
    public void aTextWithTwoPicturesLoadsAsTheTextAndBothPictures() throws Exception {
        // from the PC, Alice wrote Bob a line with two pictures in it
        XMPPConnection pc = SignIn.plainClient(users.alice.user, "pc");
        Message m = new Message(users.bob.jid(), Message.Type.chat);
        m.setBody("<html><body>look at these<img src=\"loading.gif\" filesize=\"2048\" fileid=\"f1\" id=\"one.jpg\">"
                + "<img src=\"loading.gif\" filesize=\"4096\" fileid=\"f2\" id=\"two.jpg\"></body></html>");
        pc.sendPacket(m);
        final String alice = users.alice.user.jid();
        ChatUsers.waitFor(() -> users.alice.server.history.between(alice, users.bob.jid()).size() == 1);
        pc.disconnect();

        final SessionActivity chat = openChat(users);
        ChatUsers.waitFor(() -> ChatUsers.find(chat, "look at these") != null);
        ChatUsers.waitForMessage(chat, p -> "one.jpg".equals(p.getAttachmentFileName()));
        ChatUsers.waitForMessage(chat, p -> "two.jpg".equals(p.getAttachmentFileName()));
    }
}
