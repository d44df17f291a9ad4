/*
 * Application object that other code reaches statically. attachBaseContext stores the instance,
 * and static helpers, screen-to-screen flags and the joined-room set hang off it. The IM engine
 * half works like this: mybindXmppService binds XMPPService, the ServiceConnection stores the
 * engine and its connection in static fields, and roster, group chat and login state are all read
 * through getXmppConnection. myrebindXmppService drops the binding, binds again and logs in on its
 * own thread once connected. sLoginInProcess refuses a second rebind until that login ends or the
 * bind fails.
 */
package com.mivaro.snmessenger;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.mivaro.imengine.IMConstants;
import com.mivaro.imengine.XMPPService;
import com.mivaro.imengine.aidl.IMultiUserChat;
import com.mivaro.imengine.aidl.IRoster;
import com.mivaro.imengine.aidl.IXmppConnectionWrapper;
import com.mivaro.imengine.aidl.IXmppEngine;
import com.mivaro.snmessenger.util.FriendUtils;
import com.mivaro.snmessenger.meeting.MeetingUtils;
import com.mivaro.statistics.StatisticsProcessor;
import com.mivaro.snmessenger.obj.MessageData;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The application: keeps the app context and the server settings the other parts read.
 */
public class SnApp extends SysApplication {

    public static final String SERVER_HTTP_ADDR = "http://im.example";
    /**
     * Taken from IMConstants, so the app and the engine agree on the server type.
     */
    public static final IMConstants.ServerType SERVER_TYPE = IMConstants.SERVER_TYPE;

    /** Burn-after-reading messages whose countdown is running. */
    public static final List<MessageData> sCuntDownMsgDataList = Collections
            .synchronizedList(new LinkedList<MessageData>());

    private static final String ICON_FONT = "fonts/iconfont.ttf";
    /**
     * Process-wide counter behind uniqueString. It starts from 0 again in each new process.
     */
    private static final AtomicLong sUniqueCounter = new AtomicLong();
    /** Group chat rooms this user has joined in this run. */
    private static final Set<String> sRooms = new HashSet<String>();

    /**
     * Set in attachBaseContext, so it is null only before the application has been attached.
     */
    private static SnApp sApplication;
    private static boolean sFromContacts;
    private static boolean sHasRemarkModified;
    private static boolean sHasContactsDelete;
    private static boolean sUserFirstLogin;

    private boolean mPassportExpired;
    private boolean mFirstLoginDelayed;
    private boolean mFirstTopic = true;

    /** Screen size in pixels. */
    public static class Size {
        public int width;
        public int height;
    }

    public static Context getAppContext() {
        return sApplication;
    }

    public static SnApp getApplication() {
        return sApplication;
    }

    public static Size getScreenSize(Activity activity) {
        final DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        final Size size = new Size();
        size.width = dm.widthPixels;
        size.height = dm.heightPixels;
        return size;
    }

    /** The icon font in assets that IconText and IconButton draw with. */
    public static String getIconFont() {
        return ICON_FONT;
    }

    public static String uniqueString() {
        // The first call returns "1", the next "2". incrementAndGet gives concurrent callers
        // distinct values.
        return Long.toString(sUniqueCounter.incrementAndGet());
    }

