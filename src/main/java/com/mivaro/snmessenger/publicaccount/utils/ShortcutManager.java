/*
 * Adds and removes home-screen shortcuts that open a chat session, by sending the launcher's
 * install and uninstall broadcasts. genShortcut first calls ifAddShortCut. That method finds a
 * content provider protected by the launcher READ_SETTINGS permission among the installed
 * packages, then queries its favorites table for a row with the shortcut's title. Only when no row
 * matches does createDeskShortCut broadcast an install request. Its launch intent targets
 * HomeActivity and carries the session table name, name and JID as extras. delShortcut broadcasts
 * an uninstall request by name. Both public entry points show a toast after broadcasting.
 */
package com.mivaro.snmessenger.publicaccount.utils;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.HomeActivity;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.session.PhotoContainer;
import com.mivaro.snmessenger.util.CacheableBitmapDrawable;
import com.mivaro.snmessenger.util.FileUtil;

import java.util.List;

public final class ShortcutManager {
    private ShortcutManager() {

    }

    /**
     * 使用intent创建快捷方式
     */
    private static void createDeskShortCut(Context context, String name, String iconPath, String jid) {
        Intent shortcutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

        // The "duplicate" extra set to false asks the launcher not to add a second shortcut with
        // the same name.
        shortcutintent.putExtra("duplicate", false);
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);

        // The default portrait resource is the fallback icon in every branch below where no bitmap
        // is attached.
        Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(context.getApplicationContext(),
                R.drawable.portrait_default);

        // The default icon is used in four cases: a null iconPath, an SD card that is not mounted,
        // a decode that returns null, or a decode or mount check that throws.
        if (null != iconPath) {
            try {
                if (!FileUtil.isSDCARDMounted()) {
                    shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
                } else {
                    try {
                        // iconPath is decoded as an image URI. On success its bitmap goes in as
                        // EXTRA_SHORTCUT_ICON instead of the resource icon.
                        CacheableBitmapDrawable cbb = PhotoContainer.decodeImageUri2(iconPath);

                        if (null != cbb) {
                            shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON, cbb.getBitmap());
                        } else {
                            shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
                        }
                    } catch (Exception e) {
                        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
                    }
                }
            } catch (Exception ex) {
                shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
            }
        } else {
            shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
        }

        Intent intent = new Intent(Intent.ACTION_MAIN);
        // The shortcut opens HomeActivity in this app's package, not the chat screen directly. The
        // extras below tell HomeActivity which session to go to.
        intent.setComponent(new ComponentName(SnApp.getAppContext().getPackageName(), HomeActivity.class.getName()));

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);

        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // The session id is the table name that MessageData derives from the JID. The display name
        // and the JID itself are passed alongside it.
        intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.GOTO_SESSION_ID", MessageData.getSessionTableName(jid));
        intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.GOTO_SESSION_NAME", name);
        intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.GOTO_SESSION_JID", jid);

        // The launch intent is nested inside the broadcast, and the launcher fires it when the
        // shortcut is tapped.
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        context.sendBroadcast(shortcutintent);
    }

    /**
     * 删除快捷方式
     */
    public static void delShortcut(Context context, String name) {
        // Removal is requested by name, paired with a launch intent.
        Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");

        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        // This intent has the same component, action and category as the install intent, but none
        // of its flags or session extras.
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(SnApp.getAppContext().getPackageName(), HomeActivity.class.getName()));
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        context.sendBroadcast(shortcut);
        // The toast is shown as soon as the broadcast is sent; nothing here confirms that the
        // launcher removed the shortcut.
        Toast.makeText(context, "快捷方式删除成功", Toast.LENGTH_SHORT).show();
    }

    /**
     * 生成快捷方式主方法
     */
    public static void genShortcut(Context currentContext, String shortcutName, String settingsHttpUrl, final String jid) {

        // 快捷方式是否已添加
        boolean exists = ifAddShortCut(currentContext, shortcutName);
        // settingsHttpUrl is passed on as the icon path for createDeskShortCut.
        if (!exists) {
            // 不存在则添加
            createDeskShortCut(currentContext, shortcutName, settingsHttpUrl, jid);
            Toast.makeText(currentContext, "已添加到桌面", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(currentContext, "快捷方式已存在", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 根据Permission获取AUTHORITIES
     */
    private static String getAuthorityFromPermission(Context context, String permission) {
        // A null permission returns null before the package list is fetched.
        if (permission == null) {
            return null;
        }
        // Every installed package is fetched with its providers. The first provider whose
        // readPermission or writePermission equals the permission wins, in package order.
        List<PackageInfo> packInfos = context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS);
        if (packInfos != null) {
            for (PackageInfo info : packInfos) {
                ProviderInfo[] providers = info.providers;
                if (providers != null) {
                    for (ProviderInfo provider : providers) {
                        if (permission.equals(provider.readPermission) || permission.equals(provider.writePermission)) {
                            return provider.authority;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * 判断是否添加快捷方式
     */
    public static boolean ifAddShortCut(Context currentContext, String shortcutName) {
        // The launcher's settings provider is located by the permission that guards it, rather
        // than by a fixed authority.
        String authority = getAuthorityFromPermission(currentContext, "com.android.launcher.permission.READ_SETTINGS");
        // The favorites table holds the launcher's shortcut entries. The notify=true query
        // parameter is part of the URI.
        Uri CONTENT_URI = Uri.parse("content://" + authority + "/favorites?notify=true");
        ContentResolver cr = currentContext.getContentResolver();
        // Only the title column is read, filtered to rows whose title equals shortcutName exactly.
        Cursor c = cr.query(CONTENT_URI, new String[] { "title" }, "title=?", new String[] { shortcutName }, null);
        // True when at least one row matches. A null cursor counts as "not added", which leads
        // genShortcut to install the shortcut.
        boolean result = (c != null && c.moveToFirst());

        // The cursor is closed before returning whenever one was obtained.
        if (c != null) {
            c.close();
        }

        return result;
    }
}
