/*
 * Keeps a process-wide cache of friends' presence, keyed by full address including the resource
 * part, and turns it into an OnlineStatus for a bare address. Incoming presence enters through
 * setStatus(String, PresenceWrapper, boolean), which picks a table by the sender's suffix: status
 * only, status plus platform name, or the virtual table. Readers such as isOnline and
 * isOnlineWithPlatform append "/pc", "/mobile" or "/virtual" to a bare address and look each key
 * up, treating an absent entry as 200, which counts as offline. Writes can broadcast
 * FRIENDS_STATUS_CHANGED, and recycle empties every table and then broadcasts with a null user.
 */
package com.mivaro.snmessenger.friends;

import android.content.Intent;
import android.text.TextUtils;

import com.mivaro.imengine.entity.PresenceWrapper;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.contacts.SpecialContacts;
import com.mivaro.snmessenger.database.operation.OperationFriends;
import com.mivaro.snmessenger.model.FriendItem;
import com.mivaro.snmessenger.util.FriendUtils;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.UserUtils;

import java.util.concurrent.ConcurrentHashMap;

public class FriendsStatus {

    private static final String TAG = "FriendsStatus";

    /**
     * Matched exactly, case included, by checkPlatform; PLATFORM_ANDROID is also the name addSelf
     * stores.
     */
    public static final String PLATFORM_IOS = "IOS";
    public static final String PLATFORM_WINDOWS = "WINDOWS";
    public static final String PLATFORM_ANDROID = "Android";

    /**
     * Suffixes appended to a bare address to build the keys the tables are read with.
     */
    public static final String RES_PC = "/pc";
    public static final String RES_MOBILE = "/mobile";
    public static final String RES_VIRTUAL = "/virtual";

    /**
     * Internal codes returned by checkPlatform and compared only inside this class.
     */
    private static final int ANDROID = 1001;
    private static final int IPHONE = 1002;
    private static final int OTHER = 1003;

    // <resource, status value>
    private static ConcurrentHashMap<String, Integer> mTable = new ConcurrentHashMap<String, Integer>();
    /**
     * Holds statuses only for addresses ending in "virtual"; getCachedStatus sends such lookups
     * here and every other address to mTable.
     */
    private static ConcurrentHashMap<String, Integer> mTableWithVirtual = new ConcurrentHashMap<String, Integer>();

    // <User, platform name> ，"/mobile"唯一的
    private static ConcurrentHashMap<String, String> mPlatformTable = new ConcurrentHashMap<String, String>();

    private FriendsStatus() {
    }

    public enum OnlineStatus {
        PC_ONLY,
        MOBILE_ONLY,
        ANDROID_ONLY,
        IPHONE_ONLY,
        BOTH,
        PC_AND_ANDROID,
        PC_AND_IPHONE,
        ONLINE,
        OFFLINE
    }

    /**
     * Stores status 500 with platform Android and broadcasts; 500 is one of the codes checkOnline
     * treats as online.
     */
    public static void addSelf(String user) {
        setStatusWithPlatform(user, 500, 0, PLATFORM_ANDROID, true);
    }

    /**
     * Reduces the address with FriendUtils.rightJid before adding it as the extra; a null result
     * is sent as an empty string.
     */
    public static void broadcastRefreshUI(String user) {
        user = FriendUtils.rightJid(user);
        Intent intent = new Intent("com.mivaro.saas.snmessenger.intent.action.FRIENDS_STATUS_CHANGED");
        intent.putExtra("com.mivaro.saas.extra.JID", (user != null) ? user : "");
        SnApp.getAppContext().sendBroadcast(intent);
    }

    /**
     * Only the cached codes 300, 400, 500 and 600 count as online; anything else, including the
     * 200 default for unknown addresses, is offline.
     */
    private static boolean checkOnline(String user) {
        switch (getCachedStatus(user)) {
        case 300:
        case 400:
        case 500:
        case 600:
            return true;
        }
        return false;
    }

