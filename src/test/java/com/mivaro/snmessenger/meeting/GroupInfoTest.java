/*
 * Runs the group info screens with Alice signed in as the owner of a fresh room on a newly started
 * test server. setUp creates Alice and Bob, has Alice create a room through the engine's
 * multi-user chat and invite Bob, waits until the server lists both members, and stores the room
 * locally as "Group". The tests cover renaming the group, listing and removing members, posting
 * and listing notices, where a reused notice row leads, and whether reloading the notice list
 * holds up the main looper. tearDown drops the XMPP connection.
 */
package com.mivaro.snmessenger.meeting;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivaro.imengine.aidl.IMultiUserChat;
import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.contacts.SignIn;
import com.mivaro.snmessenger.contactslettersearch.ContactsEntity;
import com.mivaro.snmessenger.database.operation.OperationMembers;
import com.mivaro.snmessenger.meetingInfo.GroupMemberList;
import com.mivaro.snmessenger.meetingInfo.MeetingInfoActivity;
import com.mivaro.snmessenger.meetingInfo.MeetingPublishEdit;
import com.mivaro.snmessenger.meetingInfo.MeetingPublishList;
import com.mivaro.snmessenger.obj.MeetingData;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.session.SessionActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.LoginPart;
import standin.StandIn;