    public static boolean isServiceRunning(Context context, String className) {
        final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Compares the full class name exactly against every running service the system reports.
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    /** Ends the process; under Robolectric the shadow only records it. */
    public static void suicide() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static void gc() {
        System.gc();
    }

    public static void setFromContacts(boolean fromContacts) {
        sFromContacts = fromContacts;
    }

    public static boolean isFromContacts() {
        return sFromContacts;
    }

    public static void setHasRemarkModified(boolean modified) {
        sHasRemarkModified = modified;
    }

    public static boolean hasRemarkModified() {
        return sHasRemarkModified;
    }

    public static void setHasContactsDelete(boolean deleted) {
        sHasContactsDelete = deleted;
    }

    public static void setUserFirstLogin(boolean firstLogin) {
        sUserFirstLogin = firstLogin;
    }

    public static void addsRoom(String roomJid) {
        // sRooms is a plain HashSet, so each access locks on the set itself.
        synchronized (sRooms) {
            sRooms.add(roomJid);
        }
    }

    public static boolean containsRoom(String roomJid) {
        synchronized (sRooms) {
            return sRooms.contains(roomJid);
        }
    }

    public static void removesAllRooms() {
        synchronized (sRooms) {
            sRooms.clear();
        }
    }

    public boolean passportExpired() {
        return mPassportExpired;
    }

    public void setPassportExpired(boolean expired) {
        mPassportExpired = expired;
    }

    public void setFirstLoginDelayed(boolean delayed) {
        mFirstLoginDelayed = delayed;
    }

    public boolean getFirstTopic() {
        return mFirstTopic;
    }

    public void setFirstTopic(boolean firstTopic) {
        mFirstTopic = firstTopic;
    }

    // ---- IM engine: binding XMPPService and reaching its AIDL objects ----

    private static IXmppEngine sXmppEngine;
    /**
     * Static and shared by every caller. Both fields are set by the ServiceConnection and cleared
     * when the service goes away or is unbound.
     */
    private static IXmppConnectionWrapper sXmppConnection;
    /**
     * Volatile because the flag is set on the calling thread and cleared on the XmppRelogin thread
     * or the main thread.
     */
    private static volatile boolean sLoginInProcess;
    /**
     * Tracks this object's own binding, so that unbindService is called at most once per
     * successful bind.
     */
    private boolean mXmppServiceBound;
    /** Set by myrebindXmppService: log in (fast or not) once the service is connected again. */
    private Boolean mLoginOnConnect;

    private final ServiceConnection mXmppServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The service has just connected, so the connection is always fetched anew instead of
            // a stale one being kept.
            myonServiceConnected(IXmppEngine.Stub.asInterface(service), true);
            final Boolean isFastLogin = mLoginOnConnect;
            // Read and cleared before the thread starts, so a later reconnect of the same binding
            // does not log in a second time.
            mLoginOnConnect = null;
            if (isFastLogin != null) {
                // loginSync blocks, so it runs off the main thread, where onServiceConnected is
                // delivered.
                new Thread("XmppRelogin") {
                    @Override
                    public void run() {
                        reloginXmpp(isFastLogin);
                    }
                }.start();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the engine objects are dropped. The binding and mXmppServiceBound stay, so
            // Android calls onServiceConnected again if the service is recreated.
            sXmppEngine = null;
            sXmppConnection = null;
        }
    };

    /** Binds XMPPService (started by the binding) unless it is bound already. */
    public void mybindXmppService(Context context) {
        if (!mXmppServiceBound) {
            // bindService returns false when the service cannot be bound. The flag then stays
            // false and the next call tries again.
            mXmppServiceBound = getApplicationContext().bindService(
                    new Intent(getApplicationContext(), XMPPService.class), mXmppServiceConnection,
                    Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Keeps the engine and its connection. With refresh the connection is asked of the engine
     * again, else only when none is held.
     */
    public void myonServiceConnected(IXmppEngine engine, boolean refresh) {
        sXmppEngine = engine;
        // With refresh false and a connection already held, that connection is kept. With a null
        // engine, the held connection is left as it is.
        if (engine != null && (refresh || sXmppConnection == null)) {
            try {
                sXmppConnection = engine.getConnection();
            } catch (Exception e) {
                sXmppConnection = null;
            }
        }
    }

    /** Forgets the engine and unbinds the service. */
    public void myonServiceDisconnected() {
        sXmppEngine = null;
        sXmppConnection = null;
        if (mXmppServiceBound) {
            mXmppServiceBound = false;
            try {
                getApplicationContext().unbindService(mXmppServiceConnection);
            } catch (Exception e) {
                // not bound any more
            }
        }
    }

    /** Binds the service again and then logs in on a background thread. */
    public void myrebindXmppService(boolean isFastLogin) {
        // Only one rebind and login runs at a time. The flag is cleared either in reloginXmpp's
        // finally or below, when binding fails.
        if (sLoginInProcess) {
            return;
        }
        sLoginInProcess = true;
        // The old binding is dropped first, so the bind below is new and onServiceConnected fires
        // again.
        myonServiceDisconnected();
        // Set before binding because the connection callback reads it.
        mLoginOnConnect = isFastLogin;
        mybindXmppService(this);
        // A failed bind brings no callback, so the flags are reset here. Otherwise every later
        // rebind would be refused.
        if (!mXmppServiceBound) {
            mLoginOnConnect = null;
            sLoginInProcess = false;
        }
    }

    /** myrebindXmppService, 3 s later on the main thread. */
    public void myrebindXmppServiceDelayed(final boolean isFastLogin) {
        // Posted to the main looper, so the call may come from any thread.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                myrebindXmppService(isFastLogin);
            }
        }, 3000L);
    }

