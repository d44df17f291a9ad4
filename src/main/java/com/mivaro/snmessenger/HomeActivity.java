/*
 * Main tabbed screen. onCreate builds two TabHost tabs (session list and contacts), whose bar is a
 * row of IconBadgePane views in the layout. It also wires the settings, circle and topic panes to
 * their screens and registers a receiver that keeps the circle entries current. Every intent goes
 * through handleIntent: the first comes from onCreate, later ones from onNewIntent. handleIntent
 * may start a background login, switch tabs and open a chat. onResume refreshes the unread badge
 * and circle entries, and onDestroy undoes the app registration, the receiver and the static
 * reference.
 */
package com.mivaro.snmessenger;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.contacts.ContactsListActivity;
import com.mivaro.snmessenger.contactsnewfriends.NewFrdsListActivity;
import com.mivaro.snmessenger.friendcircle.DynamicManager;
import com.mivaro.snmessenger.friendcircle.ui.stateshow.DynamicStateListActivity;
import com.mivaro.snmessenger.friendcircle.ui.topicsearch.TopicMainActivity;
import com.mivaro.snmessenger.functionmanager.FunctionManager;
import com.mivaro.snmessenger.login.AutoLogin;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.session.SessionActivity;
import com.mivaro.snmessenger.session.SessionListActivity;
import com.mivaro.snmessenger.setting.SettingActivity;
import com.mivaro.snmessenger.util.ConstantUtils;

import java.lang.ref.WeakReference;

/**
 * The main screen a login ends on: the session list and the contacts as tabs, entries to the
 * friend circle, its topics and the settings, and the connection warning on top. Intents may ask
 * it to open a chat (GOTO_SESSION_*) or to switch to the contacts tab (SWITCH_TO_TAB,
 * GOTO_CONTACTS_NEW).
 */
public class HomeActivity extends TabActivity {

    /**
     * The tags tie the TabHost tabs to setCurrentTabByTag in handleIntent and to the tag checks in
     * the tab listener and TabClickListener.
     */
    static final String SESSION_TAB = "session_tab";
    static final String CONTACTS_TAB = "contacts_tab";
    /** A second click on the selected session tab within this time counts as a double click. */
    private static final long DOUBLE_CLICK_TIME = 400;

    /**
     * A weak reference, so the static field never keeps a destroyed screen alive. It is set in
     * onCreate and cleared in onDestroy.
     */
    private static WeakReference<HomeActivity> sActivity = new WeakReference<HomeActivity>(null);

    private TabHost mTabHost;
    private IconBadgePane mSessionPane;
    private IconBadgePane mCirclePane;
    private IconBadgePane mTopicPane;

