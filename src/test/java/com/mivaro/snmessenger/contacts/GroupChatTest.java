package com.mivaro.snmessenger.contacts;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.database.operation.OperationFriends;
import com.mivaro.snmessenger.obj.MeetingData;
import com.mivaro.snmessenger.util.UserUtils;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.GroupsPart;
import standin.LoginPart;
import standin.StandIn;

/**
 * Group chats (J22 and on): made from the contacts picker against the stand-in's rooms.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {
    private StandIn server;
    private SnApp app;
    private LoginPart.Account alice;
    private LoginPart.Account bob;
    private LoginPart.Account carol;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        app = (SnApp) RuntimeEnvironment.getApplication();
        alice = SignIn.newAccount(server, "Alice");
        bob = SignIn.newAccount(server, "Bob");
        carol = SignIn.newAccount(server, "Carol");
        SignIn.as(app, alice);
        int uid = UserUtils.currentUserID();
        OperationFriends.updateFriend(app, uid, ContactsTabTest.friend(bob.jid(), bob.user, bob.name));
        OperationFriends.updateFriend(app, uid, ContactsTabTest.friend(carol.jid(), carol.user, carol.name));
    }

    @After
    public void tearDown() {
        SnApp.disconnectXmppConnection();
    }

    private static void tick(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
    }

    @Test
    public void createsAGroupFromTheContactsPicker() throws Exception {
        Intent intent = new Intent(app, ContactsGroupChatActivity.class).putExtra("directlyCallContactsChatActivity", true);
        ContactsGroupChatActivity picker = Robolectric.buildActivity(ContactsGroupChatActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        assertEquals(2, picker.mMode);
        tick(picker.mListView, 1);
        tick(picker.mListView, 2);
        assertEquals(2, picker.members.size());
        picker.findViewById(R.id.confirm_icon).performClick();

        SignIn.waitFor(() -> server.groups.roomsOf(alice.jid()).size() == 1
                && server.groups.roomsOf(alice.jid()).get(0).members.size() == 3);
        GroupsPart.Room room = server.groups.roomsOf(alice.jid()).get(0);
        assertEquals(alice.jid(), room.owner);
        assertTrue(room.members.contains(bob.jid()));
        assertTrue(room.members.contains(carol.jid()));
        MeetingData local = MeetingData.getMeetingData(room.jid);
        assertNotNull(local);
        assertEquals(alice.jid(), local.getOwnerJID());
    }
}
