/*
 * Lets the user pick a location on a Baidu map and hand it back to the caller, or shows a location
 * passed in read-only. onCreate wires the views and builds the map and geocoder in initMap, then
 * handleIntent picks the mode. In show mode it reverse-geocodes the given point with gestures off.
 * In pick mode it restores the last saved point and starts a LocationClient. GPS fixes and map
 * drags update the shared lat/lon fields (micro-degrees), and reverse-geocode results fill the
 * address views; the confirm button returns the point in the result intent, and onDestroy saves it
 * to preferences for the next pick.
 */
package com.mivaro.snmessenger.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfigeration;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SNBaseActivity;
import com.mivaro.snmessenger.tools.IconText;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.statistics.StatisticsProcessor;

public class LocationActivity extends SNBaseActivity implements View.OnClickListener, OnGetGeoCoderResultListener {
    /**
     * Default mode: the user picks a location and the activity returns it.
     */
    private static final int QUERY_LOCATION = 1;
    private final boolean mBKeyRight = true;
    /**
     * View-only mode: the caller supplies coordinates and an address, and picking and relocating
     * are hidden.
     */
    public static final int SHOW_LOCATION = 2;
    private LocationClient mLocClient;
    private SDKReceiver mReceiver;
    private MyReceiver mDeleteReceiver;
    private UiSettings uiSetting;
    /**
     * Read from the intent; when true, a delete-message broadcast closes the screen (see
     * MyReceiver).
     */
    boolean isBurnOfMsg = false;
    TextView mLocationInfo;
    View mFinishedBtn;
    /**
     * Current position in micro-degrees (degrees times 1,000,000), shared by the location
     * listener, the map-drag listener, onClick and onDestroy; 0 means no position yet.
     */
    long lon;
    long lat;
    private IconText mRelocBtn;
    ProgressBar progressBar;
    /**
     * Either QUERY_LOCATION or SHOW_LOCATION, read in handleIntent; decides whether map drags
     * re-geocode and whether onDestroy saves the position.
     */
    int mType;
    TextView mAddTxt;
    MapView mMapView = null;
    BaiduMap mBaiduMap;
    GeoCoder mSearch = null;

    /**
     * Must run after initMap, since it uses uiSetting and, through showLocation, mSearch.
     */
    private void handleIntent() {
        Intent intent = getIntent();
        if (null != intent) {
            isBurnOfMsg = intent.getBooleanExtra("com.mivaro.saas.snmessenger.intent.extra.IS_BURN_MSG", false);
            mType = intent.getIntExtra("com.mivaro.saas.snmessenger.intent.extra.LOCATION_TYPE", QUERY_LOCATION);
            if (mType == SHOW_LOCATION) {
                mFinishedBtn.setVisibility(View.GONE);
                mRelocBtn.setVisibility(View.GONE);
                uiSetting.setAllGesturesEnabled(false);
                // These locals shadow the fields, which stay 0 in view mode; nothing needs them
                // there because the confirm button is hidden.
                long lat = intent.getLongExtra("com.mivaro.saas.snmessenger.intent.extra.LOCATION_LAT ", -1);
                long lon = intent.getLongExtra("com.mivaro.saas.snmessenger.intent.extra.LOCATION_LON", -1);
                String address = intent.getStringExtra("com.mivaro.saas.snmessenger.intent.extra.LOCATION_INFO ");
                // A missing extra yields -1, so a negative value on either axis is treated as
                // absent and only a toast is shown.
                if (lat >= 0 && lon >= 0) {
                    if (!TextUtils.isEmpty(address)) {
                        mLocationInfo.setVisibility(View.VISIBLE);
                        mLocationInfo.setText(address);
                    }
                    showLocation(lat, lon);
                } else {
                    Toast.makeText(LocationActivity.this, getResources().getString(R.string.getlocation_error_other), Toast.LENGTH_SHORT)
                            .show();
                }
                // Returning here skips initClient, so no LocationClient runs in view mode.
                return;
            }
        }
        // Pick mode centres on the last position saved by onDestroy; 0 on either axis counts as
        // unsaved. Example: a saved 39915000 becomes 39.915 degrees in showLocation.
        SharedPreferences pref = getSharedPreferences("GeoPoint_Info", Context.MODE_PRIVATE);
        lat = pref.getLong("baidu_lat", 0);
        lon = pref.getLong("baidu_lon", 0);
        if (lat != 0 && lon != 0) {
            showLocation(lat, lon);
        }
        initClient();
    }

    /**
     * Registers for the two SDK error broadcasts before setContentView; the receiver is
     * unregistered in onDestroy.
     */
    private void initBaiduMap() {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("permission check error");
        iFilter.addAction("network error");
        mReceiver = new SDKReceiver(this);
        registerReceiver(mReceiver, iFilter);
    }

