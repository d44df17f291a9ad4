package com.mivaro.snmessenger.session;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.selfInfor.SelfInfoActivity;

import java.time.Duration;

import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J9, J10: the app's user (Alice) and a second stand-in user (Bob, on a plain XMPP connection)
 * exchange a text both ways; it shows in the chat and in the session list. The emoji board opens
 * on its first page, its held delete key keeps deleting, and "+" swaps it for the extension panel.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private ChatUsers users;

    @Before
    public void setUp() throws Exception {
        users = new ChatUsers();
    }

    @After
    public void tearDown() throws Exception {
        users.close();
    }

    /** Opens the chat with Bob as the contacts list does for a first chat. */
    static SessionActivity openChat(ChatUsers users) {
        Intent intent = new Intent(users.alice.app, SessionActivity.class)
                .putExtra("com.mivaro.saas.extra.JID", users.bob.jid())
                .putExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_NAME", "Bob")
                .putExtra("com.mivaro.saas.snmessenger.intent.extra.IS_EMPTY_MSG ", "1");
        return Robolectric.buildActivity(SessionActivity.class, intent).setup().get();
    }

    /** Opens Alice's chat with Bob on the session of a message stored as the chat stores it. */
    static SessionActivity openChatOn(ChatUsers users, MessageData stored) {
        Intent intent = new Intent(users.alice.app, SessionActivity.class)
                .putExtra("com.mivaro.saas.extra.JID", users.bob.jid())
                .putExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_NAME", "Bob")
                .putExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_ID", stored.getSessionID());
        return Robolectric.buildActivity(SessionActivity.class, intent).setup().get();
    }

    @Test
    public void textGoesBothWaysAndShowsInTheChatAndTheList() throws Exception {
        final SessionActivity chat = openChat(users);
        chat.findViewById(R.id.insert_mode).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.VISIBLE, chat.mEmojiView.getVisibility());
        assertTrue(((ViewPager) chat.findViewById(R.id.viewPager)).getAdapter().getCount() > 0);
        // holding the delete key (the 18th cell) deletes again and again until it is released
        ((EditText) chat.findViewById(R.id.input_message)).setText("abc");
        ((EditText) chat.findViewById(R.id.input_message)).setSelection(3);
        GridView grid = (GridView) chat.mEmojiView.mList.get(0).findViewById(R.id.expression_grid_view);
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(17), 17, 17);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(350));
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals("", ((EditText) chat.findViewById(R.id.input_message)).getText().toString());
        chat.findViewById(R.id.addElement).performClick();
        assertEquals(View.VISIBLE, chat.mExtendSive.getVisibility());
        assertEquals(View.GONE, chat.mEmojiView.getVisibility());
        chat.findViewById(R.id.addElement).performClick();
        assertEquals(View.GONE, chat.mExtendSive.getVisibility());

        ((EditText) chat.findViewById(R.id.input_message)).setText("hello bob");
        chat.findViewById(R.id.send_message).performClick();

        Message sent = users.bobReceives();
        assertNotNull("Bob got nothing", sent);
        assertTrue(sent.getBody(), sent.getBody().contains("hello bob"));
        ChatUsers.waitFor(() -> ChatUsers.find(chat, "hello bob") != null
                && ChatUsers.find(chat, "hello bob").getDeliveryStatus() == MessageData.DeliveryStatus.SUCCEED);
        assertEquals("", ((EditText) chat.findViewById(R.id.input_message)).getText().toString());

        Message reply = new Message(users.alice.user.jid(), Message.Type.chat);
        reply.setBody("hi alice");
        users.bobConnection.sendPacket(reply);
        ChatUsers.waitFor(() -> ChatUsers.find(chat, "hi alice") != null);
        assertEquals(MessageData.Direction.INCOMING, ChatUsers.find(chat, "hi alice").getDirection());

        final SessionListActivity list = Robolectric.buildActivity(SessionListActivity.class).setup().get();
        // the list is read from the session cache, which takes a stored message in after a delay
        ChatUsers.waitFor(() -> !list.listItemUI.isEmpty()
                && list.listItemUI.get(0).getMessageData().getMessageBody().contains("hi alice"));
        assertEquals(chat.getSessionId(), list.listItemUI.get(0).getMessageData().getSessionID());
    }

    @Test
    public void myRowReusedFromASystemNoticeOpensMyOwnProfile() throws Exception {
        MessageData notice = new MessageData(MessageData.Direction.INCOMING, users.bob.jid(), null, "Bob is online", true, "Bob");
        MessageData.create(notice);
        MessageData mine = new MessageData(MessageData.Direction.OUTGOING, users.bob.jid(), "see you", "Bob");
        mine.setDeliveryStatus(MessageData.DeliveryStatus.SUCCEED);
        MessageData.create(mine);
        final SessionActivity chat = openChatOn(users, mine);
        ChatUsers.waitFor(() -> ChatUsers.find(chat, "Bob is online") != null && ChatUsers.find(chat, "see you") != null);

        // scrolling binds the notice's row again for Alice's text
        ListAdapter adapter = chat.mListView.getAdapter();
        View row = null;
        for (int i = 0; i < adapter.getCount(); i++) {
            row = adapter.getView(i, row, chat.mListView);
        }
        assertTrue(((TextView) row.findViewById(R.id.tv_chatcontent)).getText().toString().contains("see you"));
        row.findViewById(R.id.user_header).performClick();
        assertEquals(SelfInfoActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    }
}
