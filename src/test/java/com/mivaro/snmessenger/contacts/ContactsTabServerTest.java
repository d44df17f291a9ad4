package com.mivaro.snmessenger.contacts;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.contacts.request.ContactGroupInfo;
import com.mivaro.snmessenger.contactslettersearch.ContactsEntity;
import com.mivaro.snmessenger.database.operation.OperationFriends;
import com.mivaro.snmessenger.friends.FriendsStatus;
import com.mivaro.snmessenger.util.UserUtils;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;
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
 * The contacts tab (J29) of a user signed in on the stand-in, with her friend Bob: his presence
 * live from the engine, and the grouped view from the server's contact groups.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTabServerTest {
    private StandIn server;
    private LoginPart.Account alice;
    private LoginPart.Account bob;
    private ContactsListActivity tab;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        SnApp app = (SnApp) RuntimeEnvironment.getApplication();
        alice = SignIn.newAccount(server, "Alice");
        bob = SignIn.newAccount(server, "Bob");
        // The friendship is made on the server as well as locally, so presence between the two
        // accounts is delivered.
        server.contacts.befriend(alice, bob);
        SignIn.as(app, alice);
        // Bob in Alice's local friends, as the sync after login leaves him
        OperationFriends.updateFriend(app, UserUtils.currentUserID(), ContactsTabTest.friend(bob.jid(), bob.user, "Bob"));
        // Called after Bob is stored locally, as signInWithFriends does too.
        FriendsStatus.recycle();
        tab = Robolectric.buildActivity(ContactsListActivity.class).setup().get();
        // The tab loads its list asynchronously; a count of one means Bob is in it.
        SignIn.waitFor(() -> tab.adapter != null && tab.adapter.getCount() == 1);
    }

    @After
    public void tearDown() {
        // Closes the app's connection so the next test signs in on a fresh one.
        SnApp.disconnectXmppConnection();
    }

    /** Bob on his phone: a plain XMPP client of the stand-in. */
    private XMPPConnection bobLogsIn() throws Exception {
        // The "mobile" resource and the "Android" platform property are what make the tab show him
        // as ANDROID_ONLY.
        XMPPConnection bobPhone = SignIn.plainClient(bob, "mobile");
        Presence online = new Presence(Presence.Type.available);
        online.setProperty("platform", "Android");
        bobPhone.sendPacket(online);
        return bobPhone;
    }

    @Test
    public void friendLoggingInAndOutShowsLive() throws Exception {
        TextView count = (TextView) tab.findViewById(R.id.classify_count);
        assertEquals(FriendsStatus.OnlineStatus.OFFLINE, tab.adapter.getItem(0).getOnline());
        // The count reads online over total: no one of one friend is online.
        assertEquals("0/1", count.getText().toString());

        XMPPConnection bobPhone = bobLogsIn();
        SignIn.waitFor(() -> tab.adapter.getItem(0).getOnline() == FriendsStatus.OnlineStatus.ANDROID_ONLY);
        // The same counter follows the presence: one of one online.
        assertEquals("1/1", count.getText().toString());

        bobPhone.disconnect();
        // Disconnecting the plain client must bring Bob back to OFFLINE and the counter to "0/1".
        SignIn.waitFor(() -> tab.adapter.getItem(0).getOnline() == FriendsStatus.OnlineStatus.OFFLINE);
        assertEquals("0/1", count.getText().toString());
    }

    @Test
    public void groupedViewShowsTheServersContactGroups() throws Exception {
        // The group is created on the server after the tab opened, so the grouped view has to
        // fetch it.
        server.contacts.addContactGroup(alice, "Sales", bob);
        // Index 2 switches the tab to the grouped view that the exAdapter fills.
        tab.titleToggleButton(2);
        // the phone's own "online now" group first, then the server's groups
        SignIn.waitFor(() -> tab.exAdapter.getGroupCount() == 2 && tab.exAdapter.getChildrenCount(1) == 1);
        // Index 1 is the first of the server's groups, because index 0 is the phone's own group.
        assertEquals("Sales", ((ContactGroupInfo) tab.exAdapter.getGroup(1)).getGroupName());
        assertEquals("Bob", ((ContactsEntity) tab.exAdapter.getChild(1, 0)).getName());

        // Bob comes online: he joins the "online now" group and shows online in his group.
        XMPPConnection bobPhone = bobLogsIn();
        // Bob's arrival in group 0 shows the presence has reached the grouped view.
        SignIn.waitFor(() -> tab.exAdapter.getChildrenCount(0) == 1);
        assertEquals(FriendsStatus.OnlineStatus.ANDROID_ONLY, ((ContactsEntity) tab.exAdapter.getChild(1, 0)).getOnline());
        // The plain client is disconnected here; tearDown only closes the app's own connection.
        bobPhone.disconnect();
    }
}
