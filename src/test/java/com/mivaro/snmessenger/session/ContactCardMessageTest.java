/*
 * Two Robolectric tests of contact-card messages, each with fresh ChatUsers from setUp that
 * tearDown closes. The first opens Alice's chat with Bob through a kept ActivityController. It
 * sets the contact picker's choice through its static setter and pauses and resumes the chat. That
 * must start FileDownloadWarningActivity, whose confirm button sends the card; the test then
 * checks Bob's copy and the chat's VCARD message. The second stores an outgoing PaMsg body as a
 * delivered message and checks that its row shows the card view.
 */
package com.mivaro.snmessenger.session;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.contacts.SelectContactsActivity;
import com.mivaro.snmessenger.obj.MessageData;

import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * J16: back from the contact picker, the chat asks to confirm the card; confirming sends it to Bob.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactCardMessageTest {
    /**
     * Built anew before each test and closed after it, so no connection or stored message carries
     * over between the tests.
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

    @Test
    public void pickedContactIsConfirmedAndSentAsACard() throws Exception {
        // These are the same extras as ChatTest.openChat, but the activity is built here so that
        // the controller can be kept.
        Intent open = new Intent(users.alice.app, SessionActivity.class)
                .putExtra("com.mivaro.saas.extra.JID", users.bob.jid())
                .putExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_NAME", "Bob")
                .putExtra("com.mivaro.saas.snmessenger.intent.extra.IS_EMPTY_MSG ", "1");
        // The controller is kept so that the chat's lifecycle can be driven again after setup.
        ActivityController<SessionActivity> controller = Robolectric.buildActivity(SessionActivity.class, open).setup();
        final SessionActivity chat = controller.get();

        // the picker leaves its choice, and the chat comes back to the front
        SelectContactsActivity.setPeople("carol@" + standin.StandIn.DOMAIN);
        // Nothing is sent until this resume: the assertion below expects the confirmation screen
        // to have been started by it.
        controller.pause().resume();
        // Takes the last intent the chat started; it is null if the resume started nothing, and
        // the next line would then throw.
        Intent confirm = shadowOf(chat).getNextStartedActivity();
        assertEquals(FileDownloadWarningActivity.class.getName(), confirm.getComponent().getClassName());
        // The dialog is built from the captured intent, so it sees exactly the extras the chat put
        // in.
        FileDownloadWarningActivity dialog = Robolectric.buildActivity(FileDownloadWarningActivity.class, confirm)
                .setup().get();
        dialog.findViewById(R.id.confirm).performClick();
        // Runs the main-looper work the confirm click left, before the test waits for Bob.
        shadowOf(getMainLooper()).idle();

        Message sent = users.bobReceives();
        assertNotNull("Bob got nothing", sent);
        // Waits until the chat lists a sent message of content type VCARD.
        ChatUsers.waitForSent(chat, MessageData.ContentTypeClass.VCARD);
        // The card carries the picked contact, so Bob's body contains its local part.
        assertTrue(sent.getBody(), sent.getBody().contains("carol"));
    }

    @Test
    public void anOutgoingAccountMessageShowsInACardRow() throws Exception {
        // an account message that Alice passed on to Bob, stored as the chat stores it
        MessageData passed = new MessageData(MessageData.Direction.OUTGOING, users.bob.jid(),
                "<![CDATA[<PaMsg><ProtocolVersion>1</ProtocolVersion><id>7</id><title>Holiday</title></PaMsg>]]>", "Bob");
        // Marked delivered, as a sent message would be.
        passed.setDeliveryStatus(MessageData.DeliveryStatus.SUCCEED);
        MessageData.create(passed);
        // Opened on the stored message's session, so the chat must load the message from storage.
        final SessionActivity chat = ChatTest.openChatOn(users, passed);
        ChatUsers.waitFor(() -> ChatUsers.find(chat, "<title>Holiday</title>") != null);

        View row = ChatUsers.rowOf(chat, ChatUsers.find(chat, "<title>Holiday</title>"));
        assertNotNull(row);
        // vcard_show is visible only when the row is drawn as a card.
        assertEquals(View.VISIBLE, row.findViewById(R.id.vcard_show).getVisibility());
    }
}
