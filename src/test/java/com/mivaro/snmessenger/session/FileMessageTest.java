/*
 * Exercises file messages end to end. A local file is written under the app's files directory and
 * handed to the chat through onActivityResult, as the file chooser would hand it. Bob's connection
 * receives the message and sends its body back, and the chat lists that as an incoming FILE
 * message. Clicking the row opens SNFileViewActivity, whose download and open buttons are driven
 * until an ACTION_VIEW intent points at a file with the original text. Last, a cloud disk file
 * registered on the server is passed the same way with result code 3 and must reach Bob.
 */
package com.mivaro.snmessenger.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.filemanager.LocalFileInfo;
import com.mivaro.snmessenger.filemanager.SNFileViewActivity;
import com.mivaro.snmessenger.iq.pan.PanListFileInfo;
import com.mivaro.snmessenger.obj.MessageData;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import standin.FilesPart;

/**
 * J14: a local file chosen for the chat (what FileManagerSelectionActivity hands back) is uploaded
 * and sent to Bob; the same file coming back from Bob is downloaded from the stand-in's file store
 * in SNFileViewActivity and opened. A cloud disk file is sent as a cloud file message.
 */
@RunWith(RobolectricTestRunner.class)
public class FileMessageTest {
    private ChatUsers users;

    @Before
    public void setUp() throws Exception {
        users = new ChatUsers();
        // The viewer needs mounted external storage before it downloads.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // free space on the card, which the viewer checks before a download
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
    }

    @After
    public void tearDown() throws Exception {
        users.close();
    }

    @Test
    public void localFileIsSentReceivedDownloadedAndOpened() throws Exception {
        final SessionActivity chat = ChatTest.openChat(users);
        // The content written here is compared byte for byte with the downloaded file at the end.
        File report = new File(users.alice.app.getFilesDir(), "report.txt");
        FileOutputStream out = new FileOutputStream(report);
        out.write("quarterly numbers".getBytes("UTF-8"));
        out.close();

        ArrayList<LocalFileInfo> chosen = new ArrayList<LocalFileInfo>();
        chosen.add(new LocalFileInfo(report.getAbsolutePath()));
        // Request code 4 with result code 2 passes the list of chosen local files under
        // FILE_SELECTION.
        chat.onActivityResult(4, 2, new Intent().putParcelableArrayListExtra(
                "com.mivaro.saas.snmessenger.intent.extra.FILE_SELECTION", chosen));

        Message sent = users.bobReceives();
        assertNotNull("Bob got nothing", sent);

        // Bob sends the same file back
        Message back = new Message(users.alice.user.jid(), Message.Type.chat);
        // Reusing the outgoing body makes the incoming message refer to the file Alice's send
        // already put in the server's file store.
        back.setBody(sent.getBody());
        users.bobConnection.sendPacket(back);
        // Both conditions keep Alice's own outgoing FILE message from matching; only the copy
        // coming back from Bob does.
        final MessageData got = ChatUsers.waitForMessage(chat, m -> m.getContentTypeClass() == MessageData.ContentTypeClass.FILE
                && m.getDirection() == MessageData.Direction.INCOMING);
        // rowOf builds the row view fresh, and clicking its file view starts the viewer, which is
        // captured instead of launched.
        View row = ChatUsers.rowOf(chat, got);
        row.findViewById(R.id.file).performClick();
        Intent view = shadowOf(chat).getNextStartedActivity();
        assertEquals(SNFileViewActivity.class.getName(), view.getComponent().getClassName());
        final SNFileViewActivity viewer = Robolectric.buildActivity(SNFileViewActivity.class, view).setup().get();
        // the buttons show once the viewer has the file's state from the server
        ChatUsers.waitFor(() -> viewer.findViewById(R.id.download_btn).getVisibility() == View.VISIBLE);
        viewer.findViewById(R.id.download_btn).performClick();
        // Both must hold: the stored message, reread by session and id, is marked cached, and the
        // open button has appeared.
        ChatUsers.waitFor(() -> {
            // getMessage reads the stored record, so the cached flag is checked there and not on
            // the listed object.
            MessageData m = MessageData.getMessage(got.getSessionID(), got.getId());
            return m.isAttachmentCached() && viewer.findViewById(R.id.open_btn).getVisibility() == View.VISIBLE;
        });
        viewer.findViewById(R.id.open_btn).performClick();
        // The open intent is read from the application's shadow, not the viewer's.
        Intent open = shadowOf(users.alice.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The intent's data path is the downloaded local file, and its content must equal what was
        // written at the start.
        assertEquals("quarterly numbers", new String(Files.readAllBytes(new File(open.getData().getPath()).toPath()), "UTF-8"));

        // a file from the cloud disk (result 3 of the chooser) goes out as a cloud file message
        FilesPart.CloudFile plan = users.alice.server.files.addCloudFile(users.alice.user.id, null, "plan.doc",
                "the plan".getBytes("UTF-8"));
        ArrayList<PanListFileInfo> cloud = new ArrayList<PanListFileInfo>();
        // Id, name, update time and path are copied from the server-side record, so the chat
        // refers to a file the server knows.
        cloud.add(new PanListFileInfo(plan.id, plan.name, false, "8", plan.updateTime, "/" + plan.name, 0, "", "", "doc"));
        chat.onActivityResult(4, 3, new Intent().putParcelableArrayListExtra(
                "com.mivaro.saas.snmessenger.intent.extra.FILE_SELECTION", cloud));
        // (Bob first gets the receipt of his file: fileReceive)
        Message cloudSent;
        // Loops past other bodies that arrive first, such as the receipt for Bob's file; each
        // bobReceives call still fails the test if 15 s pass with nothing.
        do {
            cloudSent = users.bobReceives();
            assertNotNull("Bob got no cloud file", cloudSent);
        } while (!cloudSent.getBody().contains("plan.doc"));
    }
}
