/*
 * Creates group chats through the contacts pickers and checks the rooms on the test server as well
 * as the local meeting and member tables. The single test walks three entry points in turn.
 * ContactsGroupChatActivity makes a room with two ticked friends, the room's info screen invites a
 * third friend through ContactsListActivity, and a one-to-one chat's settings grid opens a mode-0
 * picker that makes a second room and starts its chat. Each stage builds the next activity from
 * the intent the previous one started. setUp stores three friends locally so the pickers have
 * rows.
 */
package com.mivaro.snmessenger.contacts;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.database.operation.OperationFriends;
import com.mivaro.snmessenger.database.operation.OperationMembers;
import com.mivaro.snmessenger.meeting.EditMeetingPropertiesActivity;
import com.mivaro.snmessenger.meeting.MeetingMembersEntity;
import com.mivaro.snmessenger.meetingInfo.MeetingInfoActivity;
import com.mivaro.snmessenger.obj.MeetingData;
import com.mivaro.snmessenger.session.SessionActivity;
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
    private LoginPart.Account dave;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        app = (SnApp) RuntimeEnvironment.getApplication();
        alice = SignIn.newAccount(server, "Alice");
        bob = SignIn.newAccount(server, "Bob");
        carol = SignIn.newAccount(server, "Carol");
        dave = SignIn.newAccount(server, "Dave");
        SignIn.as(app, alice);
        int uid = UserUtils.currentUserID();
        OperationFriends.updateFriend(app, uid, ContactsTabTest.friend(bob.jid(), bob.user, bob.name));
        OperationFriends.updateFriend(app, uid, ContactsTabTest.friend(carol.jid(), carol.user, carol.name));
        OperationFriends.updateFriend(app, uid, ContactsTabTest.friend(dave.jid(), dave.user, dave.name));
    }

    @After
    public void tearDown() {
        SnApp.disconnectXmppConnection();
    }

    /**
     * Builds a fresh row view and clicks it with the position as id, the same path a tap takes to
     * the list's item-click listener.
     */
    private static void tick(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
    }

    /**
     * Scans the members stored locally for the room, comparing JIDs exactly; false when none are
     * stored yet.
     */
    private static boolean isLocalMember(String room, String jid) {
        for (MeetingMembersEntity m : OperationMembers.getAllMembers(room)) {
            if (jid.equals(m.getJid())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void createsAGroupInvitesFromItsInfoAndMakesAnotherFromChatSettings() throws Exception {
        Intent intent = new Intent(app, ContactsGroupChatActivity.class).putExtra("directlyCallContactsChatActivity", true);
        ContactsGroupChatActivity picker = Robolectric.buildActivity(ContactsGroupChatActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        // The directlyCallContactsChatActivity extra puts this picker in mode 2; the picker opened
        // from chat settings later is in mode 0.
        assertEquals(2, picker.mMode);
        // Rows 1 and 2 each add one entry to members, which is why exactly two are expected.
        tick(picker.mListView, 1);
        tick(picker.mListView, 2);
        assertEquals(2, picker.members.size());
        picker.findViewById(R.id.confirm_icon).performClick();

        // Three members: the owner plus the two ticked friends. The room count and member count
        // are checked in one condition so the wait ends only when both hold.
        SignIn.waitFor(() -> server.groups.roomsOf(alice.jid()).size() == 1
                && server.groups.roomsOf(alice.jid()).get(0).members.size() == 3);
        GroupsPart.Room room = server.groups.roomsOf(alice.jid()).get(0);
        assertEquals(alice.jid(), room.owner);
        assertTrue(room.members.contains(bob.jid()));
        assertTrue(room.members.contains(carol.jid()));
        // The local MeetingData row for the room records the same owner as the server.
        MeetingData local = MeetingData.getMeetingData(room.jid);
        assertNotNull(local);
        assertEquals(alice.jid(), local.getOwnerJID());

        // Local member rows are filled separately from the server room, so the test waits for them
        // as well.
        SignIn.waitFor(() -> isLocalMember(room.jid, bob.jid()) && isLocalMember(room.jid, carol.jid()));

        // Group info's invite row: the picker hides its confirm icon, so the selected bar confirms.
        Intent info = new Intent(app, MeetingInfoActivity.class).putExtra("com.mivaro.saas.extra.ROOM_ID", room.jid);
        MeetingInfoActivity page = Robolectric.buildActivity(MeetingInfoActivity.class, info).setup().get();
        page.findViewById(R.id.group_invite_member).performClick();
        ContactsListActivity invite = Robolectric.buildActivity(ContactsListActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        shadowOf(getMainLooper()).idle();
        tick(invite.mListView, 1);
        // The ticked row must be the one friend not yet in the room.
        assertEquals(dave.jid(), invite.members.get(0).getJid());
        invite.mSelectedBar.findViewById(R.id.confirm).performClick();
        SignIn.waitFor(() -> server.groups.room(room.jid).members.contains(dave.jid()) && isLocalMember(room.jid, dave.jid()));
        // The invite picker finishes itself once the invite has gone through.
        SignIn.waitFor(invite::isFinishing);

        // A later group from a one-to-one chat's settings ("+", mode 0) opens its chat.
        Intent settings = new Intent(app, EditMeetingPropertiesActivity.class)
                .putExtra("com.mivaro.saas.snmessenger.intent.extra.START_MEETING", bob.jid());
        EditMeetingPropertiesActivity chat = Robolectric.buildActivity(EditMeetingPropertiesActivity.class, settings).setup().get();
        GridView grid = (GridView) chat.findViewById(R.id.gridView);
        // Clicked with a null view; the position alone picks the cell.
        grid.performItemClick(null, grid.getCount() - 2, 0);
        ContactsListActivity another = Robolectric.buildActivity(ContactsListActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        shadowOf(getMainLooper()).idle();
        assertEquals(0, another.mMode);
        // In mode 0 the confirm icon is visible, unlike the invite picker above, where the
        // selected bar confirms instead.
        assertEquals(View.VISIBLE, another.findViewById(R.id.confirm_icon).getVisibility());
        tick(another.mListView, 1);
        another.findViewById(R.id.confirm_icon).performClick();
        SignIn.waitFor(another::isFinishing);
        // One room from the first picker and one from this one.
        assertEquals(2, server.groups.roomsOf(alice.jid()).size());
        assertEquals(SessionActivity.class.getName(), shadowOf(another).getNextStartedActivity().getComponent().getClassName());
    }
}
