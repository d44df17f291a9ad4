/*
 * Mirrors HttpClient cookies into SharedPreferences so they survive a process restart. Each change
 * updates the in-memory map and the preferences in one editor commit. The constructor reloads
 * every listed cookie and drops the expired ones, addCookie adds, replaces or removes by name plus
 * domain, and getCookieString renders the current set as a Cookie header. Cookies are
 * Java-serialized through SerializableCookie and stored as Base64 text.
 */
package com.mivaro.imengine;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An HttpClient cookie store kept in the SharedPreferences file of the given name, so that the
 * passport cookies outlive the process. Each cookie is stored as a {@link SerializableCookie}
 * under "cookie_" + its key; "names" lists the keys.
 */
public class PersistentCookieStore implements CookieStore {

    /**
     * Comma-joined list of the map keys, rewritten after each change so that a reload knows which
     * entries to read.
     */
    private static final String NAMES = "names";
    private static final String COOKIE_PREFIX = "cookie_";

    private final SharedPreferences mPrefs;
    /**
     * A concurrent map lets clearExpired remove entries while it iterates entrySet, without a
     * ConcurrentModificationException.
     */
    private final Map<String, Cookie> mCookies = new ConcurrentHashMap<String, Cookie>();

    public PersistentCookieStore(Context context, String name) {
        mPrefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        String names = mPrefs.getString(NAMES, null);
        if (names != null) {
            for (String key : TextUtils.split(names, ",")) {
                // A missing or unreadable entry decodes to null and is left out of the map.
                Cookie cookie = decode(mPrefs.getString(COOKIE_PREFIX + key, null));
                if (cookie != null) {
                    mCookies.put(key, cookie);
                }
            }
            // Also commits, and rewrites the names list only if something had expired.
            clearExpired(new Date());
        }
    }

    /**
     * Name and domain are joined without a separator: "sid" on "a.com" gives "sida.com". The same
     * name on two domains makes two entries, while the path is ignored, so two paths with the same
     * name and domain replace each other.
     */
    private static String keyOf(Cookie cookie) {
        return cookie.getName() + cookie.getDomain();
    }

    @Override
    public void addCookie(Cookie cookie) {
        String key = keyOf(cookie);
        SharedPreferences.Editor editor = mPrefs.edit();
        // An already-expired cookie acts as a delete for its key, in memory and on disk.
        if (cookie.isExpired(new Date())) {
            mCookies.remove(key);
            editor.remove(COOKIE_PREFIX + key);
        } else {
            mCookies.put(key, cookie);
            editor.putString(COOKIE_PREFIX + key, encode(cookie));
        }
        // The names list is rewritten on every add, so the committed list always matches the map.
        editor.putString(NAMES, TextUtils.join(",", mCookies.keySet()));
        editor.commit();
    }

    @Override
    public List<Cookie> getCookies() {
        // Returns a copy, so callers can't change the store through it; expired cookies stay in it
        // until clearExpired runs.
        return new ArrayList<Cookie>(mCookies.values());
    }

    @Override
    public boolean clearExpired(Date date) {
        boolean cleared = false;
        SharedPreferences.Editor editor = mPrefs.edit();
        for (Map.Entry<String, Cookie> entry : mCookies.entrySet()) {
            if (entry.getValue().isExpired(date)) {
                mCookies.remove(entry.getKey());
                editor.remove(COOKIE_PREFIX + entry.getKey());
                cleared = true;
            }
        }
        if (cleared) {
            editor.putString(NAMES, TextUtils.join(",", mCookies.keySet()));
        }
        // Commits even when nothing expired, which writes an empty edit.
        editor.commit();
        return cleared;
    }

    @Override
    public void clear() {
        mCookies.clear();
        // Clears the whole preferences file, including the names list, not only the cookie
        // entries.
        mPrefs.edit().clear().commit();
    }

    /** Keeps every cookie of the given store (the cookies of a login response). */
    public void saveCookieStore(CookieStore store) {
        if (store == null) {
            return;
        }
        for (Cookie cookie : store.getCookies()) {
            // Each cookie is committed separately, so a store of n cookies means n writes.
            addCookie(cookie);
        }
    }

    /** The cookies as a Cookie header value: "name=value; name2=value2". */
    public String getCookieString() {
        StringBuilder sb = new StringBuilder();
        for (Cookie cookie : mCookies.values()) {
            if (sb.length() > 0) {
                sb.append("; ");
            }
            // Values are joined as stored, with no quoting and no filtering by domain or expiry.
            sb.append(cookie.getName()).append('=').append(cookie.getValue());
        }
        return sb.toString();
    }

    private static String encode(Cookie cookie) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(new SerializableCookie(cookie));
            out.close();
        } catch (IOException e) {
            // A cookie that fails to serialize yields null, which addCookie passes on to
            // putString.
            return null;
        }
        // NO_WRAP keeps the text on one line; decode must use the same flag.
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    private static Cookie decode(String text) {
        if (text == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(
                    new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
            return ((SerializableCookie) in.readObject()).getCookie();
        } catch (IOException | ClassNotFoundException | IllegalArgumentException e) {
            return null;
        }
    }
}
