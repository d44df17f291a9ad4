/*
 * Checks posting from DynamicStateSendActivity: plain text, text with a topic and a gallery
 * picture, and text with a mentioned friend. Each test gets a fresh CircleSession and clears the
 * static send throttle by reflection, then logs out afterwards. The topic screen, gallery and
 * contact picker are not run: their static results are set, and Robolectric's receiveResult
 * returns the intent the send screen started. The post is then sent with title_icon3 and polled on
 * the server by its text.
 */
package com.mivaro.snmessenger.friendcircle.ui.sendstate;

import static com.mivaro.snmessenger.LoggedInApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.contacts.SelectContactsActivity;
import com.mivaro.snmessenger.friendcircle.CircleSession;
import com.mivaro.snmessenger.friendcircle.request.topic.TopicBean;
import com.mivaro.snmessenger.friendcircle.ui.statedetails.DynamicStateDetailActivity;
import com.mivaro.snmessenger.friendcircle.ui.topicsearch.TopicMainActivity;
import com.mivaro.snmessenger.meeting.MeetingMembersEntity;
import com.mivaro.snmessenger.picture.browser.MediaSelectItem;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.CirclePart;

/** J39: the user writes a post and sends it; the server keeps it under their id and name. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {
    /**
     * Supplies the logged-in user me, the friend, the app and the serverPost lookup that every
     * test uses.
     */
    private CircleSession session;

    @Before
    public void logIn() throws Exception {
        session = new CircleSession();
        // the send throttle is one for the process: start each test without a recent send
        Field timer = SendDynamicStateTimer.class.getDeclaredField("sendDynamicStateTimer");
        timer.setAccessible(true);
        timer.set(null, null);
    }

    @After
    public void logOut() throws Exception {
        session.app.logOut();
    }

    @Test
    public void writtenPostReachesTheServer() throws Exception {
        DynamicStateSendActivity send = Robolectric.buildActivity(DynamicStateSendActivity.class).setup().get();
        ((EditText) send.findViewById(R.id.editSample)).setText("J39 hello circle");
        // title_icon3 sends the post. The upload runs asynchronously, so the server is polled for
        // the text.
        send.findViewById(R.id.title_icon3).performClick();
        waitFor(() -> session.serverPost("J39 hello circle") != null);
        assertEquals(session.me.id, session.serverPost("J39 hello circle").uid);
        // The stored post carries the sender's id and nick, and "Bob" is the name of
        // CircleSession's user.
        assertEquals("Bob", session.serverPost("J39 hello circle").nick);

        // a second post right after the first is refused for a while
        ((EditText) send.findViewById(R.id.editSample)).setText("J39 too soon");
        send.findViewById(R.id.title_icon3).performClick();
        // The refusal happens at once, so the toast and the missing post are checked without
        // waiting.
        assertEquals(send.getString(R.string.send_too_fast), ShadowToast.getTextOfLatestToast());
        assertNull(session.serverPost("J39 too soon"));
    }

    /** A picture from the gallery and a topic from the topic screen go with the post. */
    @Test
    public void pictureAndTopicGoWithThePost() throws Exception {
        DynamicStateSendActivity send = Robolectric.buildActivity(DynamicStateSendActivity.class).setup().get();
        ((EditText) send.findViewById(R.id.editSample)).setText("J39 with picture ");

        // #topic: the topic screen hands back the chosen topic
        send.findViewById(R.id.insert_topic).performClick();
        // The click starts the topic screen for a result, and its recorded intent is reused so the
        // result matches that request.
        Intent topicRequest = shadowOf(send).getNextStartedActivityForResult().intent;
        // The topic screen hands back its choice through a static item rather than the result
        // intent, so the item is set before the empty intent is delivered.
        TopicMainActivity.setResultItem(new TopicBean("1", "102", "Tech talk", "", "", "0", null));
        shadowOf(send).receiveResult(topicRequest, Activity.RESULT_OK, new Intent());

        // a picture: the grid's last cell opens the menu, "choose from album" the gallery
        File picture = new File(send.getFilesDir(), "j39.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        GridView grid = send.findViewById(R.id.gridView);
        // The grid's last cell opens a menu, and select_pic picks the album entry, which starts
        // the gallery for a result.
        grid.performItemClick(null, grid.getCount() - 1, 0);
        CircleSession.clickMenu(send.getString(R.string.select_pic));
        Intent galleryRequest = shadowOf(send).getNextStartedActivityForResult().intent;
        // The gallery's answer is an IMAGE_PATH array of MediaSelectItem, here a single image at
        // the file's path.
        shadowOf(send).receiveResult(galleryRequest, Activity.RESULT_OK, new Intent().putExtra(
                "com.mivaro.saas.snmessenger.intent.extra.IMAGE_PATH",
                new Parcelable[] {new MediaSelectItem(picture.getPath(), false, "image", null, 0)}));

        send.findViewById(R.id.title_icon3).performClick();
        waitFor(() -> session.serverPost("J39 with picture") != null);
        // The chosen topic is stored in the content as {{#name#|id}} markup, built from the
        // TopicBean's name and its second field. The one picture gives a single entry in pictures.
        assertTrue(session.serverPost("J39 with picture").content.contains("{{#Tech talk#|102}}"));
        assertEquals(1, session.serverPost("J39 with picture").pictures.size());
    }

    /**
     * @people: a friend picked from the contacts, even one with a space in the name, is named in the
     * post by their id, gets a notice, and their name in the post opens their own posts under their
     * full JID.
     */
    @Test
    public void mentionedFriendGetsANotice() throws Exception {
        DynamicStateSendActivity send = Robolectric.buildActivity(DynamicStateSendActivity.class).setup().get();
        ((EditText) send.findViewById(R.id.editSample)).setText("J39 look ");
        // notify_sample opens the contact picker for a result.
        send.findViewById(R.id.notify_sample).performClick();
        Intent pick = shadowOf(send).getNextStartedActivityForResult().intent;
        // The picker's selection is read from a static list: one entity whose display name
        // contains a space and whose jid is the friend's full JID.
        SelectContactsActivity.setListFriends(Collections.singletonList(
                new MeetingMembersEntity("Alice Lee", session.friend.jid(), "", "")));
        // The picker's result is delivered with code 3, not RESULT_OK.
        shadowOf(send).receiveResult(pick, 3, new Intent());
        send.findViewById(R.id.title_icon3).performClick();
        waitFor(() -> session.serverPost("J39 look") != null);
        CirclePart.Post post = session.serverPost("J39 look");
        // The mention is stored as {{@id|name}}, with the bare id rather than the JID and the name
        // keeping its space.
        assertTrue(post.content.contains("{{@" + session.friend.id + "|Alice Lee}}"));
        // The friend's notices are read straight from the server and must name this post's
        // statusId.
        assertTrue(session.post("notice/getList.json", "uid", session.friend.id)
                .contains("\"statusId\":\"" + post.id + "\""));

        DynamicStateDetailActivity detail = Robolectric.buildActivity(DynamicStateDetailActivity.class, new Intent()
                .putExtra("com.mivaro.saas.snmessenger.intent.extra.DYNAMIC_ID", String.valueOf(post.id))).setup().get();
        TextView content = detail.findViewById(R.id.dynamic_state_content);
        // The rendered content shows the mention as @Alice Lee rather than the markup.
        waitFor(() -> content.getText().toString().contains("@Alice Lee"));
        ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class)[0].onClick(content);
        assertEquals(session.friend.jid(), shadowOf(detail).getNextStartedActivity()
                .getStringExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_JID"));
    }
}
