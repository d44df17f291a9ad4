/*
 * Robolectric tests that drive a message row's menus as a user would, through the pick helpers. A
 * pick long-presses one view of the row and takes the latest popup window from the application's
 * shadow. It then walks the paired ITEMS and SLOTS ids and clicks the first visible slot whose
 * text equals the wanted string resource. The tests check the outcome in Android services
 * (clipboard, started intents, toasts, external storage), in stored MessageData, and in the
 * server's history and file part reached through users. Each test starts from fresh ChatUsers and
 * closes them afterwards.
 */
package com.mivaro.snmessenger.session;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.contacts.transmit.ForwardMessageActivity;
import com.mivaro.snmessenger.filemanager.LocalFileInfo;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.picture.browser.MediaSelectItem;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.FilesPart;

/**
 * J18: the long-press menu of a message row (TvContentListener): copy, forward
 * (ForwardMessageActivity), delete locally (CopyTextActivity.HideMsgTask) or on the server too
 * (CopyTextActivity.ClearTask), save a file to the cloud disk (SaveAsPanAsyncTask) and send it by
 * mail (TransToEmailTask), save a picture to the camera folder; and a failed message sent again from its failed mark (SendFailListener).
 */
@RunWith(RobolectricTestRunner.class)
public class MessageMenuTest {
    /**
     * ITEMS holds the text views of the eight menu entries and SLOTS their clickable containers,
     * paired by index. pick loops over ITEMS.length and indexes SLOTS with the same i, so both
     * arrays must keep the same length and order.
     */
    private static final int[] ITEMS = { R.id.longclick_menu1, R.id.longclick_menu2, R.id.longclick_menu3,
            R.id.longclick_menu4, R.id.longclick_menu5, R.id.longclick_menu6, R.id.longclick_menu7,
            R.id.longclick_menu8 };
    private static final int[] SLOTS = { R.id.icon_and_text1, R.id.icon_and_text2, R.id.icon_and_text3,
            R.id.icon_and_text4, R.id.icon_and_text5, R.id.icon_and_text6, R.id.icon_and_text7,
            R.id.icon_and_text8 };
    private ChatUsers users;

    @Before
    public void setUp() throws Exception {
        users = new ChatUsers();
    }

    @After
    public void tearDown() throws Exception {
        users.close();
    }

    /** Long-presses the message's text and picks the menu item with the given text. */
    private void pick(SessionActivity chat, MessageData msg, int item) {
        // Text rows are long-pressed on tv_chatcontent; file and picture rows go through the
        // overload with R.id.file or R.id.pic_show.
        pick(chat, msg, R.id.tv_chatcontent, item);
    }

    /** Long-presses the view of the message's row and picks the menu item with the given text. */
    private void pick(SessionActivity chat, MessageData msg, int view, int item) {
        // rowOf must find the row for msg; a null row fails here with a NullPointerException.
        ChatUsers.rowOf(chat, msg).findViewById(view).performLongClick();
        // This relies on the long press having just opened a popup; otherwise an older popup would
        // be searched.
        View menu = shadowOf(users.alice.app).getLatestPopupWindow().getContentView();
        // The item is matched by its resolved string, e.g. R.string.copy_text, so the comparison
        // follows the displayed language.
        String wanted = chat.getString(item);
        for (int i = 0; i < ITEMS.length; i++) {
            View slot = menu.findViewById(SLOTS[i]);
            // Hidden slots are skipped even when their text matches, and the first visible match
            // wins.
            if (slot.getVisibility() == View.VISIBLE && wanted.equals(((TextView) menu.findViewById(ITEMS[i])).getText().toString())) {
                slot.performClick();
                return;
            }
        }
        // No visible entry had the wanted text, so the test fails and names that text.
        throw new AssertionError("no menu item " + wanted);
    }