    /**
     * Maps the platform name stored for a full address to ANDROID or IPHONE; a missing or empty
     * name gives OTHER silently, and an unrecognized one gives OTHER with a warning.
     */
    private static int checkPlatform(String name) {
        String plat_name = null;
        if (!TextUtils.isEmpty(name)) {
            // Locking the map makes containsKey and get one step with respect to writers and
            // recycle, which lock it too.
            synchronized (mPlatformTable) {
                if (mPlatformTable.containsKey(name))
                    plat_name = mPlatformTable.get(name);
            }
        }
        if (TextUtils.isEmpty(plat_name)) {
            return OTHER;
        } else if (plat_name.equals(PLATFORM_ANDROID)) {
            return ANDROID;
        } else if (plat_name.equals(PLATFORM_IOS)) {
            return IPHONE;
        }
        LogX.w(TAG, "platform = " + plat_name);
        return OTHER;
    }

    private static int getCachedStatus(String user) {
        if (!TextUtils.isEmpty(user)) {
            // 对于以“virtual”结尾的特殊处理
            if (user.endsWith("virtual")) {
                synchronized (mTableWithVirtual) {
                    if (mTableWithVirtual.containsKey(user))
                        return mTableWithVirtual.get(user);
                }
            } else {

                synchronized (mTable) {
                    if (mTable.containsKey(user))
                        return mTable.get(user);
                }
            }
        }
        // Returned for an empty or unknown address, which checkOnline reads as offline.
        return 200;
    }

    /**
     * Addresses starting with SpecialContacts.BEAN_JID_NODE follow the app's own login state. For
     * the rest, the "/pc" and "/mobile" keys decide first and the bare address only last, so PC
     * online with mobile offline gives PC_ONLY whatever the bare entry says.
     */
    public static OnlineStatus isOnline(String user) {
        if ((user != null) && (user.startsWith(SpecialContacts.BEAN_JID_NODE))) {
            return SnApp.getApplication().isLoginOK() ? OnlineStatus.ONLINE : OnlineStatus.OFFLINE;
        } else {
            boolean pc = checkOnline(user + RES_PC);
            boolean mobile = checkOnline(user + RES_MOBILE);
            return (pc && mobile) ? OnlineStatus.BOTH : (pc ? OnlineStatus.PC_ONLY
                    : (mobile ? OnlineStatus.MOBILE_ONLY : (checkOnline(user) ? OnlineStatus.ONLINE
                            : OnlineStatus.OFFLINE)));
        }
    }

    public static OnlineStatus isOnlineWithPlatform(String user) {
        // 1、首先看virtual是否在线，若在线，则直接视为IPHONE在线
        // 2、需考虑verginal在线PC也在线的情况

        LogX.d(TAG, "*****isOnlineWithPlatform ****Begin****");
        LogX.d(TAG, "----isOnlineWithPlatform----jid---> " + user);

        boolean virtual = checkOnline(user + RES_VIRTUAL);
        LogX.d(TAG, "1-----checkOnline with virtual ----result--->" + virtual);

        boolean pc = checkOnline(user + RES_PC);
        LogX.d(TAG, "2-----checkOnline with pc ----result--->" + pc);

        // An online virtual resource always reports an iPhone, with or without PC, and the mobile
        // entry is not consulted.
        if (virtual) {
            return pc ? OnlineStatus.PC_AND_IPHONE : OnlineStatus.IPHONE_ONLY;
        } else {
            // The platform is the name setStatusWithPlatform stored alongside the "/mobile" entry.
            int mobile_plat = checkPlatform(user + RES_MOBILE);
            LogX.d(TAG, "3-----checkPlatform--if virtual is offline ----platform-->" + printPlatform(mobile_plat));

            boolean mobile = checkOnline(user + RES_MOBILE);
            LogX.d(TAG, "4------checkOnline with mobile--result--->" + mobile);

            if (mobile) {
                LogX.d(TAG, "5------checkOnline isOnline(), if moblie is online--result--->" + mobile);
                if (pc) {
                    // Any platform other than IOS, including none, is reported as Android here and
                    // in the branch below, with a warning.
                    switch (mobile_plat) {
                    case IPHONE:
                        LogX.d(TAG, "5------PC_AND_IPHONE");
                        return OnlineStatus.PC_AND_IPHONE;
                    case ANDROID:
                        LogX.d(TAG, "5------PC_AND_ANDROID");
                        return OnlineStatus.PC_AND_ANDROID;
                    default:
                        LogX.w(TAG, "-----------Platform is error!!!! ");
                        return OnlineStatus.PC_AND_ANDROID;
                    }
                } else {
                    switch (mobile_plat) {
                    case IPHONE:
                        LogX.d(TAG, "5------IPHONE_ONLY");
                        return OnlineStatus.IPHONE_ONLY;
                    case ANDROID:
                        LogX.d(TAG, "5------ANDROID_ONLY");
                        return OnlineStatus.ANDROID_ONLY;
                    default:
                        LogX.w(TAG, "-----------Platform is error!!!! ");
                        return OnlineStatus.ANDROID_ONLY;
                    }
                }
            } else {
                // With virtual and mobile both offline, isOnline can only give PC_ONLY, ONLINE or
                // OFFLINE here.
                LogX.d(TAG, "5------check isOnline(), if mobile is offline.---->" + isOnline(user));
                return isOnline(user);
            }
        }
    }

