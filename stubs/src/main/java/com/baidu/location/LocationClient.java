/*
 * Stand-in for the Baidu location SDK's LocationClient (com.baidu.location), which is not served:
 * hands on the positions of Android's LocationManager (GPS when the option opens it, and the
 * network provider), with the address from Android's Geocoder when one is asked for.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {
    private final Context mContext;
    private final LocationManager mLocationManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;

    private final LocationListener mAndroidListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        mContext = context.getApplicationContext();
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    private List<String> providers() {
        List<String> providers = new ArrayList<String>();
        if (mOption.openGps) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        providers.add(LocationManager.NETWORK_PROVIDER);
        return providers;
    }

    /**
     * Starts periodic fixes when the scan span is 1000 ms or more; a shorter span gives fixes on
     * request only. The last known position is delivered at once.
     */
    public void start() {
        if (mStarted) {
            return;
        }
        mStarted = true;
        try {
            if (mOption.scanSpan >= 1000) {
                for (String provider : providers()) {
                    if (mLocationManager.getAllProviders().contains(provider)) {
                        mLocationManager.requestLocationUpdates(provider, mOption.scanSpan, 0, mAndroidListener,
                                Looper.getMainLooper());
                    }
                }
            }
        } catch (SecurityException e) {
            mStarted = false;
            return;
        }
        requestLocation();
    }

    public void stop() {
        mStarted = false;
        mLocationManager.removeUpdates(mAndroidListener);
    }

    /**
     * Delivers the newest last known position of the providers, if any.
     */
    public int requestLocation() {
        if (!mStarted) {
            return 1;
        }
        // Only the newest last known position is handed on, while the Baidu client starts a fresh
        // locating for each request.
        Location best = null;
        try {
            for (String provider : providers()) {
                Location location = mLocationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            // Here 2 means location permission is missing and 6 that no provider has a last known
            // position; in the Baidu client 2 means no listener is registered and 6 a too-short
            // request interval.
            return 2;
        }
        if (best == null) {
            return 6;
        }
        final Location location = best;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                deliver(location);
            }
        });
        return 0;
    }

    void deliver(Location location) {
        if (!mStarted) {
            return;
        }
        BDLocation bd = new BDLocation();
        bd.latitude = location.getLatitude();
        bd.longitude = location.getLongitude();
        bd.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(location.getTime()));
        bd.locType = LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? BDLocation.TypeGpsLocation
                : BDLocation.TypeNetWorkLocation;
        bd.radius = location.getAccuracy();
        bd.speed = location.getSpeed();
        if (location.getExtras() != null) {
            bd.satelliteNumber = location.getExtras().getInt("satellites");
        }
        if (mOption.isNeedAddress) {
            Address address = lookUp(mContext, bd.latitude, bd.longitude);
            if (address != null) {
                bd.addrStr = addressLine(address);
                bd.province = address.getAdminArea();
                bd.city = address.getLocality();
                bd.district = address.getSubLocality();
                bd.street = address.getThoroughfare();
            }
        }
        for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
            listener.onReceiveLocation(bd);
        }
    }

    /**
     * The first address Android's Geocoder gives for the point, or null.
     */
    public static Address lookUp(Context context, double latitude, double longitude) {
        try {
            if (!Geocoder.isPresent()) {
                return null;
            }
            List<Address> list = new Geocoder(context).getFromLocation(latitude, longitude, 1);
            return list == null || list.isEmpty() ? null : list.get(0);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The address lines joined, or its parts when it has no lines.
     */
    public static String addressLine(Address address) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            sb.append(address.getAddressLine(i));
        }
        if (sb.length() == 0) {
            for (String part : new String[] { address.getAdminArea(), address.getLocality(),
                    address.getSubLocality(), address.getThoroughfare(), address.getFeatureName() }) {
                if (!TextUtils.isEmpty(part)) {
                    sb.append(part);
                }
            }
        }
        return sb.toString();
    }
}
