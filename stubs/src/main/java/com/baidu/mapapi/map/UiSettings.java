/*
 * Stand-in for the Baidu map SDK's UiSettings (com.baidu.mapapi.map), which is not served: whether
 * the map follows gestures.
 */
package com.baidu.mapapi.map;

public final class UiSettings {
    boolean allGesturesEnabled = true;

    public void setAllGesturesEnabled(boolean enabled) {
        allGesturesEnabled = enabled;
    }

    public boolean isAllGesturesEnabled() {
        return allGesturesEnabled;
    }
}
