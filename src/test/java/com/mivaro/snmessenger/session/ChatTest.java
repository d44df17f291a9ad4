package com.mivaro.snmessenger.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.LoggedInApp;
import com.mivaro.snmessenger.database.operation.OperationUser;
import com.mivaro.snmessenger.model.UserItem;
import com.mivaro.snmessenger.obj.MessageData;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.LoginPart;
import standin.StandIn;

/**
 * J9, J10: the app's user (Alice) and a second stand-in user (Bob, on a plain XMPP connection)
 * exchange a text both ways; it shows in the chat and in the session list.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private LoggedInApp alice;
    private LoginPart.Account bob;
    private XMPPConnection bobConnection;
    private final BlockingQueue<Packet> bobGot = new LinkedBlockingQueue<Packet>();

    @Before
    public void setUp() throws Exception {
        alice = new LoggedInApp("Alice");
        UserItem me = new UserItem();
        me.setJid(alice.user.jid());
        me.setLoginName(alice.user.user);
        me.setNickName(alice.user.name);
        me.setCardID(alice.user.id);
        OperationUser users = OperationUser.getOperationUserInstance(alice.app);
        users.saveUserLoginInfo(me);
        users.updateToCurrentUser(alice.app, alice.user.user);

        bob = alice.server.login.addAccount("bob" + System.nanoTime(), "mivaro", "secret2", "Bob");
        ConnectionConfiguration config = new ConnectionConfiguration(StandIn.DOMAIN, StandIn.XMPP_PORT);
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        config.setSendPresence(false);
        bobConnection = new XMPPConnection(config);
        bobConnection.connect();
        bobConnection.login(bob.id, bob.imPassword, "mobile");
        bobConnection.sendPacket(new Presence(Presence.Type.available));
        bobConnection.addPacketListener(bobGot::add, new PacketTypeFilter(Message.class));
    }

    @After
    public void tearDown() throws Exception {
        bobConnection.disconnect();
        alice.logOut();
    }

    private static MessageData find(SessionActivity chat, String text) {
        for (MessageData m : chat.mListDATA) {
            if (m.getMessageBody() != null && m.getMessageBody().contains(text)) {
                return m;
            }
        }
        return null;
    }

    @Test
    public void textGoesBothWaysAndShowsInTheChatAndTheList() throws Exception {
        Intent intent = new Intent(alice.app, SessionActivity.class)
                .putExtra("com.mivaro.saas.extra.JID", bob.jid())
                .putExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_NAME", "Bob");
        final SessionActivity chat = Robolectric.buildActivity(SessionActivity.class, intent).setup().get();

        ((EditText) chat.findViewById(R.id.input_message)).setText("hello bob");
        chat.findViewById(R.id.send_message).performClick();

        Message sent = null;
        long end = System.currentTimeMillis() + 15000;
        while (sent == null && System.currentTimeMillis() < end) {
            Packet p = bobGot.poll(100, TimeUnit.MILLISECONDS);
            if (p instanceof Message && ((Message) p).getBody() != null) {
                sent = (Message) p;
            }
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertNotNull("Bob got nothing", sent);
        assertTrue(sent.getBody(), sent.getBody().contains("hello bob"));
        LoggedInApp.waitFor(() -> find(chat, "hello bob") != null
                && find(chat, "hello bob").getDeliveryStatus() == MessageData.DeliveryStatus.SUCCEED);
        assertEquals("", ((EditText) chat.findViewById(R.id.input_message)).getText().toString());

        Message reply = new Message(alice.user.jid(), Message.Type.chat);
        reply.setBody("hi alice");
        bobConnection.sendPacket(reply);
        LoggedInApp.waitFor(() -> find(chat, "hi alice") != null);
        assertEquals(MessageData.Direction.INCOMING, find(chat, "hi alice").getDirection());

        final SessionListActivity list = Robolectric.buildActivity(SessionListActivity.class).setup().get();
        LoggedInApp.waitFor(() -> !list.listItemUI.isEmpty());
        SessionListEntity row = list.listItemUI.get(0);
        assertEquals(chat.getSessionId(), row.getMessageData().getSessionID());
        assertTrue(row.getMessageData().getMessageBody(), row.getMessageData().getMessageBody().contains("hi alice"));
    }
}
