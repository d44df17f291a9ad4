/*
 * Maps the built-in avatar names "01.jpg" to "20.jpg", in lower- and upper-case extension forms,
 * onto drawable resources. It also builds android.resource URIs for them and for the
 * broken-picture and default-user images. The static map is filled once at class load and then
 * only read. convertSystemAvatar and isSystemAvatar look names up in it, and isLocalPic and
 * isCrackedPic build on isSystemAvatar.
 */
package com.mivaro.snmessenger.util;

import android.net.Uri;
import android.text.TextUtils;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;

import java.util.HashMap;

public class StaticPhotos {

    /**
     * "android.resource://"
     */
    public static final String ANDROID_RESOURCE_URI_PREFIX = "android.resource://";

    public static final String BROKEN_PICTURE = "cracked.png";

    /**
     * Holds 40 keys: each number from 01 to 20 appears with ".jpg" and with ".JPG", both pointing
     * to the same drawable. Mixed case such as "01.Jpg" is not listed and finds nothing.
     */
    private final static HashMap<String, Integer> mMapPc2Android = new HashMap<String, Integer>();

    static {
        mMapPc2Android.put("01.jpg", R.drawable.system_avatar_01);
        mMapPc2Android.put("01.JPG", R.drawable.system_avatar_01);
        mMapPc2Android.put("02.jpg", R.drawable.system_avatar_02);
        mMapPc2Android.put("02.JPG", R.drawable.system_avatar_02);
        mMapPc2Android.put("03.jpg", R.drawable.system_avatar_03);
        mMapPc2Android.put("03.JPG", R.drawable.system_avatar_03);
        mMapPc2Android.put("04.jpg", R.drawable.system_avatar_04);
        mMapPc2Android.put("04.JPG", R.drawable.system_avatar_04);
        mMapPc2Android.put("05.jpg", R.drawable.system_avatar_05);
        mMapPc2Android.put("05.JPG", R.drawable.system_avatar_05);
        mMapPc2Android.put("06.jpg", R.drawable.system_avatar_06);
        mMapPc2Android.put("06.JPG", R.drawable.system_avatar_06);
        mMapPc2Android.put("07.jpg", R.drawable.system_avatar_07);
        mMapPc2Android.put("07.JPG", R.drawable.system_avatar_07);
        mMapPc2Android.put("08.jpg", R.drawable.system_avatar_08);
        mMapPc2Android.put("08.JPG", R.drawable.system_avatar_08);
        mMapPc2Android.put("09.jpg", R.drawable.system_avatar_09);
        mMapPc2Android.put("09.JPG", R.drawable.system_avatar_09);
        mMapPc2Android.put("10.jpg", R.drawable.system_avatar_10);
        mMapPc2Android.put("10.JPG", R.drawable.system_avatar_10);
        mMapPc2Android.put("11.jpg", R.drawable.system_avatar_11);
        mMapPc2Android.put("11.JPG", R.drawable.system_avatar_11);
        mMapPc2Android.put("12.jpg", R.drawable.system_avatar_12);
        mMapPc2Android.put("12.JPG", R.drawable.system_avatar_12);
        mMapPc2Android.put("13.jpg", R.drawable.system_avatar_13);
        mMapPc2Android.put("13.JPG", R.drawable.system_avatar_13);
        mMapPc2Android.put("14.jpg", R.drawable.system_avatar_14);
        mMapPc2Android.put("14.JPG", R.drawable.system_avatar_14);
        mMapPc2Android.put("15.jpg", R.drawable.system_avatar_15);
        mMapPc2Android.put("15.JPG", R.drawable.system_avatar_15);
        mMapPc2Android.put("16.jpg", R.drawable.system_avatar_16);
        mMapPc2Android.put("16.JPG", R.drawable.system_avatar_16);
        mMapPc2Android.put("17.jpg", R.drawable.system_avatar_17);
        mMapPc2Android.put("17.JPG", R.drawable.system_avatar_17);
        mMapPc2Android.put("18.jpg", R.drawable.system_avatar_18);
        mMapPc2Android.put("18.JPG", R.drawable.system_avatar_18);
        mMapPc2Android.put("19.jpg", R.drawable.system_avatar_19);
        mMapPc2Android.put("19.JPG", R.drawable.system_avatar_19);
        mMapPc2Android.put("20.jpg", R.drawable.system_avatar_20);
        mMapPc2Android.put("20.JPG", R.drawable.system_avatar_20);
    }

    /**
     * convertSystemAvatar: 把系统头像文件名转换成资源路径
     * @param pcFilename pcFilename
     * @return 转换之后的路径
     */
    public static String convertSystemAvatar(String pcFilename) {
        Integer id = mMapPc2Android.get(pcFilename);
        if (id == null) {
            return null;
        } else {
            return ANDROID_RESOURCE_URI_PREFIX + SnApp.getAppContext().getPackageName()
                    + "/drawable/" + id;
        }
    }

    /**
     *
     * getCrackedPictureUri: 破图资源的URI
     *
     * @return URI
     */
    public static Uri getCrackedPictureUri() {
        return Uri.parse(ANDROID_RESOURCE_URI_PREFIX + SnApp.getAppContext().getPackageName()
                + "/drawable/" + R.drawable.cracked);
    }

    /**
     *
     * getDefaultUserPhotoUrl: 没有头像，设置默认头像路径
     *
     */
    public static String getDefaultUserPhotoUrl() {
        return ANDROID_RESOURCE_URI_PREFIX + SnApp.getAppContext().getPackageName()
                + "/drawable/" + R.drawable.im_default_user;
    }

    /**
     *
     * isCrackedPic: 是否是破图
     *
     * @param uri uri
     * @return true|false
     */
    public static boolean isCrackedPic(Uri uri) {
        // Works on the URI's text through isLocalPic, so any android.resource URI counts, not only
        // the cracked drawable, and so does text equal to a system avatar name. A null uri gives
        // false.
        return uri == null ? false : isLocalPic(uri.toString());
    }

    /**
     * isLocalPic: 判断是否是本地图片
     *
     * @param photoUrl 图片路径
     * @return true|false
     */
    public static boolean isLocalPic(String photoUrl) {
        return photoUrl != null && (isSystemAvatar(photoUrl)
                || photoUrl.startsWith(ANDROID_RESOURCE_URI_PREFIX));
    }

    /**
     * isSystemAvatar: 判断是否是系统头像
     * @param pcFilename 头像文件名
     * @return true|false
     */
    public static boolean isSystemAvatar(String pcFilename) {
        // Every key in the map is exactly six characters long, so the length check only turns
        // other strings away early. Null or empty input gives false before the map is consulted.
        return !TextUtils.isEmpty(pcFilename) && pcFilename.length() == 6
                && mMapPc2Android.containsKey(pcFilename);
    }

}
