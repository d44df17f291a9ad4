/*
 * Checks DynamicStateListActivity in ALL_LIST mode: rows for friends' posts, a header refresh that
 * puts a newer post above the older one, and the header name opening the user's own list. It also
 * checks a row's praise button and the more-comments toggle. The list's first fetch is delayed, so
 * each test advances the main looper 600 ms before polling. findRow and row find a row by post
 * text through the adapter's items, and PictureViewerTest and TopicsTest reuse them.
 */
package com.mivaro.snmessenger.friendcircle.ui.stateshow;

import static com.mivaro.snmessenger.LoggedInApp.waitFor;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.friendcircle.CircleSession;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J38: the feed of all friends, as the user opens it: a friend's post shows as a row, a
 * pull-down brings the next one, and the header opens the user's own list.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {
    private CircleSession session;

    @Before
    public void logIn() throws Exception {
        session = new CircleSession();
    }

    @After
    public void logOut() throws Exception {
        session.app.logOut();
    }

    /** The position of the feed row whose post holds this text, or -1. */
    public static int findRow(ListView list, String text) {
        // Only DynamicStateItem entries are tested, so other adapter items are skipped, and the
        // first row whose content contains the text wins.
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof DynamicStateItem && ((DynamicStateItem) item).getContent().contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /** The feed row's view showing the post with this text, or null. */
    static View row(ListView list, String text) {
        int i = findRow(list, text);
        // Builds a fresh view from the adapter rather than taking the one on screen, so it
        // reflects the adapter's data at the time of the call.
        return i < 0 ? null : list.getAdapter().getView(i, null, list);
    }

    @Test
    public void friendsPostShowsAndPullDownBringsTheNext() throws Exception {
        session.publish(session.friend, "J38 first post");
        DynamicStateListActivity feed = Robolectric.buildActivity(DynamicStateListActivity.class, new Intent()
                .putExtra("com.mivaro.saas.snmessenger.intent.extra.MSG_MODE", DynamicStateListActivity.ALL_LIST))
                .setup().get();
        ListView list = feed.findViewById(R.id.dynamicstate_items);
        // the first fetch starts half a second after the screen shows
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor(() -> row(list, "J38 first post") != null);
        View first = row(list, "J38 first post");
        assertEquals("J38 first post", ((TextView) first.findViewById(R.id.dynamic_item_content)).getText().toString());
        // The row shows the poster's name, Alice.
        assertEquals("Alice", ((TextView) first.findViewById(R.id.dynamic_item_name)).getText().toString());

        session.publish(session.friend, "J38 second post");
        // Calls the list's refresh listener directly in place of a pull gesture.
        new DynamicStateListActivity.RefreshListenerOfList(feed).onHeaderRefresh();
        waitFor(() -> row(list, "J38 second post") != null);
        // newest first
        assertEquals(findRow(list, "J38 first post") - 1, findRow(list, "J38 second post"));

        // my own name in the header opens my own list, with my post and not my friend's
        session.publish(session.me, "J38 my own post");
        // headView is the list's header. Clicking the user's name starts an activity, and its
        // recorded intent builds the user's own list.
        feed.headView.findViewById(R.id.user_name).performClick();
        DynamicStateListActivity mine = Robolectric.buildActivity(DynamicStateListActivity.class,
                shadowOf(feed).getNextStartedActivity()).setup().get();
        ListView myList = mine.findViewById(R.id.dynamicstate_items);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor(() -> row(myList, "J38 my own post") != null);
        // The friend's post is missing here, which shows this list holds only the user's posts.
        assertEquals(-1, findRow(myList, "J38 first post"));
    }

    /** A row's praise button praises the post, and "more comments" loads the comments past the first five. */
    @Test
    public void rowPraisesAndLoadsMoreComments() throws Exception {
        String id = session.publish(session.friend, "J38 talked about");
        // Seven comments, two more than a row shows before it is expanded.
        for (int i = 1; i <= 7; i++) {
            session.post("comments/create.json", "statusId", id, "uid", session.friend.id, "nick", "Alice",
                    "replyUid", session.friend.id, "replyNick", "Alice", "comment", "J38 comment " + i,
                    "replyCMTId", "0");
        }
        DynamicStateListActivity feed = Robolectric.buildActivity(DynamicStateListActivity.class, new Intent()
                .putExtra("com.mivaro.saas.snmessenger.intent.extra.MSG_MODE", DynamicStateListActivity.ALL_LIST))
                .setup().get();
        ListView list = feed.findViewById(R.id.dynamicstate_items);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor(() -> row(list, "J38 talked about") != null);
        View row = row(list, "J38 talked about");
        ListView comments = row.findViewById(R.id.dynamic_item_comments);
        // At first only five comments show, and the more link is visible.
        assertEquals(5, comments.getAdapter().getCount());
        TextView more = row.findViewById(R.id.dynamic_item_more_comment);
        assertEquals(View.VISIBLE, more.getVisibility());

        // Loading the rest brings all seven comments, and the link's text turns to rollup_content.
        more.performClick();
        waitFor(() -> comments.getAdapter().getCount() == 7);
        assertEquals(feed.getString(R.string.rollup_content), more.getText().toString());

        // The praise is sent from the view built earlier, but the count is read from a newly built
        // row, which reflects the adapter's updated data.
        row.findViewById(R.id.dynamic_item_praise).performClick();
        waitFor(() -> session.serverPost("J38 talked about").praises.size() == 1);
        assertEquals(session.me.id, session.serverPost("J38 talked about").praises.get(0).uid);
        waitFor(() -> "1".contentEquals(((TextView) row(list, "J38 talked about")
                .findViewById(R.id.dynamic_item_praise_num)).getText()));
    }
}
