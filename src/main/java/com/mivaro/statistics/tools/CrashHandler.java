/*
 * Replaces the process-wide uncaught exception handler. When the tracker's report mode is 1 or 2,
 * it saves a crash report before passing the crash on. install keeps the previous default handler
 * and must run before any crash, since uncaughtException always hands non-null throwables to that
 * handler. A report is the collected key=value lines, a dashed separator and the stack traces,
 * Base64-encoded and stored with a timestamp under the crash_data storage key.
 */
package com.mivaro.statistics.tools;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.util.Base64;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

final public class CrashHandler implements Thread.UncaughtExceptionHandler
{
    private Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * Kept across calls on this one handler; later crashes overwrite keys of the same name.
     */
    private Map<String, String> extraInfo = new HashMap<String, String>();
    
    /**
     * Any failure while storing is swallowed so the crash still reaches the previous handler.
     * Base64 flag 0 is DEFAULT, which wraps the output into lines.
     */
    private void reportCrash(Throwable throwable)
    {
        StringBuffer buffer = new StringBuffer();

        for (Map.Entry<String, String> entry : extraInfo.entrySet())
        {
            String key = entry.getKey();
            String value = entry.getValue();
            buffer.append(key + "=" + value + "\n");
        }
        buffer.append("----------\n");

        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        throwable.printStackTrace(printWriter);
        for (Throwable cause = throwable.getCause(); cause != null; cause = cause.getCause())
        {
            cause.printStackTrace(printWriter);
        }
        printWriter.close();
        buffer.append(stringWriter.toString());
        try
        {
            StatisticsTracker.getInstance().getStorage().saveOverwrite("crash_data",
                    TimeUtil.now() + "|"
                            + new String(Base64.encode(
                                    buffer.toString().getBytes(), 0)));
        }
        catch (Exception ignored)
        {
        }
    }

    public final void install()
    {
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable throwable)
    {
        if (throwable != null)
        {
            int mode = StatisticsTracker.getInstance().getReportMode();
            if ((mode == 1) || (mode == 2))
            {
                try
                {
                    PackageInfo packageInfo = StatisticsTracker.getInstance().getPackageInfo2(1);
                    if (packageInfo != null)
                    {
                        String versionName = packageInfo.versionName == null ? "null" : packageInfo.versionName;
                        String versionCode = packageInfo.versionCode + "";
                        this.extraInfo.put("versionName", versionName);
                        this.extraInfo.put("versionCode", versionCode);
                    }
                }
                catch (PackageManager.NameNotFoundException ignored)
                {
                }
                // Copies every declared field of android.os.Build. get(null) reads static fields,
                // and a field that throws or holds null is skipped by the catch.
                for (Field field : Build.class.getDeclaredFields())
                {
                    try
                    {
                        field.setAccessible(true);
                        this.extraInfo.put(field.getName(), field.get(null).toString());
                    }
                    catch (Exception ignored)
                    {
                    }
                }
                reportCrash(throwable);
                // Switches the session to mode 2, then blocks the crashing thread for three
                // seconds before delegating.
                StatisticsTracker.getInstance().onSessionModeChange(2);
                try
                {
                    Thread.sleep(3000L);
                }
                catch (InterruptedException interrupted)
                {
                    Log.e("CrashHandler", "error : ", interrupted);
                }
            }
            this.defaultHandler.uncaughtException(thread, throwable);
        }
        else
        {
            // A null throwable is not delegated: after three seconds the process is killed and
            // exit code 1 is requested.
            try
            {
                Thread.sleep(3000L);
            }
            catch (InterruptedException interrupted)
            {
                Log.e("CrashHandler", "error : ", interrupted);
            }
            Process.killProcess(Process.myPid());
            System.exit(1);
        }
    }
}