    /** Logs the engine in; on success the friend sync starts, else connect_fail goes out. */
    private void reloginXmpp(boolean isFastLogin) {
        boolean ok = false;
        try {
            IXmppConnectionWrapper connection = getXmppConnection();
            // A missing connection counts as a failed login, just like a false result or an
            // exception.
            ok = connection != null && connection.loginSync(isFastLogin);
        } catch (Exception e) {
            ok = false;
        } finally {
            // Cleared in finally, so a throwing loginSync cannot leave later rebinds blocked.
            sLoginInProcess = false;
        }
        if (ok) {
            FriendUtils.onPostLogin(false, null, null, null, null);
        } else {
            // setPackage limits the failure broadcast to this app's own receivers.
            sendBroadcast(new Intent("com.mivaro.saas.IM.intent.CONNECT_STATUS").putExtra("status", "connect_fail")
                    .setPackage(getPackageName()));
        }
    }

    public static boolean isLoginInProcess() {
        return sLoginInProcess;
    }

    public IXmppEngine getXmppEngine() {
        return sXmppEngine;
    }

    /** The engine's connection, asked of the engine when none is held yet; null before binding. */
    public IXmppConnectionWrapper getXmppConnection() {
        if (sXmppConnection == null && sXmppEngine != null) {
            // Refresh is false, so an engine that returned nothing before is asked again, while a
            // held connection is never replaced here.
            myonServiceConnected(sXmppEngine, false);
        }
        return sXmppConnection;
    }

    public static IXmppConnectionWrapper getConnection() {
        // Works only once attachBaseContext has set sApplication.
        return sApplication.getXmppConnection();
    }

    public IMultiUserChat getMultiUserChat() {
        try {
            IXmppConnectionWrapper connection = getXmppConnection();
            return connection == null ? null : connection.getMultiUserChat();
        } catch (Exception e) {
            return null;
        }
    }

    private MeetingUtils.MultiChatListener mMultiChatListener;

    /**
     * The listener that turns the engine's group chat events (handed on by MucEventReceiver) into
     * stored changes; made on first use and registered with the engine's group chat.
     */
    public synchronized MeetingUtils.MultiChatListener getMultiChatListener() {
        // Created once and kept even if registration fails, in which case registration is not
        // tried again. The method is synchronized, so two threads cannot make two listeners.
        if (mMultiChatListener == null) {
            mMultiChatListener = new MeetingUtils.MultiChatListener();
            try {
                IMultiUserChat muc = getMultiUserChat();
                if (muc != null) {
                    muc.addMucListener(mMultiChatListener);
                }
            } catch (Exception e) {
                // not connected: the receiver still hands events on
            }
        }
        return mMultiChatListener;
    }

    public IRoster mygetXmppRosterObject() {
        try {
            IXmppConnectionWrapper connection = getXmppConnection();
            return connection == null ? null : connection.getRoster();
        } catch (Exception e) {
            return null;
        }
    }

    public IRoster getXmppRoster() {
        return mygetXmppRosterObject();
    }

    /** True while the engine's connection is logged in. */
    public boolean isLoginOK() {
        try {
            IXmppConnectionWrapper connection = getXmppConnection();
            // Any remote failure reads as not logged in.
            return connection != null && connection.isAuthentificated();
        } catch (Exception e) {
            return false;
        }
    }

    /** Asks the engine to stop (HaltReceiver stops XMPPService). */
    public static void haltIMEngine() {
        // Limited to this package, so only the app's own receiver sees the halt request.
        sApplication.sendBroadcast(new Intent("com.mivaro.saas.IM.intent.HALT").setPackage(sApplication.getPackageName()));
    }

    public static void disconnectXmppConnection() {
        try {
            IXmppConnectionWrapper connection = sApplication.getXmppConnection();
            if (connection != null) {
                connection.disconnect();
            }
        } catch (Exception e) {
            // the engine is gone already
        }
    }

    /** Set before any component is created: receivers' static fields read the app context. */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        sApplication = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The statistics module identifies the app by its package name.
        StatisticsProcessor.setAppKey(getPackageName()).start(this);
        // Group chat events are stored through MeetingUtils' handler on the main thread.
        MeetingUtils.init();
    }
}
