package com.mivaro.snmessenger;

import android.content.Context;

import com.mivaro.imengine.IMConstants;

/**
 * The application: keeps the app context and the server settings the other parts read.
 */
public class SnApp extends SysApplication {

    public static final String SERVER_HTTP_ADDR = "http://im.example";
    public static final IMConstants.ServerType SERVER_TYPE = IMConstants.SERVER_TYPE;

    private static SnApp sApplication;

    public static Context getAppContext() {
        return sApplication.getApplicationContext();
    }

    public static SnApp getApplication() {
        return sApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sApplication = this;
    }
}
