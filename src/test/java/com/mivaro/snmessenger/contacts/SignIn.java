/*
 * Test helpers that bring an app session up the way the app's login does, and then drive it. as()
 * clears engine singletons left from the last test, binds a Robolectric-built XMPPService to the
 * application, runs the passport login into the app's cookie store, logs the engine in and records
 * the user as current. It must follow a fresh SnApp and come before any step that needs a session.
 * passport() and post() carry the HTTP side shared by passportLogin and httpAs, plainClient opens
 * a second XMPP connection for the same account, and waitFor pumps the main looper until
 * asynchronous work lands. Loading the class registers WAKE_WRITER for every connection made
 * afterwards.
 */
package com.mivaro.snmessenger.contacts;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.mivaro.imengine.IMConstants;
import com.mivaro.imengine.MultiUserChatWrapper;
import com.mivaro.imengine.PersistentCookieStore;
import com.mivaro.imengine.XMPPService;
import com.mivaro.imengine.aidl.IXmppConnectionWrapper;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.database.operation.OperationUser;
import com.mivaro.snmessenger.model.UserItem;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionCreationListener;
import org.jivesoftware.smack.XMPPConnection;
import org.robolectric.Robolectric;

import standin.LoginPart;
import standin.StandIn;

/**
 * Signs a stand-in user in as the app does on login: the passport (its cookies in the
 * "PassportCookie" store), the engine bound through SnApp and logged in, and the user stored as
 * the current one.
 */
public final class SignIn {
    /**
     * Counter shared by every test in the JVM, across all names: newAccount("Bob") then
     * newAccount("Alice") give login names bob1 and alice2 and passwords secret1 and secret2.
     */
    private static final AtomicInteger USERS = new AtomicInteger();

