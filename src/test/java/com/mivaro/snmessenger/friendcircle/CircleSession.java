/*
 * Builds the two-user setup the friend-circle tests share and lets a test act as the other client.
 * The constructor logs the app in as Bob through LoggedInApp and stores that user as current in
 * the local user table. It then creates a second account and befriends the two on the StandIn
 * server, so it must run before any circle screen opens. publish and post send form POSTs straight
 * to the server's HTTP address, serverPost reads posts back from the server's circle part, and
 * clickMenu walks the latest popup's views to press an item by its label.
 */
package com.mivaro.snmessenger.friendcircle;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivaro.snmessenger.LoggedInApp;
import com.mivaro.snmessenger.database.operation.OperationUser;
import com.mivaro.snmessenger.model.UserItem;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import standin.CirclePart;
import standin.LoginPart;
import standin.StandIn;

/**
 * The friend-circle tests' two users: the app is logged in as "me"; "friend" is a friend of theirs
 * who posts, praises and comments from their own client, over the stand-in's circle endpoints.
 */
public final class CircleSession {
    public final LoggedInApp app;
    public final LoginPart.Account me;
    public final LoginPart.Account friend;

    public CircleSession() throws Exception {
        app = new LoggedInApp("Bob");
        me = app.user;
        // the current user, as the login stores it
        UserItem item = new UserItem();
        item.setJid(me.jid());
        item.setLoginName(me.user);
        item.setNickName(me.name);
        item.setCardID(me.id);
        OperationUser users = OperationUser.getOperationUserInstance(app.app);
        users.saveUserLoginInfo(item);
        users.updateToCurrentUser(app.app, me.user);
        // System.nanoTime makes the friend's login name unique per session; the account is created
        // directly on the server with a fixed password and the display name "Alice".
        friend = app.server.login.addAccount("alice" + System.nanoTime(), "mivaro", "secret1", "Alice");
        app.server.contacts.befriend(me, friend);
    }

    /** Publishes a post as this account from its own client; returns the post's id. */
    public String publish(LoginPart.Account who, String text) throws Exception {
        return publish(app.server, who, text);
    }

    public static String publish(StandIn server, LoginPart.Account who, String text) throws Exception {
        // The greedy leading .* makes the regex keep the digits of the last statusId on the line;
        // {"statusId":"42","ok":true} gives "42". An answer without statusId comes back unchanged.
        return post(server, "statuses/update.json", "uid", who.id, "nick", who.name, "content", text)
                .replaceAll(".*\"statusId\":\"(\\d+)\".*", "$1");
    }

    /** The server's post holding this text, or null. */
    public CirclePart.Post serverPost(String text) {
        // Scans in the server's order and returns the first post whose content contains the text,
        // so texts should be unique within a test.
        for (CirclePart.Post p : app.server.circle.posts()) {
            if (p.content.contains(text)) {
                return p;
            }
        }
        return null;
    }

    /** Clicks the button of the latest popup menu that reads this text. */
    public static void clickMenu(String text) {
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // If no popup has been shown, getLatestPopupWindow gives null and this line throws
        // NullPointerException instead of the AssertionError below.
        View item = find(popup.getContentView(), text);
        if (item == null) {
            throw new AssertionError("no menu item " + text);
        }
        item.performClick();
    }

    private static View find(View v, String text) {
        // Depth-first search in child order over visible TextViews, Buttons included since they
        // extend TextView. The text must equal the label exactly.
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A form POST to a circle endpoint (path below /eimserver/), as another client sends it. */
    public String post(String path, String... keysAndValues) throws Exception {
        return post(app.server, path, keysAndValues);
    }

    public static String post(StandIn server, String path, String... keysAndValues) throws Exception {
        StringBuilder form = new StringBuilder();
        // Pairs are URL-encoded as UTF-8 and joined with &. The i + 1 bound drops a trailing key
        // without a value instead of throwing; ("uid", "7", "nick", "A B") gives uid=7&nick=A+B.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(keysAndValues[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        // Plain HTTP to the server's host address on the default port, with the path under
        // /eimserver/.
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + server.address.getHostAddress()
                + "/eimserver/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws IOException for an error status, so a failed request fails the
        // caller instead of returning an error body.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
