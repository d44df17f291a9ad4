/*
 * Sets up both ends of a chat for the session tests and gives them polling helpers. The
 * constructor logs the app in and stores the user as the current login. It then runs the
 * post-login sync and waits until sending is allowed, creates a fresh Bob account and queues every
 * Message packet Bob's connection gets. bobReceives drains that queue while pumping the main
 * looper. waitFor, waitForMessage and waitForSent poll a condition while advancing the looper
 * clock, and find and rowOf look up messages and rows in an open SessionActivity. close must be
 * called to disconnect and stop the sync thread.
 */
package com.mivaro.snmessenger.session;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.mivaro.snmessenger.LoggedInApp;
import com.mivaro.snmessenger.database.operation.OperationUser;
import com.mivaro.snmessenger.model.UserItem;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.util.FriendUtils;
import com.mivaro.snmessenger.contacts.SignIn;

import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

import standin.LoginPart;

/**
 * Test helper: the app logged in as Alice (with the sync after login done), and Bob on a plain
 * XMPP connection to the stand-in.
 */
final class ChatUsers {
    final LoggedInApp alice;
    final LoginPart.Account bob;
    final XMPPConnection bobConnection;
    /**
     * Filled by the connection's listener thread and drained by bobReceives on the test thread;
     * the LinkedBlockingQueue lets the test poll it with a timeout.
     */
    final BlockingQueue<Packet> bobGot = new LinkedBlockingQueue<Packet>();

    ChatUsers() throws Exception {
        alice = new LoggedInApp("Alice");
        // Alice's identity is written to the user table and made the current user before the
        // post-login sync runs.
        UserItem me = new UserItem();
        me.setJid(alice.user.jid());
        me.setLoginName(alice.user.user);
        me.setNickName(alice.user.name);
        me.setCardID(alice.user.id);
        OperationUser users = OperationUser.getOperationUserInstance(alice.app);
        users.saveUserLoginInfo(me);
        users.updateToCurrentUser(alice.app, alice.user.user);
        // the sync after login, which sends the presence that lets messages go out
        FriendUtils.onPostLogin(true, null, null, null, null);
        // Blocks until FriendUtils reports that messages can go out; without this, a test's first
        // send could happen before the presence is sent.
        LoggedInApp.waitFor(FriendUtils::canSendMessage);

        // System.nanoTime makes the login name unique, so accounts left by earlier tests on the
        // same server do not collide.
        bob = alice.server.login.addAccount("bob" + System.nanoTime(), "mivaro", "secret2", "Bob");
        bobConnection = SignIn.plainClient(bob, "mobile");
        bobConnection.sendPacket(new Presence(Presence.Type.available));
        // The PacketTypeFilter lets only Message packets into the queue; presences and IQs never
        // reach it.
        bobConnection.addPacketListener(bobGot::add, new PacketTypeFilter(Message.class));
    }

    void close() throws Exception {
        // Bob is disconnected first, then the sync thread is stopped before Alice logs out.
        bobConnection.disconnect();
        FriendUtils.stopSyncThread();
        alice.logOut();
    }

    /** The next message with a body that Bob gets, within 15 s. */
    Message bobReceives() throws Exception {
        // The deadline is 15000 ms of wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Each poll waits at most 100 ms, so the deadline is checked and the looper idled
            // about ten times a second; a packet with a null body is dropped and polling goes on.
            Packet p = bobGot.poll(100, TimeUnit.MILLISECONDS);
            if (p instanceof Message && ((Message) p).getBody() != null) {
                return (Message) p;
            }
            // Idling runs the app's posted UI work, which the send may need in order to proceed.
            shadowOf(getMainLooper()).idle();
        }
        // Null after 15 s without a bodied message; callers assert on it.
        return null;
    }

    /**
     * Runs the main looper, its clock moving on (the chat refreshes after a delay), until the
     * condition holds; at most 15 s.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        // The condition is checked before the first round, so one that already holds returns at
        // once.
        while (!condition.call()) {
            // A timeout fails the test here instead of returning.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round moves the looper clock 100 ms, then sleeps 50 ms of real time so
            // background threads can progress.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /** The row that the chat's list shows for the message, or null. */
    static android.view.View rowOf(SessionActivity chat, MessageData msg) {
        // The match is by identity (==), so msg must be the very object the adapter holds, as find
        // and waitForMessage return it.
        android.widget.ListAdapter adapter = chat.mListView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == msg) {
                // With no convert view passed, getView builds a fresh row each time.
                return adapter.getView(i, null, chat.mListView);
            }
        }
        return null;
    }

    /** Waits until the chat lists a message of the type that was delivered, and returns it. */
    static MessageData waitForSent(SessionActivity chat, MessageData.ContentTypeClass type) throws Exception {
        return waitForMessage(chat, m -> m.getContentTypeClass() == type
                && m.getDeliveryStatus() == MessageData.DeliveryStatus.SUCCEED);
    }

    /** Waits until the chat lists a message that matches, and returns it. */
    static MessageData waitForMessage(SessionActivity chat, Predicate<MessageData> match) throws Exception {
        // A one-element array carries the match out of the lambda, which may only capture
        // effectively final locals.
        final MessageData[] found = new MessageData[1];
        waitFor(() -> {
            // Reads the activity's list data from the test thread between looper runs.
            for (MessageData m : chat.mListDATA) {
                if (match.test(m)) {
                    found[0] = m;
                    return true;
                }
            }
            return false;
        });
        // Never null here, because waitFor fails the test on timeout.
        return found[0];
    }

    /** The listed message of the chat whose body holds the text, or null. */
    static MessageData find(SessionActivity chat, String text) {
        // The first match in list order wins, and bodies are matched by substring, so "hello"
        // would also match "hello bob"; messages with a null body are skipped.
        for (MessageData m : chat.mListDATA) {
            if (m.getMessageBody() != null && m.getMessageBody().contains(text)) {
                return m;
            }
        }
        return null;
    }
}
