/*
 * Robolectric tests of the cloud file manager against the files part of the StandIn server. Each
 * test logs in a fresh LoggedInApp before and logs it out after. It seeds files on the server for
 * that user and opens SNCloudFileManagerActivity in pick mode (MODE 1) or browse mode (MODE 0).
 * listed waits for rows to be laid out, and positionOf finds a file's row by its server id.
 * Results are read from the activity's shadow or from the server's state, and LoggedInApp.waitFor
 * covers the asynchronous server calls.
 */
package com.mivaro.snmessenger.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.LoggedInApp;
import com.mivaro.snmessenger.iq.pan.PanListFileInfo;
import com.mivaro.snmessenger.util.FileUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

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
 * J49: the cloud disk lists the user's files from the server; one picked there comes back to the
 * caller, one selected in browse mode is deleted on the server, and one opened is downloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudDiskTest {
    /**
     * Per-test session; its server and user are where each test seeds its files.
     */
    private LoggedInApp session;

    @Before
    public void logIn() throws Exception {
        session = new LoggedInApp("Owner");
    }

    @After
    public void logOut() throws Exception {
        session.logOut();
    }

    @Test
    public void aCloudFileIsPickedForSending() throws Exception {
        // The file is added for the logged-in user with null as the second argument. Its numeric
        // id is what list items carry, as a string.
        FilesPart.CloudFile plan = session.server.files.addCloudFile(session.user.id, null, "plan.doc",
                "the plan".getBytes("UTF-8"));
        SNCloudFileManagerActivity cloud = Robolectric.buildActivity(SNCloudFileManagerActivity.class,
                new Intent().putExtra("com.mivaro.saas.snmessenger.intent.extra.MODE", 1)).setup().get();
        ListView list = listed(cloud);
        int position = positionOf(list, plan);
        // In pick mode a row click selects the file, and the send button then sets the activity's
        // result.
        list.performItemClick(list.getChildAt(position), position, position);
        cloud.findViewById(R.id.send_layout).performClick();

        // Pick mode answers with result code 3 and the selection as a parcelable list, matched
        // back to the server file by id.
        assertEquals(3, shadowOf(cloud).getResultCode());
        ArrayList<PanListFileInfo> picked = shadowOf(cloud).getResultIntent()
                .getParcelableArrayListExtra("com.mivaro.saas.snmessenger.intent.extra.FILE_SELECTION");
        assertEquals(1, picked.size());
        assertEquals(String.valueOf(plan.id), picked.get(0).getId());
    }

    @Test
    public void aSelectedCloudFileIsDeleted() throws Exception {
        final FilesPart.CloudFile old = session.server.files.addCloudFile(session.user.id, null, "old.xls",
                "old numbers".getBytes("UTF-8"));
        SNCloudFileManagerActivity cloud = Robolectric.buildActivity(SNCloudFileManagerActivity.class,
                new Intent().putExtra("com.mivaro.saas.snmessenger.intent.extra.MODE", 0)).setup().get();
        ListView list = listed(cloud);
        // In browse mode, selecting goes through the row's checkbox, because an item click opens
        // the file there (see aCloudFileIsDownloaded).
        list.getChildAt(positionOf(list, old)).findViewById(R.id.file_select_checkbox).performClick();
        cloud.findViewById(R.id.delete_layout).performClick();
        // Delete asks for confirmation in a popup; the test takes the latest popup shown in the
        // application and presses its OK item.
        PopupWindow confirm = shadowOf(cloud.getApplication()).getLatestPopupWindow();
        assertNotNull("no confirmation", confirm);
        confirm.getContentView().findViewById(R.id.okMenu).performClick();

        // The server deletion happens asynchronously, so the looper is pumped until the file is
        // gone.
        LoggedInApp.waitFor(() -> session.server.files.cloudFile(old.id) == null);
        assertNull(session.server.files.cloudFile(old.id));
    }

    @Test
    public void aCloudFileIsDownloaded() throws Exception {
        FilesPart.CloudFile minutes = session.server.files.addCloudFile(session.user.id, null, "minutes.txt",
                "we met".getBytes("UTF-8"));
        SNCloudFileManagerActivity cloud = Robolectric.buildActivity(SNCloudFileManagerActivity.class,
                new Intent().putExtra("com.mivaro.saas.snmessenger.intent.extra.MODE", 0)).setup().get();
        ListView list = listed(cloud);
        int position = positionOf(list, minutes);
        list.performItemClick(list.getChildAt(position), position, position);
        // Opening a file in browse mode only records a start of SNFileViewActivity. The test
        // reuses that intent to build the activity itself.
        Intent view = shadowOf(cloud).getNextStartedActivity();
        assertEquals(SNFileViewActivity.class.getName(), view.getComponent().getClassName());

        // the phone has its storage card in, with room on it
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 1000 blocks in total, free and available for the storage directory, so a
        // free-space check finds room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        SNFileViewActivity file = Robolectric.buildActivity(SNFileViewActivity.class, view).setup().get();
        file.findViewById(R.id.download_btn).performClick();
        final File saved = new File(FileUtil.getDownloadsPath(), "minutes.txt");
        // Waits for the whole body: "we met" is 6 bytes in UTF-8, so a file that exists but is
        // still partly written does not pass.
        LoggedInApp.waitFor(() -> saved.exists() && saved.length() == 6);
        assertEquals("we met", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
    }

    @Test
    public void aCategoryListsAllItsFiles() throws Exception {
        // Twelve .doc files and one .mp3 make 13 in the unfiltered list. Filtering to documents
        // should drop only the song and leave 12.
        for (int i = 1; i <= 12; i++) {
            session.server.files.addCloudFile(session.user.id, null, "report" + i + ".doc",
                    "numbers".getBytes("UTF-8"));
        }
        session.server.files.addCloudFile(session.user.id, null, "song.mp3", "la la".getBytes("UTF-8"));
        SNCloudFileManagerActivity cloud = Robolectric.buildActivity(SNCloudFileManagerActivity.class,
                new Intent().putExtra("com.mivaro.saas.snmessenger.intent.extra.MODE", 0)).setup().get();
        final ListView list = listed(cloud);
        final int all = list.getAdapter().getCount();

        // the category menu's second entry: documents
        cloud.findViewById(R.id.classify_layout).performClick();
        ListView menu = (ListView) shadowOf(cloud.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.switch_listview);
        // Clicks menu position 1 with no view. The wait is for the count to differ from the
        // unfiltered total, and then it must be exactly 12.
        menu.performItemClick(null, 1, 1);
        LoggedInApp.waitFor(() -> list.getAdapter().getCount() != all);
        assertEquals(12, list.getAdapter().getCount());
    }

    /** Waits for the folder to be listed and its list laid out. */
    private static ListView listed(SNCloudFileManagerActivity cloud) throws Exception {
        // Measures and lays out at 480x800 on every round, because rows exist as children only
        // after layout. The tests' getChildAt(position) assumes the wanted row is among those laid
        // out in that height.
        final ListView list = (ListView) cloud.findViewById(R.id.filelist);
        LoggedInApp.waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            return list.getAdapter() != null && list.getChildCount() > 0;
        });
        return list;
    }

    /**
     * Linear search of the adapter by id string; a missing file fails the test with its name.
     */
    private static int positionOf(ListView list, FilesPart.CloudFile f) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (String.valueOf(f.id).equals(((PanListFileInfo) list.getAdapter().getItem(i)).getId())) {
                return i;
            }
        }
        throw new AssertionError(f.name + " not listed");
    }
}
