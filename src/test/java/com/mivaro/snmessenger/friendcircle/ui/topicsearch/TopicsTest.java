/*
 * Covers TopicMainActivity, with its titles and details fragments, and TopicSearchActivity. When
 * SELECTION_MODE is true, a search hit becomes TopicMainActivity's static result and the search
 * screen finishes. Without that extra, a hit starts TopicListActivity for that topic, which lists
 * the posts tagged with it. The second test drives the lifecycle by hand to check that categories
 * arriving after the browser is destroyed or stopped still reach its fragments.
 */
package com.mivaro.snmessenger.friendcircle.ui.topicsearch;

import static android.os.Looper.getMainLooper;
import static com.mivaro.snmessenger.LoggedInApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.friendcircle.CircleSession;
import com.mivaro.snmessenger.friendcircle.ui.stateshow.FeedTest;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * J42: the topic browser shows the first category's topics, and a search picks a topic, which
 * comes back as the browser's result in selection mode, or else opens the topic's feed.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicsTest {
    /**
     * The extra key both screens read: true means a chosen topic goes back as a result instead of
     * opening its feed.
     */
    private static final String SELECTION_MODE = "com.mivaro.saas.snmessenger.intent.extra.SELECTION_MODE";
    private CircleSession session;

    @Before
    public void logIn() throws Exception {
        session = new CircleSession();
    }

    @After
    public void logOut() throws Exception {
        session.app.logOut();
    }

    /**
     * Builds a fresh row view and returns its topic_text, which shows the topic's name wrapped in
     * # marks.
     */
    private static String rowText(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.topic_text)).getText().toString();
    }

    @Test
    public void browseThenSearchAndSelectATopic() throws Exception {
        TopicMainActivity main = Robolectric.buildActivity(TopicMainActivity.class,
                new Intent().putExtra(SELECTION_MODE, true)).setup().get();
        // The details fragment appears only once the categories have loaded, so its presence is
        // awaited before its list.
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.details) != null);
        TopicDetailFragment details = (TopicDetailFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.details);
        // The first category holds two topics, with Team news first.
        waitFor(() -> details.getListAdapter() != null && details.getListAdapter().getCount() == 2);
        assertEquals("#Team news#", rowText(details.getListView(), 0));

        TopicSearchActivity search = Robolectric.buildActivity(TopicSearchActivity.class,
                new Intent().putExtra(SELECTION_MODE, true)).setup().get();
        ((EditText) search.findViewById(R.id.topic_search_key)).setText("week");
        search.findViewById(R.id.topic_search_button).performClick();
        ListView found = search.findViewById(R.id.topic_search_list);
        waitFor(() -> found.getAdapter().getCount() == 1);
        assertEquals("#Weekend#", rowText(found, 0));
        // In selection mode the hit sets the static result item, whose name carries no # marks,
        // and the search screen finishes.
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        assertEquals("Weekend", TopicMainActivity.getResultItem().getTopicName());
        assertTrue(search.isFinishing());

        // out of selection mode the hit opens the topic's feed, with the posts on it
        session.publish(session.friend, "{{#Weekend#|201}} J42 sunny saturday");
        // Built without SELECTION_MODE, so the hit starts a screen instead of returning a result.
        TopicSearchActivity browse = Robolectric.buildActivity(TopicSearchActivity.class).setup().get();
        ((EditText) browse.findViewById(R.id.topic_search_key)).setText("week");
        browse.findViewById(R.id.topic_search_button).performClick();
        ListView hits = browse.findViewById(R.id.topic_search_list);
        waitFor(() -> hits.getAdapter().getCount() == 1);
        hits.performItemClick(hits.getAdapter().getView(0, null, hits), 0, 0);
        // Built from the intent the search started. Its list uses the feed's layout id and delayed
        // first fetch, hence the 600 ms idle before polling.
        TopicListActivity topic = Robolectric.buildActivity(TopicListActivity.class,
                shadowOf(browse).getNextStartedActivity()).setup().get();
        ListView posts = topic.findViewById(R.id.dynamicstate_items);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor(() -> FeedTest.findRow(posts, "J42 sunny saturday") >= 0);
    }

    @Test
    public void leavingOrHidingTheBrowserBeforeTheCategoriesArrive() throws Exception {
        // no setup(): it idles the looper, which could take the categories in too early.
        // Left at once: the categories that come in afterwards fill the list and nothing else.
        ActivityController<TopicMainActivity> left = Robolectric.buildActivity(TopicMainActivity.class)
                .create().start().resume();
        // The titles fragment is kept so that its adapter can still be checked after the activity
        // is destroyed.
        TopicListFragment titles = (TopicListFragment) left.get().getSupportFragmentManager()
                .findFragmentById(R.id.titles);
        left.pause().stop().destroy();
        // The late response shows only in the fragment's adapter field, which the wait polls until
        // it is set.
        waitFor(() -> titles.adapter != null);

        // sent to the background at once: the first category's topics are there on return
        ActivityController<TopicMainActivity> hidden = Robolectric.buildActivity(TopicMainActivity.class)
                .create().start().resume().pause().stop();
        // While the activity is stopped, the details fragment is still added once the categories
        // arrive.
        waitFor(() -> hidden.get().getSupportFragmentManager().findFragmentById(R.id.details) != null);
        // The same controller is started and resumed again, and the details list must then show
        // the first category.
        hidden.start().resume();
        TopicDetailFragment details = (TopicDetailFragment) hidden.get().getSupportFragmentManager()
                .findFragmentById(R.id.details);
        waitFor(() -> details.getListAdapter() != null && details.getListAdapter().getCount() == 2);
        assertEquals("#Team news#", rowText(details.getListView(), 0));
    }
}
