package com.mivaro.statistics;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mivaro.snmessenger.BaseActivity;
import com.mivaro.snmessenger.StartPager;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.statistics.tools.SettingsStore;

import java.util.HashMap;
import java.util.List;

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
        StatisticsPart statistics = StandIn.start().statistics;
        statistics.uploads.clear();

        Robolectric.buildActivity(StartPager.class).setup().pause();
        LogX.e("StatisticsUploadTest", "custom event for the stand-in");
        StatisticsProcessor.stop(app);

        List<StatisticsPart.Upload> business = waitFor(statistics, "/sa/phoneSDK.gif");
        List<StatisticsPart.Upload> custom = waitFor(statistics, "/customSDK.gif");
        assertFalse("no business upload", business.isEmpty());
        assertFalse("no custom upload", custom.isEmpty());
        String typedata = business.get(0).params.get("typedata");
        assertTrue(typedata, typedata.contains("\"info_page\":\"")
                && typedata.contains("|com.mivaro.snmessenger.StartPager|"));
        String customRecord = custom.get(0).params.get("custom_data");
        assertTrue(customRecord, customRecord.contains("|Error|error|")
                && customRecord.contains("Error:custom event for the stand-in:S"));
    }

    @Test
    public void recordsMadeOfflineAreSentAtTheNextSessionStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StatisticsPart statistics = StandIn.start().statistics;
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        statistics.uploads.clear();

        Robolectric.buildActivity(BaseActivity.class).setup().pause();
        HashMap<String, Object> customData = new HashMap<String, Object>();
        customData.put("Error", "kept while offline");
        StatisticsProcessor.setCustomData("error", "Error", customData);
        StatisticsProcessor.stop(app);
        SettingsStore store = SettingsStore.getInstance(app);
        long end = System.currentTimeMillis() + 15000;
        while ((store.getValue("sendQueue").isEmpty() || store.getValue("sendQueuecus").isEmpty())
                && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(0, statistics.uploadsTo("/sa/phoneSDK.gif").size() + statistics.uploadsTo("/customSDK.gif").size());

        // back online: the next screen starts a session, which sends the queues
        shadowOf(cm).setActiveNetworkInfo(network);
        Robolectric.buildActivity(BaseActivity.class).setup();
        List<StatisticsPart.Upload> business = waitFor(statistics, "/sa/phoneSDK.gif");
        List<StatisticsPart.Upload> custom = waitFor(statistics, "/customSDK.gif");
        assertFalse("queued business data not sent", business.isEmpty());
        assertFalse("queued custom data not sent", custom.isEmpty());
        assertTrue(business.get(0).params.get("typedata"),
                business.get(0).params.get("typedata").contains("|com.mivaro.snmessenger.BaseActivity|"));
        assertTrue(custom.get(0).params.get("custom_data"),
                custom.get(0).params.get("custom_data").contains("Error:kept while offline:S"));
    }

    private static List<StatisticsPart.Upload> waitFor(StatisticsPart statistics, String path)
            throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (statistics.uploadsTo(path).isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        return statistics.uploadsTo(path);
    }
}
