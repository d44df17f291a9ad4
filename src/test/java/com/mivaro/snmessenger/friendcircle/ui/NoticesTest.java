/*
 * Runs two notice checks against a server that StandIn.start() creates in setUp. setUp also starts
 * the app, creates the account that logs in later, and befriends it with Alice. The first test
 * seeds one praise and two comments before login, adds a fourth after login, then reads and clears
 * the notice list. The second test stores a feed, waits past a whole second, publishes again, and
 * looks for the new-post broadcast. tearDown closes the XMPP connection so that no connection
 * outlives a test.
 */
package com.mivaro.snmessenger.friendcircle.ui;

import static com.mivaro.snmessenger.LoggedInApp.waitFor;
import static org.junit.Assert.assertEquals;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.HomeActivity;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.contacts.SignIn;
import com.mivaro.snmessenger.database.operation.OperationDynamicState;
import com.mivaro.snmessenger.friendcircle.CircleSession;
import com.mivaro.snmessenger.friendcircle.DynamicManager;
import com.mivaro.snmessenger.friendcircle.ui.stateshow.DynamicStateListActivity;
import com.mivaro.snmessenger.login.LoginActivityTest;

import java.time.Duration;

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
 * J41: friends' praises and comments on the user's post reach the home screen's circle badge, the
 * earlier ones with the login's count and a new one pushed during the session; the "about me"
 * list shows them, and clearing empties it on the server too. The user logs in from the login
 * screen, at a fresh start.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticesTest {
    /**
     * A new server is created for every test, and the helpers below and CircleSession.post send
     * their requests to it.
     */
    private StandIn server;
    private LoginPart.Account me;
    private LoginPart.Account alice;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        LoginActivityTest.startApp();
        me = LoginActivityTest.newAccount(server);
        alice = SignIn.newAccount(server, "Alice");
        server.contacts.befriend(me, alice);
    }

    @After
    public void tearDown() {
        // Closes the XMPP connection that the login opened, so it does not carry into the next
        // test.
        SnApp.disconnectXmppConnection();
    }

    /** A praise of the post, from the friend's own client. */
    private void praise(String id, LoginPart.Account friend) throws Exception {
        // Sends the praise as the friend: praiseUid and praiseNick name the friend, and
        // bePraiseUid and bePraiseNick name me, the post's owner.
        CircleSession.post(server, "praise/add.json", "statusId", id, "praiseUid", friend.id, "praiseNick", friend.name,
                "bePraiseUid", me.id, "bePraiseNick", me.name);
    }

    /**
     * Here uid and nick name the post's owner (me), and replyUid and replyNick name the friend who
     * writes. A replyCMTId of "0" makes it a comment on the post, while an answer carries the
     * answered comment's id.
     */
    private void comment(String id, LoginPart.Account friend, String text) throws Exception {
        CircleSession.post(server, "comments/create.json", "statusId", id, "uid", me.id, "nick", me.name,
                "replyUid", friend.id, "replyNick", friend.name, "comment", text, "replyCMTId", "0");
    }

    /**
     * Returns the count only while the view is VISIBLE, or "" otherwise, so a hidden badge with
     * stale text never satisfies an await.
     */
    private static String badge(View circle) {
        TextView count = circle.findViewById(R.id.txt_count);
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    @Test
    public void friendsNoticesReachTheHomeBadgeAndAreListedAndCleared() throws Exception {
        // A second friend lets the newest notice be told apart from Alice's, by the name on its
        // row.
        LoginPart.Account carol = SignIn.newAccount(server, "Carol");
        server.contacts.befriend(me, carol);
        // braces in the text that are no mention or topic markup
        String id = CircleSession.publish(server, me, "J41 my post {{note}}");
        // One praise and two comments before login make three notices, so the badge first reads 3.
        praise(id, alice);
        comment(id, alice, "J41 hi");
        comment(id, carol, "J41 hello");

        // homeIntent wraps the result of logIn(me), so the home screen opens already logged in as
        // me.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                LoginActivityTest.homeIntent(LoginActivityTest.logIn(me))).setup().get();
        View circle = home.findViewById(R.id.home_circle);
        LoginActivityTest.await(() -> "3".equals(badge(circle)));
        // a praise while logged in: the server pushes the new count
        praise(id, carol);
        LoginActivityTest.await(() -> "4".equals(badge(circle)));
        assertEquals(4, DynamicManager.getNotifyNum());

        DynamicStateNotificationListActivity notices = Robolectric
                .buildActivity(DynamicStateNotificationListActivity.class).setup().get();
        ListView list = notices.findViewById(R.id.dynamic_state_notification_list);
        // The list fills asynchronously: the three earlier notices plus Carol's praise make four
        // rows.
        waitFor(() -> list.getAdapter().getCount() == 4);
        // Position 0 is the newest notice, Carol's praise, so its sign line is her name followed
        // by the dynamicstate_praised string.
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("Carol" + notices.getString(R.string.dynamicstate_praised),
                ((TextView) newest.findViewById(R.id.dynamic_state_notification_frd_sign)).getText().toString());

        // title_icon3 opens the menu, and clickMenu then picks the clear entry by its label.
        notices.findViewById(R.id.title_icon3).performClick();
        CircleSession.clickMenu(notices.getString(R.string.dynamicstate_clear_notification));
        // Clearing is checked locally first, then by polling the server's notice list for me until
        // it holds an empty notices array.
        waitFor(() -> list.getAdapter().getCount() == 0);
        waitFor(() -> CircleSession.post(server, "notice/getList.json", "uid", me.id).contains("\"notices\":[]"));
    }

    /** The new-post check: a friend's post newer than the stored feed is announced with the friend's id. */
    @Test
    public void friendsNewPostIsAnnounced() throws Exception {
        // Only the login is needed, because the pull below does not need the home screen.
        LoginActivityTest.logIn(me);
        CircleSession.publish(server, alice, "J41 seen post");
        // Opening the ALL_LIST feed stores the friend's post locally. Its first fetch is delayed,
        // so the main looper is advanced 600 ms before waiting.
        Robolectric.buildActivity(DynamicStateListActivity.class, new Intent().putExtra(
                "com.mivaro.saas.snmessenger.intent.extra.MSG_MODE", DynamicStateListActivity.ALL_LIST)).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        // The stored feed must hold the first post before the second is published, or there is
        // nothing older to compare against.
        waitFor(() -> !OperationDynamicState.getInstance(RuntimeEnvironment.getApplication()).getAllDynamicStateItems().isEmpty());
        // Without this gap both posts could share one second, and the second would not count as
        // newer.
        Thread.sleep(1100); // post times are in whole seconds

        CircleSession.publish(server, alice, "J41 new post");
        // Triggers the pull directly, and its outcome is looked for among the broadcasts the app
        // has sent.
        DynamicManager.pullDynamicItems();
        // The first NEW_DYNAMIC_NOTIFY broadcast decides the result through its JID extra. With no
        // such broadcast yet, the wait keeps polling.
        waitFor(() -> {
            for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                if ("com.mivaro.saas.snmessenger.intent.action.NEW_DYNAMIC_NOTIFY".equals(i.getAction())) {
                    return alice.id.equals(i.getStringExtra("com.mivaro.saas.extra.JID"));
                }
            }
            return false;
        });
    }
}
