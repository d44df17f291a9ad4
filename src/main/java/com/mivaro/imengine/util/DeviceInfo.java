/*
 * Collects device facts and formats the main ones into a CRLF-separated key=value report. The
 * facts are display size, OS release and SDK level, model, the first /proc/cpuinfo line, the
 * /proc/meminfo total, a device identifier and the installed packages. getInstance creates one
 * shared instance lazily; it holds the application context, the display metrics captured once at
 * construction, and the telephony service. getImei caches the identifier in private preferences
 * after encoding it with BasicSecurity. When the telephony service returns no identifier, getImei
 * generates a message ID instead, so later calls return the same value.
 */
package com.mivaro.imengine.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.Message;

public class DeviceInfo {
    /**
     * Only getInstance assigns this field, and it does so under the class lock.
     */
    private static DeviceInfo instance = null;
    private final String tag = DeviceInfo.class.getSimpleName();
    /**
     * Filled only once, in the constructor, so later changes of orientation or display are not
     * reflected.
     */
    private final DisplayMetrics displayMetrics = new DisplayMetrics();
    private final String PROPERTY_IMEI = "ro.gsm.imei";
    private Context ctx;
    private TelephonyManager mTelephonyMgr;

    DeviceInfo(Context ctx) {

        if (ctx == null) {
            Log.e(tag, "Context is null");

            throw new IllegalArgumentException("Context is null");

        }

        // Keeps the application context and not the caller's, because the singleton outlives any
        // single activity.
        this.ctx = ctx.getApplicationContext();

        WindowManager windowManager = (WindowManager) ctx
                .getSystemService(Context.WINDOW_SERVICE);
        // The metrics reflect the orientation at construction time; getUserDeviceInfo uses max and
        // min so the report does not depend on that orientation.
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        mTelephonyMgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private ArrayList<AppInfo> getInstalledApps(boolean getSysPackages) {

        PackageManager pm = this.ctx.getPackageManager();
        ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
        List<PackageInfo> packs = pm.getInstalledPackages(0);
        for (int i = 0; i < packs.size(); i++) {
            PackageInfo p = packs.get(i);
            // When getSysPackages is false, packages with a null versionName are left out and all
            // others are kept.
            if (!getSysPackages && (p.versionName == null)) {
                continue;
            }
            AppInfo newInfo = new AppInfo(this);
            newInfo.appName = p.applicationInfo.loadLabel(pm).toString();
            newInfo.packageName = p.packageName;
            newInfo.versionName = p.versionName;
            newInfo.versionCode = p.versionCode;
            apps.add(newInfo);
        }
        return apps;
    }

    public static synchronized DeviceInfo getInstance(Context ctx) {
        // Builds the instance on the first call only; any Context passed after that is ignored,
        // and a null Context on the first call throws from the constructor.
        return (instance != null ?
                instance : (instance = (new DeviceInfo(ctx))));
    }

    private int getLcdHeight() {
        return (displayMetrics != null ? displayMetrics.heightPixels : 0);
    }

    private int getLcdWidth() {
        return (displayMetrics != null ? displayMetrics.widthPixels : 0);
    }

    private String getOsVersions() {
        return android.os.Build.VERSION.RELEASE;
    }
    //电话号码
    private String getPhoneNumber(){
        return mTelephonyMgr != null ? mTelephonyMgr.getLine1Number() : "";

    }


    private String getSerialNum() {
        String serial = null;
        try {
            @SuppressWarnings("rawtypes")
            Class c = Class.forName("android.os.SystemProperties");
            @SuppressWarnings("unchecked")
            Method get = c.getMethod("get", String.class, String.class);
            // SystemProperties is reached through reflection. The call returns "unknown" when the
            // property is unset, and the method returns null if reflection fails.
            serial = (String) (get.invoke(c, "ro.serialno", "unknown"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return serial;
    }

    private int getVersionInt() {
        return Build.VERSION.SDK_INT;
    }

    public String getCpuInfo() {
        String[] cpuInfos = null;
        String cpuInfoFile = "/proc/cpuinfo";
        String line = "", cpu = "";
        try {
            BufferedReader reader = new BufferedReader(
                    new FileReader(cpuInfoFile), 8192);
            line = reader.readLine();
            // The first line is split on whitespace and tokens from index 2 onward are joined,
            // which drops the field name and colon; "Processor : ARMv7 rev 2" gives "ARMv7 rev 2 "
            // with a trailing space.
            cpuInfos = line.split("\\s+");
            for (int i = 2; i < cpuInfos.length; i++) {
                cpu = cpu + cpuInfos[i] + " ";
            }
            // the second line is read but not used
            line = reader.readLine();
            cpuInfos = line.split("\\s+");
            reader.close();
        } catch (IOException e) {
        }

        return cpu;

    }



    private int getRamSize() {
        int ramSize = 0;
        String firstLine = null;
        String tmp[] = null;
        String memInfoFile = "/proc/meminfo";

        try {
            BufferedReader reader = new BufferedReader(
                    new FileReader(memInfoFile), 8192);
            firstLine = reader.readLine();
            tmp = firstLine.split("\\s+");
            // The first meminfo line has the form "MemTotal: 2048000 kB", so token 1 is the size
            // in kilobytes.
            ramSize = Integer.valueOf(tmp[1]).intValue();
        } catch (IOException ex) {
        }
        // Integer division converts kilobytes to megabytes; if reading failed, ramSize is still 0
        // and 0 is returned.
        ramSize = ramSize / Constants.ONE_KILO;
        return ramSize;
    }

    public String getUserDeviceInfo() {
        String userInfo = null;
        try {

            int lcdHeight, lcdWidth;

            lcdHeight = this.getLcdHeight();
            lcdWidth = this.getLcdWidth();

            // Any exception while building the report discards the partial text, and null is
            // returned.
            userInfo = "[DevInfo]\r\n";

            userInfo += ("os=" + this.getOsVersions()) + "\r\n";
            userInfo += ("ver=" + this.getVersionInt()) + "\r\n";
            // On first use, getImei may write the identifier to preferences as a side effect.
            userInfo += ("imei=" + this.getImei()) + "\r\n";
            userInfo += ("sn=" + this.getSerialNum()) + "\r\n";
            userInfo += ("type=" + this.getModelName()) + "\r\n";

            // The larger dimension is always reported as height and the smaller as width, so a
            // 1920x1080 display in landscape still gives h=1920 and w=1080.
            userInfo += ("lcd_size_h=" + (Math.max(lcdHeight, lcdWidth)))
                    + "\r\n";
            userInfo += ("lcd_size_w=" + (Math.min(lcdHeight, lcdWidth)))
                    + "\r\n";
            userInfo += ("cpu_info=" + this.getCpuInfo()) + "\r\n";

        } catch (Exception ex) {
            ex.printStackTrace();
            userInfo = null;
        }

        return userInfo;
    }
    //读取本地的IMEI
    private static String loadIMEI(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("DeviceInfo", Context.MODE_PRIVATE);
        // Returns null when nothing is stored, because stringDecodeV1 passes null through
        // unchanged.
        return BasicSecurity.stringDecodeV1(sp.getString("IMEI1", null));
    }
    //保存IMEI到本地
    private static String saveIMEI(Context ctx, String id) {
        if (TextUtils.isEmpty(id)) {
            // An empty id is replaced with a generated message ID, so a non-empty value is always
            // stored and returned.
            id = Message.nextID();
        }
        SharedPreferences sp = ctx.getSharedPreferences("DeviceInfo", Context.MODE_PRIVATE);
        // apply writes to disk later, but the in-memory preferences hold the new value at once, so
        // the next loadIMEI already finds it.
        sp.edit().putString("IMEI1", BasicSecurity.stringEncodeV1(id)).apply();
        return id;
    }

    public String getIMEI2(){
        String serial = null;
        try {
            @SuppressWarnings("rawtypes")
            Class c = Class.forName("android.os.SystemProperties");
            @SuppressWarnings("unchecked")
            Method get = c.getMethod("get", String.class, String.class);
            serial = (String) (get.invoke(c, PROPERTY_IMEI, "unknown"));
            Log.w(tag,serial);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return serial;
    }
    //读取本地缓存信息，如果没有则保留到本地
    public String getImei() {
        // A stored value takes priority; the telephony service is queried only when nothing has
        // been saved yet.
        String iMei = loadIMEI(ctx);
        if (TextUtils.isEmpty(iMei)){
             if (mTelephonyMgr != null){
                iMei = mTelephonyMgr.getDeviceId();
            }
            if (TextUtils.isEmpty(iMei)){
                // With no device ID available, the generated ID is saved and becomes the
                // identifier that later calls return.
                iMei= saveIMEI(ctx, null);
            }else {
                saveIMEI(ctx, iMei);
            }
        }
        return iMei;
    }

    public String getModelName() {
        return android.os.Build.MODEL;
    }
}
