/*
 * Walks a voice message from a press on the speak button to bob and back again. Pressing down
 * makes the chat start RecordService. The test builds that service from the captured intent,
 * writes the sound file under the service's path and time, and lets three seconds of main-looper
 * time pass. Releasing the button must stop the service, and the sent message must be AUDIO with a
 * duration of 3. The same body sent back by bob must then show in the chat as incoming audio with
 * the same duration.
 */
package com.mivaro.snmessenger.session;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.obj.MessageData;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * J12: holding the speak button records through RecordService (the shadowed recorder; the test
 * writes the sound file it would have made); releasing it sends the file as a voice message.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceMessageTest {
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

    private static void touch(View v, int action) {
        // Down time and event time are both now, at 10,10 in the view's coordinates, with no meta
        // state. The event is recycled after dispatch, so nothing may keep it.
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, 10, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** The last start of RecordService among the services the app started. */
    private static Intent startedRecorder(ChatUsers users) {
        Intent found = null;
        Intent i;
        // Drains the whole queue of started services, so later calls see none of these. The last
        // RecordService intent is the one kept, and null means none was started.
        while ((i = shadowOf(users.alice.app).getNextStartedService()) != null) {
            if (i.getComponent() != null && RecordService.class.getName().equals(i.getComponent().getClassName())) {
                found = i;
            }
        }
        return found;
    }

    @Test
    public void recordedSoundIsSentAsAVoiceMessage() throws Exception {
        final SessionActivity chat = ChatTest.openChat(users);
        View speak = chat.findViewById(R.id.press_speak);
        speak.setVisibility(View.VISIBLE);

        touch(speak, MotionEvent.ACTION_DOWN);
        shadowOf(getMainLooper()).idle();
        Intent start = startedRecorder(users);
        assertNotNull("no recording started", start);
        // Flags 0 and start id 1. getPath and getTime are read only after onStartCommand has run.
        ServiceController<RecordService> recorder = Robolectric.buildService(RecordService.class, start).create()
                .startCommand(0, 1);
        // Named from the service's time with .amr, in the service's path, so the file is where the
        // recording would have been written.
        File sound = new File(recorder.get().getPath(), recorder.get().getTime() + ".amr");
        FileOutputStream out = new FileOutputStream(sound);
        // Ten bytes: the characters #!AMR and a newline, then four more bytes, which makes a
        // short, non-empty file.
        out.write(new byte[] { '#', '!', 'A', 'M', 'R', '\n', 1, 2, 3, 4 });
        out.close();
        // These three seconds of simulated time are where the duration of 3 asserted below comes
        // from.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));

        touch(speak, MotionEvent.ACTION_UP);
        shadowOf(getMainLooper()).idle();
        // getNextStoppedService returns the first stopped service. The assertion needs that to be
        // RecordService, so no other service may have been stopped before it.
        Intent stop = shadowOf(users.alice.app).getNextStoppedService();
        assertEquals(RecordService.class.getName(), stop.getComponent().getClassName());
        recorder.destroy();

        Message sent = users.bobReceives();
        assertNotNull("Bob got nothing", sent);
        MessageData voice = ChatUsers.waitForSent(chat, MessageData.ContentTypeClass.AUDIO);
        assertEquals(3, voice.getMediaDuration());
        // Passes if the body names the file or the cached attachment path ends with it, whichever
        // way the app refers to the file.
        assertTrue(sent.getBody(), sent.getBody().contains(sound.getName()) || voice.getAttachmentCached().endsWith(sound.getName()));

        // Bob sends the same voice message back: Alice's chat shows it as audio, with its duration
        Message back = new Message(users.alice.user.jid(), Message.Type.chat);
        // The body is reused unchanged, so the incoming copy must yield AUDIO and 3 from the body
        // alone.
        back.setBody(sent.getBody());
        users.bobConnection.sendPacket(back);
        MessageData got = ChatUsers.waitForMessage(chat, m -> m.getDirection() == MessageData.Direction.INCOMING);
        assertEquals(MessageData.ContentTypeClass.AUDIO, got.getContentTypeClass());
        assertEquals(3, got.getMediaDuration());
    }
}
