/*
 * Exercises screens that show people from the test server while one account is signed in. These
 * are a friend's profile reached through Jumper, the organization tree and the online people
 * search. setUp creates two accounts and sets the second one's card field, and each test adds
 * further card fields or accounts before building its activity. The tests wait on the adapter
 * counts these screens fill from the server and compare them with the number of accounts. The
 * organization and search tests both expect one fewer row than there are accounts.
 */
package com.mivaro.snmessenger.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.database.operation.OperationFriends;
import com.mivaro.snmessenger.friends.SearchOnlineFrdsActivity;
import com.mivaro.snmessenger.http.SearchFriend.SearchResultItem;
import com.mivaro.snmessenger.memberinfor.ContactStateFrdInforActivity;
import com.mivaro.snmessenger.model.FriendItem;
import com.mivaro.snmessenger.organize.OrganizationActivity;
import com.mivaro.snmessenger.ui.Jumper;
import com.mivaro.snmessenger.util.UserUtils;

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
 * People on the server: a friend's profile (J31), the organization (J32) and the people search
 * (J33), with a stand-in user signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest {
    private StandIn server;
    private SnApp app;
    private LoginPart.Account alice;
    private LoginPart.Account bob;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        app = (SnApp) RuntimeEnvironment.getApplication();
        alice = SignIn.newAccount(server, "Alice");
        bob = SignIn.newAccount(server, "Bob");
        // Card fields on the account are what the server hands out for that person; the profile
        // test checks this duty value on screen.
        bob.card.put("duty", "Engineer");
        SignIn.as(app, alice);
    }

    @After
    public void tearDown() {
        SnApp.disconnectXmppConnection();
    }

    /** The result rows, without the list's loading footer. */
    private static int rows(ListView list) {
        // The footer is subtracted, and -1 with no adapter keeps a "> 0" or "== 1" wait from
        // passing before the list exists.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    @Test
    public void friendsProfileShowsTheirCard() throws Exception {
        // The friendship is set up both on the server and in the local friends table.
        server.contacts.befriend(alice, bob);
        FriendItem friend = ContactsTabTest.friend(bob.jid(), bob.user, bob.name);
        friend.setDuty("Engineer");
        friend.setDepartment("mivaro");
        OperationFriends.updateFriend(app, UserUtils.currentUserID(), friend);
        ContactsListActivity contacts = Robolectric.buildActivity(ContactsListActivity.class).setup().get();
        // The profile intent is read from the contacts activity's shadow, since Jumper starts it
        // from that context.
        Jumper.jump2UserInfoActivity(contacts, bob.jid());
        Intent profile = shadowOf(contacts).getNextStartedActivity();
        assertEquals(ContactStateFrdInforActivity.class.getName(), profile.getComponent().getClassName());

        ContactStateFrdInforActivity screen = Robolectric.buildActivity(ContactStateFrdInforActivity.class, profile).setup().get();
        assertEquals("Engineer", ((TextView) screen.findViewById(R.id.job_title)).getText().toString());
        assertEquals("mivaro", ((TextView) screen.findViewById(R.id.department)).getText().toString());
    }

    /** The position of the unit of that name in the organization's unit list, or -1. */
    private static int unit(ListView units, String name) {
        // Builds each unit row fresh and compares its name text exactly; -1 when no unit matches.
        for (int i = 0; i < units.getAdapter().getCount(); i++) {
            View row = units.getAdapter().getView(i, null, units);
            if (name.contentEquals(((TextView) row.findViewById(R.id.org_structure_name)).getText())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void organizationOpensAtTheUsersUnitAndFromTheTopAnother() throws Exception {
        bob.card.put("dept", "Sales");
        OrganizationActivity org = Robolectric.buildActivity(OrganizationActivity.class).setup().get();
        ListView employees = (ListView) org.findViewById(R.id.employee_list);
        // The employee list is expected to hold one fewer entry than there are accounts on the
        // server.
        SignIn.waitFor(() -> employees.getAdapter().getCount() == server.login.accounts().size() - 1);

        // the root button goes to the top, whose units open
        org.findViewById(R.id.root_butn).performClick();
        ListView units = (ListView) org.findViewById(R.id.organize_list);
        SignIn.waitFor(() -> unit(units, "Sales") >= 0);
        // Clicked with a null view; the position from unit picks the Sales row.
        units.performItemClick(null, unit(units, "Sales"), 0);
        // Only one account has dept set to Sales, so that unit lists exactly one employee.
        SignIn.waitFor(() -> employees.getAdapter().getCount() == 1);
    }

    @Test
    public void searchesPeopleOnlineAndFiltersBySex() throws Exception {
        bob.card.put("sex", "0");
        SearchOnlineFrdsActivity search = Robolectric.buildActivity(SearchOnlineFrdsActivity.class).setup().get();
        ListView list = (ListView) search.findViewById(R.id.nearfrds_list);
        // At least two rows before any filter is applied.
        SignIn.waitFor(() -> rows(list) >= 2);

        // With sex set to "0" on the one card, classify 1 leaves exactly one row.
        search.selectClassify(1);
        SignIn.waitFor(() -> rows(list) == 1);
    }

    /** More than a page of people: the user is not among them, and scrolling to the end brings the rest. */
    @Test
    public void searchLeavesOutTheUserAndScrollsToTheLastPage() throws Exception {
        // Eight more accounts make ten in all, so the full result is nine rows without the
        // signed-in user.
        for (int i = 0; i < 8; i++) {
            SignIn.newAccount(server, "Dan");
        }
        SearchOnlineFrdsActivity search = Robolectric.buildActivity(SearchOnlineFrdsActivity.class).setup().get();
        ListView list = (ListView) search.findViewById(R.id.nearfrds_list);
        SignIn.waitFor(() -> rows(list) > 0);
        for (int i = 0; i < rows(list); i++) {
            // Checks only the rows loaded so far, before any further page.
            assertNotEquals(alice.jid(), ((SearchResultItem) list.getItemAtPosition(i)).getJid());
        }

        // Jumping to the last item makes the list report it as visible. The idle scroll callback
        // is then called directly, as a finished scroll would call it, to load the next page.
        list.setSelection(list.getCount() - 1);
        SignIn.waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
        search.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        SignIn.waitFor(() -> rows(list) == server.login.accounts().size() - 1);
    }
}
