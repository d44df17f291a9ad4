/*
 * Robolectric tests of SessionListActivity over conversations stored through MessageData, with
 * Alice saved as the current user in setUp. The first two tests work only on stored data. They
 * drive the long-press popup through the menu helper and read rows through names and indexOf. The
 * third test starts StandIn, creates two accounts and exchanges messages from plain XMPP clients.
 * It then logs the app in and deletes the session together with the server's history. Most checks
 * poll with ChatUsers.waitFor because the list and the server do not change at once.
 */
package com.mivaro.snmessenger.session;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.http.GetRecentSessionByHttpTemplate;
import com.mivaro.snmessenger.login.LoginActivityTest;
import com.mivaro.snmessenger.database.operation.OperationUser;
import com.mivaro.snmessenger.model.UserItem;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.util.FriendUtils;
import com.mivaro.snmessenger.util.HashList;
import com.mivaro.snmessenger.contacts.SignIn;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.LoginPart;
import standin.StandIn;

/**
 * J9: the session list over stored conversations: newest first, pin through the long-press menu,
 * mark all read, delete through the long-press menu (on this phone only); the server's sessions
 * after a login, and deleting one with the server's history.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionListTest {
    /**
     * Bare JIDs on the server's domain. The stored messages use them as their user, and indexOf
     * matches rows against them.
     */
    static final String BOB = "bob@" + standin.StandIn.DOMAIN;
    static final String CAROL = "carol@" + standin.StandIn.DOMAIN;

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        UserItem me = new UserItem();
        me.setJid("alice@" + standin.StandIn.DOMAIN);
        me.setLoginName("alice");
        me.setNickName("Alice");
        // Saves Alice's login and only then marks the login name "alice" as current, so the list
        // runs as her.
        OperationUser users = OperationUser.getOperationUserInstance(context);
        users.saveUserLoginInfo(me);
        users.updateToCurrentUser(context, "alice");
    }

    /**
     * Stores one incoming text message. The timestamp orders it in the list and also forms its
     * XMPP id, so now - 60000 gives "m" followed by that number, and two calls with the same
     * timestamp would share an id. The assert fails the test if the store refuses it.
     */
    private static void receive(String jid, String name, String body, long timestamp) {
        MessageData m = new MessageData(MessageData.Direction.INCOMING, jid, body, name);
        m.setTimestamp(timestamp);
        m.setXmppMsgId("m" + timestamp);
        assertTrue(MessageData.create(m));
    }

    /**
     * Session names in the order listItemUI holds them, which the asserts treat as display order.
     */
    private static String[] names(SessionListActivity list) {
        String[] out = new String[list.listItemUI.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = list.listItemUI.get(i).getSessionName();
        }
        return out;
    }

    /** Long-presses the row at index and clicks the menu entry (1-based) of the popup. */
    private static void menu(SessionListActivity list, int index, int entry) {
        ListView lv = list.listview;
        // Header views come before the data rows, so with one header, index 1 is child 2. The same
        // number is passed as both the position and the row id.
        int position = index + lv.getHeaderViewsCount();
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(position), position, position);
        // The popup is taken as the latest one the shadow application has seen, so it must be the
        // one the long press just opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Entry 1 maps to icon_and_text1 and entry 2 to icon_and_text2. Any other entry throws
        // ArrayIndexOutOfBoundsException.
        int[] entries = { R.id.icon_and_text1, R.id.icon_and_text2 };
        popup.getContentView().findViewById(entries[entry - 1]).performClick();
        // Runs work posted to the main looper by the click before the caller checks the list.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void listsNewestFirstPinsMarksReadAndDeletes() throws Exception {
        // Bob's message is one minute older than Carol's, so Carol is first until Bob is pinned.
        long now = System.currentTimeMillis();
        receive(BOB, "Bob", "hello from bob", now - 60000);
        receive(CAROL, "Carol", "hello from carol", now);

        final SessionListActivity list = Robolectric.buildActivity(SessionListActivity.class).setup().get();
        ChatUsers.waitFor(() -> list.listItemUI.size() == 2);
        assertEquals("Carol", names(list)[0]);
        assertTrue(list.hasUnreadSession());

        // pin Bob: he moves to the top and stays there after a reload
        menu(list, 1, 1);
        assertEquals("Bob", names(list)[0]);
        assertTrue(list.listItemUI.get(0).isSetTop());
        // Polls again so that Bob must still be first once the list has reloaded.
        ChatUsers.waitFor(() -> list.listItemUI.size() == 2 && list.listItemUI.get(0).getSessionName().equals("Bob"));

        // mark all read
        list.readAllSessions();
        ChatUsers.waitFor(() -> !list.hasUnreadSession());

        // delete Carol's session, on this phone only
        menu(list, 1, 2);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.menu1).performClick();
        ChatUsers.waitFor(() -> list.listItemUI.size() == 1);
        assertEquals("Bob", names(list)[0]);
        // Advances the main looper's clock by 4 seconds to run delayed work. notifyData then
        // reloads the list, and the wait checks that Carol does not come back from the database.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        list.notifyData();
        ChatUsers.waitFor(() -> list.listItemUI.size() == 1 && list.listItemUI.get(0).getSessionName().equals("Bob"));
    }

    @Test
    public void deletingAChatLeavesOtherChatsBurnMessagesCountingDown() throws Exception {
        receive(CAROL, "Carol", "hello from carol", System.currentTimeMillis());
        MessageData fromBob = new MessageData(MessageData.Direction.INCOMING, BOB, "burn me", "Bob")
                .setMsgType(MessageData.MESSAGETYPE_BURN);
        fromBob.create();
        // The timer is not kept. The final assert expects fromBob in SnApp.sCuntDownMsgDataList,
        // so deleting Carol's session must not take it out.
        new BurnAfterReadingTimer(BurnAfterReadingTimer.MILLIS_IN_FUTURE, BurnAfterReadingTimer.COUNT_DOWN_INTERVAL,
                new ArrayList<MessageData>(Collections.singletonList(fromBob)));
        final SessionListActivity list = Robolectric.buildActivity(SessionListActivity.class).setup().get();
        ChatUsers.waitFor(() -> indexOf(list, CAROL) >= 0);

        // Carol's row is found by JID rather than by position.
        menu(list, indexOf(list, CAROL), 2);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.menu1).performClick();
        ChatUsers.waitFor(() -> indexOf(list, CAROL) < 0);

        // Cleanup and check in one step: remove is true only if fromBob is still in the static
        // list, and removing it keeps the static list from carrying fromBob past this test.
        MessageData.hideSessionFromDB(fromBob.getSessionID());
        assertTrue(SnApp.sCuntDownMsgDataList.remove(fromBob));
    }

    /**
     * Linear search over listItemUI for the row whose message user equals jid. Returns -1 when no
     * row has it, which the waits use to mean "gone".
     */
    private static int indexOf(SessionListActivity list, String jid) {
        for (int i = 0; i < list.listItemUI.size(); i++) {
            if (jid.equals(list.listItemUI.get(i).getMessageData().getUser())) {
                return i;
            }
        }
        return -1;
    }

    private static void send(XMPPConnection from, String to, String body) {
        // A plain Smack chat message sent straight from a raw connection, bypassing the app.
        Message m = new Message(to, Message.Type.chat);
        m.setBody(body);
        from.sendPacket(m);
    }

    @Test
    public void serverSessionsComeInAfterLoginAndLeaveTheRecentListWhenDeletedWithTheServer() throws Exception {
        final StandIn server = StandIn.start();
        LoginActivityTest.startApp();
        final LoginPart.Account alice = LoginActivityTest.newAccount(server);
        final LoginPart.Account bob = LoginActivityTest.newAccount(server);
        // Alice and Bob chat from other clients while the app is logged out: only the server keeps it
        XMPPConnection pc = SignIn.plainClient(alice, "pc");
        XMPPConnection bobs = SignIn.plainClient(bob, "pc");
        send(bobs, alice.jid() + "/pc", "hi alice");
        // Waiting for each message to reach the server's history before the next one is sent fixes
        // their order, so "see you later" is the latest message between the two.
        ChatUsers.waitFor(() -> server.history.between(alice.jid(), bob.jid()).size() == 1);
        send(pc, bob.jid() + "/pc", "see you later");
        ChatUsers.waitFor(() -> server.history.between(alice.jid(), bob.jid()).size() == 2);
        // Both raw clients leave before the app logs in.
        pc.disconnect();
        bobs.disconnect();
        try {
            // the sync after the login brings the session in (FIND_RECENT_ROSTER, FIND_SESSIONS)
            LoginActivityTest.logIn(alice);
            final SessionListActivity list = Robolectric.buildActivity(SessionListActivity.class).setup().get();
            // The row must exist and must show the latest body, "see you later", which shows that
            // the synced session holds the newest message.
            ChatUsers.waitFor(() -> indexOf(list, bob.jid()) >= 0
                    && "see you later".equals(list.listItemUI.get(indexOf(list, bob.jid())).getMessageData().getMessageBody()));

            // delete it with the server's history: the server no longer lists it as recent
            assertTrue(new GetRecentSessionByHttpTemplate().getResponseData().containsKey(bob.jid()));
            // Entry 2 opens the second popup, and menu6 in it is the delete that includes the
            // server's history.
            menu(list, indexOf(list, bob.jid()), 2);
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.menu6).performClick();
            ChatUsers.waitFor(() -> {
                HashList<String, ?> recent = new GetRecentSessionByHttpTemplate().getResponseData();
                // A null response counts as not done yet, and polling goes on.
                return recent != null && !recent.containsKey(bob.jid());
            });
        } finally {
            // In finally so the sync thread stops and the app-wide XMPP connection closes even
            // when an assert fails.
            FriendUtils.stopSyncThread();
            SnApp.disconnectXmppConnection();
        }
    }
}
