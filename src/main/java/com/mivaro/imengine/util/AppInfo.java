/*
 * Holds one installed package's label, package name and version, as DeviceInfo fills it in while
 * listing packages.
 */
package com.mivaro.imengine.util;

import android.graphics.drawable.Drawable;

class AppInfo {

    final DeviceInfo deviceInfo;
    public String appName = "";
    public String packageName = "";
    public String versionName = "";
    public int versionCode = 0;
    public Drawable icon;

    AppInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
