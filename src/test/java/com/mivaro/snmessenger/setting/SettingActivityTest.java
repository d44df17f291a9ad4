/*
 * Checks the settings screen and three of its sub-screens under Robolectric, with no server. The
 * open helper clicks a row and builds whatever activity that row started, so each row is judged by
 * the class it opens. The toggle test sets a current user, taps toggles and waits for their
 * background work before it reads the stored values. Logout is checked through the finishing
 * screens, the next started activity and the cleared password. Clearing chats is checked through
 * the popup's OK button and a bounded wait on the session list.
 */
package com.mivaro.snmessenger.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.HomeActivity;
import com.mivaro.snmessenger.LoggedInApp;
import com.mivaro.snmessenger.database.operation.OperationUser;
import com.mivaro.snmessenger.model.UserItem;
import com.mivaro.snmessenger.login.LoginActivity;
import com.mivaro.snmessenger.obj.MessageData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J46: the settings screen opens its screens, clears all chats and logs out.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private static SettingActivity settings() {
        // Each call builds a new SettingActivity through the full create, start and resume setup.
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /** Clicks a row and starts the screen it asked for. */
    private static Activity open(SettingActivity settings, int row) {
        settings.findViewById(row).performClick();
        // Builds the activity the click started, found by its class name. If the row started
        // nothing, next is null and the call fails at getComponent. A class that cannot be loaded
        // becomes an AssertionError, so the test fails.
        final Intent next = shadowOf(settings).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void settingsOpenTheirScreens() {
        final SettingActivity settings = settings();
        final Activity about = open(settings, R.id.setting_about);
        assertTrue(about instanceof AboutActivity);
        // The version text must not be empty, which shows that the about screen filled it in.
        assertFalse(((TextView) about.findViewById(R.id.version)).getText().toString().isEmpty());
        assertTrue(open(settings, R.id.setting_notify) instanceof NotifySettings);
        assertTrue(open(settings, R.id.setting_privacy) instanceof PrivacySetting);
    }

    /** Lifts a finger off a toggle: the screens flip it in a VerifyTask, not on the touch itself. */
    private static void tap(android.view.View toggle) {
        // Only a lone ACTION_UP with times and coordinates 0 is sent, with no ACTION_DOWN before
        // it.
        toggle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void togglesFlipAfterTheirTaskAndAreKept() throws Exception {
        final UserItem me = new UserItem();
        // A saved and current login record is needed so that the verify flag can be read and
        // written for that user.
        me.setJid("sn12345678@" + standin.StandIn.DOMAIN);
        me.setLoginName("alice");
        final OperationUser users = OperationUser.getOperationUserInstance(RuntimeEnvironment.getApplication());
        users.saveUserLoginInfo(me);
        users.updateToCurrentUser(RuntimeEnvironment.getApplication(), "alice");
        // Read before the tap, so the test holds whichever value the flag starts with.
        final boolean verify = users.getCurrentUserAddFriendNeedVerifyFlag();

        final PrivacySetting privacy = Robolectric.buildActivity(PrivacySetting.class).setup().get();
        final ToggleButton verifyButton = (ToggleButton) privacy.findViewById(R.id.verify_button);
        tap(verifyButton);
        // Waits for the checked state to change, then requires the stored flag to have changed to
        // match it.
        LoggedInApp.waitFor(() -> verifyButton.isChecked() != verify);
        assertEquals(!verify, users.getCurrentUserAddFriendNeedVerifyFlag());

        final NotifySettings notify = Robolectric.buildActivity(NotifySettings.class).setup().get();
        final ToggleButton nightDnd = (ToggleButton) notify.findViewById(R.id.btn_notify_night_dnd);
        final boolean night = nightDnd.isChecked();
        tap(nightDnd);
        LoggedInApp.waitFor(() -> nightDnd.isChecked() != night);
        // The default given to getBoolean is the old value, so a missing key fails this check
        // instead of passing it.
        assertEquals(!night, RuntimeEnvironment.getApplication().getSharedPreferences("NotifySettings", 0)
                .getBoolean("NotifySettings_nightDnd", night));
        // A second tap must flip the toggle back, so the toggle is checked in both directions.
        tap(nightDnd);
        LoggedInApp.waitFor(() -> nightDnd.isChecked() == night);
    }

    @Test
    public void logoutLeavesOnlyTheLoginScreen() {
        final Application app = RuntimeEnvironment.getApplication();
        // Saved credentials let the test check afterwards that logout removed the password.
        app.getSharedPreferences(LoginActivity.SHARED_NAME_USERINFO, 0).edit()
                .putString(LoginActivity.SHARED_KEY_USERNAME, "alice:acme")
                .putString(LoginActivity.SHARED_KEY_PASSWD, "secret").commit();
        // HomeActivity is built first so that the test can check that logout finishes it as well.
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final SettingActivity settings = settings();

        settings.findViewById(R.id.setting_logout).performClick();

        assertTrue(home.isFinishing());
        assertTrue(settings.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertNull(app.getSharedPreferences(LoginActivity.SHARED_NAME_USERINFO, 0)
                .getString(LoginActivity.SHARED_KEY_PASSWD, null));
    }

    @Test
    public void clearAllChatsOnThisPhone() throws InterruptedException {
        // One incoming message is created directly, which gives exactly one session.
        new MessageData(MessageData.Direction.INCOMING, "bob@" + standin.StandIn.DOMAIN, "hello", "Bob").create();
        assertEquals(1, MessageData.getSessionList().size());
        final SettingActivity settings = settings();

        settings.findViewById(R.id.setting_clear).performClick();
        final PopupWindow dialog = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        dialog.getContentView().findViewById(R.id.okMenu).performClick();
        // At most 100 rounds of idling plus 50 ms sleeps, so at least 5 s for the clearing to
        // finish. The assertion after the loop fails if it never does.
        for (int i = 0; i < 100 && !MessageData.getSessionList().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(MessageData.getSessionList().isEmpty());
    }
}
