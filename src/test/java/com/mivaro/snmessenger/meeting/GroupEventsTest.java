/*
 * Checks that group-chat events from another member reach the signed-in member's local store.
 * Alice signs in through SignIn, creates a room, records it with MeetingData and invites Bob, and
 * the test waits for Bob to appear in the local member table. Bob then connects as a plain Smack
 * client, sends a presence and a groupchat message, which must create a session for the room.
 * Finally he leaves through a muc#admin IQ, after which he must drop out of the member table.
 * tearDown disconnects Bob's client before Alice's connection.
 */
package com.mivaro.snmessenger.meeting;

import static org.junit.Assert.assertNotNull;

import com.mivaro.imengine.aidl.IMultiUserChat;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.contacts.SignIn;
import com.mivaro.snmessenger.database.operation.OperationMembers;
import com.mivaro.snmessenger.obj.MeetingData;
import com.mivaro.snmessenger.obj.MessageData;

import java.util.List;
import java.util.Base64;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.LoginPart;
import standin.StandIn;

/**
 * A group chat's events reaching the signed-in member (J23): another member joining, chatting
 * and leaving, each stored by MeetingUtils' listener.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupEventsTest {
    private XMPPConnection bobsPhone;

    @After
    public void tearDown() {
        if (bobsPhone != null) {
            bobsPhone.disconnect();
        }
        SnApp.disconnectXmppConnection();
    }

    /**
     * A linear scan of the room's stored members: it returns true as soon as one has the given
     * JID, and false for an empty list.
     */
    private static boolean isMember(String room, String jid) {
        List<MeetingMembersEntity> members = OperationMembers.getAllMembers(room);
        for (MeetingMembersEntity m : members) {
            if (jid.equals(m.getJid())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void storesAMembersJoinMessageAndLeave() throws Exception {
        StandIn server = StandIn.start();
        SnApp app = (SnApp) RuntimeEnvironment.getApplication();
        LoginPart.Account alice = SignIn.newAccount(server, "Alice");
        final LoginPart.Account bob = SignIn.newAccount(server, "Bob");
        IMultiUserChat muc = SignIn.as(app, alice).getMultiUserChat();
        final String room = muc.createRoom();
        // The room is recorded locally as a group owned by Alice before any member event arrives.
        MeetingData.createMeetingData(new MeetingData("Group", room, alice.jid()));

        muc.inviteFriends(new String[] { bob.jid() }, room);
        SignIn.waitFor(() -> isMember(room, bob.jid()));

        bobsPhone = SignIn.plainClient(bob, "mobile");
        bobsPhone.sendPacket(new Presence(Presence.Type.available));
        Message hello = new Message(room, Message.Type.groupchat);
        hello.setBody("hello group");
        bobsPhone.sendPacket(hello);
        // A non-null lookupSessionId shows that the incoming message created a chat session keyed
        // by the room address.
        SignIn.waitFor(() -> MessageData.lookupSessionId(room) != null);
        assertNotNull(MessageData.lookupSessionId(room));

        // The nick is the URL-safe Base64 of Bob's JID in UTF-8, and it names the occupant whose
        // role the IQ below changes.
        final String nick = Base64.getUrlEncoder().encodeToString(bob.jid().getBytes("UTF-8"));
        IQ leave = new IQ() {
            @Override
            public String getChildElementXML() {
                // In the muc#admin protocol, setting an occupant's role to none removes that
                // occupant from the room. The local member table is expected to follow that
                // removal.
                return "<query xmlns='http://jabber.org/protocol/muc#admin'><item nick='" + nick
                        + "' role='none'><reason/></item></query>";
            }
        };
        // A change request must be of type SET, while a Smack IQ starts out as GET.
        leave.setType(IQ.Type.SET);
        leave.setTo(room);
        bobsPhone.sendPacket(leave);
        SignIn.waitFor(() -> !isMember(room, bob.jid()));
    }
}
