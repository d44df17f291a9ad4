/*
 * Runs the contacts tab and its picker modes against friends stored directly in the local
 * database, without a server connection. signInWithFriends stores Alice as the current user with
 * Bob and Carol as friends; each test then builds one activity with an intent mode and checks the
 * list, the result code and what the static pop methods on SelectContactsActivity hand back. The
 * pop methods empty what they return, so each test reads its picks once and then checks that
 * nothing is left.
 */
package com.mivaro.snmessenger.contacts;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.database.operation.OperationFriends;
import com.mivaro.snmessenger.database.operation.OperationMembers;
import com.mivaro.snmessenger.database.operation.OperationUser;
import com.mivaro.snmessenger.friends.FriendsStatus;
import com.mivaro.snmessenger.model.FriendItem;
import com.mivaro.snmessenger.model.UserItem;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The contacts tab and the contact picker over the local friends of a signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTabTest {
    public static final String ME = "alice@" + standin.StandIn.DOMAIN;
    public static final String BOB = "bob@" + standin.StandIn.DOMAIN;
    public static final String CAROL = "carol@" + standin.StandIn.DOMAIN;

    private Context context;

    /** Stores the current user and two friends as the login's sync leaves them. */
    public static void signInWithFriends(Context context) {
        UserItem me = new UserItem();
        me.setJid(ME);
        me.setLoginName("alice");
        me.setNickName("Alice");
        OperationUser users = OperationUser.getOperationUserInstance(context);
        // The order matters: the login record must exist before it is made current, and the
        // current id is only read after that.
        users.saveUserLoginInfo(me);
        users.updateToCurrentUser(context, "alice");
        int uid = users.getCurrentUserId();
        OperationFriends.updateFriend(context, uid, friend(BOB, "bob", "Bob"));
        OperationFriends.updateFriend(context, uid, friend(CAROL, "carol", "Carol"));
        // Called after both friends are stored.
        FriendsStatus.recycle();
    }

    /**
     * Builds a friend record with status 0 and the employee flag set, the fields the sync fills.
     */
    public static FriendItem friend(String jid, String account, String name) {
        FriendItem f = new FriendItem();
        f.setFriendJID(jid);
        f.setAccountName(account);
        f.setfDisplayName(name);
        f.setStatus(0);
        f.setEmployeeStatus(true);
        return f;
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        signInWithFriends(context);
    }

    @Test
    public void contactsTabListsFriendsAToZWithTheirPresence() {
        // Bob's presence is set before the activity is built, so the list shows it at its first
        // load.
        FriendsStatus.setStatusWithPlatform(BOB + "/mobile", 500, 0, "Android", false);
        ContactsListActivity activity = Robolectric.buildActivity(ContactsListActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();

        // The list is sorted by name, so Bob comes before Carol.
        assertEquals(2, activity.adapter.getCount());
        assertEquals("Bob", activity.adapter.getItem(0).getName());
        assertEquals("Carol", activity.adapter.getItem(1).getName());
        TextView count = (TextView) activity.findViewById(R.id.classify_count);
        // The counter reads online over total: only Bob is online, so one of two.
        assertEquals("1/2", count.getText().toString());
        assertEquals(FriendsStatus.OnlineStatus.ANDROID_ONLY, activity.adapter.getItem(0).getOnline());
        // live changes: ContactsPresenceTest
    }

    @Test
    public void headerOpensNewFriendsAndGroups() {
        ContactsListActivity activity = Robolectric.buildActivity(ContactsListActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // Each getNextStartedActivity call takes the next started intent in order, so every click
        // is checked against its own intent.
        activity.partOfHead.findViewById(R.id.head_new_friends).performClick();
        assertEquals("com.mivaro.snmessenger.contactsnewfriends.NewFrdsListActivity",
                shadow.getNextStartedActivity().getComponent().getClassName());
        activity.partOfHead.findViewById(R.id.head_groups).performClick();
        assertEquals(GroupListActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mentionPickerHandsBackTheTickedFriends() {
        // Mode 3005 with the notify-some flag opens the picker for choosing the people to mention.
        Intent intent = new Intent(context, SelectContactsActivity.class)
                .putExtra("com.mivaro.saas.snmessenger.intent.extra.MODE", 3005)
                .putExtra("com.mivaro.saas.snmessenger.intent.extra.NEED_NOTIFY_SOME", true);
        SelectContactsActivity activity = Robolectric.buildActivity(SelectContactsActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        ListView list = activity.mListView;
        // Row 0 is the header; Carol is the second contact.
        View row = list.getAdapter().getView(2, null, list);
        // The row is clicked at position 2 with id 2, which ticks Carol.
        list.performItemClick(row, 2, 2);
        activity.findViewById(R.id.confirm_icon).performClick();

        // Confirming ends the picker with result code 3.
        assertEquals(3, shadowOf(activity).getResultCode());
        List<FriendItem> picked = SelectContactsActivity.popListFriend();
        assertEquals(1, picked.size());
        assertEquals(CAROL, picked.get(0).getFriendJID());
        // A second pop finds the list empty, so picks never leak into the next picker.
        assertTrue(SelectContactsActivity.popListFriend().isEmpty());
    }

    @Test
    public void pickOneContactLeavesItsJid() {
        // Mode 3 makes the contacts tab pick a single contact and close.
        Intent intent = new Intent(context, ContactsListActivity.class)
                .putExtra("com.mivaro.saas.snmessenger.intent.extra.MODE", 3);
        ContactsListActivity activity = Robolectric.buildActivity(ContactsListActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        // Position 1 is Bob, the first friend in name order, and a single click finishes the pick.
        activity.mListView.performItemClick(null, 1, 1);

        assertEquals(3, shadowOf(activity).getResultCode());
        assertEquals("Bob", SelectContactsActivity.getNameOfSelectedPeople());
        assertEquals(BOB, SelectContactsActivity.popPeople().getFriendJID());
        // The first pop clears the pick, so a second pop returns null.
        assertEquals(null, SelectContactsActivity.popPeople());
    }

    @Test
    public void transferOwnerPicksAmongTheRoomsMembers() {
        String room = "room1@conference." + standin.StandIn.DOMAIN;
        OperationMembers members = OperationMembers.getOperationMembersInstance(context);
        // Alice, the current user, is stored as a member too, yet the picker leaves her out.
        members.addMember(room, ME, "Alice", true, null, null);
        members.addMember(room, CAROL, "Carol", true, null, null);
        Intent intent = new Intent(context, TransferAuthorityContactsActivity.class)
                .putExtra("com.mivaro.saas.snmessenger.intent.extra.MODE", 4)
                .putExtra("com.mivaro.saas.extra.ROOM_ID", room);
        ContactsListActivity activity = Robolectric.buildActivity(TransferAuthorityContactsActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();

        // Only the room's other member is offered, not the friend Bob who is no member.
        assertEquals(1, activity.adapter.getCount());
        activity.mListView.performItemClick(null, 1, 1);
        // Picking the new owner ends the activity with result code 1028, and the chosen member can
        // be popped as in the other pickers.
        assertEquals(1028, shadowOf(activity).getResultCode());
        assertEquals(CAROL, SelectContactsActivity.popPeople().getFriendJID());
    }
}
