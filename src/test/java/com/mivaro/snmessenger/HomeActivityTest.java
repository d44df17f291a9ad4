/*
 * Tests HomeActivity with the real platform tab code. The @Config shadows and allowLocalActivities
 * in setUp let LocalActivityManager start the session and contacts screens inside the TabHost. Two
 * tests log a new user with a friend in through LoginActivityTest's helpers and open home from the
 * resulting intent, then wait for lists and badges to fill. The other tests build home from a bare
 * intent and drive it with clicks and broadcasts, checking the broadcasts sent, the views shown
 * and the activities started through the shadows.
 */
package com.mivaro.snmessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.contacts.ContactsListActivity;
import com.mivaro.snmessenger.contactslettersearch.ContactsEntity;
import com.mivaro.snmessenger.contactsnewfriends.NewFrdsListActivity;
import com.mivaro.snmessenger.friendcircle.DynamicManager;
import com.mivaro.snmessenger.friendcircle.ui.stateshow.DynamicStateListActivity;
import com.mivaro.snmessenger.friendcircle.ui.topicsearch.TopicMainActivity;
import com.mivaro.snmessenger.login.LoginActivityTest;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.session.SessionActivity;
import com.mivaro.snmessenger.session.SessionListActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import standin.LoginPart;
import standin.StandIn;