    /** The circle's notices about me (DYNAMIC_COUNT), friends' new posts and the feature switches. */
    private final BroadcastReceiver mCircleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.mivaro.saas.IM.intent.DYNAMIC_COUNT".equals(intent.getAction())) {
                // Only DYNAMIC_COUNT carries a count. It is stored before the redraw so that
                // showCircleState reads the new value. The other three actions only trigger the
                // redraw, which also rereads the feature switches.
                DynamicManager.setNotifyNum(intent.getIntExtra("size", 0));
            }
            showCircleState();
        }
    };

    /**
     * Null before any HomeActivity has been created, after onDestroy, or once the instance has
     * been collected.
     */
    public static HomeActivity getActivity() {
        return sActivity.get();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.home);
        // Registered with the application here and removed again in onDestroy.
        SnApp.getApplication().addActivity(this);
        sActivity = new WeakReference<HomeActivity>(this);

        mTabHost = getTabHost();
        // The index passed here must match the order of addTab calls, because TabClickListener
        // compares it with getCurrentTab: sessions are 0, contacts are 1.
        mSessionPane = addTab(0, SESSION_TAB, SessionListActivity.class, R.id.home_tab_session,
                R.string.ttf_session, R.string.tab_session);
        final IconBadgePane contactsPane = addTab(1, CONTACTS_TAB, ContactsListActivity.class,
                R.id.home_tab_contacts, R.string.ttf_contacts, R.string.tab_contacts);
        // The TabHost starts on its first tab, the sessions, so that pane is marked selected by
        // hand. Later changes come through the listener below.
        mSessionPane.setSelected(true);
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Each change sets both panes, so exactly one of the two is highlighted.
                mSessionPane.setSelected(SESSION_TAB.equals(tabId));
                contactsPane.setSelected(CONTACTS_TAB.equals(tabId));
            }
        });

        final IconBadgePane settingPane = (IconBadgePane) findViewById(R.id.home_setting);
        settingPane.setIcon(R.string.ttf_setting);
        settingPane.setTitle(R.string.setting);
        settingPane.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, SettingActivity.class));
            }
        });

        mCirclePane = (IconBadgePane) findViewById(R.id.home_circle);
        mCirclePane.setIcon(R.string.ttf_circle);
        mCirclePane.setTitle(R.string.dynamicstate);
        mCirclePane.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the circle in its full-list mode, not a single member's posts.
                startActivity(new Intent(HomeActivity.this, DynamicStateListActivity.class).putExtra(
                        "com.mivaro.saas.snmessenger.intent.extra.MSG_MODE", DynamicStateListActivity.ALL_LIST));
            }
        });
        mTopicPane = (IconBadgePane) findViewById(R.id.home_topic);
        mTopicPane.setIcon(R.string.ttf_topic);
        mTopicPane.setTitle(R.string.topic);
        mTopicPane.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, TopicMainActivity.class));
            }
        });
        final IntentFilter filter = new IntentFilter("com.mivaro.saas.IM.intent.DYNAMIC_COUNT");
        filter.addAction("com.mivaro.saas.snmessenger.intent.action.NEW_DYNAMIC_NOTIFY");
        filter.addAction("com.mivaro.saas.snmessenger.intent.action.ENTERPRISE_MICROBLOG_ENABLE");
        filter.addAction("com.mivaro.saas.snmessenger.intent.action.MICROBLOG_TOPIC_ENABLE");
        // Registered in onCreate and unregistered in onDestroy, so badge updates still arrive
        // while the screen is paused. The panes the receiver touches already exist at this point.
        registerReceiver(mCircleReceiver, filter);

        // Runs last because it switches tabs by tag, which needs both tabs added.
        handleIntent(getIntent());
    }

    /** Circle entries while the feature is on: the notice count, else a dot for a friend's new post. */
    private void showCircleState() {
        final FunctionManager functions = FunctionManager.getInstance();
        // A switched-off feature removes its entry entirely rather than leaving an empty slot.
        mCirclePane.setVisibility(functions.isEnterpriseMicroblogEnabled() ? View.VISIBLE : View.GONE);
        mTopicPane.setVisibility(functions.isMicroblogTopicEnabled() ? View.VISIBLE : View.GONE);
        // A count wins over the dot. With 3 notices and a friend's new post, the pane shows 3;
        // only with no notices does a new post show the dot.
        if (DynamicManager.getNotifyNum() > 0) {
            mCirclePane.setBadgeCount(DynamicManager.getNotifyNum());
        } else if (DynamicManager.getNewDynamicJid() != null) {
            mCirclePane.showRedPoint();
        } else {
            mCirclePane.hideBadgeCount();
            mCirclePane.hideRedPoint();
        }
    }

    /** The tab bar is the layout's own row of panes; the TabHost only switches the content. */
    private IconBadgePane addTab(int index, String tag, Class<?> content, int paneId, int icon, int title) {
        // The indicator text goes to the TabHost's own tab widget. The user clicks the pane below
        // instead, whose listener selects the tab by index.
        mTabHost.addTab(mTabHost.newTabSpec(tag).setIndicator(getString(title))
                .setContent(new Intent(this, content)));
        final IconBadgePane pane = (IconBadgePane) findViewById(paneId);
        pane.setIcon(icon);
        pane.setTitle(title);
        pane.setOnClickListener(new TabClickListener(index));
        return pane;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so later getIntent calls see this one rather than the intent
        // that first created the screen.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // A background login starts only when the intent names a user and no login is active yet.
        if (!TextUtils.isEmpty(intent.getStringExtra(ConstantUtils.EXTRA_USER_NAME))
                && !SnApp.getApplication().isLoginOK()) {
            // Reached straight from the saved account: log in in the background.
            AutoLogin.loginBackground(this, false);
        }

        if (CONTACTS_TAB.equals(intent.getStringExtra(ConstantUtils.EXTRA_SWITCH_TO_TAB))) {
            mTabHost.setCurrentTabByTag(CONTACTS_TAB);
            // The flag must be the string "true"; a boolean extra would not match. The new-friends
            // list then opens on top of the contacts tab.
            if ("true".equals(intent.getStringExtra(ConstantUtils.EXTRA_GOTO_CONTACTS_NEW))) {
                startActivity(new Intent(this, NewFrdsListActivity.class));
            }
        }

        final String sessionId = intent.getStringExtra(ConstantUtils.EXTRA_GOTO_SESSION_ID);
        // No session id means the intent asks for no chat; any id first brings the session tab
        // forward.
        if (sessionId != null) {
            mTabHost.setCurrentTabByTag(SESSION_TAB);
            // "0" stands for several sessions: the list itself is the place to go.
            if (!"0".equals(sessionId)) {
                final String jid = intent.getStringExtra(ConstantUtils.EXTRA_GOTO_SESSION_JID);
                final Intent chat = new Intent(this, SessionActivity.class);
                chat.putExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_ID", sessionId);
                chat.putExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_NAME",
                        intent.getStringExtra(ConstantUtils.EXTRA_GOTO_SESSION_NAME));
                if (jid != null && jid.contains("@conference.")) {
                    chat.putExtra("com.mivaro.saas.extra.ROOM_ID", jid);
                } else {
                    chat.putExtra("com.mivaro.saas.extra.JID", jid);
                }
                startActivity(chat);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The unread badge is reread on every return to this screen, from the server-side count
        // MessageData keeps.
        mSessionPane.setBadgeCount(MessageData.getServerUnreadCount());
        showCircleState();
    }

    @Override
    protected void onDestroy() {
        SnApp.getApplication().removeActivity(this);
        unregisterReceiver(mCircleReceiver);
        // Cleared only if the field still points at this instance. A newer HomeActivity may
        // already have replaced the reference.
        if (sActivity.get() == this) {
            sActivity.clear();
        }
        super.onDestroy();
    }

    /**
     * Selects its tab; a click on the tab already shown is sent to that tab's screen instead.
     */
    private final class TabClickListener implements View.OnClickListener {
        private final int mIndex;
        /**
         * Starting at -400 makes a first click at any uptime at least 400 ms after it: now -
         * (-400) is at least 400, so the first click is never a double click.
         */
        private long mLastClick = -DOUBLE_CLICK_TIME;

        TabClickListener(int index) {
            mIndex = index;
        }

        @Override
        public void onClick(View v) {
            final long now = SystemClock.uptimeMillis();
            // A click on another tab only switches to it. Setting the last click to now - 400
            // means the next click cannot count as a double click, since the gap is already at
            // least 400.
            if (mTabHost.getCurrentTab() != mIndex) {
                mTabHost.setCurrentTab(mIndex);
                mLastClick = now - DOUBLE_CLICK_TIME;
                return;
            }
            // On the contacts tab every repeat click is a single click. On the session tab, clicks
            // at 1000 and 1300 ms give 300 < 400, so the second one is a double click.
            if (!SESSION_TAB.equals(mTabHost.getCurrentTabTag())) {
                ContactsListActivity.oneClick();
            } else if (now - mLastClick < DOUBLE_CLICK_TIME) {
                SessionListActivity.doubleClick();
            } else {
                SessionListActivity.oneClick();
            }
            // Every click on the shown tab is recorded. Clicks at 1000, 1300 and 1600 ms after a
            // long pause give a single click, then a double, then another double.
            mLastClick = now;
        }
    }
}
