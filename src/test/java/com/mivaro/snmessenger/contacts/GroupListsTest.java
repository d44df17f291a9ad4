/*
 * Checks the two group lists against one room that setUp creates over the signed-in XMPP
 * connection and keeps in room. GroupListActivity's refresh pulls the server's rooms into local
 * MeetingData and its groupList. DiscussionGroupActivity lists locally stored groups and starts
 * SessionActivity with the room id when a row is clicked.
 */
package com.mivaro.snmessenger.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.contactslettersearch.ContactsEntity;
import com.mivaro.snmessenger.obj.MeetingData;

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
 * My groups, synced from the server's rooms, and the discussion group list (J27).
 */
@RunWith(RobolectricTestRunner.class)
public class GroupListsTest {
    private StandIn server;
    private SnApp app;
    private LoginPart.Account alice;
    private String room;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        app = (SnApp) RuntimeEnvironment.getApplication();
        alice = SignIn.newAccount(server, "Alice");
        room = SignIn.as(app, alice).getMultiUserChat().createRoom();
    }

    @After
    public void tearDown() {
        SnApp.disconnectXmppConnection();
    }

    @Test
    public void refreshingMyGroupsFetchesTheServersRooms() throws Exception {
        GroupListActivity groups = Robolectric.buildActivity(GroupListActivity.class).setup().get();
        // GroupListRefreshListener is an inner class, so it is created through the activity
        // instance, and onRefresh is called directly instead of by a pull gesture.
        groups.new GroupListRefreshListener(groups).onRefresh();
        SignIn.waitFor(() -> MeetingData.getMeetingData(room) != null);
        // The toggle is set before groupList is read; the assert then expects the fetched room
        // there.
        groups.titleToggleButton(false);
        assertTrue(groups.groupList.stream().anyMatch(m -> room.equals(m.getRoomJID())));
    }

    @Test
    public void discussionGroupsOpenTheirChat() throws Exception {
        // Stored only locally, under a display name, for the room made in setUp.
        MeetingData.createMeetingData(new MeetingData("Launch team", room, alice.jid()));
        DiscussionGroupActivity list = Robolectric.buildActivity(DiscussionGroupActivity.class).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.disGroups);
        int position = 0;
        // Scans adapter rows by JID until the room's row; the loop stops only at a match.
        while (!room.equals(((ContactsEntity) rows.getAdapter().getItem(position)).getJid())) {
            position++;
        }
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
        Intent chat = shadowOf(list).getNextStartedActivity();
        assertEquals("com.mivaro.snmessenger.session.SessionActivity", chat.getComponent().getClassName());
        // The chat is opened on the same room JID that the row carried.
        assertEquals(room, chat.getStringExtra("com.mivaro.saas.extra.ROOM_ID"));
    }
}
