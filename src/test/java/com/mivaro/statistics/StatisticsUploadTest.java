/*
 * Robolectric tests that the statistics module uploads what the app records: page views, custom
 * error data and the timing of an instrumented HTTP request. Each test clears StatisticsPart's
 * record of uploads, shows an activity and ends the session with StatisticsProcessor.stop. It then
 * uses sent to poll, for up to 15 seconds, for an upload to a given path whose parameter contains
 * all the expected pieces. The offline test turns off the active network so that records queue in
 * SettingsStore, then restores it and checks that the next activity's session sends the queues.
 */
package com.mivaro.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mivaro.snmessenger.BaseActivity;
import com.mivaro.snmessenger.LoggedInApp;
import com.mivaro.snmessenger.StartPager;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.statistics.tools.SNInstrumentation;
import com.mivaro.statistics.tools.SettingsStore;
import com.mivaro.statistics.tools.StatisticsTracker;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIn;
import standin.StatisticsPart;

/**
 * J53: SnApp starts the statistics module; a page shown by the launcher screen (a BaseActivity)
 * and an error logged through util/LogX are uploaded to the stand-in when the session ends.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsUploadTest {

    @BeforeClass
    public static void startStandIn() throws Exception {
        // before the module starts, so that its first lookups already reach the stand-in
        StandIn.start();
    }

    @Test
    public void pageAndCustomEventAreUploaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Clears earlier uploads so that a match found by sent comes from this test.
        StatisticsPart statistics = StandIn.start().statistics;
        statistics.uploads.clear();

        // Shown and then paused, so the page is recorded before stop ends the session.
        Robolectric.buildActivity(StartPager.class).setup().pause();
        LogX.e("StatisticsUploadTest", "custom event for the stand-in");
        StatisticsProcessor.stop(app);

        assertNotNull("page not uploaded", sent(statistics, "/sa/phoneSDK.gif", "typedata",
                "\"info_page\":\"", "|com.mivaro.snmessenger.StartPager|"));
        assertNotNull("custom data not uploaded", sent(statistics, "/customSDK.gif", "custom_data",
                "|Error|error|", "Error:custom event for the stand-in:S"));
    }

    @Test
    public void recordsMadeOfflineAreSentAtTheNextSessionStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StatisticsPart statistics = StandIn.start().statistics;
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // Removing the active network makes the device look offline. The saved NetworkInfo is put
        // back later.
        shadowOf(cm).setActiveNetworkInfo(null);
        statistics.uploads.clear();

        Robolectric.buildActivity(BaseActivity.class).setup().pause();
        HashMap<String, Object> customData = new HashMap<String, Object>();
        customData.put("Error", "kept while offline");
        StatisticsProcessor.setCustomData("error", "Error", customData);
        StatisticsProcessor.stop(app);
        SettingsStore store = SettingsStore.getInstance(app);
        // Polls every 50 ms, for at most 15 seconds, until both the "sendQueue" and "sendQueuecus"
        // values in SettingsStore are non-empty. The loop ends quietly on timeout, and the
        // zero-upload assert still runs.
        long end = System.currentTimeMillis() + 15000;
        while ((store.getValue("sendQueue").isEmpty() || store.getValue("sendQueuecus").isEmpty())
                && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        // The sum is 0 only when neither path got any upload while offline.
        assertEquals(0, statistics.uploadsTo("/sa/phoneSDK.gif").size() + statistics.uploadsTo("/customSDK.gif").size());

        // back online: the next screen starts a session, which sends the queues
        shadowOf(cm).setActiveNetworkInfo(network);
        // Set up without pause: starting the session alone is what has to send the queued records.
        Robolectric.buildActivity(BaseActivity.class).setup();
        assertNotNull("queued page not sent", sent(statistics, "/sa/phoneSDK.gif", "typedata",
                "|com.mivaro.snmessenger.BaseActivity|"));
        assertNotNull("queued custom data not sent", sent(statistics, "/customSDK.gif", "custom_data",
                "Error:kept while offline:S"));
    }

    @Test
    public void requestDurationCoversTheWaitForTheResponse() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandIn standIn = StandIn.start();
        StatisticsPart statistics = standIn.statistics;
        statistics.uploads.clear();
        // The route sleeps 300 ms before it answers, which sets the lower bound the duration is
        // checked against.
        standIn.http.route("/slowAnswer", r -> {
            Thread.sleep(300);
            r.text("text/plain", "ok");
        });

        Robolectric.buildActivity(BaseActivity.class).setup().pause();
        // the session start asks the stand-in for its sampling plan; wait for the reply
        LoggedInApp.waitFor(() -> StatisticsTracker.getInstance().getReportMode() == 1);
        HttpURLConnection conn = (HttpURLConnection) SNInstrumentation.openConnection(
                new URL("http://apm.example/slowAnswer"));
        // getResponseCode sends the request and blocks until the reply comes, so the 300 ms wait
        // falls inside the measured call.
        assertEquals(200, conn.getResponseCode());
        StatisticsProcessor.stop(app);

        String httpData = sent(statistics, "/perfSDK.gif", "http_data", "/slowAnswer|");
        assertNotNull("request not uploaded", httpData);
        // Takes the part of http_data from this request's path on and splits it on the pipe,
        // escaped because | is regex alternation. Field index 5 is read as the duration in ms, so
        // "/slowAnswer|a|b|c|d|312|..." gives 312, which passes.
        String entry = httpData.substring(httpData.indexOf("/slowAnswer|"));
        long duration = Long.parseLong(entry.split("\\|")[5]);
        assertTrue("duration " + duration + " ms leaves out the server's 300 ms", duration >= 300);
    }

    /** Waits (bounded) for an upload to path whose param holds every part; returns that param. */
    private static String sent(StatisticsPart statistics, String path, String param, String... parts)
            throws InterruptedException {
        // A do-while loop, so the uploads are checked at least once even if the deadline has
        // already passed.
        long end = System.currentTimeMillis() + 15000;
        do {
            for (StatisticsPart.Upload u : statistics.uploadsTo(path)) {
                String value = u.params.get(param);
                // Starts false when the parameter is missing, and the && below then never calls
                // contains on null. With no parts, any upload that has the parameter matches.
                boolean all = value != null;
                for (String part : parts) {
                    all = all && value.contains(part);
                }
                if (all) {
                    // Returns the first upload to path that matches. If none matches within 15
                    // seconds, the method returns null so the caller's assertNotNull fails with
                    // its message.
                    return value;
                }
            }
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        return null;
    }
}
