/*
 * Drives the search screen opened from the session list's title. Local data is seeded directly:
 * two friends, a group and an incoming message, while one more account exists only on the server.
 * Each keyword is typed into the title field and the test waits until some result row of the
 * expandable list shows the expected text. The search button then queries the server: with no
 * employee match the local results stay visible, and searching the other account's user name lists
 * it. shows and holds walk the adapter's child views and their view trees to find an exact text
 * match.
 */
package com.mivaro.snmessenger.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.database.operation.OperationFriends;
import com.mivaro.snmessenger.obj.MeetingData;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.session.SessionListActivity;
import com.mivaro.snmessenger.session.TitleSearchActivity;
import com.mivaro.snmessenger.util.UserUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.LoginPart;
import standin.StandIn;

/**
 * The search screen (J33), opened from the session list's title: typing finds a friend, a group
 * and a message on this phone, and the server search finds an employee.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalSearchTest {

    @After
    public void tearDown() {
        SnApp.disconnectXmppConnection();
    }

    /** Whether a result row of the list shows this text. */
    private static boolean shows(ExpandableListView list, String text) {
        // A null adapter makes the loop end at once, so the check can be polled before any results
        // exist.
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; adapter != null && g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                // Every child view is built fresh from the adapter, so rows the list has not laid
                // out are checked too.
                if (holds(adapter.getChildView(g, c, false, null, list), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Depth-first over the view tree; a TextView must equal the text as a whole, so a partial
     * match such as "Car" does not count.
     */
    private static boolean holds(View v, String text) {
        if (v instanceof TextView) {
            return text.contentEquals(((TextView) v).getText());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (holds(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void searchFromTheSessionListFindsFriendGroupMessageAndEmployee() throws Exception {
        StandIn server = StandIn.start();
        SnApp app = (SnApp) RuntimeEnvironment.getApplication();
        LoginPart.Account alice = SignIn.newAccount(server, "Alice");
        LoginPart.Account dave = SignIn.newAccount(server, "Dave");
        SignIn.as(app, alice);
        int uid = UserUtils.currentUserID();
        // These friends use the JID constants from ContactsTabTest, not server accounts, so they
        // can only be found locally.
        OperationFriends.updateFriend(app, uid, ContactsTabTest.friend(ContactsTabTest.BOB, "bob", "Bob"));
        OperationFriends.updateFriend(app, uid, ContactsTabTest.friend(ContactsTabTest.CAROL, "carol", "Carol"));
        // Group JID built on StandIn.DOMAIN and stored only locally.
        MeetingData.createMeetingData(new MeetingData("Launch team", "g7@conference." + StandIn.DOMAIN, alice.jid(), 1));
        assertTrue(MessageData.create(new MessageData(MessageData.Direction.INCOMING, ContactsTabTest.BOB,
                "the inspection is tomorrow", "Bob")));

        SessionListActivity sessions = Robolectric.buildActivity(SessionListActivity.class).setup().get();
        sessions.findViewById(R.id.session_search).performClick();
        Intent opened = shadowOf(sessions).getNextStartedActivity();
        assertEquals(TitleSearchActivity.class.getName(), opened.getComponent().getClassName());
        TitleSearchActivity search = Robolectric.buildActivity(TitleSearchActivity.class, opened).setup().get();
        EditText key = (EditText) search.findViewById(R.id.title_text);
        ExpandableListView results = (ExpandableListView) search.findViewById(R.id.session_search_expandiblelistview);

        // "car" matches Carol but not Bob; the negative check comes after the wait, once results
        // are in.
        key.setText("car");
        SignIn.waitFor(() -> shows(results, "Carol"));
        assertFalse(shows(results, "Bob"));

        key.setText("launch");
        SignIn.waitFor(() -> shows(results, "Launch team"));

        key.setText("inspection");
        SignIn.waitFor(() -> shows(results, "the inspection is tomorrow"));
        // no employee on the server matches: the local message stays listed
        search.findViewById(R.id.search_btn).performClick();
        // Waits for the most recent dialog, shown during the server search, to close before
        // checking the list.
        SignIn.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, results.getVisibility());

        // The key is the account's user name, while the row is matched by its display name.
        key.setText(dave.user);
        search.findViewById(R.id.search_btn).performClick();
        SignIn.waitFor(() -> shows(results, "Dave"));
    }
}
