package com.mivaro.snmessenger;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.mivaro.snmessenger.contacts.SignIn;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import standin.LoginPart;
import standin.StandIn;

/**
 * Test helper: SnApp with XMPPService bound and a new stand-in user logged in (the passport's
 * cookies in the "PassportCookie" store, then the engine's member auth and XMPP login).
 */
public final class LoggedInApp {
    public final StandIn server;
    public final SnApp app;
    public final LoginPart.Account user;

    public LoggedInApp(String name) throws Exception {
        server = StandIn.start();
        app = (SnApp) RuntimeEnvironment.getApplication();
        user = server.login.addAccount(name.toLowerCase() + System.nanoTime(), "mivaro", "secret1", name);
        SignIn.as(app, user);
        // the cloud disk account, as the post-login sync takes it from the member auth
        com.mivaro.imengine.util.PanAccountConfig.setAppContext(app);
        // Each of the four values is copied separately from the engine's config into the app's
        // HTTP config.
        com.mivaro.snmessenger.http.PanAccountConfig.setToken(com.mivaro.imengine.util.PanAccountConfig.getToken());
        com.mivaro.snmessenger.http.PanAccountConfig.setRootId(com.mivaro.imengine.util.PanAccountConfig.getRootId());
        com.mivaro.snmessenger.http.PanAccountConfig.setImFolderId(com.mivaro.imengine.util.PanAccountConfig.getImFolderId());
        com.mivaro.snmessenger.http.PanAccountConfig.setUserId(com.mivaro.imengine.util.PanAccountConfig.getUserId());
    }

    public void logOut() throws Exception {
        app.getXmppConnection().disconnect();
    }

    /** Idles the main looper until the condition holds (at most 15 s). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is fixed once, before the first check, so a condition that already holds
        // returns at once without idling.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            // Fails the test only when the condition is still false after the 15000 ms deadline
            // has passed.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling runs what other threads posted to the main thread, and the short sleep gives
            // those threads time to post more.
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