    /** Alice's text, sent and delivered. */
    private MessageData sent(final SessionActivity chat, final String text) throws Exception {
        ((EditText) chat.findViewById(R.id.input_message)).setText(text);
        chat.findViewById(R.id.send_message).performClick();
        // bobReceives gives Bob's copy, or null, which fails the send at once.
        assertNotNull("Bob got nothing", users.bobReceives());
        // Waiting for SUCCEED gives the later menu steps a delivered message, and the row that the
        // menu acts on is then drawn for that state.
        ChatUsers.waitFor(() -> ChatUsers.find(chat, text) != null
                && ChatUsers.find(chat, text).getDeliveryStatus() == MessageData.DeliveryStatus.SUCCEED);
        return ChatUsers.find(chat, text);
    }

    @Test
    public void copyForwardDeleteLocallySaveToCloudAndMail() throws Exception {
        final SessionActivity chat = ChatTest.openChat(users);
        final MessageData msg = sent(chat, "meet at noon");

        pick(chat, msg, R.string.copy_text);
        ClipboardManager clipboard = (ClipboardManager) users.alice.app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy must put exactly the body, with no sender or time, in the first clip item.
        assertEquals("meet at noon", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        pick(chat, msg, R.string.forward_text);
        // Lets the forward action start its activity before the intent is read.
        shadowOf(getMainLooper()).idle();
        Intent forward = shadowOf(chat).getNextStartedActivity();
        assertEquals(ForwardMessageActivity.class.getName(), forward.getComponent().getClassName());
        Bundle fwd = forward.getBundleExtra("com.mivaro.saas.snmessenger.intent.extra.FWD_MSG");
        // The forwarded message is identified by its id as an int inside the FWD_MSG bundle.
        assertEquals(msg.getId(), fwd.getInt("com.mivaro.saas.snmessenger.intent.extra.MSG_ID"));

        pick(chat, msg, R.string.delete_from_text);
        PopupWindow how = shadowOf(users.alice.app).getLatestPopupWindow();
        how.getContentView().findViewById(R.id.menu1).performClick(); // only here
        // Deleting only here removes the row from the chat but keeps the stored message, flagged
        // hidden; the server-side delete in the next test removes it instead.
        ChatUsers.waitFor(() -> ChatUsers.find(chat, "meet at noon") == null);
        MessageData kept = MessageData.getMessage(msg.getSessionID(), msg.getId());
        assertTrue(kept.isMsgHidden());

        // a file sent in the chat is saved to the cloud disk's IM folder and sent by mail
        File notes = new File(users.alice.app.getFilesDir(), "notes.txt");
        Files.write(notes.toPath(), "minutes".getBytes("UTF-8"));
        ArrayList<LocalFileInfo> chosen = new ArrayList<LocalFileInfo>();
        chosen.add(new LocalFileInfo(notes.getAbsolutePath()));
        // Feeds the chat's result handler the selected file under FILE_SELECTION directly, with no
        // picker screen.
        chat.onActivityResult(4, 2, new Intent().putParcelableArrayListExtra(
                "com.mivaro.saas.snmessenger.intent.extra.FILE_SELECTION", chosen));
        assertNotNull("Bob got nothing", users.bobReceives());
        // waitForSent returns the chat's message of content type FILE once it is sent.
        final MessageData file = ChatUsers.waitForSent(chat, MessageData.ContentTypeClass.FILE);
        // The server's file part records what the cloud-disk and mail actions receive.
        final FilesPart files = users.alice.server.files;
        pick(chat, file, R.id.file, R.string.save_as_suning_pan);
        // The expected toast is the file name followed by the success text, e.g. "notes.txt" and
        // then that string.
        final String saved = "notes.txt" + chat.getString(R.string.save_pan_success);
        ChatUsers.waitFor(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
        pick(chat, file, R.id.file, R.string.trans_to_email);
        // Exactly one mail is expected; the first element of each recorded entry is a JSON body
        // naming the file and the toAddress.
        ChatUsers.waitFor(() -> files.mails.size() == 1);
        assertTrue(files.mails.get(0)[0], files.mails.get(0)[0].contains("notes.txt"));
        // to the company mail of Alice's profile, as the sync after login stored it
        assertEquals(users.alice.user.card.get("email"), new JSONObject(files.mails.get(0)[0]).getString("toAddress"));

        // a picture sent in the chat is saved to the camera folder, and the toast names it
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File picture = new File(users.alice.app.getFilesDir(), "holiday.jpg");
        FileOutputStream out = new FileOutputStream(picture);
        // A real 64 by 48 JPEG is written so that the chat has an actual picture to send and to
        // save.
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The picture comes back through onActivityResult as an array of MediaSelectItem under
        // IMAGE_PATH.
        chat.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("com.mivaro.saas.snmessenger.intent.extra.IMAGE_PATH",
                new Parcelable[] { new MediaSelectItem(picture.getAbsolutePath(), false, "media_image", null, 0) }));
        assertNotNull("Bob got nothing", users.bobReceives());
        MessageData image = ChatUsers.waitForSent(chat, MessageData.ContentTypeClass.IMAGE);
        pick(chat, image, R.id.pic_show, R.string.save_pic_topath);
        // The toast is the save_pic_file_ok string formatted with the folder "DCIM/Camera".
        assertEquals(chat.getString(R.string.save_pic_file_ok, "DCIM/Camera"), ShadowToast.getTextOfLatestToast());
        // The saved copy keeps the attachment's file name under external storage; this needs the
        // MEDIA_MOUNTED state set above.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + image.getAttachmentFileName()).exists());
    }

    @Test
    public void deleteOnTheServerTooRemovesTheMessage() throws Exception {
        final SessionActivity chat = ChatTest.openChat(users);
        final MessageData msg = sent(chat, "delete me everywhere");

        pick(chat, msg, R.string.delete_from_text);
        // menu6 is the delete that also removes the message on the server.
        shadowOf(users.alice.app).getLatestPopupWindow().getContentView().findViewById(R.id.menu6).performClick();
        // A null from getMessage means the stored message is gone, not just hidden as with menu1.
        ChatUsers.waitFor(() -> ChatUsers.find(chat, "delete me everywhere") == null
                && MessageData.getMessage(msg.getSessionID(), msg.getId()) == null);
        // The server's history between Alice and Bob must end up empty, too.
        ChatUsers.waitFor(() -> users.alice.server.history.historyOf(users.alice.user, users.bob.jid()).isEmpty());
    }

    @Test
    public void aFailedMessageIsSentAgainFromItsFailedMark() throws Exception {
        // a text whose sending failed earlier, stored as the chat stores it
        MessageData failed = new MessageData(MessageData.Direction.OUTGOING, users.bob.jid(), "try again", "Bob");
        // FAILED is what makes the row show its send_fail mark.
        failed.setDeliveryStatus(MessageData.DeliveryStatus.FAILED);
        MessageData.create(failed);
        final SessionActivity chat = ChatTest.openChatOn(users, failed);
        ChatUsers.waitFor(() -> ChatUsers.find(chat, "try again") != null);
        final MessageData listed = ChatUsers.find(chat, "try again");

        View mark = ChatUsers.rowOf(chat, listed).findViewById(R.id.send_fail);
        assertEquals(View.VISIBLE, mark.getVisibility());
        // Tapping the failed mark opens a popup, and its menu4 entry sends the message again.
        mark.performClick();
        shadowOf(users.alice.app).getLatestPopupWindow().getContentView().findViewById(R.id.menu4).performClick();

        Message again = users.bobReceives();
        assertNotNull("Bob got nothing", again);
        assertTrue(again.getBody(), again.getBody().contains("try again"));
        // This reads the stored message, not the listed object, so it checks that the new status
        // was written to storage.
        ChatUsers.waitFor(() -> MessageData.getMessage(listed.getSessionID(), listed.getId())
                .getDeliveryStatus() == MessageData.DeliveryStatus.SUCCEED);
    }
}
