/*
 * Drives SnApp's own binding to XMPPService under Robolectric. The shadow application answers
 * bindService with the binder from the service it created. Idling the main looper delivers the
 * connection, so SnApp's getters can be compared with the service's objects. The second test adds
 * an account on the StandIn server and runs the passport login, then waits for the rebind to
 * complete an XMPP login.
 */
package com.mivaro.imengine;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.contacts.SignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.LoginPart;
import standin.StandIn;

/**
 * SnApp's side of the engine: binding XMPPService, reaching its AIDL objects, halting it.
 */
@RunWith(RobolectricTestRunner.class)
public class SnAppEngineTest {

    @Test
    public void snAppBindsTheEngineAndHaltsIt() throws Exception {
        SnApp app = (SnApp) RuntimeEnvironment.getApplication();
        XMPPService service = Robolectric.setupService(XMPPService.class);
        // Maps the service component to this binder, so any bindService for it receives the
        // instance created above.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, XMPPService.class),
                service.onBind(new Intent(app, XMPPService.class)));

        app.mybindXmppService(app);
        // The connection callback is posted to the main looper; SnApp sees no engine until it
        // runs.
        shadowOf(getMainLooper()).idle();

        assertSame(service.getBind(), app.getXmppEngine());
        assertSame(service.getConnection(), app.getXmppConnection());
        assertSame(app.getXmppConnection(), SnApp.getConnection());
        assertFalse(app.isLoginOK());

        SnApp.haltIMEngine();
        shadowOf(getMainLooper()).idle();
        // haltIMEngine must lead to a stopService for XMPPService, which the shadow records as its
        // next stopped service.
        assertEquals(XMPPService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void rebindingTheServiceLogsInAgain() throws Exception {
        SnApp app = (SnApp) RuntimeEnvironment.getApplication();
        XMPPService service = Robolectric.setupService(XMPPService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, XMPPService.class),
                service.onBind(new Intent(app, XMPPService.class)));
        LoginPart.Account a = StandIn.start().login.addAccount("rebind", "mivaro", "secret", "Rebind");
        SignIn.passportLogin(app, a);

        app.myrebindXmppService(false);

        long end = System.currentTimeMillis() + 20000;
        // Idles the main looper every 50 ms for up to 20000 ms, so work posted there during the
        // login can run.
        while (!app.isLoginOK() && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(app.isLoginOK());
        assertEquals(a.id, app.getXmppConnection().getUID());
        // A static call, so the logged-in connection is not left open for later tests.
        SnApp.disconnectXmppConnection();
    }
}
