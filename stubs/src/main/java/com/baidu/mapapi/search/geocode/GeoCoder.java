/*
 * Stand-in for the Baidu map SDK's GeoCoder (com.baidu.mapapi.search.geocode), which is not
 * served: finds the address of a point with Android's Geocoder and answers on the main thread.
 */
package com.baidu.mapapi.search.geocode;

import android.app.Application;
import android.location.Address;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener mListener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        mListener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        result.location = option.location;
        // The lookup runs on the calling thread before this returns, and only the answer is
        // posted; the Baidu GeoCoder answers from a background search.
        Address address = LocationClient.lookUp(currentApplication(), option.location.latitude,
                option.location.longitude);
        if (address != null) {
            result.address = LocationClient.addressLine(address);
            result.error = SearchResult.ERRORNO.NO_ERROR;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        mListener = null;
    }

    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
