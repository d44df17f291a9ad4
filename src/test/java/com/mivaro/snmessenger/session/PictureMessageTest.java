/*
 * Robolectric tests of picture messages in SessionActivity, each on a fresh ChatUsers fixture that
 * is closed after the test. The first test writes a small blue JPEG into Alice's files directory
 * and passes it to the open chat as an activity result. It then checks that Bob receives a message
 * with a non-empty body and that the chat lists a sent IMAGE message. The second test stores a
 * picture from Bob that has not been downloaded and drops Alice's connection before opening the
 * chat. It then checks that the listed row keeps the attachment's file name.
 */
package com.mivaro.snmessenger.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Parcelable;

import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.picture.browser.MediaSelectItem;

import java.io.File;
import java.io.FileOutputStream;

import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * J11: a picture chosen in the preview (a file the test makes) is uploaded to the stand-in's file
 * server and sent to Bob as a picture message.
 */
@RunWith(RobolectricTestRunner.class)
public class PictureMessageTest {
    private ChatUsers users;

    @Before
    public void setUp() throws Exception {
        users = new ChatUsers();
        // Makes Environment report external storage as mounted, for code under test that checks
        // the storage state before it writes or reads media.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() throws Exception {
        // Runs even when a test fails, so the fixture is always closed.
        users.close();
    }

    @Test
    public void chosenPictureIsUploadedAndSent() throws Exception {
        final SessionActivity chat = ChatTest.openChat(users);
        File picture = new File(users.alice.app.getFilesDir(), "holiday.jpg");
        // 64 by 48 pixels, filled solid blue, so compress has real pixel data to write as a JPEG
        // at quality 90.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        FileOutputStream out = new FileOutputStream(picture);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();

        // what PicturePreview hands back for one chosen, uncompressed picture
        Intent result = new Intent().putExtra("com.mivaro.saas.snmessenger.intent.extra.IMAGE_PATH",
                new Parcelable[] { new MediaSelectItem(picture.getAbsolutePath(), false, "media_image", null, 0) });
        // Request code 2 with RESULT_OK is the call the test uses to deliver the picture into the
        // chat.
        chat.onActivityResult(2, Activity.RESULT_OK, result);

        Message sent = users.bobReceives();
        assertNotNull("Bob got nothing", sent);
        // Bob's copy alone is not enough: the chat itself must also list a sent message of content
        // class IMAGE.
        ChatUsers.waitForSent(chat, MessageData.ContentTypeClass.IMAGE);
        // Only checks that the body is not empty; its contents are never compared.
        assertTrue(sent.getBody(), sent.getBody().length() > 0);
    }

    @Test
    public void aPictureShownWhileOfflineKeepsItsFileName() throws Exception {
        // a picture from Bob, not yet downloaded, and the app's connection gone
        MessageData picture = new MessageData(MessageData.Direction.INCOMING, users.bob.jid(), null,
                "http://" + standin.StandIn.DOMAIN + "/files/beach.jpg", 2048, "beach.jpg", "Bob");
        // Stored before the chat opens, so the chat loads it from the database and does not
        // receive it.
        MessageData.create(picture);
        // Disconnected after storing, so the chat opens with no connection and cannot download the
        // picture while it builds the row.
        users.alice.app.getXmppConnection().disconnect();
        final SessionActivity chat = ChatTest.openChatOn(users, picture);
        MessageData listed = ChatUsers.waitForMessage(chat, m -> m.getContentTypeClass() == MessageData.ContentTypeClass.IMAGE);

        assertNotNull(ChatUsers.rowOf(chat, listed));
        // The expected name is the one given to the constructor above, next to size 2048.
        assertEquals("beach.jpg", listed.getAttachmentFileName());
    }
}
