/*
 * Tests the IM engine the way the app reaches it. setUp clears the engine's static singletons and
 * listeners, starts the StandIn server and binds XMPPService, so each test gets engine, an
 * IXmppEngine obtained through bindService. Tests create fresh accounts with newAccount and log in
 * through login (passport cookies, then loginSync). A second user on a plain Smack connection,
 * peer, sends or receives packets, and server-side state is checked through server's parts.
 * waitFor and the explicit loops poll because the results arrive later; tearDown disconnects peer
 * and engine.
 */
package com.mivaro.imengine;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.mivaro.imengine.aidl.IMultiUserChat;
import com.mivaro.imengine.aidl.IRoster;
import com.mivaro.imengine.aidl.IXmppConnectionWrapper;
import com.mivaro.imengine.aidl.IXmppEngine;
import com.mivaro.imengine.entity.RoomInfo;
import com.mivaro.snmessenger.contacts.SignIn;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import standin.LoginPart;
import standin.StandIn;

/**
 * The IM engine as the app reaches it: XMPPService bound and called through the AIDL interfaces,
 * against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XmppEngineTest {
    /**
     * Shared by all tests in the JVM, so each newAccount call gets a number no earlier call used.
     */
    private static final AtomicInteger USERS = new AtomicInteger();

    private StandIn server;
    private Application app;
    private XMPPService service;
    private IXmppEngine engine;
    /**
     * Set by connectPeer; null when a test never connects a second user.
     */
    private XMPPConnection peer;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        app = RuntimeEnvironment.getApplication();
        // Each test has a new application: drop the engine singletons that hold the last one.
        for (Class<?> c : new Class<?>[] { XMPPAccountProvider.class, MemberAccountProvider.class }) {
            Field instance = c.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // The same for MultiUserChatWrapper's static listeners, so none set during an earlier test
        // stays in place.
        for (String name : new String[] { "mMessageListener", "mSystemMessageListener" }) {
            Field listener = MultiUserChatWrapper.class.getDeclaredField(name);
            listener.setAccessible(true);
            listener.set(null, null);
        }
        bindEngine();
    }

    @After
    public void tearDown() throws Exception {
        if (peer != null) {
            peer.disconnect();
        }
        // engine is non-null only if the bind in setUp delivered onServiceConnected; the
        // disconnect goes through the AIDL interface.
        engine.disconnect();
    }

    /** Creates XMPPService and binds it, as LoginActivity does. */
    private void bindEngine() {
        service = Robolectric.setupService(XMPPService.class);
        // Maps the component to the service's binder, so the bindService below connects to this
        // instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, XMPPService.class),
                service.onBind(new Intent(app, XMPPService.class)));
        app.bindService(new Intent(app, XMPPService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // For a binder in the same process, asInterface returns the local object itself,
                // which is why the first test can assertSame it with service.getBind().
                engine = IXmppEngine.Stub.asInterface(binder);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                engine = null;
            }
        }, Context.BIND_AUTO_CREATE);
        // Delivers onServiceConnected; engine stays null until this idle.
        shadowOf(getMainLooper()).idle();
    }

    private LoginPart.Account newAccount(String name) {
        // Example: if this is the third call overall, newAccount("Carol") adds user "carol3" with
        // password "secret3" and display name Carol.
        int n = USERS.incrementAndGet();
        return server.login.addAccount(name.toLowerCase() + n, "mivaro", "secret" + n, name);
    }

    /**
     * The passport login keeps its cookies in the "PassportCookie" store (as HttpPassportLogin
     * does; over http, as httpclient's https socket factory clashes with android-all's under
     * Robolectric); then the engine's member auth and XMPP login.
     */
    private IXmppConnectionWrapper login(LoginPart.Account a, boolean fast) throws Exception {
        SignIn.passportLogin(app, a);
        IXmppConnectionWrapper connection = engine.getConnection();
        // loginSync returns false on failure; the assertion message then shows the connection's
        // error code.
        assertTrue("error " + connection.getErrorCode(), connection.loginSync(fast));
        return connection;
    }

    /** A second user on a plain Smack connection. */
    private XMPPConnection connectPeer(LoginPart.Account a) throws Exception {
        // Kept in the peer field so tearDown disconnects it.
        peer = SignIn.plainClient(a, "mobile");
        Presence presence = new Presence(Presence.Type.available);
        presence.setProperty("platform", "Android");
        peer.sendPacket(presence);
        return peer;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls up to 10000 ms and idles the main looper every 50 ms, so work posted there runs.
        // The condition is checked first, so one that is already true returns at once; a timeout
        // fails the test with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void bindingTheServiceGivesTheEngineAndItsConnection() throws Exception {
        assertSame(service.getBind(), engine);
        IXmppConnectionWrapper connection = engine.getConnection();
        assertNotNull(connection);
        assertSame(service.getConnection(), connection);
        // Bound but not logged in yet.
        assertFalse(connection.isAuthentificated());
    }

    @Test
    public void logsInAndThenFastLogsInWithTheToken() throws Exception {
        LoginPart.Account alice = newAccount("Alice");
        IXmppConnectionWrapper connection = login(alice, false);
        assertTrue(connection.isAuthentificated());
        assertEquals(alice.id, connection.getUID());
        // The first, full login uses the DIGEST-MD5 SASL mechanism, as getMechanismUse reports for
        // the app.
        assertEquals("DIGEST-MD5", XmppConnectionWrapper.getMechanismUse(app));

        connection.disconnect();
        assertFalse(connection.isAuthentificated());
        // The fast login after a disconnect uses the token mechanism, checked through the same
        // stored mechanism name.
        assertTrue(connection.loginSync(true));
        assertTrue(connection.isAuthentificated());
        assertEquals("X-SUNING-TOKEN", XmppConnectionWrapper.getMechanismUse(app));
    }

    @Test
    public void sendsAChatMessageAndGetsItsReceipt() throws Exception {
        LoginPart.Account bob = newAccount("Bob");
        final BlockingQueue<Packet> got = new LinkedBlockingQueue<Packet>();
        // The listener is attached before Alice logs in, so no message to Bob can arrive unseen;
        // got collects every Message Bob receives.
        connectPeer(bob).addPacketListener(got::add, new PacketTypeFilter(Message.class));
        IXmppConnectionWrapper connection = login(newAccount("Alice"), false);

        Map<String, Object> result = connection.sendMessageWithReceipt(bob.jid(), "hello", connection.getUID(),
                null, false);

        // The result map's status entry must be TRUE before the peer side is checked.
        assertEquals(Boolean.TRUE, result.get("status"));
        // Waits up to 10 seconds; a null poll would fail at the getBody call.
        Message message = (Message) got.poll(10, TimeUnit.SECONDS);
        assertEquals("hello", message.getBody());
        // The nickName property carries the sender UID given as the third argument.
        assertEquals(connection.getUID(), message.getProperty("nickName"));
    }

    @Test
    public void receivesAChatMessageAsABroadcast() throws Exception {
        final LoginPart.Account alice = newAccount("Alice");
        LoginPart.Account bob = newAccount("Bob");
        // Alice goes online before Bob sends, so her connection is present for the chat message.
        login(alice, false).changeStatusOnline();
        Message message = new Message(alice.jid(), Message.Type.chat);
        message.setBody("hi alice");
        connectPeer(bob).sendPacket(message);

        // The main looper is not run: the app's receiver of this broadcast needs SnApp.
        long end = System.currentTimeMillis() + 10000;
        // Checked against the shadow's list of sent broadcasts every 50 ms, for up to 10000 ms.
        while (shadowOf(app).getBroadcastIntents().stream()
                .noneMatch(i -> "com.mivaro.saas.IM.intent.RECEIVE_MESSAGE".equals(i.getAction()))) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
        Intent received = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.mivaro.saas.IM.intent.RECEIVE_MESSAGE".equals(i.getAction())).findFirst().get();
        assertEquals("hi alice", received.getStringExtra("message"));
        // Uses startsWith, because the JID extra may carry more than Bob's bare JID.
        assertTrue(received.getStringExtra("com.mivaro.saas.extra.JID").startsWith(bob.jid()));
    }

    @Test
    public void pingsTheServerAndKeepsAlive() throws Exception {
        IXmppConnectionWrapper connection = login(newAccount("Alice"), false);
        assertTrue(connection.pingServer());

        // The login schedules the keep-alive alarm every 3 minutes; firing it sends one.
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // The keep-alive alarm is found by the action of the intent saved in its PendingIntent.
        ShadowAlarmManager.ScheduledAlarm keepAlive = alarms.getScheduledAlarms().stream()
                .filter(a -> "com.mivaro.saas.IM.intent.action.ALARM_KEEP_ALIVE"
                        .equals(shadowOf(a.operation).getSavedIntent().getAction()))
                .findFirst().get();
        // 3 minutes is 3 × 60 × 1000 = 180000 ms.
        assertEquals(180000L, keepAlive.getIntervalMs());
        alarms.fireAlarm(keepAlive);
        shadowOf(getMainLooper()).idle();
        // After the keep-alive fires, the connection is still authenticated and answers a second
        // ping.
        assertTrue(connection.isAuthentificated());
        assertTrue(connection.pingServer());
    }

    @Test
    public void sendsItsPresenceAndAnswersTheOnlinePlatformsOfAUser() throws Exception {
        LoginPart.Account alice = newAccount("Alice");
        LoginPart.Account carol = newAccount("Carol");
        IXmppConnectionWrapper connection = login(alice, false);
        connection.changeStatusOnline();

        IRoster roster = connection.getRoster();
        // Alice's own presence reaches her roster later, hence waitFor; Carol never logs in, so
        // her status is 0 straight away.
        waitFor(() -> roster.getPresenseStatus(alice.jid()) == 2);
        assertEquals(0, roster.getPresenseStatus(carol.jid()));
    }

    @Test
    public void runsAGroupRoomFromCreationToDestruction() throws Exception {
        LoginPart.Account alice = newAccount("Alice");
        LoginPart.Account bob = newAccount("Bob");
        final BlockingQueue<Packet> got = new LinkedBlockingQueue<Packet>();
        connectPeer(bob).addPacketListener(got::add, new PacketTypeFilter(Message.class));
        IMultiUserChat muc = login(alice, false).getMultiUserChat();

        String room = muc.createRoom();
        // createRoom returns the new room's id, used as the key for every later call and for
        // server.groups.
        assertNotNull(room);
        assertTrue(muc.modifyRoomSubject("Project team", room));
        assertTrue(muc.inviteFriends(new String[] { bob.jid() }, room));
        // The invitation reaches Bob as a Message within 10 seconds.
        assertNotNull(got.poll(10, TimeUnit.SECONDS));
        RoomInfo info = muc.getRoomInfo(room);
        assertEquals("Project team", info.getSubject());
        // Uses startsWith, as the owner field may carry more than Alice's bare JID.
        assertTrue(info.getmRoomowner().startsWith(alice.jid()));
        // Membership is checked on the server side, not only through the engine.
        assertTrue(server.groups.room(room).members.contains(bob.jid()));

        assertTrue(muc.kick(room, bob.jid()));
        assertFalse(server.groups.room(room).members.contains(bob.jid()));
        assertTrue(muc.destroyRoom(room));
        // A destroyed room still answers getRoomInfo, with existType "3".
        assertEquals("3", muc.getRoomInfo(room).getExistType());
    }

    @Test
    public void subscribesAndUnsubscribesAPublicAccount() throws Exception {
        LoginPart.Account alice = newAccount("Alice");
        IXmppConnectionWrapper connection = login(alice, false);
        // A public account the server is expected to provide; this test does not create it.
        String pa = "pa10002@" + StandIn.DOMAIN;

        assertTrue(connection.subscribePublicAccount(pa));
        // Each step is confirmed in the server's subscriber set, both joining and leaving.
        assertTrue(server.publicAccounts.account(pa).subscribers.contains(alice.jid()));
        assertTrue(connection.unsubscribePublicAccount(pa));
        assertFalse(server.publicAccounts.account(pa).subscribers.contains(alice.jid()));
    }

    @Test
    public void reportsAKickOffWhenTheAccountLogsInElsewhere() throws Exception {
        LoginPart.Account alice = newAccount("Alice");
        IXmppConnectionWrapper connection = login(alice, false);

        // A second login with the same account, on a plain connection, must make the engine
        // broadcast CONNECT_STATUS with status kickoff.
        connectPeer(alice);

        waitFor(() -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.mivaro.saas.IM.intent.CONNECT_STATUS".equals(i.getAction())
                        && "kickoff".equals(i.getStringExtra("status"))));
        // After a kick-off, the engine's connection no longer counts as authenticated.
        assertFalse(connection.isAuthentificated());
    }
}
