/*
 * Checks the banner path from the server to the screen. The server behind the logged-in session
 * publishes a banner, and the push starts BannerService. The service stores the banner with a
 * local picture, and the session list then shows it in its pager and opens its link on a tap.
 * Robolectric only records the service start, so the test runs the service by hand. The session
 * list is then paused and resumed so that it reads the stored banner again.
 */
package com.mivaro.snmessenger.session;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.LoggedInApp;
import com.mivaro.snmessenger.database.operation.OperationBanners;
import com.mivaro.snmessenger.session.banner.BannerEntity;
import com.mivaro.snmessenger.session.banner.BannerService;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

/**
 * J20: a banner the server publishes is pushed to the app, synced by BannerService and shown above
 * the session list; a tap opens its link.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerTest {
    private LoggedInApp alice;

    @Before
    public void setUp() throws Exception {
        alice = new LoggedInApp("Alice");
    }

    @After
    public void tearDown() throws Exception {
        alice.logOut();
    }

    private static byte[] picture() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 40 by 10 PNG, a small valid image to serve as the banner's picture.
        Bitmap.createBitmap(40, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** A finger put down and lifted at the middle of the view, as the window delivers it. */
    private static void tap(Activity activity, View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // The centre in window coordinates: a view at (0, 100) that is 480 by 200 is tapped at
        // (240, 200).
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
            // Dispatched through the activity rather than via performClick, so the pager's own
            // touch handling decides that it was a tap.
            activity.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    @Test
    public void aPublishedBannerShowsAboveTheSessionListAndOpensItsLink() throws Exception {
        ActivityController<SessionListActivity> list = Robolectric.buildActivity(SessionListActivity.class).setup();
        final ViewGroup pager = (ViewGroup) list.get().findViewById(R.id.banner_pager);
        // With no banner stored, the pager starts out hidden.
        assertEquals(View.GONE, pager.getVisibility());
        final ShadowApplication app = shadowOf(alice.app);
        // Clears earlier service starts so that the next one seen comes from the push.
        app.clearStartedServices();

        long now = System.currentTimeMillis();
        // The banner is valid from one minute ago to one hour ahead, so it is current while the
        // test runs.
        alice.server.banners.publish("Year party", picture(), "party.example/year", now - 60000, now + 3600000);
        // the push (a headline) starts the banner sync
        LoggedInApp.waitFor(() -> app.peekNextStartedService() != null);
        Intent sync = app.getNextStartedService();
        assertEquals(BannerService.class.getName(), sync.getComponent().getClassName());
        // startCommand(0, 1) delivers the intent with no flags and start id 1.
        Robolectric.buildService(BannerService.class, sync).create().startCommand(0, 1);
        LoggedInApp.waitFor(() -> {
            List<BannerEntity> stored = OperationBanners.getAllBannerList(alice.app);
            // Done once there is exactly one banner and its picture has a local path.
            return stored.size() == 1 && stored.get(0).getLocalPath() != null;
        });

        // back on the list: the banner shows, and a tap opens its link
        list.pause().resume();
        assertEquals(View.VISIBLE, pager.getVisibility());
        // The pager fills its page asynchronously after becoming visible, so its single child is
        // polled for.
        LoggedInApp.waitFor(() -> pager.getChildCount() == 1);
        tap(list.get(), pager);
        Intent open = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The published link has no scheme; the opened URI must have http in front of it.
        assertEquals("http://party.example/year", open.getDataString());
    }
}