    /**
     * Looks up the friend by the address without its resource for the current user and returns the
     * display name; with no record it returns the part before '@', so "user@host/mobile" gives
     * "user". It is used only for logging.
     */
    private static String printNameOrJid(String jid) {
        String bareJid = rightJid(jid);
        FriendItem info = OperationFriends.getDetailedFriendsInfoByJID(SnApp.getAppContext(), UserUtils.currentUserID(),
                bareJid);
        if (info != null)
            return info.getfDisplayName();
        else
            return rightJid2(jid);
    }

    private static String printPlatform(int value) {
        switch (value) {
        case IPHONE:
            return "iphone";
        case ANDROID:
            return "android";
        default:
            return "other";
        }
    }

    /**
     * Only 500, 200 and 100 have labels; any other code prints as an empty string.
     */
    private static String printStatus(int value) {
        switch (value) {
        case 500:
            return "AVAILABLE";
        case 200:
            return "UNAVAILABLE";
        case 100:
            return "DISCONNECT";
        }
        return "";
    }

    public static String printStatus(OnlineStatus os) {
        switch (os) {
        case PC_ONLY:
            return "PC_ONLY";
        case MOBILE_ONLY:
            return "MOBILE_ONLY";
        case ANDROID_ONLY:
            return "ANDROID_ONLY";
        case IPHONE_ONLY:
            return "IPHONE_ONLY";
        case BOTH:
            return "BOTH";
        case PC_AND_ANDROID:
            return "PC_AND_ANDROID";
        case PC_AND_IPHONE:
            return "PC_AND_IPHONE";
        case ONLINE:
            return "ONLINE";
        case OFFLINE:
            return "OFFLINE";
        default:
            return "";
        }
    }

    /**
     * Each table is cleared under its own lock, and a single broadcast then tells listeners to
     * refresh.
     */
    public static void recycle() {
        synchronized (mTable) {
            mTable.clear();
        }
        synchronized (mTableWithVirtual) {
            mTableWithVirtual.clear();
        }
        synchronized (mPlatformTable) {
            mPlatformTable.clear();
        }
        broadcastRefreshUI(null);
    }

    // xxxxxxx@primer/mobile --> xxxxxxx@primer
    private static String rightJid(String user) {
        if (user == null) {
            return null;
        }
        // Uses the last '/', so only the final resource segment is cut; an address with no '/' is
        // returned unchanged.
        int pos = user.lastIndexOf('/');
        if (pos != -1) {
            return user.substring(0, pos);
        }
        return user;
    }

    private static String rightJid2(String jid) {
        if (jid == null)
            return null;
        // Keeps what precedes the last '@'; a string with no '@' is returned whole.
        int pos = jid.lastIndexOf('@');
        if (pos != -1)
            return jid.substring(0, pos);
        return jid;
    }

