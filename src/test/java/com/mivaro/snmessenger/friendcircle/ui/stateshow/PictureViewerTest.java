/*
 * Posts a friend's status with two pictures straight to statuses/update.json, waits for it in the
 * ALL_LIST feed, and taps the second picture cell. The intent that is started must target
 * DynamicStatePicShowAcitivity. Building that activity from the intent must show the title 2/2,
 * counted from 1, with the ViewPager on page 1, counted from 0.
 */
package com.mivaro.snmessenger.friendcircle.ui.stateshow;

import static android.os.Looper.getMainLooper;
import static com.mivaro.snmessenger.LoggedInApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.friendcircle.CircleSession;
import com.mivaro.snmessenger.friendcircle.ui.stateshow.photoplay.DynamicStatePicShowAcitivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J43: tapping the second picture of a friend's post in the feed opens the picture viewer on it.
 */
@RunWith(RobolectricTestRunner.class)
public class PictureViewerTest {
    private CircleSession session;

    @Before
    public void logIn() throws Exception {
        session = new CircleSession();
    }

    @After
    public void logOut() throws Exception {
        session.app.logOut();
    }

    @Test
    public void tappedPictureOpensInTheViewer() throws Exception {
        // picUrls and picSizes are parallel comma lists with one entry per picture, so the row's
        // gallery gets two cells.
        session.post("statuses/update.json", "uid", session.friend.id, "nick", "Alice", "content", "J43 two pictures",
                "picUrls", "pic-a,pic-b", "picSizes", "1000,2000");
        DynamicStateListActivity feed = Robolectric.buildActivity(DynamicStateListActivity.class, new Intent()
                .putExtra("com.mivaro.saas.snmessenger.intent.extra.MSG_MODE", DynamicStateListActivity.ALL_LIST))
                .setup().get();
        ListView list = feed.findViewById(R.id.dynamicstate_items);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor(() -> FeedTest.row(list, "J43 two pictures") != null);

        GridView pictures = FeedTest.row(list, "J43 two pictures").findViewById(R.id.dynamic_item_gallery);
        assertEquals(2, pictures.getAdapter().getCount());
        View second = pictures.getAdapter().getView(1, null, pictures);
        // Position 1 is the second cell. Robolectric records the started activity instead of
        // launching it, so it is fetched as the next started intent.
        pictures.performItemClick(second, 1, 1);
        Intent open = shadowOf(feed).getNextStartedActivity();
        assertNotNull(open);
        assertEquals(DynamicStatePicShowAcitivity.class.getName(), open.getComponent().getClassName());

        DynamicStatePicShowAcitivity viewer = Robolectric.buildActivity(DynamicStatePicShowAcitivity.class, open)
                .setup().get();
        // The title is the position plus one over the count, so index 1 of two pictures reads 2/2.
        assertEquals("2/2", ((TextView) viewer.findViewById(R.id.title)).getText().toString());
        assertEquals(1, ((android.support.v4.view.ViewPager) viewer.findViewById(R.id.hackyview)).getCurrentItem());
    }
}
