package com.mivaro.snmessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TabHost;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.contacts.ContactsListActivity;
import com.mivaro.snmessenger.contactsnewfriends.NewFrdsListActivity;
import com.mivaro.snmessenger.login.LoginActivity;
import com.mivaro.snmessenger.session.SessionActivity;
import com.mivaro.snmessenger.session.SessionListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTabHost;

import java.util.List;

/**
 * The home screen a login ends on: its two tabs and the intents that steer it.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private static HomeActivity home(Intent intent) {
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    private static ShadowTabHost tabs(HomeActivity home) {
        return shadowOf(home.getTabHost());
    }

    @Test
    public void savedLoginLandsOnHomeWithBothTabs() {
        final Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(LoginActivity.SHARED_NAME_USERINFO, 0).edit()
                .putString(LoginActivity.SHARED_KEY_USERNAME, "alice:acme")
                .putString(LoginActivity.SHARED_KEY_PASSWD, "secret").commit();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        final Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());

        final HomeActivity home = home(intent);
        assertSame(home, HomeActivity.getActivity());
        assertTrue(((SnApp) app).findHomeActivity());
        assertEquals(SessionListActivity.class.getName(), shadowOf(tabs(home).getSpecByTag("session_tab"))
                .getContentAsIntent().getComponent().getClassName());
        assertEquals(ContactsListActivity.class.getName(), shadowOf(tabs(home).getSpecByTag("contacts_tab"))
                .getContentAsIntent().getComponent().getClassName());
        assertEquals("session_tab", home.getTabHost().getCurrentTabTag());
    }

    @Test
    public void clickOnTheShownTabIsSentToItsScreen() {
        final HomeActivity home = home(new Intent());
        final TabHost host = home.getTabHost();
        final Application app = RuntimeEnvironment.getApplication();

        home.findViewById(R.id.home_tab_contacts).performClick();
        assertEquals("contacts_tab", host.getCurrentTabTag());
        assertTrue(home.findViewById(R.id.home_tab_contacts).isSelected());
        home.findViewById(R.id.home_tab_contacts).performClick();
        home.findViewById(R.id.home_tab_session).performClick();
        assertEquals("session_tab", host.getCurrentTabTag());
        // two quick clicks on the shown session tab: scroll to the top, then to the first unread
        home.findViewById(R.id.home_tab_session).performClick();
        home.findViewById(R.id.home_tab_session).performClick();

        final List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("com.mivaro.saas.snmessenger.intent.action.ONE_CLICK_CONTACTS_TAB", sent.get(0).getAction());
        assertEquals("com.mivaro.saas.snmessenger.intent.action.ONE_CLICK_SESSION_TAB", sent.get(1).getAction());
        assertEquals("com.mivaro.saas.snmessenger.intent.action.DOUBLE_CLICK_SESSION_TAB", sent.get(2).getAction());
    }

    @Test
    public void connectionStateShowsOnTop() {
        final HomeActivity home = home(new Intent());
        final android.view.View bar = home.findViewById(R.id.no_connection);
        final Application app = RuntimeEnvironment.getApplication();

        app.sendBroadcast(new Intent("com.mivaro.saas.IM.intent.CONNECT_STATUS").putExtra("status", "network_down"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(android.view.View.VISIBLE, bar.getVisibility());
        assertEquals(home.getString(R.string.no_connection),
                ((android.widget.TextView) bar.findViewById(R.id.notify_text)).getText().toString());

        app.sendBroadcast(new Intent("com.mivaro.saas.IM.intent.CONNECT_STATUS").putExtra("status", "connect_success"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(android.view.View.GONE, bar.getVisibility());
    }

    @Test
    public void intentsOpenAChatOrTheNewFriends() {
        final HomeActivity home = home(new Intent()
                .putExtra("com.mivaro.saas.snmessenger.intent.extra.GOTO_SESSION_ID", "s1")
                .putExtra("com.mivaro.saas.snmessenger.intent.extra.GOTO_SESSION_NAME", "Team")
                .putExtra("com.mivaro.saas.snmessenger.intent.extra.GOTO_SESSION_JID", "team@conference.im.example"));
        final Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(SessionActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("s1", chat.getStringExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_ID"));
        assertEquals("team@conference.im.example", chat.getStringExtra("com.mivaro.saas.extra.ROOM_ID"));

        home.onNewIntent(new Intent()
                .putExtra("com.mivaro.saas.snmessenger.intent.extra.SWITCH_TO_TAB", "contacts_tab")
                .putExtra("com.mivaro.saas.snmessenger.intent.extra.GOTO_CONTACTS_NEW", "true"));
        assertEquals("contacts_tab", home.getTabHost().getCurrentTabTag());
        assertEquals(NewFrdsListActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
