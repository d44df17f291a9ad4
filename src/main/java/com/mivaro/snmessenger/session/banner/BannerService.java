/*
 * Keeps the local banner table in step with the server from a background IntentService.
 * onHandleIntent first applies a throttle stored in private SharedPreferences, then fetches the
 * server's list of banner ids and compares it with the stored ids. It deletes stale rows,
 * refreshes changed ones and inserts new ones. Every stored banner needs its picture on disk, so
 * setLocalPath downloads the picture first and drops any entity whose download fails.
 */
package com.mivaro.snmessenger.session.banner;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.database.operation.OperationBanners;
import com.mivaro.snmessenger.http.GetBannerDetail;
import com.mivaro.snmessenger.http.GetBannerID;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.SnCloudDiskUtil2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BannerService extends IntentService {

    private static String TAG = "BannerService";
    private static String KEY_LAST_CHECK_TIME = "LAST_CHECK_TIME";

    public BannerService() {
        super(BannerService.class.getName());
    }

    public static void manualStartService(Context context){
        context.startService(new Intent(context, BannerService.class));
    }

    /**
     * Uses elapsedRealtime, the time since boot, and the absolute gap. Example: saved 9000, now
     * 2000 after a reboot, so the gap is 7000, and the check runs unless 7000 is below
     * BannerView.KEEP_TIME. With nothing saved, the default 0 makes the gap equal to the current
     * uptime.
     */
    private static boolean needCheck(){
        long check = SnApp.getAppContext().getSharedPreferences(TAG,Context.MODE_PRIVATE).getLong(KEY_LAST_CHECK_TIME,0);
        if(!(Math.abs(check-SystemClock.elapsedRealtime())<BannerView.KEEP_TIME)){
            return true;
        }
        return false;
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk later, so an intent
     * queued behind this one already sees the new time.
     */
    private static void setChecked(){
        SnApp.getAppContext().getSharedPreferences(TAG,Context.MODE_PRIVATE).edit().putLong(KEY_LAST_CHECK_TIME,SystemClock.elapsedRealtime()).apply();
    }

    /**
     * Downloads the picture with a 30000 ms timeout. Returns null when the path is null. If
     * an exception occurs, null is returned as well.
     */
    public static BannerEntity setLocalPath(BannerEntity bannerEntity){
        try{
            String picUrl = bannerEntity.getPic();
            // Runs on the worker thread and waits up to 30000 ms. Any exception from the download
            // or from reading the path is caught below and turns into null.
            File file = SnCloudDiskUtil2.doPhotoRestGet(SnApp.getApplication().getApplicationContext(), picUrl, "user@host.example", 30000, null);
            if(file.getAbsolutePath()!=null){
                bannerEntity.setLocalPath(file.getAbsolutePath());
            }else {
                return null;
            }
        }catch (Exception e){
            LogX.d(TAG,e.toString());
            return null;
        }
        // On success the same entity is changed in place and returned.
        return bannerEntity;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Context context = SnApp.getApplication().getApplicationContext();
        // The order matters: throttle, then login, then mark as checked before any network call. A
        // failed fetch therefore still waits out KEEP_TIME before retrying, while a logged-out run
        // does not use up the throttle.
        if (!needCheck()) return;
        if(!SnApp.getApplication().isLoginOK()) return;
        setChecked();
        //get bannerId list info from server
        GetBannerID getBannerId = new GetBannerID();
        List<String> bannerIdServer = getBannerId.getBannerIdList(getBannerId.getResponseData());
        List<String> bannerIdUpdate = new ArrayList<String>() ;
        List<String> bannerIdInsert = new ArrayList<String> ();
        //get bannerId list info from local
        if(bannerIdServer!=null && !bannerIdServer.isEmpty()){
            List<String> bannerIdLocal = OperationBanners.getBannerIdList(context);
            if(bannerIdLocal!=null && !bannerIdLocal.isEmpty()){
                for (String id:bannerIdLocal) {
                    if(bannerIdServer.contains(id)){
                        bannerIdUpdate.add(id);
                    }else {
                        OperationBanners.deleteBannerById(context,id);
                    }
                }
                for (String id2 : bannerIdServer){
                    if(!bannerIdLocal.contains(id2)){
                        bannerIdInsert.add(id2);
                    }
                }
            }else {
                // With nothing stored, every server id is new; this shares the server's list
                // instead of copying it.
                bannerIdInsert = bannerIdServer;
            }
            if(!bannerIdUpdate.isEmpty()){
                GetBannerDetail getBannerDetailUpdate = new GetBannerDetail(bannerIdUpdate);
                List<BannerEntity> bannersUpdate = getBannerDetailUpdate.getBannerDetailList(getBannerDetailUpdate.getResponseData());
                // Entries with opFlag 1 are deleted. Others are rewritten only when their version
                // changed, and a failed picture download leaves the old row as it was.
                if(!bannersUpdate.isEmpty()){
                    for (BannerEntity bannerEntity : bannersUpdate){
                        if(bannerEntity.getOpFlag()==1){//the server marks the banner as deleted
                            OperationBanners.deleteBannerById(context,bannerEntity.getBannerId());
                        }else {
                            if(OperationBanners.getBannerVerById(context,bannerEntity.getBannerId()) != bannerEntity.getVer()){//check the ver,update the banner info if the ver is changed
                                BannerEntity bannerEntity1 = setLocalPath(bannerEntity);
                                if(bannerEntity1 != null){ //the local database needs the local path
                                    OperationBanners.updateBanner(context,bannerEntity1);
                                }
                            }
                        }
                    }
                }
            }
            if(bannerIdInsert!=null && !bannerIdInsert.isEmpty()) {
                GetBannerDetail getBannerDetail = new GetBannerDetail(bannerIdInsert);
                List<BannerEntity> bannersWithoutPath = getBannerDetail.getBannerDetailList(getBannerDetail.getResponseData()); //banner info without local path
                List<BannerEntity> bannersWithPath = new ArrayList<BannerEntity> (); // banner info with local path
                // New banners are downloaded one at a time; failures are skipped and the rest are
                // inserted in a single batch.
                if (bannersWithoutPath!= null && !bannersWithoutPath.isEmpty()) {
                    for (BannerEntity banners : bannersWithoutPath) {
                        BannerEntity bannerEntity = setLocalPath(banners);
                        if(bannerEntity != null) {
                            bannersWithPath.add(bannerEntity);
                        }
                    }
                    if(!bannersWithPath.isEmpty()){
                        //insert banners into local database
                        OperationBanners.insertBanners(context,bannersWithPath);
                    }
                }
            }
        }else if(SnApp.getApplication().isLoginOK()){
            OperationBanners.deleteBanner(context);
        }
    }
}
