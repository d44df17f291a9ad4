/*
 * Fetches the current state from the server on a background thread and feeds the result to the
 * detail activity. Code 10002 hands clean-up to ClearStateRunnable, other non-zero codes stop, and
 * code 0 stores the new state item and posts ApplyStateResultRunnable for comments and praises.
 * When the activity opened without a stored state, the thread also downloads each picture's
 * thumbnail, saves it to the database and then posts message 2 to rebuild the grid. The activity
 * is held weakly, so a thread that runs after the activity is gone does nothing.
 */
package com.mivaro.snmessenger.friendcircle.ui.statedetails;

import android.os.Looper;
import android.os.Process;
import android.widget.Toast;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.friendcircle.ui.DynamicStateUtils;
import com.mivaro.snmessenger.friendcircle.ui.stateshow.DynamicStateItem;
import com.mivaro.snmessenger.friendcircle.ui.stateshow.DynamicStatePic;
import com.mivaro.snmessenger.http.GetDynamicState;
import com.mivaro.snmessenger.http.GetDynamicState.GetDynamicStateResult;
import com.mivaro.snmessenger.http.GetDynamicState.Type;
import com.mivaro.snmessenger.util.LogX;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class SyncDynamicStateThread extends Thread {
    /** 避免 Activity内存泄露 */
    protected final WeakReference<DynamicStateDetailActivity> mActivity;
    SyncDynamicStateThread(final DynamicStateDetailActivity activity) {
        this.mActivity = new WeakReference<DynamicStateDetailActivity>(activity);
    }
    
    @Override
    public void run() {
        // Background priority keeps the network and download work from competing with the UI
        // thread.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        DynamicStateDetailActivity activity = mActivity.get();
        if (activity != null) {
            // This Looper never loops, so the toasts below are shown through the UI thread.
            Looper.prepare();
            try {
                GetDynamicState reqDynamicState = 
                        new GetDynamicState(activity.mUserItem.getJid(), activity.mStateId,Type.GetDynamicState);
                // A null result counts as a failed request and is handled by the login check in
                // the else branch.
                GetDynamicStateResult result = reqDynamicState.getDynamicState();
                if (result != null) {
                 // 没有获取到相应的动态信息，则把本地已经存储的数据清除掉
                    if (result.getResultCode() == 10002) {
                        activity.runOnUiThread(new ClearStateRunnable(this));
                        return;
                    }
                    // 490 shows a permission message.
                    if(result.getResultCode() == 490) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, R.string.funcion_permission_denied,
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    // A failure code brings no state, so the screen keeps the one it shows.
                    if(result.getResultCode() != 0) {
                        return;
                    }
                    // mStateItem is null only when getDataFromDB found no stored copy. In that
                    // case no grid was built from the database, so this thread has to fetch and
                    // store the pictures itself.
                    boolean onlyUpdatePictureList = false;
                    if (activity.mStateItem == null) {
                        activity.mStateItem = new DynamicStateItem();
                        onlyUpdatePictureList = true;
                    }        
                    // The new item is stored before ApplyStateResultRunnable is posted, so that
                    // runnable reads the fetched id and publisher.
                    activity.mStateItem = result.getStateItem();
                    activity.runOnUiThread(new ApplyStateResultRunnable(this, result));
                    if (onlyUpdatePictureList) {
                        if(activity.mPictureList != null) {
                            synchronized (activity.mPictureList) {
                                activity.mPictureList.clear();
                            }
                        } else {
                            activity.mPictureList = new CopyOnWriteArrayList<DynamicStatePic>();
                        }

                        List<DynamicStatePic> picList = activity.mStateItem.getPictures();
                        // Downloads run one after another on this thread; ranks start at 1, so the
                        // third picture is saved with rank 3.
                        for(int i = 0;i < picList.size(); i++) {
                            DynamicStatePic pic = picList.get(i);
                            pic.setThumbnail(DynamicStateUtils.downLoadPicture(pic.getOriginalUrl()));
                            synchronized (activity.mPictureList) {
                                activity.mPictureList.add(pic);
                            }
                            activity.addDynamicStatePicturesToDb(activity.mStateItem.getPublisherUId(),
                                    activity.mStateItem.getDynamicStateItemId(), pic, i+1);
                        }
                        // Message 2 is sent once, after every picture is in the list, so the grid
                        // is rebuilt only when all downloads have finished.
                        activity.mGetDynamicStateHandler.sendEmptyMessage(2);
                    }            
                } else {
                    // A failure shows the login toast only when the app reports it is not logged
                    // in, then ends the thread.
                    if(!SnApp.getApplication().isLoginOK()){
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(SnApp.getAppContext(), SnApp.getAppContext().getResources().getString(R.string.login_fail), Toast.LENGTH_SHORT).show();
                            }
                        });
                        return;
                    }
                }
            } catch (Exception e) {
                // An exception is logged, and control then falls through to the Looper quit below.
                if (LogX.isLoggable()) {
                    LogX.e("DynamicStateDetailActivity", e.toString());
                }
            }
            Looper.myLooper().quit();
        }
    }
}
