/*
 * Exercises the log sender. A log CSV is written into the log folder on external storage, a sender
 * is started, and the test waits for the file to vanish before it inspects what the server's file
 * store received. The first test hands MyLogSenderThread an explicit list of paths. The second
 * test gives no list; it calls startLogSender with storage reported as mounted and advances the
 * main looper by five minutes.
 */
package com.mivaro.snmessenger.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.mivaro.snmessenger.LoggedInApp;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * J52: an older log file is zipped, uploaded to the file store, reported through REGULAR_UPLOAD
 * and then removed.
 */
@RunWith(RobolectricTestRunner.class)
public class IMLogTest {
    /**
     * Signed in as "Logger" before each test and logged out after it; it also exposes the server's
     * file store.
     */
    private LoggedInApp session;

    @Before
    public void logIn() throws Exception {
        session = new LoggedInApp("Logger");
    }

    @After
    public void logOut() throws Exception {
        session.logOut();
    }

    @Test
    public void anOldLogIsZippedUploadedAndRemoved() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DouYa/log");
        dir.mkdirs();
        final File log = new File(dir, "Android-00000001-20261201AM.csv");
        FileOutputStream out = new FileOutputStream(log);
        // A header row and one data row, so the uploaded archive has real content to compare.
        out.write("time,type,context\n2026-12-01T09:00:00.000+0000,login,ok\n".getBytes("UTF-8"));
        out.close();
        ArrayList<String> logs = new ArrayList<String>();
        logs.add(log.getAbsolutePath());

        new IMLog.MyLogSenderThread(logs).start();
        // The wait requires both the CSV and the .zip beside it to be gone, so it ends only after
        // both the upload and the cleanup.
        LoggedInApp.waitFor(() -> !log.exists() && !new File(log.getPath() + ".zip").exists());

        assertEquals(1, session.server.files.logs.size());
        Object[] uploaded = session.server.files.logs.get(0);
        // Each stored upload is a pair: element 0 is the uploaded name, which must end in .zip,
        // and element 1 is its bytes, which are read back as a zip stream.
        assertTrue(String.valueOf(uploaded[0]), String.valueOf(uploaded[0]).endsWith(".zip"));
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream((byte[]) uploaded[1]));
        ZipEntry entry = zip.getNextEntry();
        // The first entry in the archive must be named after the CSV, which shows the uploaded zip
        // holds this log.
        assertTrue(entry.getName(), entry.getName().endsWith(log.getName()));
        assertFalse(log.exists());
    }

    @Test
    public void theStartedSenderUploadsAnOldLogFiveMinutesLater() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DouYa/log");
        dir.mkdirs();
        final File log = new File(dir, "Android-00000001-20261130PM.csv");
        FileOutputStream out = new FileOutputStream(log);
        out.write("time,type,context\n".getBytes("UTF-8"));
        out.close();

        // Taken as a baseline, so the assertion counts only the upload caused by this test.
        int uploaded = session.server.files.logs.size();
        // The sender is started only after external storage is reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        IMLog.startLogSender();
        // Moves the main looper's clock five minutes ahead so the delayed send runs without real
        // waiting. waitFor then covers the upload work that runs off the main thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        LoggedInApp.waitFor(() -> !log.exists());

        assertEquals(uploaded + 1, session.server.files.logs.size());
    }
}
