/*
 * Drives the post detail screen under Robolectric against the test server that CircleSession
 * wraps. Each test publishes a post through the session, opens the detail activity on the post's
 * id, acts on the screen, and then checks both the server's record of the post and the screen's
 * own state. A new session is created before each test and logged out after it. Results are polled
 * with waitFor because the screen's requests finish on other threads after the taps return.
 */
package com.mivaro.snmessenger.friendcircle.ui.statedetails;

import static android.os.Looper.getMainLooper;
import static com.mivaro.snmessenger.LoggedInApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.friendcircle.CircleSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.CirclePart;

/** J40: a post's detail: praise and take it back, comment, delete the comment, delete the post. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {
    /**
     * Rebuilt before each test; holds the signed-in user (me), a friend account, the app, and
     * helpers that publish posts and look them up on the server.
     */
    private CircleSession session;

    @Before
    public void logIn() throws Exception {
        session = new CircleSession();
    }

    @After
    public void logOut() throws Exception {
        session.app.logOut();
    }

    /**
     * Builds the detail activity with the post id in the DYNAMIC_ID extra and runs it through
     * setup. It then blocks until the content view shows the expected text, so callers always get
     * a screen whose post has already loaded.
     */
    private DynamicStateDetailActivity open(String id, String text) throws Exception {
        DynamicStateDetailActivity detail = Robolectric.buildActivity(DynamicStateDetailActivity.class,
                new Intent().putExtra("com.mivaro.saas.snmessenger.intent.extra.DYNAMIC_ID", id)).setup().get();
        // Polled rather than read once, because the content is filled in after setup returns.
        waitFor(() -> ((TextView) detail.findViewById(R.id.dynamic_state_content)).getText().toString().equals(text));
        return detail;
    }

    @Test
    public void praiseCommentOnAFriendsPost() throws Exception {
        String id = session.publish(session.friend, "J40 friend's post");
        DynamicStateDetailActivity detail = open(id, "J40 friend's post");
        // The waits below poll this one record, so they depend on it picking up changes from the
        // screen's later requests.
        CirclePart.Post post = session.serverPost("J40 friend's post");

        // The first tap adds one praise from the signed-in user, and the count view shows "1". A
        // second tap on the same button takes the praise back, and the server list empties again.
        detail.findViewById(R.id.dynamic_state_praise).performClick();
        waitFor(() -> post.praises.size() == 1);
        assertEquals(session.me.id, post.praises.get(0).uid);
        waitFor(() -> "1".contentEquals(((TextView) detail.findViewById(R.id.dynamic_state_praise_show)).getText()));
        detail.findViewById(R.id.dynamic_state_praise).performClick();
        waitFor(() -> post.praises.isEmpty());

        ((EditText) detail.findViewById(R.id.dynamic_state_input_message)).setText("J40 nice one");
        // Sending the typed text creates one server comment whose replyUid is the signed-in user,
        // and the activity's mCommentEntityList grows to one entry.
        detail.findViewById(R.id.dynamic_state_send_message).performClick();
        waitFor(() -> post.comments.size() == 1);
        assertEquals("J40 nice one", post.comments.get(0).text);
        assertEquals(session.me.id, post.comments.get(0).replyUid);
        assertEquals(1, detail.mCommentEntityList.size());

        // the commenter may delete their own comment
        detail.deleteComment(0);
        // The delete entry is picked by its label from the menu. Both the server's comment list
        // and the activity's list must end up empty.
        CircleSession.clickMenu(detail.getString(R.string.delete_comment_from_list));
        waitFor(() -> post.comments.isEmpty());
        waitFor(() -> detail.mCommentEntityList.isEmpty());
    }

    @Test
    public void publisherDeletesTheirPost() throws Exception {
        String id = session.publish(session.me, "J40 my post");
        DynamicStateDetailActivity detail = open(id, "J40 my post");
        // The delete icon is used on the signed-in user's own post. After the delete entry is
        // chosen, the post disappears from the server and the activity finishes itself.
        detail.findViewById(R.id.delete_item_icon).performClick();
        CircleSession.clickMenu(detail.getString(R.string.delete_dynamicstate));
        waitFor(() -> session.serverPost("J40 my post") == null);
        waitFor(detail::isFinishing);
        // Checked again once the screen is finishing, so the post is still absent after everything
        // the delete triggered has run.
        assertNull(session.serverPost("J40 my post"));
    }

    /** The server refuses the post (490): the permission notice shows and the stored copy stays. */
    @Test
    public void refusedPostKeepsTheStoredCopy() throws Exception {
        String id = session.publish(session.me, "J40 kept");
        // The first open loads the post while the user still holds FA_WEIBO, which leaves the
        // stored copy. That screen is finished before the function is taken away.
        open(id, "J40 kept").finish();
        // Without FA_WEIBO in the user's functions, the next load of the post is refused.
        session.me.functions.remove("FA_WEIBO");
        DynamicStateDetailActivity detail = open(id, "J40 kept");
        String denied = detail.getString(R.string.funcion_permission_denied);
        // The permission notice arrives as a toast, read through ShadowToast.
        waitFor(() -> denied.equals(ShadowToast.getTextOfLatestToast()));
        // what the sync thread posts after the notice runs too
        Thread.sleep(500);
        // Idling the main looper after the sleep runs any update the sync thread queued after the
        // toast. Without it, the assertion could pass against a screen that had not yet received
        // that update.
        shadowOf(getMainLooper()).idle();
        assertEquals("J40 kept", ((TextView) detail.findViewById(R.id.dynamic_state_content)).getText().toString());
    }

    /** Tapping a friend's comment answers it: the reply names the comment and its writer. */
    @Test
    public void replyToAComment() throws Exception {
        String id = session.publish(session.friend, "J40 asking");
        // The friend comments on their own post directly through comments/create.json with
        // replyCMTId "0", so the screen opens with exactly one comment, written by the friend.
        session.post("comments/create.json", "statusId", id, "uid", session.friend.id, "nick", "Alice",
                "replyUid", session.friend.id, "replyNick", "Alice", "comment", "J40 anyone?", "replyCMTId", "0");
        DynamicStateDetailActivity detail = open(id, "J40 asking");
        ListView comments = detail.findViewById(R.id.dynamic_state_comments_list);
        waitFor(() -> comments.getAdapter().getCount() == 1);
        CirclePart.Post post = session.serverPost("J40 asking");

        // getView builds a new row for position 0. Clicking that row's content view makes the next
        // send a reply to that comment.
        comments.getAdapter().getView(0, null, comments).findViewById(R.id.dynamic_state_comment_content).performClick();
        ((EditText) detail.findViewById(R.id.dynamic_state_input_message)).setText("J40 me!");
        detail.findViewById(R.id.dynamic_state_send_message).performClick();
        waitFor(() -> post.comments.size() == 2);
        CirclePart.Comment reply = post.comments.get(1);
        // The reply carries the first comment's id as replyCmtId, its uid is the friend who wrote
        // the answered comment, and its replyUid is the signed-in user.
        assertEquals(String.valueOf(post.comments.get(0).id), reply.replyCmtId);
        assertEquals(session.friend.id, reply.uid);
        assertEquals(session.me.id, reply.replyUid);
    }
}
