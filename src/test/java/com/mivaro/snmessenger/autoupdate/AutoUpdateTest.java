package com.mivaro.snmessenger.autoupdate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.login.LoginActivity;
import com.mivaro.snmessenger.login.LoginActivityTest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.LoginPart;
import standin.StandIn;

/** J7: the login screen checks the version; a newer one is offered, downloaded and handed to the installer. */
@RunWith(RobolectricTestRunner.class)
public class AutoUpdateTest {
    private StandIn server;
    private LoginPart.Release before;
    private SnApp app;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        app = LoginActivityTest.startApp();
        // Saved before the test publishes its own release, so tearDown can restore it.
        before = server.login.release();
    }

    @After
    public void tearDown() {
        server.login.publish(before);
    }

    @Test
    public void aNewerVersionIsOfferedDownloadedAndInstalled() throws Exception {
        byte[] apk = "the apk of version 2".getBytes(StandardCharsets.UTF_8);
        // The package here is 20 bytes, so its size is 20 / 1048576 ≈ 0.000019 MB.
        server.login.publish(new LoginPart.Release(2, "Faster login", apk, 0));

        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The offer shows as a popup window on the application after the version check comes back,
        // so the test polls for it.
        LoginActivityTest.await(() -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing());
        View offer = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals("Faster login", ((TextView) offer.findViewById(R.id.content)).getText().toString());
        // the size in MB with one decimal, not a cut "1.9E-5"
        assertEquals("升级(0.0MB)", ((TextView) offer.findViewById(R.id.okMenu)).getText().toString());
        offer.findViewById(R.id.okMenu).performClick();

        // A one-element array lets the lambda store the intent it found, since a lambda cannot
        // assign a local variable.
        final Intent[] install = new Intent[1];
        LoginActivityTest.await(() -> (install[0] = shadowOf(activity).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(install[0].getAction()));
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The installer receives a file path; its content must equal the published bytes, showing
        // the download came through whole.
        assertArrayEquals(apk, Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
    }
}
