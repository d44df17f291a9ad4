/*
 * Two unrelated helpers: one sets a list's height to the sum of its rows, and the other checks
 * whether the camera can be opened.
 */
package com.mivaro.snmessenger.tools;

import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * List height and camera checks for the screens.
 */
public class Utility {

    /**
     * Gives a list inside a scroll view the height of all its rows, so that it shows them all.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh and measured with both sides unspecified, so it takes its
            // natural height with no width limit.
            View item = adapter.getView(i, null, listView);
            item.measure(0, 0);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows: 3 rows of 50 px with 1 px dividers give 150 + 2 = 152
        // px, and an empty list gets 0.
        params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    /**
     * True when the camera can be opened, i.e. it exists and the app may use it.
     */
    public static boolean isCameraCanUse() {
        Camera camera = null;
        try {
            // Opens the camera only to check it; Camera.open returns null on a device with no
            // back-facing camera, hence the null check.
            camera = Camera.open();
            return camera != null;
        } catch (Exception e) {
            return false;
        } finally {
            if (camera != null) {
                // Released in finally, so the check never keeps the camera from its next user.
                camera.release();
            }
        }
    }
}
