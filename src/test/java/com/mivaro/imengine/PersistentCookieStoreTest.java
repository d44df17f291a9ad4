/*
 * Saves a cookie store under a name, then reads it back through new PersistentCookieStore
 * instances over the same preferences. Along the way it checks that expired cookies are dropped
 * and that clear empties what is stored.
 */
package com.mivaro.imengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

/**
 * The passport cookies that the login keeps under "PassportCookie" and later requests load.
 */
@RunWith(RobolectricTestRunner.class)
public class PersistentCookieStoreTest {

    /**
     * Every cookie gets the same domain and path; a null expiry makes a session cookie, which the
     * store still keeps.
     */
    private static BasicClientCookie cookie(String name, String value, Date expiry) {
        BasicClientCookie c = new BasicClientCookie(name, value);
        c.setDomain("im.example");
        c.setPath("/");
        c.setExpiryDate(expiry);
        return c;
    }

    @Test
    public void loginCookiesSurviveARestartUntilCleared() {
        Context context = RuntimeEnvironment.getApplication();
        BasicCookieStore loginResponse = new BasicCookieStore();
        loginResponse.addCookie(cookie("passport", "abc123", null));
        // Expired a minute ago (60000 ms), so of the two saved cookies only passport is expected
        // back.
        loginResponse.addCookie(cookie("old", "gone", new Date(System.currentTimeMillis() - 60000)));
        new PersistentCookieStore(context, "PassportCookie").saveCookieStore(loginResponse);

        // a new store over the same preferences, as after the process restarts
        PersistentCookieStore restored = new PersistentCookieStore(context, "PassportCookie");
        List<Cookie> cookies = restored.getCookies();
        assertEquals(1, cookies.size());
        assertEquals("passport", cookies.get(0).getName());
        assertEquals("im.example", cookies.get(0).getDomain());
        // With one cookie left, the string is a single name=value pair with nothing joined to it.
        assertEquals("passport=abc123", restored.getCookieString());

        restored.clear();
        // Checked through a third instance, so the clear reached the preferences and not only
        // restored's memory.
        assertTrue(new PersistentCookieStore(context, "PassportCookie").getCookies().isEmpty());
    }
}
