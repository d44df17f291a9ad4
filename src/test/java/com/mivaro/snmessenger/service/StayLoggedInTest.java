/*
 * Checks that the app logs in again by itself after the network drops and comes back. network()
 * fakes the connectivity state and sends the broadcast NetworkStateReceiver listens for. The test
 * waits for the receiver's own network_down report and for the server to hold no session, then
 * brings the network back. It catches the AutoLogin service the receiver starts, runs it by hand,
 * and waits for a fresh server session and for the friend sync to end.
 */
package com.mivaro.snmessenger.service;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.login.AutoLogin;
import com.mivaro.snmessenger.login.LoginActivityTest;
import com.mivaro.snmessenger.util.FriendUtils;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.LoginPart;
import standin.StandIn;

/** J4 stay logged in: after the network drops and comes back, the app logs in again by itself. */
@RunWith(RobolectricTestRunner.class)
public class StayLoggedInTest {
    private StandIn server;
    private SnApp app;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        app = LoginActivityTest.startApp();
    }

    @After
    public void tearDown() {
        SnApp.disconnectXmppConnection();
    }

    /** Sets the network state and sends the connectivity broadcast that NetworkStateReceiver gets. */
    private void network(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // One WiFi network with subtype 0 whose detailed state, availability and state all follow
        // up, so any of them gives the same answer.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, up, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * NetworkStateReceiver's own "network_down" (it carries NEED_SYNC_FRIENDS; the engine's does not):
     * its thread sends it once the disconnect has returned. A login started before that would
     * connect the Smack connection that the disconnect is still closing.
     */
    private boolean receiverSaidNetworkDown() {
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("com.mivaro.saas.IM.intent.CONNECT_STATUS".equals(i.getAction()) && "network_down".equals(i.getStringExtra("status"))
                    && i.hasExtra("com.mivaro.saas.snmessenger.intent.extra.NEED_SYNC_FRIENDS")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void afterTheNetworkComesBackTheAppLogsInAgain() throws Exception {
        LoginPart.Account a = LoginActivityTest.newAccount(server);
        LoginActivityTest.logIn(a);

        network(false);
        // The receiver's broadcast shows its disconnect has returned, and the server's empty
        // session list shows the old login is gone, so the next login starts from a closed
        // connection.
        LoginActivityTest.await(() -> receiverSaidNetworkDown() && server.xmpp.sessionsOf(a.jid()).isEmpty());
        assertFalse(app.isLoginOK());

        // back online: 1.5 s later NetworkStateReceiver starts AutoLogin (Robolectric only records started services)
        shadowOf(app).clearStartedServices();
        network(true);
        final Intent[] login = new Intent[1];
        LoginActivityTest.await(() -> {
            // Each poll advances the main looper by 500 ms, so the receiver's 1.5 s delay has
            // passed after about three polls.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
            Intent i;
            // Started services are consumed until AutoLogin is found; the null check on login[0]
            // stops draining once it has been found.
            while (login[0] == null && (i = shadowOf(app).getNextStartedService()) != null) {
                if (AutoLogin.class.getName().equals(i.getComponent().getClassName())) {
                    login[0] = i;
                }
            }
            return login[0] != null;
        });
        // Robolectric only records the start, so the service is built and its intent handled here
        // on the test thread.
        Robolectric.buildIntentService(AutoLogin.class, login[0]).create().handleIntent();
        LoginActivityTest.await(() -> app.isLoginOK() && !server.xmpp.sessionsOf(a.jid()).isEmpty());
        // Waits for the post-login friend sync to end, so that tearDown does not disconnect while
        // the sync is running.
        LoginActivityTest.await(() -> !FriendUtils.isSyncInRunning());
    }
}
