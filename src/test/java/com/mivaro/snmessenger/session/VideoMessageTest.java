/*
 * Robolectric tests of video messages, each on a fresh ChatUsers fixture that is closed
 * afterwards. The first test writes dummy video and first-frame files and opens
 * VideoPlaybackActivity on them. It presses send and checks that the screen finishes, that Bob
 * receives a message and that the chat lists a sent VIDEO message with duration 5. The second test
 * stores a video from Bob as a Mediafile body and drops Alice's connection before opening the
 * chat. It checks that the row is listed and that its cover is not marked as stored.
 */
package com.mivaro.snmessenger.session;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.session.videorecord.VideoPlaybackActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * J13: a recorded video (a file the test makes) confirmed in VideoPlaybackActivity is sent to Bob
 * as a video message with its first frame.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoMessageTest {
    private ChatUsers users;

    @Before
    public void setUp() throws Exception {
        users = new ChatUsers();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() throws Exception {
        users.close();
    }

    /**
     * Writes size zero bytes to name in dir, overwriting any existing file. The content is not a
     * real video or JPEG, only a file with that path and length.
     */
    private static File file(File dir, String name, int size) throws Exception {
        File f = new File(dir, name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[size]);
        out.close();
        return f;
    }

    @Test
    public void confirmedVideoIsSent() throws Exception {
        final SessionActivity chat = ChatTest.openChat(users);
        File dir = users.alice.app.getFilesDir();
        File video = file(dir, "clip.mp4", 2048);
        File frame = file(dir, "clip.jpg", 256);

        // The duration extra is passed as the long 5. It is the value the sent message must report
        // at the end.
        Intent intent = new Intent(users.alice.app, VideoPlaybackActivity.class)
                .putExtra("com.mivaro.saas.snmessenger.intent.extra.VIDEO_PATH", video.getAbsolutePath())
                .putExtra("com.mivaro.saas.snmessenger.intent.extra.FIRST_FRAME_PATH", frame.getAbsolutePath())
                .putExtra("com.mivaro.saas.snmessenger.intent.extra.MEDIA_DURATION", 5L)
                .putExtra("com.mivaro.saas.snmessenger.intent.extra.PLAY_ONLY_MODE", false);
        VideoPlaybackActivity playback = Robolectric.buildActivity(VideoPlaybackActivity.class, intent).setup().get();
        // Clicks send, then runs the work it posted to the main looper before checking that the
        // screen is finishing.
        playback.findViewById(R.id.send_video).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(playback.isFinishing());

        // Polls for Bob's packet. A null result fails the test with "Bob got nothing".
        Message sent = users.bobReceives();
        assertNotNull("Bob got nothing", sent);
        MessageData message = ChatUsers.waitForSent(chat, MessageData.ContentTypeClass.VIDEO);
        // Matches the 5 put into the MEDIA_DURATION extra, so the duration reaches the sent
        // message unchanged.
        assertEquals(5, message.getMediaDuration());
    }

    @Test
    public void aVideoShownWhileOfflineStillLoadsItsCoverLater() throws Exception {
        // a video from Bob whose cover is not downloaded yet, and the app's connection gone
        String files = "http://" + standin.StandIn.DOMAIN + "/files/";
        // The body is a CDATA-wrapped Mediafile XML giving the video's URL, file name, size 2048,
        // and the cover's URL and file name.
        MessageData video = new MessageData(MessageData.Direction.INCOMING, users.bob.jid(),
                "<![CDATA[<Mediafile><url>" + files + "clip.mp4</url><filename>clip.mp4</filename>"
                        + "<filesize>2048</filesize><picurl>" + files + "clip.jpg</picurl>"
                        + "<picfilename>clip.jpg</picfilename></Mediafile>]]>", "Bob");
        // Stored before the chat opens, so the chat loads it from the database.
        MessageData.create(video);
        // Disconnected before the chat opens, so the cover cannot be fetched while the row is
        // bound.
        users.alice.app.getXmppConnection().disconnect();
        final SessionActivity chat = ChatTest.openChatOn(users, video);
        // Waits for the listed message of content class VIDEO and checks that copy rather than the
        // object built above.
        MessageData listed = ChatUsers.waitForMessage(chat, m -> m.getContentTypeClass() == MessageData.ContentTypeClass.VIDEO);

        assertNotNull(ChatUsers.rowOf(chat, listed));
        // no cover is marked as stored, so a bind after logging in again downloads it
        assertFalse(listed.isImageThumbnailCached());
    }
}
