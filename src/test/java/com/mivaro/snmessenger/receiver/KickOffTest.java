/*
 * Checks how the app reacts when its login is taken away, either by a second XMPP login for the
 * same account from another connection or by the server expiring the account's passport. Each case
 * waits for MultiLoginDialogActivity among the activities the app started. It also checks that
 * SnApp no longer reports a login and reads LoginActivity's kick-off flag. tearDown closes the
 * second connection, releases KickOffBroadcastReceiver, takes the kick-off flag and disconnects,
 * so no state carries into the next test.
 */
package com.mivaro.snmessenger.receiver;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.MultiLoginDialogActivity;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.login.LoginActivity;
import com.mivaro.snmessenger.login.LoginActivityTest;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.LoginPart;
import standin.StandIn;

/** J5: logged in elsewhere, or the passport expired: the app logs out and says why. */
@RunWith(RobolectricTestRunner.class)
public class KickOffTest {
    private StandIn server;
    private SnApp app;
    private XMPPConnection other;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        app = LoginActivityTest.startApp();
    }

    @After
    public void tearDown() {
        if (other != null) {
            other.disconnect();
        }
        KickOffBroadcastReceiver.release();
        // Called here so a flag left set by a test does not carry over to the next one.
        LoginActivity.takeKickOffFlag();
        SnApp.disconnectXmppConnection();
    }

    /** Logs a new user in on this phone, then on another phone, which takes the login over. */
    private void logInHereAndElsewhere() throws Exception {
        LoginPart.Account a = LoginActivityTest.newAccount(server);
        LoginActivityTest.logIn(a);
        // Clears the activities the login itself started, so nextDialog only sees what follows the
        // takeover.
        shadowOf(app).clearNextStartedActivities();

        other = new XMPPConnection(new ConnectionConfiguration(StandIn.DOMAIN, StandIn.XMPP_PORT));
        other.connect();
        // Logs in with the same account id and IM password under the resource mobile, which the
        // server treats as the account logging in elsewhere.
        other.login(a.id, a.imPassword, "mobile");
    }

    private Intent nextDialog() {
        Intent i;
        // Drains started activities one by one; those that are not the dialog are consumed and
        // skipped, so a later call will not see them again. Returns null once none are left.
        while ((i = shadowOf(app).getNextStartedActivity()) != null) {
            if (MultiLoginDialogActivity.class.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    @Test
    public void aLoginElsewhereLogsOutAndShowsTheDialog() throws Exception {
        logInHereAndElsewhere();

        final Intent[] dialog = new Intent[1];
        // The one-slot array lets the lambda hand out the intent it found, since a lambda cannot
        // assign a local variable.
        LoginActivityTest.await(() -> (dialog[0] = nextDialog()) != null);
        assertFalse(app.isLoginOK());
        assertNotNull(LoginActivity.takeKickOffFlag(false));

        MultiLoginDialogActivity activity = Robolectric.buildActivity(MultiLoginDialogActivity.class, dialog[0]).setup().get();
        assertEquals(app.getString(R.string.dup_login_kickoff_title),
                ((TextView) activity.findViewById(R.id.multi_dialog_title)).getText().toString());
        // The dialog's state text must equal the modelName extra it was started with.
        assertEquals(dialog[0].getStringExtra("modelName"),
                ((TextView) activity.findViewById(R.id.state)).getText().toString());
    }

    @Test
    public void aKickOffIsShownWhenTheAppDisconnectsFirst() throws Exception {
        logInHereAndElsewhere();
        // Smack ends the login at once and reports the conflict 150 ms later; a post-login sync that
        // sees the login gone in that time cancels and disconnects (LoginActivity's onComplete(false))
        long end = System.currentTimeMillis() + 10000;
        while (app.isLoginOK() && System.currentTimeMillis() < end) {
            Thread.sleep(1);
        }
        // Disconnecting here, before the conflict report arrives, is the case under test: the
        // kick-off dialog and flag must still appear.
        SnApp.disconnectXmppConnection();

        LoginActivityTest.await(() -> nextDialog() != null);
        assertNotNull(LoginActivity.takeKickOffFlag(false));
    }

    @Test
    public void anExpiredPassportLogsOutAndSaysSo() throws Exception {
        LoginPart.Account a = LoginActivityTest.newAccount(server);
        LoginActivityTest.logIn(a);
        shadowOf(app).clearNextStartedActivities();

        // Expires the passport on the server and drops the connection, then asks the app to rebind
        // its XMPP service; that reconnection should meet the expired passport.
        server.login.expirePassport(a);
        SnApp.disconnectXmppConnection();
        app.myrebindXmppService(false);

        final Intent[] dialog = new Intent[1];
        LoginActivityTest.await(() -> (dialog[0] = nextDialog()) != null);
        // In this case the dialog's modelName extra carries the expired-passport text rather than
        // a device name.
        assertEquals(app.getString(R.string.login_passport_expired), dialog[0].getStringExtra("modelName"));
        assertFalse(app.isLoginOK());
    }
}
