/*
 * Stand-in for the Baidu map SDK's BaiduMap (com.baidu.mapapi.map), which is not served: holds the
 * map's state (centre, zoom) and tells its listener when that state changes; it draws no tiles.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {
    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    private MapStatus mStatus = new MapStatus(new LatLng(0, 0), 12.0f);
    private final UiSettings mUiSettings = new UiSettings();
    private OnMapStatusChangeListener mListener;
    private MyLocationConfigeration mLocationConfig;

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        mListener = listener;
    }

    public MapStatus getMapStatus() {
        return mStatus;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setMyLocationConfigeration(MyLocationConfigeration config) {
        mLocationConfig = config;
    }

    /**
     * Applies the update; a change of the centre is reported to the listener.
     */
    public void setMapStatus(MapStatusUpdate update) {
        MapStatus next = update.applyTo(mStatus);
        // A zoom-only update changes the status without telling the listener; the Baidu map also
        // reports zoom changes.
        boolean moved = !next.target.equals(mStatus.target);
        if (moved && mListener != null) {
            mListener.onMapStatusChangeStart(mStatus);
        }
        mStatus = next;
        if (moved && mListener != null) {
            mListener.onMapStatusChange(mStatus);
            mListener.onMapStatusChangeFinish(mStatus);
        }
    }

    /**
     * Jumps at once, while the Baidu map animates the change.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }
}