/**
 * A group's info screens (J24, J25) against the stand-in's rooms, with the group owner signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupInfoTest {
    private StandIn server;
    private SnApp app;
    private LoginPart.Account alice;
    private LoginPart.Account bob;
    /**
     * The id returned by createRoom. Every screen receives it in the ROOM_ID extra.
     */
    private String room;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        app = (SnApp) RuntimeEnvironment.getApplication();
        alice = SignIn.newAccount(server, "Alice");
        bob = SignIn.newAccount(server, "Bob");
        // Signs the app in as Alice and takes the multi-user chat interface from the engine
        // binding that SignIn.as returns.
        IMultiUserChat muc = SignIn.as(app, alice).getMultiUserChat();
        room = muc.createRoom();
        assertTrue(muc.inviteFriends(new String[] { bob.jid() }, room));
        // The invitation is completed on the server side, so the test waits for two members before
        // any screen opens.
        SignIn.waitFor(() -> server.groups.room(room).members.size() == 2);
        // Stores the room locally with Alice as its owner, so screens that read MeetingData find
        // it.
        MeetingData.createMeetingData(new MeetingData("Group", room, alice.jid()));
    }

    @After
    public void tearDown() {
        SnApp.disconnectXmppConnection();
    }

    @Test
    public void renamesTheGroup() throws Exception {
        Intent rename = new Intent(app, ChangeNameOfMeetingRoom.class).putExtra("com.mivaro.saas.extra.ROOM_ID", room);
        ChangeNameOfMeetingRoom screen = Robolectric.buildActivity(ChangeNameOfMeetingRoom.class, rename).setup().get();
        ((EditText) screen.findViewById(R.id.change_name)).setText("Launch team");
        screen.findViewById(R.id.save_room_name).performClick();
        // The new name must reach both the server room's subject and the local MeetingData.
        SignIn.waitFor(() -> "Launch team".equals(server.groups.room(room).subject));
        SignIn.waitFor(() -> "Launch team".equals(MeetingData.getMeetingData(room).getNameOfMeetingRoom()));
    }

    @Test
    public void infoPageShowsTheRoomAndTheOwnerRemovesAMember() throws Exception {
        Intent info = new Intent(app, MeetingInfoActivity.class).putExtra("com.mivaro.saas.extra.ROOM_ID", room);
        MeetingInfoActivity page = Robolectric.buildActivity(MeetingInfoActivity.class, info).setup().get();
        TextView members = (TextView) page.findViewById(R.id.member_number);
        // The member count text starts with the number once the members have loaded.
        SignIn.waitFor(() -> members.getText().toString().startsWith("2"));
        page.findViewById(R.id.meeting_group_membernumber).performClick();
        // Clicking the count row starts GroupMemberList. The test captures that intent and builds
        // the list from it.
        Intent list = shadowOf(page).getNextStartedActivity();
        assertEquals(GroupMemberList.class.getName(), list.getComponent().getClassName());
        GroupMemberList memberList = Robolectric.buildActivity(GroupMemberList.class, list).setup().get();
        ListView rows = (ListView) memberList.findViewById(R.id.member_list);
        assertEquals(2, rows.getAdapter().getCount());

        // Row order is not fixed, so Bob's index is found by jid: 0 if the first row is Bob's,
        // otherwise 1.
        int at = bob.jid().equals(((ContactsEntity) rows.getAdapter().getItem(0)).getJid()) ? 0 : 1;
        // The long-click listener is called directly on a newly built row for Bob. For the owner,
        // this removes Bob: the adapter drops to one row, the server room keeps only Alice, and
        // the local members table no longer holds Bob.
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getAdapter().getView(at, null, rows), at, at);
        SignIn.waitFor(() -> rows.getAdapter().getCount() == 1);
        assertFalse(server.groups.room(room).members.contains(bob.jid()));
        assertTrue(server.groups.room(room).members.contains(alice.jid()));
        for (MeetingMembersEntity m : OperationMembers.getAllMembers(room)) {
            assertFalse(bob.jid().equals(m.getJid()));
        }
    }

    @Test
    public void postsANoticeAndListsIt() throws Exception {
        Intent edit = new Intent(app, MeetingPublishEdit.class).putExtra("com.mivaro.saas.extra.ROOM_ID", room);
        MeetingPublishEdit editor = Robolectric.buildActivity(MeetingPublishEdit.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.pb_title_edit)).setText("Friday");
        ((EditText) editor.findViewById(R.id.publish_content_edit)).setText("Release at noon");
        editor.findViewById(R.id.complete).performClick();
        // The editor finishes after the notice is sent, which is the signal that the post
        // completed.
        SignIn.waitFor(editor::isFinishing);

        Intent list = new Intent(app, MeetingPublishList.class).putExtra("com.mivaro.saas.extra.ROOM_ID", room);
        MeetingPublishList notices = Robolectric.buildActivity(MeetingPublishList.class, list).setup().get();
        ListView items = (ListView) notices.findViewById(R.id.pb_list);
        // The adapter can still be null until the load finishes, so the null check comes before
        // the count.
        SignIn.waitFor(() -> items.getAdapter() != null && items.getAdapter().getCount() == 1);
        // One more idle runs any update still queued after the count reached one, so the asserts
        // below see the settled adapter.
        shadowOf(getMainLooper()).idle();
        assertFalse(items.getAdapter().isEmpty());
        assertEquals(1, items.getAdapter().getCount());
    }

    @Test
    public void aNoticeRowReusedForAnotherNoticeOpensThatNotice() throws Exception {
        String sessionId = null;
        for (String nid : new String[] { "n1", "n2" }) {
            // Each notice is a JSON object whose content field is itself a JSON string holding the
            // subject and text. It is wrapped in mucNotice tags inside CDATA and stored as an
            // incoming group message from Bob.
            String notice = new JSONObject().put("nid", nid).put("updatetime", "").put("createtime", "")
                    .put("content", new JSONObject().put("content", "Text " + nid).put("subject", "Title " + nid).toString())
                    .toString();
            MessageData data = new MessageData(MessageData.Direction.INCOMING, room, bob.jid(),
                    "<![CDATA[<mucNotice>" + notice + "</mucNotice>]]>", false, "Group");
            MessageData.create(data);
            // Both notices share one session, so keeping the last id is enough to open the chat.
            sessionId = data.getSessionID();
        }
        Intent open = new Intent(app, SessionActivity.class).putExtra("com.mivaro.saas.extra.ROOM_ID", room)
                .putExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_NAME", "Group")
                .putExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_ID", sessionId);
        SessionActivity chat = Robolectric.buildActivity(SessionActivity.class, open).setup().get();
        // Waits until both notices are loaded into mListDATA as MUC_NOTICE messages.
        SignIn.waitFor(() -> chat.mListDATA.stream()
                .filter(m -> m.getContentTypeClass() == MessageData.ContentTypeClass.MUC_NOTICE).count() == 2);

        // scrolling binds the first notice's row again for the second notice
        ListView list = (ListView) chat.findViewById(R.id.listview);
        View row = null;
        String shown = null;
        // Each notice is bound into the same row in turn, with the previous row passed back as
        // convertView. After the loop, the row shows the last notice and shown holds its nid. For
        // example, if n1 comes before n2, the row is bound to n1, rebound to n2, and shown ends as
        // "n2".
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            MessageData m = (MessageData) list.getAdapter().getItem(i);
            if (m.getContentTypeClass() == MessageData.ContentTypeClass.MUC_NOTICE) {
                row = list.getAdapter().getView(i, row, list);
                shown = m.getMeetingNotice().getNid();
            }
        }
        // The click must open the notice the row shows now, not the one it was first bound to.
        row.findViewById(R.id.pb_layout).performClick();
        assertEquals(shown, shadowOf(chat).getNextStartedActivity()
                .getStringExtra("com.mivaro.saas.snmessenger.intent.extra.NID"));
    }

    @Test
    public void noticeListReloadsWithoutHoldingTheScreen() throws Exception {
        Intent list = new Intent(app, MeetingPublishList.class).putExtra("com.mivaro.saas.extra.ROOM_ID", room);
        ActivityController<MeetingPublishList> notices = Robolectric.buildActivity(MeetingPublishList.class, list).setup();
        TextView empty = (TextView) notices.get().findViewById(R.id.no_pbs);
        String none = app.getString(R.string.no_publish_content);
        // With no notices, the list shows the empty text once its first load finishes.
        SignIn.waitFor(() -> none.contentEquals(empty.getText()));

        // back from the editor, the list loads again
        notices.get().findViewById(R.id.pb_create).performClick();
        // The pause and resume that follow play the return from the editor and trigger a reload.
        // Their duration is the first main-thread stretch measured.
        long start = System.currentTimeMillis();
        notices.pause().resume();
        long longest = System.currentTimeMillis() - start;
        // For up to 15 seconds, the loop idles the main looper in short steps until the empty text
        // is back, and it keeps the longest single step. A reload that blocks the main thread
        // shows up as one long step.
        for (long end = start + 15000; !none.contentEquals(empty.getText()) && System.currentTimeMillis() < end; ) {
            start = System.currentTimeMillis();
            shadowOf(getMainLooper()).idle();
            longest = Math.max(longest, System.currentTimeMillis() - start);
            Thread.sleep(50);
        }
        assertEquals(none, empty.getText().toString());
        // Any single main-thread stretch of 1500 ms or more counts as holding the screen.
        assertTrue("the screen was held for " + longest + " ms", longest < 1500);
    }
}