    /**
     * Turns gestures back on so the user can drag the map to choose a point, then starts the
     * location client.
     */
    private void initClient() {
        uiSetting.setAllGesturesEnabled(true);
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(new BDLocationListener() {

            @Override
            public void onReceiveLocation(BDLocation location) {
                if (location == null || mMapView == null) {
                    return;
                }
                int locType = location.getLocType();
                // Only GPS, network, offline or cache fixes are used; any other location type is
                // dropped without touching the UI.
                if (locType != BDLocation.TypeGpsLocation && locType != BDLocation.TypeNetWorkLocation
                        && locType != BDLocation.TypeOffLineLocation && locType != BDLocation.TypeCacheLocation) {
                    return;
                }
                // Stored as micro-degrees, truncated toward zero: 31.2304167 becomes 31230416.
                lat = (long) (location.getLatitude() * 1000000);
                lon = (long) (location.getLongitude() * 1000000);

                LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                mBaiduMap.animateMapStatus(u);

                progressBar.setVisibility(View.GONE);
                mAddTxt.setVisibility(View.VISIBLE);
                // A fix makes the confirm button usable; it starts disabled in onCreate.
                mFinishedBtn.setEnabled(true);
                mLocationInfo.setVisibility(View.VISIBLE);
                mLocationInfo.setText(location.getAddrStr());
                mAddTxt.setText(location.getAddrStr());

                try {
                    String sProvince = "";
                    String sCity = "";
                    String sCounty = "";
                    String sStreet = "";

                    // Province, city, district and street are taken only from network fixes; for
                    // other types the statistics call gets empty strings.
                    if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                        sProvince = location.getProvince();
                        sCity = location.getCity();
                        sCounty = location.getDistrict();
                        sStreet = location.getStreet();
                    }

                    // Statistics receive the micro-degree coordinates, longitude before latitude;
                    // any exception is logged so it cannot stop the handler after the UI is
                    // updated.
                    StatisticsProcessor.setLocation(sProvince, sCity, sCounty, sStreet, String.valueOf(lon), String.valueOf(lat));
                } catch (Exception e) {
                    LogX.e("GPS", "" + e.getMessage());
                }
            }
        });

        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        // bd09ll coordinates match the Baidu map, so a fix can be used as a map centre without
        // conversion.
        option.setCoorType("bd09ll");
        option.setScanSpan(500);

        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // Needed for getAddrStr and the province and city fields read in the listener.
        option.setIsNeedAddress(true);

