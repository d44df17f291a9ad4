package com.mivaro.snmessenger.lottery;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.mivaro.snmessenger.LoggedInApp;
import com.mivaro.snmessenger.SnApp;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

/**
 * J50: shaking the phone on the lottery screen runs a round and opens the result window; without
 * a login the result is -1 (log in first); logged in, the draw goes to the year-party service
 * found by disco, once per user.
 */
@RunWith(RobolectricTestRunner.class)
public class LotteryActivityTest {

    @Test
    public void shakeRunsARoundAndShowsTheResult() throws Exception {
        // no engine bound: not logged in
        ((SnApp) RuntimeEnvironment.getApplication()).myonServiceDisconnected();
        assertEquals(-1, shakeOnce());
    }

    @Test
    public void aLoggedInUserDrawsOnceAtTheYearParty() throws Exception {
        LoggedInApp session = new LoggedInApp("Guest");
        try {
            assertEquals(0, shakeOnce());
            assertTrue(session.server.lottery.taken.contains(session.user.jid()));
            // a second draw is refused
            assertEquals(401, shakeOnce());
        } finally {
            session.logOut();
        }
    }

    /** Opens the lottery, shakes it and returns the result the result window is opened with. */
    private static int shakeOnce() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        if (sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        }
        LotteryActivity activity = Robolectric.buildActivity(LotteryActivity.class).setup().get();
        // two samples 80 ms apart: a change of 80 m/s² is a fast shake even when a busy machine
        // takes up to 200 ms between them
        shake(sensors, 0f);
        Thread.sleep(80);
        shake(sensors, 80f);
        shadowOf(getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no result window", next);
        assertEquals(WindowActivity.class.getName(), next.getComponent().getClassName());
        return next.getIntExtra("com.mivaro.saas.snmessenger.intent.extra.RESULT", -2);
    }

    private static void shake(SensorManager sensors, float x) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] {x, 0f, 9.8f}).setTimestamp(System.nanoTime()).build());
    }
}
