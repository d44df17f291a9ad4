/*
 * Tests two ways to find people by position: nearby search and shaking the phone. A second account
 * first posts its position or its shake to the server over raw HTTP, a few ten-thousandths of a
 * degree from where the signed-in phone is. setUp turns on the network provider and feeds a fixed
 * location through the shadow LocationManager. The nearby test enables the service through
 * StartLocationService and follows the started intent to NearFrdsActivity. The shake test fires
 * accelerometer events through the shadow SensorManager. Both wait until their list shows at least
 * one data row.
 */
package com.mivaro.snmessenger.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.ServerInterface;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.friends.NearFrdsActivity;
import com.mivaro.snmessenger.friends.ShakeFrdsActivity;
import com.mivaro.snmessenger.friends.StartLocationService;
import com.mivaro.snmessenger.friends.search.LbsSettings;

import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import standin.LoginPart;
import standin.StandIn;

/**
 * Finding people by position (J36) and by shaking the phone (J37), against another user who did
 * the same on the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class NearbyShakeTest {
    private StandIn server;
    private SnApp app;
    private LoginPart.Account bob;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        app = (SnApp) RuntimeEnvironment.getApplication();
        LoginPart.Account alice = SignIn.newAccount(server, "Alice");
        bob = SignIn.newAccount(server, "Bob");
        SignIn.as(app, alice);
        // The phone's position, as Android's location service reports it.
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        // The second account's positions differ from these by 0.0001 degree on each axis.
        here.setLatitude(32.0);
        here.setLongitude(119.0);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
    }

    @After
    public void tearDown() {
        SnApp.disconnectXmppConnection();
    }

    /**
     * Counts data rows only, by subtracting header and footer views, and gives 0 before an adapter
     * is set so it can be polled early.
     */
    private static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void turnsNearbyOnAndListsPeopleAround() throws Exception {
        DefaultHttpClient bobsApp = SignIn.httpAs(bob);
        // Longitude and latitude go as separate name-value pairs, longitude first.
        SignIn.post(bobsApp, ServerInterface.SEND_USER_LOCATION, "lon", "119.0001", "lat", "32.0001");

        StartLocationService optIn = Robolectric.buildActivity(StartLocationService.class).setup().get();
        // The click both turns the service setting on and starts the nearby screen.
        optIn.findViewById(R.id.button_start_location).performClick();
        assertTrue(LbsSettings.getLbsServiceEnabled());
        Intent next = shadowOf(optIn).getNextStartedActivity();
        assertEquals(NearFrdsActivity.class.getName(), next.getComponent().getClassName());

        NearFrdsActivity nearby = Robolectric.buildActivity(NearFrdsActivity.class, next).setup().get();
        ListView list = (ListView) nearby.findViewById(R.id.nearfrds_list);
        SignIn.waitFor(() -> rows(list) >= 1);
    }

    @Test
    public void shakingFindsWhoShookAtTheSameTime() throws Exception {
        DefaultHttpClient bobsApp = SignIn.httpAs(bob);
        // Here the position is a single string, longitude then latitude joined by an underscore.
        SignIn.post(bobsApp, ServerInterface.START_SHAKE, "location", "119.0001_32.0001");
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer is added before the activity is built, so it is present by the time
        // the screen's setup runs.
        shadowSensors.addSensor(accelerometer);

        ShakeFrdsActivity shake = Robolectric.buildActivity(ShakeFrdsActivity.class).setup().get();
        // Two readings of opposite sign, 20 and -20 on x and y with z at 0; each event is sent to
        // every registered listener.
        for (float v : new float[] { 20f, -20f }) {
            SensorEvent event = SensorEventBuilder.newBuilder(accelerometer, new float[] { v, v, 0f }).build();
            shadowSensors.sendSensorEventToListeners(event);
        }
        ListView list = (ListView) shake.findViewById(R.id.shakeListView);
        SignIn.waitFor(() -> rows(list) >= 1);
    }
}
