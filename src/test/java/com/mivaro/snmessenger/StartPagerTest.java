/*
 * Checks which screen the launcher activity opens after its splash: the guide on a first start or
 * after a version change, the login screen otherwise, and the login screen at once while the home
 * screen is running. The helper start() drives one launch and returns the intent it started. The
 * tests set the "count" preferences to pick the case. The first test launches twice, so what the
 * first launch leaves behind decides the second.
 */
package com.mivaro.snmessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.login.LoginActivity;
import com.mivaro.snmessenger.tools.GlobalTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * J1: the splash opens the guide on a first start (or a new version) and the login screen after.
 * StartPager times its splash with System.currentTimeMillis, so it runs on Robolectric's clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.mivaro.snmessenger.StartPager")
public class StartPagerTest {

    /**
     * Starts the launcher activity, lets the splash time run out and returns what it opened. The
     * splash's time passes in real time too, as on a phone.
     */
    public static Intent start() throws InterruptedException {
        // The deadline is taken before setup, so the real time spent building the activity counts
        // toward the 3001 ms.
        long end = System.currentTimeMillis() + 3001;
        Robolectric.buildActivity(StartPager.class).setup();
        // Moves Robolectric's clock 3001 ms ahead, one ms past a 3-second splash, so the delayed
        // start fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3001));
        // Sleeps only for whatever is left of the 3001 ms; Math.max keeps the value at zero or
        // above, because Thread.sleep throws on a negative time.
        Thread.sleep(Math.max(0, end - System.currentTimeMillis()));
        // The splash starts its next screen from the application, so the intent is read from the
        // application's shadow, not from the activity's.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void firstStartShowsTheGuideLaterStartsTheLogin() throws Exception {
        final Intent guide = start();
        assertEquals(SnViewPager.class.getName(), guide.getComponent().getClassName());

        final SnViewPager pager = Robolectric.buildActivity(SnViewPager.class, guide).setup().get();
        // The guide's pager holds five pages.
        assertEquals(5, ((ViewPager) pager.findViewById(R.id.viewPager)).getAdapter().getCount());
        pager.findViewById(R.id.loading_exit).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(pager).getNextStartedActivity().getComponent().getClassName());

        // The second launch in the same test sees the state the first one left, so it goes to the
        // login screen.
        assertEquals(LoginActivity.class.getName(), start().getComponent().getClassName());
    }

    @Test
    public void newVersionShowsTheGuideAgain() throws Exception {
        // An earlier start with version "0.9" is recorded; since that differs from the running
        // version, the guide must show again.
        RuntimeEnvironment.getApplication().getSharedPreferences("count", 0).edit()
                .putBoolean("firststart", false).putString("versionCode", "0.9").commit();

        assertEquals(SnViewPager.class.getName(), start().getComponent().getClassName());
    }

    @Test
    public void reopeningTheRunningAppGoesStraightBackHome() throws Exception {
        // A start with the current version and saved credentials for "user1:mivaro" is recorded,
        // so neither the guide nor an empty login applies.
        RuntimeEnvironment.getApplication().getSharedPreferences("count", 0).edit()
                .putBoolean("firststart", false).putString("versionCode", GlobalTool.getVersionText()).commit();
        RuntimeEnvironment.getApplication().getSharedPreferences(LoginActivity.SHARED_NAME_USERINFO, 0).edit()
                .putString(LoginActivity.SHARED_KEY_USERNAME, "user1:mivaro")
                .putString(LoginActivity.SHARED_KEY_PASSWD, "secret1").commit();
        // The home screen is running while the launcher icon is tapped.
        final ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        try {
            // the launcher icon tapped while the home screen runs: no splash time, the login screen at once
            Robolectric.buildActivity(StartPager.class).setup();
            final Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
            final LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
            // A login screen that goes on to the home screen has started it already during setup.
            final Intent next = shadowOf(screen).getNextStartedActivity();
            assertNotNull("the login screen closed itself as if the app were shut down", next);
            assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        } finally {
            // Destroying the home screen in finally keeps a running home from carrying over when
            // an assertion fails.
            home.destroy();
        }
    }
}
