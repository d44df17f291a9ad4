package com.mivaro.snmessenger;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.mivaro.imengine.IMConstants;
import com.mivaro.imengine.MemberAccountProvider;
import com.mivaro.imengine.PersistentCookieStore;
import com.mivaro.imengine.XMPPAccountProvider;
import com.mivaro.imengine.XMPPService;
import com.mivaro.snmessenger.database.operation.OperationUser;
import com.mivaro.snmessenger.model.UserItem;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.robolectric.Robolectric;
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
        // Each test has a new application: drop the engine singletons that hold the last one.
        for (Class<?> c : new Class<?>[] { XMPPAccountProvider.class, MemberAccountProvider.class }) {
            Field instance = c.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        XMPPService service = Robolectric.setupService(XMPPService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, XMPPService.class),
                service.onBind(new Intent(app, XMPPService.class)));
        app.mybindXmppService(app);
        shadowOf(getMainLooper()).idle();

        user = server.login.addAccount(name.toLowerCase() + System.nanoTime(), "mivaro", "secret1", name);
        DefaultHttpClient client = new DefaultHttpClient();
        client.setCookieStore(new PersistentCookieStore(app, "PassportCookie"));
        HttpPost post = new HttpPost(IMConstants.URL_DOUYA_PASSPORT.replace("https:", "http:"));
        List<NameValuePair> form = new ArrayList<NameValuePair>();
        form.add(new BasicNameValuePair("username", user.user + ":" + user.company));
        form.add(new BasicNameValuePair("password", user.password));
        form.add(new BasicNameValuePair("service", IMConstants.URL_DOUYA_AUTH));
        post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
        assertTrue(EntityUtils.toString(client.execute(post).getEntity()).contains("success"));
        assertTrue(app.getXmppConnection().loginSync(false));
        // the user stored as the current one, as the login does
        UserItem me = new UserItem();
        me.setJid(user.jid());
        me.setLoginName(user.user);
        me.setNickName(user.name);
        me.setCardID(user.id);
        OperationUser users = OperationUser.getOperationUserInstance(app);
        users.saveUserLoginInfo(me);
        users.updateToCurrentUser(app, user.user);
        // the cloud disk account, as the post-login sync takes it from the member auth
        com.mivaro.imengine.util.PanAccountConfig.setAppContext(app);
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
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
