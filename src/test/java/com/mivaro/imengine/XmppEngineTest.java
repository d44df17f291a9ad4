package com.mivaro.imengine;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.mivaro.imengine.aidl.IXmppConnectionWrapper;
import com.mivaro.imengine.aidl.IXmppEngine;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.http.HttpPassportLogin;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.LoginPart;
import standin.StandIn;

/**
 * The IM engine as the app reaches it: SnApp binds XMPPService and calls it through the AIDL
 * interfaces, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class XmppEngineTest {
    private static final AtomicInteger USERS = new AtomicInteger();

    private StandIn server;
    private SnApp app;
    private XMPPConnection peer;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        app = (SnApp) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        if (peer != null) {
            peer.disconnect();
        }
        SnApp.disconnectXmppConnection();
    }

    /** Creates XMPPService and lets SnApp bind it, as the app does on login. */
    static XMPPService bindEngine(SnApp app) {
        XMPPService service = Robolectric.setupService(XMPPService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, XMPPService.class),
                service.onBind(new Intent(app, XMPPService.class)));
        app.mybindXmppService(app);
        shadowOf(getMainLooper()).idle();
        return service;
    }

    private LoginPart.Account newAccount(String name) {
        int n = USERS.incrementAndGet();
        return server.login.addAccount(name.toLowerCase() + n, "mivaro", "secret" + n, name);
    }

    /** Passport login (its cookies), then the engine's member auth and XMPP login. */
    private IXmppConnectionWrapper login(LoginPart.Account a, boolean fast) throws Exception {
        bindEngine(app);
        assertTrue(new HttpPassportLogin(a.user + ":" + a.company, a.password, null, null)
                .login(HttpPassportLogin.LoginType.DOUYA));
        IXmppConnectionWrapper connection = app.getXmppConnection();
        assertTrue("error " + connection.getErrorCode(), connection.loginSync(fast));
        return connection;
    }

    /** A second user on a plain Smack connection. */
    private XMPPConnection connectPeer(LoginPart.Account a) throws Exception {
        ConnectionConfiguration config = new ConnectionConfiguration(StandIn.DOMAIN, StandIn.XMPP_PORT);
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        config.setSendPresence(false);
        peer = new XMPPConnection(config);
        peer.connect();
        peer.login(a.id, a.imPassword, "mobile");
        Presence presence = new Presence(Presence.Type.available);
        presence.setProperty("platform", "Android");
        peer.sendPacket(presence);
        return peer;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void snAppBindsTheServiceAndReachesTheEngine() throws Exception {
        XMPPService service = bindEngine(app);

        IXmppEngine engine = app.getXmppEngine();
        assertSame(service.getBind(), engine);
        IXmppConnectionWrapper connection = app.getXmppConnection();
        assertNotNull(connection);
        assertSame(service.getConnection(), connection);
        assertSame(connection, engine.getConnection());
        assertFalse(app.isLoginOK());
    }

    @Test
    public void logsInAndThenFastLogsInWithTheToken() throws Exception {
        IXmppConnectionWrapper connection = login(newAccount("Alice"), false);
        assertTrue(app.isLoginOK());
        assertNotNull(connection.getUID());
        assertEquals("DIGEST-MD5", XmppConnectionWrapper.getMechanismUse(app));

        connection.disconnect();
        assertFalse(app.isLoginOK());
        assertTrue(connection.loginSync(true));
        assertTrue(app.isLoginOK());
        assertEquals("X-SUNING-TOKEN", XmppConnectionWrapper.getMechanismUse(app));
    }

    @Test
    public void sendsAChatMessageAndGetsItsReceipt() throws Exception {
        LoginPart.Account bob = newAccount("Bob");
        final BlockingQueue<Packet> got = new LinkedBlockingQueue<Packet>();
        connectPeer(bob).addPacketListener(got::add, new PacketTypeFilter(Message.class));
        IXmppConnectionWrapper connection = login(newAccount("Alice"), false);

        Map<String, Object> result = connection.sendMessageWithReceipt(bob.jid(), "hello", connection.getUID(),
                null, false);

        assertEquals(Boolean.TRUE, result.get("status"));
        Message message = (Message) got.poll(10, TimeUnit.SECONDS);
        assertEquals("hello", message.getBody());
        assertEquals(connection.getUID(), message.getProperty("nickName"));
    }

    @Test
    public void receivesAChatMessageAsABroadcast() throws Exception {
        final LoginPart.Account alice = newAccount("Alice");
        LoginPart.Account bob = newAccount("Bob");
        login(alice, false);
        Message message = new Message(alice.jid(), Message.Type.chat);
        message.setBody("hi alice");
        connectPeer(bob).sendPacket(message);

        waitFor(() -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.mivaro.saas.IM.intent.RECEIVE_MESSAGE".equals(i.getAction())));
        Intent received = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.mivaro.saas.IM.intent.RECEIVE_MESSAGE".equals(i.getAction())).findFirst().get();
        assertEquals("hi alice", received.getStringExtra("message"));
        assertTrue(received.getStringExtra("com.mivaro.saas.extra.JID").startsWith(bob.jid()));
    }

    @Test
    public void pingsTheServerAndKeepsAlive() throws Exception {
        IXmppConnectionWrapper connection = login(newAccount("Alice"), false);

        assertTrue(connection.pingServer());
        ((XmppConnectionWrapper) connection).onKeepAliveTriger();
        assertTrue(connection.pingServer());
    }

    @Test
    public void answersTheOnlinePlatformsOfAUser() throws Exception {
        LoginPart.Account bob = newAccount("Bob");
        LoginPart.Account carol = newAccount("Carol");
        connectPeer(bob);
        login(newAccount("Alice"), false);

        assertEquals(2, app.mygetXmppRosterObject().getPresenseStatus(bob.jid()));
        assertEquals(0, app.mygetXmppRosterObject().getPresenseStatus(carol.jid()));
    }
}
