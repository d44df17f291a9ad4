package com.mivaro.snmessenger.session;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.mivaro.imengine.packet.AdvanceMessageProcessExtension;
import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.obj.MessageData;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J17: burn after reading. Switched on in the chat, Alice's message goes out as a burn message; a
 * burn message from Bob, once shown in the open chat, is hidden after 30 s (BurnAfterReadingTimer,
 * MessageData.hideFromDB), its full-screen view closes, and it is reported burned to Bob
 * (setServerBurned).
 */
@RunWith(RobolectricTestRunner.class)
public class BurnAfterReadingTest {
    private static final String AMP = "http://jabber.org/protocol/amp";
    private ChatUsers users;

    @Before
    public void setUp() throws Exception {
        users = new ChatUsers();
    }

    @After
    public void tearDown() throws Exception {
        users.close();
    }

    /** The amp rule value of a message, or null. */
    private static String ampOf(Packet p) {
        Object amp = p.getExtension("amp", AMP);
        return amp instanceof AdvanceMessageProcessExtension ? ((AdvanceMessageProcessExtension) amp).getValue() : null;
    }

    @Test
    public void burnMessagesGoOutAndAreBurnedThirtySecondsAfterReading() throws Exception {
        final SessionActivity chat = ChatTest.openChat(users);
        // the extension panel, opened with "+" and laid out so that its pager shows the burn button
        chat.findViewById(R.id.addElement).performClick();
        assertEquals(View.VISIBLE, chat.mExtendSive.getVisibility());
        chat.findViewById(R.id.session_viewpager).measure(
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        chat.findViewById(R.id.bure_after_read).performClick();
        PopupWindow intro = shadowOf(users.alice.app).getLatestPopupWindow();
        intro.getContentView().findViewById(R.id.okMenu).performClick();
        assertTrue(chat.getBarMode());
        ((EditText) chat.findViewById(R.id.input_message)).setText("for your eyes only");
        chat.findViewById(R.id.send_message).performClick();
        Message sent = users.bobReceives();
        assertNotNull("Bob got nothing", sent);
        assertTrue(String.valueOf(ampOf(sent)), ampOf(sent).contains("burn"));

        // Bob answers with a burn message, which Alice reads in the open chat
        Message reply = new Message(users.alice.user.jid(), Message.Type.chat);
        reply.setBody("self-destructing");
        reply.addExtension(new AdvanceMessageProcessExtension(false, false, true));
        users.bobGot.clear();
        users.bobConnection.sendPacket(reply);
        ChatUsers.waitFor(() -> ChatUsers.find(chat, "self-destructing") != null);
        final MessageData got = ChatUsers.find(chat, "self-destructing");
        assertTrue(got.isMsgOfBAR());
        ChatUsers.waitFor(() -> MessageData.getMessage(got.getSessionID(), got.getId()).isBurnTimerStart());
        // a double tap shows it full screen, as ContentDoubleClick opens it
        Intent full = new Intent(users.alice.app, ShowTheTextFullScreen.class)
                .putExtra("com.mivaro.saas.snmessenger.intent.extra.CONTENT", got.getMessageBody())
                .putExtra("com.mivaro.saas.snmessenger.intent.extra.IS_BURN_MSG", true);
        ShowTheTextFullScreen fullScreen = Robolectric.buildActivity(ShowTheTextFullScreen.class, full).setup().get();

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(31));
        ChatUsers.waitFor(() -> ChatUsers.find(chat, "self-destructing") == null);
        assertTrue(fullScreen.isFinishing());
        MessageData burned = MessageData.getMessage(got.getSessionID(), got.getId());
        assertTrue(burned.isMsgHidden());
        assertTrue(burned.isBurned());

        // Bob is told that his message was burned
        long end = System.currentTimeMillis() + 15000;
        String status = null;
        while (status == null && System.currentTimeMillis() < end) {
            Packet p = users.bobGot.poll(100, TimeUnit.MILLISECONDS);
            if (p != null && reply.getPacketID().equals(p.getPacketID()) && "burn".equals(ampOf(p))) {
                status = ampOf(p);
            }
            shadowOf(getMainLooper()).idle();
        }
        assertEquals("burn", status);
    }
}
