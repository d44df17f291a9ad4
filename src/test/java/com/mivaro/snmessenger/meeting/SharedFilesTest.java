/*
 * Checks end to end that a file shared into a group by one member shows up in another member's
 * shared-file list. The test signs up two accounts on the server that StandIn.start() returns. The
 * first account creates a room and invites the second, and the test waits until the server counts
 * both members. It then records the meeting locally and posts a share over HTTP as the second
 * account. Finally it opens ShareFilesActivity for the room and waits for its list to hold one
 * item. SnApp's XMPP connection is dropped after the test so the next one starts with none.
 */
package com.mivaro.snmessenger.meeting;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.mivaro.imengine.aidl.IMultiUserChat;
import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.ServerInterface;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.contacts.SignIn;
import com.mivaro.snmessenger.obj.MeetingData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.LoginPart;
import standin.StandIn;

/**
 * A group's shared files (J26): a file another member shared shows in the list.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedFilesTest {

    @After
    public void tearDown() {
        SnApp.disconnectXmppConnection();
    }

    @Test
    public void listsAFileAnotherMemberShared() throws Exception {
        StandIn server = StandIn.start();
        SnApp app = (SnApp) RuntimeEnvironment.getApplication();
        LoginPart.Account alice = SignIn.newAccount(server, "Alice");
        LoginPart.Account bob = SignIn.newAccount(server, "Bob");
        IMultiUserChat muc = SignIn.as(app, alice).getMultiUserChat();
        final String room = muc.createRoom();
        muc.inviteFriends(new String[] { bob.jid() }, room);
        // inviteFriends only sends the invitation, so the test waits for the server's own member
        // count of 2 before posting the share, so that the share targets a room the second account
        // already belongs to.
        SignIn.waitFor(() -> server.groups.room(room).members.size() == 2);
        // Records the room in MeetingData with the first account as its owner before the activity
        // for that room is opened.
        MeetingData.createMeetingData(new MeetingData("Group", room, alice.jid()));
        // The share counts as done only if the reply contains a "code":0 field; the file is
        // described as 2048 bytes with download id d1.
        assertTrue(SignIn.post(SignIn.httpAs(bob), ServerInterface.SHARE_FILE, "groupid", room, "filename", "plan.pdf",
                "filesize", "2048", "filedownid", "d1").contains("\"code\":0"));

        Intent intent = new Intent(app, ShareFilesActivity.class).putExtra("com.mivaro.saas.snmessenger.intent.extra.ROOM_JID", room);
        ShareFilesActivity files = Robolectric.buildActivity(ShareFilesActivity.class, intent).setup().get();
        ListView list = (ListView) files.findViewById(R.id.file_items);
        // The list fills asynchronously, so it is polled; header and footer views count towards
        // getCount(), so they are subtracted: one header, one file and no footer gives 2 - 1 - 0 =
        // 1.
        SignIn.waitFor(() -> list.getAdapter() != null
                && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
    }
}
