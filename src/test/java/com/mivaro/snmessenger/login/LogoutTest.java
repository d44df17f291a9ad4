/*
 * Covers the two ways out of a session on SettingActivity, each starting from a full login through
 * LoginActivityTest's helpers against a fresh StandIn server. Logout must start the login screen,
 * finish settings, drop the saved password, close the server-side XMPP session and clear the
 * logged-in flag. Exit goes through a confirmation popup and must put SNDamenService into
 * menu-exit mode. tearDown drops any remaining XMPP connection.
 */
package com.mivaro.snmessenger.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.service.SNDamenService;
import com.mivaro.snmessenger.setting.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.LoginPart;
import standin.StandIn;

/** J6: logging out and exiting from the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
    private StandIn server;
    private SnApp app;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        // startApp also takes the daemon service out of menu-exit mode, so the exit test's
        // assertion reflects its own click, not an earlier test.
        app = LoginActivityTest.startApp();
    }

    @After
    public void tearDown() {
        SnApp.disconnectXmppConnection();
    }

    @Test
    public void logoutEndsTheSessionAndReturnsToTheLoginScreen() throws Exception {
        final LoginPart.Account a = LoginActivityTest.newAccount(server);
        LoginActivityTest.logIn(a);

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_logout).performClick();

        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(settings.isFinishing());
        // Only the password is checked as removed; the stored user name is not asserted.
        assertNull(app.getSharedPreferences(LoginActivity.SHARED_NAME_USERINFO, 0).getString(LoginActivity.SHARED_KEY_PASSWD, null));
        // The server ends the session asynchronously, so it is polled with await.
        LoginActivityTest.await(() -> server.xmpp.sessionsOf(a.jid()).isEmpty());
        assertFalse(app.isLoginOK());
    }

    @Test
    public void exitStopsTheDaemonServiceForGood() throws Exception {
        LoginPart.Account a = LoginActivityTest.newAccount(server);
        LoginActivityTest.logIn(a);

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_exit).performClick();
        // The exit button only opens a popup window. Clicking its okMenu view is what confirms the
        // exit.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.okMenu).performClick();

        assertTrue(SNDamenService.isMenuExitMode());
        assertTrue(settings.isFinishing());
    }
}
