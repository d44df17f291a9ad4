/*
 * Stand-in for the Baidu map SDK's MyLocationConfigeration (com.baidu.mapapi.map), which is not
 * served: how the own position is shown; the stand-in map draws no marker.
 */
package com.baidu.mapapi.map;

public class MyLocationConfigeration {
    public enum LocationMode {
        FOLLOWING
    }

    public final LocationMode locationMode;
    public final boolean enableDirection;

    /**
     * Ignores customMarker, which the Baidu map draws.
     */
    public MyLocationConfigeration(LocationMode mode, boolean enableDirection, Object customMarker) {
        this.locationMode = mode;
        this.enableDirection = enableDirection;
    }
}
