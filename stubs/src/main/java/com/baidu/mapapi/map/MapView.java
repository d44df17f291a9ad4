/*
 * Stand-in for the Baidu map SDK's MapView (com.baidu.mapapi.map), which is not served: the view
 * that holds a BaiduMap; it shows a plain background instead of map tiles.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final BaiduMap mMap = new BaiduMap();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return mMap;
    }

    /**
     * Empty here, whereas the Baidu MapView drives its map with them.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