    /**
     * Writes only mTable and leaves any stored platform name as it was; an empty address is
     * ignored and sends no broadcast.
     */
    public static void setStatus(String user, int status, int priority, boolean isBroadcast) {
        if (!TextUtils.isEmpty(user)) {
            // priority为100且状态为400时，将状态改为200
            if ((400 == status) && (100 == priority))
                status = 200;
            synchronized (mTable) {
                mTable.put(user, status);
            }
            if (isBroadcast)
                broadcastRefreshUI(user);
        }
    }

    /**
     * Stores under pe.getFrom() and broadcasts, then logs; user only picks the table and is the
     * name logged, which costs a database lookup through printNameOrJid.
     */
    public static void setStatus(String user, PresenceWrapper pe) {
        setStatus(user, pe, true);
        LogX.d("WGY", "*******************Begin*****************");
        LogX.d("WGY", "---setStatus---Name or jid--->" + printNameOrJid(user));
        LogX.d("WGY", "---setStatus---Platform--->" + pe.getPlatform());
        LogX.d("WGY", "---setStatus---From--->" + pe.getFrom());
        LogX.d("WGY", "---setStatus---Status--->" + printStatus(pe.getStatus()));
        LogX.d("WGY", "*******************End*****************");
    }

    /**
     * A sender ending in "mobile" with a platform name goes to setStatusWithPlatform, one ending
     * in "virtual" goes to the virtual table, and the rest, including mobile without a platform,
     * go to mTable only. The value is always keyed by pe.getFrom(), not by srcUser.
     */
    public static void setStatus(String srcUser, PresenceWrapper pe, boolean isBroadcast) {
        String platform = pe.getPlatform();
        if (srcUser.endsWith("mobile") && !TextUtils.isEmpty(platform)) {
            // For status 100, a sender already recorded as IOS under srcUser keeps IOS instead of
            // taking the incoming platform name.
            if(pe.getStatus() == 100) {
                if(checkPlatform(srcUser) == IPHONE) {
                    setStatusWithPlatform(pe.getFrom(), pe.getStatus(), pe.getPriority(), PLATFORM_IOS, isBroadcast);
                } else {
                    setStatusWithPlatform(pe.getFrom(), pe.getStatus(), pe.getPriority(), platform, isBroadcast);
                }
            } else {
                setStatusWithPlatform(pe.getFrom(), pe.getStatus(), pe.getPriority(), platform, isBroadcast);
            }
        } else if (srcUser.endsWith("virtual")) {
            setStatusWithVirtual(pe.getFrom(), pe.getStatus(), isBroadcast);
        } else {
            setStatus(pe.getFrom(), pe.getStatus(), pe.getPriority(), isBroadcast);
        }
    }

    /**
     * Writes the status and the platform name under the same key, so checkPlatform and
     * getCachedStatus read matching entries; an empty user stores and broadcasts nothing.
     */
    public static void setStatusWithPlatform(String user, int status, int priority, String platform,
            boolean isBroadcast) {
        // ConcurrentHashMap rejects null values, so a missing platform is stored as "" and later
        // read back by checkPlatform as OTHER.
        if (TextUtils.isEmpty(platform))
            platform = "";

        if (!TextUtils.isEmpty(user)) {
            // priority为100且状态为400时，将状态改为200
            if ((400 == status) && (100 == priority))
                status = 200;

            synchronized (mTable) {
                mTable.put(user, status);
            }
            synchronized (mPlatformTable) {
                mPlatformTable.put(user, platform);
            }

            if (isBroadcast)
                broadcastRefreshUI(user);
        }
    }

    /**
     * Unlike the other setters, there is no 400/100 rewrite; the code is stored as given.
     */
    public static void setStatusWithVirtual(String user, int status, boolean isBroadcast) {
         if(!TextUtils.isEmpty(user)) {
             synchronized (mTableWithVirtual) {
                 mTableWithVirtual.put(user, status);
             }
             
             if(isBroadcast)
                 broadcastRefreshUI(user);
         }
    }
}
