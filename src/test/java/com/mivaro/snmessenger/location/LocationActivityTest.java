/*
 * Drives LocationActivity in its two modes under Robolectric. In picking mode, the test gives the
 * shadowed LocationManager a network fix before the activity starts and idles the main looper. It
 * then presses the right button and reads the result Intent the activity finishes with. In showing
 * mode, the coordinates and address arrive as Intent extras, and the test checks that the address
 * is displayed and the pick button is hidden. Each test builds its own activity on the shared
 * Robolectric application.
 */
package com.mivaro.snmessenger.location;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * J15: the position the shadowed location service reports is handed back to the chat; a received
 * location is shown with its address.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationActivityTest {

    @Test
    public void picksTheCurrentPositionWithItsAddress() {
        Context app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(32.5);
        here.setLongitude(118.25);
        here.setTime(System.currentTimeMillis());
        // The fix is simulated before buildActivity, so it is already available to the location
        // service when the activity starts.
        shadowOf(lm).simulateLocation(here);

        ActivityController<LocationActivity> controller = Robolectric.buildActivity(LocationActivity.class,
                new Intent(app, LocationActivity.class)).setup();
        LocationActivity activity = controller.get();
        // Idling runs whatever the activity posted to the main thread during setup, so the checks
        // below see its settled state.
        shadowOf(getMainLooper()).idle();

        assertTrue(activity.findViewById(R.id.location_right_btn).isEnabled());
        activity.findViewById(R.id.location_right_btn).performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(3, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        // Coordinates travel as longs in millionths of a degree: 32.5 × 1,000,000 = 32,500,000 and
        // 118.25 × 1,000,000 = 118,250,000. The -1 default makes a missing extra fail the
        // comparison.
        assertEquals(32500000L, result.getLongExtra("com.mivaro.saas.snmessenger.intent.extra.LOCATION_LAT ", -1));
        assertEquals(118250000L, result.getLongExtra("com.mivaro.saas.snmessenger.intent.extra.LOCATION_LON", -1));
        // Only the presence of the address text is required; its wording is not asserted.
        assertNotNull(result.getStringExtra("com.mivaro.saas.snmessenger.intent.extra.LOCATION_INFO "));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showsAReceivedLocationWithoutPicking() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, LocationActivity.class)
                .putExtra("com.mivaro.saas.snmessenger.intent.extra.LOCATION_TYPE", LocationActivity.SHOW_LOCATION)
                .putExtra("com.mivaro.saas.snmessenger.intent.extra.LOCATION_LAT ", 32500000L)
                .putExtra("com.mivaro.saas.snmessenger.intent.extra.LOCATION_LON", 118250000L)
                .putExtra("com.mivaro.saas.snmessenger.intent.extra.LOCATION_INFO ", "1 Test Road");
        Activity activity = Robolectric.buildActivity(LocationActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();

        assertEquals("1 Test Road", ((TextView) activity.findViewById(R.id.location_info)).getText().toString());
        // GONE rather than INVISIBLE, so in this mode the hidden button also takes no layout
        // space.
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.location_right_btn).getVisibility());
    }
}
