/*
 * Stand-in for the Baidu location SDK's LocationClientOption (com.baidu.location), which is not
 * served: the settings a LocationClient uses.
 */
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode {
        Hight_Accuracy
    }

    boolean openGps;
    int scanSpan;
    boolean isNeedAddress;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /** Only "bd09ll" is used; positions are given as Android reports them. */
    public void setCoorType(String coorType) {
    }

    /** Time between fixes in ms; below 1000 gives a single fix per request. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    /**
     * Mode, product name and timeout are ignored here, though the Baidu client applies them.
     */
    public void setLocationMode(LocationMode mode) {
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setProdName(String prodName) {
    }

    public void setTimeOut(int timeOut) {
    }
}
