/*
 * Exercises friend management against the server returned by StandIn.start(). Each command gets a
 * Handler, and its result code arrives as Message.what in results, where nextResult takes codes in
 * arrival order. After every command the test checks both the server's contacts and the local
 * friends table read through local. Where a ContactsListActivity is open, the test also waits for
 * its adapter to follow the change. setUp signs in a fresh account before each test and tearDown
 * disconnects XMPP, so every test starts signed in with no friends beyond the ones it adds.
 */
package com.mivaro.snmessenger.contacts;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.mivaro.saas.snmessenger.R;

import com.mivaro.snmessenger.ServerInterface;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.command.NewAddFriendCommand;
import com.mivaro.snmessenger.command.NewDeleteFriendCommand;
import com.mivaro.snmessenger.command.NewUpdateFriendRemarkCommand;
import com.mivaro.snmessenger.contactsnewfriends.NewFrdsListActivity;
import com.mivaro.snmessenger.database.operation.OperationFriends;
import com.mivaro.snmessenger.model.FriendItem;
import com.mivaro.snmessenger.util.UserUtils;

import java.util.concurrent.LinkedBlockingQueue;

import org.apache.http.impl.client.DefaultHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.LoginPart;
import standin.StandIn;

/**
 * Friends on the server (J30): add from the new friends list, add, remark and delete through the
 * commands, and the roster pushes another user's change brings.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsCommandsTest {
    private StandIn server;
    private SnApp app;
    private LoginPart.Account alice;
    /**
     * Codes in arrival order; a blocking queue lets the handler add on the main looper while the
     * test thread reads.
     */
    private final LinkedBlockingQueue<Integer> results = new LinkedBlockingQueue<Integer>();
    /**
     * Bound to the main looper, so command results are delivered through the same queue as the
     * app's UI work.
     */
    private final Handler handler = new Handler(getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            results.add(msg.what);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        app = (SnApp) RuntimeEnvironment.getApplication();
        alice = SignIn.newAccount(server, "Alice");
        SignIn.as(app, alice);
    }

    @After
    public void tearDown() {
        SnApp.disconnectXmppConnection();
    }

    /**
     * Each call consumes exactly one code, so three commands in a row need three calls, matched in
     * order.
     */
    private int nextResult() throws Exception {
        SignIn.waitFor(() -> !results.isEmpty());
        return results.poll();
    }

    /**
     * Returns null when no row for the account's JID is stored under the current user, which the
     * delete and roster-push tests rely on.
     */
    private FriendItem local(LoginPart.Account a) {
        return OperationFriends.getDetailedFriendsInfoByJID(app, UserUtils.currentUserID(), a.jid());
    }

    /** Whether the contacts tab lists a contact by this name. */
    private static boolean lists(ContactsListActivity tab, String name) {
        // A linear scan of the adapter comparing display names exactly, so it can be polled until
        // a row appears or disappears.
        for (int i = 0; i < tab.adapter.getCount(); i++) {
            if (name.equals(tab.adapter.getItem(i).getName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void addsRenamesAndDeletesAFriend() throws Exception {
        LoginPart.Account dave = SignIn.newAccount(server, "Dave");
        ContactsListActivity tab = Robolectric.buildActivity(ContactsListActivity.class).setup().get();

        new NewAddFriendCommand(dave.jid(), "", handler).execute();
        // 4001 is the code each of the three commands here delivers; the delete of a non-friend in
        // another test gets 4002.
        assertEquals(4001, nextResult());
        assertTrue(server.contacts.friendsOf(alice).contains(dave));
        assertNotNull(local(dave));
        // the open contacts tab shows the change at once
        SignIn.waitFor(() -> lists(tab, "Dave"));

        new NewUpdateFriendRemarkCommand(dave.jid(), "Dave from sales", handler).execute();
        assertEquals(4001, nextResult());
        assertEquals("Dave from sales", server.contacts.remarkOf(alice, dave));
        assertEquals("Dave from sales", local(dave).getRemark());

        new NewDeleteFriendCommand(dave.jid(), handler).execute();
        assertEquals(4001, nextResult());
        assertFalse(server.contacts.friendsOf(alice).contains(dave));
        // Deletion counts as done locally when the row is gone or its status is no longer 0, the
        // status the roster-push test asserts for a fresh friend.
        SignIn.waitFor(() -> local(dave) == null || local(dave).getStatus() != 0);
        SignIn.waitFor(() -> !lists(tab, "Dave"));
    }

    @Test
    public void newFriendsListAddsASuggestedContact() throws Exception {
        LoginPart.Account gina = SignIn.newAccount(server, "Gina");
        // A suggestion (status 1) from the phone's contacts (sub status 3) in the new friends list
        FriendItem suggested = ContactsTabTest.friend(gina.jid(), gina.user, "Gina");
        suggested.setStatus(1);
        suggested.setSubStatus(3);
        // Stored only locally; the server has no friendship between the two accounts at this
        // point.
        OperationFriends.updateFriend(app, UserUtils.currentUserID(), suggested);

        NewFrdsListActivity list = Robolectric.buildActivity(NewFrdsListActivity.class).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.new_friends_list);
        // One row: the single suggestion stored above.
        assertEquals(1, rows.getAdapter().getCount());
        // The operation button is clicked on a row view built from the adapter, which sends the
        // add for that suggestion.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.operation).performClick();

        // Passes once the server records the friendship and the local row's status has moved from
        // 1 to 0.
        SignIn.waitFor(() -> server.contacts.friendsOf(alice).contains(gina) && local(gina).getStatus() == 0);
    }

    @Test
    public void deletingSomeoneWhoIsNoFriendFails() throws Exception {
        LoginPart.Account erin = SignIn.newAccount(server, "Erin");
        new NewDeleteFriendCommand(erin.jid(), handler).execute();
        // Erin was never added, so the delete delivers 4002 instead of the 4001 the successful
        // commands give.
        assertEquals(4002, nextResult());
    }

    @Test
    public void rosterPushAddsTheFriendWhoAddedMe() throws Exception {
        LoginPart.Account frank = SignIn.newAccount(server, "Frank");
        assertNull(local(frank));
        ContactsListActivity tab = Robolectric.buildActivity(ContactsListActivity.class).setup().get();
        // Frank adds Alice from his own app; Alice's roster push does the rest.
        DefaultHttpClient frankApp = SignIn.httpAs(frank);
        // Raw HTTP post as the other account, with rostername set to the signed-in account's id;
        // only the response text "code":0 is checked.
        assertTrue(SignIn.post(frankApp, ServerInterface.CREATE_CONTACT, "rostername", alice.id).contains("\"code\":0"));
        SignIn.waitFor(() -> local(frank) != null);
        // A friend added by roster push is stored with status 0, like one added through the
        // commands.
        assertEquals(0, local(frank).getStatus());
        SignIn.waitFor(() -> lists(tab, "Frank"));
    }
}