        mLocClient.setLocOption(option);
        mLocClient.start();

    }

    /**
     * Also creates uiSetting and mSearch, which handleIntent and showLocation rely on, so it must
     * run before handleIntent.
     */
    private void initMap() {
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

            // While the map moves, the address is hidden behind the progress spinner.
            public void onMapStatusChangeStart(MapStatus status) {
                mAddTxt.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }

            // In pick mode the map centre when movement stops becomes the chosen point and is
            // reverse-geocoded; view mode keeps the caller's address.
            public void onMapStatusChangeFinish(MapStatus status) {
                if (mType != SHOW_LOCATION) {
                    LatLng position = mBaiduMap.getMapStatus().target;
                    if (position != null) {
                        lat = (long) (position.latitude * 1E6);
                        lon = (long) (position.longitude * 1E6);
                        showLocation(lat, lon);

                        mAddTxt.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onMapStatusChange(MapStatus status) {

            }
        });
        uiSetting = mBaiduMap.getUiSettings();
        MyLocationConfigeration config =
                new MyLocationConfigeration(MyLocationConfigeration.LocationMode.FOLLOWING, true, null);
        mBaiduMap.setMyLocationConfigeration(config);
        mSearch = GeoCoder.newInstance();
        // Reverse-geocode answers arrive in onGetReverseGeoCodeResult.
        mSearch.setOnGetGeoCodeResultListener(this);

        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
        mBaiduMap.setMapStatus(msu);
    }

    /**
     * Reverse-geocodes the given coordinates, given in micro-degrees, on a background thread.
     */
    final void showLocation(long latitude, long lon) {
        // Micro-degrees are divided back to degrees, e.g. 39915000 becomes 39.915. The request
        // runs off the UI thread, and the spinner stays until onGetReverseGeoCodeResult hides it.
        final LatLng location = new LatLng(latitude / 1E6, lon / 1E6);
        progressBar.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {

            @Override
            public void run() {
                mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(location));
            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.location_back:
                finish();
                break;
            case R.id.location_right_btn:
                // Only strictly positive coordinates are returned; with no position yet (0) the
                // user gets an error toast instead.
                if (lat > 0 && lon > 0) {
                    Intent intent = getIntent();
                    if (null != intent) {
                        // The result reuses the launching intent with the same extra keys
                        // handleIntent reads, plus the address text currently shown.
                        intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.LOCATION_LAT ", lat);
                        intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.LOCATION_LON", lon);
                        intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.LOCATION_INFO ", mAddTxt.getText().toString());
                        setResult(3, intent);
                        finish();
                    }
                } else {
                    Toast.makeText(LocationActivity.this, getResources().getString(R.string.getlocation_error), Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case R.id.reloc_btn:
                requestLocClick();
                break;
            default:
                break;
        }
    }

    private IconText mBackBtn;

    /**
     * Views are looked up before initMap and handleIntent use them, and the confirm button stays
     * disabled until a fix or geocode result arrives.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBaiduMap();
        setContentView(R.layout.activity_location);
        mLocationInfo = (TextView) findViewById(R.id.location_info);
        progressBar = (ProgressBar) findViewById(R.id.add_progress);
        mAddTxt = (TextView) findViewById(R.id.add_info_txt);
        mBackBtn = (IconText) findViewById(R.id.location_back);
        mFinishedBtn = findViewById(R.id.location_right_btn);
        mRelocBtn = (IconText) findViewById(R.id.reloc_btn);
        mFinishedBtn.setEnabled(false);
        mBackBtn.setOnClickListener(this);
        mFinishedBtn.setOnClickListener(this);
        mRelocBtn.setOnClickListener(this);
        initMap();
        handleIntent();

        IntentFilter locationFilter = new IntentFilter();
        locationFilter.addAction("com.mivaro.saas.snmessenger.intent.action.DELETE_MSG");
        mDeleteReceiver = new MyReceiver(this);
        registerReceiver(mDeleteReceiver, locationFilter);
    }

    @Override
    protected void onDestroy() {
        // mLocClient is null in view mode because initClient never ran.
        if (mLocClient != null) {
            mLocClient.stop();
        }
        mMapView.onDestroy();
        mSearch.destroy();
        unregisterReceiver(mReceiver);
        unregisterReceiver(mDeleteReceiver);
        super.onDestroy();
        // Only pick mode saves the position, so the next pick starts where this one ended; view
        // mode leaves the saved point untouched.
        if (mType != SHOW_LOCATION) {
            SharedPreferences pref = getSharedPreferences("GeoPoint_Info", Context.MODE_PRIVATE);
            pref.edit().putLong("baidu_lat", lat).putLong("baidu_lon", lon).apply();
        }
        // References are cleared after release so late callbacks see null; the location listener
        // returns early when mMapView is null.
        mLocClient = null;
        mMapView = null;
        mBaiduMap = null;
        uiSetting = null;
        mSearch = null;
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
    }

    /**
     * Called by the geocoder for each showLocation request. On failure only a toast appears; in
     * both cases the spinner is hidden and the confirm button enabled, so a point without an
     * address can still be confirmed.
     */
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(LocationActivity.this, "抱歉，未能找到结果", Toast.LENGTH_SHORT).show();
        } else {
            mLocationInfo.setText(result.getAddress());
            mAddTxt.setText(result.getAddress());
            // Re-centres the map on the point the geocoder reports.
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result.getLocation()));
        }
        progressBar.setVisibility(View.GONE);
        mAddTxt.setVisibility(View.VISIBLE);
        mFinishedBtn.setEnabled(true);
        mLocationInfo.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    /**
     * Relies on mLocClient from initClient; the relocate button that calls it is hidden in view
     * mode, where the client is null.
     */
    public void requestLocClick() {
        mLocClient.requestLocation();
        Toast.makeText(LocationActivity.this, "正在定位……", Toast.LENGTH_SHORT).show();
    }

    /**
     * Closes a burn-after-reading location view when a delete-message broadcast arrives; it holds
     * the activity, is registered in onCreate and unregistered in onDestroy.
     */
    private static class MyReceiver extends BroadcastReceiver {

        private final LocationActivity activity;

        private MyReceiver(LocationActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (TextUtils.equals(action, "com.mivaro.saas.snmessenger.intent.action.DELETE_MSG")) {
                if (activity.isBurnOfMsg) {
                    Toast.makeText(activity, R.string.has_been_burned, Toast.LENGTH_SHORT).show();
                    activity.finish();
                }
            }
        }
    }

    /**
     * 构造广播监听类，监听 SDK key 验证以及网络异常广播
     */
    private static class SDKReceiver extends BroadcastReceiver {

        private final LocationActivity activity;

        SDKReceiver(LocationActivity activity) {
            this.activity = activity;
        }

        /**
         * Shows a toast for the key-check or network error action; other actions are ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String s = intent.getAction();
            if (s.equals("permission check error")) {
                Toast.makeText(activity, "key 验证出错! 请在 AndroidManifest.xml 文件中检查 key 设置", Toast.LENGTH_SHORT)
                        .show();
            } else if (s.equals("network error")) {
                Toast.makeText(activity, "您的网络出错啦！", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
