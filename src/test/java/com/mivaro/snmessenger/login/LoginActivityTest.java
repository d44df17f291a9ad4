/*
 * Tests logging in from LoginActivity against a StandIn server. It also provides static helpers
 * that other login-dependent tests reuse: startApp resets process-wide state, newAccount registers
 * a unique user, enter fills and submits the form, logIn drives a whole login, await polls while
 * pumping the main looper, and homeIntent finds the started home screen. The expected order is
 * StandIn.start, then startApp, then accounts and screens. tearDown drops the XMPP connection so
 * the next test starts unbound. Assertions cover the stored user name, the connection's UID,
 * server sessions, error toasts and the image code asked for after repeated failures.
 */
package com.mivaro.snmessenger.login;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.mivaro.imengine.XMPPAccountProvider;
import com.mivaro.imengine.XMPPService;
import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.HomeActivity;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.autoupdate.AutoUpdate;
import com.mivaro.snmessenger.contacts.SignIn;
import com.mivaro.snmessenger.database.operation.OperationUser;
import com.mivaro.snmessenger.functionmanager.FunctionManager;
import com.mivaro.snmessenger.service.SNDamenService;
import com.mivaro.snmessenger.util.FriendUtils;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.LoginPart;
import standin.StandIn;

/** J2: logging in from the login screen, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * A static counter shared by every test that calls newAccount, so each call gets a number no
     * earlier call in the process used.
     */
    private static final AtomicInteger USERS = new AtomicInteger();

    private StandIn server;
    private SnApp app;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        app = startApp();
    }

    /**
     * The application of this test with XMPPService ready to be bound, as at a fresh start: the
     * engine binding that an earlier test left in SnApp's statics is dropped, and the app is out
     * of menu-exit mode, as StartPager leaves it.
     */
    public static SnApp startApp() throws Exception {
        // singletons that keep the Context of the first test that made them (one per process in the app)
        forget(XMPPAccountProvider.class, "mInstance");
        forget(OperationUser.class, "mOperationUser");
        forget(AutoUpdate.class, "sSingleton");
        forget(FunctionManager.class, "sInstance");
        SignIn.wakeWriters();
        SnApp app = (SnApp) RuntimeEnvironment.getApplication();
        app.myonServiceDisconnected();
        app.setPassportExpired(false);
        FriendUtils.stopSyncThread();
        SNDamenService.onAppStart();
        // setupService creates a real XMPPService and runs its onCreate. Registering its onBind
        // binder with the shadow application makes a later bindService for that component connect
        // to this instance.
        XMPPService service = Robolectric.setupService(XMPPService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, XMPPService.class),
                service.onBind(new Intent(app, XMPPService.class)));
        return app;
    }

    @After
    public void tearDown() {
        SnApp.disconnectXmppConnection();
    }

    /**
     * getDeclaredField finds only fields declared on c itself, so a wrong or inherited name throws
     * NoSuchFieldException and fails setup.
     */
    private static void forget(Class<?> c, String field) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    public static LoginPart.Account newAccount(StandIn server) {
        // Example: the first call in the process gives user "user1", company "mivaro", password
        // "secret1" and display name "User 1"; the next call gives user2, and so on.
        int n = USERS.incrementAndGet();
        return server.login.addAccount("user" + n, "mivaro", "secret" + n, "User " + n);
    }

    /** Idles the main looper until the condition holds (30 s at most). */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        // The condition is tested before the deadline, so a condition that is already true returns
        // at once without idling. On timeout, fail throws an AssertionError, which is what ends
        // the loop.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Idling runs tasks queued on the main looper, where the app's callbacks land. The
            // short sleep gives background threads time between polls.
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    public static void enter(LoginActivity activity, String user, String company, String password) {
        ((EditText) activity.findViewById(R.id.username_edit)).setText(user);
        ((EditText) activity.findViewById(R.id.companyname_edit)).setText(company);
        ((EditText) activity.findViewById(R.id.password_edit)).setText(password);
        // The click comes last so that the button's handler sees all three fields already filled.
        activity.findViewById(R.id.login_button).performClick();
    }

    /** Logs a stand-in user in from the login screen and waits for the sync after it; returns the screen. */
    public static LoginActivity logIn(LoginPart.Account a) throws Exception {
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        enter(activity, a.user, a.company, a.password);
        // Both conditions are needed. isLoginOK shows the session is up, and isFinishing shows the
        // login screen has moved on, after which homeIntent can read the activities it started.
        await(() -> SnApp.getApplication().isLoginOK() && activity.isFinishing());
        // the friend sync that follows the login is done
        await(() -> !FriendUtils.isSyncInRunning());
        return activity;
    }

    /** The home screen's Intent among those the login screen started, or null. */
    public static Intent homeIntent(LoginActivity login) {
        // getNextStartedActivity removes each Intent from the shadow's queue. This loop therefore
        // consumes the intents before the home screen's, and a second call sees only later ones.
        Intent intent = shadowOf(login).getNextStartedActivity();
        while (intent != null && !HomeActivity.class.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(login).getNextStartedActivity();
        }
        return intent;
    }

    @Test
    public void logsInAndOpensTheHomeScreen() throws Exception {
        LoginPart.Account a = newAccount(server);
        assertNotNull(homeIntent(logIn(a)));
        // The stored user name is the user and company joined by a colon, for example
        // "user1:mivaro".
        assertEquals(a.user + ":" + a.company,
                app.getSharedPreferences(LoginActivity.SHARED_NAME_USERINFO, 0).getString(LoginActivity.SHARED_KEY_USERNAME, null));
        assertEquals(a.id, app.getXmppConnection().getUID());
        // The server-side session appears asynchronously, so it is polled rather than checked
        // once.
        await(() -> !server.xmpp.sessionsOf(a.jid()).isEmpty());
    }

    @Test
    public void aWrongPasswordShowsThePassportsMessage() throws Exception {
        LoginPart.Account a = newAccount(server);
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        enter(activity, a.user, a.company, "wrong-password");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.passport_error_badPassword_msg1), ShadowToast.getTextOfLatestToast());
        // After a failed login the button accepts clicks again, so the user can retry.
        assertTrue(activity.findViewById(R.id.login_button).isClickable());
        assertTrue(!app.isLoginOK());
    }

    @Test
    public void anEmptyFieldShowsItsMessageAndSendsNothing() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        enter(activity, "someone", "mivaro", "");
        // With the user filled in but the password empty, the password hint is shown. mTask
        // staying null shows that no login request was started.
        assertEquals(app.getString(R.string.login_password_hint), ShadowToast.getTextOfLatestToast());
        assertNull(activity.mTask);
        // With the user name empty and a password present, input_null is shown instead.
        enter(activity, "", "mivaro", "secret1");
        assertEquals(app.getString(R.string.input_null), ShadowToast.getTextOfLatestToast());
        assertNull(activity.mTask);
    }

    @Test
    public void afterWrongPasswordsTheImageCodeIsAskedAndChecked() throws Exception {
        LoginPart.Account a = newAccount(server);
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each round resets ShadowToast so the await waits for this attempt's toast, not the
        // previous one.
        for (int i = 0; i < LoginPart.FAILURES_BEFORE_CAPTCHA; i++) {
            ShadowToast.reset();
            enter(activity, a.user, a.company, "wrong-password");
            await(() -> ShadowToast.getTextOfLatestToast() != null);
        }
        final View codeView = activity.findViewById(R.id.code_view);
        final ImageView image = (ImageView) activity.findViewById(R.id.code_image);
        // The image code counts as shown only once its view is visible and the image holds a
        // BitmapDrawable with a non-null bitmap.
        await(() -> codeView.getVisibility() == View.VISIBLE && image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap() != null);
        // The expected code is looked up by the screen's mUuid; null would mean the server holds
        // no code for that screen.
        String code = server.login.captchaCode(activity.mUuid);
        assertNotNull(code);

        ((EditText) activity.findViewById(R.id.code_edit)).setText(code);
        // With the code field filled, the correct password must now succeed.
        enter(activity, a.user, a.company, a.password);
        await(() -> SnApp.getApplication().isLoginOK());
    }
}
