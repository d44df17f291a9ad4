package com.mivaro.snmessenger.friendcircle.ui;

import static com.mivaro.snmessenger.LoggedInApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.contacts.ContactsTabTest;
import com.mivaro.snmessenger.database.operation.OperationDynamicState;
import com.mivaro.snmessenger.database.operation.OperationFriends;
import com.mivaro.snmessenger.friendcircle.CircleSession;
import com.mivaro.snmessenger.friendcircle.DynamicManager;
import com.mivaro.snmessenger.friendcircle.ui.stateshow.DynamicStateListActivity;
import com.mivaro.snmessenger.functionmanager.FunctionManager;
import com.mivaro.snmessenger.util.UserUtils;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J41: a friend praises and comments on the user's post; the background count announces two
 * notices, the "about me" list shows them, and clearing empties it on the server too.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticesTest {
    private CircleSession session;

    @Before
    public void logIn() throws Exception {
        session = new CircleSession();
        // the user's functions, as the post-login sync reads them (the circle is one of them)
        Field instance = FunctionManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        FunctionManager.getInstance().initAfterLogin();
        FunctionManager.getInstance().stopGetFunctionsFlagRepeatedTimer();
    }

    @After
    public void logOut() throws Exception {
        session.app.logOut();
    }

    @Test
    public void friendsPraiseAndCommentAreListedAndCleared() throws Exception {
        String id = session.publish(session.me, "J41 my post");
        session.post("praise/add.json", "statusId", id, "praiseUid", session.friend.id, "praiseNick", "Alice",
                "bePraiseUid", session.me.id, "bePraiseNick", "Bob");
        session.post("comments/create.json", "statusId", id, "uid", session.me.id, "nick", "Bob",
                "replyUid", session.friend.id, "replyNick", "Alice", "comment", "J41 hi Bob", "replyCMTId", "0");

        DynamicManager.pullDynamicItemNotification();
        waitFor(() -> {
            for (Intent i : shadowOf(session.app.app).getBroadcastIntents()) {
                if ("com.mivaro.saas.IM.intent.DYNAMIC_COUNT".equals(i.getAction())
                        && i.getIntExtra("size", -1) == 2) {
                    return true;
                }
            }
            return false;
        });
        assertEquals(2, DynamicManager.getNotifyNum());

        DynamicStateNotificationListActivity notices = Robolectric
                .buildActivity(DynamicStateNotificationListActivity.class).setup().get();
        ListView list = notices.findViewById(R.id.dynamic_state_notification_list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("Alice" + notices.getString(R.string.dynamicstate_commented),
                ((TextView) newest.findViewById(R.id.dynamic_state_notification_frd_sign)).getText().toString());

        notices.findViewById(R.id.title_icon3).performClick();
        CircleSession.clickMenu(notices.getString(R.string.dynamicstate_clear_notification));
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertTrue(session.post("notice/getList.json", "uid", session.me.id).contains("\"notices\":[]"));
    }

    /** The new-post check: a friend's post newer than the stored feed is announced with the friend's id. */
    @Test
    public void friendsNewPostIsAnnounced() throws Exception {
        OperationFriends.updateFriend(session.app.app, UserUtils.currentUserID(),
                ContactsTabTest.friend(session.friend.jid(), session.friend.user, "Alice"));
        session.publish(session.friend, "J41 seen post");
        Robolectric.buildActivity(DynamicStateListActivity.class, new Intent().putExtra(
                "com.mivaro.saas.snmessenger.intent.extra.MSG_MODE", DynamicStateListActivity.ALL_LIST)).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor(() -> !OperationDynamicState.getInstance(session.app.app).getAllDynamicStateItems().isEmpty());
        Thread.sleep(1100); // post times are in whole seconds

        session.publish(session.friend, "J41 new post");
        DynamicManager.pullDynamicItems();
        waitFor(() -> {
            for (Intent i : shadowOf(session.app.app).getBroadcastIntents()) {
                if ("com.mivaro.saas.snmessenger.intent.action.NEW_DYNAMIC_NOTIFY".equals(i.getAction())) {
                    return session.friend.id.equals(i.getStringExtra("com.mivaro.saas.extra.JID"));
                }
            }
            return false;
        });
    }
}
