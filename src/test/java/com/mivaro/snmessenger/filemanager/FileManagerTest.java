/*
 * Robolectric UI tests of the file manager. Each test writes small files into the downloads path
 * from FileUtil, starts FileManagerActivity directly or through FileManagerSelectionActivity, and
 * drives it by clicking views. loaded polls the main looper and lays out the file list until rows
 * exist. positionOf finds a file's adapter position by absolute path and fails the test when the
 * file is absent. The tests cover returning a pick to the chooser, deleting after confirmation,
 * switching category while a folder read is pending, and hiding search results when nothing
 * matches.
 */
package com.mivaro.snmessenger.filemanager;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * J48: local files. The chooser opens the downloads folder; a file picked there comes back to the
 * caller in FILE_SELECTION; in browse mode a selected file is deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {

    @Test
    public void aPickedDownloadComesBackThroughTheChooser() throws Exception {
        File report = newDownload("report.txt");
        Intent call = new Intent().putExtra("com.mivaro.saas.snmessenger.intent.extra.MODE", 1);
        ActivityController<FileManagerSelectionActivity> chooser = Robolectric
                .buildActivity(FileManagerSelectionActivity.class, call).setup();
        // The click makes the chooser start FileManagerActivity; that intent is captured and used
        // to build the second activity, so the chooser's extras reach it.
        chooser.get().findViewById(R.id.select_downloaded).performClick();
        Intent open = shadowOf(chooser.get()).getNextStartedActivity();
        assertEquals(FileManagerActivity.class.getName(), open.getComponent().getClassName());

        FileManagerActivity files = Robolectric.buildActivity(FileManagerActivity.class, open).setup().get();
        ListView list = loaded(files);
        int position = positionOf(list, report);
        // Clicking the row selects the file; send_layout then finishes the list with result code 2
        // and the selection as its result intent.
        list.performItemClick(list.getChildAt(position), position, position);
        files.findViewById(R.id.send_layout).performClick();

        assertEquals(2, shadowOf(files).getResultCode());
        Intent picked = shadowOf(files).getResultIntent();
        // The list's result is handed to the chooser by hand. The chooser must pass on the same
        // code 2 and a FILE_SELECTION list holding one LocalFileInfo whose path is the report's
        // absolute path.
        shadowOf(chooser.get()).receiveResult(open, 2, picked);
        assertEquals(2, shadowOf(chooser.get()).getResultCode());
        ArrayList<LocalFileInfo> selection = shadowOf(chooser.get()).getResultIntent()
                .getParcelableArrayListExtra("com.mivaro.saas.snmessenger.intent.extra.FILE_SELECTION");
        assertEquals(1, selection.size());
        assertEquals(report.getAbsolutePath(), selection.get(0).path);
        assertTrue(chooser.get().isFinishing());
    }

    @Test
    public void aSelectedFileIsDeleted() throws Exception {
        File old = newDownload("old-notes.txt");
        // MODE 0 with DIR_SELECTION opens the downloads folder without the chooser, and the row is
        // selected through its checkbox rather than an item click.
        Intent open = new Intent().putExtra("com.mivaro.saas.snmessenger.intent.extra.MODE", 0)
                .putExtra("com.mivaro.saas.snmessenger.intent.extra.DIR_SELECTION", "intent.extra.selectDownloaded");
        FileManagerActivity files = Robolectric.buildActivity(FileManagerActivity.class, open).setup().get();
        ListView list = loaded(files);
        list.getChildAt(positionOf(list, old)).findViewById(R.id.file_select_checkbox).performClick();
        files.findViewById(R.id.delete_layout).performClick();
        // Delete first asks for confirmation in a popup window, and only its okMenu click removes
        // the file from disk.
        PopupWindow confirm = shadowOf(files.getApplication()).getLatestPopupWindow();
        assertNotNull("no confirmation", confirm);
        confirm.getContentView().findViewById(R.id.okMenu).performClick();

        assertFalse(old.exists());
    }

    @Test
    public void anotherCategoryIsListedOnlyWhenItIsRead() throws Exception {
        newDownload("a.txt");
        newDownload("b.txt");
        newDownload("c.txt");
        Intent open = new Intent().putExtra("com.mivaro.saas.snmessenger.intent.extra.MODE", 1);
        FileManagerActivity files = Robolectric.buildActivity(FileManagerActivity.class, open).setup().get();
        ListView list = loaded(files);
        // Adapter count before switching category, compared after the new folder has been read but
        // before its result is delivered.
        int shown = list.getCount();
        files.findViewById(R.id.classify_layout).performClick();
        ListView menu = (ListView) shadowOf(files.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.switch_listview);
        // The folder is read on its own thread, which the test lets finish before the UI thread goes on.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            // Joining the thread makes performItemClick return only after the read ends, while
            // work posted back to the paused main looper stays queued.
            Thread reader = new Thread(task);
            reader.start();
            try {
                reader.join();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        try {
            // Item 2 of the category menu starts the read; the finally block resets the executor
            // so later tests use the default one again.
            menu.performItemClick(null, 2, 2);
        } finally {
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
        // The read has finished but the main looper has not run, so the shown adapter must still
        // report the old count.
        assertEquals("rows changed under the shown list", shown, list.getAdapter().getCount());

        // Idling the main looper delivers the read's result; positionOf then fails unless the
        // downloads folder itself is listed in the new category.
        shadowOf(getMainLooper()).idle();
        positionOf(loaded(files), new File(FileUtil.getDownloadsPath()));
    }

    @Test
    public void aSearchThatMatchesNothingShowsNoEarlierMatches() throws Exception {
        newDownload("minutes.txt");
        Intent open = new Intent().putExtra("com.mivaro.saas.snmessenger.intent.extra.MODE", 0);
        FileManagerActivity files = Robolectric.buildActivity(FileManagerActivity.class, open).setup().get();
        loaded(files);
        EditText key = (EditText) files.findViewById(R.id.file_manager_search).findViewById(R.id.title_text);
        ListView found = (ListView) files.findViewById(R.id.filesearchlist);
        // Visibility is checked right after setText, so the text change must update the search
        // list at once, and a later key that matches nothing must hide it.
        key.setText("minutes");
        assertEquals(View.VISIBLE, found.getVisibility());

        key.setText("no-such-name");
        assertEquals(View.GONE, found.getVisibility());
    }

    private static File newDownload(String name) throws Exception {
        // Writes nine bytes of UTF-8 text into the downloads folder, replacing any file of the
        // same name.
        File f = new File(FileUtil.getDownloadsPath(), name);
        FileOutputStream out = new FileOutputStream(f);
        out.write("some text".getBytes("UTF-8"));
        out.close();
        return f;
    }

    /** Waits (bounded) for the folder to be read and its list laid out. */
    private static ListView loaded(FileManagerActivity files) throws InterruptedException {
        ListView list = (ListView) files.findViewById(R.id.filelist);
        // Gives up after 10 seconds and returns the list anyway, so callers then fail in
        // positionOf or getChildAt.
        long end = System.currentTimeMillis() + 10000;
        while ((list.getAdapter() == null || list.getChildCount() == 0) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            // Each pass sleeps 20 ms for the background read, runs posted main-looper work, and
            // lays out the list at 480 by 800, because ListView creates child views only during
            // layout.
            shadowOf(getMainLooper()).idle();
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
        }
        return list;
    }

    private static int positionOf(ListView list, File f) {
        // Walks adapter positions, not visible children, comparing each LocalFileInfo path with
        // the file's absolute path; the first match wins.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((LocalFileInfo) list.getAdapter().getItem(i)).path.equals(f.getAbsolutePath())) {
                return i;
            }
        }
        throw new AssertionError(f + " not listed");
    }
}