/**
 * The home screen a login ends on, with the platform's own TabActivity hosting the two tab
 * screens: Robolectric's TabHost, TabActivity and ActivityGroup shadows only record tab specs and never start a
 * tab's activity, so this test puts empty shadows (no behaviour) in their place. At SDK 35 the
 * platform's LocalActivityManager then launches each tab through ActivityThread, whose SDK-sandbox
 * check (flag sandbox_activity_sdk_based_context) asks the package manager for
 * getSdkSandboxPackageName, which Robolectric does not offer: the flag is turned off here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HomeActivityTest.PlatformTabHost.class, HomeActivityTest.PlatformTabSpec.class,
        HomeActivityTest.PlatformActivityGroup.class, HomeActivityTest.PlatformTabActivity.class})
public class HomeActivityTest {

    // An @Implements class with no methods replaces Robolectric's own shadow, and the methods it
    // does not implement run the real platform code.
    @Implements(TabHost.class)
    public static class PlatformTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class PlatformTabSpec {
    }

    @Implements(ActivityGroup.class)
    public static class PlatformActivityGroup extends ShadowActivity {
    }

    // Extends PlatformActivityGroup because TabActivity extends ActivityGroup, and shadow classes
    // follow the hierarchy of the classes they shadow.
    @Implements(TabActivity.class)
    public static class PlatformTabActivity extends PlatformActivityGroup {
    }

    /** Lets the platform's LocalActivityManager start tab activities (see the class comment). */
    public static void allowLocalActivities() {
        // Wrapping the real FeatureFlagsImpl keeps every other flag at its real value; only the
        // sandbox flag is overridden.
        FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
        flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        // Set by reflection into the static field of Flags; setUp calls this before every test.
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
    }

    @Before
    public void setUp() {
        allowLocalActivities();
    }

    @After
    public void tearDown() {
        // Tests that log in leave an XMPP connection; the static disconnect runs after every test,
        // whether it logged in or not.
        SnApp.disconnectXmppConnection();
    }

    private static HomeActivity home(Intent intent) {
        // setup() runs create, start, postCreate, resume and visible, so the tabs and their
        // screens exist when it returns.
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    /** Logs a new stand-in user with the friend Bob in from the login screen; the home screen it opens. */
    private static HomeActivity logInWithAFriend() throws Exception {
        StandIn server = StandIn.start();
        LoginActivityTest.startApp();
        LoginPart.Account me = LoginActivityTest.newAccount(server);
        // The nanoTime suffix keeps the username unique across tests and runs.
        LoginPart.Account bob = server.login.addAccount("bob" + System.nanoTime(), "mivaro", "secret1", "Bob");
        // befriend makes Bob a contact on the server, so the contacts tab can list him.
        server.contacts.befriend(me, bob);
        Intent intent = LoginActivityTest.homeIntent(LoginActivityTest.logIn(me));
        // A null intent means the login did not lead to the home screen.
        assertNotNull(intent);
        // a message from Bob, stored as the receiver stores it
        MessageData m = new MessageData(MessageData.Direction.INCOMING, bob.jid(), "hello", "Bob");
        // The message id is made unique with nanoTime, and create must report success.
        m.setXmppMsgId("m" + System.nanoTime());
        assertTrue(MessageData.create(m));
        return home(intent);
    }

    private static boolean shows(ListView list, String name) {
        // Starts after the header views because adapter positions include them; with no adapter
        // yet the loop runs zero times and the answer is false.
        for (int i = list.getHeaderViewsCount(); list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Takes every non-header item to be a ContactsEntity.
            if (name.equals(((ContactsEntity) list.getAdapter().getItem(i)).getName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void loginLandsOnHomeWithBothTabsShowingTheirLists() throws Exception {
        final HomeActivity home = logInWithAFriend();
        assertSame(home, HomeActivity.getActivity());
        // SnApp's findHomeActivity must now see the open home screen.
        assertTrue(((SnApp) RuntimeEnvironment.getApplication()).findHomeActivity());

        // the tab screens' own lists, shown in the home screen: Bob's chat, then Bob
        assertTrue(home.getCurrentActivity() instanceof SessionListActivity);
        final ListView sessions = (ListView) home.getCurrentActivity().findViewById(R.id.session_list);
        // One row beyond the headers, Bob's chat from the message stored by logInWithAFriend; the
        // await waits until the list has loaded it.
        LoginActivityTest.await(() -> sessions.getAdapter().getCount() == sessions.getHeaderViewsCount() + 1);
        assertTrue(sessions.isShown());

        // Clicking the contacts tab replaces the current tab activity with ContactsListActivity.
        home.findViewById(R.id.home_tab_contacts).performClick();
        assertTrue(home.getCurrentActivity() instanceof ContactsListActivity);
        final ListView contacts = (ListView) home.getCurrentActivity().findViewById(R.id.contacts_listview);
        LoginActivityTest.await(() -> shows(contacts, "Bob"));
        assertTrue(contacts.isShown());
        assertFalse(sessions.isShown());
    }

    @Test
    public void circleEntryOpensTheFeedOfAllFriendsAndShowsItsNews() throws Exception {
        final HomeActivity home = logInWithAFriend();
        // the login's function list has the circle (FA_WEIBO): its entries show
        final IconBadgePane circle = (IconBadgePane) home.findViewById(R.id.home_circle);
        // Waits for the function list from the login to make the circle entry visible; the topic
        // entry then shows too.
        LoginActivityTest.await(() -> circle.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_topic).getVisibility());

        final Application app = RuntimeEnvironment.getApplication();
        // no notices about me, and a friend's new post: a dot
        app.sendBroadcast(new Intent("com.mivaro.saas.IM.intent.DYNAMIC_COUNT").putExtra("size", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, circle.findViewById(R.id.txt_red_sample).getVisibility());
        // The dot needs a friend's new post: a jid is set in DynamicManager before the notify
        // broadcast.
        DynamicManager.setNewDynamicJid("bob");
        app.sendBroadcast(new Intent("com.mivaro.saas.snmessenger.intent.action.NEW_DYNAMIC_NOTIFY"));
        LoginActivityTest.await(() -> circle.findViewById(R.id.txt_red_sample).getVisibility() == View.VISIBLE);
        // Sent while the dot is shown; the count view then becomes visible with the number itself.
        app.sendBroadcast(new Intent("com.mivaro.saas.IM.intent.DYNAMIC_COUNT").putExtra("size", 3));
        // three notices about me: their count
        LoginActivityTest.await(() -> circle.findViewById(R.id.txt_count).getVisibility() == View.VISIBLE);
        assertEquals("3", ((TextView) circle.findViewById(R.id.txt_count)).getText().toString());

        circle.performClick();
        // The shadow captures the started intent, so the feed screen's intent can be inspected
        // here.
        final Intent feed = shadowOf((Activity) home).getNextStartedActivity();
        assertEquals(DynamicStateListActivity.class.getName(), feed.getComponent().getClassName());
        // ALL_LIST with no friend JID is the feed of all friends rather than that of one friend.
        assertEquals(DynamicStateListActivity.ALL_LIST, feed.getStringExtra("com.mivaro.saas.snmessenger.intent.extra.MSG_MODE"));
        assertNull(feed.getStringExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_JID"));
        // the topics, to browse (not to pick one for a post)
        home.findViewById(R.id.home_topic).performClick();
        final Intent topics = shadowOf((Activity) home).getNextStartedActivity();
        assertEquals(TopicMainActivity.class.getName(), topics.getComponent().getClassName());
        assertFalse(topics.hasExtra("com.mivaro.saas.snmessenger.intent.extra.SELECTION_MODE"));
    }

    @Test
    public void clickOnTheShownTabIsSentToItsScreen() {
        // No login: home is built from an empty intent, and only its tab handling is exercised.
        final HomeActivity home = home(new Intent());
        final TabHost host = home.getTabHost();
        final Application app = RuntimeEnvironment.getApplication();

        home.findViewById(R.id.home_tab_contacts).performClick();
        assertEquals("contacts_tab", host.getCurrentTabTag());
        // The tab view of the shown tab is marked selected.
        assertTrue(home.findViewById(R.id.home_tab_contacts).isSelected());
        home.findViewById(R.id.home_tab_contacts).performClick();
        home.findViewById(R.id.home_tab_session).performClick();
        assertEquals("session_tab", host.getCurrentTabTag());
        // two quick clicks on the shown session tab: scroll to the top, then to the first unread
        home.findViewById(R.id.home_tab_session).performClick();
        home.findViewById(R.id.home_tab_session).performClick();

        final List<String> sent = new ArrayList<String>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            // Only the click actions are collected; other broadcasts are ignored.
            if (i.getAction() != null && i.getAction().contains("_CLICK_")) {
                sent.add(i.getAction());
                // heard by the screen in the tab
                assertFalse(shadowOf(app).getReceiversForIntent(i).isEmpty());
            }
        }
        // Five clicks give three broadcasts. The first contacts click switches tabs and sends
        // nothing, and the second hits the shown tab and sends ONE_CLICK_CONTACTS_TAB. The session
        // click switches and sends nothing, then the two quick session clicks send ONE_CLICK and
        // DOUBLE_CLICK for the session tab.
        assertEquals(3, sent.size());
        assertEquals("com.mivaro.saas.snmessenger.intent.action.ONE_CLICK_CONTACTS_TAB", sent.get(0));
        assertEquals("com.mivaro.saas.snmessenger.intent.action.ONE_CLICK_SESSION_TAB", sent.get(1));
        assertEquals("com.mivaro.saas.snmessenger.intent.action.DOUBLE_CLICK_SESSION_TAB", sent.get(2));
    }

    @Test
    public void connectionStateShowsOnTop() {
        final HomeActivity home = home(new Intent());
        final View bar = home.findViewById(R.id.no_connection);
        final Application app = RuntimeEnvironment.getApplication();

        // network_down makes the top bar visible with the no_connection text; the idle delivers
        // the broadcast to home's receiver.
        app.sendBroadcast(new Intent("com.mivaro.saas.IM.intent.CONNECT_STATUS").putExtra("status", "network_down"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(home.getString(R.string.no_connection),
                ((TextView) bar.findViewById(R.id.notify_text)).getText().toString());

        // connect_success hides the bar again, to GONE rather than INVISIBLE.
        app.sendBroadcast(new Intent("com.mivaro.saas.IM.intent.CONNECT_STATUS").putExtra("status", "connect_success"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void intentsOpenAChatOrTheNewFriends() {
        // GOTO_SESSION extras given at creation make home start SessionActivity at once, passing
        // the id as SESSION_ID and the JID as ROOM_ID.
        final HomeActivity home = home(new Intent()
                .putExtra("com.mivaro.saas.snmessenger.intent.extra.GOTO_SESSION_ID", "s1")
                .putExtra("com.mivaro.saas.snmessenger.intent.extra.GOTO_SESSION_NAME", "Team")
                .putExtra("com.mivaro.saas.snmessenger.intent.extra.GOTO_SESSION_JID", "team@conference." + StandIn.DOMAIN));
        final Intent chat = shadowOf((Activity) home).getNextStartedActivity();
        assertEquals(SessionActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("s1", chat.getStringExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_ID"));
        assertEquals("team@conference." + StandIn.DOMAIN, chat.getStringExtra("com.mivaro.saas.extra.ROOM_ID"));

        // onNewIntent switches the tab by its tag, and GOTO_CONTACTS_NEW, given as the string
        // "true", also opens the new-friends list.
        home.onNewIntent(new Intent()
                .putExtra("com.mivaro.saas.snmessenger.intent.extra.SWITCH_TO_TAB", "contacts_tab")
                .putExtra("com.mivaro.saas.snmessenger.intent.extra.GOTO_CONTACTS_NEW", "true"));
        assertEquals("contacts_tab", home.getTabHost().getCurrentTabTag());
        assertEquals(NewFrdsListActivity.class.getName(),
                shadowOf((Activity) home).getNextStartedActivity().getComponent().getClassName());
    }
}
