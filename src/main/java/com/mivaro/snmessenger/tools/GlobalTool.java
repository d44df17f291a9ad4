/*
 * Static helpers that read the app's version name from the package manager, format it for display
 * along with the current server type, and broadcast a connection status. Each one works through
 * the application context returned by SnApp.getAppContext().
 */
package com.mivaro.snmessenger.tools;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.mivaro.imengine.IMConstants;
import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.util.LogX;

/**
 * 1.全局的方法
 */
public class GlobalTool {
    
    // 获取当前版本号
    public static String getCurrentVersion() {
        // When the lookup fails, string concatenation renders the null name as the text null after
        // the V.
        return "V" + getCurrentVersionName();
    }
    
    /**
     * Returns null when the package manager cannot find this package; the exception is only
     * logged, and only when LogX allows it.
     */
    public static String getCurrentVersionName() {
        String version =
                       null;
        try {
            PackageInfo pi =
                           SnApp.getAppContext()
                                .getPackageManager()
                                .getPackageInfo(SnApp.getAppContext()
                                                     .getPackageName(),
                                                0);
            version =
                    pi.versionName;
        }
        catch (PackageManager.NameNotFoundException e) {
            if (LogX.isLoggable()) {
                LogX.d("~~~" + e.toString() + "~~~");
            }
        }
        return version;
    }
    
    // 版本号统一管理
    public static String getVersionText() {
        // The version name is substituted into the sn_im_version string resource through
        // String.format.
        String versionText =
                           String.format(SnApp.getAppContext()
                                              .getResources()
                                              .getString(R.string.sn_im_version),
                                         getCurrentVersionName());
        // Types other than PRD append their own string form, and PRD appends the fixed text PRD,
        // so every result ends with a space and a server label.
        if (SnApp.SERVER_TYPE != IMConstants.ServerType.PRD) {
            versionText +=
                           " " + SnApp.SERVER_TYPE;
        }
        else {
            if (SnApp.SERVER_TYPE == IMConstants.ServerType.PRD) {
                versionText +=
                               " PRD";
            }
        }
        return versionText;
    }
    
    /**
     * 发送连接状态广播以退出
     * 
     * @param status
     */
    public static void logout(String status) {
        // Receivers registered for this action read the status string from the extra named status.
        Intent intentout =
                         new Intent("com.mivaro.saas.IM.intent.CONNECT_STATUS");
        intentout.putExtra("status",
                           status);
        SnApp.getAppContext()
             .sendBroadcast(intentout);
    }
    
}
