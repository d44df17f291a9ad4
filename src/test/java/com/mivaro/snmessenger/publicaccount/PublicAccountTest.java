/*
 * Tests public accounts against the test server, with a new "Reader" login for each test. The
 * tests cover a message pushed to a follower, then search, follow and history from the account's
 * page. Another test covers a follow started from a search row whose screen is destroyed
 * mid-request. The last two tests replace an HTTP route with a handler that waits on a latch,
 * which the test counts down only after the tap returns. If the tap had waited for the response,
 * the latch would time out after five seconds and set frozen. The previous handler is restored in
 * finally.
 */
package com.mivaro.snmessenger.publicaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.LoggedInApp;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.publicaccount.test.PAMyTestActivity;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import standin.HttpStandIn;
import standin.PublicAccountsPart;
import standin.StandIn;

/**
 * J47: a search for part of a public account's name lists it; the page the result opens follows it
 * over the engine's pubsub IQ, tells the app so, and opens the account's message history; a message
 * the account publishes reaches a follower's chat.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicAccountTest {
    /**
     * The account the search for "News" lists as "Company News", and the target of the publishing
     * tests.
     */
    private static final String PA = "pa10001@" + StandIn.DOMAIN;

    private LoggedInApp session;

    @Before
    public void logIn() throws Exception {
        session = new LoggedInApp("Reader");
    }

    @After
    public void logOut() throws Exception {
        session.logOut();
    }

    @Test
    public void aPublishedMessageReachesTheFollower() throws Exception {
        // Reader is subscribed directly on the server, so the next publish is delivered to them.
        session.server.publicAccounts.account(PA).subscribers.add(session.user.jid());
        final String sessionId = MessageData.getSessionTableName(PA);
        String msgId = session.server.publicAccounts.publish(PA, "Holiday", "The office closes on Friday.",
                "<p>The office closes on Friday.</p>");

        // Waits until the account's chat session holds a stored message.
        LoggedInApp.waitFor(() -> !MessageData.getSession(sessionId, 10, 0, false, true).isEmpty());
        MessageData stored = MessageData.getSession(sessionId, 10, 0, false, true).get(0);
        // The stored body must carry both the published message's id and its title.
        assertTrue(stored.getMessageBody(), stored.getMessageBody().contains("<id>" + msgId + "</id>")
                && stored.getMessageBody().contains("<title>Holiday</title>"));
    }

    @Test
    public void findsAnAccountFollowsItAndReadsItsHistory() throws Exception {
        final PASearchActivity search = Robolectric.buildActivity(PASearchActivity.class).setup().get();
        search.searchText.setText("News");
        search.findViewById(R.id.pa_search_button).performClick();
        LoggedInApp.waitFor(() -> search.paSearchAdapter.getCount() > 0);
        View row = search.paSearchAdapter.getView(0, null, search.rightListView);
        assertEquals("Company News", ((TextView) row.findViewById(R.id.public_account_name)).getText().toString());
        // Clicking the row starts an intent that carries the account's jid in PA_JID; that intent
        // then builds the info page.
        search.rightListView.performItemClick(row, 0, 0);
        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals(PA, open.getStringExtra("com.mivaro.saas.snmessenger.intent.extra.PA_JID"));

        final PAInfoActivity info = Robolectric.buildActivity(PAInfoActivity.class, open).setup().get();
        LoggedInApp.waitFor(() -> "Company News".contentEquals(((TextView) info.findViewById(R.id.pa_name)).getText()));
        // The follow button is visible because Reader does not follow the account yet.
        assertEquals(View.VISIBLE, info.findViewById(R.id.btnFocus).getVisibility());

        info.findViewById(R.id.btnFocus).performClick();
        final PublicAccountsPart.Account account = session.server.publicAccounts.account(PA);
        // After the follow succeeds, the cancel button appears and Reader is on the server's
        // subscriber list.
        LoggedInApp.waitFor(() -> info.findViewById(R.id.btnCancelFocus).getVisibility() == View.VISIBLE);
        assertTrue(account.subscribers.contains(session.user.jid()));
        Intent told = null;
        // Keeps the last PA_ISSUBSCRIBE broadcast, whose extra must read SUBSCRIBED.
        for (Intent i : shadowOf(session.app).getBroadcastIntents()) {
            if ("com.mivaro.saas.snmessenger.intent.action.PA_ISSUBSCRIBE".equals(i.getAction())) {
                told = i;
            }
        }
        assertNotNull("no PA_ISSUBSCRIBE", told);
        assertEquals("SUBSCRIBED", told.getStringExtra("com.mivaro.saas.snmessenger.intent.extra.IS_SUBSCRIBE"));

        // Published after the follow, so the history page opened next must list it by its title.
        session.server.publicAccounts.publish(PA, "Opening hours", "From nine to five.", "<p>From nine to five.</p>");
        info.findViewById(R.id.linearLayout2_tableRow1).performClick();
        Intent history = shadowOf(info).getNextStartedActivity();
        assertEquals(PAHistoryMessageActivity.class.getName(), history.getComponent().getClassName());
        PAHistoryMessageActivity page = Robolectric.buildActivity(PAHistoryMessageActivity.class, history).setup().get();
        ListView list = (ListView) page.findViewById(R.id.history_msg);
        assertNotNull("no history shown", list.getAdapter());
        boolean shown = false;
        for (PaMsgEntity m : page.mList) {
            shown |= "Opening hours".equals(m.getTitle());
        }
        assertTrue("the account's message is not in its history", shown);
    }

    @Test
    public void aFollowFromTheSearchListIsKeptWhenTheScreenIsGone() throws Exception {
        ActivityController<PASearchActivity> screen = Robolectric.buildActivity(PASearchActivity.class).setup();
        final PASearchActivity search = screen.get();
        search.searchText.setText("Help");
        search.findViewById(R.id.pa_search_button).performClick();
        LoggedInApp.waitFor(() -> search.paSearchAdapter.getCount() > 0);
        View row = search.paSearchAdapter.getView(0, null, search.rightListView);
        // Tapping the row's attention_status starts the subscribe request for the account this
        // search lists, pa10002.
        row.findViewById(R.id.attention_status).performClick();
        // the user leaves and the screen is collected while the subscribe request runs
        screen.pause().stop().destroy();
        // Clearing the adapter's mContext reference plays the screen being collected. The
        // adapter's list and the server must still record the subscription.
        search.paSearchAdapter.mContext.clear();
        LoggedInApp.waitFor(() -> "SUBSCRIBED".equals(search.paSearchAdapter.list.get(0).getSubscription()));
        assertTrue(session.server.publicAccounts.account("pa10002@" + StandIn.DOMAIN).subscribers.contains(session.user.jid()));
    }

    @Test
    public void theTestScreensRequestsLeaveTheScreenFreeAndGetPastAFailedOne() throws Exception {
        final String path = "/pamp/pampClient/getPaccountList.do";
        final CountDownLatch clickReturned = new CountDownLatch(1);
        final AtomicBoolean frozen = new AtomicBoolean();
        // route returns the endpoint it replaces; that endpoint is kept so the finally block can
        // put it back.
        HttpStandIn.Endpoint kept = session.server.http.route(path, r -> {
            if (!clickReturned.await(5, TimeUnit.SECONDS)) {
                frozen.set(true);
            }
            // Answers 500 after the wait, so the screen must also get past a failed request.
            r.status(500);
        });
        try {
            PAMyTestActivity screen = Robolectric.buildActivity(PAMyTestActivity.class).setup().get();
            screen.findViewById(R.id.button5).performClick();
            clickReturned.countDown();
            // ShadowLog keeps the screen's log lines by tag. The wait ends when the tag of a later
            // request in the button's run appears. The failed first request must have logged the
            // text "null".
            LoggedInApp.waitFor(() -> !ShadowLog.getLogsForTag("获取历史消息接口(获取所有未读发布消息)").isEmpty());
            assertEquals("null", ShadowLog.getLogsForTag("获取已订阅公众账号接口").get(0).msg);
            assertFalse("the screen waited for the server", frozen.get());
        } finally {
            session.server.http.route(path, kept);
        }
    }

    @Test
    public void aLinkInAMessagePageLoadsWithoutHoldingTheScreen() throws Exception {
        final String path = "/pamp/pampClient/getPubMsgInfo.do";
        final CountDownLatch tapReturned = new CountDownLatch(1);
        final AtomicBoolean frozen = new AtomicBoolean();
        Intent open = new Intent().putExtra("com.mivaro.saas.snmessenger.intent.extra.PA_JID", PA)
                .putExtra("com.mivaro.saas.snmessenger.intent.extra.MSG_ID", "1");
        // The message page loads first, so its last loaded URL is the link used below.
        final WebView web = (WebView) Robolectric.buildActivity(PAMsgDetailActivity.class, open).setup().get()
                .findViewById(R.id.pa_msg_detail_webview);
        HttpStandIn.Endpoint kept = session.server.http.route(path, r -> {
            if (!tapReturned.await(5, TimeUnit.SECONDS)) {
                frozen.set(true);
            }
            r.text("text/html", "<p>Linked page</p>");
        });
        try {
            // shouldOverrideUrlLoading must return true, which means the page handles the link
            // itself; the fetched HTML then arrives through loadData.
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, shadowOf(web).getLastLoadedUrl()));
            tapReturned.countDown();
            LoggedInApp.waitFor(() -> shadowOf(web).getLastLoadData() != null);
            // The handler's HTML comes back with a trailing newline added.
            assertEquals("<p>Linked page</p>\n", shadowOf(web).getLastLoadData().data);
            assertFalse("the screen waited for the server", frozen.get());
        } finally {
            session.server.http.route(path, kept);
        }
    }
}