    /**
     * Smack 3.2.1's PacketWriter polls its queue and then waits without looking again, so a packet
     * queued in between stays unsent until the next one is sent (seen under load). Tests wake the
     * writer of each connection every 100 ms while it is connected.
     */
    private static final ConnectionCreationListener WAKE_WRITER = c -> {
        try {
            // Reaches the writer's private queue by reflection, so the field names must match the
            // Smack classes on the classpath; otherwise the ReflectiveOperationException becomes
            // an IllegalStateException thrown from the connection-creation callback.
            Field writer = XMPPConnection.class.getDeclaredField("packetWriter");
            writer.setAccessible(true);
            Field queue = writer.getType().getDeclaredField("queue");
            queue.setAccessible(true);
            Object q = queue.get(writer.get(c));
            // One waker thread per connection. It calls notifyAll while holding q's monitor, which
            // notifyAll requires, and stops once isConnected turns false or the thread is
            // interrupted.
            Thread waker = new Thread(() -> {
                while (c.isConnected()) {
                    synchronized (q) {
                        q.notifyAll();
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }, "wake PacketWriter");
            // Daemon, so a connection still open when the tests end does not keep the JVM alive.
            waker.setDaemon(true);
            waker.start();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    };

    static {
        // Runs on first use of SignIn, so every connection created after that gets a waker.
        wakeWriters();
    }

    private SignIn() {
    }

    /** Wakes the writer of every connection made from now on (see WAKE_WRITER). */
    public static void wakeWriters() {
        XMPPConnection.addConnectionCreationListener(WAKE_WRITER);
    }

    /**
     * Registers a new account with the StandIn login part. The given name becomes the display name
     * and, lowercased with the counter appended, the login name.
     */
    public static LoginPart.Account newAccount(StandIn server, String name) {
        int n = USERS.incrementAndGet();
        return server.login.addAccount(name.toLowerCase() + n, "mivaro", "secret" + n, name);
    }

    /**
     * Signs the account in on this application and returns its engine connection. The steps follow
     * the app's own login order: bind the service, run the passport login, log in over XMPP, then
     * store the user.
     */
    public static IXmppConnectionWrapper as(SnApp app, LoginPart.Account a) throws Exception {
        // Each test has a new application: drop the engine singletons that hold the last one.
        for (String name : new String[] { "com.mivaro.imengine.XMPPAccountProvider", "com.mivaro.imengine.MemberAccountProvider" }) {
            Field instance = Class.forName(name).getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // The same reset for MultiUserChatWrapper's static listeners, so nothing set under the
        // last application carries over.
        for (String name : new String[] { "mMessageListener", "mSystemMessageListener" }) {
            Field listener = MultiUserChatWrapper.class.getDeclaredField(name);
            listener.setAccessible(true);
            listener.set(null, null);
        }
        // Robolectric creates the service and runs its onCreate. Its binder is then registered on
        // the application's shadow, so a bindService for that component name receives this binder.
        XMPPService service = Robolectric.setupService(XMPPService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, XMPPService.class),
                service.onBind(new Intent(app, XMPPService.class)));
        app.mybindXmppService(app);
        // Robolectric delivers onServiceConnected through the main looper, so idling it here lets
        // getXmppConnection below see the bound connection.
        shadowOf(getMainLooper()).idle();

        passportLogin(app, a);

        IXmppConnectionWrapper connection = app.getXmppConnection();
        // loginSync(false) reports success as a boolean; asserting it makes a failed login fail
        // the test here rather than in a later step.
        assertTrue(connection.loginSync(false));

        // Writes the record the app keeps for its logged-in user, with jid, login name, nickname
        // and card id taken from the account, then marks that login name as the current user.
        UserItem me = new UserItem();
        me.setJid(a.jid());
        me.setLoginName(a.user);
        me.setNickName(a.name);
        me.setCardID(a.id);
        OperationUser users = OperationUser.getOperationUserInstance(app);
        users.saveUserLoginInfo(me);
        users.updateToCurrentUser(app, a.user);
        return connection;
    }

    /** The passport login of the app (its cookies in the "PassportCookie" store of this context). */
    public static void passportLogin(Context context, LoginPart.Account a) throws Exception {
        DefaultHttpClient client = new DefaultHttpClient();
        client.setCookieStore(new PersistentCookieStore(context, "PassportCookie"));
        // The answer body must contain "success". The PersistentCookieStore holds the response's
        // cookies under that store name for this context.
        assertTrue(passport(client, a).contains("success"));
    }

    /** An HTTP client with another user's passport session, as that user's own app would have. */
    public static DefaultHttpClient httpAs(LoginPart.Account a) throws Exception {
        DefaultHttpClient client = new DefaultHttpClient();
        // Unlike passportLogin, the answer is not checked here. The cookies stay in the client's
        // own default in-memory store, not in the app's store.
        passport(client, a);
        return client;
    }

    private static String passport(DefaultHttpClient client, LoginPart.Account a) throws Exception {
        // Form login with the user name given as user:company and the auth URL as the service
        // parameter, sent to the passport URL rewritten from https to http. The raw answer body is
        // returned.
        return post(client, IMConstants.URL_DOUYA_PASSPORT.replace("https:", "http:"), "username", a.user + ":" + a.company,
                "password", a.password, "service", IMConstants.URL_DOUYA_AUTH);
    }

    /** The account on a plain XMPP client of the stand-in (another device), no presence sent. */
    public static XMPPConnection plainClient(LoginPart.Account a, String resource) throws Exception {
        ConnectionConfiguration config = new ConnectionConfiguration(StandIn.DOMAIN, StandIn.XMPP_PORT);
        // No TLS, and no initial presence is sent, so this login adds a resource for the account
        // without announcing it as available.
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        config.setSendPresence(false);
        XMPPConnection connection = new XMPPConnection(config);
        connection.connect();
        // Logs in with the account's id and IM password, not the login name used for the passport.
        connection.login(a.id, a.imPassword, resource);
        return connection;
    }

    /** Posts a form with an httpAs client and gives the answer's text. */
    public static String post(DefaultHttpClient client, String url, String... nameValues) throws Exception {
        HttpPost post = new HttpPost(url);
        List<NameValuePair> form = new ArrayList<NameValuePair>();
        // nameValues alternate name and value. An odd count throws ArrayIndexOutOfBoundsException
        // on the last name, and an empty array posts an empty form.
        for (int i = 0; i < nameValues.length; i += 2) {
            form.add(new BasicNameValuePair(nameValues[i], nameValues[i + 1]));
        }
        post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
        // Runs synchronously and reads the whole entity as text. The status code is not checked,
        // so an error page comes back as ordinary text.
        return EntityUtils.toString(client.execute(post).getEntity());
    }

    /** Runs the main looper, its clock going along, until the condition holds, for at most 15 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Wall-clock deadline. Each round idles 50 ms of looper time and sleeps 50 ms of real
        // time, so the condition is tried up to about 150 times.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // idleFor moves the looper's clock forward 50 ms and runs whatever falls due, so
            // delayed posts progress; background threads get real time during the sleep below.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            // Checked after the condition, so a condition that holds at the deadline still passes;
            // past 15 s the assertion fails with "timed out".
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }
}
