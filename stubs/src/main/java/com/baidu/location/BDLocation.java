/*
 * Stand-in for the Baidu location SDK's BDLocation (com.baidu.location), which is not served:
 * one position fix, filled from what Android's own location service reports.
 */
package com.baidu.location;

/**
 * Holds one position fix in package-private fields that only code in com.baidu.location can set,
 * and each getter simply returns its field.
 */
public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeCacheLocation = 65;

    double latitude;
    double longitude;
    String time;
    int locType;
    float radius;
    float speed;
    int satelliteNumber;
    String addrStr;
    String province;
    String city;
    String district;
    String street;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getTime() {
        return time;
    }

    public int getLocType() {
        return locType;
    }

    public float getRadius() {
        return radius;
    }

    public float getSpeed() {
        return speed;
    }

    public int getSatelliteNumber() {
        return satelliteNumber;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }
}
